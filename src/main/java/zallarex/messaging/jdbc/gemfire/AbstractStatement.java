/*
 * Base JDBC Statement over a GemFire cache. init() binds a statement to its connection, the
 * connection's properties and region names, and picks the value transformer. executeOQL() runs an
 * OQL query on the connection's cache, copies the result into a disconnected CachedRowSet and
 * keeps it as the current result set. close() detaches the statement from its connection, and
 * after that checkClosed() makes executeOQL fail. executeQuery is not implemented here and is left
 * to subclasses; the execute, update, batch and most configuration methods throw
 * UnsupportedOperationException.
 */
package zallarex.messaging.jdbc.gemfire;

import com.gemstone.gemfire.cache.query.Query;
import com.gemstone.gemfire.cache.query.SelectResults;
import com.gemstone.gemfire.cache.query.Struct;
import com.gemstone.gemfire.cache.query.types.StructType;

import zallarex.messaging.GFIMessageTransformer;
import zallarex.messaging.gemfire.GemfireConstants;
import zallarex.messaging.gemfire.GemfireDefaultTransformer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import org.apache.log4j.Logger;

public abstract class AbstractStatement implements Statement {

    private static Logger _log = Logger.getLogger(AbstractStatement.class);
    /**
     * Converts each raw cache value before it is stored in a row. init() sets it from the
     * transformer property, or to the default transformer when that property is absent.
     */
    protected GFIMessageTransformer transformer;
    /**
     * Owning connection. It supplies the cache for queries and is told when this statement closes;
     * it stays null until init() runs.
     */
    protected GFIGemfireConnection conn;
    /**
     * The connection's own properties object, as passed to init().
     */
    protected Properties prop;
    /**
     * Holds the last row set built by executeOQL. It is null before any query and is not cleared
     * by close().
     */
    protected ResultSet resultSet;
    protected Set<String> regionNames;

    /**
     * Set once by close() and never reset.
     */
    protected boolean closed = false;

    /**
     * Must run before any query, because conn and transformer are null until it does. The
     * connection calls it right after constructing the statement, before adding the statement to
     * its list.
     */
    public void init(GFIGemfireConnection conn, Properties prop, Set<String> regionNames) throws SQLException {

        this.prop = prop;
        this.conn = conn;
        this.regionNames = regionNames;

        // prop.get is used instead of getProperty because the value is an object instance, not a
        // String. getProperty would return null for it.
        Object trans = prop.get(GemfireConstants.PROPNAME_TRANSFORMER);

        if (trans == null) {
            this.transformer = new GemfireDefaultTransformer();
        } else {
            if (trans instanceof GFIMessageTransformer) {
                this.transformer = (GFIMessageTransformer) trans;
            } else {
                // Throws after prop, conn and regionNames have already been assigned.
                throw new SQLException("Invalid transformer [ " + trans + "], "
                        + "the transfromer must be an instance of "
                        + "zallarex.messaging.GFIMessageTransformer.");
            }
        }

        // The key is this class, so all statements of one connection share this map. The
        // configuration is therefore logged only for the first statement created on that
        // connection.
        Map connLocal = conn.getLocalProperties(AbstractStatement.class);
        if (connLocal.isEmpty()) {//Avoid repeatly initialization from connection object.
            // The marker makes the map non-empty, and that is the only thing the check above
            // tests; the value itself is never read.
            connLocal.put("Init", Boolean.TRUE);
            // Mask the password before logging the configuration.
            Properties logged = new Properties();
            // Masks a copy, so the properties that the statement and connection keep still hold
            // the real password.
            logged.putAll(prop);
            if (logged.containsKey("password")) {
                logged.setProperty("password", "****");
            }
            _log.warn("------------JDBC Satement Init Config-------------\n" + logged);
        }
    }

