/*
 * Reads and writes the local SQLite table FLYLOGS through the shared DbHelper instance. find
 * returns the row with a given ID, or null when there is none, and list returns every row sorted
 * by DATAHORA. log builds a row stamped with Utils.dataHora() and inserts it, then deletes old
 * rows, both in the same transaction. When its flag is set, log first passes the same tag and
 * message to IntercanviDAO.ordreLogs.
 */
package com.calrotec.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.Utils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class FlyLogDAO {
    public FlyLog find(Integer id) {
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT * FROM FLYLOGS WHERE ID = ?",
                new String[]{id.toString()});
        // On an empty result, moveToFirst leaves the cursor after the last row, so the check below
        // fails and null is returned.
        cursor.moveToFirst();
        FlyLog it = null;
        if (!cursor.isAfterLast()) {
            it = new FlyLog();
            it.populate(cursor);
        }
        cursor.close();
        return it;
    }

    public List<FlyLog> list() {
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        List<FlyLog> list = new ArrayList<FlyLog>();
        Cursor cursor = db
                .rawQuery(
                        "SELECT * FROM FLYLOGS ORDER BY DATAHORA",
                        null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FlyLog item = new FlyLog();
            item.populate(cursor);
            list.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * When ordre is true, the message is handed to IntercanviDAO before the local row is written,
     * so that call happens even if the local write later fails.
     */
    public void log(String tag, String msg, boolean ordre) {
        if (ordre)
            new IntercanviDAO().ordreLogs(tag, msg);
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        FlyLog flyLog = new FlyLog();
        flyLog.setDataHora(Utils.dataHora());
        flyLog.setTag(tag);
        flyLog.setMsg(msg);
        try {
            // Insert and prune share one transaction: if either throws, setTransactionSuccessful
            // is skipped and endTransaction rolls both back.
            db.beginTransactionNonExclusive();
            // Insert the new row
            db.insertWithOnConflict("FLYLOGS", null, flyLog.getContentValues(),
                    SQLiteDatabase.CONFLICT_REPLACE);
            // eliminem els antics, només deixen 2 dies
            db.delete("FLYLOGS", "DATAHORA<?",
                    new String[]{DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
                            .print(new DateTime().minusDays(2))});
            // indiquem ok transacció
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The failure is only logged and not rethrown, so callers cannot tell whether the row
            // was stored.
            Log.e("FlyLogDAO", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }
}
