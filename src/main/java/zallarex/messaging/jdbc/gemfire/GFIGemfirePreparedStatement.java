/*
 * Holds an OQL query text and a list of positional parameter values, and runs them through
 * executeOQL, which it inherits from AbstractStatement. Every supported typed setter goes through
 * setObject(int, Object), which pads the list with nulls so that parameter n always sits at list
 * position n-1. executeQuery() passes the text and the values as an array, or null when no value
 * is bound. Bound values are kept across executions until clearParameters empties the list. Only
 * the scalar, string, byte-array and plain date/time setters are supported; stream, LOB, calendar,
 * metadata, batch, update and generic execute calls throw UnsupportedOperationException.
 */
package zallarex.messaging.jdbc.gemfire;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A prepared OQL query: parameter i is bound as $i when executeQuery runs it.
 */
public class GFIGemfirePreparedStatement extends AbstractStatement implements PreparedStatement {

    /**
     * The query text fixed at construction; executeQuery() with no argument always runs this text.
     */
    private final String sql;

    /**
     * Position i-1 holds parameter i; positions skipped between bound indexes hold null, the same
     * value setNull stores.
     */
    private final List<Object> parameters = new ArrayList<Object>();

    /**
     * The text is stored as given, and nothing here parses or checks it.
     */
    public GFIGemfirePreparedStatement(String sql) {
        this.sql = sql;
    }

    public ResultSet executeQuery() throws SQLException {
        // An empty list becomes null rather than an empty array; after only setInt(2, 7) the array
        // passed is {null, 7}.
        return executeOQL(sql, parameters.isEmpty() ? null : parameters.toArray());
    }

    public void setObject(int parameterIndex, Object x) throws SQLException {
        // The closed check runs before the list is changed, so a call on a closed statement leaves
        // the bound values as they were.
        checkClosed();
        // Grows the list to at least parameterIndex entries; setString(3, "x") on an empty list
        // adds three nulls and then sets position 2, giving [null, null, "x"], and a later
        // setInt(1, 5) leaves the size at 3. An index of 0 or below skips the loop and reaches set
        // with a negative position, which ArrayList rejects with IndexOutOfBoundsException.
        while (parameters.size() < parameterIndex) {
            parameters.add(null);
        }
        parameters.set(parameterIndex - 1, x);
    }

    public void clearParameters() throws SQLException {
        // After this, executeQuery passes null until a value is bound again; unlike setObject, no
        // closed check is made here.
        parameters.clear();
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        // The SQL type is ignored, and the slot holds a plain null.
        setObject(parameterIndex, null);
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        // The primitive is autoboxed, so the query receives Boolean here, and Byte, Short,
        // Integer, Long, Float or Double from the setters below.
        setObject(parameterIndex, x);
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        setObject(parameterIndex, x);
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        setObject(parameterIndex, x);
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        setObject(parameterIndex, x);
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        setObject(parameterIndex, x);
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        setObject(parameterIndex, x);
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        setObject(parameterIndex, x);
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        setObject(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        setObject(parameterIndex, x);
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        setObject(parameterIndex, x);
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        setObject(parameterIndex, x);
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        setObject(parameterIndex, x);
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        setObject(parameterIndex, x);
    }

    /**
     * The target SQL type is ignored, and the value is stored without conversion.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        setObject(parameterIndex, x);
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        // A prepared statement runs only the text given at construction. This and each unsupported
        // method below throw UnsupportedOperationException, which is unchecked, so a caller
        // catching only SQLException does not catch it.
        throw new UnsupportedOperationException(
                "ResultSet executeQuery(String sql) method is not supported currently!");
    }

    /**
     * Only queries can run: executeUpdate, execute and addBatch all throw.
     */
    public int executeUpdate() throws SQLException {
        throw new UnsupportedOperationException(
                "int executeUpdate() method is not supported currently!");
    }

    public boolean execute() throws SQLException {
        throw new UnsupportedOperationException(
                "boolean execute() method is not supported currently!");
    }

    public void addBatch() throws SQLException {
        throw new UnsupportedOperationException(
                "void addBatch() method is not supported currently!");
    }

    /**
     * No stream or reader value can be bound, whether with an int length, a long length or no
     * length.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw new UnsupportedOperationException(
                "void setAsciiStream(int parameterIndex, InputStream x, int length) method is not supported currently!");
    }

    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw new UnsupportedOperationException(
                "void setUnicodeStream(int parameterIndex, InputStream x, int length) method is not supported currently!");
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw new UnsupportedOperationException(
                "void setBinaryStream(int parameterIndex, InputStream x, int length) method is not supported currently!");
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        throw new UnsupportedOperationException(
                "void setCharacterStream(int parameterIndex, Reader reader, int length) method is not supported currently!");
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        throw new UnsupportedOperationException(
                "void setRef(int parameterIndex, Ref x) method is not supported currently!");
    }

    /**
     * Blob, Clob, NClob, Ref and Array values are not accepted, whether as objects or as streams.
     */
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        throw new UnsupportedOperationException(
                "void setBlob(int parameterIndex, Blob x) method is not supported currently!");
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        throw new UnsupportedOperationException(
                "void setClob(int parameterIndex, Clob x) method is not supported currently!");
    }

