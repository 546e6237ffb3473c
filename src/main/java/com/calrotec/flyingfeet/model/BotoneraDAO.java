/*
 * Reads Botonera rows from the local SQLite BOTONERES table and refreshes that table from a MySQL
 * server. list walks a cursor over the whole table sorted by DESCRIPCIO and builds one Botonera
 * per row. sync first asks the server how many type 'A' rows match, so progress can be reported as
 * a percentage, then fetches those rows and writes them inside one local transaction. With full
 * set, the local table is dropped and recreated before the copy; otherwise only rows whose
 * BOTO_UPDATE is later than the last-update stamp from Params are fetched and upserted.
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

public class BotoneraDAO
{

    // Llista l'informació de la taula botoneres
    public List<Botonera> list()
    {
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        List<Botonera> list = new ArrayList<Botonera>();
        Cursor cursor = db.rawQuery("SELECT * FROM BOTONERES ORDER BY DESCRIPCIO", null);

        cursor.moveToFirst();
        cursor.moveToFirst();

        // An empty table leaves the cursor after the last row straight after moveToFirst, so the
        // loop is skipped and an empty list is returned.
        while (!cursor.isAfterLast())
        {
            Botonera bot = new Botonera();
            bot.populate(cursor);

            list.add(bot);

            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }


    // Sincronitza la taula de botoneres.
    public synchronized boolean sync(MySQLAccess sql, Handler handler, boolean full)
    {
        // Stays false unless the copy finishes without an exception and the number of inserted
        // rows equals the server's count.
        boolean success = false;

        // Tells the handler which table is being synced before any query runs, so the progress
        // messages that follow refer to it.
        Utils.sendMessage(handler, Sync.NAME, "Botonera");

        try {
            ResultSet rsCodes;
            // Divisor for the progress percentage; it stays 0 if the count query returns no row.
            int recordCount = 0;

            // Conta les Botoneres
            if (full) {
                // Full mode counts every type 'A' row, and incremental mode adds the BOTO_UPDATE
                // filter against the Params stamp, so each count matches the fetch below in the
                // same mode.
                rsCodes =
                        sql.query("SELECT                                           COUNT(BOTO_CODI) AS count                    FROM BOTONERES                              WHERE BOTO_TIPUS='A'                        ");
            }
            else {
                rsCodes =
                        sql.query("SELECT                                           COUNT(BOTO_CODI) AS count                    FROM BOTONERES                              WHERE BOTO_TIPUS='A'                         AND BOTO_UPDATE > '"
                                + Params.getInstance().getUltimaActualitzacio(null) + "'");
            }

            if (rsCodes != null) {
                try {
                    if (rsCodes.next()) {
                        recordCount = MySQLAccess.getInt(rsCodes, "count");
                    }
                } catch (Exception e) {
                    // A failure while reading the count ends the sync with false before anything
                    // local is touched.
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    if (e.getMessage() != null) Log.e("BotoneraDAO", e.getMessage());
                    return false;
                }
            }
            rsCodes.close();

            // Obté la llista de Botoneres
            if (full) {
                // Same filter as the count query, now selecting the columns that populate reads.
                rsCodes =
                        sql.query("SELECT                            BOTO_CODI                  ,  BOTO_DESCRIPCIO               FROM BOTONERES               WHERE BOTO_TIPUS='A'         ");
            }
            else {
                rsCodes =
                        sql.query("SELECT                            BOTO_CODI                  ,  BOTO_DESCRIPCIO               FROM BOTONERES               WHERE BOTO_TIPUS='A'          AND BOTO_UPDATE > '"
                                + Params.getInstance().getUltimaActualitzacio(null) + "'");
            }

            if (rsCodes != null) {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                // All local changes, including the drop and recreate, sit in one transaction; if
                // any step throws, setTransactionSuccessful is skipped and endTransaction rolls
                // everything back.
                db.beginTransactionNonExclusive();

                try {
                    if (full) {
                        // In full mode the table is rebuilt empty, so rows no longer returned by
                        // the server are not kept; the new schema makes ID the primary key.
                        db.execSQL("DROP TABLE BOTONERES");
                        db.execSQL("CREATE TABLE BOTONERES(ID INTEGER PRIMARY KEY, DESCRIPCIO TEXT)");
                    }

                    Botonera bot;
                    int count = 0;
                    while (rsCodes.next()) {
                        bot = new Botonera();
                        bot.populate(rsCodes);

                        // CONFLICT_REPLACE lets an incremental run overwrite a row that already
                        // has the same key instead of failing.
                        db.insertWithOnConflict("BOTONERES", null, bot.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                        count++;

                        // Integer percentage, e.g. 3 of 8 rows gives 300 / 8 = 37.
                        Utils.sendMessage(handler, Sync.PROGRESS, count * 100 / recordCount);
                    }

                    db.setTransactionSuccessful();
                    // The transaction commits even when the counts differ, but true is returned
                    // only when they match, e.g. 8 inserted of 8 counted.
                    if (count == recordCount) success = true;
                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    if (e.getMessage() != null) Log.e("BotoneraDAO", e.getMessage());

                } finally {
                    // Runs on both paths: ends the transaction, committing or rolling back, and
                    // closes the server result set.
                    db.endTransaction();
                    rsCodes.close();
                }
            }

        } catch (Exception e) {
            // Any other failure, such as a query error, is reported the same way and leaves
            // success false.
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            if (e.getMessage() != null) Log.e("BotoneraDAO", e.getMessage());
        }

        return success;
    }

}
