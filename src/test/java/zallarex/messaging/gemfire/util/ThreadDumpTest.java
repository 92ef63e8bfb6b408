/*
 * Checks ThreadDump's background logging. An appender on ThreadDump's logger records every
 * message. After start, a dump that includes the main thread must appear, and after stop the loop
 * must log that it has finished. waitFor polls the recorded messages up to 150 times, 100 ms
 * apart, which is about 15 seconds, before giving up.
 */
package zallarex.messaging.gemfire.util;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class ThreadDumpTest {

	/**
	 * Copy-on-write because the appender adds from the dumping thread while the test thread reads.
	 */
	private final List<String> logged = new CopyOnWriteArrayList<String>();

	private boolean waitFor(String text) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			for (String message : logged) {
				if (message.contains(text)) {
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void startLogsDumpsUntilStop() throws Exception {
		Logger.getLogger(ThreadDump.class).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				logged.add(event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		ThreadDump.start();
		assertTrue(waitFor("-------DUMP START"));
		assertTrue(waitFor("Thread: main"));
		ThreadDump.stop();
		// cut the 30 second pause short; the loop then sees the stop
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement element : thread.getStackTrace()) {
				if (element.getClassName().startsWith(ThreadDump.class.getName())) {
					thread.interrupt();
				}
			}
		}
		assertTrue(waitFor("Finish thread dumping"));
	}
}
