/*
 * Models one tablet as an integer code and a text description stored in the local TABLETS table,
 * together with that table's create and drop SQL. It fills itself from a local Cursor by column
 * position, or from a JSON object or MySQL ResultSet by the TABL_CODI and TABL_DESCRIPCIO names.
 * It converts back to ContentValues keyed by the local CODI and DESCRIPCIO columns.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class Tablet implements Serializable
{
	private static final long serialVersionUID = 1L;

	public final static String TABLE_NAME   = "TABLETS";

	public final static String COL_CODI         = "CODI";
	public final static String COL_DESCRIPCIO   = "DESCRIPCIO";

	/**
	 * These positions must match CREATE_TABLE's column order, because populate(Cursor) reads by
	 * index.
	 */
	public final static int ID_COL_CODI        = 0;
	public final static int ID_COL_DESCRIPCIO  = ID_COL_CODI + 1;
	

	/**
	 * CODI is the primary key, so a CONFLICT_REPLACE insert with an existing code replaces that
	 * row.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
											  COL_CODI + " INTEGER PRIMARY KEY, " +
											  COL_DESCRIPCIO + " TEXT)";


	public final static String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	private Integer codi;
	private String descripcio;

	// ----------------------------------------------------------------------------------------------------

	public Tablet()
	{
		setCodi(null);
		setDescripcio(null);
	}

	// ----------------------------------------------------------------------------------------------------

	// ----------------------------------------------------------------------------------------------------

	// Methods

	public Integer getCodi()
	{
		return codi;
	}

	public void setCodi(Integer value)
	{
		codi = value;
	}

	public String getDescripcio()
	{
		return descripcio;
	}

	public void setDescripcio(String value)
	{
		descripcio = value;
	}

	public void populate(Cursor record)
	{
		setCodi(record.getInt(ID_COL_CODI));
		setDescripcio(record.getString(ID_COL_DESCRIPCIO));
	}

	public void populate(JSONObject record)
	{
		// JSON and MySQL sources use the TABL_-prefixed names, not the local column names.
		setCodi(MyBridge.getInt(record, "TABL_CODI"));
		setDescripcio(MyBridge.getStringNotNull(record, "TABL_DESCRIPCIO"));
	}

	public void populate(ResultSet rs)
	{
		setCodi(MySQLAccess.getInt(rs, "TABL_CODI"));
		setDescripcio(MySQLAccess.getStringNotNull(rs, "TABL_DESCRIPCIO"));
	}

	public ContentValues getContentValues()
	{
		// Fields that are null are written as SQL NULL.
		ContentValues values = new ContentValues();

		values.put(COL_CODI        , getCodi());
		values.put(COL_DESCRIPCIO  , getDescripcio());

		return values;
	}

}
