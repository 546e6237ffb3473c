/*
 * Reads time-band tariff exceptions from the local table and refreshes that table from a MySQL
 * source. sync first counts the remote rows, then fetches them. It drops, recreates and refills
 * the local table in one transaction, reporting progress through an optional Handler.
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

public class ExTarifaFranjaHorariaDAO {

		/**
		 * Returns the rows of one parent exception, ordered by ID. An unknown id yields an empty
		 * list.
		 */
		public  List<ExTarifaFranjaHoraria> list(String idExTarifaFranjaHoraria) {
			List<ExTarifaFranjaHoraria> list = new ArrayList<ExTarifaFranjaHoraria>();
			String order = ExTarifaFranjaHoraria.COL_ID;
			
			DbHelper dbHelper = DbHelper.getInstance();
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor=db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s", 
																ExTarifaFranjaHoraria.TABLE_NAME, 
																ExTarifaFranjaHoraria.COL_IDEXTARIFAFRANJAHORARIA, order),new String[]{idExTarifaFranjaHoraria});
			cursor.moveToFirst();

			cursor.moveToFirst();
			while (!cursor.isAfterLast()){
				ExTarifaFranjaHoraria r = new ExTarifaFranjaHoraria();
				r.populate(cursor);
				list.add(r);
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		}
		
		/**
		 * synchronized, so two syncs on the same DAO cannot interleave their drop and refill.
		 * Returns true only when the number of rows inserted equals the remote count. handler may
		 * be null for a silent run.
		 */
		public synchronized boolean sync(MySQLAccess mysql, Handler handler) {
			boolean res = false;
			if (handler != null)Utils.sendMessage(handler, Sync.NAME, "Tarifes Franges Horaries");
			try{
				int count = 0;
				int total = 0;
				ResultSet resultSet = mysql.query("SELECT " +
						"  COUNT(DETF_DETALL) AS count " +
						"FROM DETALLEXCEPCIONSTARIFESFRANJAHORARIA "
						);
				
				// The count drives the progress percentage. If it cannot be read, the sync returns
				// false before touching the local table.
				try{            
					if (resultSet != null)
						if (resultSet.next()) 
							total = MySQLAccess.getInt(resultSet,"count");
				}catch ( Exception e){
					Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
					if (e.getMessage() != null) Log.e("ExTarifaFranjaHorariaDAO", e.getMessage());
					return false;
				}
				resultSet.close();
				
				resultSet = mysql.query("SELECT "
					+ " DETF_DETALL  " + 
					",  DETF_EXCEPCIOTARIFA  " +
					",  DETF_DIASETMANA  " +
					",  DETF_HORAINICI  " + 
					",  DETF_HORAFI  " + 
					",  DETF_TARIFA  " +
					"  FROM DETALLEXCEPCIONSTARIFESFRANJAHORARIA "); 
				if (resultSet != null){
					// BUIDA TAULA
						SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
						// SQLite undoes DDL on rollback too, so a failed refill leaves the
						// previous table and its rows in place.
						db.beginTransactionNonExclusive();
						try{
							db.execSQL(ExTarifaFranjaHoraria.DROP_TABLE);
							db.execSQL(ExTarifaFranjaHoraria.CREATE_TABLE);
							while(resultSet.next())
							{
								ExTarifaFranjaHoraria e = new ExTarifaFranjaHoraria();
								e.populate(resultSet);
								db.insertWithOnConflict(ExTarifaFranjaHoraria.TABLE_NAME, null, e.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
								++count;
								// Percent done: 3 of 12 rows gives 3*100/12 = 25. Multiplying
								// before dividing stops integer division from truncating the
								// result to 0.
								if (handler != null) Utils.sendMessage(handler, Sync.PROGRESS, count*100/total);
							}
							db.setTransactionSuccessful();
							// A mismatch, for example rows added remotely between the two queries,
							// still commits but returns false.
							res = (count == total);
						}catch (Exception e){
							if (handler != null) Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
							if (e.getMessage() != null)Log.e("ExTarifaFranjaHorariaDAO", e.getMessage());
						
						} finally {
				            // recordar tancar sempre!
							db.endTransaction();
							resultSet.close();

						}
				}
			}
			catch (Exception e){
				Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
				if (e.getMessage() != null) Log.e("ExTarifaFranjaHorariaDAO", e.getMessage());
			}
			
			return res;

		}
}
