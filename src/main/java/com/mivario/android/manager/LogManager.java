/*
 * Routes app logging into three log4j rolling files and optional logcat output, and writes
 * per-game record files on a background thread. init must run first: it builds the file loggers
 * and the record handler, and the d, i, e and net methods skip the file when their logger is still
 * null. Game lines travel from game through a message queue to one HandlerThread, which keeps the
 * open writer, the pending buffer and the current record id in static fields. gameEnd and
 * getRecordLogFile both close that writer, the latter under the handler's monitor.
 */
package com.mivario.android.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.mivario.android.utils.StorageUtils;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class LogManager {
    public static final String TAG = "LogManager";
    /**
     * Type labels are padded with spaces to ten characters, so the message after the bar starts at
     * the same column in every record line.
     */
    public static final String GAME_TYPE_SERVER = "TCP       ";
    public static final String GAME_TYPE_NET = "NET       ";
    public static final String GAME_TYPE_EVENT = "EVENT     ";
    public static final String GAME_TYPE_LIVE = "LIVE      ";
    public static final String GAME_TYPE_USER = "USR       ";
    public static final String GAME_TYPE_API = "API       ";

    /**
     * Fixed at true, so each rolling file keeps one backup and is not flushed after every event.
     */
    private static final boolean IS_CLIENT = true;
    /**
     * When true, d, i, e and net also mirror messages to logcat; it is false by default and is
     * only read, never set, in this class.
     */
    public static boolean DEBUG = false;
    private static Logger sDebugLogger = null;
    private static Logger sInfoLogger = null;
    private static Logger sNetworkLogger = null;

    /**
     * Size at which a log file rolls over: 4 * 1024 * 1024 = 4,194,304 bytes.
     */
    public static final int ROLLING_FILE_SIZE = 4 * 1024 * 1024;

    public static void init() {
        try {
            LogConfigurator logConfigurator = new LogConfigurator();

            logConfigurator.setRootLevel(Level.DEBUG);

            // LogConfigurator's own logcat and file appenders are turned off, so the appenders
            // built below are the only outputs.
            logConfigurator.setUseLogCatAppender(false);

            logConfigurator.setUseFileAppender(false);
            logConfigurator.configure();


            PatternLayout layout = new PatternLayout("%d %-5p %m%n");

            // debug.log is shared by all three loggers, so it collects every message; with one
            // backup, each log takes roughly 8 MiB on disk at most (the current file plus its .1
            // copy).
            RollingFileAppender rfAppenderDebug = new RollingFileAppender(layout, (new File(StorageUtils.getLogRoot(), "debug.log")).getAbsolutePath());
            rfAppenderDebug.setEncoding("utf-8");
            rfAppenderDebug.setMaxBackupIndex(IS_CLIENT ? 1 : 2);
            rfAppenderDebug.setMaximumFileSize(ROLLING_FILE_SIZE);
            rfAppenderDebug.setImmediateFlush(IS_CLIENT ? false : true);

            RollingFileAppender rfAppenderNetwork = new RollingFileAppender(layout, (new File(StorageUtils.getLogRoot(), "net.log")).getAbsolutePath());
            rfAppenderNetwork.setEncoding("utf-8");
            rfAppenderNetwork.setMaxBackupIndex(IS_CLIENT ? 1 : 2);
            rfAppenderNetwork.setMaximumFileSize(ROLLING_FILE_SIZE);
            rfAppenderNetwork.setImmediateFlush(IS_CLIENT ? false : true);

            RollingFileAppender rfAppenderInfo = new RollingFileAppender(layout, (new File(StorageUtils.getLogRoot(), "info.log")).getAbsolutePath());
            rfAppenderInfo.setEncoding("utf-8");
            rfAppenderInfo.setMaxBackupIndex(IS_CLIENT ? 1 : 2);
            rfAppenderInfo.setMaximumFileSize(ROLLING_FILE_SIZE);
            rfAppenderInfo.setImmediateFlush(IS_CLIENT ? false : true);


            // "debug" writes to debug.log, "main" to debug.log and info.log, and "network" to
            // net.log and debug.log.
            sDebugLogger = Logger.getLogger("debug");
            sDebugLogger.addAppender(rfAppenderDebug);
            sInfoLogger = Logger.getLogger("main");
            sInfoLogger.addAppender(rfAppenderDebug);
            sInfoLogger.addAppender(rfAppenderInfo);
            sNetworkLogger = Logger.getLogger("network");
            sNetworkLogger.addAppender(rfAppenderNetwork);
            sNetworkLogger.addAppender(rfAppenderDebug);

        } catch (RuntimeException e) {
            // If setup fails, sInfoLogger may still be null, so this error reaches only logcat,
            // and only when DEBUG is on.
            LogManager.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            LogManager.e(TAG, "Exception configuring log system", e);
        }

        // Runs even when log setup failed, so game recording does not depend on the file loggers.
        initGameRecord();
    }

    public static void d(String tag, Object obj) {
        d(tag, obj, null);
    }

    public static void i(String tag, Object obj) {
        i(tag, obj, null);
    }

    public static void e(String tag, Object obj) {
        e(tag, obj, null);
    }

    public static void net(String tag, Object obj) {
        net(tag, obj, null);
    }

    /**
     * Writes "[tag] obj" at DEBUG level to debug.log, a null obj becoming an empty message; with
     * DEBUG on it also goes to logcat, where null prints as "null".
     */
    public static void d(String tag, Object obj, Throwable throwable) {

        if (sDebugLogger != null) {
            sDebugLogger.log(Level.DEBUG, "[" + tag + "] " + (obj == null ? "" : obj), throwable);
        }

        if (DEBUG) {
            String str = obj == null ? "null" : obj.toString();
            // Logcat output is split into 3500-character pieces; for example, 8000 characters go
            // out as 3500, 3500 and 1000, each piece carrying the throwable.
            while (str.length() > 3500) {
                Log.d(tag, str.substring(0, 3500), throwable);
                str = str.substring(3500, str.length());
            }
            Log.d(tag, str, throwable);
        }

    }

    /**
     * Same flow as d, but at INFO through the "main" logger, so the line lands in both info.log
     * and debug.log.
     */
    public static void i(String tag, Object obj, Throwable throwable) {
        if (sInfoLogger != null) {
            sInfoLogger.log(Level.INFO, "[" + tag + "] " + (obj == null ? "" : obj), throwable);
        }

        if (DEBUG) {
            String str = obj == null ? "null" : obj.toString();
            while (str.length() > 3500) {
                Log.i(tag, str.substring(0, 3500), throwable);
                str = str.substring(3500, str.length());
            }
            Log.i(tag, str, throwable);
        }
    }

    /**
     * Errors also go through the "main" logger, at ERROR level, and mirror to logcat with Log.e.
     */
    public static void e(String tag, Object obj, Throwable throwable) {
        if (sInfoLogger != null) {
            sInfoLogger.log(Level.ERROR, "[" + tag + "] " + (obj == null ? "" : obj), throwable);
        }

        if (DEBUG) {
            String str = obj == null ? "null" : obj.toString();
            while (str.length() > 3500) {
                Log.e(tag, str.substring(0, 3500), throwable);
                str = str.substring(3500, str.length());
            }
            Log.e(tag, str, throwable);
        }
    }

    /**
     * Network lines go to net.log and debug.log at INFO; the logcat mirror uses Log.d and is not
     * split into pieces.
     */
    public static void net(String tag, Object obj, Throwable throwable) {
        if (sNetworkLogger != null) {
            sNetworkLogger.log(Level.INFO, "[" + tag + "] " + (obj == null ? "" : obj), throwable);
        }

        if (DEBUG) {
            Log.d(tag, obj == null ? "null" : obj.toString(), throwable);
        }
    }

    /**
     * Created once by initGameRecord; its looper thread handles every record message in order, and
     * its monitor also guards getRecordLogFile.
     */
    private static Handler handler;
    private static void initGameRecord(){
        if(handler == null){
            recordDir = new File(StorageUtils.getMainLogRoot(), "record");
            if(!recordDir.exists()){
                recordDir.mkdirs();
            }
            HandlerThread handlerThread = new HandlerThread("gameRecord");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()){
                // handleMessage is synchronized on the handler itself, which is the same monitor
                // that getRecordLogFile takes.
                @Override
                public synchronized void handleMessage(Message msg) {
                    switch (msg.what){
                        //追加log
                        case 1:
                            // arg1 is the record id and obj is the line, without its trailing
                            // newline.
                            int record = msg.arg1;
                            String log = (String) msg.obj;
                            try {
                                // Record 0 means no id yet: the line joins the open file if there
                                // is one, and otherwise waits in preCache.
                                if(record == 0){
                                    if(lastRecordF != null){
                                        lastRecordF.append(log).append("\n");
                                    }else {
                                        if(preCache == null){
                                            preCache = new StringBuilder();
                                        }
                                        preCache.append(log + "\n");
                                    }
                                } else {
                                    if(lastRecord == record){
                                        if(lastRecordF == null){
                                            lastRecordF = new FileWriter(new File(recordDir, record + ".log"), true);
                                        }
                                        lastRecordF.append(log).append("\n");
                                    }else {
                                        // A new record id closes the previous file, opens <id>.log
                                        // in append mode and writes buffered lines ahead of the
                                        // new one; for example, lines "a" and "b" sent with record
                                        // 0, then "c" with record 7, leave 7.log holding a, b and
                                        // c.
                                        if(lastRecordF != null){
                                            lastRecordF.close();
                                            lastRecordF = null;
                                        }
                                        lastRecordF = new FileWriter(new File(recordDir, record + ".log"), true);
                                        if(preCache != null){
                                            lastRecordF.append(preCache.toString());
                                            preCache = null;
                                        }
                                        lastRecordF.append(log).append("\n");
                                        lastRecord = record;
                                    }

                                }
                            } catch (IOException e) {
                                // On a write failure the file is closed and lastRecord reset, so
                                // the next line with an id reopens its file; the failing line may
                                // be lost.
                                e.printStackTrace();
                                closeRecordFile();
                            }

                            break;

                        //游戏结束
                        case 2:
                            // End of game: the open record file is closed and lastRecord drops to
                            // 0.
                            closeRecordFile();
                            break;
                    }

                }
            };
        }
    }

    /**
     * Lines sent with record 0 while no file is open, held until a record id arrives.
     */
    private static StringBuilder preCache;
    /**
     * Writer for the open record file; its lines are buffered and reach disk when it closes.
     */
    private static FileWriter lastRecordF;
    /**
     * Id of the record whose file is open, or 0 when none is open.
     */
    private static int lastRecord;

    /**
     * Closes the open record file, if any, and forgets its record. Called under the handler's
     * lock.
     */
    private static void closeRecordFile() {
        if(lastRecordF != null){
            try {
                lastRecordF.close();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                lastRecordF = null;
            }
        }
        // Reset even when no file was open, so isGameLoging reports false afterwards.
        lastRecord = 0;
    }

    public static void game(String type, String msg){
        // Uses the current record from GamePlayManager, cast to int.
        game((int) GamePlayManager.getInstance().getGameRecord(), type, msg);
    }
    public static void game(int record, String type, String msg) {
        // Every game line is also logged to info.log and debug.log with the record id in front.
        LogManager.i("GAME", record + "|" + type + "|" + msg);
        // handler is set only by init, so this needs init to have run; the write itself happens
        // later on the gameRecord thread.
        handler.sendMessage(handler.obtainMessage(1, record, 0, type + "|" + msg));
    }

    public static void gameEnd(){
        // Drops line messages still waiting in the queue, then queues the close, so lines sent
        // just before gameEnd may never reach the file.
        handler.removeMessages(1);
        handler.sendEmptyMessage(2);
    }

    public static boolean isGameLoging(){
        // True while a record file is open.
        return lastRecord != 0;
    }

    /**
     * The record folder under StorageUtils.getMainLogRoot(), created by initGameRecord.
     */
    private static File recordDir;
    /**
     * Closes the open writer first so its buffered lines are on disk, then returns <record>.log if
     * record is positive and the file exists, or null otherwise; the close happens for any record
     * value, and a later line for the same record reopens the file in append mode.
     */
    public static File getRecordLogFile(int record){
        // Locked with the handler's writes, so no line is written while the file closes.
        synchronized (handler) {
            closeRecordFile();
            if(record > 0){
                File log = new File(recordDir, record + ".log");
                if(log.exists()){
                    return log;
                }
            }
            return null;
        }
    }
}
