/*
 * One process-wide logger whose settings are volatile fields that any thread may change between
 * calls. Each d, i, w and e call goes through log, which drops messages below logLevel by enum
 * order; important skips that check and appends the app info from setDaizongParameter. write
 * prints the line to logcat and, when saving is on and setPath was called, appends a timestamped
 * line to the log file under path.
 */
package com.fennolor.log;

import android.util.Log;

import com.fennolor.log.constants.LogLevel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK 日志：按 8 位日志码记录，打印到 logcat（printEnabled），追加到 path 下的日志文件（saveEnabled），
 * 低于 logLevel 的日志丢弃。important 日志不受等级限制。
 */
public class ZLLog {

    private static final String TAG = "ZLLog";
    private static final String FILE_NAME = "fennolor_sdk.log";
    private static final ZLLog INSTANCE = new ZLLog();

    private volatile boolean printEnabled = true;
    private volatile boolean saveEnabled = false;
    // 上传开关：本工程没有日志上传地址，只记录开关
    private volatile boolean uploadEnabled = false;
    private volatile LogLevel logLevel = LogLevel.DEBUG;
    private volatile String path;
    private volatile String daizongParameter = "";

    private ZLLog() {
    }

    public static ZLLog getInstance() {
        return INSTANCE;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPrintEnabled(boolean enabled) {
        printEnabled = enabled;
    }

    public void setSaveEnabled(boolean enabled) {
        saveEnabled = enabled;
    }

    public void setUploadEnabled(boolean enabled) {
        uploadEnabled = enabled;
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    /**
     * 日志文件中 important 日志带上的应用信息。
     */
    public void setDaizongParameter(String appId, String packageName, String appVersion, String svnVersion) {
        // Stays empty until this is called, so earlier important lines end with just a trailing
        // space.
        daizongParameter = "{appid=" + appId + ",package=" + packageName + ",version=" + appVersion + ",svn=" + svnVersion + "}";
    }

    public void d(String msg) {
        log(LogLevel.DEBUG, "", msg);
    }

    public void d(String code, String msg) {
        log(LogLevel.DEBUG, code, msg);
    }

    public void i(String code, String msg) {
        log(LogLevel.INFO, code, msg);
    }

    public void w(String code, String msg) {
        log(LogLevel.WARN, code, msg);
    }

    public void e(String code, String msg) {
        log(LogLevel.ERROR, code, msg);
    }

    /**
     * The full stack trace text, captured through a StringWriter, becomes the message.
     */
    public void e(String code, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        log(LogLevel.ERROR, code, trace.toString());
    }

    /**
     * Written at INFO level to logcat and file, whatever logLevel is set to.
     */
    public void important(String code, String msg) {
        write(LogLevel.INFO, code, msg + " " + daizongParameter);
    }

    private void log(LogLevel level, String code, String msg) {
        // Example: with logLevel WARN (ordinal 2), i at INFO (ordinal 1) is dropped while w and e
        // pass.
        if (level.ordinal() >= logLevel.ordinal()) {
            write(level, code, msg);
        }
    }

    private void write(LogLevel level, String code, String msg) {
        // An empty code, as from d(msg), gives the bare message; otherwise the line reads "[code]
        // msg".
        String line = code.isEmpty() ? String.valueOf(msg) : "[" + code + "] " + msg;
        if (printEnabled) {
            Log.println(priority(level), TAG, line);
        }
        if (saveEnabled && path != null) {
            // A new SimpleDateFormat per call because that class is not thread-safe; the time is
            // taken before waiting for the lock.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // The lock keeps concurrent writers from interleaving lines in the shared file; each
            // write opens the file in append mode and closes it again.
            synchronized (this) {
                try (FileWriter writer = new FileWriter(new File(path, FILE_NAME), true)) {
                    writer.write(time + " " + level + " " + line + "\n");
                } catch (IOException e) {
                    Log.w(TAG, "save log failed", e);
                }
            }
        }
    }

    private static int priority(LogLevel level) {
        switch (level) {
            case INFO:
                return Log.INFO;
            case WARN:
                return Log.WARN;
            case ERROR:
                return Log.ERROR;
            default:
                return Log.DEBUG;
        }
    }
}
