/*
 * Reads and writes the local TAULES table through the shared DbHelper database and refills it from
 * the back office. The lookups by id, by room and for joined tables use bound rawQuery arguments
 * and Taula.populate(Cursor). Joining a table updates its whole row and can queue an order through
 * IntercanviDAO. sync counts the remote rows, then drops, recreates and refills the local table in
 * one transaction, reporting name, progress and errors to the optional handler. It returns true
 * only when the counted number of rows was inserted and committed.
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

public class TaulaDAO {

    /**
     * Null when no table has this id, or when id is null.
     */
    public Taula find(Integer idTaula) {
        if (idTaula == null) {
            return null;
        }

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        String query = "SELECT * FROM TAULES WHERE ID = ?";
        // The id is bound as text. The INTEGER affinity of ID converts "5" so that it matches 5.
        Cursor cursor = db.rawQuery(query, new String[]{idTaula.toString()});

        cursor.moveToFirst();

        Taula taula = null;
        // After moveToFirst on an empty result isAfterLast is true, so a table is built only when
        // a row matched.
        if (!cursor.isAfterLast()) {
            taula = new Taula();
            taula.populate(cursor);
        }

        cursor.close();

        return taula;
    }

    /**
     * The tables of one dining room, by number. The list can be changed by the caller.
     */
    public List<Taula> list(Integer idMenjador) {
        List<Taula> taules = new ArrayList<>();
        if (idMenjador == null) {
            return taules;
        }

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        // The ID tie-break gives tables with the same number a stable order.
        String query = "SELECT * FROM TAULES WHERE IDMENJADOR = ? ORDER BY NUMTAULA, ID";
        Cursor cursor = db.rawQuery(query, new String[]{idMenjador.toString()});

        cursor.moveToFirst();

        // A room with no tables gives an empty list, never null.
        while (!cursor.isAfterLast()) {
            Taula taula = new Taula();
            taula.populate(cursor);
            taules.add(taula);
            cursor.moveToNext();
        }

        cursor.close();

        return taules;
    }

    /**
     * True when another table is joined to this one.
     */
    public boolean teTaulesAjuntades(Taula taula) {
        if (taula == null || taula.getId() == null) {
            return false;
        }

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT ID FROM TAULES WHERE IDTAULAAJUNTADA = ?", new String[]{taula.getId().toString()});
        // moveToFirst is true if any row points at this id through IDTAULAAJUNTADA, and the cursor
        // is closed before returning.
        boolean result = cursor.moveToFirst();
        cursor.close();

        return result;
    }

    /**
     * Joins taula to taulaPrincipal and, when ordre is set, queues the order for the back office
     * in the same transaction. A table missing on this tablet is ignored.
     */
    public void ajuntarTaula(Taula taulaPrincipal, Taula taula, boolean ordre) {
        // With either table null, nothing is written and nothing is queued.
        if (taulaPrincipal == null || taula == null) {
            return;
        }

        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();

            // The caller's Taula object is changed before the update, so it still shows the join
            // if the update then fails and is rolled back.
            taula.setIdTaulaAjuntada(taulaPrincipal.getId());
            // Every column comes from the object, not only the join, so any other change the
            // caller made to this Taula is saved as well.
            db.update("TAULES", taula.getContentValues(), "ID=?", new String[]{taula.getId().toString()});

            if (ordre) {
                new IntercanviDAO().ordreAjuntarTaula(taulaPrincipal.getId(), taula.getId());
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            // An exception skips setTransactionSuccessful, so endTransaction rolls the update
            // back. The caller is given no error.
            Log.e("TaulaDAO", "" + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    public boolean sync(MySQLAccess mySQLAccess, Handler progressHandler) {

        // Despite its name, this is the result flag. It becomes true only when the download
        // commits with the counted number of rows.
        boolean endTransaction = false;

        Utils.sendMessage(progressHandler, Sync.NAME, "Taules");

        try {
            int count = 0;
            ResultSet rsCount = mySQLAccess.query("SELECT COUNT(TAUL_TAULA) AS count FROM TAULES");
            // A null result, or one without a row, leaves count at 0.
            if (rsCount != null) {
                if (rsCount.next()) {
                    count = MySQLAccess.getInt(rsCount, "count");
                }
                rsCount.close();
            }

            String strQuery = "SELECT                               " +
                    "TAUL_TAULA                      , " +
                    "TAUL_NUMTAULA                   , " +
                    "TAUL_IDMENJADOR                 , " +
                    "TAUL_DESCRIPCIO                 , " +
                    "TAUL_IMATGE                     , " +
                    "TAUL_TARIFA                     , " +
                    "TAUL_X                          , " +
                    "TAUL_Y                          , " +
                    "TAUL_AMPLADA                    , " +
                    "TAUL_ALCADA                     , " +
                    "TAUL_DEMANARCOMENSALS           , " +
                    "TAUL_ARTICLEAUTOMATIC           , " +
                    "TAUL_IDTAULAAJUNTADA              " +
                    "FROM TAULES";
            ResultSet rs = mySQLAccess.query(strQuery);

            // A null download result leaves the local table untouched and returns false.
            if (rs != null) {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                db.beginTransactionNonExclusive();

                try {
                    // Drop, create and inserts share the transaction: an error keeps the old rows.
                    db.execSQL(Taula.DROP_TABLE);
                    db.execSQL(Taula.CREATE_TABLE);

                    int i = 0;
                    while (rs.next()) {
                        Taula taula = new Taula();
                        taula.populate(rs);
                        db.insertWithOnConflict(Taula.TABLE_NAME, null, taula.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

                        i++;
                        // For example, row 5 of 20 sends 100 * 5 / 20 = 25. A null handler is
                        // ignored by sendMessage.
                        Utils.sendMessage(progressHandler, Sync.PROGRESS, 100 * i / count);
                    }

                    db.setTransactionSuccessful();
                    // If the number of rows differs from the count, the rows are still committed
                    // but false is returned.
                    endTransaction = i == count;
                } catch (Exception e) {
                    Utils.sendMessage(progressHandler, Sync.ERROR, e.getMessage());
                    Log.e("TaulaDAO", "" + e.getMessage());
                } finally {
                    db.endTransaction();
                    // rs is closed on every path once the download has started; rsCount was
                    // already closed right after it was read.
                    rs.close();
                }
            }
        } catch (Exception e) {
            Utils.sendMessage(progressHandler, Sync.ERROR, e.getMessage());
            Log.e("TaulaDAO", "" + e.getMessage());
        }

        return endTransaction;
    }
}
