/*
 * Keeps the local SQLite MENJADORS table as a copy of the remote menjadors and reads it back as
 * Menjador objects. find and list read through the shared DbHelper instance. sync queries the
 * remote database through MySQLAccess, then drops, recreates and refills the local table inside
 * one transaction. It reports its name and any error to the progress Handler. SELECT * in find and
 * list returns columns in the order set by the CREATE TABLE in sync.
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

public class MenjadorDAO {

    /**
     * Looks up one row by ID using a bound argument, so a null idMenjador throws before any query
     * runs.
     */
    public Menjador find(Integer idMenjador) {
        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String query = "SELECT * FROM MENJADORS WHERE ID = ?";
        Cursor cursor = db.rawQuery(query, new String[]{idMenjador.toString()});

        cursor.moveToFirst();

        Menjador menjador = null;
        // On an empty result moveToFirst leaves the cursor after the last row, so the method
        // returns null rather than an empty Menjador.
        if (!cursor.isAfterLast()) {
            menjador = new Menjador();
            menjador.populate(cursor);
        }

        cursor.close();

        return menjador;
    }

    /**
     * Returns every local row sorted by NOM, walking the cursor from first to after-last; an empty
     * table gives an empty list.
     */
    public List<Menjador> list() {
        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        List<Menjador> menjadors = new ArrayList<>();

        String query = "SELECT * FROM MENJADORS ORDER BY NOM";
        Cursor cursor = db.rawQuery(query, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Menjador menjador = new Menjador();
            menjador.populate(cursor);
            menjadors.add(menjador);
            cursor.moveToNext();
        }

        cursor.close();

        return menjadors;
    }

    /**
     * Replaces the local table with the remote rows and returns true only when every row was
     * inserted and the transaction was marked successful. A null result set or any exception gives
     * false.
     */
    public boolean sync(MySQLAccess mySQLAccess, Handler progressHandler) {

        boolean endTransaction = false;

        String strQuery;

        Utils.sendMessage(progressHandler, Sync.NAME, "Menjadors");

        // The configured point of sale decides which remote menjadors are copied.
        Integer idPuntVenda = Params.getInstance().getIdPuntVenda();

        String strFrom;
        // With no point of sale configured, every remote menjador is copied.
        if (idPuntVenda == null) {
            strFrom = "FROM MENJADORS";
        } else {
            // The join only matches links to this point of sale, so a linked menjador gets
            // PVME_PUNTDEVENDA equal to the id and is dropped by the WHERE, while an unlinked one
            // has NULL there and is kept. GROUP BY collapses any repeated MENJ_CODI. Example: with
            // point of sale 3, a menjador linked only to 5 is kept, and one linked to 3 is not.
            strFrom = "     FROM MENJADORS                                              " +
                    "LEFT JOIN PUNTSDEVENDAMENJADORS ON MENJ_CODI=PVME_MENJADOR AND PVME_PUNTDEVENDA=" + idPuntVenda.toString() +
                    " WHERE PVME_PUNTDEVENDA<>" + idPuntVenda.toString() +
                    "    OR PVME_PUNTDEVENDA IS NULL GROUP BY MENJ_CODI          ";
        }

        try {
            strQuery = "SELECT                               " +
                    "MENJ_CODI                       , " +
                    "MENJ_DESCRIPCIOCURTA1           , " +
                    "MENJ_COLORLLIURE                , " +
                    "MENJ_COLOROCUPAT                , " +
                    "MENJ_COLORCOMPROVANT            , " +
                    "MENJ_COLORCOMPTE                , " +
                    "MENJ_TARIFA                     , " +
                    "MENJ_EXCEPCIOTARIFAFRANJAHORARIA " +
                    strFrom;
            ResultSet rs = mySQLAccess.query(strQuery);

            if (rs != null) {
                DbHelper dbHelper = DbHelper.getInstance();

                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The drop and recreate run inside the transaction, so if an insert fails and the
                // transaction ends unmarked, the previous table and its rows come back.
                db.beginTransactionNonExclusive();

                db.execSQL("DROP TABLE MENJADORS");
                db.execSQL("CREATE TABLE MENJADORS(ID INTEGER, NOM TEXT, COLORESTATLLIURE INTEGER, COLORESTATOCUPAT INTEGER, COLORESTATCOMPROVANT INTEGER, COLORESTATCOMPTE INTEGER, TARIFA TEXT, IDEXTARIFAFRANJAHORARIA TEXT)");

                try {
                    while (rs.next()) {
                        Menjador menjador = new Menjador();
                        menjador.populate(rs);
                        db.insertOrThrow("MENJADORS", null, menjador.getContentValues());
                    }

                    db.setTransactionSuccessful();
                    endTransaction = true;
                } catch (Exception e) {
                    Utils.sendMessage(progressHandler, Sync.ERROR, e.getMessage());
                    if (e.getMessage() != null) Log.e("MenjadorDAO", e.getMessage());
                } finally {
                    // Ends the transaction and closes the remote result set whether the loop
                    // finished or threw.
                    db.endTransaction();
                    rs.close();
                }
            }
        } catch (Exception e) {
            Utils.sendMessage(progressHandler, Sync.ERROR, e.getMessage());
            if (e.getMessage() != null) Log.e("MenjadorDAO", e.getMessage());
        }

        return endTransaction;
    }

}
