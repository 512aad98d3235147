package com.bribeza.utils;

/**
 * Provides the application name as a fixed string through a static getter.
 */
public final class AppConstants {

    public static String getAppName() {
        return "PingMeApp";
    }

}
