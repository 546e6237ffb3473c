/*
 * Stand-in for the SnappyDB library (com.snappydb:snappydb-lib), whose native code only loads on
 * Android devices. It holds the members that etc/KV calls; see DBFactory.
 */
package com.snappydb;

public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
