/*
 * Reads complement definitions from the local COMPLEMENTS table and refreshes that table from the
 * remote DETALLCOMPLEMENTSARTICLES table. Local reads build Complement objects from a cursor. sync
 * pulls rows through MySQLAccess, turns each into a Complement with populate(ResultSet) and writes
 * it with getContentValues. It reports its name, progress and errors through Utils.sendMessage on
 * the given Handler. All local access goes through the DbHelper singleton.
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

public class ComplementDAO {
    public ComplementDAO() {
    }

    /**
     * Returns null when no row has this id.
     */
    public Complement find(Integer id) {
        String query = "SELECT * FROM " + Complement.TABLE_NAME + " WHERE " + Complement.COL_ID + " = ?";
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{id.toString()});
        cursor.moveToFirst();
        Complement complement = null;
        if (!cursor.isAfterLast()) {
            complement = new Complement();
            complement.populate(cursor);
        }

        cursor.close();

        return complement;
    }

    /**
     * Returns the rows for one article, sorted by ORDENACIO. A row whose IDCOMPLEMENTARTICLE reads
     * as 0 is dropped, and since the query already matches on that value, a call with 0 returns an
     * empty list. The equals call cannot meet null, because populate(Cursor) always boxes a
     * primitive.
     */
    public List<Complement> list(Integer idComplementArticle) {
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        List<Complement> complements = new ArrayList<Complement>();

        String query = "SELECT * FROM " + Complement.TABLE_NAME + " WHERE IDCOMPLEMENTARTICLE = ? ORDER BY "+ Complement.COL_ORDENACIO;

        Cursor cursor = db.rawQuery(query, new String[]{idComplementArticle.toString()});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Complement complement = new Complement();
            complement.populate(cursor);
            if (!complement.getIdComplementArticle().equals(0)) {
                complements.add(complement);
            }
            cursor.moveToNext();
        }

        cursor.close();

        return complements;
    }

    /**
     * True when the article has at least one row flagged 'S' in OBLIGAT or MOSTRAR. COUNT on the
     * OBLIGAT column leaves out rows where OBLIGAT is NULL, so a matching row counts only if
     * OBLIGAT holds a value.
     */
    public boolean obligatOMostrar(Integer idComplementArticle) {
        String query = "SELECT COUNT(" + Complement.COL_OBLIGAT + ") FROM " +
                Complement.TABLE_NAME + " WHERE IDCOMPLEMENTARTICLE = ? AND (OBLIGAT = 'S' OR MOSTRAR = 'S')";
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        int count = 0;
        Cursor cursor = db.rawQuery(query, new String[]{idComplementArticle.toString()});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
        }

        cursor.close();

        return count > 0;
    }

    /**
     * Returns true when the remote table is empty, leaving the local one untouched, or when every
     * counted row was copied. It returns false on any caught failure or when the number copied
     * differs from the count.
     */
    public boolean sync(MySQLAccess access, Handler handler) {
        boolean resultat = false;

        Utils.sendMessage(handler, Sync.NAME, "Complements");

        try {
            int count = 0;
            String queryCount = "" +
                    "SELECT " +
                    "                                      COUNT(DCAR_DETALL) AS count    " +
                    "FROM DETALLCOMPLEMENTSARTICLES     ";

            ResultSet resultCount = access.query(queryCount);
            if (resultCount != null) {
                try {
                    if (resultCount.next()) {
                        count = MySQLAccess.getInt(resultCount, "count");
                    }
                }
                catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());

                    if (e.getMessage() != null) Log.e("ComplementDAO", e.getMessage());

                    return resultat;
                }
            }
            resultCount.close();
            if (count == 0) {
                return true;
            }
            else {
                String query = "" +
                        "SELECT " +
                        "                                       DCAR_DETALL," +
                        "                        DCAR_COMPLEMENTARTICLE," +
                        "             DCAR_TIPUS," +
                        "                         DCAR_NOMCAMP," +
                        "                       DCAR_OBLIGAT," +
                        "                        DCAR_TAMANY," +
                        "             DCAR_VALORDEFECTETEXTE," +
                        "            DCAR_VALORDEFECTEBOOLEA," +
                        "                         DCAR_COLOR," +
                        "           DCAR_VARIACIOPREUDEFECTE," +
                        "                     DCAR_ORDENACIO," +
                        "                       DCAR_MOSTRAR," +
                        "                      DCAR_LLISTAMULTIMAX" +
                        "            FROM DETALLCOMPLEMENTSARTICLES      ";
                ResultSet res = access.query(query);
                if (res != null) {
                    SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

                    // SQLite DDL is transactional, so if an insert fails, the drop and recreate
                    // are rolled back together with the inserts and the old rows stay.
                    db.beginTransactionNonExclusive();

                    // The local table is rebuilt from scratch with the remote rows
                    db.execSQL(Complement.DROP_TABLE);
                    db.execSQL(Complement.CREATE_TABLE);

                    try {
                        int i = 0;
                        while (res.next()) {
                            Complement complement = new Complement();
                            complement.populate(res);

                            db.insertOrThrow(Complement.TABLE_NAME, null, complement.getContentValues());

                            i++;
                            // Progress is the share of counted rows done so far, in whole percent
                            // by integer division. With a count of 250, the 50th row sends 20 and
                            // the 125th sends 50.
                            Utils.sendMessage(handler, Sync.PROGRESS, (i * 100) / count);
                        }

                        // The transaction is marked successful once the loop ends, so the rows are
                        // committed even when their number differs from count. Only resultat
                        // reflects that mismatch.
                        db.setTransactionSuccessful();
                        if (i == count) {
                            resultat = true;
                        }
                    }
                    catch (Exception e) {
                        Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                        if (e.getMessage() != null) Log.e("ComplementDAO", e.getMessage());
                    }
                    finally {
                        db.endTransaction();
                        res.close();
                    }
                }
            }
        }
        catch (Exception e) {
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            if (e.getMessage() != null) Log.e("ComplementDAO", e.getMessage());
        }

        return resultat;
    }
}
