/*
 * Checks that Logger.printChunked splits an 8000-character message into consecutive pieces of at
 * most 3600 characters, all under one tag, and reads them back through Robolectric's ShadowLog.
 */
package logging;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void printChunkedSplitsALongMessage() {
        StringBuilder message = new StringBuilder();
        // The cycling a-z pattern makes each slice's content distinct, so a shifted boundary fails
        // the substring checks.
        for (int i = 0; i < 8000; i++) {
            message.append((char) ('a' + i % 26));
        }

        Logger.printChunked(2, "chunks", message.toString());

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("chunks");
        // 8000 = 3600 + 3600 + 800, so there are three entries.
        assertEquals(3, logs.size());
        assertEquals(message.substring(0, 3600), logs.get(0).msg);
        assertEquals(message.substring(3600, 7200), logs.get(1).msg);
        assertEquals(message.substring(7200), logs.get(2).msg);
        // Passing 2 as the first argument produces entries of type Log.DEBUG.
        assertEquals(Log.DEBUG, logs.get(0).type);
    }
}
