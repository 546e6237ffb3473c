/*
 * Reads discount rows for the current terminal from the local SQLite table DESCOMPTES and rebuilds
 * that table from a MySQL database. find and list both open the shared DbHelper database and
 * filter on the terminal id taken from Params, so they see only rows stored with that terminal's
 * id. sync queries MySQL twice, first for a row count and then for the rows themselves. It then
 * drops and recreates DESCOMPTES inside one transaction and posts name, progress and error
 * messages to an optional Handler.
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

public class DescompteDAO {

	/**
	 * Needs a non-null id; returns null when no row matches both the id and the current terminal.
	 */
	public Descompte find(Integer id) {

		// Inicialitza
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

		// Fes la consulta per id i terminal
		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM DESCOMPTES WHERE ID = ? AND IDTERMINAL=?",
						new String[] { id.toString(),
								Params.getInstance().getTerminalActual().getId().toString() });
		cursor.moveToFirst();

		Descompte descompte = null;

		// On an empty result, moveToFirst leaves the cursor after the last row, so this check is
		// what tells an empty result apart.
		if (!cursor.isAfterLast()) {
			descompte = new Descompte();
			descompte.populate(cursor);
		}

		cursor.close();

		return descompte;

	}

    /**
     * Returns an empty list rather than null when the terminal has no rows; entries come sorted by
     * VALOR ascending.
     */
    public List<Descompte> list() {

        // Inicialitza
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        List<Descompte> descomptes = new ArrayList<Descompte>();

        // Fer la consulta
        Cursor cursor = db.rawQuery("SELECT * FROM DESCOMPTES WHERE IDTERMINAL=? ORDER BY VALOR",
        		new String[] { Params.getInstance().getTerminalActual().getId().toString() });
        cursor.moveToFirst();

        // Moure's al primer element
        cursor.moveToFirst();

        // Mentres hi hagi elements a la cursor
        while (!cursor.isAfterLast()) {

            // Crea el nou objecte amb els valors
        	Descompte descompte = new Descompte();
            descompte.populate(cursor);

            descomptes.add(descompte);

            cursor.moveToNext();

        }

        cursor.close();

        // Retorna la llista
        return descomptes;
    }
	
	/**
	 * Synchronized on the DAO instance, so two calls cannot interleave their drop, create and
	 * inserts. Returns true only when the rows inserted equal the count from the first query; any
	 * exception, or a null row query, leaves it false.
	 */
	public synchronized boolean sync(MySQLAccess mysqlAccess, Handler handler, Integer idTerminal, Integer idTerminalPare ) {

		boolean ret = false;

		String sql = "";
		// Notifica el que s'estan recuperant els descomptes
		if ( handler != null)
			Utils.sendMessage(handler, Sync.NAME, "Descomptes");

		try {
			// Compta quants descomptes existeixen
			sql = "SELECT                                                          COUNT(BOOP_CODI) as count                                  FROM TERMINALS                                              LEFT JOIN BOTONERES ON BOTO_CODI = TERM_TPVBOTONERAOPCIONS \tLEFT JOIN BOTONERADETALL ON BOTO_CODI = BODE_CODIBOTONERA   LEFT JOIN BOTONSOPCIONS ON BODE_CODIBOTO = BOOP_CODI        WHERE ( TERM_TERMINAL="
					+ idTerminal.toString();
			// With a parent terminal, rows of either terminal qualify; the row query below repeats
			// this filter so both queries agree on the count.
			if (idTerminalPare != null)
				sql = sql + " OR TERM_TERMINAL="	+ idTerminalPare.toString();
			sql = sql + "  ) AND BOOP_TIPUS='D'";
			ResultSet rs = mysqlAccess.query(sql);
			int count = 0;
			if (rs != null && rs.next()) {
				count = mysqlAccess.getInt(rs, "count");
			}
			rs.close();

			// Recupera tots els descomptes
			sql = "SELECT                                                          BOOP_CODI                                                ,  BOOP_DESCRIPCIO                                          ,  BOOP_IMATGE                                              ,  BOOP_VALORNUMERIC                                        ,  TERM_TERMINAL                                              FROM TERMINALS                                              LEFT JOIN BOTONERES ON BOTO_CODI = TERM_TPVBOTONERAOPCIONS \tLEFT JOIN BOTONERADETALL ON BOTO_CODI = BODE_CODIBOTONERA   LEFT JOIN BOTONSOPCIONS ON BODE_CODIBOTO = BOOP_CODI        WHERE (TERM_TERMINAL="
					+ idTerminal.toString();
			if (idTerminalPare != null)
				sql = sql + " OR TERM_TERMINAL="	+ idTerminalPare.toString();
			sql = sql + ") AND BOOP_TIPUS='D'";
			rs = mysqlAccess.query(sql);

			if (rs != null) {

				// Prepara per borrar la taula i crear-la un altra cop
				SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
				// Dropping, creating and inserting all run in this transaction, so on failure the
				// rollback in endTransaction restores the old DESCOMPTES table.
				db.beginTransactionNonExclusive();

				try {
					db.execSQL("DROP TABLE DESCOMPTES");
					db.execSQL("CREATE TABLE DESCOMPTES(ID INTEGER, DESCRIPCIO TEXT, IMATGE TEXT, VALOR DECIMAL, IDTERMINAL INTEGER)");

					// Recupera els camps
					int counter = 0;
					while (rs.next()) {

						// Crea el nou objecte amb els valors
						Descompte descompte = new Descompte();
						descompte.populate(rs);

						// The recreated table declares no key, so CONFLICT_REPLACE never fires and
						// each fetched row adds a row, duplicates included.
						db.insertWithOnConflict("DESCOMPTES", null,
								descompte.getContentValues(),
								SQLiteDatabase.CONFLICT_REPLACE);

						// After this increment, progress is a whole percentage: with count 12, the
						// third row sends 3 * 100 / 12 = 25.
						counter++;

						// Notifica el progres
						if ( handler != null)
							Utils.sendMessage(handler, Sync.PROGRESS, counter * 100 / count);
					}

					// Marca com a Commit i tanca la base de dades
					db.setTransactionSuccessful();

					// A differing total still commits the rows but reports false; for example, 11
					// inserted against 12 counted gives false.
					ret = counter == count;

				} catch (Exception ex) {
					if ( handler != null)
						Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
					if ( ex.getMessage()!= null)
						Log.e("DescompteDAO", ex.getMessage());
				} finally {
					// Commits only if setTransactionSuccessful ran; otherwise the drop, create and
					// inserts are undone.
					db.endTransaction();
					rs.close();
				}
			}

		} catch (Exception ex) {
			Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
			if (ex.getMessage() != null) Log.e("DescompteDAO", ex.getMessage());
		}

		return ret;
	}
}
