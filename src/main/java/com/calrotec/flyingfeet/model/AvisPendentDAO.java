/*
 * Reads and writes rows of the local SQLite table AVISOSPENDENTS through the shared DbHelper,
 * converting rows to and from AvisPendent objects with their populate and getContentValues
 * methods. Lookups go by ID or by CODIBOTO. Listing first purges rows whose MSDATA is more than 24
 * hours old, and deleting one row purges them as well. Each write runs in its own non-exclusive
 * transaction; failures are logged, and the delete methods return false instead of throwing.
 */
package com.calrotec.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calrotec.flyingfeet.etc.DbHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AvisPendentDAO {
    /**
     * Returns the row with this ID, or null when there is none; id must be non-null because it is
     * turned into a query argument with toString.
     */
    public AvisPendent find(Integer id) {
        DbHelper instance = DbHelper.getInstance();
        SQLiteDatabase db = instance.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM AVISOSPENDENTS WHERE ID = ?", new String[]{id.toString()});
        c.moveToFirst();
        AvisPendent ap = null;
        // On an empty result moveToFirst leaves the cursor past the last row, so this check is
        // what makes the method return null.
        if (!c.isAfterLast()) {
            ap = new AvisPendent();
            ap.populate(c);
        }
        c.close();
        return ap;
    }
    public List<AvisPendent> list(Integer codiBoto) {
        DbHelper instance = DbHelper.getInstance();
        SQLiteDatabase db = instance.getReadableDatabase();
        List<AvisPendent> result = new ArrayList<AvisPendent>();
        AvisPendent ap;
        // The purge runs before the query so expired notices never reach the returned list; it
        // opens its own write transaction on the same helper.
        deleteAntics();
        Cursor c = db.rawQuery("SELECT * FROM AVISOSPENDENTS WHERE CODIBOTO = ?", new String[]{codiBoto.toString()});
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            ap = new AvisPendent();
            ap.populate(c);
            result.add(ap);
        }
        c.close();
        return result;
    }
    public void persist(AvisPendent ap) {
        DbHelper instance = DbHelper.getInstance();
        SQLiteDatabase db = instance.getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            // With CONFLICT_REPLACE a row with the same key is deleted and replaced. The returned
            // row ID is stored back in the object so later update or delete calls can match on it;
            // the cast narrows SQLite's long row ID to int.
            int id = (int) db.insertWithOnConflict("AVISOSPENDENTS", null, ap.getContentValues(),SQLiteDatabase.CONFLICT_REPLACE);
            ap.setId(id);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("AvisPendentDAO",e.getMessage());
        } finally {
            db.endTransaction();
        }
    }
    public void update(AvisPendent ap) {
        DbHelper instance = DbHelper.getInstance();
        SQLiteDatabase db = instance.getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            // Matches on ID only, so getId must already be set, for example by persist or by find.
            db.update("AVISOSPENDENTS", ap.getContentValues(),"ID=?",new String[] {ap.getId().toString()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("AvisPendentDAO",e.getMessage());
        } finally {
            db.endTransaction();
        }
    }
    public boolean delete(Integer id) {
        DbHelper instance = DbHelper.getInstance();
        SQLiteDatabase db = instance.getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            db.delete("AVISOSPENDENTS", "ID=?", new String[] {id.toString()});
            // 86400000 ms is 24 hours: if now is 90,000,000 ms, rows with MSDATA below 3,600,000
            // are removed. Both deletes share one transaction, so they commit together or not at
            // all.
            db.delete("AVISOSPENDENTS", "MSDATA<?",new String[]{Long.valueOf((new Date()).getTime() - 86400000L).toString()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("AvisPendentDAO",e.getMessage());
            // Returning inside catch still runs finally, which ends the transaction without
            // marking it successful, so both deletes roll back.
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }
    public boolean deletePendentsBoto(Integer idBoto) {
        DbHelper instance = DbHelper.getInstance();
        SQLiteDatabase db = instance.getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            // Removes every pending notice for the button, whatever its age.
            db.delete("AVISOSPENDENTS", "CODIBOTO=?", new String[] {idBoto.toString()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("AvisPendentDAO",e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }
    public boolean deleteAntics() {
        DbHelper instance = DbHelper.getInstance();
        SQLiteDatabase db = instance.getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            // Same 24-hour cutoff as in delete; returns true even when no row matched.
            db.delete("AVISOSPENDENTS", "MSDATA<?",new String[]{Long.valueOf((new Date()).getTime() - 86400000L).toString()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("AvisPendentDAO",e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }
}
