/*
 * Models one sale point with a numeric id, a name and a CLIENTTIQUETS number, together with the
 * local PUNTSDEVENDA create and drop SQL. Locally the columns are ID, NOM and CLIENTTIQUETS. The
 * MySQL and JSON readers take the id and name from PVEN_CODI and PVEN_NOM, but read CLIENTTIQUETS
 * under its local name, so remote sources must supply it under that alias.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class PuntVenda implements Serializable
{
	private static final long serialVersionUID = 1L;

	public final static String TABLE_NAME   = "PUNTSDEVENDA";

	public final static String COL_ID      = "ID";
	public final static String COL_NOM     = "NOM";
	public final static String COL_CLIENTTIQUETS     = "CLIENTTIQUETS";
	
	public final static int ID_COL_ID      = 0;
	public final static int ID_COL_NOM     = ID_COL_ID  + 1;
	/**
	 * Index 2 must follow CREATE_TABLE's column order, because populate(Cursor) reads by position
	 * from SELECT * queries.
	 */
	public final static int ID_COL_CLIENT  = ID_COL_NOM + 1;

	/**
	 * ID is the primary key, so a later CONFLICT_REPLACE insert with the same id replaces the
	 * earlier row.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
											  COL_ID + " INTEGER PRIMARY KEY, " +
											  COL_NOM + " TEXT, " +
										   	  COL_CLIENTTIQUETS + " INTEGER)";
	
	
	public final static String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
	
	private Integer id;
	private String nom;
	private Integer clientTiquets;

	// ----------------------------------------------------------------------------------------------------

	public PuntVenda()
	{
		setId(null);
		setNom(null);
		setClientTiquets(null);
	}

	// ----------------------------------------------------------------------------------------------------

	// ----------------------------------------------------------------------------------------------------

	// Methods

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}
	
	public String getNom()
	{
		return nom;
	}

	public void setNom(String value)
	{
		nom = value;
	}

	public Integer getClientTiquets()
	{
		return clientTiquets;
	}

	public void setClientTiquets(Integer value)
	{
		clientTiquets = value;
	}
	
	public void populate(Cursor record)
	{
		setId(record.getInt(ID_COL_ID));
		setNom(record.getString(ID_COL_NOM));
		setClientTiquets(record.getInt(ID_COL_CLIENT));
	}

	public void populate(JSONObject record)
	{
		setId(MyBridge.getInt(record, "PVEN_CODI"));
		setNom(MyBridge.getStringNotNull(record, "PVEN_NOM"));
		setClientTiquets(MyBridge.getInt(record, COL_CLIENTTIQUETS));
	}
	
	public void populate(ResultSet rsPuntDeVendas)
	{
		setId(MySQLAccess.getInt(rsPuntDeVendas, "PVEN_CODI"));
		setNom(MySQLAccess.getStringNotNull(rsPuntDeVendas, "PVEN_NOM"));
		// CLIENTTIQUETS is not a stored remote column. It is the alias computed in PuntVendaDAO's
		// sync query.
		setClientTiquets(MySQLAccess.getInt(rsPuntDeVendas, COL_CLIENTTIQUETS));
	}
	
	public ContentValues getContentValues()
	{
    	ContentValues values = new ContentValues();
    	
    	// The keys are the local column names from CREATE_TABLE, not the PVEN_ names used when
    	// reading.
    	values.put(COL_ID      , getId());
    	values.put(COL_NOM     , getNom());
    	values.put(COL_CLIENTTIQUETS, getClientTiquets());
    	
    	return values;
	}
}
