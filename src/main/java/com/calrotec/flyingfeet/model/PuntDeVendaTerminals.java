/*
 * Holds one link between a sale point code and a terminal code, as stored in the local
 * PUNTSDEVENDATERMINALS table, together with that table's create and drop SQL. It fills itself
 * from a local Cursor by column position, or from a JSONObject or a MySQL ResultSet by column
 * name. It turns back into ContentValues for SQLite writes.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class PuntDeVendaTerminals implements Serializable
{
	private static final long serialVersionUID = 1L;

	public final static String TABLE_NAME   = "PUNTSDEVENDATERMINALS";

	public final static String COL_PVTE_PUNTDEVENDA = "PVTE_PUNTDEVENDA";
	public final static String COL_PVTE_TERMINAL    = "PVTE_TERMINAL";

	/**
	 * These cursor positions assume the column order of CREATE_TABLE, and SELECT * queries that
	 * feed populate(Cursor) rely on that order.
	 */
	public final static int ID_COL_PVTE_PUNTDEVENDA = 0;
	public final static int ID_COL_PVTE_TERMINAL    = ID_COL_PVTE_PUNTDEVENDA + 1;

	/**
	 * No primary key or unique constraint is declared, so the schema allows the same pair to be
	 * stored more than once.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
			COL_PVTE_PUNTDEVENDA + " INTEGER, " +
			COL_PVTE_TERMINAL    + "    INTEGER)";


	public final static String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	private Integer PVTE_PUNTDEVENDA;
	private Integer PVTE_TERMINAL;

	// ----------------------------------------------------------------------------------------------------

	public PuntDeVendaTerminals()
	{
		setPVTE_PUNTDEVENDA(null);
		setPVTE_TERMINAL(null);
	}

	// ----------------------------------------------------------------------------------------------------

	// ----------------------------------------------------------------------------------------------------

	// Methods

	public Integer getPVTE_PUNTDEVENDA()
	{
		return PVTE_PUNTDEVENDA;
	}

	public void setPVTE_PUNTDEVENDA(Integer value)
	{
		PVTE_PUNTDEVENDA = value;
	}

	public Integer getPVTE_TERMINAL()
	{
		return PVTE_TERMINAL;
	}

	public void setPVTE_TERMINAL(Integer value)
	{
		PVTE_TERMINAL = value;
	}

	public void populate(Cursor record)
	{
		setPVTE_PUNTDEVENDA(record.getInt(ID_COL_PVTE_PUNTDEVENDA));
		setPVTE_TERMINAL(record.getInt(ID_COL_PVTE_TERMINAL));
	}

	public void populate(JSONObject record)
	{
		// The JSON keys are the same names as the local columns, unlike the prefixed keys other
		// model classes read.
		setPVTE_PUNTDEVENDA(MyBridge.getInt(record, COL_PVTE_PUNTDEVENDA));
		setPVTE_TERMINAL(MyBridge.getInt(record, COL_PVTE_TERMINAL));
	}

	public void populate(ResultSet rsPuntDeVendaTerminals)
	{
		setPVTE_PUNTDEVENDA(MySQLAccess.getInt(rsPuntDeVendaTerminals, COL_PVTE_PUNTDEVENDA));
		setPVTE_TERMINAL(MySQLAccess.getInt(rsPuntDeVendaTerminals, COL_PVTE_TERMINAL));
	}

	public ContentValues getContentValues()
	{
		// Both keys are always written, and a null Integer is stored as SQL NULL.
		ContentValues values = new ContentValues();

		values.put(COL_PVTE_PUNTDEVENDA, getPVTE_PUNTDEVENDA());
		values.put(COL_PVTE_TERMINAL   , getPVTE_TERMINAL());

		return values;
	}

}
