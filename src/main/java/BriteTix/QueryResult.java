package BriteTix;

/** A {@link SupportInfo} under the name the result builders and visitors give it. */
public interface QueryResult extends SupportInfo {
}
