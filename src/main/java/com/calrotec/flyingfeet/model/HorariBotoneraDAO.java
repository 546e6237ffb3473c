/*
 * Keeps the local HORARIBOTONERES table in step with the remote DETALLHORARIBOTONERES table and
 * reads it back. Both list methods open a readable database from the DbHelper singleton, walk a
 * cursor ordered by ID and build HorariBotonera objects with populate(Cursor). sync counts the
 * remote rows and then fetches them all. Inside one transaction it drops and recreates the local
 * table and inserts each row, sending name, progress and error messages to the Handler.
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

public class HorariBotoneraDAO {

	public HorariBotoneraDAO() {
	}

	/**
	 * Returns every stored schedule ordered by ID, or an empty list when the table has no rows.
	 */
	public List<HorariBotonera> list() {
		List<HorariBotonera> result = new ArrayList<HorariBotonera>();
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		String selectQuery = "SELECT * FROM " + HorariBotonera.TABLE_NAME + " ORDER BY " + HorariBotonera.COL_ID;
		Cursor cursor = db.rawQuery(selectQuery, null);
		for (cursor.moveToFirst(), cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            HorariBotonera newHorariBotonera = new HorariBotonera();
			newHorariBotonera.populate(cursor);
			result.add(newHorariBotonera);
		}
		cursor.close();
		return result;
	}

    /**
     * Keeps only rows whose HORARIBOTONERA text equals the terminal's getHorariBotoneres() value,
     * bound as a parameter; mTerminal must not be null.
     */
    public List<HorariBotonera> list(Terminal mTerminal) {
        List<HorariBotonera> result = new ArrayList<HorariBotonera>();
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        String selectQuery = "SELECT * FROM " + HorariBotonera.TABLE_NAME + " WHERE "
                + HorariBotonera.COL_HORARIBOTONERA + "=?"
                + " ORDER BY " + HorariBotonera.COL_ID;
        Cursor cursor = db.rawQuery(selectQuery, new String[] {mTerminal.getHorariBotoneres()});
        for (cursor.moveToFirst(), cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            HorariBotonera newHorariBotonera = new HorariBotonera();
            newHorariBotonera.populate(cursor);
            result.add(newHorariBotonera);
        }
        cursor.close();
        return result;
    }

	/**
	 * Always replaces the whole local table rather than merging, and returns true only when the
	 * number of rows inserted equals the remote count.
	 */
	public synchronized boolean sync(MySQLAccess dbsql, Handler handler) {
		boolean result = false;
		ResultSet rs;
		Utils.sendMessage(handler, Sync.NAME, "HorariBotonera");
		try {
			String query =
					"SELECT                                            "
					+ "COUNT(DEHB_DETALL) AS count                   "
					+ "FROM DETALLHORARIBOTONERES                  ";
			rs = dbsql.query(query);
			int totalToSync = 0;
			if (rs != null) {
				try {
					if (rs.next()) {
						totalToSync = MySQLAccess.getInt(rs, "count");
					}
				} catch (Exception ex) {
					Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
					if (ex.getMessage() != null) Log.e("HorariBotoneraDAO", ex.getMessage());
					// An error while reading the count ends the sync before the local table is
					// touched.
					return result;
				}
			}
			rs.close();
			query =
					"SELECT                                            "
					+ "DEHB_DETALL                                ,  "
					+ "DEHB_HORARIBOTONERA                        ,  "
					+ "DEHB_DIASETMANA                            ,  "
					+ "DEHB_HORAINICI                             ,  "
					+ "DEHB_HORAFI                                ,  "
					+ "DEHB_BOTONERA                                 "
					+ "FROM DETALLHORARIBOTONERES                  ";
			rs = dbsql.query(query);
			if (rs != null) {
				SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
				db.beginTransactionNonExclusive();
				int total = 0;
				try {
					// The drop happens inside the transaction, so a failure during the inserts
					// rolls back to the previous table instead of leaving it empty or partial.
					db.execSQL(HorariBotonera.DROP_TABLE);
					db.execSQL(HorariBotonera.CREATE_TABLE);
					while (rs.next()) {
						HorariBotonera newHorariBotonera = new HorariBotonera();
						newHorariBotonera.populate(rs);
						db.insertWithOnConflict(HorariBotonera.TABLE_NAME, null, newHorariBotonera.getContentValues(),
								SQLiteDatabase.CONFLICT_REPLACE);
						total++;
						// Sends a whole-number percentage; after 2 of 8 rows that is 25.
						Utils.sendMessage(handler, Sync.PROGRESS, total * 100 / totalToSync);
					}
					// Commits even when more or fewer rows arrived than were counted; only the
					// return value reports the mismatch.
					db.setTransactionSuccessful();
					if (total == totalToSync) {
						result = true;
					}
				} catch (Exception ex) {
					Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
					String strMessage = ex.getMessage();
					if (strMessage != null) {
						Log.e("HorariBotoneraDAO", strMessage);
					}
				} finally {
					db.endTransaction();
					rs.close();
				}
			}
		} catch (Exception ex) {
			Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
			if (ex.getMessage() != null) Log.e("HorariBotoneraDAO", ex.getMessage());
		}
		return result;
	}
}
