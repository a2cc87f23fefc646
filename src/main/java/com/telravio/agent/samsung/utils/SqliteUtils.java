/*
 * Converts booleans to 1 or 0 and back, treating any positive integer as true and zero or negative
 * as false.
 */
package com.telravio.agent.samsung.utils;

public final class SqliteUtils {
    private SqliteUtils() {}

    public static boolean intToBool(int integer) {
        return integer > 0;
    }

    public static int boolToInt(boolean value) {
        return value ? 1 : 0;
    }
}
