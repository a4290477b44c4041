package BriteTix;

import java.sql.SQLException;

/**
 * A source of rows.
 */
public interface SqlRowSource
{
    // Summary:
    //  Checks if there is a row in data source.
    //
    // Returns:
    //  true if there is a row in data source, false otherwise.
    boolean hasNextRow() throws SQLException;
}
