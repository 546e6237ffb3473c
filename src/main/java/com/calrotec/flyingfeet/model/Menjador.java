/*
 * Holds one MENJADORS row, made of an ID, a name, four integer COLORESTAT fields and two text
 * fields. It maps that row between a local SQLite cursor, a JSON object and a remote ResultSet,
 * the last two using the same MENJ_ field names. The COL_ and ID_COL_ constants give each local
 * column's name and position, and CREATE_TABLE and DROP_TABLE define the table. getContentValues
 * writes the fields back under the COL_ names. populate(Cursor) reads by position, so it relies on
 * SELECT * returning columns in CREATE_TABLE order.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class Menjador implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "MENJADORS";

	public static final String COL_ID = "ID";
	/**
	 * Positions run 0 to 7 in CREATE_TABLE order. The fields below declare idExTarifaFranjaHoraria
	 * before tarifa, but the columns put TARIFA at 6 and IDEXTARIFAFRANJAHORARIA at 7, and
	 * populate(Cursor) follows the columns.
	 */
	public static final int ID_COL_ID = 0;

	public static final String COL_NOM = "NOM";
	public static final int ID_COL_NOM = 1;

	public static final String COL_COLORESTATLLIURE = "COLORESTATLLIURE";
	public static final int ID_COL_COLORESTATLLIURE = 2;

	public static final String COL_COLORESTATOCUPAT = "COLORESTATOCUPAT";
	public static final int ID_COL_COLORESTATOCUPAT = 3;

	public static final String COL_COLORESTATCOMPROVANT = "COLORESTATCOMPROVANT";
	public static final int ID_COL_COLORESTATCOMPROVANT = 4;

	public static final String COL_COLORESTATCOMPTE = "COLORESTATCOMPTE";
	public static final int ID_COL_COLORESTATCOMPTE = 5;

	public static final String COL_TARIFA = "TARIFA";
	public static final int ID_COL_TARIFA = 6;

	public static final String COL_IDEXTARIFAFRANJAHORARIA = "IDEXTARIFAFRANJAHORARIA";
	public static final int ID_COL_IDEXTARIFAFRANJAHORARIA = 7;

	/**
	 * Unlike HORARIBOTONERES, ID here has no PRIMARY KEY constraint, so the table itself lets rows
	 * with the same ID coexist; an insert with CONFLICT_REPLACE would not overwrite by ID.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + COL_ID
			+ " INTEGER, " + COL_NOM + " TEXT, " + COL_COLORESTATLLIURE + " INTEGER, "
			+ COL_COLORESTATOCUPAT + " INTEGER, " + COL_COLORESTATCOMPROVANT + " INTEGER, "
			+ COL_COLORESTATCOMPTE + " INTEGER, " + COL_TARIFA + " TEXT, " + COL_IDEXTARIFAFRANJAHORARIA + " TEXT)";

	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	private Integer id;
	private String nom;
	private Integer colorEstatLliure;
	private Integer colorEstatOcupat;
	private Integer colorEstatComprovant;
	private Integer colorEstatCompte;
	private String idExTarifaFranjaHoraria;
	private String tarifa;

	/**
	 * The two text fields start as empty text while every other field starts null, so
	 * getContentValues on a fresh object puts empty text for TARIFA and IDEXTARIFAFRANJAHORARIA
	 * but null elsewhere.
	 */
	public Menjador() {
		setId(null);
		setNom(null);
		setColorEstatLliure(null);
		setColorEstatOcupat(null);
		setColorEstatComprovant(null);
		setColorEstatCompte(null);
		setTarifa("");
		setIdExTarifaFranjaHoraria("");
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public Integer getColorEstatLliure() {
		return colorEstatLliure;
	}

	public void setColorEstatLliure(Integer colorEstatLliure) {
		this.colorEstatLliure = colorEstatLliure;
	}

	public Integer getColorEstatOcupat() {
		return colorEstatOcupat;
	}

	public void setColorEstatOcupat(Integer colorEstatOcupat) {
		this.colorEstatOcupat = colorEstatOcupat;
	}

	public Integer getColorEstatComprovant() {
		return colorEstatComprovant;
	}

	public void setColorEstatComprovant(Integer colorEstatComprovant) {
		this.colorEstatComprovant = colorEstatComprovant;
	}

	public Integer getColorEstatCompte() {
		return colorEstatCompte;
	}

	public void setColorEstatCompte(Integer colorEstatCompte) {
		this.colorEstatCompte = colorEstatCompte;
	}

	/**
	 * Returns the name, which stays null until a populate call or setNom sets it.
	 */
	@Override
	public String toString() {
		return this.getNom();
	}

	public String getTarifa() {
		return tarifa;
	}

	public void setTarifa(String tarifa) {
		this.tarifa = tarifa;
	}

	public String getIdExTarifaFranjaHoraria() {
		return idExTarifaFranjaHoraria;
	}

	public void setIdExTarifaFranjaHoraria(String idExTarifaFranjaHoraria) {
		this.idExTarifaFranjaHoraria = idExTarifaFranjaHoraria;
	}

	/**
	 * Reads by column position, so the cursor must come from a query that returns all eight
	 * columns in CREATE_TABLE order and must sit on a row.
	 */
	public void populate(Cursor cursor) {
		setId(cursor.getInt(ID_COL_ID));
		setNom(cursor.getString(ID_COL_NOM));
		setColorEstatLliure(cursor.getInt(ID_COL_COLORESTATLLIURE));
		setColorEstatOcupat(cursor.getInt(ID_COL_COLORESTATOCUPAT));
		setColorEstatComprovant(cursor.getInt(ID_COL_COLORESTATCOMPROVANT));
		setColorEstatCompte(cursor.getInt(ID_COL_COLORESTATCOMPTE));
		setTarifa(cursor.getString(ID_COL_TARIFA));
		setIdExTarifaFranjaHoraria(cursor.getString(ID_COL_IDEXTARIFAFRANJAHORARIA));
	}

	/**
	 * MENJ_CODI becomes the local ID and MENJ_DESCRIPCIOCURTA1 the name. The text fields are read
	 * with getStringNotNull, while the ID and the COLOR fields are read with getInt.
	 */
	public void populate(JSONObject jsonObject) {
		setId(MyBridge.getInt(jsonObject, "MENJ_CODI"));
		setNom(MyBridge.getStringNotNull(jsonObject, "MENJ_DESCRIPCIOCURTA1"));
		setColorEstatLliure(MyBridge.getInt(jsonObject, "MENJ_COLORLLIURE"));
		setColorEstatOcupat(MyBridge.getInt(jsonObject, "MENJ_COLOROCUPAT"));
		setColorEstatComprovant(MyBridge.getInt(jsonObject, "MENJ_COLORCOMPROVANT"));
		setColorEstatCompte(MyBridge.getInt(jsonObject, "MENJ_COLORCOMPTE"));
		setTarifa(MyBridge.getStringNotNull(jsonObject, "MENJ_TARIFA"));
		setIdExTarifaFranjaHoraria(MyBridge.getStringNotNull(jsonObject, "MENJ_EXCEPCIOTARIFAFRANJAHORARIA"));
	}

	/**
	 * Uses the same field mapping as the JSON variant, read from the ResultSet's current row,
	 * which the caller must already have advanced with next().
	 */
	public void populate(ResultSet rs) {
		setId(MySQLAccess.getInt(rs, "MENJ_CODI"));
		setNom(MySQLAccess.getStringNotNull(rs, "MENJ_DESCRIPCIOCURTA1"));
		setColorEstatLliure(MySQLAccess.getInt(rs, "MENJ_COLORLLIURE"));
		setColorEstatOcupat(MySQLAccess.getInt(rs, "MENJ_COLOROCUPAT"));
		setColorEstatComprovant(MySQLAccess.getInt(rs, "MENJ_COLORCOMPROVANT"));
		setColorEstatCompte(MySQLAccess.getInt(rs, "MENJ_COLORCOMPTE"));
		setTarifa(MySQLAccess.getStringNotNull(rs, "MENJ_TARIFA"));
		setIdExTarifaFranjaHoraria(MySQLAccess.getStringNotNull(rs, "MENJ_EXCEPCIOTARIFAFRANJAHORARIA"));
	}

	/**
	 * Keys match the COL_ names, so the map can be inserted into MENJADORS as it is; Integer
	 * fields that are null are put as null.
	 */
	public ContentValues getContentValues() {
		ContentValues result = new ContentValues();
		result.put(COL_ID, getId());
		result.put(COL_NOM, getNom());
		result.put(COL_COLORESTATLLIURE, getColorEstatLliure());
		result.put(COL_COLORESTATOCUPAT, getColorEstatOcupat());
		result.put(COL_COLORESTATCOMPROVANT, getColorEstatComprovant());
		result.put(COL_COLORESTATCOMPTE, getColorEstatCompte());
		result.put(COL_TARIFA, getTarifa());
		result.put(COL_IDEXTARIFAFRANJAHORARIA, getIdExTarifaFranjaHoraria());
		return result;
	}
}
