/*
 * Starts a child JVM with the jar named by the agent.jar property as its -javaagent, and with this
 * class's main as the entry point. main reads SizeOfAgent's private static agent field by
 * reflection and prints that object's simple class name and the size of a four-long array. The
 * test needs exit code 0 and that last line.
 */
package com.renvetro.dsp.sizeof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Scanner;

import org.junit.Test;

/**
 * Runs a JVM with the built jar as its -javaagent; premain then sizes objects through
 * Instrumentation.
 */
public class SizeOfAgentIT {

	public static void main(String[] args) throws Exception {
		Field agent = SizeOfAgent.class.getDeclaredField("agent");
		agent.setAccessible(true);
		System.out.println(agent.get(null).getClass().getSimpleName() + " " + SizeOfAgent.sizeOf(new long[4]));
	}

	@Test
	public void builtJarIsTheJavaAgent() throws Exception {
		Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-javaagent:" + System.getProperty("agent.jar"), "-cp", System.getProperty("java.class.path"), SizeOfAgentIT.class.getName())
				.redirectErrorStream(true).start();
		// The \A delimiter reads all of the merged stdout and stderr as one token, so the test
		// checks only the end of the output.
		String output = new Scanner(process.getInputStream()).useDelimiter("\\A").next().trim();
		assertEquals(0, process.waitFor());
		assertTrue(output, output.endsWith("\nInstrumentSizeOfAgent 48"));
	}
}
