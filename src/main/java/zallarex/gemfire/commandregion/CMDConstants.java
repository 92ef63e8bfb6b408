package zallarex.gemfire.commandregion;

/**
 * Settings of the command servers in this JVM; the admin MBean reads and changes them.
 */
public class CMDConstants {

	/** Keep the latest requests for the admin MBean's listRecentRequests. */
	public static boolean COMMAND_STATISTIC_ENABLED = true;

	/** Log how long each request took. */
	public static boolean COMMAND_PERFORMANCE_INDICATOR_ENABLED = false;

	/** How many of the latest requests are kept. */
	public static int COMMAND_STATISTIC_MAX_NUMBER = 100;
}
