package BriteTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Build a list of unsupported where clauses from the query.
 * Intermediate structure contains the unsupported clause
 * and it's type (where, join, etc.)
 *
 */
class QueryClauseCollector implements PushdownResult {

    /**
     * queryStatus field
     */
    private SupportLevel resultStatus = SupportLevel.Partial;

    /**
     * clauses field
     */
    Hashtable<ClauseType, List<Object>> clauses = new Hashtable<ClauseType, List<Object>>();

    /**
     * QueryClauseCollector constructor
     *
     * @param pQuery
     *            query to analyze
     */
    public QueryClauseCollector(QueryRequest pQuery) {
        // Analysis runs in the constructor, so status and clauses are complete as soon as the
        // object exists.
        collectClauses(pQuery);
    }

    /**
     * getStatus method
     *
     * @return result code
     */
    @Override
    public SupportLevel getStatus() {
        return (resultStatus);
    }

    /**
     * getValues method
     *
     * @return list of values (single parameter requests only
     */
    @Override
    public List<Object> getValues() {
        // Always null. This result carries only clauses.
        return (null);
    }

    /**
     * getRequestMap method
     *
     * @return returns map of requests to list of values to match (single
     *         parameter request only
     */
    @Override
    public Hashtable<Object, Object> getRequestMap() {
        return (null);
    }

    /**
     * getClauses method
     *
     * @return returns a hash of where clauses to execute locally
     */
    @Override
    public Hashtable<ClauseType, List<Object>> getClauses() {
        return (clauses);
    }

    /**
     * collectClauses method
     */
    private void collectClauses(QueryRequest query) {
        SelectStatement sel = null;
        SourceTable queryModel = query == null ? null : query.getModel();
        if (queryModel != null && queryModel.getStatement() != null) {
            ChildNode qs = queryModel.getStatement();

            // Unions run locally; sub-selects that can't be pushed are collected
            if (qs  instanceof UnionStatement) {
                // A union sets the status to None and records its type with a null clause, so the
                // key exists with an empty list.
                updateStatus(SupportLevel.None);
                addClause(null, ClauseType.Union);
            }
            else if (qs instanceof SelectStatement) {
                sel = (SelectStatement)qs;
                for(ResultSink nested :sel.getSources()) {
                    if (!isPushable(nested)) {
                        updateStatus(SupportLevel.None);
                        addClause(nested, ClauseType.SubSelect);
                    }
                }
            }
            else {
                // When the statement is neither a union nor a select, its single source is
                // checked.
                if (!isPushable(qs.getSource())) {
                    updateStatus(SupportLevel.None);
                    addClause(qs.getSource(), ClauseType.SubSelect);
                }
            }

            // Every join forces local execution and is recorded.
            for (JoinClause join : qs.getJoins())
            {
                updateStatus(SupportLevel.None);
                addClause(join, ClauseType.Join);
            }

            if (qs.getWhere() != null)
            {
                // A complex WHERE is recorded with a null clause. isSimpleCondition may already
                // have added the specific IN comparison.
                if (!isSimpleCondition(qs.getWhere()))
                {
                    updateStatus(SupportLevel.None);
                    addClause(null, ClauseType.Where);
                }
            }

            // Grouping element.
            if (qs.getGroupBy() != null)
            {
            	// Each group-by term is recorded separately, and so is each order-by term below.
            	for (Operand theCriterion : qs.getGroupBy()) {
                    updateStatus(SupportLevel.None);
                    addClause(theCriterion, ClauseType.Grouping);
            	}
            }
            // Having element.
            if (qs instanceof SelectStatement && ((SelectStatement)qs).getHaving() != null) {
                updateStatus(SupportLevel.None);
                addClause(null, ClauseType.Having);
            }

            // Order elements.
            if (qs.getOrderBy() != null) {
                for (SortSpec isort : qs.getOrderBy()) {
                    updateStatus(SupportLevel.None);
                    addClause(isort, ClauseType.OrderBy);
                }
            }

            // Limit and Offset clauses are not pushed
            if (qs.getLimit() != null) {
                updateStatus(SupportLevel.None);
                addClause(qs.getLimit(), ClauseType.Limit);
            }
            if (qs.getOffset() != null) {
                updateStatus(SupportLevel.None);
                addClause(qs.getOffset(), ClauseType.Offset);
            }
        }
    }

