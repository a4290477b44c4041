/*
 * Creates a SortCollection of FilterFields from request context, query info and parent node.
 */
package BriteTix;

public interface QueryResultFactory
{
	SortCollection<FilterField> createResult(RequestContext aInRequestContext, QueryInfo aInQueryInfo, ParentNode aInParentNode) throws Exception;
}
