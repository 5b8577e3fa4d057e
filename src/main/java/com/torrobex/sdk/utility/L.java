/*
 * Static logger that prefixes each message with the caller's class, method, line and thread, sends
 * it to Android's Log when the configured level allows, and can also append it to a file. Every
 * public logging method builds its text through getMessage, which reads the caller's frame at a
 * fixed stack depth, so the number of calls between the caller and getContext must stay the same.
 * File output is asynchronous: flog only queues a finished line, and one background thread,
 * started when the class loads, drains the queue and appends each line to "<tag>.log" in LOG_DIR.
 * The tag and the file-logging switch are static state shared by every call.
 */
package com.torrobex.sdk.utility;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.torrobex.sdk.I2WConfig;
import com.torrobex.sdk.I2WConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class L {

    private static final DateFormat FLOG_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * The writer thread reads this for every line, so reassigning it redirects later writes,
     * including lines that are already queued.
     */
    public static File LOG_DIR = new File(Environment.getExternalStorageDirectory() + "/ddad/log");

    /**
     * Controls only whether a line is queued for the file; Log output does not depend on it.
     */
    private static boolean fileLogging = false;

    /**
     * Used as the Log tag and also, at write time, as the file name, so lines queued before a
     * setTag call are written to the file named by the new tag.
     */
    private static String tag = "<tag unset>";

    private static final BlockingQueue<String> logQueue = new LinkedBlockingQueue<String>();
    /**
     * Runs for the life of the process: take blocks until a line arrives, and only an interrupt
     * ends the loop.
     */
    private static Runnable queueRunner = new Runnable() {

        @Override
        public void run() {

            try {
                for (;;) {

                    String line = logQueue.take();

                    if (line == null) {
                        break;
                    } else {

                        // When storage is not mounted, the line is dropped, not queued again.
                        if (SystemTool.isExternalStorageAvailable()) {

                            if (LOG_DIR.exists() || LOG_DIR.mkdirs()) {

                                // The file is reopened in append mode and closed for every line,
                                // and IOExceptions are swallowed, so a failed write loses only
                                // that line.
                                File floggerFile = new File(LOG_DIR, tag + ".log");
                                Writer writer = null;

                                try {
                                    writer = new FileWriter(floggerFile, true);
                                    writer.write(line);
                                    writer.close();
                                } catch (IOException e) {
                                    // do nothing
                                } finally {
                                    try {
                                        if (writer != null) {
                                            writer.close();
                                        }
                                    } catch (IOException e) {
                                        // do nothing
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                // do nothing
            }
        }
    };

    static {
        // Started once, when the class is initialised, before any logging call can queue a line.
        new Thread(queueRunner).start();
    }

    private static LogContext getContext() {
        // Index 5 relies on a fixed call depth: getContext is called by getMessage, which is
        // called by a public method such as v or toast, so the frame read belongs to the code that
        // called that public method; any extra layer in between reports the wrong frame.
        StackTraceElement element = Thread.currentThread().getStackTrace()[5];
        return new LogContext(element);
    }

    private static final String getMessage(String s, Object... args) {

        // Formatting happens before the context lookup, so a format with more specifiers than
        // arguments throws here and nothing is logged.
        String s1 = String.format(s, args);
        LogContext c = getContext();
        return "[" + c.threadId + "]" + c.threadName + c.simpleClassName + "." + c.methodName
                + "@" + c.lineNumber + ": " + s1;
    }

    private static String getSimpleClassName(String className) {
        // "com.a.Foo$Inner" yields "Foo$Inner"; a name with no dot is returned unchanged.
        int i = className.lastIndexOf(".");
        return i != -1 ? className.substring(i + 1) : className;
    }

    public static void setTag(String t) {
        tag = t;
    }

    public static void setFileLogging(boolean enable) {
        fileLogging = enable;
    }

    public static void v(String format, Object... args) {
        // Logs only when the configured level's value is at or below this level's value, so
        // raising LOGGER_LEVEL silences the lower levels.
        if (I2WConfig.LOGGER_LEVEL.getValue() <= I2WConfig.Level.V.getValue()) {
            String msg = getMessage(format, args);
            Log.v(tag, msg);
            if (fileLogging) {
                flog(I2WConfig.Level.V, msg);
            }
        }
    }

    public static void d(String tag, String format, Object... args) {
        if (args.length == 0 && tag.indexOf('%') != -1) {
            // d(format, oneString) lands here: the first string is the format, not a tag
            d(tag, new Object[] { format });
            return;
        }
        if (I2WConfig.LOGGER_LEVEL.getValue() <= I2WConfig.Level.D.getValue()) {
            String msg = getMessage(format, args);
            Log.d(tag, msg);
            if (fileLogging) {
                flog(I2WConfig.Level.D, msg);
            }
        }
    }

    public static void d(String format, Object... args) {
        if (I2WConfig.LOGGER_LEVEL.getValue() <= I2WConfig.Level.D.getValue()) {
            String msg = getMessage(format, args);
            Log.d(tag, msg);
            if (fileLogging) {
                flog(I2WConfig.Level.D, msg);
            }
        }
    }

    public static void dd(String format, Object... args) {

        // Calls from any thread whose id is not 1 are ignored entirely.
        if (Thread.currentThread().getId() == 1) {

            if (I2WConfig.LOGGER_LEVEL.getValue() <= I2WConfig.Level.D.getValue()) {
                String msg = getMessage(format, args);

                Log.d("dd", msg);
                // A message that contains ValueAnimator also dumps every non-native frame of the
                // current stack, one Log line per frame; only the message itself goes to the file.
                if (msg.indexOf("ValueAnimator") != -1) {
                    StackTraceElement[] trace = Thread.currentThread().getStackTrace();
                    for (int i = 0; i < trace.length; i++) {
                        if (!trace[i].isNativeMethod())
                            Log.d("dd", "[" + trace[i].getClassName() + "]["
                                    + trace[i].getMethodName() + "][" + trace[i].getLineNumber()
                                    + "]");
                    }
                }

                if (fileLogging) {
                    flog(I2WConfig.Level.D, msg);
                }
            }
        }
    }

    public static void i(String format, Object... args) {
        if (I2WConfig.LOGGER_LEVEL.getValue() <= I2WConfig.Level.I.getValue()) {
            String msg = getMessage(format, args);
            Log.i(tag, msg);
            if (fileLogging) {
                flog(I2WConfig.Level.I, msg);
            }
        }
    }

    public static void w(String tag, String format, Object... args) {
        if (args.length == 0 && tag.indexOf('%') != -1) {
            // w(format, oneString) lands here: the first string is the format, not a tag
            w(tag, new Object[] { format });
            return;
        }
        if (I2WConfig.LOGGER_LEVEL.getValue() <= I2WConfig.Level.W.getValue()) {
            String msg = getMessage(format, args);
            Log.w(tag, msg);
            if (fileLogging) {
                flog(I2WConfig.Level.W, msg);
            }
        }
    }

    public static void w(String format, Object... args) {
        if (I2WConfig.LOGGER_LEVEL.getValue() <= I2WConfig.Level.W.getValue()) {
            String msg = getMessage(format, args);
            Log.w(tag, msg);

            if (fileLogging) {
                flog(I2WConfig.Level.W, msg);
            }
        }
    }

    public static void w(String format, Throwable t, Object... args) {
        if (I2WConfig.LOGGER_LEVEL.getValue() <= I2WConfig.Level.W.getValue()) {
            String msg = getMessage(format, args);
            Log.w(tag, msg, t);

            if (fileLogging) {
                flog(I2WConfig.Level.W, msg, t);
            }
        }
    }

    public static void e(String format, Object... args) {
        if (I2WConfig.LOGGER_LEVEL.getValue() <= I2WConfig.Level.E.getValue()) {
            String msg = getMessage(format, args);
            Log.e(tag, msg);
            if (fileLogging) {
                flog(I2WConfig.Level.E, msg);
            }
        }
    }

    public static void e(String format, Throwable t, Object... args) {
        if (I2WConfig.LOGGER_LEVEL.getValue() <= I2WConfig.Level.E.getValue()) {
            String msg = getMessage(format, args);
            Log.e(tag, msg, t);
            if (fileLogging) {
                flog(I2WConfig.Level.E, msg, t);
            }
        }
    }

    public static void trace() {
        try {
            // Throwing and catching captures the current stack; e(String, Throwable, Object...) is
            // the overload chosen, so that trace is logged at error level.
            throw new Throwable("dumping stack trace ...");
        } catch (Throwable t) {
            e("trace:", t);
        }
    }

    public static String getStackTraceString(Throwable tr) {
        if (tr != null) {
            // The whole cause chain is checked, and any UnknownHostException in it suppresses the
            // trace completely.
            for (Throwable t = tr; t != null; t = t.getCause()) {
                if (t instanceof UnknownHostException) {
                    return "";
                }
            }

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            tr.printStackTrace(pw);

            return sw.toString();
        }

        return "";
    }

    private static void flog(I2WConfig.Level l, String msg) {
        flog(l, msg, null);
    }

    private static void flog(I2WConfig.Level l, String msg, Throwable t) {
        String timeString = FLOG_FORMAT.format(new Date());

        // Example: level W, tag "app" and message "m" give "<time> <level>/app: m" followed by a
        // newline, where the level text comes from Level's toString.
        String line = timeString + " " + l.toString() + "/" + tag + ": " + msg + "\n";

        if (t != null) {
            line += getStackTraceString(t) + "\n";
        }

        // offer only queues the line, so the logging caller does not wait for file I/O; the write
        // happens later on the writer thread.
        logQueue.offer(line);
    }

    public static void toast(Context ctx, String format, Object... args) {
        // Uses the same caller prefix as the log methods but ignores LOGGER_LEVEL, so the toast
        // appears at any level setting.
        String msg = getMessage(format, args);
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("unused")
    private static class LogContext {

        // Stack entry
        String simpleClassName;
        String methodName;
        int lineNumber;

        long threadId = 0;
        String threadName;

        LogContext(StackTraceElement element) {
            simpleClassName = getSimpleClassName(element.getClassName());
            methodName = element.getMethodName();
            lineNumber = element.getLineNumber();
            threadId = Thread.currentThread().getId();
            threadName = Thread.currentThread().getName();
            // only SDK threads get the pid and thread name prefix
            if (!StringTool.isNullEmpty(threadName) && threadName.startsWith(I2WConstants.I2W_PRE_THEAD_NAME)) {
                // Names made by StringTool.getRandomThreadName start with this prefix, so such
                // threads show "[pid][name]" after the id.
                threadName = "[" + android.os.Process.myPid() + "][" + threadName + "]";
            } else {
                // Other threads add nothing between the id and the class name.
                threadName = "";
            }
        }
    }
}
