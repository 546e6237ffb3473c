/*
 * Stores a pending notice as a button code plus a creation time in epoch milliseconds, and maps it
 * to and from rows of the local AVISOSPENDENTS table through the positional cursor indices and
 * ContentValues.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class AvisPendent implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "AVISOSPENDENTS";
	public static final String COL_ID = "ID";
	public static final String COL_CODIBOTO = "CODIBOTO";
	public static final String COL_MSDATA = "MSDATA";

	public static final int ID_COL_ID = 0;
	public static final int ID_COL_CODIBOTO = 1;
	public static final int ID_COL_MSDATA = 2;
	
	public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
			+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
			+ ", " + COL_CODIBOTO + " INTEGER"
			+ ", " + COL_MSDATA + " INTEGER"
			+ ")";
	
	public final static String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	private Integer id;
	private Integer codiBoto;
	private Long msData;
	
	/**
	 * A new notice is stamped with the current time. populate(Cursor) later overwrites that stamp
	 * with the stored value.
	 */
	public AvisPendent() {
		this.setId(null);
		this.setCodiBoto(null);
		this.setMsData(new Date().getTime());
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getCodiBoto() {
		return codiBoto;
	}

	public void setCodiBoto(Integer codiBoto) {
		this.codiBoto = codiBoto;
	}

	public Long getMsData() {
		return msData;
	}

	public void setMsData(Long msData) {
		this.msData = msData;
	}

	public void populate(Cursor c) {
		this.setId(c.getInt(ID_COL_ID));
		this.setCodiBoto(c.getInt(ID_COL_CODIBOTO));
		this.setMsData(c.getLong(ID_COL_MSDATA));
	}

	/**
	 * Assigns nothing, so every field keeps its constructor value.
	 */
	public void populate(JSONObject o) {
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		
		// A null id lets SQLite assign the autoincrement key on insert.
		values.put(COL_ID, this.getId());
		values.put(COL_CODIBOTO, this.getCodiBoto());
		values.put(COL_MSDATA, this.getMsData());
		
		return values;
	}
}
