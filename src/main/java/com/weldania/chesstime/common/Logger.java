/*
 * Static logging calls used across the app. logError and logDebug forward the message to
 * AppUtils.printLog, and logError also passes the throwable to AppUtils.printError. The other
 * methods have empty bodies, so calls to them can stay in place at no cost beyond building the
 * arguments.
 */
package com.weldania.chesstime.common;

// Only error and debug messages are written; the other levels do nothing.
public class Logger {

    public static void logBlank() {
    }
    
    public static void logMessage(String tag) {
    }

    public static void logValue(String tag, int i) {
    }

    public static void logVerbose(String tag, String msg) {
    }

    public static void logVerboseError(String tag, String msg, Throwable e) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logError(String tag, String msg, Throwable e) {
        AppUtils.printLog(tag, msg);
        AppUtils.printError(tag, e);
    }

    public static void logVerboseInfo(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
        AppUtils.printLog(tag, msg);
    }

}
