/*
 * Checks that reloading two classes at once through a debug connection changes code that a
 * separate JVM is already running. The test builds the same program twice with different words and
 * starts the first build under a JDWP agent. It then connects a DebugSession, sends the second
 * build's class bytes and waits for output that needs both new classes.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class DebugSessionTest
{
    // Greeter prints its word and Part's, the same word in capitals
    private static Path compile(Path dir, String word) throws Exception {
        // Both builds write Greeter.java in their own directory, so each yields Greeter.class and
        // Part.class under the same names.
        Path src = dir.resolve("Greeter.java");
        Files.writeString(src, "public class Greeter {\n"
                + "  static String message() { return \"" + word + "\"; }\n"
                + "  public static void main(String[] a) throws Exception {\n"
                + "    while (true) { System.out.println(message() + Part.text()); System.out.flush(); Thread.sleep(50); }\n"
                + "  }\n}\n"
                + "class Part { static String text() { return \"" + word.toUpperCase() + "\"; } }\n");
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString());
        assertTrue(rc == 0, "compile failed");
        return dir;
    }

    /**
     * Discards lines until one equals word; poll returns null at the deadline, which never
     * matches, so the method then returns false.
     */
    private static boolean await(BlockingQueue<String> lines, String word, long millis) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
        for (long left; (left = end - System.nanoTime()) > 0; ) {
            String line = lines.poll(left, TimeUnit.NANOSECONDS);
            if (word.equals(line)) {
                return true;
            }
        }
        return false;
    }

    @Test
    @Timeout(60)    // a reload that never happens blocks in reload()
    void reloadOfTwoClassesChangesBothInRunningCode(@TempDir Path one, @TempDir Path two) throws Exception {
        compile(one, "one");
        compile(two, "two");
        int port;
        // Port 0 makes the system pick a free port, which is closed again so the child's agent can
        // listen on it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // With server=y and suspend=n the child listens for a debugger while main runs at once;
        // stderr is merged, so agent messages become lines that never match.
        Process child = new ProcessBuilder(java,
                "-agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=127.0.0.1:" + port,
                "-cp", one.toString(), "Greeter").redirectErrorStream(true).start();
        DebugSession session = null;
        try {
            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            // Lines are trimmed so await compares bare words, and the thread is a daemon so it
            // cannot keep the test JVM alive.
            Thread reader = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(
                        new InputStreamReader(child.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String l; (l = r.readLine()) != null; ) {
                        lines.add(l.trim());
                    }
                } catch (Exception ignored) {
                    // child ended
                }
            });
            reader.setDaemon(true);
            reader.start();
            assertTrue(await(lines, "oneONE", 10_000), "child never printed 'oneONE'");

            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
            // The agent may not accept connections yet, so connecting is retried every 100 ms
            // until 10 seconds pass, after which the IOException fails the test.
            while (session == null) {
                try {
                    session = new DebugSession("127.0.0.1", port);
                } catch (java.io.IOException e) {
                    if (System.nanoTime() > end) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
            // Only a reload of both classes prints twoTWO; one class alone would give twoONE or
            // oneTWO.
            session.reload(Map.of("Greeter", Files.readAllBytes(two.resolve("Greeter.class")),
                    "Part", Files.readAllBytes(two.resolve("Part.class"))));
            assertTrue(await(lines, "twoTWO", 20_000), "child never printed 'twoTWO'");
        } finally {
            try {
                if (session != null) {
                    session.close();
                }
            } finally {
                // The nested finally kills the child even when closing the session throws.
                child.destroyForcibly();
            }
        }
    }
}
