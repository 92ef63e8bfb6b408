/*
 * Logs a stack trace of the JVM's live threads at a fixed interval until told to stop. start()
 * launches a background thread that loops while the shared volatile flag is clear: it waits 5
 * seconds, logs one dump between start and end markers, then waits 30 seconds. stop() only sets
 * the flag. Each dump climbs to the root thread group, and visit() walks the group tree
 * recursively, appending each thread's name and frames to one buffer.
 */
package zallarex.messaging.gemfire.util;

import java.io.FileOutputStream;
import java.util.UUID;

import org.apache.log4j.Logger;

public class ThreadDump {

    private static Logger log = Logger.getLogger(ThreadDump.class);

    private static volatile boolean stopped = false;

    /**
     * Each call starts another dumping thread, and all of them share the one flag, so a single
     * stop() ends every running loop at its next check. Clearing the flag first lets dumping
     * resume after a stop().
     */
    public static void start() {
        ThreadDump.stopped = false;
        ThreadDump.log.info("Start thread dumping");
        new Thread(new Runnable() {
            public void run() {
                // The flag is volatile, so stop() takes effect at the next loop check; the thread
                // may still sleep up to 30 seconds and write one more dump first.
                while (!ThreadDump.stopped) {
                    try {
                        // An interrupt only cuts this wait short; it is swallowed and the loop
                        // carries on.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                    ThreadDump.log.info("-------DUMP START-------------");
                    ThreadDump.log.info(ThreadDump.dumpStackTrace());
                    ThreadDump.log.info("-------DUMP END---------------");

                    try {
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                    }
                }

                ThreadDump.log.info("Finish thread dumping");
            }
        }).start();
    }

    public static void stop() {
        ThreadDump.log.info("Try to end thread dumping ...");
        ThreadDump.stopped = true;
    }

    /**
     * Builds one text block for the whole JVM by handing the root group to visit(), which fills
     * the buffer depth-first.
     */
    private static String dumpStackTrace() {
        // Walk up to the root thread group.
        ThreadGroup root = Thread.currentThread().getThreadGroup().getParent();
        while (root.getParent() != null) {
            root = root.getParent();
        }

        StringBuffer sb = new StringBuffer();
        visit(root, sb);

        return sb.toString();
    }

    public static void main(String[] args) {
        System.out.println();

        try {
            FileOutputStream fos = new FileOutputStream("c:/tmp/"+UUID.randomUUID().toString());
            fos.close();
        } catch (Exception e) {

        }
    }

    public static void visit(ThreadGroup group, StringBuffer sb) {
        int numThreads = group.activeCount();
        // activeCount is only an estimate, so the array gets twice that room for threads started
        // before enumerate runs. enumerate returns how many threads it actually stored, and only
        // those are read.
        Thread[] threads = new Thread[numThreads * 2];
        // Passing false keeps subgroups out of this enumeration because visit recurses into them
        // below, so each thread is listed once.
        numThreads = group.enumerate(threads, false);

        for (int i = 0; i < numThreads; i++) {
            Thread thread = threads[i];

            sb.append("Thread: " + thread.getName()).append("\n");
            // A thread that ends after enumeration gives an empty trace, which leaves only its
            // name line.
            StackTraceElement[] stacktraces = thread.getStackTrace();
            for (StackTraceElement element : stacktraces) {
                sb.append(element).append("\n");
            }
        }

        int numGroups = group.activeGroupCount();
        // Uses the same doubling as for threads, to leave room for groups created meanwhile.
        ThreadGroup[] groups = new ThreadGroup[numGroups * 2];
        numGroups = group.enumerate(groups, false);

        for (int i = 0; i < numGroups; i++) {
            visit(groups[i], sb);
        }
    }
}