    /**
     * Check the model to determine if the driver can push it.
     * @param pModel model to check
     * @return true if pModel can be pushed
     */
    private boolean isPushable(ResultSink pModel) {
        // Subqueries are not pushable
        if (pModel.isSubquery())
        {
            return(false);
        }

        // With calls are not supported
        if (pModel.hasWithClause()) {
            return (false);
        }

        return (true);
    }



   /**
    * determines if the where clause is a simple where clause.
    *
    * Anything other than IN, =, LIKE and PREDICT TRUE comparisons, and IN
    * comparisons without a fixed set of values, make the condition not simple
    *
    * @param criterion expression to validate
    *
    * @return true if the where clause is simple
    */
   private boolean isSimpleCondition(ExpressionBase criterion)
   {
      boolean returnValue = true;

      // Both sides of an AND/OR must be simple. A failing left side returns at once, while the
      // right side is still checked for IN clauses to record. Operands that are not expressions
      // count as simple.
      if (criterion instanceof AndOrExpression)
      {
         AndOrExpression andOrCriterion = (AndOrExpression) criterion;

         Operand left = andOrCriterion.getLeft();

         if (left instanceof ExpressionBase)
         {
            if (!isSimpleCondition((ExpressionBase) left))
            {
               return (false);
            }
         }

         Operand right = andOrCriterion.getRight();

         if (right instanceof ExpressionBase)
         {
            if (!isSimpleCondition((ExpressionBase) right))
            {
               returnValue = false;
            }
         }
      }
   
      else if (criterion instanceof ComparisonCriteria)
      {
         ComparisonCriteria conCriterion =
            (ComparisonCriteria) criterion;
         
         // An IN whose right side is neither a value nor a list is not simple, and that comparison
         // is recorded.
         if (Operator.IN == conCriterion.getOperator())
          {
              csbCheck:
              {
              Operand rightOperand = conCriterion.getRightOperand();
            if (!(rightOperand instanceof ValueExpression) &&
                !(rightOperand instanceof ListExpression))
            {
               addClause(conCriterion, ClauseType.Where);
               returnValue = false;
            }
              }
          }
         else if (Operator.EQUAL != conCriterion.getOperator() && Operator.LIKE != conCriterion.getOperator() && !"PREDICT TRUE".equals(conCriterion.getPredicate()))
          {
            returnValue = false;
          }
      }

      // Criteria that are neither AND/OR nor comparisons count as simple.
      return (returnValue);
   }

    /**
     * Update status of the query based on sub-query analysis
     *
     * @param value
     *            pushdown status
     */
    private void updateStatus(SupportLevel value) {
        // Partial status cannot replace None
        if (value == SupportLevel.Partial) {
            if (resultStatus == SupportLevel.None) {
                return;
            }
        }
        // Complete status cannot replace None or Partial
        else if (value == SupportLevel.Complete) {
            if ((resultStatus == SupportLevel.None) || (resultStatus == SupportLevel.Partial)) {
                return;
            }
        }

        // The status can be lowered but never raised, so None is final once set.
        resultStatus = value;
    }

    /**
     * addClause method
     *
     * @param pClause
     *            clause to add to result
     * @param pClauseType
     *            type of clause added
     */
    private void addClause(Object pClause, ClauseType pClauseType) {
        // The type key is created even when pClause is null, so a type can map to an empty list.
        List<Object> theClauses = null;
        if (!clauses.containsKey(pClauseType)) {
            theClauses = new ArrayList<Object>();
            clauses.put(pClauseType, theClauses);
        } else
            theClauses = clauses.get(pClauseType);
        if (pClause != null)
            theClauses.add(pClause);
    }
}
