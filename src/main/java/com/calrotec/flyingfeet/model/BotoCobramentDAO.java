/*
 * Reads payment buttons for the current terminal's payment panel from the local BOTONSCOBRAMENT
 * table and refreshes that table from the server. sync runs two queries over the remote panel
 * detail joined to the payment buttons, filtered to one or two panel ids: first a count, then the
 * full rows ordered by position. It drops and recreates the local table and inserts every
 * downloaded row in one transaction, reporting progress and errors through the optional Handler.
 * find and list need Params to hold a current terminal whose payment panel id is set.
 */
package com.calrotec.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.MySQLAccess;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Sync;
import com.calrotec.flyingfeet.etc.Utils;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class BotoCobramentDAO {

    public BotoCobrament find(Integer id) {
        DbHelper instance = DbHelper.getInstance();
        SQLiteDatabase db = instance.getReadableDatabase();
        // Filters on both the button id and the current terminal's payment panel, because the same
        // button id can be stored once per panel; returns null when nothing matches.
        Cursor c = db.rawQuery("SELECT * FROM " + BotoCobrament.TABLE_NAME + " WHERE " + BotoCobrament.COL_ID + " = ? AND " + BotoCobrament.COL_IDBOTONERACOBRAR + "=?", new String[]{id.toString(),Params.getInstance().getTerminalActual().getIdBotoneraCobrar().toString()});
        c.moveToFirst();
        BotoCobrament bc = null;
        if (!c.isAfterLast()) {
            bc = new BotoCobrament();
            bc.populate(c);
        }
        c.close();
        return bc;
    }

    public List<BotoCobrament> list() {
        DbHelper instance = DbHelper.getInstance();
        SQLiteDatabase db = instance.getReadableDatabase();
        List<BotoCobrament> result = new ArrayList<BotoCobrament>();
        BotoCobrament item;
        // Returns only rows of the terminal's payment panel, in ascending position, even though
        // sync may also store rows of a second panel.
        Cursor c = db.rawQuery("SELECT * FROM " + BotoCobrament.TABLE_NAME + " WHERE " + BotoCobrament.COL_IDBOTONERACOBRAR + "=? ORDER BY " + BotoCobrament.COL_POSICIO,new String[] {Params.getInstance().getTerminalActual().getIdBotoneraCobrar().toString()});
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            item = new BotoCobrament();
            item.populate(c);
            result.add(item);
        }
        c.close();
        return result;
    }

    /**
     * idBotonera is required. When idBotoneraCobrar is null, only the first panel's rows are
     * counted and downloaded.
     */
    public synchronized boolean sync(MySQLAccess access, Handler handler, Integer idBotonera  , Integer idBotoneraCobrar) {
        int count;
        boolean res = false;
        if (handler != null)
            Utils.sendMessage(handler, Sync.NAME, "Botons cobrament");
        try {
            //contem els registres
            String sql = "SELECT                                                          COUNT(*) AS count                         FROM BOTONERADETALL                                    LEFT JOIN BOTONSCOBRAMENT ON BOCO_CODI=BODE_CODIBOTO  WHERE BODE_CODIBOTONERA=" + idBotonera.toString();
            if (idBotoneraCobrar!=null) sql+=" OR  BODE_CODIBOTONERA=" + idBotoneraCobrar.toString();
            ResultSet rsCount = access.query(sql);
            if (rsCount != null) {
                try {
                    count = rsCount.next() ? MySQLAccess.getInt(rsCount, "count") : 0;
                } catch (Exception examException) {
                    Utils.sendMessage(handler, Sync.ERROR, examException.getMessage());
                    if (examException.getMessage() != null) Log.e("BotoCobramentDAO", examException.getMessage());
                    return false;
                }
            } else {
                count = 0;
            }
            rsCount.close();

            //descarregar dades
            sql = "SELECT                                                          BOCO_CODI                                      ,       BOCO_DESCRIPCIO                                ,       BOCO_IMATGE                                    ,       BOCO_TIPUS                                     ,       BODE_POSICIO                                   ,       BODE_CODIBOTONERA                                 FROM BOTONERADETALL                                    LEFT JOIN BOTONSCOBRAMENT ON BOCO_CODI=BODE_CODIBOTO  WHERE BODE_CODIBOTONERA=" + idBotonera.toString();
            if (idBotoneraCobrar!=null) sql+=" OR  BODE_CODIBOTONERA=" + idBotoneraCobrar.toString();
            // ORDER BY is added after the optional OR clause, so it sorts the rows of both panels
            // together by position.
            ResultSet rs = access.query(sql + " ORDER BY BODE_POSICIO                                 ");

            if (rs != null) {
                //esborrar taula i recrear
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                // Drop, create and every insert share one transaction. An exception rolls back all
                // of it, and the previous local rows remain.
                db.beginTransactionNonExclusive();
                try {
                    db.execSQL(BotoCobrament.DROP_TABLE);
                    db.execSQL(BotoCobrament.CREATE_TABLE);
                    int actual = 0;
                    while (rs.next()) {
                        BotoCobrament item = new BotoCobrament();
                        // Because of the LEFT JOIN, a detail row with no matching button still
                        // yields a row, with its BOCO_ columns null.
                        item.populate(rs);
                        db.insertWithOnConflict(BotoCobrament.TABLE_NAME, null, item.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                        actual++;
                        // Integer percentage: with count 12, after the fifth row 5*100/12 gives
                        // 41.
                        if (handler != null) Utils.sendMessage(handler, Sync.PROGRESS, actual * 100 / count);
                    }
                    db.setTransactionSuccessful();
                    // The transaction commits even when the totals differ; false only reports that
                    // the inserted rows did not match the earlier count.
                    res = (actual == count);
                } catch (Exception e) {
                    if (handler != null)
                        Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    if (e.getMessage() != null) Log.e("BotoCobramentDAO", e.getMessage());
                } finally {
                    db.endTransaction();
                    rs.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            if (e.getMessage() != null) Log.e("BotoCobramentDAO", e.getMessage());
        }
        return res;
    }
}
