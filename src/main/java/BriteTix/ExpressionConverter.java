/*
 * Translates a parsed criteria tree into an evaluable expression tree by recursive dispatch on
 * each node's type in convert. Function nodes go through convertFunction, which handles CASE
 * separately and otherwise converts every operand before choosing an expression class by name.
 * Comparisons go through convertComparison, where set-style operators build lists on each side.
 * FieldConverter turns a sub-select field into a compiled condition holding its values in a row
 * context.
 */
package BriteTix;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the {@link Criteria} expression hierarchy into the {@link Expression} hierarchy.
 */
public class ExpressionConverter implements ExpressionFactory {
  /**
   * The class keeps no per-call state in fields, so this single instance can be reused.
   */
  public static ExpressionConverter instance = new ExpressionConverter();



  /**
   * Converts the {@link Criteria} expression hierarchy into the
   * {@link Expression} hierarchy.
   */
  @Override
  public Expression convert(Criteria c) throws Exception {
    if (c instanceof ValueExpression) {
      // Only a string with a non-null value becomes a ConstantValueSource; a null string and every
      // other type stay literal values.
      if (c.getValue().getType() == ValueType.STRING && c.getValue().getValue() != null) {
        return new ConstantValueSource(c.getValue().asString(null));
      }
      return new LiteralExpression(c.getValue());
    } else if (c instanceof ArithmeticCriteria) {
      ArithmeticCriteria ar = (ArithmeticCriteria)c;
      Expression left = convert(ar.getLeft());
      ArithmeticOperator oper = ar.getOperator();
      Expression right = convert(ar.getRight());
      return new ArithmeticExpression(left, oper, right);
    } else if (c instanceof ComparisonCriteria) {
      return convertComparison((ComparisonCriteria)c);
    } else if (c instanceof NullSafeCriteria) {
      return convertNullSafeCompare((NullSafeCriteria)c);
    } else if (c instanceof FilterGroup) {
      return convertFunction((FilterGroup)c);
    } else if (c instanceof ColumnExpression) {
      ColumnExpression ce = (ColumnExpression)c;
      return new ColumnValueExpression(ce);
    } else if (c instanceof ExcludedField) {
      return convertConstant((ExcludedField)c);
    } else if (c instanceof ParenthesizedCriteria) {
      // Parentheses only group, so the inner criteria converts directly with no wrapper node.
      return convert(((ParenthesizedCriteria)c).getInner());
    } else if (c instanceof NotExpression) {
      return new NegatedCondition(convert(((NotExpression)c).getCondition()));
    } else if (c instanceof AndOrExpression) {
      AndOrExpression ao = (AndOrExpression)c;
      Expression left = convert(ao.getLeft());
      LogicalOperator oper = ao.getOperator();
      Expression right = convert(ao.getRight());
      return new LogicalExpression(left, oper, right);
    } else if (c instanceof ColumnReference) {
      ColumnReference reference = (ColumnReference)c;
      return new LazyCachedResult(reference);
    } else if (c instanceof StatementKey) {
      // A bare statement key is wrapped in a ColumnReference so it converts the same way as an
      // explicit column reference.
      ColumnReference reference = new ColumnReference(
          (StatementKey)c);
      return new LazyCachedResult(reference);
    } else if (c instanceof IntervalCriteria &&
        FeatureSettings.instance.isEnabled(FeatureFlag.SupportIntervalExpressions, false)) {
      // Reached only with the interval feature flag on; with it off, an interval criteria falls
      // through the later checks and, unless it matches one of them, ends in the
      // unsupported-expression error.
      IntervalCriteria interval = (IntervalCriteria)c;
      return new IntervalExpression(interval);
    } else if (c instanceof ConstantCriteria) {
      ConstantCriteria cc = (ConstantCriteria)c;
      return new ConstantExpression(cc.getConstant());
    } else if (c instanceof NamedCriteria) {
      // A named criteria becomes a plain column value read through a reference keyed by its name,
      // not a lazily cached result.
      NamedCriteria namedCriteria = (NamedCriteria)c;
      StatementKey key = new StatementKey(namedCriteria.getName());
      ColumnReference columnReference = new ColumnReference(key);
      return new ColumnValueExpression(columnReference);
    } else if (c != null) {
      throw ErrorFactory.create(ErrorCategory.SQL,
          "Unsupported expression.");
    }

    // Reached only for null input, since any other unmatched type throws above.
    return null;
  }

