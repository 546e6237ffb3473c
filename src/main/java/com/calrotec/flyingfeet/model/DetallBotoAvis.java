/*
 * Holds one row of the DETALLBOTONSAVISOS table and moves it between a SQLite Cursor, a JSON
 * object, a JDBC ResultSet and ContentValues. The CREATE_TABLE and DROP_TABLE strings let a sync
 * rebuild the local table. getContentValues uses the same column names, so its map can be inserted
 * into that table directly.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class DetallBotoAvis implements Serializable {

	private static final long serialVersionUID = 1L;

	// Defineix les columnes
	private Integer botoAvis;
	private String tipus;
	private String codi;

	/**
	 * Shared by the table SQL below and by queries that read this table.
	 */
	public static final String TABLE_NAME = "DETALLBOTONSAVISOS";
	public static final String COL_BOTOAVIS = "BOTOAVIS";
	public static final String COL_TIPUS = "TIPUS";
	public static final String COL_CODI = "CODI";

	// Defineix els indexos de les columnes
	public static final int ID_COL_BOTOAVIS = 0;
	/**
	 * Cursor positions follow the column order of CREATE_TABLE, so populate(Cursor) reads
	 * correctly only from a SELECT * on this table; changing that order means changing these
	 * values.
	 */
	public static final int ID_COL_TIPUS = 1;
	public static final int ID_COL_CODI = 2;

	// Crea la taula
	public static final String CREATE_TABLE = "CREATE TABLE "
			+ TABLE_NAME
			+ "("
			+ COL_BOTOAVIS + " INTEGER KEY, "
			+ COL_TIPUS + " TEXT, "
			+ COL_CODI + " TEXT" + ")";

	// Esborra la taula
	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	// Constructor
	public DetallBotoAvis() {
		setBotoAvis(null);
		setTipus(null);
		setCodi(null);
	}

	public Integer getBotoAvis() {
		return botoAvis;
	}

	public void setBotoAvis(Integer value) {
		botoAvis = value;
	}

	public String getTipus() {
		return tipus;
	}

	public void setTipus(String value) {
		tipus = value;
	}

	public String getCodi() {
		return codi;
	}

	public void setCodi(String value) {
		codi = value;
	}

	// Carrega la informació de la cursor
	public void populate(Cursor cursor) {

		setBotoAvis(cursor.getInt(ID_COL_BOTOAVIS));
		setTipus(cursor.getString(ID_COL_TIPUS));
		setCodi(cursor.getString(ID_COL_CODI));

	}

	public void populate(JSONObject json) {

		// The JSON and ResultSet sources both use the DEBA_ prefixed names rather than the local
		// column names.
		setBotoAvis(MyBridge.getInt(json, "DEBA_BOTOAVIS"));
		setTipus(MyBridge.getStringNotNull(json, "DEBA_TIPUS"));
		setCodi(MyBridge.getStringNotNull(json, "DEBA_CODI"));

	}

	public void populate(ResultSet rs) {

		setBotoAvis(MySQLAccess.getInt(rs, "DEBA_BOTOAVIS"));
		setTipus(MySQLAccess.getStringNotNull(rs, "DEBA_TIPUS"));
		setCodi(MySQLAccess.getStringNotNull(rs, "DEBA_CODI"));

	}

	// Retorna els contingut de la taula
	public ContentValues getContentValues() {

		// Fica els valors a la taula
		ContentValues values = new ContentValues();
		values.put(COL_BOTOAVIS, getBotoAvis());
		values.put(COL_TIPUS, getTipus());
		values.put(COL_CODI, getCodi());

		return values;
	}
}
