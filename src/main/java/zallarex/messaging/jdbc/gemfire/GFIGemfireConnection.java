/*
 * A JDBC Connection that fronts a GemFire cache held in a resource repository. The constructor
 * copies the user and password into GemFire security properties, initialises the repository and
 * takes its regions and region names once. Statements come from createStatement, whose class is
 * chosen by a property, or from prepareStatement; each is initialised with this connection and
 * kept in a list that is synchronized on itself, so close() can close them all. getLocalProperties
 * hands out one map per key, which statements use for one-time markers and addCloseableHook uses
 * for hooks. close() releases the repository resources, the statements and the hooks, then marks
 * the connection closed.
 */
package zallarex.messaging.jdbc.gemfire;

import com.gemstone.gemfire.cache.Cache;
import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.distributed.DistributedSystem;

import zallarex.gemfire.queryengine.QueryEngine;
import zallarex.messaging.GFIMessengerException;
import zallarex.messaging.gemfire.GemfireConstants;
import zallarex.messaging.gemfire.util.GemfireResourceRepo;

import java.io.Closeable;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

public class GFIGemfireConnection implements Connection {

	/**
	 * statement implement class name, if it's not configured,
	 * {@link GFIGemfireStatement} will be used.
	 */
	public static final String PROP_STATEMENT_CLASS = "StatementClass";

	/**
	 * The caller's properties as given. Statements receive this object, not the copy that holds
	 * the security keys.
	 */
	private Properties prop;
	private String url;
	private static Logger log = Logger.getLogger(GFIGemfireConnection.class);

	/**
	 * Taken from the repository once, in the constructor. getRegion searches it by name.
	 */
	private Region[] regions;
	/**
	 * Passed to every statement's init().
	 */
	private Set regionNames;
	/**
	 * Open statements. Every access in this class synchronizes on the list itself.
	 */
	private List statements = new ArrayList();

	/**
	 * True from a successful constructor until close(). checkStatus, isClosed and isValid all
	 * answer from it.
	 */
	private boolean connected = false;

	/**
	 * Maps each key to its own map (see getLocalProperties). Access is synchronized on this map,
	 * and close() clears it.
	 */
	private Map initProperties = new HashMap();

	private QueryEngine queryEngine;

	/**
	 * Returns null until setQueryEngine is called, and null again after close().
	 */
	public QueryEngine getQueryEngine() {
		return this.queryEngine;
	}

	public void setQueryEngine(QueryEngine engine) {
		this.queryEngine = engine;
	}

	public GFIGemfireConnection(String url, Properties prop) throws SQLException {

		// Both values use the plain JDBC keys and may be absent.
		String usr = prop.getProperty("user");
		String pwd = prop.getProperty("password");

		if (usr != null) {
			// Only the user name is logged, never the password.
			log.info("User=" + usr);
		}

		if (!validate(url, usr, pwd)) {
			throw new SQLException("Wrong User/Password.");
		}

		this.url = url;
		this.prop = prop;
		this.connected = true;

		// The repository gets a copy, so the security keys are added without changing prop, which
		// statements receive later.
		Properties newProp = new Properties();
		newProp.putAll(prop);

		if (usr != null) {
			newProp.setProperty(GemfireConstants.PROPNAME_SECURITY_USERNAME, usr);
		}
		if (pwd != null) {
			newProp.setProperty(GemfireConstants.PROPNAME_SECURITY_PASSWORD, pwd);
		}

		// A GFIMessengerException here does not fail the constructor. The regions below come from
		// whatever state the repository is then in.
		try {
			GemfireResourceRepo.getRepository().init(newProp);
		} catch (GFIMessengerException ex) {
			ex.printStackTrace();
		}

		GemfireResourceRepo repo = GemfireResourceRepo.getRepository();
		this.regions = repo.getRegions();
		this.regionNames = repo.getRegionNames();
	}

	private boolean validate(String url, String usr, String pwd) {
		//FIXME Need more code here.
		return true;
	}

	/**
	 * Guards statement creation and cache access, and throws once close() has run.
	 */
	protected void checkStatus() throws SQLException {
		if (!connected) {
			throw new SQLException("Connection closed");
		}
	}

