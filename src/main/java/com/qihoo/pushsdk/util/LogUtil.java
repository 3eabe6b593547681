/*
 * Sends log lines to logcat and, after init, to a per-package file on external storage, each
 * behind its own static switch. Every level method calls buildEntry, which builds the line through
 * formatLine from the thread id, calling method, current time and message, writes it to the file
 * when file logging is on, and hands it back for logcat. File writes run on the calling thread, or
 * on an AsyncTask when the caller is the main thread. init also deletes the file once it grows
 * past 10 MiB.
 */
package com.qihoo.pushsdk.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.pushsdk.cx.SdkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class LogUtil {

    /**
     * Both switches start off, so nothing reaches logcat or the file until a setter turns them on.
     */
    private static boolean logcatEnabled = false;
    private static boolean fileLogEnabled = false;

    public static void setLogcatLog(boolean logcatEnabled) {
        Log.i("LogUtil", "setLogcatLog:" + logcatEnabled);
        LogUtil.logcatEnabled = logcatEnabled;
    }

    public static void setFileLog(boolean fileLogEnabled) {
        Log.i("LogUtil", "setFileLog:" + fileLogEnabled);
        LogUtil.fileLogEnabled = fileLogEnabled;
    }

    private static File getLogDir() {
        // Creates the directory when it is missing; the mkdirs result is ignored.
        File outFile = new File(Environment.getExternalStorageDirectory().getPath() + "");
        if (!outFile.exists())
            outFile.mkdirs();
        return outFile;
    }

    /**
     * Set when the class loads, which already touches external storage; init replaces it with a
     * file named after the package.
     */
    public static File logFile = new File(getLogDir(), "push_log.txt");
    private static boolean initialized = false;

    public static void init(Context context) {
        try {
            logFile = new File(getLogDir(), "push_log_" + context.getPackageName() + ".txt");
            long size = FileUtils.getFileSize(logFile.getAbsolutePath());
            // 10485760 bytes is 10 MiB; a larger file is deleted, so the next write recreates it
            // and writes the version header again.
            if (size > 10485760L)
                FileUtils.deleteFile(logFile.getAbsolutePath());
            // Set only if nothing above threw; until then buildEntry formats lines but never
            // writes to the file.
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int v(String tag, String msg) {
        int result = 0;
        try {
            // Priority 2 matches Log.VERBOSE; d uses 3 (DEBUG), i 4 (INFO) and e 6 (ERROR).
            LogEntry entry = buildEntry(tag, msg, 2, null);
            if (entry.success) {
                return entry.result;
            }
            String logLine = entry.message;
            if (logcatEnabled) {
                // Falls back to a fresh formatLine when buildEntry returned no line, which happens
                // after init with file logging off.
                result = Log.v(tag, "" + (TextUtils.isEmpty(logLine) ? formatLine(msg) : logLine));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int d(String tag, String msg) {
        int result = 0;

        try {
            LogEntry entry = buildEntry(tag, msg, 3, null);
            if (entry.success) {
                return entry.result;
            }

            String logLine = entry.message;
            if (logcatEnabled) {
                result = Log.d(tag, "" + (TextUtils.isEmpty(logLine) ? formatLine(msg) : logLine));
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static int dWithThrowable(String tag, String msg, Throwable tr) {
        int result = 0;
        try {
            LogEntry entry = buildEntry(tag, msg, 3, tr);
            if (entry.success) {
                return entry.result;
            }
            String logLine = entry.message;
            if (logcatEnabled) {
                result = Log.d(tag, "" + (TextUtils.isEmpty(logLine) ? formatLine(msg) : logLine), tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int i(String tag, String msg) {
        int result = 0;
        try {
            LogEntry entry = buildEntry(tag, msg, 4, null);
            if (entry.success) {
                return entry.result;
            }
            String logLine = entry.message;
            if (logcatEnabled) {
                result = Log.i(tag, "" + (TextUtils.isEmpty(logLine) ? formatLine(msg) : logLine));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int e(String tag, String msg) {
        int result = 0;
        try {
            LogEntry entry = buildEntry(tag, msg, 6, null);
            if (entry.success) {
                return entry.result;
            }
            String logLine = entry.message;
            if (logcatEnabled) {
                result = Log.e(tag, "" + (TextUtils.isEmpty(logLine) ? formatLine(msg) : logLine));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int eWithThrowable(String tag, String msg, Throwable tr) {
        int result = 0;
        try {
            LogEntry entry = buildEntry(tag, msg, 6, tr);
            if (entry.success) {
                return entry.result;
            }
            String logLine = entry.message;
            if (logcatEnabled) {
                result = Log.e(tag, "" + (TextUtils.isEmpty(logLine) ? formatLine(msg) : logLine), tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Three cases: before init the line is only formatted; after init with file logging off
     * nothing is formatted and message stays null; otherwise the line goes to the file and is also
     * returned.
     */
    private static LogEntry buildEntry(String tag, String msg, int priority, Throwable tr) {
        LogEntry entry = new LogEntry();
        if (initialized) {
            if (!fileLogEnabled)
                return entry;
            String logLine = formatLine(msg);
            if (tr != null)
                writeLogThrowable(tag, logLine, tr);
            else
                writeLog(tag, logLine);
            entry.message = logLine;
        } else {
            entry.message = formatLine(msg);
        }
        return entry;
    }

    public synchronized static void writeLog(final String tag, final String message) {
        dispatchWrite(logFile, tag, message, null);
    }

    private static synchronized void writeLogThrowable(final String tag, final String message, final Throwable tr) {
        dispatchWrite(logFile, tag, message, tr);
    }


    public static synchronized void dispatchWrite(final File file, final String tag, final String message, final Throwable tr) {
        // Keeps disk I/O off the main thread. Background callers write synchronously while holding
        // the class lock, so their writes never interleave; main-thread writes run later on an
        // AsyncTask, outside that lock.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            writeToFile(file, tag, message, tr);
        } else {
            (new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... strings) {
                    writeToFile(file, tag, message, tr);
                    return null;
                }
            }).execute("");
        }
    }


    private static void writeToFile(File file, String tag, String message, Throwable tr) {
        PrintStream ps = null;
        // Append mode keeps earlier lines; the SDK version header is printed only when the file
        // has just been created.
        boolean append = true;

        try {
            FileUtils.createDir(file.getParent());
            if (file.exists()) {
                ps = new PrintStream(new FileOutputStream(file, append));
            } else {
                file.createNewFile();
                ps = new PrintStream(new FileOutputStream(file, append));
                ps.printf("", "sdk_version", SdkInfo.getVersion());
            }
            ps.printf("", getTimestamp(), tag, message);
            if (tr != null)
                tr.printStackTrace(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file even when a print or the stack trace output
            // fails.
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * Carries the formatted line from buildEntry to the level methods, which reuse it for logcat.
     */
    private static class LogEntry {
        boolean success;
        String message;
        int result;
    }

    private static ConcurrentHashMap tagCounts = new ConcurrentHashMap();
    private static int lastLevel = -1;

    private static String formatLine(String message) {
        // Frames 0 and 1 belong to this class, so the scan starts at 2 and skips any other frame
        // of this class; the first outside frame is shortened past its last '.' and '$'. Example:
        // com.a.Outer$Inner.run becomes Inner.run.
        StackTraceElement t[] = new Throwable().getStackTrace();
        String caller = "<unknown>";
        // 跳过日志类自身的栈帧，找到调用者
        for (int i = 2; i < t.length; i++) {
            if (t[i].getClassName().equals(LogUtil.class.getName())) {
                continue;
            }
            String callerClazz = t[i].getClassName();
            callerClazz = callerClazz.substring(callerClazz.lastIndexOf('.') + 1);
            callerClazz = callerClazz.substring(callerClazz.lastIndexOf('$') + 1);
            caller = callerClazz + "." + t[i].getMethodName();
            break;
        }
        return String.format("", Thread.currentThread().getId(), caller, System.currentTimeMillis(), message);
    }

    private static String getTimestamp() {
        String timestamp = null;
        try {
            // A new formatter on each call, since SimpleDateFormat is not thread-safe; the result
            // is null if formatting throws.
            SimpleDateFormat sdf = new SimpleDateFormat("", Locale.CHINA);
            timestamp = sdf.format(new Date(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }
}