    /**
     * Runs the OQL on the connection's cache, with the parameters bound as $1..$n, and keeps the
     * result as this statement's result set: a row per result, a Struct's fields as its columns,
     * every value passed through the transformer.
     */
    protected ResultSet executeOQL(String oql, Object[] parameters) throws SQLException {
        // A closed statement fails here, before the cache is touched.
        checkClosed();
        try {
            // A new Query is built on every call. getCache() itself throws if the connection has
            // been closed.
            Query query = conn.getCache().getQueryService().newQuery(oql);
            // A null array runs the query without bind values. An empty array still goes to
            // execute(Object[]).
            Object result = parameters == null ? query.execute() : query.execute(parameters);
            // Default shape for a result that is not a collection: one row with one column named
            // VALUE. For example, a result of 42 gives the single row [42].
            Collection<?> rows = Collections.singletonList(result);
            String[] columns = {"VALUE"};
            // For a SelectResults, each element becomes a row. If the element type is a struct,
            // its field names become the column names; for example, a projection of id and name
            // gives the columns id and name. Any other element type keeps the single VALUE column.
            if (result instanceof SelectResults) {
                rows = (SelectResults<?>) result;
                if (((SelectResults<?>) result).getCollectionType().getElementType().isStructType()) {
                    columns = ((StructType) ((SelectResults<?>) result).getCollectionType().getElementType()).getFieldNames();
                }
            }
            // Every column is typed JAVA_OBJECT, because a value is whatever the transformer
            // returns.
            RowSetMetaDataImpl metaData = new RowSetMetaDataImpl();
            metaData.setColumnCount(columns.length);
            for (int i = 0; i < columns.length; i++) {
                // Row set columns are 1-based, so entry i of the array becomes column i + 1.
                metaData.setColumnName(i + 1, columns[i]);
                metaData.setColumnType(i + 1, Types.JAVA_OBJECT);
            }
            // Copying the rows into a disconnected CachedRowSet lets the caller read them without
            // any further access to the cache.
            CachedRowSet rowSet = RowSetProvider.newFactory().createCachedRowSet();
            rowSet.setMetaData(metaData);
            for (Object row : rows) {
                // A Struct gives its values in field order, which matches the column names set
                // above. Any other element becomes a one-value row.
                Object[] values = row instanceof Struct ? ((Struct) row).getFieldValues() : new Object[] {row};
                // Each row is staged in the insert row and added by insertRow().
                rowSet.moveToInsertRow();
                for (int i = 0; i < values.length; i++) {
                    rowSet.updateObject(i + 1, transformer.transformToObject(values[i]));
                }
                rowSet.insertRow();
            }
            // Leaves insert mode and rewinds, so the caller's first next() lands on the first row.
            rowSet.moveToCurrentRow();
            rowSet.beforeFirst();
            this.resultSet = rowSet;
            return rowSet;
        } catch (SQLException e) {
            // SQLExceptions from the row set pass through unchanged. Anything else, including the
            // query service's checked and runtime exceptions, is wrapped with the OQL text.
            throw e;
        } catch (Exception e) {
            throw new SQLException("Query failed: " + oql, e);
        }
    }

    protected void checkClosed() throws SQLException {
        if (closed) {
            throw new SQLException("The statement is already closed.");
        }
    }

    /**
     * This stub and the others below throw the unchecked UnsupportedOperationException, not
     * SQLException. A caller that catches only SQLException will not intercept them.
     */
    public void addBatch(String sql) throws SQLException {
        throw new UnsupportedOperationException(
                "void addBatch(String sql) method is not supported currently!");
    }

    public void cancel() throws SQLException {
        throw new UnsupportedOperationException(
                "void cancel() method is not supported currently!");
    }

    public void clearBatch() throws SQLException {
        throw new UnsupportedOperationException(
                "void clearBatch() method is not supported currently!");
    }

    public void clearWarnings() throws SQLException {
        throw new UnsupportedOperationException(
                "void clearWarnings() method is not supported currently!");
    }

    /**
     * A second close() does nothing. The statement leaves the connection's list before it is
     * marked closed.
     */
    public void close() throws SQLException {
        if (closed) {
            return;
        }
        // When the connection closes, it calls this while holding its statement list lock. Java
        // locks are reentrant, so the synchronized block in removeStatement does not block.
        this.conn.removeStatement(this);
        closed = true;
    }

    /**
     * All four execute variants throw. A query can only go through executeOQL from a subclass.
     */
    public boolean execute(String sql) throws SQLException {
        throw new UnsupportedOperationException(
                "boolean execute(String sql) method is not supported currently!");
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        throw new UnsupportedOperationException(
                "boolean execute(String sql, int autoGeneratedKeys) method is not supported currently!");
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        throw new UnsupportedOperationException(
                "boolean execute(String sql, int[] columnIndexes) method is not supported currently!");
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        throw new UnsupportedOperationException(
                "boolean execute(String sql, String[] columnNames) method is not supported currently!");
    }

    public int[] executeBatch() throws SQLException {
        throw new UnsupportedOperationException(
                "int[] executeBatch() method is not supported currently!");
    }

    public int executeUpdate(String sql) throws SQLException {
        throw new UnsupportedOperationException(
                "int executeUpdate(String sql) throws SQLException method is not supported currently!");
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        throw new UnsupportedOperationException(
                "int executeUpdate(String sql, int autoGeneratedKeys) method is not supported currently!");
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw new UnsupportedOperationException(
                "int executeUpdate(String sql, int[] columnIndexes) method is not supported currently!");
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw new UnsupportedOperationException(
                "int executeUpdate(String sql, String[] columnNames) method is not supported currently!");
    }