	/**
	 * Like the other unsupported methods in this class, this throws an unchecked exception rather
	 * than SQLException.
	 */
	public void clearWarnings() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void close() throws SQLException {

		GemfireResourceRepo.getRepository().closeResources();

		synchronized (statements) {
			// Closing a statement removes it from the list, so work on a copy.
			List toClose = new ArrayList(this.statements);
			for (int i = 0; i < toClose.size(); i++) {
				// An error from one statement is swallowed so the remaining statements still
				// close.
				try {
					((Statement) toClose.get(i)).close();
				} catch (Exception e) {
					// do nothing.
				}
			}
		}

		// Passing false avoids creating an empty hook map only to close it. A null result means no
		// hook was ever added.
		Map closeHooks = getLocalProperties(Closeable.class, false);
		if (closeHooks != null) {
			// The hooks are the map's keys. The values are Exceptions recorded by addCloseableHook
			// and are not used here.
			for (Object closeable : closeHooks.keySet()) {
				if (closeable instanceof Closeable) {
					try {
						((Closeable) closeable).close();
					} catch (Exception e) {
						//Do nothing
					}
				}
			}
		}

		// Drops the hook maps and the statements' one-time markers. With connected set to false,
		// checkStatus then rejects new statements and cache access.
		this.initProperties.clear();
		this.connected = false;
		this.queryEngine = null;
	}

	public void commit() throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The statement class comes from the StatementClass property, and a blank or absent value
	 * selects GFIGemfireStatement. A named class is loaded through the thread's context class
	 * loader, must extend AbstractStatement and needs an accessible no-argument constructor,
	 * because newInstance is used.
	 */
	public Statement createStatement() throws SQLException {

		checkStatus();

		Class statementClass = null;
		String statementClazz = prop.getProperty(PROP_STATEMENT_CLASS);

		if (statementClazz == null || statementClazz.trim().equals("")) {
			statementClass = GFIGemfireStatement.class;
		} else {
			try {
				ClassLoader cl = Thread.currentThread()
						.getContextClassLoader();
				statementClass = cl.loadClass(statementClazz);
				// Checks the type before instantiation, so a wrong class fails without any of its
				// constructors running.
				if (!AbstractStatement.class.isAssignableFrom(statementClass)) {
					throw new SQLException("", "The statement class: "
							+ statementClazz
							+ "doesn't extend zallarex.messaging.jdbc.gemfire."
							+ "AbstractStatement.");
				}
			} catch (ClassNotFoundException e) {
				// A class that cannot be found surfaces as an SQLException built from the
				// exception's text.
				throw new SQLException(e.toString());
			}
		}

		Statement stm = null;

		try {
			// init() runs before the statement is added to the list, so a statement whose init
			// throws is never tracked or closed by close().
			stm = (Statement) statementClass.newInstance();
			((AbstractStatement) stm).init(this, this.prop, this.regionNames);
		} catch (InstantiationException e) {
			throw new SQLException("", e.toString());
		} catch (IllegalAccessException e) {
			throw new SQLException("", e.toString());
		}

		synchronized (statements) {
			this.statements.add(stm);
		}

		return stm;
	}

	/**
	 * Always builds a GFIGemfirePreparedStatement for the given SQL and ignores the StatementClass
	 * property. Any failure in construction or init, including an SQLException, is rethrown as a
	 * new SQLException.
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		checkStatus();
		GFIGemfirePreparedStatement stm = null;

		try {
			stm = new GFIGemfirePreparedStatement(sql);
			stm.init(this, this.prop, this.regionNames);
		} catch (Exception e) {
			throw new SQLException("", e.toString());
		}

		synchronized (statements) {
			this.statements.add(stm);
		}

		return stm;
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException {
		throw new UnsupportedOperationException(
				"Statement createStatement(int resultSetType, "
						+ "int resultSetConcurrency) "
						+ "method is not supported currently");
	}

	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		throw new UnsupportedOperationException(
				"Statement createStatement(int resultSetType,"
						+ "int resultSetConcurrency, int resultSetHoldability) "
						+ "method is not supported currently");
	}

	public boolean getAutoCommit() throws SQLException {
		throw new UnsupportedOperationException("boolean getAutoCommit() "
				+ "method is not supported currently");
	}

	public String getCatalog() throws SQLException {
		throw new UnsupportedOperationException("String getCatalog() "
				+ "method is not supported currently");
	}

	/**
	 * Holdability, isolation and read-only are reported as fixed values, while their setters
	 * throw, so these answers never change.
	 */
	public int getHoldability() throws SQLException {
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		throw new UnsupportedOperationException("DatabaseMetaData getMetaData() "
				+ "method is not supported currently");
	}

	public int getTransactionIsolation() throws SQLException {
		return Connection.TRANSACTION_NONE;
	}

