/*
 * Reads terminals from the local SQLite TERMINALS table and refills that table from the remote
 * TERMINALS table. find and list only read, through the shared DbHelper instance. sync first
 * counts the remote rows, then drops, recreates and fills the local table inside one transaction,
 * and posts stage, progress and error messages to the given handler. Its return value tells the
 * caller whether exactly the counted number of rows arrived.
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

public class TerminalDAO {

    /**
     * Null when no terminal has this id, or when id is null.
     */
    public Terminal find(Integer idTerminal) {
        if (idTerminal == null) {
            return null;
        }

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        String query = "SELECT * FROM TERMINALS WHERE ID = ?";
        Cursor cursor = db.rawQuery(query, new String[]{idTerminal.toString()});

        // On an empty result moveToFirst leaves the cursor past the end, so the check below
        // returns null; if several rows share the id, only the first is used.
        cursor.moveToFirst();

        Terminal terminal = null;
        if (!cursor.isAfterLast()) {
            terminal = new Terminal();
            terminal.populate(cursor);
        }

        cursor.close();

        return terminal;
    }

    public List<Terminal> list() {
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        List<Terminal> terminals = new ArrayList<>();

        // ID breaks ties between terminals with the same NOM, so the order is repeatable.
        String query = "SELECT * FROM TERMINALS ORDER BY NOM, ID";
        Cursor cursor = db.rawQuery(query, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Terminal terminal = new Terminal();
            terminal.populate(cursor);
            terminals.add(terminal);
            cursor.moveToNext();
        }

        cursor.close();

        return terminals;
    }

    public boolean sync(MySQLAccess mySQLAccess, Handler progressHandler) {

        boolean endTransaction = false;

        Utils.sendMessage(progressHandler, Sync.NAME, "Terminals");

        try {
            int count = 0;
            // The count is read first so that progress can be sent as a percentage; if this query
            // returns null, count stays 0.
            ResultSet rsCount = mySQLAccess.query("SELECT COUNT(TERM_TERMINAL) AS count FROM TERMINALS");
            if (rsCount != null) {
                if (rsCount.next()) {
                    count = MySQLAccess.getInt(rsCount, "count");
                }
                rsCount.close();
            }

            String strQuery = "SELECT                               " +
                    "TERM_TERMINAL                   , " +
                    "TERM_NOM                        , " +
                    "TERM_IDBOTONERA                 , " +
                    "TERM_IMPRIMIRTPV                , " +
                    "TERM_IDBOTONERACOBRAR           , " +
                    "TERM_TARIFA                     , " +
                    "TERM_IDARTICLEAUTO              , " +
                    "TERM_MENJADORDEFECTE            , " +
                    "TERM_HORARIBOTONERES            , " +
                    "TERM_IMPRIMIRCUINAALCOBRAR      , " +
                    "TERM_CLIENTSFLYINGFEET            " +
                    "FROM TERMINALS";
            ResultSet rs = mySQLAccess.query(strQuery);

            // A null result set leaves the local table untouched, and the method returns false.
            if (rs != null) {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                // Drop, recreate and inserts share this transaction, so a failure in any of them
                // rolls back to the previous table, DDL included.
                db.beginTransactionNonExclusive();

                try {
                    // TERMINALS has no primary key, so it is rebuilt instead of replaced row by row.
                    db.execSQL(Terminal.DROP_TABLE);
                    db.execSQL(Terminal.CREATE_TABLE);

                    int i = 0;
                    while (rs.next()) {
                        Terminal terminal = new Terminal();
                        terminal.populate(rs);
                        // insertOrThrow turns a failed insert into an exception, which aborts the
                        // whole rebuild instead of skipping the row.
                        db.insertOrThrow(Terminal.TABLE_NAME, null, terminal.getContentValues());

                        i++;
                        // Multiplying before dividing keeps an integer percentage: row 3 of 4
                        // gives 300 / 4 = 75, where 3 / 4 * 100 would give 0.
                        Utils.sendMessage(progressHandler, Sync.PROGRESS, 100 * i / count);
                    }

                    db.setTransactionSuccessful();
                    // The rebuild is committed whether or not the counts match; the return value
                    // only reports that a different number of rows arrived than was counted.
                    endTransaction = i == count;
                } catch (Exception e) {
                    Utils.sendMessage(progressHandler, Sync.ERROR, e.getMessage());
                    Log.e("TerminalDAO", "" + e.getMessage());
                } finally {
                    db.endTransaction();
                    rs.close();
                }
            }
        } catch (Exception e) {
            Utils.sendMessage(progressHandler, Sync.ERROR, e.getMessage());
            Log.e("TerminalDAO", "" + e.getMessage());
        }

        return endTransaction;
    }
}