    /**
     * Returns null if init() has not run.
     */
    public Connection getConnection() throws SQLException {
        return this.conn;
    }

    public int getFetchDirection() throws SQLException {
        throw new UnsupportedOperationException(
                "int getFetchDirection() method is not supported currently!");
    }

    public int getFetchSize() throws SQLException {
        throw new UnsupportedOperationException(
                "int getFetchSize() method is not supported currently!");
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        throw new UnsupportedOperationException(
                "ResultSet getGeneratedKeys() method is not supported currently!");
    }

    public int getMaxFieldSize() throws SQLException {
        throw new UnsupportedOperationException(
                "int getMaxFieldSize() method is not supported currently!");
    }

    public int getMaxRows() throws SQLException {
        throw new UnsupportedOperationException(
                "int getMaxRows() method is not supported currently!");
    }

    public boolean getMoreResults() throws SQLException {
        throw new UnsupportedOperationException(
                "boolean getMoreResults() method is not supported currently!");
    }

    public boolean getMoreResults(int current) throws SQLException {
        throw new UnsupportedOperationException(
                "boolean getMoreResults(int current) method is not supported currently!");
    }

    public int getQueryTimeout() throws SQLException {
        throw new UnsupportedOperationException(
                "int getQueryTimeout() method is not supported currently!");
    }

    /**
     * Returns the same object that the last executeOQL returned. It is null before any query, and
     * close() does not reset it.
     */
    public ResultSet getResultSet() throws SQLException {
        return this.resultSet;
    }

    public int getResultSetConcurrency() throws SQLException {
        throw new UnsupportedOperationException(
                "int getResultSetConcurrency() method is not supported currently!");
    }

    public int getResultSetHoldability() throws SQLException {
        throw new UnsupportedOperationException(
                "int getResultSetHoldability() method is not supported currently!");
    }

    public int getResultSetType() throws SQLException {
        throw new UnsupportedOperationException(
                "int getResultSetType() method is not supported currently!");
    }

    public int getUpdateCount() throws SQLException {
        throw new UnsupportedOperationException(
                "int getUpdateCount() method is not supported currently!");
    }

    public SQLWarning getWarnings() throws SQLException {
        throw new UnsupportedOperationException(
                "SQLWarning getWarnings() method is not supported currently!");
    }

    public void setCursorName(String name) throws SQLException {
        throw new UnsupportedOperationException(
                "void setCursorName(String name) method is not supported currently!");
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        throw new UnsupportedOperationException(
                "void setEscapeProcessing(boolean enable) method is not supported currently!");
    }

    public void setFetchDirection(int direction) throws SQLException {
        throw new UnsupportedOperationException(
                "void setFetchDirection(int direction) method is not supported currently!");
    }

    public void setFetchSize(int rows) throws SQLException {
        throw new UnsupportedOperationException(
                "void setFetchSize(int rows) method is not supported currently!");
    }

    public void setMaxFieldSize(int max) throws SQLException {
        throw new UnsupportedOperationException(
                "void setMaxFieldSize(int max) method is not supported currently!");
    }

    public void setMaxRows(int max) throws SQLException {
        throw new UnsupportedOperationException(
                "void setMaxRows(int max) method is not supported currently!");
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        throw new UnsupportedOperationException(
                "void setQueryTimeout(int seconds) method is not supported currently!");
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    public void setPoolable(boolean poolable) throws SQLException {
        throw new UnsupportedOperationException(
                "void setPoolable(boolean poolable) method is not supported currently!");
    }

    public boolean isPoolable() throws SQLException {
        throw new UnsupportedOperationException(
                "boolean isPoolable() method is not supported currently!");
    }

    public void closeOnCompletion() throws SQLException {
        throw new UnsupportedOperationException(
                "void closeOnCompletion() method is not supported currently!");
    }

    public boolean isCloseOnCompletion() throws SQLException {
        throw new UnsupportedOperationException(
                "boolean isCloseOnCompletion() method is not supported currently!");
    }

    /**
     * unwrap and isWrapperFor throw instead of answering, so a caller probing for a wrapped
     * interface gets an unchecked exception rather than false.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new UnsupportedOperationException(
                "<T> T unwrap(Class<T> iface) method is not supported currently!");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new UnsupportedOperationException(
                "boolean isWrapperFor(Class<?> iface) method is not supported currently!");
    }
}
