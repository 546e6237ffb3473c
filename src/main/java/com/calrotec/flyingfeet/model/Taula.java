/*
 * Holds one dining-room table as a row of the local TAULES SQLite table and converts it between
 * three forms. populate(Cursor) reads a local row by column position, populate(ResultSet) reads a
 * back-office row by TAUL_* name, and getContentValues gives a map keyed by the local column
 * names. TaulaDAO.sync fills instances from the ResultSet and inserts their ContentValues. The
 * local queries read rows back through populate(Cursor). The table's room and its open tickets are
 * looked up on demand through a new MenjadorDAO or TiquetDAO on each call.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * One table of a dining room, with its place and size on the room's map and the table it is
 * joined to, if any.
 */
public class Taula implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "TAULES";

	/**
	 * The COL_* names are used both in CREATE_TABLE and as the ContentValues keys, so renaming one
	 * changes the schema and the written keys together.
	 */
	public static final String COL_ID = "ID";
	/**
	 * Each ID_COL_* value is the column's position in CREATE_TABLE, which populate(Cursor) reads
	 * by position.
	 */
	public static final int ID_COL_ID = 0;

	public static final String COL_NUMTAULA = "NUMTAULA";
	public static final int ID_COL_NUMTAULA = 1;

	public static final String COL_IDMENJADOR = "IDMENJADOR";
	public static final int ID_COL_IDMENJADOR = 2;

	public static final String COL_DESCRIPCIO = "DESCRIPCIO";
	public static final int ID_COL_DESCRIPCIO = 3;

	public static final String COL_IMATGE = "IMATGE";
	public static final int ID_COL_IMATGE = 4;

	public static final String COL_TARIFA = "TARIFA";
	public static final int ID_COL_TARIFA = 5;

	public static final String COL_X = "X";
	public static final int ID_COL_X = 6;

	public static final String COL_Y = "Y";
	public static final int ID_COL_Y = 7;

	public static final String COL_AMPLADA = "AMPLADA";
	public static final int ID_COL_AMPLADA = 8;

	public static final String COL_ALCADA = "ALCADA";
	public static final int ID_COL_ALCADA = 9;

	public static final String COL_DEMANARCOMENSALS = "DEMANARCOMENSALS";
	public static final int ID_COL_DEMANARCOMENSALS = 10;

	public static final String COL_ARTICLEAUTOMATIC = "ARTICLEAUTOMATIC";
	public static final int ID_COL_ARTICLEAUTOMATIC = 11;

	/**
	 * IDTAULAAJUNTADA is the last position. A new column must get the next index and be appended
	 * to CREATE_TABLE in the same order.
	 */
	public static final String COL_IDTAULAAJUNTADA = "IDTAULAAJUNTADA";
	public static final int ID_COL_IDTAULAAJUNTADA = 12;

	/**
	 * ID is the INTEGER PRIMARY KEY, so the sync's CONFLICT_REPLACE insert overwrites a row with a
	 * repeated id instead of failing. IMATGE is declared TEXT but receives the byte array from
	 * getContentValues, and SQLite keeps a blob value as a blob whatever the declared type.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + COL_ID
			+ " INTEGER PRIMARY KEY, " + COL_NUMTAULA + " INTEGER, " + COL_IDMENJADOR + " INTEGER, "
			+ COL_DESCRIPCIO + " TEXT, " + COL_IMATGE + " TEXT, " + COL_TARIFA + " TEXT, "
			+ COL_X + " INTEGER, " + COL_Y + " INTEGER, " + COL_AMPLADA + " INTEGER, "
			+ COL_ALCADA + " INTEGER, " + COL_DEMANARCOMENSALS + " TEXT, "
			+ COL_ARTICLEAUTOMATIC + " TEXT, " + COL_IDTAULAAJUNTADA + " INTEGER)";

	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	private Integer id;
	private Integer numTaula;
	private Integer idMenjador;
	private String descripcio;
	/**
	 * Raw image bytes from TAUL_IMATGE, stored and written back without conversion.
	 */
	private byte[] imatge;
	private String tarifa;
	private Integer x;
	private Integer y;
	private Integer amplada;
	private Integer alcada;
	private String demanarComensals;
	private String articleAutomatic;
	private Integer idTaulaAjuntada;

	/**
	 * The text fields the screens compare without a null check start as "".
	 */
	public Taula() {
		// numTaula, x and y start at 0. id, room, description, image, size and join start null, so
		// a new Taula has no row identity until it is populated.
		setId(null);
		setNumTaula(0);
		setIdMenjador(null);
		setDescripcio(null);
		setImatge(null);
		setTarifa("");
		setX(0);
		setY(0);
		setAmplada(null);
		setAlcada(null);
		setDemanarComensals("");
		setArticleAutomatic("");
		setIdTaulaAjuntada(null);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getNumTaula() {
		return numTaula;
	}

	public void setNumTaula(Integer numTaula) {
		this.numTaula = numTaula;
	}

	public Integer getIdMenjador() {
		return idMenjador;
	}

	public void setIdMenjador(Integer idMenjador) {
		this.idMenjador = idMenjador;
	}

	public String getDescripcio() {
		return descripcio;
	}

	public void setDescripcio(String descripcio) {
		this.descripcio = descripcio;
	}

	public byte[] getImatge() {
		return imatge;
	}

	public void setImatge(byte[] imatge) {
		this.imatge = imatge;
	}

	public String getTarifa() {
		return tarifa;
	}

	public void setTarifa(String tarifa) {
		this.tarifa = tarifa;
	}

	public Integer getX() {
		return x;
	}

	public void setX(Integer x) {
		this.x = x;
	}

	public Integer getY() {
		return y;
	}

	public void setY(Integer y) {
		this.y = y;
	}

	public Integer getAmplada() {
		return amplada;
	}

	public void setAmplada(Integer amplada) {
		this.amplada = amplada;
	}

	public Integer getAlcada() {
		return alcada;
	}

	public void setAlcada(Integer alcada) {
		this.alcada = alcada;
	}

	public String getDemanarComensals() {
		return demanarComensals;
	}

	public void setDemanarComensals(String demanarComensals) {
		this.demanarComensals = demanarComensals;
	}

	public String getArticleAutomatic() {
		return articleAutomatic;
	}

	public void setArticleAutomatic(String articleAutomatic) {
		this.articleAutomatic = articleAutomatic;
	}

	/**
	 * Null or 0 when the table is not joined; otherwise the id of the table it is joined to.
	 */
	public Integer getIdTaulaAjuntada() {
		return idTaulaAjuntada;
	}

	public void setIdTaulaAjuntada(Integer idTaulaAjuntada) {
		this.idTaulaAjuntada = idTaulaAjuntada;
	}

	/**
	 * OBTE EL MENJADOR DE LA TAULA. Null when the room is not in MENJADORS.
	 */
	public Menjador getMenjador() {
		// With no room id there is nothing to look up.
		if (getIdMenjador() == null) {
			return null;
		}
		return new MenjadorDAO().find(getIdMenjador());
	}

	/**
	 * ELS TIQUETS OBERTS DE LA TAULA, the first one first. Never null.
	 */
	public List<Tiquet> getTiquetsTaula() {
		// A table with no id has no tickets, and the empty list keeps the never-null promise.
		if (getId() == null) {
			return new ArrayList<Tiquet>();
		}
		return new TiquetDAO().list(getId());
	}

	/**
	 * Shown in the table spinners.
	 */
	@Override
	public String toString() {
		// Can be null for a Taula built with the constructor and not yet populated, since the
		// description starts null.
		return this.getDescripcio();
	}

	public void populate(Cursor cursor) {
		// The columns read with getInt and no isNull check (id, number, room, x, y) come back as
		// an int, so these fields are never null after this method.
		setId(cursor.getInt(ID_COL_ID));
		setNumTaula(cursor.getInt(ID_COL_NUMTAULA));
		setIdMenjador(cursor.getInt(ID_COL_IDMENJADOR));
		setDescripcio(cursor.getString(ID_COL_DESCRIPCIO));
		setImatge(cursor.getBlob(ID_COL_IMATGE));
		// NULL text columns fall back to "", matching the constructor's defaults, while NULL width
		// and height stay null.
		setTarifa(cursor.isNull(ID_COL_TARIFA) ? "" : cursor.getString(ID_COL_TARIFA));
		setX(cursor.getInt(ID_COL_X));
		setY(cursor.getInt(ID_COL_Y));
		setAmplada(cursor.isNull(ID_COL_AMPLADA) ? null : cursor.getInt(ID_COL_AMPLADA));
		setAlcada(cursor.isNull(ID_COL_ALCADA) ? null : cursor.getInt(ID_COL_ALCADA));
		setDemanarComensals(cursor.isNull(ID_COL_DEMANARCOMENSALS) ? "" : cursor.getString(ID_COL_DEMANARCOMENSALS));
		setArticleAutomatic(cursor.isNull(ID_COL_ARTICLEAUTOMATIC) ? "" : cursor.getString(ID_COL_ARTICLEAUTOMATIC));
		// Read without an isNull check, so an unjoined table comes back from a local row as 0
		// rather than null.
		setIdTaulaAjuntada(cursor.getInt(ID_COL_IDTAULAAJUNTADA));
	}

	/**
	 * The back office's TAULES row: TAUL_TAULA is the id that OPERARISTAULES.OPTA_TAULA and the
	 * exchange's INTM_IDTAULA refer to.
	 */
	public void populate(ResultSet rs) {
		// Columns are read by name, so their order in the remote SELECT does not matter, but each
		// TAUL_* name read here must appear in the select list of TaulaDAO.sync.
		setId(MySQLAccess.getInt(rs, "TAUL_TAULA"));
		setNumTaula(MySQLAccess.getInt(rs, "TAUL_NUMTAULA"));
		setIdMenjador(MySQLAccess.getInt(rs, "TAUL_IDMENJADOR"));
		setDescripcio(MySQLAccess.getStringNotNull(rs, "TAUL_DESCRIPCIO"));
		setImatge(MySQLAccess.getBytes(rs, "TAUL_IMATGE"));
		setTarifa(MySQLAccess.getStringNotNull(rs, "TAUL_TARIFA"));
		setX(MySQLAccess.getInt(rs, "TAUL_X"));
		setY(MySQLAccess.getInt(rs, "TAUL_Y"));
		setAmplada(MySQLAccess.getInt(rs, "TAUL_AMPLADA"));
		setAlcada(MySQLAccess.getInt(rs, "TAUL_ALCADA"));
		setDemanarComensals(MySQLAccess.getStringNotNull(rs, "TAUL_DEMANARCOMENSALS"));
		setArticleAutomatic(MySQLAccess.getStringNotNull(rs, "TAUL_ARTICLEAUTOMATIC"));
		setIdTaulaAjuntada(MySQLAccess.getInt(rs, "TAUL_IDTAULAAJUNTADA"));
	}

	/**
	 * The keys are the local column names.
	 */
	public ContentValues getContentValues() {
		ContentValues result = new ContentValues();
		// The same map serves the insert in TaulaDAO.sync and the update in ajuntarTaula. A null
		// field is put as null and written as SQL NULL.
		result.put(COL_ID, getId());
		result.put(COL_NUMTAULA, getNumTaula());
		result.put(COL_IDMENJADOR, getIdMenjador());
		result.put(COL_DESCRIPCIO, getDescripcio());
		// The byte array is stored as a blob.
		result.put(COL_IMATGE, getImatge());
		result.put(COL_TARIFA, getTarifa());
		result.put(COL_X, getX());
		result.put(COL_Y, getY());
		result.put(COL_AMPLADA, getAmplada());
		result.put(COL_ALCADA, getAlcada());
		result.put(COL_DEMANARCOMENSALS, getDemanarComensals());
		result.put(COL_ARTICLEAUTOMATIC, getArticleAutomatic());
		result.put(COL_IDTAULAAJUNTADA, getIdTaulaAjuntada());
		return result;
	}
}
