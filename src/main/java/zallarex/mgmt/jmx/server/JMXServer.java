package zallarex.mgmt.jmx.server;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXServiceURL;

/**
 * A started JMX connector server; getServiceURL() is the address clients connect to.
 */
public class JMXServer {

	private final JMXConnectorServer connectorServer;

	public JMXServer(JMXConnectorServer connectorServer) {
		this.connectorServer = connectorServer;
	}

	/**
	 * Delegates to the connector server that the factory has already started.
	 */
	public JMXServiceURL getServiceURL() {
		return connectorServer.getAddress();
	}
}