  /**
   * Operands are laid out as the case operand (null when there is none), then WHEN/THEN pairs,
   * then an optional ELSE. For example, six operands [op, w1, t1, w2, t2, e] give two clauses and
   * an ELSE, while five give two clauses and no ELSE.
   */
  protected Expression convertCase(FilterGroup function) throws Exception
  {
    SortCollection operands = function.getOperands();
    Expression caseOperand = null;
    if (operands.size() == 0)
    {
      throw ErrorFactory.create(ErrorCategory.SQL, "Invalid CASE clause.");
    }
    List whenClauses = new ArrayList((operands.size() - 1) / 2);
    WhenClause elseClause = null;
    Criteria operand1 = (Criteria)operands.get(0);
    if (operand1 != null)
      caseOperand = convert(operand1);
    int index = 1;
    // Runs while a full pair remains; a single leftover operand is the ELSE value.
    while (index + 1 < operands.size())
    {
      Expression when = convert((Criteria)operands.get(index++));
      if (index >= operands.size())
      {
        throw ErrorFactory.create(ErrorCategory.SQL, "It expects the THEN clause.");
      }
      Expression then = convert((Criteria)operands.get(index++));
      whenClauses.add(new WhenClause(when, then));
    }

    if (index < operands.size())
    {
      Expression elseValue = convert((Criteria)operands.get(index));
      // The ELSE value is paired with a fixed ELSE condition so it fits the same clause type as
      // the WHEN branches.
      elseClause = new WhenClause(LiteralExpression.ELSE_CONDITION, elseValue);
    }

    return new CaseExpression(function, caseOperand, whenClauses, elseClause);
  }

  protected Expression convertConstant(ExcludedField field) throws Exception {

    return new LiteralExpression(field.getValue());
  }

  protected Expression convertFunction(FilterGroup function) throws Exception {
    String name = function.getName();

    // CASE returns early and converts its own operands in WHEN/THEN order.
    if (StringUtil.equalsIgnoreCase("CASE", name))
    {
      return convertCase(function);
    }
    SortCollection operands = function.getOperands();
    // Operands convert in order, so argument i of the resulting expression comes from operand i.
    List arguments = new ArrayList(operands.size());
    for (int i = 0; i < operands.size(); i++) {
      Criteria operand = (Criteria)operands.get(i);
      Expression expr = convert(operand);
      arguments.add(expr);
    }

    // Names match ignoring case, so cast, Cast and CAST all pick CastExpression.
    if (StringUtil.equalsIgnoreCase("CAST", name))
    {
      return new CastExpression(function, arguments);
    }
    else if (StringUtil.equalsIgnoreCase("GREATEST", name))
    {
      return new GreatestExpression(function, arguments);
    }
    else if (StringUtil.equalsIgnoreCase("LEAST", name))
    {
      return new LeastExpression(function, arguments);
    }
    else if (StringUtil.equalsIgnoreCase("ABS", name))
    {
      return new AbsExpression(function, arguments);
    }
    else if (StringUtil.equalsIgnoreCase("POWER", name))
    {
      return new PowerExpression(function, arguments);
    }
    else if (StringUtil.equalsIgnoreCase("EXPR", name))
    {
      return new ExprExpression(function, arguments);
    }
    else if (StringUtil.equalsIgnoreCase("ISNULL", name))
    {
      return new IsNullExpression(function, arguments);
    }
    else if (StringUtil.equalsIgnoreCase("SUM", name))
    {
      return new SumExpression(function, arguments);
    }
    else if (StringUtil.equalsIgnoreCase("AVG", name))
    {
      return new AvgExpression(function, arguments);
    }
    else if (StringUtil.equalsIgnoreCase("NEGATE", name))
    {
      return new NegateExpression(function, arguments);
    }
    else if (StringUtil.equalsIgnoreCase("_ROW_NUMBER_", name))
    {
      return new RowNumberColumn(function, arguments);
    }
    else if (StringUtil.equalsIgnoreCase("MOD", name))
    {
      return new ModExpression(function, arguments);
    }
    else if (StringUtil.equalsIgnoreCase("JSON_EXTRACT", name) ||
             StringUtil.equalsIgnoreCase("JSON_COUNT", name) ||
             StringUtil.equalsIgnoreCase("JSON_SUM", name) ||
             StringUtil.equalsIgnoreCase("JSON_MIN", name) ||
             StringUtil.equalsIgnoreCase("JSON_MAX", name))
    {
      // All five JSON functions share one class and receive the name as written.
      return new JsonExpression(function, name, arguments);
    }
    else
    {
      // Any other name becomes a generic function call carrying that name.
      return new FunctionExpression(function, function.getName(),
          arguments);
    }
  }

