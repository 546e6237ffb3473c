/*
 * Looks up and lists clients in the local SQLite CLIENTS table and rebuilds that table from the
 * server. find and list read through a cursor and turn each row into a Client through
 * populate(Cursor). sync counts the server clients whose CLIE_DATABAIXA is null or not positive,
 * CLIE_ACTIU is 'S' and CLIE_PRECLIENT is 'N'. It then fetches the same set with a computed name
 * and copies it in one local transaction. Every sync replaces the whole local table, dropping and
 * recreating it before inserting.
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

public class ClientDAO
{

    // Busca i retorna un client concret.
    public Client find(Integer id)
    {
        Client client = null;

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        // id must be non-null because toString is called on it, and it is passed as a bound
        // parameter.
        Cursor cursor = db.rawQuery("SELECT * FROM " + Client.TABLE_NAME + " WHERE " + Client.COL_ID + " = ?", new String[]{id.toString()});

        cursor.moveToFirst();
        // Returns null when no row has that ID; otherwise the first matching row is used.
        if (!cursor.isAfterLast())
        {
            client = new Client();
            client.populate(cursor);
        }

        cursor.close();

        return client;
    }


    // Llista els clients que compleixen una condició determinada
    public List<Client> list(String filter)
    {
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        List<Client> llista = new ArrayList<Client>();
        // The filter is wrapped in % on both sides, so it matches anywhere in NOM; an empty filter
        // matches every row with a non-null NOM. Results come sorted by NOM.
        Cursor cursor = db.rawQuery("SELECT * FROM " + Client.TABLE_NAME + " WHERE " + Client.COL_NOM
                                    + " LIKE ? ORDER BY " + Client.COL_NOM, new String[]{"%" + filter + "%"});

        cursor.moveToFirst();

        // With no matches the cursor is already after the last row, so an empty list is returned.
        while (!cursor.isAfterLast())
        {
            Client client = new Client();
            client.populate(cursor);

            llista.add(client);

            cursor.moveToNext();
        }
        cursor.close();

        return llista;
    }


    // Actualitza la taula de clients amb la informació del servidor.
    public boolean sync(MySQLAccess sql, Handler handler)
    {
        boolean success = false;

        Utils.sendMessage(handler, Sync.NAME, "Clients");

        try {
            // Divisor for the progress percentage; it stays 0 if the count query yields no row.
            int recordCount = 0;
            // Uses the same WHERE clause as the fetch below, so the percentage reaches 100 on the
            // last inserted row.
            ResultSet rsCounter = sql.query("SELECT COUNT(CLIE_CLIENT) AS count" +
                                            " FROM CLIENTS" +
                                            "  WHERE CLIE_CLIENT IS NOT NULL" +
                                            "    AND (NOT (CLIE_DATABAIXA > 0) OR CLIE_DATABAIXA IS NULL)" +
                                            "    AND (CLIE_ACTIU = 'S') AND CLIE_PRECLIENT='N' ");

            if (rsCounter != null) {
                try {
                    if (rsCounter.next()) recordCount = MySQLAccess.getInt(rsCounter, "count");
                } catch (Exception e) {
                    // A failure while reading the count returns false before the local table is
                    // touched.
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    if (e.getMessage() != null) Log.e("ClientDAO", e.getMessage());
                    return false;
                }
                rsCounter.close();
            }

            // NOMCLIENT depends on the PARAMETRES row with PARA_REGISTRE '000': when
            // PARA_TIPUSNOMCLIENTS is 'F' it is CLIE_NOMFISCAL, otherwise CLIE_NOMCOMERCIAL,
            // falling back to CLIE_NOMFISCAL when that is empty. If no such PARAMETRES row exists,
            // the LEFT JOIN leaves the flag null, the test is not true, and the second branch is
            // taken.
            ResultSet rsData = sql.query("SELECT " +
                                         "\t    CLIE_CLIENT, " +
                                         "\t    IF(PARA_TIPUSNOMCLIENTS='F'," +
                                         "\t       CLIE_NOMFISCAL, " +
                                         "\t       IF(CLIE_NOMCOMERCIAL='', CLIE_NOMFISCAL, CLIE_NOMCOMERCIAL)" +
                                         "\t    ) AS NOMCLIENT" +
                                         "   FROM CLIENTS" +
                                         "   LEFT JOIN PARAMETRES ON PARA_REGISTRE='000'" +
                                         "  WHERE CLIE_CLIENT IS NOT NULL" +
                                         "    AND (NOT (CLIE_DATABAIXA > 0) OR CLIE_DATABAIXA IS NULL)" +
                                         "    AND (CLIE_ACTIU = 'S') AND CLIE_PRECLIENT='N' ");

            if (rsData != null) {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                db.beginTransactionNonExclusive();

                // The drop and recreate run inside the transaction, so a failed copy rolls back to
                // the previous client table.
                db.execSQL(Client.DROP_TABLE);
                db.execSQL(Client.CREATE_TABLE);

                try {
                    Client client;
                    int count = 0;
                    while (rsData.next()) {
                        client = new Client();
                        client.populate(rsData);

                        // insertOrThrow turns a failed insert into an exception, which skips
                        // setTransactionSuccessful and rolls the whole rebuild back.
                        db.insertOrThrow(Client.TABLE_NAME, null, client.getContentValues());
                        count++;

                        // Integer percentage, e.g. 50 of 200 rows gives 5000 / 200 = 25.
                        Utils.sendMessage(handler, Sync.PROGRESS, count * 100 / recordCount);
                    }

                    db.setTransactionSuccessful();
                    // Set once every row was inserted without error; unlike the count check used
                    // for Botonera, it does not compare count with recordCount.
                    success = true;

                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    if (e.getMessage() != null) Log.e("ClientDAO", e.getMessage());

                } finally {
                    // Runs on both paths: ends the transaction, committing or rolling back, and
                    // closes the server result set.
                    db.endTransaction();
                    rsData.close();
                }
            }

        }
        catch (Exception e)
        {
            // Any other failure, such as a query error, is reported the same way and leaves
            // success false.
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            if (e.getMessage() != null) Log.e("ClientDAO", e.getMessage());
        }

        return success;
    }
}
