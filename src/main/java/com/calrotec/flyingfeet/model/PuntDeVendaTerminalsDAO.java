/*
 * Reads and writes the local PUNTSDEVENDATERMINALS link table and rebuilds it from MySQL. find
 * returns the first link for a sale point code, and list returns all links ordered by that code.
 * listTerminals joins one sale point's links to the local TERMINALS table and returns Terminal
 * objects ordered by name, then id. persist, update and delete each wrap a single SQLite write in
 * its own transaction and log failures instead of throwing. sync counts the remote rows, then
 * drops, recreates and refills the local table in one transaction while reporting percent progress
 * to an optional Handler.
 */
package com.calrotec.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.MySQLAccess;
import com.calrotec.flyingfeet.etc.Utils;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class PuntDeVendaTerminalsDAO
{
	/**
	 * Message codes that sync hands to Utils.sendMessage: NAME announces the table, PROGRESS
	 * carries a percent and ERROR carries an exception message.
	 */
	public final static int NAME     = 0;
	public final static int PROGRESS = 1;
	public final static int ERROR    = 3;

	// ----------------------------------------------------------------------------------------------------

	public PuntDeVendaTerminals find(Integer codiPuntDeVenda)
	{
		// codiPuntDeVenda must be non-null because it is turned into a string for the bound
		// argument. When a sale point has several terminals, only the first row the cursor returns
		// is used.
		String query = "SELECT * FROM " + PuntDeVendaTerminals.TABLE_NAME + " WHERE " + PuntDeVendaTerminals.COL_PVTE_PUNTDEVENDA + " = ?";
		DbHelper db = DbHelper.getInstance();
		Cursor c = db.getReadableDatabase().rawQuery(query, new String[] { codiPuntDeVenda.toString() });
		c.moveToFirst();

		PuntDeVendaTerminals pvt = null;
		// The result is null when the sale point has no link.
		if(!c.isAfterLast())
		{
			pvt = new PuntDeVendaTerminals();
			pvt.populate(c);
		}

		// assegurar-se de tancar el cursor despres del us!!
		c.close();

		return pvt;
	}
	
	// ----------------------------------------------------------------------------------------------------

	public List<PuntDeVendaTerminals> list()
	{
		// Returns an empty list, never null, when the table has no rows.
		List<PuntDeVendaTerminals> list = new ArrayList<PuntDeVendaTerminals>();

		String query = "SELECT * FROM " + PuntDeVendaTerminals.TABLE_NAME + " ORDER BY " + PuntDeVendaTerminals.COL_PVTE_PUNTDEVENDA;
		DbHelper db = DbHelper.getInstance();
		Cursor c = db.getReadableDatabase().rawQuery(query, null);
		c.moveToFirst();

		c.moveToFirst();

		PuntDeVendaTerminals pvt = null;
		while(!c.isAfterLast())
		{
			pvt = new PuntDeVendaTerminals();
			pvt.populate(c);
			list.add(pvt);
			c.moveToNext();
		}

		// assegurar-se de tancar el cursor despres del us!!
		c.close();

		return list;
	}
	
	// ----------------------------------------------------------------------------------------------------

	public List<Terminal> listTerminals(Integer codiPuntDeVenda)
	{
		List<Terminal> list = new ArrayList<Terminal>();

		StringBuilder sbQuery = new StringBuilder();

		// The LEFT JOIN keeps links whose terminal id has no TERMINALS row, and the selected
		// TERMINALS columns then come back as NULL for that row.
		sbQuery.append("   SELECT TERMINALS.* FROM " + PuntDeVendaTerminals.TABLE_NAME + " ");
		sbQuery.append("   LEFT JOIN TERMINALS ON TERMINALS.ID=" + PuntDeVendaTerminals.COL_PVTE_TERMINAL);
		sbQuery.append("   WHERE " + PuntDeVendaTerminals.COL_PVTE_PUNTDEVENDA + "=?");
		sbQuery.append("   ORDER BY TERMINALS.NOM, TERMINALS.ID ");

		DbHelper db = DbHelper.getInstance();
		// The sale point code is bound as a parameter rather than concatenated into the SQL.
		Cursor c = db.getReadableDatabase().rawQuery(sbQuery.toString(), new String[] { codiPuntDeVenda.toString() });
		c.moveToFirst();

		c.moveToFirst();

		Terminal t = null;
		while(!c.isAfterLast())
		{
			t = new Terminal();
			t.populate(c);
			list.add(t);
			c.moveToNext();
		}

		// assegurar-se de tancar el cursor despres del us!!
		c.close();

		return list;
	}

	// ----------------------------------------------------------------------------------------------------

	public void persist(PuntDeVendaTerminals puntDeVentaTerminals)
	{
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

		try
		{
			db.beginTransactionNonExclusive();

			// The table declares no unique key, so this insert adds a new row each time instead of
			// replacing an existing pair.
			db.insertWithOnConflict(PuntDeVendaTerminals.TABLE_NAME, null, puntDeVentaTerminals.getContentValues(), android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.e("PuntDeVendaTerminalsDAO", e.getMessage());
		}
		finally
		{
			// A failed write is rolled back here and only logged, so the caller gets no signal
			// that it failed.
			db.endTransaction();
		}
	}

	// ----------------------------------------------------------------------------------------------------

	public void update(PuntDeVendaTerminals puntDeVentaTerminals)
	{
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

		try
		{
			// Rows are matched on both the sale point and terminal codes, so the update writes
			// those same values back. Both getters must return non-null values for the toString
			// calls.
			db.beginTransactionNonExclusive();

			// =============================================================
			// SQLite                                             TABLE_NAME
			// -------------------------------------------------------------
			db.update(PuntDeVendaTerminals.TABLE_NAME,
					  puntDeVentaTerminals.getContentValues(),
					  PuntDeVendaTerminals.COL_PVTE_PUNTDEVENDA + "=? AND " + PuntDeVendaTerminals.COL_PVTE_TERMINAL + "=?",
					  new String[] { puntDeVentaTerminals.getPVTE_PUNTDEVENDA().toString(),
					                 puntDeVentaTerminals.getPVTE_TERMINAL().toString() });
			// =============================================================

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.e("PuntDeVendaTerminalsDAO", e.getMessage());
		}
		finally
		{
			db.endTransaction();
		}
	}

	// ----------------------------------------------------------------------------------------------------

	public void delete(PuntDeVendaTerminals puntDeVentaTerminals)
	{
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

		try
		{
			db.beginTransactionNonExclusive();

			// Removes every row holding exactly this pair, including duplicates.
			db.delete(PuntDeVendaTerminals.TABLE_NAME, PuntDeVendaTerminals.COL_PVTE_PUNTDEVENDA + " = ? AND " + PuntDeVendaTerminals.COL_PVTE_TERMINAL + " = ? ", new String[] { puntDeVentaTerminals.getPVTE_PUNTDEVENDA().toString(), puntDeVentaTerminals.getPVTE_TERMINAL().toString() });

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.e("PuntDeVendaTerminalsDAO", e.getMessage());
		}
		finally
		{
			db.endTransaction();
		}
	}

	// ----------------------------------------------------------------------------------------------------

	public boolean sync(MySQLAccess mysqldb, Handler handler)
	{	
		// Becomes true only when the number of rows copied equals the remote count read
		// beforehand.
		boolean result = false;

		if (handler != null)
			Utils.sendMessage(handler, NAME, PuntDeVendaTerminals.TABLE_NAME);

		// Conta el nombre de registres
		int total = 0;

		try
		{
			// Cal calcular primer el total de registres que es sincronitzaran 
			ResultSet rsCount = mysqldb.query("SELECT COUNT(*) AS count FROM " + PuntDeVendaTerminals.TABLE_NAME);
			if (rsCount != null)
			{
				try
				{
					if (rsCount.next())
						total = MySQLAccess.getInt(rsCount, "count");
				}
				catch (Exception e)
				{
					Utils.sendMessage(handler, ERROR, e.getMessage());
					if (e.getMessage() != null) Log.e("PuntDeVendaTerminalsDAO", e.getMessage());
					// A failure while reading the count returns false before any local change is
					// made.
					return false;
				}
			}

			rsCount.close();

			// MySQL

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT");
			sb.append("    PVTE_PUNTDEVENDA, ");
			sb.append("    PVTE_TERMINAL      ");
			sb.append("FROM PUNTSDEVENDATERMINALS");

			ResultSet rsPuntDeVendaTerminals = mysqldb.query(sb.toString());
			if (rsPuntDeVendaTerminals != null)
			{
				SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
				// The drop, create and inserts share one transaction, so a failure midway leaves
				// the previous local table intact.
				db.beginTransactionNonExclusive();

				int percent = 0;
				int count   = 0;
				try
				{
					db.execSQL(PuntDeVendaTerminals.DROP_TABLE);
					db.execSQL(PuntDeVendaTerminals.CREATE_TABLE);

					while (rsPuntDeVendaTerminals.next())
					{
						PuntDeVendaTerminals puntDeVentaTerminals = new PuntDeVendaTerminals();
						puntDeVentaTerminals.populate(rsPuntDeVendaTerminals);
						db.insertWithOnConflict(PuntDeVendaTerminals.TABLE_NAME, null, puntDeVentaTerminals.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

						count++;
						if (handler != null)
						{
							// Integer arithmetic with the multiply done first. With total 3, count
							// 1 to 3 sends 33, 66 and 100.
							percent = (100 * count / total);
							Utils.sendMessage(handler, PROGRESS, percent);
						}
					}

					//  TRANSACTION SUCCESS
					db.setTransactionSuccessful();

					// If rows are added or removed on the server between the count and the select,
					// count differs from total. sync then returns false even though the new data
					// was committed.
					result = (count == total);
				}
				catch (Exception e)
				{
					if (handler != null)
						Utils.sendMessage(handler, ERROR, e.getMessage());

					if (e.getMessage() != null) Log.e("PuntDeVendaTerminalsDAO", e.getMessage());
				}
				finally
				{ // ending the transaction
					db.endTransaction();
					rsPuntDeVendaTerminals.close();
				}
			}
		}
		catch (Exception e)
		{
			// This outer catch covers failures of the MySQL queries before or outside the local
			// transaction.
			Utils.sendMessage(handler, ERROR, e.getMessage());

			if (e.getMessage() != null) Log.e("PuntDeVendaTerminalsDAO", e.getMessage());
		}

		return result;
	}
}