    public void setArray(int parameterIndex, Array x) throws SQLException {
        throw new UnsupportedOperationException(
                "void setArray(int parameterIndex, Array x) method is not supported currently!");
    }

    /**
     * No result metadata is available before or after execution.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        throw new UnsupportedOperationException(
                "ResultSetMetaData getMetaData() method is not supported currently!");
    }

    /**
     * Only the calendar-free setDate is supported; the calendar forms of setDate, setTime and
     * setTimestamp all throw.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        throw new UnsupportedOperationException(
                "void setDate(int parameterIndex, Date x, Calendar cal) method is not supported currently!");
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        throw new UnsupportedOperationException(
                "void setTime(int parameterIndex, Time x, Calendar cal) method is not supported currently!");
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        throw new UnsupportedOperationException(
                "void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) method is not supported currently!");
    }

    /**
     * Only the two-argument setNull binds a null; this three-argument form throws.
     */
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        throw new UnsupportedOperationException(
                "void setNull(int parameterIndex, int sqlType, String typeName) method is not supported currently!");
    }

    public void setURL(int parameterIndex, URL x) throws SQLException {
        throw new UnsupportedOperationException(
                "void setURL(int parameterIndex, URL x) method is not supported currently!");
    }

    /**
     * There is no parameter metadata, so the number of placeholders cannot be learned from this
     * statement.
     */
    public ParameterMetaData getParameterMetaData() throws SQLException {
        throw new UnsupportedOperationException(
                "ParameterMetaData getParameterMetaData() method is not supported currently!");
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        throw new UnsupportedOperationException(
                "void setRowId(int parameterIndex, RowId x) method is not supported currently!");
    }

    /**
     * setNString throws even though setString binds the same kind of value.
     */
    public void setNString(int parameterIndex, String value) throws SQLException {
        throw new UnsupportedOperationException(
                "void setNString(int parameterIndex, String value) method is not supported currently!");
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        throw new UnsupportedOperationException(
                "void setNCharacterStream(int parameterIndex, Reader value, long length) method is not supported currently!");
    }

    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        throw new UnsupportedOperationException(
                "void setNClob(int parameterIndex, NClob value) method is not supported currently!");
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw new UnsupportedOperationException(
                "void setClob(int parameterIndex, Reader reader, long length) method is not supported currently!");
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        throw new UnsupportedOperationException(
                "void setBlob(int parameterIndex, InputStream inputStream, long length) method is not supported currently!");
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw new UnsupportedOperationException(
                "void setNClob(int parameterIndex, Reader reader, long length) method is not supported currently!");
    }

    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        throw new UnsupportedOperationException(
                "void setSQLXML(int parameterIndex, SQLXML xmlObject) method is not supported currently!");
    }

    /**
     * Only the two- and three-argument setObject forms work; a scale or length cannot be given.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        throw new UnsupportedOperationException(
                "void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) method is not supported currently!");
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw new UnsupportedOperationException(
                "void setAsciiStream(int parameterIndex, InputStream x, long length) method is not supported currently!");
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw new UnsupportedOperationException(
                "void setBinaryStream(int parameterIndex, InputStream x, long length) method is not supported currently!");
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        throw new UnsupportedOperationException(
                "void setCharacterStream(int parameterIndex, Reader reader, long length) method is not supported currently!");
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        throw new UnsupportedOperationException(
                "void setAsciiStream(int parameterIndex, InputStream x) method is not supported currently!");
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        throw new UnsupportedOperationException(
                "void setBinaryStream(int parameterIndex, InputStream x) method is not supported currently!");
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        throw new UnsupportedOperationException(
                "void setCharacterStream(int parameterIndex, Reader reader) method is not supported currently!");
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        throw new UnsupportedOperationException(
                "void setNCharacterStream(int parameterIndex, Reader value) method is not supported currently!");
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        throw new UnsupportedOperationException(
                "void setClob(int parameterIndex, Reader reader) method is not supported currently!");
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        throw new UnsupportedOperationException(
                "void setBlob(int parameterIndex, InputStream inputStream) method is not supported currently!");
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        throw new UnsupportedOperationException(
                "void setNClob(int parameterIndex, Reader reader) method is not supported currently!");
    }
}
