/*
 * Maps code strings to article codes through the local CODISBARRES table, and rebuilds that table
 * from the server for one codiRegistre. find returns the first local row whose CODIBARRES equals
 * the given string, or null. sync counts and then fetches a union of four sources that pair a code
 * with ARTI_ARTICLE: the article code itself, CODISBARRES entries of type 'A', non-empty
 * ESDA_SERIEPARTIDA values of articles with ARTI_CONTROLESTOC 'S', and PROVEIDORSARTICLES
 * references. Each part keeps only articles in GRUPSTPV for that registre and with a null
 * ARTI_DATABAIXA. Rows are written in PRIORITAT order, 1 to 4, into a freshly dropped and
 * recreated table inside one transaction.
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

public class CodiBarresDAO
{

    // Busca i retorna un codi de barres concret.
    public CodiBarres find(String codiBarres)
    {
        CodiBarres codi = null;

        // The code is bound as a parameter and matched exactly. There is no ORDER BY, so when a
        // code appears more than once, SQLite decides which row comes first.
        String query = "SELECT * FROM " + CodiBarres.TABLE_NAME + " WHERE " + CodiBarres.COL_CODIBARRES + " = ? ";
        String[] codis = new String[] {codiBarres};

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery(query, codis);

        cursor.moveToFirst();
        // No match leaves the cursor after the last row, so null is returned.
        if (!cursor.isAfterLast())
        {
            codi = new CodiBarres();
            codi.populate(cursor);
        }

        cursor.close();

        return codi;
    }


    // Actualitza la taula de codis de barres amb la informació del servidor.
    public boolean sync(MySQLAccess sql, Handler handler, Integer codiRegistre)
    {
        boolean success = false;

        Utils.sendMessage(handler, Sync.NAME, "CodisBarres");

        try
        {
            // Divisor for the progress percentage; it stays 0 if the count query yields no row.
            int recordCount = 0;

            // Wraps the same four-part union as the fetch in the derived table TOTALS, so
            // recordCount matches the rows inserted below; ORDER BY is left out because it does
            // not change a count. A null codiRegistre throws on toString and ends in the outer
            // catch with false. Filtering on GTPV_REGISTRE in WHERE drops rows the LEFT JOIN to
            // GRUPSTPV left unmatched, so articles outside the registre's group are excluded.
            ResultSet rsCounter = sql.query(" SELECT COUNT(*) AS count FROM (SELECT ARTI_ARTICLE AS CODIBARRES, 1 AS PRIORITAT, ARTI_ARTICLE AS CODIARTICLE " +
                    " FROM ARTICLES " +
                    " LEFT JOIN GRUPSTPV ON GTPV_ARTICLE=ARTI_ARTICLE " +
                    " WHERE ISNULL(ARTI_DATABAIXA) AND GTPV_REGISTRE= " + codiRegistre.toString() +
                    "  UNION ALL " +
                    " SELECT COBA_EAN AS CODIBARRES, 2 AS PRIORITAT, ARTI_ARTICLE AS CODIARTICLE " +
                    " FROM CODISBARRES " +
                    " LEFT JOIN ARTICLES ON COBA_CODI = ARTI_ARTICLE " +
                    " AND COBA_TIPUS=ARTI_LINK " +
                    " LEFT JOIN GRUPSTPV ON GTPV_ARTICLE=ARTI_ARTICLE " +
                    " WHERE COBA_TIPUS = 'A' " +
                    " AND ISNULL(ARTI_DATABAIXA) AND GTPV_REGISTRE= " + codiRegistre +
                    "  UNION ALL " +
                    " SELECT ESDA_SERIEPARTIDA AS CODIBARRES, 3 AS PRIORITAT, ARTI_ARTICLE AS CODIARTICLE " +
                    " FROM ESTOCSDATA " +
                    " LEFT JOIN ARTICLES ON ARTI_ARTICLE = ESDA_ARTICLE " +
                    " LEFT JOIN GRUPSTPV ON GTPV_ARTICLE=ARTI_ARTICLE " +
                    " WHERE ARTI_CONTROLESTOC='S' AND ESDA_SERIEPARTIDA<>'' AND GTPV_REGISTRE= " + codiRegistre +
                    "  AND ISNULL(ARTI_DATABAIXA) " +
                    " GROUP BY ESDA_ARTICLE,ESDA_SERIEPARTIDA " +
                    " UNION ALL " +
                    " SELECT PRAR_REFERENCIA AS CODIBARRES, 4 AS PRIORITAT, ARTI_ARTICLE AS CODIARTICLE " +
                    " FROM PROVEIDORSARTICLES " +
                    " LEFT JOIN ARTICLES ON PRAR_ARTICLE = ARTI_ARTICLE " +
                    " LEFT JOIN GRUPSTPV ON GTPV_ARTICLE=ARTI_ARTICLE " +
                    " WHERE PRAR_ARTICLE<>'' AND GTPV_REGISTRE= " + codiRegistre +
                    "  AND ISNULL(ARTI_DATABAIXA) " +
                    " ) AS TOTALS");

            if (rsCounter != null) {
                try {
                    if (rsCounter.next()) recordCount = MySQLAccess.getInt(rsCounter, "count");
                } catch (Exception e) {
                    // A failure while reading the count returns false before the local table is
                    // touched.
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    if (e.getMessage() != null) Log.e("CodiBarresDAO", e.getMessage());
                    return false;
                }
                rsCounter.close();
            }

            // UNION ALL keeps duplicates, so an article whose own code also appears as a type 'A'
            // CODISBARRES entry yields two rows. The third part groups by article and series,
            // giving one row per pair however many stock records share it. The final ORDER BY
            // PRIORITAT sorts the whole union: article codes first, then CODISBARRES entries, then
            // series, then supplier references.
            ResultSet rsData = sql.query("SELECT ARTI_ARTICLE AS CODIBARRES, 1 AS PRIORITAT, ARTI_ARTICLE AS CODIARTICLE " +
                    " FROM ARTICLES " +
                    " LEFT JOIN GRUPSTPV ON GTPV_ARTICLE=ARTI_ARTICLE " +
                    " WHERE ISNULL(ARTI_DATABAIXA) AND GTPV_REGISTRE=" + codiRegistre +
                    "  UNION ALL " +
                    " SELECT COBA_EAN AS CODIBARRES, 2 AS PRIORITAT, ARTI_ARTICLE AS CODIARTICLE " +
                    " FROM CODISBARRES " +
                    " LEFT JOIN ARTICLES ON COBA_CODI = ARTI_ARTICLE " +
                    " AND COBA_TIPUS=ARTI_LINK " +
                    " LEFT JOIN GRUPSTPV ON GTPV_ARTICLE=ARTI_ARTICLE " +
                    " WHERE COBA_TIPUS = 'A' " +
                    " AND ISNULL(ARTI_DATABAIXA) AND GTPV_REGISTRE= " + codiRegistre +
                    "  UNION ALL " +
                    " SELECT ESDA_SERIEPARTIDA AS CODIBARRES, 3 AS PRIORITAT, ARTI_ARTICLE AS CODIARTICLE " +
                    " FROM ESTOCSDATA " +
                    " LEFT JOIN ARTICLES ON ARTI_ARTICLE = ESDA_ARTICLE " +
                    " LEFT JOIN GRUPSTPV ON GTPV_ARTICLE=ARTI_ARTICLE " +
                    " WHERE ARTI_CONTROLESTOC='S' AND ESDA_SERIEPARTIDA<>'' AND GTPV_REGISTRE= " + codiRegistre +
                    "  AND ISNULL(ARTI_DATABAIXA) " +
                    " GROUP BY ESDA_ARTICLE,ESDA_SERIEPARTIDA " +
                    " UNION ALL " +
                    " SELECT PRAR_REFERENCIA AS CODIBARRES, 4 AS PRIORITAT, ARTI_ARTICLE AS CODIARTICLE " +
                    " FROM PROVEIDORSARTICLES " +
                    " LEFT JOIN ARTICLES ON PRAR_ARTICLE = ARTI_ARTICLE " +
                    " LEFT JOIN GRUPSTPV ON GTPV_ARTICLE=ARTI_ARTICLE " +
                    " WHERE PRAR_ARTICLE<>'' AND GTPV_REGISTRE=" + codiRegistre +
                    "  AND ISNULL(ARTI_DATABAIXA) " +
                    " ORDER BY PRIORITAT ASC ");

            if (rsData != null)
            {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                db.beginTransactionNonExclusive();

                // The drop and recreate run inside the transaction, so a failed copy rolls back to
                // the previous table.
                db.execSQL(CodiBarres.DROP_TABLE);
                db.execSQL(CodiBarres.CREATE_TABLE);
                
                try
                {
                    CodiBarres cb;
                    int count = 0;
                    while (rsData.next())
                    {
                        cb = new CodiBarres();
                        cb.populate(rsData);

                        // The table has no key or unique constraint, so repeated codes are all
                        // inserted. Any insert error throws, which skips setTransactionSuccessful.
                        db.insertOrThrow(CodiBarres.TABLE_NAME, null, cb.getContentValues());
                        count++;
                        // Integer percentage, e.g. 150 of 600 rows gives 15000 / 600 = 25.
                        Utils.sendMessage(handler, Sync.PROGRESS, count * 100 / recordCount);
                    }

                    db.setTransactionSuccessful();
                    // Set once every row was inserted without error, whatever recordCount was.
                    success = true;

                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    if (e.getMessage() != null) Log.e("CodiBarresDAO", e.getMessage());

                } finally {
                    // Runs on both paths: ends the transaction, committing or rolling back, and
                    // closes the server result set.
                    db.endTransaction();
                    rsData.close();
                }
            }

        } catch (Exception e) {
            // Any other failure, including a null codiRegistre or a query error, is reported the
            // same way and leaves success false.
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            if (e.getMessage() != null) Log.e("CodiBarresDAO", e.getMessage());
        }

        return success;
    }
}
