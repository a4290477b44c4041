package BriteTix;

public enum LogicalOperator
{
    And, Or
}
