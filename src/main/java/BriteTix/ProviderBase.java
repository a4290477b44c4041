package BriteTix;

/** Takes the link to the next page of a REST query; the query is run again for it. */
public interface ProviderBase {
    void setNextPage(String next);
}
