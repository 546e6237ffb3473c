/*
 * Stores small string, integer and boolean settings in a SnappyDB store on the device, through one
 * static handle that every method shares. Each getter and putter opens the store through the
 * application context on first use. close() releases the store, and the next call reopens it.
 * Reads never throw: any SnappydbException, including one from opening the store, is printed and
 * the caller's default is returned.
 */
package com.calrotec.flyingfeet.etc;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.calrotec.flyingfeet.MyApplication;

public class KV {


    /**
     * Null until the first access and again after a successful close(); every method tests it and
     * opens the store lazily.
     */
    private static DB db;

    public static String getString(String key,String defecte) {
        String resultat;
        try {
            if (db == null) db = DBFactory.open(MyApplication.getContext());
            resultat = db.get(key);
        } catch (SnappydbException e) {
            e.printStackTrace();
            resultat = defecte;
        }
        // Covers a null stored value as well as the exception path, so the caller gets defecte
        // back in either case.
        if (resultat==null) resultat = defecte;
        return resultat;
    }
    public static Integer getInt(String key,Integer defecte) {
        Integer resultat;
        try {
            if (db == null) db = DBFactory.open(MyApplication.getContext());
            resultat = db.getInt(key);
        } catch (SnappydbException e) {
            e.printStackTrace();
            resultat = defecte;
        }
        if (resultat==null) resultat = defecte;
        return resultat;
    }
    public static Boolean getBoolean(String key,Boolean defecte) {
        Boolean resultat;
        try {
            if (db == null) db = DBFactory.open(MyApplication.getContext());
            resultat = db.getBoolean(key);
        } catch (SnappydbException e) {
            e.printStackTrace();
            resultat = defecte;
        }
        if (resultat==null) resultat = defecte;
        return resultat;
    }

    /**
     * Write failures, including a failure to open, are only printed, so the caller gets no sign
     * that the value was not stored.
     */
    public static void putString(String key,String valor) {
        try {
            if (db == null) db = DBFactory.open(MyApplication.getContext());
            db.put(key,valor);
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }
    public static void putInt(String key,Integer valor) {
        try {
            if (db == null) db = DBFactory.open(MyApplication.getContext());
            db.putInt(key,valor);
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }
    public static void putBoolean(String key,Boolean valor) {
        try {
            if (db == null) db = DBFactory.open(MyApplication.getContext());
            db.putBoolean(key,valor);
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }

    public static void close() {
        if (db != null) {
            try {
                // db is cleared only after close succeeds; if close throws, the handle is kept and
                // later calls go on using it.
                db.close();
                db = null;
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
    }
}
