/*
 * Copies logcat output line by line, on a background thread, into an appending file named after a
 * device name in a chosen folder. start checks or creates the folder, then records the device
 * name. It then builds the LogDumper, whose constructor rotates an oversized file to a ".1.log"
 * backup, and starts it. stop asks the thread to end and drops it, so a later start builds a fresh
 * one. The folder path and device name are shared through the singleton, and the dumper reads the
 * device name when it is constructed, so start sets that name before creating it.
 */
package com.pelravex.localcontrol;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatFileManager {
    // directory where log files are stored
    private static String PATH_LOGCAT;

    // single instance of self used for implementing a singleton
    private static LogcatFileManager INSTANCE = null;

    // caching the LogDumper so it can be
    // started and stopped
    private String mDeviceName = "";
    /**
     * Null while stopped. start builds a dumper only when this is null.
     */
    private LogDumper mLogDumper = null;
    private String TAG = "LFM";
    private int mPId= android.os.Process.myPid();

    private LogcatFileManager() {
    }

    /**
     * Gets the single instance of this class.
     *
     * @return LogcatFileManager, the single instance of this class
     */
    public static LogcatFileManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LogcatFileManager();
        }
        return INSTANCE;
    }

    /**
     * Sets the directory where logs are stored, creating it if needed.
     *
     * @param folderPath directory path for the log files
     */
    private void setFolderPath(String folderPath) {
        File folder = new File(folderPath);
        Log.i(TAG, "File dir: " + folder.getPath());
        if (!folder.exists()) {
            Log.i(TAG, "Create log file dir");
            if (!folder.mkdirs())
                Log.e(TAG, "Create log file dir failed!");
        }

        // If the path exists as a file, or mkdirs failed, the IllegalArgumentException thrown here
        // is caught by start.
        if (!folder.isDirectory()) {
            throw new IllegalArgumentException("The logcat folder path is not a directory: " + folderPath);
        }

        // Guarantees a trailing slash, so "/sdcard/logs" becomes "/sdcard/logs/".
        PATH_LOGCAT = folderPath.endsWith("/")?folderPath: (folderPath + "/");
    }

    /**
     * Starts logging
     */
    public void start(String saveDirectory, String deviceName, int maxFileSize) {
        try {
            setFolderPath(saveDirectory);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "setFolderPath failed");
            // On a bad folder the old device name and dumper are left unchanged and no thread
            // starts.
            return;
        }

        mDeviceName = deviceName;
        Log.i(TAG, "Device name set to: " + deviceName);

        if (mLogDumper == null)
            try {
                // maxFileSize is compared with File.length, so it is a byte count.
                mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT, maxFileSize);
            } catch (Exception e) {
                // A failed construction leaves mLogDumper null, so the next start tries again.
                return;
            }
        // A later start keeps the dumper that already runs: a thread starts only once.
        if (mLogDumper.getState() == Thread.State.NEW)
            mLogDumper.start();
    }

    /**
     * Stops the logging
     *
     */
    public void stop() {
        if (mLogDumper != null) {
            // stopLogs only sets a flag. The thread sees it after readLine returns its next line,
            // so stopping waits for more logcat output.
            mLogDumper.stopLogs();
            // Dropping the reference lets a following start create a new thread while the old one
            // may still be finishing.
            mLogDumper = null;
        }
    }

    private class LogDumper extends Thread {
        private Process logcatProc;
        private BufferedReader mReader = null;
        private boolean mRunning = true;
        String cmds = null;
        private FileOutputStream out = null;

        private String mPID;

        public LogDumper(String pid, String dir, int maxLogFileSize) {
            mPID = pid;
            try {
                File logFile = new File(dir, "RBSTBController_" + mDeviceName + ".log");

                // rotate the log file once it exceeds the size limit
                if (logFile.length() > maxLogFileSize) {
                    File backupFile = new File(dir, "RBSTBController_" + mDeviceName + ".1.log");
                    backupFile.deleteOnExit();
                    logFile.renameTo(backupFile);
                    logFile.deleteOnExit();
                }

                // Opened in append mode. If opening fails, out stays null and run still reads
                // logcat but writes nothing.
                out = new FileOutputStream(new File(dir, "RBSTBController_" + mDeviceName + ".log"), true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // "-v time" puts a date and time prefix on each line; no process filter is added to
            // the command.
            cmds = "logcat -v time ";
        }

        public void stopLogs() {
            mRunning = false;
        }

        @Override
        public void run() {
            try {
                logcatProc = Runtime.getRuntime().exec(cmds);
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line = null;
                // The loop ends when stop is requested or when logcat closes its stream and
                // readLine returns null.
                while (mRunning && (line = mReader.readLine()) != null) {
                    if (!mRunning) {
                        break;
                    }
                    // Blank lines are dropped, and each kept line is written with its newline
                    // added back.
                    if (line.length() == 0) {
                        continue;
                    }
                    if (out != null) {
                        out.write((line + "\n").getBytes());   //will open previous logs and write contents
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    out = null;
                }
            }
        }
    }
}
