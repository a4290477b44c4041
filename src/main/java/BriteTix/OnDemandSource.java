package BriteTix;

/** A source that gives the pages of a query when asked. */
public interface OnDemandSource {
    DataNode fetchPage(QueryConfig query, int page, boolean ascending) throws Exception;
}