	public Map getTypeMap() throws SQLException {
		throw new UnsupportedOperationException("Map getTypeMap() "
				+ "method is not supported currently");
	}

	public SQLWarning getWarnings() throws SQLException {
		throw new UnsupportedOperationException("SQLWarning getWarnings() "
				+ "method is not supported currently");
	}

	public boolean isClosed() throws SQLException {
		return (!connected);
	}

	/**
	 * Always true; setReadOnly below throws, so this cannot be changed.
	 */
	public boolean isReadOnly() throws SQLException {
		return true;
	}

	public String nativeSQL(String sql) throws SQLException {
		throw new UnsupportedOperationException("String nativeSQL(String sql) "
				+ "method is not supported currently");
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		throw new UnsupportedOperationException("CallableStatement prepareCall(String sql) "
				+ "method is not supported currently");
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		throw new UnsupportedOperationException("CallableStatement prepareCall(String sql, int resultSetType,"
				+ "int resultSetConcurrency) "
				+ "method is not supported currently");
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		throw new UnsupportedOperationException("CallableStatement prepareCall(String sql, int resultSetType,"
				+ "int resultSetConcurrency, int resultSetHoldability) "
				+ "method is not supported currently");
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		throw new UnsupportedOperationException("PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) "
				+ "method is not supported currently");
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		throw new UnsupportedOperationException("PreparedStatement prepareStatement(String sql, int[] columnIndexes) "
				+ "method is not supported currently");
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		throw new UnsupportedOperationException("PreparedStatement prepareStatement(String sql, String[] columnNames) "
				+ "method is not supported currently");
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		throw new UnsupportedOperationException("PreparedStatement prepareStatement(String sql, int resultSetType,"
				+ "int resultSetConcurrency) "
				+ "method is not supported currently");
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		throw new UnsupportedOperationException("PreparedStatement prepareStatement(String sql, int resultSetType,"
				+ "int resultSetConcurrency, int resultSetHoldability) "
				+ "method is not supported currently");
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		throw new UnsupportedOperationException("void releaseSavepoint(Savepoint savepoint) "
				+ "method is not supported currently");
	}

	public void rollback() throws SQLException {
		throw new UnsupportedOperationException("void rollback() "
				+ "method is not supported currently");
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		throw new UnsupportedOperationException("void rollback(Savepoint savepoint) "
				+ "method is not supported currently");
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		throw new UnsupportedOperationException("void setAutoCommit(boolean autoCommit) "
				+ "method is not supported currently");
	}

	public void setCatalog(String catalog) throws SQLException {
		throw new UnsupportedOperationException("void setCatalog(String catalog) "
				+ "method is not supported currently");
	}

	public void setHoldability(int holdability) throws SQLException {
		throw new UnsupportedOperationException("void setHoldability(int holdability) "
				+ "method is not supported currently");
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		throw new UnsupportedOperationException("void setReadOnly(boolean readOnly) "
				+ "method is not supported currently");
	}

	public Savepoint setSavepoint() throws SQLException {
		throw new UnsupportedOperationException("Savepoint setSavepoint() "
				+ "method is not supported currently");
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		throw new UnsupportedOperationException("Savepoint setSavepoint(String name) "
				+ "method is not supported currently");
	}

	public void setTransactionIsolation(int level) throws SQLException {
		throw new UnsupportedOperationException("void setTransactionIsolation(int level) "
				+ "method is not supported currently");
	}

	public void setTypeMap(Map arg0) throws SQLException {
		throw new UnsupportedOperationException("void setTypeMap(Map arg0) "
				+ "method is not supported currently");
	}

	/**
	 * Static accessor on the repository class. checkStatus makes it fail after close().
	 */
	public DistributedSystem getDS() throws SQLException {
		checkStatus();
		return GemfireResourceRepo.getDS();
	}

	/**
	 * executeOQL in AbstractStatement gets its QueryService from the cache returned here.
	 */
	public Cache getCache() throws SQLException {
		checkStatus();
		return GemfireResourceRepo.getCache();
	}

	/**
	 * Searches the region array taken at construction, comparing names with exact, case-sensitive
	 * equality. A null array or no match throws; for example, with regions named orders and
	 * trades, getRegion("Orders") throws.
	 */
	public Region getRegion(String name) throws SQLException {
		
		checkStatus();
		if (regions != null) {
			for (int i = 0; i < regions.length; i++) {
				if (regions[i].getName().equals(name)) {
					return regions[i];
				}
			}
		}
		throw new SQLException("Can not find proper region [" + name + "]");
	}

