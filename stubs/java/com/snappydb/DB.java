/*
 * Stand-in for the SnappyDB library (com.snappydb:snappydb-lib), whose native code only loads on
 * Android devices. The key-value store that etc/KV uses, with only the members it calls.
 * A missing key throws SnappydbException, as on a tablet; KV then answers its default.
 */
package com.snappydb;

public interface DB {

    String get(String key) throws SnappydbException;

    int getInt(String key) throws SnappydbException;

    boolean getBoolean(String key) throws SnappydbException;

    void put(String key, String value) throws SnappydbException;

    void putInt(String key, int val) throws SnappydbException;

    void putBoolean(String key, boolean val) throws SnappydbException;

    void close() throws SnappydbException;
}
