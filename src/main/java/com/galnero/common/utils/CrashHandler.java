/*
 * Creating the handler records the current default uncaught-exception handler and installs itself
 * in its place. On a crash, it writes a log file with the app version, the thread name and the
 * stack trace into the given directory, then passes the exception on to the recorded handler.
 */
package com.galnero.common.utils;

import android.content.Context;

import com.galnero.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃堆栈写入日志目录，再交给原来的默认处理器。
 * Creating one installs it as the default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context mContext;
    private final String mLogDir;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler(Context context, String logDir) {
        mContext = context;
        mLogDir = logDir;
        // Must be read before the set below. Otherwise the handler would chain to itself.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashLog(thread, ex);
        // This is null when no default handler was set earlier. In that case, handling ends after
        // the log is written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * One file per crash, e.g. crash-2017-10-23-08-30-05.log.
     */
    private void saveCrashLog(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println("version: " + Utils.getVersionName(mContext) + ", thread: " + thread.getName());
        ex.printStackTrace(printWriter);
        printWriter.close();

        // Locale.US keeps the digits ASCII. The timestamp resolves to seconds, so two crashes in
        // the same second write one file, and the later crash replaces the earlier one.
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        FileOutputStream out = null;
        try {
            File dir = new File(mLogDir);
            FileUtil.mkdir(dir);
            out = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
            out.write(writer.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
