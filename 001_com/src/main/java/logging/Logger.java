/*
 * Writes log text to Android's Log in chunks through static helpers, while instances forward debug
 * messages to a LogWriter obtained when getInstance builds them.
 */
package logging;

import android.util.Log;

import java.util.Locale;

public class Logger {

    private LogWriter writer = null;

    private Logger() {
    }

    /**
     * Priority picks the level: 1 verbose, 2 debug, 3 info, 4 warn, 5 or 6 error; any other value
     * prints nothing, and an empty string prints nothing.
     */
    public static void printChunked(int priority, String tag, String str) {
        try {
            // long messages are logged in chunks of at most this many characters
            int maxLength = 3600;

            for (int offset = 0; offset < str.length(); offset += maxLength) {
                // Example: 8000 characters give chunks at offsets 0, 3600 and 7200, of 3600, 3600
                // and 800 characters.
                String subStr = (str.length() <= offset + maxLength) ? str.substring(offset) : str.substring(offset, offset + maxLength);

                switch (priority) {
                    case 4:
                        Log.w(tag, subStr);
                        break;
                    case 5:
                    case 6:
                        Log.e(tag, subStr);
                        break;
                    case 3:
                        Log.i(tag, subStr);
                        break;
                    case 2:
                        Log.d(tag, subStr);
                        break;
                    case 1:
                        Log.v(tag, subStr);
                        break;
                }
            }
        } catch (Throwable throwable) {
            // A failure while logging, such as a null message, is caught and reported as one error
            // line with the exception class and message.
            Log.e("centauriComm<Log>", String.format(Locale.CHINA, "print log error: <%s>%s", throwable.getClass().getName(), throwable.getMessage()));
        }
    }

    public static void debug(String tag, String msg) {
        printChunked(2, tag, msg);
    }

    public static void error(String tag, String msg) {
        printChunked(6, tag, msg);
    }

    public static Logger getInstance() {
        Logger instance = new Logger();
        instance.initWriter();

        return instance;
    }

    private void initWriter() {
        this.writer = LogWriter.getInstance();
    }

    public void d(String msg) {
        this.writer.d(msg);
    }
}
