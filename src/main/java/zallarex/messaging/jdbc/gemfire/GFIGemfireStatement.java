package zallarex.messaging.jdbc.gemfire;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The default statement: executeQuery runs an OQL query over the connection's regions.
 */
public class GFIGemfireStatement extends AbstractStatement {

    /**
     * Runs sql with no bound parameters, passing null as the prepared form does when empty.
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        return executeOQL(sql, null);
    }
}
