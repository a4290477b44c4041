package BriteTix;

public enum SortOrder
{
    Asc, Desc
}
