package BriteTix;

/**
 * Contract for producing a string for one field of a source table within a session.
 */
public abstract interface StringExtractor
{
  public abstract String extract(Session session, SourceTable table, FieldInfo field);
}
