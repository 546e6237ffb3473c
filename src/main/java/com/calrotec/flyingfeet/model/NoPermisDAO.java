/*
 * Keeps the local NOPERMISOS table in step with remote permission details and answers whether an
 * operator and permission code pair is listed there. sync first counts and then fetches the
 * (OPE1_OPERARI, DEPE_CODI) pairs whose DEPE_PERMISOS text starts with 'N'. It limits them to
 * operators already in the local OPERARIS table, so that table must be filled before this runs.
 * The fetched pairs replace the local table inside one transaction, and progress is reported as a
 * percentage of the count.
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
import java.util.List;

public class NoPermisDAO {

    /**
     * Returns the row for the exact operator and permission pair, or null when none exists. Both
     * arguments must be non-null because they are turned into bound strings.
     */
    public NoPermis find(Integer idOperari, Integer idPermis) {
        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String query = "SELECT * FROM " + NoPermis.TABLE_NAME + " WHERE IDOPERARI = ? AND IDPERMIS = ?";
        Cursor cursor = db.rawQuery(query, new String[]{idOperari.toString(), idPermis.toString()});

        cursor.moveToFirst();

        NoPermis noPermis = null;
        if (!cursor.isAfterLast()) {
            noPermis = new NoPermis();
            noPermis.populate(cursor);
        }

        cursor.close();

        return noPermis;
    }

    /**
     * progressHandler may be null, and then no messages are sent. Returns true when the count is
     * zero, and otherwise only when as many rows were inserted as were counted.
     */
    public boolean sync(MySQLAccess mySQLAccess, Handler progressHandler) {

        boolean endTransaction = false;

        String strQuery;
        ResultSet rs;

        if (progressHandler != null) {
            Utils.sendMessage(progressHandler, Sync.NAME, "Permisos");
        }

        int count = 0;

        // The local operator list feeds the IN clause of both remote queries.
        OperariDAO operariDAO = new OperariDAO();
        List<Operari> operaris = operariDAO.list();

        try {
            strQuery = "SELECT                                                           " +
                    "COUNT(DEPE_CODI) AS count                          " +
                    "FROM OPERARIS1                                          " +
                    "LEFT JOIN DETALLPERMISOS ON OPE1_PERMIS=DEPE_PERMIS    " +
                    "WHERE LEFT(DEPE_PERMISOS, 1)='N' AND OPE1_OPERARI IN ( ";
            // Appends each id with a trailing comma, and the substring below removes the last one.
            // Example: ids 4 and 9 give 'IN ( 4,9,' and then 'IN ( 4,9)'.
            for (Operari operari : operaris) {
                strQuery += operari.getIdOperari().toString() + ",";
            }
            strQuery = strQuery.substring(0, strQuery.length() - 1) + ")";

            rs = mySQLAccess.query(strQuery);
            if (rs != null) {
                try {
                    // A read failure here ends the sync before the local table is touched.
                    if (rs.next()) {
                        count = MySQLAccess.getInt(rs, "count");
                    }
                } catch (Exception e) {
                    if (progressHandler != null) {
                        Utils.sendMessage(progressHandler, Sync.ERROR, e.getMessage());
                    }
                    if (e.getMessage() != null) Log.e("NoPermisDAO", e.getMessage());
                    return false;
                }
            }
            rs.close();

            // With nothing to copy, the local table is left as it is and the sync counts as
            // successful.
            if (count == 0) {
                return true;
            }

            // Must keep the same FROM and WHERE as the count query, since the count is the divisor
            // for progress and the basis of the final check.
            strQuery = "SELECT                                                           " +
                    "OPE1_OPERARI,                                           " +
                    "DEPE_CODI                                          " +
                    "FROM OPERARIS1                                          " +
                    "LEFT JOIN DETALLPERMISOS ON OPE1_PERMIS=DEPE_PERMIS    " +
                    "WHERE LEFT(DEPE_PERMISOS, 1)='N' AND OPE1_OPERARI IN ( ";
            for (Operari operari : operaris) {
                strQuery += operari.getIdOperari().toString() + ",";
            }
            strQuery = strQuery.substring(0, strQuery.length() - 1) + ")";
            rs = mySQLAccess.query(strQuery);

            if (rs != null) {
                DbHelper dbHelper = DbHelper.getInstance();

                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransactionNonExclusive();

                db.execSQL(NoPermis.DROP_TABLE);
                db.execSQL(NoPermis.CREATE_TABLE);

                try {
                    int i = 0;
                    while (rs.next()) {
                        NoPermis noPermis = new NoPermis();
                        noPermis.populate(rs);
                        db.insertOrThrow(NoPermis.TABLE_NAME, null, noPermis.getContentValues());

                        i++;
                        if (progressHandler != null) {
                            // Integer percentage of the counted rows: with a count of 40, the
                            // tenth row sends 25.
                            Utils.sendMessage(progressHandler, Sync.PROGRESS, 100 * i / count);
                        }
                    }

                    // The transaction commits even when the number of rows differs from the count;
                    // the mismatch only changes the return value.
                    db.setTransactionSuccessful();
                    endTransaction = i == count;
                } catch (Exception e) {
                    if (progressHandler != null) {
                        Utils.sendMessage(progressHandler, Sync.ERROR, e.getMessage());
                    }
                    if (e.getMessage() != null) Log.e("NoPermisDAO", e.getMessage());
                } finally {
                    // Without the success flag set, ending the transaction rolls back the drop,
                    // the recreate and the inserts.
                    db.endTransaction();
                    rs.close();
                }
            }
        } catch (Exception e) {
            if (progressHandler != null) {
                Utils.sendMessage(progressHandler, Sync.ERROR, e.getMessage());
            }
            if (e.getMessage() != null) Log.e("NoPermisDAO", e.getMessage());
        }

        return endTransaction;
    }

}
