/*
 * Reads notice buttons from the local BOTONSAVISOS table and refreshes that table from the remote
 * table of the same name. sync first counts the remote rows, then downloads them all. It drops and
 * recreates the local table and inserts every row in one transaction, sending name, progress and
 * error messages to the optional Handler. It returns true only when the number of rows inserted
 * equals the count read beforehand.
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

public class BotoAvisDAO {

    public BotoAvis find(Integer codi) {
        DbHelper instance = DbHelper.getInstance();
        SQLiteDatabase db = instance.getReadableDatabase();
        // Returns null when no button has this code; codi must be non-null.
        Cursor c = db.rawQuery("SELECT * FROM " + BotoAvis.TABLE_NAME + " WHERE " + BotoAvis.COL_CODI + " = ?", new String[]{codi.toString()});
        c.moveToFirst();
        BotoAvis ds = null;
        if (!c.isAfterLast()) {
            ds = new BotoAvis();
            ds.populate(c);
        }
        c.close();
        return ds;
    }

    public List<BotoAvis> list() {
        DbHelper instance = DbHelper.getInstance();
        SQLiteDatabase db = instance.getReadableDatabase();
        List<BotoAvis> result = new ArrayList<BotoAvis>();
        BotoAvis item;
        // Sorted by description, so callers get the buttons in alphabetical order.
        Cursor c = db.rawQuery("SELECT * FROM " + BotoAvis.TABLE_NAME + " ORDER BY " + BotoAvis.COL_DESCRIPCIO, null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            item = new BotoAvis();
            item.populate(c);
            result.add(item);
        }
        c.close();
        return result;
    }

    /**
     * synchronized on this DAO object, so two syncs through the same object cannot interleave
     * their drop-and-recreate steps; syncs through separate instances are not serialized by this.
     */
    public synchronized boolean sync(MySQLAccess access, Handler handler) {
        int count; boolean res = false;
        if (handler != null) Utils.sendMessage(handler, Sync.NAME, "Botons avisos");
        try {
            //contem els registres
            ResultSet rsCount = access.query("SELECT                                              COUNT(BOAV_CODI) AS count                      FROM BOTONSAVISOS                              ");
            if (rsCount != null) {
                try {
                    // A count query that returns no row is treated as zero remote rows.
                    count =rsCount.next() ? MySQLAccess.getInt(rsCount, "count") : 0;
                } catch (Exception examException) {
                    Utils.sendMessage(handler, Sync.ERROR, examException.getMessage());
                    if (examException.getMessage() != null) Log.e("BotonsAvisosDAO",examException.getMessage());
                    return false;
                }
            } else {
                count = 0;
            }
            rsCount.close();

            //descarregar dades
            ResultSet rs = access.query("SELECT * FROM BOTONSAVISOS");
            if (rs != null) {
                //esborrar taula i recrear
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                // DROP, CREATE and every insert share one transaction. If any step throws,
                // endTransaction rolls it all back and the previous local table and its rows
                // remain.
                db.beginTransactionNonExclusive();
                try {
                    db.execSQL(BotoAvis.DROP_TABLE);
                    db.execSQL(BotoAvis.CREATE_TABLE);
                    int actual = 0;
                    while (rs.next()) {
                        BotoAvis item = new BotoAvis();
                        item.populate(rs);
                        db.insertWithOnConflict(BotoAvis.TABLE_NAME, null, item.getContentValues(),SQLiteDatabase.CONFLICT_REPLACE);
                        actual++;
                        // The percentage uses integer arithmetic: with count 8, after the third
                        // row 3*100/8 gives 37.
                        if (handler != null) Utils.sendMessage(handler, Sync.PROGRESS, actual * 100 / count);
                    }
                    db.setTransactionSuccessful();
                    // The transaction commits even when the totals differ; false then only signals
                    // the mismatch, such as rows added on the server between the two queries.
                    res = (actual == count);
                } catch (Exception e) {
                    if (handler != null) Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    if (e.getMessage() != null) Log.e("BotonsAvisosDAO",e.getMessage());
                } finally {
                    db.endTransaction();
                    rs.close();
                }
            }
        } catch (Exception e) {
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            if (e.getMessage() != null) Log.e("BotonsAvisosDAO",e.getMessage());
        }
        return res;
    }
}
