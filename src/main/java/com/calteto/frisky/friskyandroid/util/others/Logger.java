/*
 * Logging entry points whose bodies are empty, so every call is discarded.
 */
package com.calteto.frisky.friskyandroid.util.others;

public class Logger {
    public static void log(String log){
    }

    public static void log(String tag, String log){
    }

    public static void logError(String log){
    }
}
