/*
 * Checks the logging front end with a console appender and a file appender attached together.
 * Entries below the set level are dropped, and the rest reach both the platform log, read back
 * through Robolectric's ShadowLog, and a file in the app's files directory. Counting the lines of
 * an existing log file must not leave file descriptors open. resetLog restores the shared static
 * state after each test, so the next test starts with no appenders at the information level.
 */
package it.app3.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @After
    public void resetLog() {
        // Log keeps its appenders and level in static state shared by every test, so both are
        // reset here to keep one test's setup from reaching the next.
        Log.getAppenders().clear();
        Log.setLevel(Log.INFORMATION);
    }

    @Test
    public void entriesFromTheLevelUpReachTheConsoleAndTheFile() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // The app adds its own console appender when it starts.
        Log.getAppenders().clear();
        Log.getAppenders().add(new AndroidConsoleLogAppender());
        Log.getAppenders().add(new AndroidFileLogAppender("app.log", dir.getPath()));
        // At the DEBUG level the trace entry below falls under the threshold and must show up
        // nowhere, while the debug and warning entries pass.
        Log.setLevel(Log.DEBUG);

        Log.t("plan", "trace");
        Log.d("plan", "debug");
        Log.w("plan", "warning");

        List<String> console = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("plan")) {
            console.add(item.type + " " + item.msg);
        }
        // ShadowLog records the priority as the android.util.Log constant, so each expected
        // console entry is that number, a space and the message.
        assertEquals(Arrays.asList(android.util.Log.DEBUG + " debug", android.util.Log.WARN + " warning"), console);
        List<String> lines = Files.readAllLines(new File(dir, "app.log").toPath());
        assertEquals(2, lines.size());
        // substring(24) skips a 24-character prefix that each file line carries before the level
        // letter, tag and message; if that prefix changes width, these checks fail.
        assertEquals("D/plan: debug", lines.get(0).substring(24));
        assertEquals("W/plan: warning", lines.get(1).substring(24));

        // counting the lines of the existing file leaves it closed
        int open = new File("/proc/self/fd").list().length;
        // /proc/self/fd lists the open descriptors of the process, so its count must grow by fewer
        // than 10 over twenty getLinesCount calls; one leaked handle per call would add about 20.
        for (int i = 0; i < 20; i++) {
            // Each new appender opens the existing two-line file in Append mode, so the count
            // stays 2 and nothing is written to it.
            assertEquals(2, new AndroidFileLogAppender("app.log", dir.getPath(), AndroidFileLogAppender.WriteMode.Append, 100).getLinesCount());
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }
}
