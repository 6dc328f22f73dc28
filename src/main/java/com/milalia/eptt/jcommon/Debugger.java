/*
 * Keeps one process-wide log instance. The static helpers read it, send each line to the observer,
 * then append a time-stamped copy to rotating files under the instance's lock. create() replaces
 * the instance, closing the previous writer first.
 */
package com.milalia.eptt.jcommon;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug log of the PTT part. Lines go to the observer (logcat on Android) and, once created with a
 * directory, to debug files debug-0.txt .. debug-5.txt in turn, each up to MAX_FILE_SIZE bytes.
 * The static methods work before create(); lines then go to standard output.
 */
public class Debugger {
    public static final int INFO = 4, WARN = 5, ERROR = 6;
    private static final int NUM_FILES = 6;
    /**
     * Size is counted in chars written, not bytes, so non-ASCII text can make a file larger on
     * disk than this.
     */
    private static final long MAX_FILE_SIZE = 512 * 1024;

    public interface Observer {
        void log(int priority, String tag, String msg);
    }

    private static Debugger instance;

    private final String debugDirectory;
    private final Observer observer;
    private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    private Writer writer;
    private int fileIndex;
    private long fileSize;

    private Debugger(String debugDirectory, Observer observer) {
        this.debugDirectory = debugDirectory;
        this.observer = observer;
    }

    /**
     * Closing the old writer pushes its buffered lines to disk. The new instance then starts again
     * at debug-0.txt, which FileWriter truncates.
     */
    public static synchronized void create(String debugDirectory, Observer observer) {
        if (instance != null) {
            instance.close();
        }
        instance = new Debugger(debugDirectory, observer);
    }

    public static Debugger getInstance() {
        return instance;
    }

    public static void i(String tag, String msg) {
        log(INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(ERROR, tag, msg + '\n' + stackTrace(t));
    }

    public static void exception(Throwable t) {
        log(ERROR, "EXC", stackTrace(t));
    }

    private static String stackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        if (t != null) {
            t.printStackTrace(new PrintWriter(sw));
        }
        return sw.toString();
    }

    /**
     * Reads the instance once into a local, so a concurrent create() cannot swap it between the
     * observer call and the file write.
     */
    private static void log(int priority, String tag, String msg) {
        Debugger d = instance;
        if (d == null) {
            System.out.println(tag + ": " + msg);
        } else {
            if (d.observer != null) {
                d.observer.log(priority, tag, msg);
            }
            d.write(tag + ": " + msg);
        }
    }

    private synchronized void write(String line) {
        if (debugDirectory == null) {
            return;
        }
        try {
            // A file rotates only on the line after its size passes MAX_FILE_SIZE, so it can
            // exceed the limit by one line. The index wraps after the last file: (5 + 1) % 6 = 0,
            // and the reused file is truncated. After an IOException clears writer, the same index
            // is reopened and truncated instead.
            if (writer == null || fileSize > MAX_FILE_SIZE) {
                if (writer != null) {
                    writer.close();
                    fileIndex = (fileIndex + 1) % NUM_FILES;
                }
                writer = new FileWriter(getDebugFile(fileIndex));
                fileSize = 0;
            }
            line = format.format(new Date()) + ' ' + line + '\n';
            writer.write(line);
            fileSize += line.length();
        } catch (IOException e) {
            writer = null;
        }
    }

    /**
     * Written lines reach the file only after flush, close or a full buffer, so reading the debug
     * files without flushing can miss the latest lines.
     */
    public synchronized void flush() {
        try {
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException e) {
            writer = null;
        }
    }

    private synchronized void close() {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (IOException e) {
            writer = null;
        }
    }

    public String getDebugFileName(int index) {
        return debugDirectory + "/debug-" + index + ".txt";
    }

    public File getDebugFile(int index) {
        return new File(getDebugFileName(index));
    }

    public String getDebugDirectory() {
        return debugDirectory;
    }
}