  private Expression convertComparison(ComparisonCriteria cc) throws Exception {
    // A FALSE operator yields the constant FALSE without converting either side.
    if (cc.getOperator() == Operator.FALSE) {
      return new LiteralExpression(new ResolvedValue(ValueType.BOOLEAN, "FALSE"));
    }

    Criteria c1 = cc.getLeft();
    Criteria c2 = cc.getRight();

    Operator op = cc.getOperator();
    // These four operators compare lists: the left side becomes a list and the right a list of
    // rows; other operators convert each side to a single expression.
    if (op == Operator.IN
        || op == Operator.NOT_IN
        || op == Operator.DISTINCT_FROM
        || op == Operator.NOT_DISTINCT_FROM) {
      return convertInComparison(c1, c2, op);
    } else {
      Expression left = convert(c1);
      Expression right = convert(c2);
      return new OperatorExpression(left, op, right);
    }
  }

  private OperatorExpression convertNullSafeCompare(NullSafeCriteria criteria) throws Exception {
    // A not-distinct null-safe comparison maps onto NOT_DISTINCT_FROM, otherwise DISTINCT_FROM,
    // and shares the list path with IN.
    return convertInComparison(criteria.getLeft(), criteria.getRight(),
        criteria.isNotDistinct() ? Operator.NOT_DISTINCT_FROM : Operator.DISTINCT_FROM);
  }

  private OperatorExpression convertInComparison(Criteria c1, Criteria c2, Operator op) throws Exception {
    List expressions = convertList(c1);
    List castExpressions = convertListOfLists(c2);
    return new OperatorExpression(expressions, op, castExpressions);
  }

  private List<Expression> convertList(Criteria c) throws Exception {
    // A list expression converts item by item; any other criteria becomes a one-element list, so
    // (a, b) gives [a, b] and x gives [x].
    if (c instanceof ListExpression) {
      Criteria[] members = ((ListExpression)c).getItems();
      List expressions = new ArrayList(members.length);
      for (int i = 0; i < members.length; i++) {
        expressions.add(convert(members[i]));
      }
      return expressions;
    } else {
      List expressions = new ArrayList(1);
      expressions.add(convert(c));
      return expressions;
    }
  }

  private List<List<Expression>> convertListOfLists(Criteria c) throws Exception {
    List values = new ArrayList();
    if (c instanceof ListExpression) {
      Criteria[] members = ((ListExpression)c).getItems();
      // Only the first member is checked: if it is a list, each member is a row, so ((1,2),(3,4))
      // gives [[1,2],[3,4]]; otherwise the whole list is one row, so (1,2,3) gives [[1,2,3]].
      if (members.length > 0 &&
          ((members[0] instanceof ListExpression))) {
        for (int i = 0; i < members.length; i++) {
          values.add(convertList(members[i]));
        }
      } else {
        values.add(convertList(c));
      }
    } else {
      // A single non-list value becomes one row of one expression, e.g. x gives [[x]].
      List expressions = new ArrayList(1);
      expressions.add(convert(c));
      values.add(expressions);
    }
    return values;
  }

  /**
   * The converter of a sub-select's field into the values it has in a context: every value of a
   * ValueListContext (the sub-select's rows), else the one value the row gives.
   */
  public FieldConverter forField(FilterField field) {
    return new FieldConverter(field);
  }

  public static class FieldConverter {
    /**
     * The field whose value is read from contexts that are not value lists.
     */
    private final FilterField field;

    FieldConverter(FilterField field) {
      this.field = field;
    }

    public CompiledCondition convert(RowContext ctx) throws Exception {
      if (ctx instanceof ValueListContext) {
        return new CompiledCondition(((ValueListContext)ctx).getValues());
      }
      List<Object> values = new ArrayList<Object>();
      // The found value is added even if null, so this condition holds exactly one entry.
      values.add(ctx.findValue(field));
      return new CompiledCondition(values);
    }
  }
}
