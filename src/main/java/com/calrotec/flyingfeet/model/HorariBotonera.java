/*
 * Holds one board-schedule row and moves it between the local HORARIBOTONERES table, a JSON object
 * and a remote ResultSet, the last two both using DEHB_ field names. The COL_ constants name the
 * local columns, the ID_COL_ constants give their positions, and getContentValues writes the same
 * columns back for insertion. HorariBotoneraDAO rebuilds the table with DROP_TABLE and
 * CREATE_TABLE and moves rows with populate and getContentValues.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class HorariBotonera implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "HORARIBOTONERES";

	public static final String COL_ID = "ID";
	/**
	 * Positions 0 to 5 follow the column order in CREATE_TABLE; populate(Cursor) reads by
	 * position, so adding or reordering a column means updating both together.
	 */
	public static final int ID_COL_ID = 0;

	public static final String COL_HORARIBOTONERA = "HORARIBOTONERA";
	public static final int ID_COL_HORARIBOTONERA = 1;

	public static final String COL_DIASETMANA = "DIASETMANA";
	public static final int ID_COL_DIASETMANA = 2;

	public static final String COL_HORAINICI = "HORAINICI";
	public static final int ID_COL_HORAINICI = 3;

	public static final String COL_HORAFI = "HORAFI";
	public static final int ID_COL_HORAFI = 4;

	public static final String COL_IDBOTONERA = "IDBOTONERA";
	public static final int ID_COL_IDBOTONERA = 5;

	/**
	 * ID is the primary key, so an insert with CONFLICT_REPLACE overwrites any row that has the
	 * same ID.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + COL_ID
			+ " INTEGER PRIMARY KEY, " + COL_HORARIBOTONERA + " TEXT, " + COL_DIASETMANA + " TEXT, " + COL_HORAINICI
			+ " TEXT, " + COL_HORAFI + " TEXT, " + COL_IDBOTONERA + " INTEGER)";

	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	private Integer id;
	private String horariBotonera;
	private String diaSetmana;
	private String horaInici;
	private String horaFi;
	/**
	 * GrupTPVDAO.sync adds each stored value of this field to the GTPV_REGISTRE filter of its
	 * remote query.
	 */
	private  Integer idBotonera;

	/**
	 * Every field starts null, so getContentValues on a fresh instance puts null for every column,
	 * ID included.
	 */
	public HorariBotonera() {
		setId(null);
		setHorariBotonera(null);
		setDiaSetmana(null);
		setHoraInici(null);
		setHoraFi(null);
		setIdBotonera(null);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getHorariBotonera() {
		return horariBotonera;
	}

	public void setHorariBotonera(String horariBotonera) {
		this.horariBotonera = horariBotonera;
	}

	public String getDiaSetmana() {
		return diaSetmana;
	}

	public void setDiaSetmana(String diaSetmana) {
		this.diaSetmana = diaSetmana;
	}

	public String getHoraInici() {
		return horaInici;
	}

	public void setHoraInici(String horaInici) {
		this.horaInici = horaInici;
	}

	public String getHoraFi() {
		return horaFi;
	}

	public void setHoraFi(String horaFi) {
		this.horaFi = horaFi;
	}

	public Integer getIdBotonera() {
		return idBotonera;
	}

	public void setIdBotonera(Integer idBotonera) {
		this.idBotonera = idBotonera;
	}

	/**
	 * Expects a cursor positioned on a row whose columns come in CREATE_TABLE order, as SELECT *
	 * on this table returns them.
	 */
	public void populate(Cursor cursor) {
		setId(cursor.getInt(ID_COL_ID));
		setHorariBotonera(cursor.getString(ID_COL_HORARIBOTONERA));
		setDiaSetmana(cursor.getString(ID_COL_DIASETMANA));
		setHoraInici(cursor.getString(ID_COL_HORAINICI));
		setHoraFi(cursor.getString(ID_COL_HORAFI));
		setIdBotonera(cursor.getInt(ID_COL_IDBOTONERA));
	}

	public void populate(JSONObject jsonObject) {
		setId(MyBridge.getInt(jsonObject, "DEHB_DETALL"));
		setHorariBotonera(MyBridge.getStringNotNull(jsonObject, "DEHB_HORARIBOTONERA"));
		setDiaSetmana(MyBridge.getStringNotNull(jsonObject, "DEHB_DIASETMANA"));
		setHoraInici(MyBridge.getStringNotNull(jsonObject, "DEHB_HORAINICI"));
		setHoraFi(MyBridge.getStringNotNull(jsonObject, "DEHB_HORAFI"));
		setIdBotonera(MyBridge.getInt(jsonObject, "DEHB_BOTONERA"));
	}

	/**
	 * Reads the same DEHB_ fields as the JSON variant through MySQLAccess helpers, from the
	 * current row; the caller must already have advanced the ResultSet with next().
	 */
	public void populate(ResultSet rs) {
		setId(MySQLAccess.getInt(rs, "DEHB_DETALL"));
		setHorariBotonera(MySQLAccess.getStringNotNull(rs, "DEHB_HORARIBOTONERA"));
		setDiaSetmana(MySQLAccess.getStringNotNull(rs, "DEHB_DIASETMANA"));
		setHoraInici(MySQLAccess.getStringNotNull(rs, "DEHB_HORAINICI"));
		setHoraFi(MySQLAccess.getStringNotNull(rs, "DEHB_HORAFI"));
		setIdBotonera(MySQLAccess.getInt(rs, "DEHB_BOTONERA"));
	}

	public ContentValues getContentValues() {
		ContentValues result = new ContentValues();
		result.put(COL_ID, getId());
		result.put(COL_HORARIBOTONERA, getHorariBotonera());
		result.put(COL_DIASETMANA, getDiaSetmana());
		result.put(COL_HORAINICI, getHoraInici());
		result.put(COL_HORAFI, getHoraFi());
		result.put(COL_IDBOTONERA, getIdBotonera());
		return result;
	}
}
