/*
 * Starts a command server in a child JVM and waits until its port accepts connections. It then
 * sends entry and admin requests through a client region bound to that port and checks each
 * response. The port is chosen free in this JVM and passed to the child as a system property. The
 * finally block stops the child and closes the local distributed system, so later tests begin with
 * no cache.
 */
package zallarex.gemfire.commandregion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gemstone.gemfire.cache.Region;

import zallarex.gemfire.common.util.CacheUtil;
import zallarex.gemfire.commandregion.command.CmdResponse;
import zallarex.gemfire.commandregion.command.CmdRequestWrapper;
import zallarex.gemfire.commandregion.command.NativeCmdResponse;
import zallarex.gemfire.commandregion.plus.CmdAdminRequest;
import zallarex.gemfire.commandregion.plus.RegionEntryRequest;
import zallarex.messaging.gemfire.util.GemfireResourceRepo;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * The command server started as the README starts it, in its own process, and a client region
 * that reaches it through endpoints.
 */
public class CommandServerIT {

	@Test
	public void clientReachesTheServerThroughEndpoints() throws Exception {
		int port;
		// Binding port 0 lets the OS pick a free port; try-with-resources closes the socket before
		// the child starts, so the child can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		File dir = new File("target/it-cmdserver");
		dir.mkdirs();
		// Removes a pid file left in the working directory by an earlier run before the launcher
		// starts.
		new File(dir, "vf.gf.server.pid").delete();
		// The child runs the same java binary and classpath as this JVM, and its output and errors
		// both go to out.txt in the working directory.
		Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Dcmd.server.port=" + port, "-Dgemfire.cache-xml-file=cmd-server-cache.xml", "-cp", System.getProperty("java.class.path"),
				"com.gemstone.gemfire.distributed.ServerLauncher", "start", "cmdserver", "--disable-default-server")
				.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		try {
			// Polls up to 600 times, 100 ms apart, which is about 60 seconds; if the port never
			// opens the loop just ends and the first region call below fails.
			for (int i = 0; i < 600 && !isOpen(port); i++) {
				Thread.sleep(100);
			}
			GemfireResourceRepo.getRepository().init(new Properties());
			// Class.forName loads and initializes NativeCmdResponse before the first response is
			// read.
			Class.forName(NativeCmdResponse.class.getName());
			Region region = CacheUtil.createRegion("server1=localhost:" + port, "/root/managerCmd");

			// Each get uses its own key and passes the request as the callback argument, so the
			// server side receives the request along with the miss.
			CmdResponse response = (CmdResponse) region.get("1", new RegionEntryRequest(RegionEntryRequest.ADD_ENTRY, "/root", "k", null, "hello", null));
			assertEquals(true, response.getPayload());
			response = (CmdResponse) region.get("2", new RegionEntryRequest(RegionEntryRequest.GET_ENTRY, "/root", "k", null, null, null));
			assertEquals("hello", response.getPayload());
			response = (CmdResponse) region.get("3", new RegionEntryRequest(RegionEntryRequest.ENTRY_SIZE, "/nothing", null, null, null, null));
			assertEquals("cannot get region for /nothing", response.getError().getMessage());
			// The recent list holds the three earlier requests in the order they were sent, so
			// index 2 is the size request on /nothing, which carries the error.
			response = (CmdResponse) region.get("4", new CmdAdminRequest(CmdAdminRequest.CMD_LIST_RECENT_REQUESTS));
			List<?> recent = (List<?>) response.getPayload();
			assertEquals(3, recent.size());
			assertTrue(((CmdRequestWrapper) recent.get(2)).getError().getMessage().contains("/nothing"));
		} finally {
			// waitFor after destroy makes sure the child has exited before the local distributed
			// system is closed.
			server.destroy();
			server.waitFor();
			CacheUtil.closeExistingDS();
		}
	}

	/**
	 * Returns true once a TCP connect to localhost succeeds, and false on any exception, such as a
	 * refused connection.
	 */
	private static boolean isOpen(int port) {
		try (Socket socket = new Socket("localhost", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
