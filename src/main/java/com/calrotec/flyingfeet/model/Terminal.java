/*
 * Holds one point-of-sale terminal as a row of the local TERMINALS SQLite table. It converts that
 * row between a Cursor row read by position, a back-office ResultSet row read by TERM_* name, and
 * ContentValues keyed by the local column names. Utils.buscarIdBotonera reads the current
 * terminal's idBotonera and horariBotoneres to pick the product panel for the current day and
 * time. It falls back to idBotonera when no schedule slot applies.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

/**
 * One point-of-sale terminal: its button panels, tariff, default room and printing options.
 */
public class Terminal implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "TERMINALS";

	/**
	 * The COL_* names are both the schema's column names and the ContentValues keys, so renaming
	 * one changes both.
	 */
	public static final String COL_ID = "ID";
	/**
	 * Each ID_COL_* value is the column's position in CREATE_TABLE, which populate(Cursor) reads
	 * by position (also for the TERMINALS.* of PuntDeVendaTerminalsDAO).
	 */
	public static final int ID_COL_ID = 0;

	public static final String COL_NOM = "NOM";
	public static final int ID_COL_NOM = 1;

	public static final String COL_IDBOTONERA = "IDBOTONERA";
	public static final int ID_COL_IDBOTONERA = 2;

	public static final String COL_IMPRIMIRTPV = "IMPRIMIRTPV";
	public static final int ID_COL_IMPRIMIRTPV = 3;

	public static final String COL_IDBOTONERACOBRAR = "IDBOTONERACOBRAR";
	public static final int ID_COL_IDBOTONERACOBRAR = 4;

	public static final String COL_TARIFA = "TARIFA";
	public static final int ID_COL_TARIFA = 5;

	public static final String COL_IDARTICLEAUTO = "IDARTICLEAUTO";
	public static final int ID_COL_IDARTICLEAUTO = 6;

	public static final String COL_MENJADORDEFECTE = "MENJADORDEFECTE";
	public static final int ID_COL_MENJADORDEFECTE = 7;

	/**
	 * Utils.buscarIdBotonera checks only whether this text is blank: a non-blank value turns on
	 * the lookup of schedule slots through HorariBotoneraDAO, and the text itself is not parsed
	 * there.
	 */
	public static final String COL_HORARIBOTONERES = "HORARIBOTONERES";
	public static final int ID_COL_HORARIBOTONERES = 8;

	public static final String COL_IMPRIMIRCUINAALCOBRAR = "IMPRIMIRCUINAALCOBRAR";
	public static final int ID_COL_IMPRIMIRCUINAALCOBRAR = 9;

	/**
	 * CLIENTSFLYINGFEET is the last position. A new column must get the next index and be appended
	 * to CREATE_TABLE in the same order.
	 */
	public static final String COL_CLIENTSFLYINGFEET = "CLIENTSFLYINGFEET";
	public static final int ID_COL_CLIENTSFLYINGFEET = 10;

	/**
	 * ID has no primary key, as in DbHelper, so the sync drops and recreates the table.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + COL_ID
			+ " INTEGER, " + COL_NOM + " TEXT, " + COL_IDBOTONERA + " INTEGER, "
			+ COL_IMPRIMIRTPV + " TEXT, " + COL_IDBOTONERACOBRAR + " INTEGER, " + COL_TARIFA + " TEXT, "
			+ COL_IDARTICLEAUTO + " TEXT, " + COL_MENJADORDEFECTE + " INTEGER, "
			+ COL_HORARIBOTONERES + " TEXT, " + COL_IMPRIMIRCUINAALCOBRAR + " TEXT, "
			+ COL_CLIENTSFLYINGFEET + " TEXT)";

	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	private Integer id;
	private String nom;
	/**
	 * This is the panel buscarIdBotonera uses when no schedule slot matches the current day and
	 * time; a null here makes it return 0.
	 */
	private Integer idBotonera;
	private String imprimirTpv;
	private Integer idBotoneraCobrar;
	private String tarifa;
	private String idArticleAuto;
	private Integer menjadorDefecte;
	/**
	 * When this is blank, buscarIdBotonera skips the schedule and uses idBotonera directly.
	 */
	private String horariBotoneres;
	private String imprimirCuinaAlCobrar;
	private String clientsFlyingFeet;

	/**
	 * The text fields the callers use without a null check start as "".
	 */
	public Terminal() {
		// The id, name, both panel ids and the default room start null, so for a Terminal built
		// this way buscarIdBotonera would return 0.
		setId(null);
		setNom(null);
		setIdBotonera(null);
		setImprimirTpv("");
		setIdBotoneraCobrar(null);
		setTarifa("");
		setIdArticleAuto("");
		setMenjadorDefecte(null);
		setHorariBotoneres("");
		setImprimirCuinaAlCobrar("");
		setClientsFlyingFeet("");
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

	/**
	 * Null when the terminal has no product panel.
	 */
	public Integer getIdBotonera() {
		return idBotonera;
	}

	public void setIdBotonera(Integer idBotonera) {
		this.idBotonera = idBotonera;
	}

	public String getImprimirTpv() {
		return imprimirTpv;
	}

	public void setImprimirTpv(String imprimirTpv) {
		this.imprimirTpv = imprimirTpv;
	}

	public Integer getIdBotoneraCobrar() {
		return idBotoneraCobrar;
	}

	public void setIdBotoneraCobrar(Integer idBotoneraCobrar) {
		this.idBotoneraCobrar = idBotoneraCobrar;
	}

	public String getTarifa() {
		return tarifa;
	}

	public void setTarifa(String tarifa) {
		this.tarifa = tarifa;
	}

	public String getIdArticleAuto() {
		return idArticleAuto;
	}

	public void setIdArticleAuto(String idArticleAuto) {
		this.idArticleAuto = idArticleAuto;
	}

	public Integer getMenjadorDefecte() {
		return menjadorDefecte;
	}

	public void setMenjadorDefecte(Integer menjadorDefecte) {
		this.menjadorDefecte = menjadorDefecte;
	}

	public String getHorariBotoneres() {
		return horariBotoneres;
	}

	public void setHorariBotoneres(String horariBotoneres) {
		this.horariBotoneres = horariBotoneres;
	}

	public String getImprimirCuinaAlCobrar() {
		return imprimirCuinaAlCobrar;
	}

	public void setImprimirCuinaAlCobrar(String imprimirCuinaAlCobrar) {
		this.imprimirCuinaAlCobrar = imprimirCuinaAlCobrar;
	}

	public String getClientsFlyingFeet() {
		return clientsFlyingFeet;
	}

	public void setClientsFlyingFeet(String clientsFlyingFeet) {
		this.clientsFlyingFeet = clientsFlyingFeet;
	}

	public void populate(Cursor cursor) {
		setId(cursor.getInt(ID_COL_ID));
		setNom(cursor.getString(ID_COL_NOM));
		// A terminal without a panel keeps null, which the total sync checks.
		setIdBotonera(cursor.isNull(ID_COL_IDBOTONERA) ? null : cursor.getInt(ID_COL_IDBOTONERA));
		// These getString reads have no isNull fallback to "", unlike the text columns in
		// Taula.populate(Cursor).
		setImprimirTpv(cursor.getString(ID_COL_IMPRIMIRTPV));
		// Unlike IDBOTONERA, the cash-up panel and the default room are read with getInt and no
		// isNull check, so from a local row they are never null.
		setIdBotoneraCobrar(cursor.getInt(ID_COL_IDBOTONERACOBRAR));
		setTarifa(cursor.getString(ID_COL_TARIFA));
		setIdArticleAuto(cursor.getString(ID_COL_IDARTICLEAUTO));
		setMenjadorDefecte(cursor.getInt(ID_COL_MENJADORDEFECTE));
		setHorariBotoneres(cursor.getString(ID_COL_HORARIBOTONERES));
		setImprimirCuinaAlCobrar(cursor.getString(ID_COL_IMPRIMIRCUINAALCOBRAR));
		setClientsFlyingFeet(cursor.getString(ID_COL_CLIENTSFLYINGFEET));
	}

	/**
	 * The back office's TERMINALS row; TERM_TERMINAL is the id the other queries join on.
	 */
	public void populate(ResultSet rs) {
		setId(MySQLAccess.getInt(rs, "TERM_TERMINAL"));
		setNom(MySQLAccess.getStringNotNull(rs, "TERM_NOM"));
		// Whatever getInt gives for an empty panel column is what gets stored locally and what
		// buscarIdBotonera later falls back to.
		setIdBotonera(MySQLAccess.getInt(rs, "TERM_IDBOTONERA"));
		setImprimirTpv(MySQLAccess.getStringNotNull(rs, "TERM_IMPRIMIRTPV"));
		setIdBotoneraCobrar(MySQLAccess.getInt(rs, "TERM_IDBOTONERACOBRAR"));
		setTarifa(MySQLAccess.getStringNotNull(rs, "TERM_TARIFA"));
		setIdArticleAuto(MySQLAccess.getStringNotNull(rs, "TERM_IDARTICLEAUTO"));
		setMenjadorDefecte(MySQLAccess.getInt(rs, "TERM_MENJADORDEFECTE"));
		setHorariBotoneres(MySQLAccess.getStringNotNull(rs, "TERM_HORARIBOTONERES"));
		setImprimirCuinaAlCobrar(MySQLAccess.getStringNotNull(rs, "TERM_IMPRIMIRCUINAALCOBRAR"));
		setClientsFlyingFeet(MySQLAccess.getStringNotNull(rs, "TERM_CLIENTSFLYINGFEET"));
	}

	/**
	 * The keys are the local column names.
	 */
	public ContentValues getContentValues() {
		ContentValues result = new ContentValues();
		// A null idBotonera is put as SQL NULL, and the isNull check in populate(Cursor) turns it
		// back into null, so a terminal without a panel stays that way after a round trip through
		// the local table.
		result.put(COL_ID, getId());
		result.put(COL_NOM, getNom());
		result.put(COL_IDBOTONERA, getIdBotonera());
		result.put(COL_IMPRIMIRTPV, getImprimirTpv());
		result.put(COL_IDBOTONERACOBRAR, getIdBotoneraCobrar());
		result.put(COL_TARIFA, getTarifa());
		result.put(COL_IDARTICLEAUTO, getIdArticleAuto());
		result.put(COL_MENJADORDEFECTE, getMenjadorDefecte());
		result.put(COL_HORARIBOTONERES, getHorariBotoneres());
		result.put(COL_IMPRIMIRCUINAALCOBRAR, getImprimirCuinaAlCobrar());
		result.put(COL_CLIENTSFLYINGFEET, getClientsFlyingFeet());
		return result;
	}
}
