package BriteTix;

public enum ValueType
{
    BOOLEAN, DATETIME, NUMBER, NULL, STRING, ARRAY, OBJECT
}
