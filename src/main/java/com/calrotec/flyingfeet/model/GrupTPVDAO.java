/*
 * Reads and refreshes the local SQLite GRUPSTPV table, whose rows are keyed by ID and IDBOTONERA
 * and carry a parent (PARE) and a sort order (ORDRE). Each find and list method opens a readable
 * handle from the shared DbHelper singleton and binds its arguments as query parameters. It builds
 * GrupTPV objects through populate(Cursor) and closes the cursor before returning. sync pulls rows
 * from the remote GRUPSTPV table through MySQLAccess, reports name, progress and errors to the
 * Handler, and writes the rows locally inside one transaction. Its board filter comes from the
 * local HORARIBOTONERES table, so it depends on what HorariBotoneraDAO.sync last stored there.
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

public class GrupTPVDAO {

	public GrupTPVDAO() {
	}

	/**
	 * Returns the row that matches both the ID and the board, or null when none does; only the
	 * cursor's first row is read.
	 */
	public GrupTPV find(Integer id, Integer newIdBotonera) {
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		GrupTPV result = null;
		String selectQuery = "SELECT * FROM GRUPSTPV WHERE "
				+ "ID = ?"
				+ " AND "
				+ "IDBOTONERA=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { id.toString(), newIdBotonera.toString() });
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			result = new GrupTPV();
			result.populate(cursor);
		}
		cursor.close();
		return result;
	}

	/**
	 * Looks up by article code within one board and returns whichever matching row the cursor
	 * yields first, or null. Neither argument may be null, since each is turned into a bind string
	 * with toString().
	 */
	public GrupTPV find(String idArticle, Integer newIdBotonera) {
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		GrupTPV result = null;
		String selectQuery = "SELECT * FROM GRUPSTPV WHERE "
				+ "IDARTICLE = ?"
				+ " AND "
				+ "IDBOTONERA=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { idArticle.toString(), newIdBotonera.toString() });
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			result = new GrupTPV();
			result.populate(cursor);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Uses the same match as find(String, Integer) but reads only column 0, the ID, so no GrupTPV
	 * is built; returns null when nothing matches.
	 */
	public Integer findIDGrupTPV(String idArticle, Integer newIdBotonera) {
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		Integer result = null;
		String selectQuery = "SELECT ID FROM GRUPSTPV WHERE "
				+ "IDARTICLE = ?"
				+ " AND "
				+ "IDBOTONERA=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { idArticle.toString(), newIdBotonera.toString() });
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns the children of one parent on one board, sorted by ORDRE, or an empty list. The bind
	 * array lists PARE before IDBOTONERA to follow the placeholder order.
	 */
	public List<GrupTPV> list(Integer newIdBotonera, Integer newPare) {
		List<GrupTPV> result = new ArrayList<GrupTPV>();
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		String selectQuery = "SELECT * FROM GRUPSTPV WHERE "
				+ "PARE=?"
				+ " AND "
				+ "IDBOTONERA=?"
				+ " ORDER BY "
				+ "ORDRE";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { newPare.toString(), newIdBotonera.toString() });
		for (cursor.moveToFirst(), cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			GrupTPV newGrupTPV = new GrupTPV();
			newGrupTPV.populate(cursor);
			result.add(newGrupTPV);
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns true only when the number of rows inserted equals the remote count taken first. With
	 * xTotal the local table is dropped and rebuilt; otherwise fetched rows are upserted by ID and
	 * local rows that were not fetched stay.
	 */
	public synchronized boolean sync(MySQLAccess dbsql, Handler handler, boolean xTotal, Integer newIdRegistre, Integer newIdExRegistre) {
		boolean result = false;
		ResultSet rs;
		Utils.sendMessage(handler, Sync.NAME, "Grups TPV");
		try {
            // The count query and the data query below must build the same WHERE clause, or the
            // progress percentage and the success check compare different row sets.
            String query =
                    "SELECT "
                            + "COUNT(GTPV_DETALL) AS count"
                            + " FROM GRUPSTPV "
                            + "WHERE GTPV_REGISTRE =  "+newIdRegistre.toString();
            if (newIdExRegistre!=null){
                query+=" OR GTPV_REGISTRE = "+newIdExRegistre.toString();
            }

            // Each locally stored board schedule adds its IDBOTONERA as another accepted
            // GTPV_REGISTRE value. For registre 5, no ex-registre and boards 7 and 9, the clause
            // becomes GTPV_REGISTRE = 5 OR GTPV_REGISTRE = 7 OR GTPV_REGISTRE = 9.
            List<HorariBotonera> pHorarisBotoneres = new HorariBotoneraDAO().list();
            if (pHorarisBotoneres!=null) {
                for (HorariBotonera dataI : pHorarisBotoneres) {
                    query+=" OR GTPV_REGISTRE = " + dataI.getIdBotonera().toString();
                }
            }
			rs = dbsql.query(query);
			int totalToSync = 0;
			if (rs != null) {
				try {
					if (rs.next()) {
						totalToSync = MySQLAccess.getInt(rs, "count");
					}
				} catch (Exception ex) {
					Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
					if (ex.getMessage() != null) Log.e("GrupTPVDAO", ex.getMessage());
					// Returning here skips the data query and every local write, so the table
					// keeps its previous content.
					return result;
				}
			}
			rs.close();
			query =
                    "SELECT                            "
                            +"GTPV_DETALL                ,  "
                            +"GTPV_REGISTRE              ,  "
                            +"GTPV_ARTICLE               ,  "
                            +"GTPV_DESCRIPCIO            ,  "
                            +"GTPV_DESCRIPCIOCURTA1      ,  "
                            +"GTPV_DESCRIPCIOCURTA2      ,  "
                            +"GTPV_DESCRIPCIOCURTA3      ,  "
                            +"GTPV_PARE                  ,  "
                            +"GTPV_NIVELL                ,  "
                            +"GTPV_ESCARPETA             ,  "
                            +"GTPV_IMATGE                ,  "
                            +"GTPV_ORDRE                 ,  "
                            +"GTPV_PLATFIX               ,  "
                            +"GTPV_TARIFAPREDETERMINADA  ,  "
                            +"GTPV_PREUIVA1              ,  "
                            +"GTPV_PREUIVA2              ,  "
                            +"GTPV_PREUIVA3              ,  "
                            +"GTPV_PREUIVA4              ,  "
                            +"GTPV_PREUIVA5              ,  "
                            +"GTPV_COMPLEMENTARTICLE     ,  "
                            +"GTPV_COLOR                 ,  "
                            +"GTPV_COLORTEXT             ,  "
                            +"GTPV_IMPRESSORACUINA         "
                            +"FROM GRUPSTPV                 "
                            +"WHERE GTPV_REGISTRE =        "+newIdRegistre.toString();
            if (newIdExRegistre!=null){
                query+=" OR GTPV_REGISTRE = "+newIdExRegistre.toString();
            }
            if (pHorarisBotoneres!=null) {
                for (HorariBotonera dataI : pHorarisBotoneres) {
                    query += " OR GTPV_REGISTRE = " + dataI.getIdBotonera().toString();
                }
            }
			rs = dbsql.query(query);
			if (rs != null) {
				SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
				// All writes, including the drop and recreate, share this transaction. If anything
				// throws before setTransactionSuccessful, endTransaction rolls back and the
				// previous table remains.
				db.beginTransactionNonExclusive();
				int total = 0;
				try {
					if (xTotal) {
						db.execSQL("DROP TABLE GRUPSTPV");
						// The rebuilt schema makes ID the primary key, which is what lets
						// CONFLICT_REPLACE below overwrite a row with the same ID instead of
						// failing.
						db.execSQL("CREATE TABLE GRUPSTPV(ID INTEGER PRIMARY KEY, IDBOTONERA INTEGER, IDARTICLE TEXT, DESCRIPCIO TEXT, DESCRIPCIOCURTA1 TEXT, DESCRIPCIOCURTA2 TEXT, DESCRIPCIOCURTA3 TEXT, PARE INTEGER, NIVELL INTEGER, CARPETA TEXT, IMATGE TEXT, ORDRE INTEGER, PLATFIX INTEGER, TARIFAPREDETERMINADA TEXT, PREU1 DECIMAL, PREU2 DECIMAL, PREU3 DECIMAL, PREU4 DECIMAL, PREU5 DECIMAL, IDCOMPLEMENT INTEGER, COLOR INTEGER, COLORTEXT INTEGER, IMPRESSORACUINA TEXT)");
					}
					while (rs.next()) {
						GrupTPV newGrupTPV = new GrupTPV();
						newGrupTPV.populate(rs);
						db.insertWithOnConflict("GRUPSTPV", null, newGrupTPV.getContentValues(),
								SQLiteDatabase.CONFLICT_REPLACE);
						total++;
						// Progress is a whole-number percentage of the remote count: after 3 of 12
						// rows it sends 25.
						Utils.sendMessage(handler, Sync.PROGRESS, total * 100 / totalToSync);
					}
					// The transaction commits even when the inserted total differs from the count;
					// the mismatch only makes the method return false.
					db.setTransactionSuccessful();
					if (total == totalToSync) {
						result = true;
					}
				} catch (Exception ex) {
					Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
					String strMessage = ex.getMessage();
					if (strMessage != null) {
						Log.e("GrupTPVDAO", strMessage);
					}
				} finally {
					db.endTransaction();
					rs.close();
				}
			}
		} catch (Exception ex) {
			Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
			if (ex.getMessage() != null) Log.e("GrupTPVDAO", ex.getMessage());
		}
		return result;
	}
}
