/*
 * Copies every row of the remote TABLETS table into the local SQLite table, reporting stage,
 * progress and errors through the optional handler. It first counts the remote rows so it can
 * scale progress. It then downloads the rows and, inside one non-exclusive transaction, drops,
 * recreates and refills the local table, inserting each row with replace-on-conflict. The result
 * is true only when that transaction commits and the number of inserted rows equals the earlier
 * count; any exception is logged, sent as an error and gives false.
 */
package com.calrotec.flyingfeet.model;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.MySQLAccess;
import com.calrotec.flyingfeet.etc.Sync;
import com.calrotec.flyingfeet.etc.Utils;

import java.sql.ResultSet;

/**
 * Replaces the local TABLETS wholesale from the remote database.
 */
public class TabletDAO {

    /**
     * Synchronized so that two syncs never interleave their drop and recreate. Handler message 0
     * carries the stage name, 1 the progress percentage and 3 the error text.
     */
    public synchronized boolean sync(MySQLAccess access, Handler handler) {
        // count is assigned on every path before it is used, either read, set to 0 or left behind
        // by an early return; res stays false unless the download completes.
        int count; boolean res = false;
        if (handler != null) Utils.sendMessage(handler, Sync.NAME, "Tablets");
        try {
            //contem els registres
            ResultSet rsCount = access.query("SELECT COUNT(TABL_CODI) AS count FROM TABLETS");
            if (rsCount != null) {
                try {
                    // A count query that returns no row gives 0. A failure while reading it ends
                    // the sync before the local table is touched.
                    count = rsCount.next() ? MySQLAccess.getInt(rsCount, "count") : 0;
                } catch (Exception examException) {
                    Utils.sendMessage(handler, Sync.ERROR, examException.getMessage());
                    Log.e("TabletDAO", "" + examException.getMessage());
                    return false;
                }
                rsCount.close();
            } else {
                count = 0;
            }

            //descarregar dades
            ResultSet rs = access.query("SELECT TABL_CODI, TABL_DESCRIPCIO FROM TABLETS");
            // If the download query returns null, the local table keeps its rows and the result
            // stays false.
            if (rs != null) {
                //esborrar taula i recrear
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                // An exception before setTransactionSuccessful makes endTransaction roll back the
                // drop, the recreate and the inserts together.
                db.beginTransactionNonExclusive();
                try {
                    db.execSQL(Tablet.DROP_TABLE);
                    db.execSQL(Tablet.CREATE_TABLE);
                    int actual = 0;
                    while (rs.next()) {
                        Tablet item = new Tablet();
                        item.populate(rs);
                        db.insertWithOnConflict(Tablet.TABLE_NAME, null, item.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                        actual++;
                        // Progress is an integer percentage of the counted rows; for example, the
                        // 3rd of 8 rows sends 3 * 100 / 8 = 37.
                        if (handler != null) Utils.sendMessage(handler, Sync.PROGRESS, actual * 100 / count);
                    }
                    db.setTransactionSuccessful();
                    // If the row count changed between the two queries, the new rows are still
                    // committed but false is returned; for example, 9 rows read against a count of
                    // 8.
                    res = (actual == count);
                } catch (Exception e) {
                    if (handler != null) Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    Log.e("TabletDAO", "" + e.getMessage());
                } finally {
                    // endTransaction commits only when setTransactionSuccessful has run, and rs is
                    // closed on every path once it has been obtained.
                    db.endTransaction();
                    rs.close();
                }
            }
        } catch (Exception e) {
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            Log.e("TabletDAO", "" + e.getMessage());
        }
        return res;
    }
}
