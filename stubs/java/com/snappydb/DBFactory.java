/*
 * Stand-in for the SnappyDB library (com.snappydb:snappydb-lib), whose native code only loads on
 * Android devices. DBFactory.open(Context) hands the storing on to the app's own storage, a
 * SharedPreferences file named "snappydb", so values last across app restarts as on a tablet.
 */
package com.snappydb;

import android.content.Context;
import android.content.SharedPreferences;

public class DBFactory {

    private static final String NOM = "snappydb";

    public static DB open(Context context) throws SnappydbException {
        if (context == null) throw new SnappydbException("No context");
        return new PrefsDB(context.getSharedPreferences(NOM, Context.MODE_PRIVATE));
    }

    private static class PrefsDB implements DB {

        private SharedPreferences prefs;

        PrefsDB(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        private SharedPreferences obert(String key) throws SnappydbException {
            if (prefs == null) throw new SnappydbException("Database is closed");
            if (key == null || key.isEmpty()) throw new SnappydbException("Key must not be empty");
            return prefs;
        }

        private SharedPreferences existent(String key) throws SnappydbException {
            SharedPreferences p = obert(key);
            if (!p.contains(key)) throw new SnappydbException("NotFound: " + key);
            return p;
        }

        @Override
        public String get(String key) throws SnappydbException {
            SharedPreferences p = existent(key);
            try {
                return p.getString(key, null);
            } catch (ClassCastException e) {
                throw new SnappydbException("Wrong type: " + key, e);
            }
        }

        @Override
        public int getInt(String key) throws SnappydbException {
            SharedPreferences p = existent(key);
            try {
                return p.getInt(key, 0);
            } catch (ClassCastException e) {
                throw new SnappydbException("Wrong type: " + key, e);
            }
        }

        @Override
        public boolean getBoolean(String key) throws SnappydbException {
            SharedPreferences p = existent(key);
            try {
                return p.getBoolean(key, false);
            } catch (ClassCastException e) {
                throw new SnappydbException("Wrong type: " + key, e);
            }
        }

        @Override
        public void put(String key, String value) throws SnappydbException {
            SharedPreferences.Editor e = obert(key).edit();
            if (value == null) e.remove(key);
            else e.putString(key, value);
            e.commit();
        }

        @Override
        public void putInt(String key, int val) throws SnappydbException {
            obert(key).edit().putInt(key, val).commit();
        }

        @Override
        public void putBoolean(String key, boolean val) throws SnappydbException {
            obert(key).edit().putBoolean(key, val).commit();
        }

        @Override
        public void close() throws SnappydbException {
            prefs = null;
        }
    }
}
