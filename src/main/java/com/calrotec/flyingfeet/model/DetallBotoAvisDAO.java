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

/**
 * Data access for the local DETALLBOTONSAVISOS table, read by button id and rebuilt from the MySQL
 * table of the same name.
 */
public class DetallBotoAvisDAO {

	/**
	 * Returns all detail rows for one botoAvis, or an empty list. botoAvis must not be null
	 * because it is turned into the query argument.
	 */
	public List<DetallBotoAvis> list(Integer botoAvis) {

		// Inicialitza
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

		List<DetallBotoAvis> detalls = new ArrayList<>();

		// Fer la consulta
		Cursor cursor = db.rawQuery("SELECT * FROM " + DetallBotoAvis.TABLE_NAME
				+ " WHERE " + DetallBotoAvis.COL_BOTOAVIS + " = ?", new String[] { botoAvis.toString() });
		cursor.moveToFirst();

		// Moure's al primer element
		cursor.moveToFirst();

		// Mentres hi hagi elements a la cursor
		while (!cursor.isAfterLast()) {

			// Crea el nou objecte amb els valors
			DetallBotoAvis g = new DetallBotoAvis();
			g.populate(cursor);

			detalls.add(g);

			cursor.moveToNext();
		}

		cursor.close();

		// Retorna la llista
		return detalls;
	}

	/**
	 * Copies the whole remote table and returns true only when the inserted rows equal the remote
	 * COUNT(*). It is synchronized so two rebuilds cannot overlap.
	 */
	public synchronized boolean sync(MySQLAccess mysqlAccess, Handler handler) {

        boolean ret = false;

        // Notifica el que s'estan recuperant els detalls dels botons d'avisos
        if (handler != null)
            Utils.sendMessage(handler, Sync.NAME, "Detall botons avisos");

        try {
            // Compta quantes hi ha
            String sql = "SELECT COUNT(*) AS count FROM " + DetallBotoAvis.TABLE_NAME;
            ResultSet rs = mysqlAccess.query(sql);
            int count = 0;
            if (rs != null && rs.next()) {
                count = mysqlAccess.getInt(rs, "count");
            }
            rs.close();

            // Recupera les dades
            sql = "SELECT * FROM " + DetallBotoAvis.TABLE_NAME;
            rs = mysqlAccess.query(sql);
            if (rs != null) {
                // Prepara per borrar la taula i crear-la un altra cop
                SQLiteDatabase db = DbHelper.getInstance()
                        .getWritableDatabase();

                // If any step throws, the drop, create and inserts are rolled back together by
                // endTransaction.
                db.beginTransactionNonExclusive();

                try {

                    // Borra i crea la taula
                    db.execSQL(DetallBotoAvis.DROP_TABLE);
                    db.execSQL(DetallBotoAvis.CREATE_TABLE);

                    // Recupera els camps
                    int counter = 0;
                    while (rs.next()) {

                        // Crea el nou objecte amb els valors
                        DetallBotoAvis g = new DetallBotoAvis();
                        g.populate(rs);

                        db.insertWithOnConflict(DetallBotoAvis.TABLE_NAME, null,
                                g.getContentValues(),
                                SQLiteDatabase.CONFLICT_REPLACE);
                        // Progress is an integer percentage, e.g. 5 of 20 rows gives 25.
                        counter++;

                        // Notifica el progres
                        if (handler != null)
                            Utils.sendMessage(handler, Sync.PROGRESS,
                                    counter * 100 / count);

                    }

                    // Marca com a Commit i tanca la base de dades
                    db.setTransactionSuccessful();

                    // The transaction commits even when the counts differ, but then the result is
                    // false.
                    ret = counter == count;

                } catch (Exception ex) {
                    if (handler != null)
                        Utils.sendMessage(handler, Sync.ERROR,
                            ex.getMessage());
                    if ( ex.getMessage() != null)
                        Log.e("DetallBotonsAvisosDAO", ex.getMessage());
                } finally {
                    db.endTransaction();
                    rs.close();
                }
            }

        } catch (Exception ex) {
            Utils.sendMessage(handler, Sync.ERROR,
                    ex.getMessage());
            if (ex.getMessage() != null) Log.e("DetallBotonsAvisosDAO", ex.getMessage());
        }

		return ret;
	}
}
