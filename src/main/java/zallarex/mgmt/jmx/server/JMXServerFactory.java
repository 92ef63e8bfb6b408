package zallarex.mgmt.jmx.server;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Logger;

/**
 * Starts, on first use, one RMI connector server over the platform MBean server, on this machine
 * and on the port of the system property zallarex.jmx.port (0, the default, takes a free port).
 */
public class JMXServerFactory {

	public static final String PROP_JMX_PORT = "zallarex.jmx.port";

	private static Logger log = Logger.getLogger(JMXServerFactory.class);

	private static JMXServer platformServer;

	/**
	 * Returns null when the connector server cannot be started.
	 */
	public static synchronized JMXServer getPlatformJMXServer() {
		// Synchronized, so only one connector server starts. A failed start leaves null, and the
		// next call tries again.
		if (platformServer == null) {
			try {
				// Integer.getInteger yields 0 when the property is unset or not a number.
				JMXServiceURL url = new JMXServiceURL("rmi", InetAddress.getLocalHost().getHostName(), Integer.getInteger(PROP_JMX_PORT, 0));
				JMXConnectorServer connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, null, ManagementFactory.getPlatformMBeanServer());
				connectorServer.start();
				// Set only after start succeeds, so a failure is never cached.
				platformServer = new JMXServer(connectorServer);
				log.info("JMX connector server started at " + platformServer.getServiceURL());
			} catch (Exception e) {
				log.error("cannot start the JMX connector server", e);
			}
		}
		return platformServer;
	}
}
