/*
 * Reads operator-table links from the local SQLite table and refreshes that table from the remote
 * table of the same name. The sync first counts the remote rows, then drops, recreates and refills
 * the local table inside one transaction, sending progress and errors to the handler.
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

public class OperariTaulaDAO {

    /**
     * Returns one operator's links sorted by table id, or an empty list when there are none,
     * because isAfterLast is already true on an empty cursor; a null idOperari throws on toString.
     */
    public List<OperariTaula> list(Integer idOperari) {
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        List<OperariTaula>  list = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM " + OperariTaula.TABLE_NAME + " WHERE " +
                                    OperariTaula.COL_IDOPERARI + "=?  ORDER BY " + OperariTaula.COL_IDTAULA,
                                    new String[] { idOperari.toString() });
        cursor.moveToFirst();
        while ( ! cursor.isAfterLast()) {
            OperariTaula registre = new OperariTaula();
            registre.populate(cursor);
            list.add(registre);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns true when the remote table is empty, leaving the local table untouched, or when
     * every counted row was inserted; returns false on an error or when the insert count differs
     * from the count.
     */
    public boolean sync(MySQLAccess mysql, Handler handler) {
        boolean success = false;
        int     rows;
        ResultSet           rs;

        // Message codes: 0 = new process, 1 = progress step, 3 = exception
        Utils.sendMessage(handler, Sync.NAME, "Operaris Taules");
        try {
            rs = mysql.query("SELECT COUNT(*) AS count FROM OPERARISTAULES");
            try {
                rows = 0;
                if (rs != null && rs.next()) {
                    rows = MySQLAccess.getInt(rs, "count");
                }
            } catch (Exception e) {
                Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                if (e.getMessage() != null) Log.e("OperariTaulaDAO", e.getMessage());
                return false;
            }
            rs.close();
            if (rows == 0) return true;

            rs = mysql.query("SELECT * FROM OPERARISTAULES");
            if (rs != null) {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                // Drop and create run inside the transaction, so if an insert throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back to the
                // previous local table.
                db.beginTransactionNonExclusive();
                db.execSQL(OperariTaula.DROP_TABLE);
                db.execSQL(OperariTaula.CREATE_TABLE);
                try {
                    int inserted = 0;
                    while (rs.next()) {
                        OperariTaula data = new OperariTaula();
                        data.populate(rs);
                        db.insertOrThrow(OperariTaula.TABLE_NAME, null, data.getContentValues());
                        inserted++;
                        // Integer percentage of the counted rows: with rows at 250, the 50th
                        // insert sends 20.
                        Utils.sendMessage(handler, Sync.PROGRESS, (inserted*100)/rows);
                    }
                    db.setTransactionSuccessful();
                    // The transaction is already marked successful here, so a mismatch keeps the
                    // new rows but still returns false.
                    if (inserted == rows) {
                        success = true;
                    }
                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    if (e.getMessage() != null) Log.e("OperariTaulaDAO", e.getMessage());
                } finally {
                    db.endTransaction();
                    rs.close();
                }
            }
        } catch (Exception e) {
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            if (e.getMessage() != null) Log.e("OperariDAO", e.getMessage());
        }
        return success;
    }

}
