package BriteTix;

/** The kinds of value EXPR computes with. */
public enum DataTypes {
    NULL, NUMBER, STRING, BOOLEAN, DATETIME, OBJECT
}
