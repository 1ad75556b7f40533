/*
 * Keeps static settings in AppConfig; HOST is not final and can be reassigned at run time, while
 * MIN_SCORE and the ids are compile-time constants copied into the code that uses them.
 */
package com.syvaren.cps.shopping;

/**
 * App-wide settings.
 */
public class Constant {

    public static class AppConfig {
        /** The one server address every URL of the app is built on; runs and tests point it at this machine. */
        public static String HOST = "https://127.0.0.1:8080";
        /** The least bonus that can be converted. */
        public static final int MIN_SCORE = 100;
        /** Offer-wall ids. */
        public static final String XW_PID = "";
        public static final String XW_KEY = "";
    }
}
