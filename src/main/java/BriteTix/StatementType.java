package BriteTix;

public enum StatementType
{
    SELECT, INSERT, UPDATE, DELETE, GETDELETED, EXEC, UNKNOWN
}
