package BriteTix;

/**
 * Builds a result with the base builder, then runs the same query node through a
 * FilterCaptureVisitor and returns its merged result.
 */
public class ProcessedResultBuilder extends ResultBuilder
{
  public ProcessedResultBuilder(BuilderContext context)
  {
    super(context);
  }

  public QueryResult buildResult(QueryNode subq) throws Exception
  {
    QueryResult fr = build(subq);
    FilterCaptureVisitor fcv = new FilterCaptureVisitor(fr);
    return fcv.process(subq);
  }    
}
