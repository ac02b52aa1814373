package logging;

/**
 * Writes the library's debug messages to the log, in chunks.
 */
public class LogWriter {

    private static final LogWriter INSTANCE = new LogWriter();

    private LogWriter() {
    }

    public static LogWriter getInstance() {
        return INSTANCE;
    }

    public void d(String msg) {
        Logger.printChunked(2, "centauriComm", msg);
    }
}