	/**
	 * Called from AbstractStatement.close(). Removing a statement that is not in the list does
	 * nothing.
	 */
	public void removeStatement(Statement statement) {
		synchronized (statements) {
			this.statements.remove(statement);
		}
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Gets local properties.
	 *  
	 * @param localPropKey
	 * @return
	 */
	public Map getLocalProperties(Object localPropKey) {
		// This form creates the map when it is missing and never returns null, so callers such as
		// AbstractStatement.init and addCloseableHook can put into the result directly.
		return getLocalProperties(localPropKey, true);
	}

	/**
	 * Gets local properties.
	 * 
	 * @param localPropKey
	 * @param createIfEmpty
	 * @return
	 */
	public Map getLocalProperties(Object localPropKey, boolean createIfEmpty) {
		
		// Lookup and insertion happen under one lock, so concurrent callers with the same key get
		// the same map. Keys compare by equals, so a Class key gives one map per connection for
		// that class.
		synchronized (initProperties) {
			Map newMap = (Map) initProperties.get(localPropKey);
			// With createIfEmpty false, a missing key returns null and nothing is stored.
			if (newMap == null && createIfEmpty) {
				newMap = new HashMap();
				initProperties.put(localPropKey, newMap);
			}

			return newMap;
		}
	}

	/**
	 * Adds a closable hook.
	 * 
	 * @param closable
	 */
	public void addCloseableHook(Closeable closable) {
		// The Closeable is the key, so adding the same hook twice keeps one entry and close()
		// closes it once. The value is an Exception whose stack trace records the caller and whose
		// message holds the creation time in milliseconds.
		this.getLocalProperties(Closeable.class).put(closable,
				new Exception("closeable hook created at: "
						+ System.currentTimeMillis()));
	}

	/**
	 * Ignores the timeout and answers from the connected flag alone, with no call to the cache.
	 */
	public boolean isValid(int timeout) throws SQLException {
		return connected;
	}

	public Clob createClob() throws SQLException {
		throw new UnsupportedOperationException("Clob createClob() "
				+ "method is not supported currently");
	}

	public Blob createBlob() throws SQLException {
		throw new UnsupportedOperationException("Blob createBlob() "
				+ "method is not supported currently");
	}

	public NClob createNClob() throws SQLException {
		throw new UnsupportedOperationException("NClob createNClob() "
				+ "method is not supported currently");
	}

	public SQLXML createSQLXML() throws SQLException {
		throw new UnsupportedOperationException("SQLXML createSQLXML() "
				+ "method is not supported currently");
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		throw new UnsupportedOperationException("void setClientInfo(String name, String value) "
				+ "method is not supported currently");
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		throw new UnsupportedOperationException("void setClientInfo(Properties properties) "
				+ "method is not supported currently");
	}

	public String getClientInfo(String name) throws SQLException {
		throw new UnsupportedOperationException("String getClientInfo(String name) "
				+ "method is not supported currently");
	}

	public Properties getClientInfo() throws SQLException {
		throw new UnsupportedOperationException("Properties getClientInfo() "
				+ "method is not supported currently");
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new UnsupportedOperationException("Array createArrayOf(String typeName, Object[] elements) "
				+ "method is not supported currently");
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw new UnsupportedOperationException("Struct createStruct(String typeName, Object[] attributes) "
				+ "method is not supported currently");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new UnsupportedOperationException("<T> T unwrap(Class<T> iface) "
				+ "method is not supported currently");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new UnsupportedOperationException("boolean isWrapperFor(Class<?> iface) "
				+ "method is not supported currently");
	}

	/**
	 * The schema, abort and network-timeout methods also throw the unchecked
	 * UnsupportedOperationException, so a caller catching only SQLException does not intercept it.
	 */
	public void setSchema(String schema) throws SQLException {
		throw new UnsupportedOperationException("void setSchema(String schema) "
				+ "method is not supported currently");
	}

	public String getSchema() throws SQLException {
		throw new UnsupportedOperationException("String getSchema() "
				+ "method is not supported currently");
	}

	public void abort(Executor executor) throws SQLException {
		throw new UnsupportedOperationException("void abort(Executor executor) "
				+ "method is not supported currently");
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		throw new UnsupportedOperationException("void setNetworkTimeout(Executor executor, int milliseconds) "
				+ "method is not supported currently");
	}

	public int getNetworkTimeout() throws SQLException {
		throw new UnsupportedOperationException("int getNetworkTimeout() "
				+ "method is not supported currently");
	}

}
