/*
 * Lists the locally stored notice texts and refreshes them from the remote TEXTAVISOS table. list
 * reads the whole local table sorted by text. sync counts the remote rows, then drops, recreates
 * and refills the local table in one transaction, and sends progress to the handler when one is
 * given. It returns true only when the number of rows inserted equals the remote count.
 */
package com.calrotec.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.MySQLAccess;
import com.calrotec.flyingfeet.etc.Sync;
import com.calrotec.flyingfeet.etc.Utils;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the local notice texts and replaces them wholesale from the remote database in sync.
 */
public class TextAvisDAO {

    public List<TextAvis> list() {
        DbHelper instance = DbHelper.getInstance();
        SQLiteDatabase db = instance.getReadableDatabase();
        List<TextAvis> result = new ArrayList<TextAvis>();
        TextAvis item;
        // Sorted by the text itself, so notices come out alphabetically whatever their codes.
        Cursor c = db.rawQuery("SELECT * FROM " + TextAvis.TABLE_NAME + " ORDER BY " + TextAvis.COL_AVIS, null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            item = new TextAvis();
            item.populate(c);
            result.add(item);
        }
        c.close();
        return result;
    }

    /**
     * Synchronized so that two syncs never interleave their drop and recreate. Handler message 0
     * carries the stage name, 1 the progress percentage and 3 the error text.
     */
    public synchronized boolean sync(MySQLAccess access, Handler handler) {
        int count; boolean res = false;
        if (handler != null) Utils.sendMessage(handler, Sync.NAME, "Textos avisos");
        try {
            //contem els registres
            ResultSet rsCount = access.query("SELECT COUNT(TEAV_CODI) AS count FROM TEXTAVISOS");
            if (rsCount != null) {
                try {
                    // An empty count result gives 0; a failure while reading it reports the error
                    // and returns false before any local change.
                    count = rsCount.next() ? MySQLAccess.getInt(rsCount, "count") : 0;
                } catch (Exception examException) {
                    Utils.sendMessage(handler, Sync.ERROR, examException.getMessage());
                    Log.e("TextAvisDAO", "" + examException.getMessage());
                    return false;
                }
                rsCount.close();
            } else {
                count = 0;
            }

            //descarregar dades
            ResultSet rs = access.query("SELECT TEAV_CODI, TEAV_AVIS FROM TEXTAVISOS");
            if (rs != null) {
                //esborrar taula i recrear
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                // Drop, recreate and inserts share one transaction, so any failure rolls back to
                // the previous texts.
                db.beginTransactionNonExclusive();
                try {
                    db.execSQL(TextAvis.DROP_TABLE);
                    db.execSQL(TextAvis.CREATE_TABLE);
                    int actual = 0;
                    while (rs.next()) {
                        TextAvis item = new TextAvis();
                        item.populate(rs);
                        // With CONFLICT_REPLACE a repeated TEAV_CODI overwrites the earlier row
                        // instead of failing, yet actual still counts both, so the table can hold
                        // fewer rows than actual.
                        db.insertWithOnConflict(TextAvis.TABLE_NAME, null, item.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                        actual++;
                        // Integer percentage with the multiplication first: 2 of 8 rows gives 200
                        // / 8 = 25.
                        if (handler != null) Utils.sendMessage(handler, Sync.PROGRESS, actual * 100 / count);
                    }
                    db.setTransactionSuccessful();
                    // The texts are committed even if actual differs from count; only the return
                    // value reports the mismatch.
                    res = (actual == count);
                } catch (Exception e) {
                    if (handler != null) Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    Log.e("TextAvisDAO", "" + e.getMessage());
                } finally {
                    db.endTransaction();
                    rs.close();
                }
            }
        } catch (Exception e) {
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            Log.e("TextAvisDAO", "" + e.getMessage());
        }
        return res;
    }
}
