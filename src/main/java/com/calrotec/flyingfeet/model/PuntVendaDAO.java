/*
 * Reads sale points from the local PUNTSDEVENDA table and rebuilds that table from MySQL. find
 * fetches one sale point by id, and list returns all of them ordered by name. sync counts the
 * remote sale points, then drops, recreates and refills the local table in one transaction. While
 * it runs, it sends the table name, percent progress and errors to the Handler through
 * Utils.sendMessage.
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

public class PuntVendaDAO
{
	/**
	 * id must be non-null. Returns null when no row has that primary key.
	 */
	public PuntVenda find(Integer id)
	{
		String query = "SELECT * FROM " + PuntVenda.TABLE_NAME + " WHERE " + PuntVenda.COL_ID + " = ?";
		DbHelper db = DbHelper.getInstance();
		Cursor c = db.getReadableDatabase().rawQuery(query, new String[] { id.toString() });
		c.moveToFirst();

		PuntVenda pv = null;
		if(!c.isAfterLast())
		{
			pv = new PuntVenda();
			pv.populate(c);
		}

		// assegurar-se de tancar el cursor despres del us!!
		c.close();

		return pv;
	}

	// ----------------------------------------------------------------------------------------------------

	public List<PuntVenda> list()
	{
		// Returns an empty list, never null, when the table has no rows.
		List<PuntVenda> list = new ArrayList<PuntVenda>();

		String query = "SELECT * FROM " + PuntVenda.TABLE_NAME + " ORDER BY " + PuntVenda.COL_NOM;
		DbHelper db = DbHelper.getInstance();
		Cursor c = db.getReadableDatabase().rawQuery(query, null);
		c.moveToFirst();

		c.moveToFirst();

		PuntVenda pv = null;
		while(!c.isAfterLast())
		{
			pv = new PuntVenda();
			pv.populate(c);
			list.add(pv);
			c.moveToNext();
		}

		// assegurar-se de tancar el cursor despres del us!!
		c.close();

		return list;
	}

	// ----------------------------------------------------------------------------------------------------

	public synchronized boolean sync(MySQLAccess mysqldb, Handler handler)
	{	
		// Becomes true only when the copied row count equals the COUNT read first, and stays false
		// after any exception.
		boolean result = false;

		Utils.sendMessage(handler, Sync.NAME, "Punts de Venda");

		// Conta el nombre de registres
		int total = 0;

		try
		{
			// Cal calcular primer el total de registres que es sincronitzaran 
			ResultSet rsCount = mysqldb.query("SELECT                                           COUNT(PVEN_CODI) AS count                    FROM PUNTSDEVENDA                          ");
			if (rsCount != null)
			{
				try
				{
					if (rsCount.next())
						total = MySQLAccess.getInt(rsCount, "count");
				}
				catch (Exception e)
				{
					Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
					if (e.getMessage() != null) Log.e("PuntVendaDAO", e.getMessage());
					return false;
				}
			}

			rsCount.close();

			// MySQL
			ResultSet rsPuntDeVendas = mysqldb.query("SELECT                            PVEN_CODI                  ,  PVEN_NOM                   ,  IF(ISNULL(PVEN_CLIENTMANUAL) OR PVEN_CLIENTMANUAL=0, PARA_CLIENTMANUAL1, PVEN_CLIENTMANUAL) AS CLIENTTIQUETS   FROM PUNTSDEVENDA             LEFT JOIN PARAMETRES ON PARA_REGISTRE='000' ");
			if (rsPuntDeVendas != null)
			{
				SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
				// The drop, create and inserts share one transaction, so any failure rolls back to
				// the previous local table.
				db.beginTransactionNonExclusive();

				int percent = 0;
				int count   = 0;

				try
				{
					db.execSQL(PuntVenda.DROP_TABLE);
					db.execSQL(PuntVenda.CREATE_TABLE);

					while (rsPuntDeVendas.next())
					{
						PuntVenda puntDeVenda = new PuntVenda();
						puntDeVenda.populate(rsPuntDeVendas);
						db.insertWithOnConflict(PuntVenda.TABLE_NAME, null, puntDeVenda.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

						count++;

						// Integer percent with the multiply done first. With total 5 the messages
						// are 20, 40, 60, 80 and 100.
						percent = (100 * count / total);
						Utils.sendMessage(handler, Sync.PROGRESS, percent);
					}

					//  TRANSACTION SUCCESS
					db.setTransactionSuccessful();

					result = (count == total);
				}
				catch (Exception e)
				{
					Utils.sendMessage(handler, Sync.ERROR, e.getMessage());

					if (e.getMessage() != null) Log.e("PuntVendaDAO", e.getMessage());
				}
				finally
				{ // ending the transaction
					// Commits only if setTransactionSuccessful was reached. The result set is
					// closed on every path through this block.
					db.endTransaction();
					rsPuntDeVendas.close();
				}
			}
		}
		catch (Exception e)
		{
			Utils.sendMessage(handler, Sync.ERROR, e.getMessage());

			if (e.getMessage() != null) Log.e("PuntVendaDAO", e.getMessage());
		}

		return result;
	}
}
