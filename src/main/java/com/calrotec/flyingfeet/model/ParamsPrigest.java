/*
 * Holds one row of configuration parameters and moves it between three sources: an Android SQLite
 * table, a JSON object and a JDBC ResultSet. The SQLite table's name, column names, column
 * positions and DDL are kept as constants, so CREATE_TABLE, the Cursor reader and getContentValues
 * all work on the same 26 columns in the same order. A typical path fills the bean from JSON or a
 * ResultSet through the matching populate overload, then getContentValues turns it into a
 * ContentValues row for SQLite, and populate(Cursor) reads that row back. The JSON and ResultSet
 * readers never touch id, so it keeps whatever it held before, which is null for a fresh instance.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * Model per contenir els paràmetres provinents del Prigest.
 *
 */

public class ParamsPrigest implements Serializable {

	/**
	 * Every field is an Integer, String or BigDecimal, which are all Serializable. Because the UID
	 * is fixed at 1, adding or removing fields does not change it, and default Java serialization
	 * matches streams by field name, leaving fields absent from a stream at their default values.
	 */
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "PARAMETRES";

	/**
	 * These are the SQLite column names, used both in CREATE_TABLE and as the keys that
	 * getContentValues writes. Renaming one here renames the column in newly created tables.
	 */
	public static final String
		COL_ID = "ID",
		COL_IDMENJADORINICI = "IDMENJADORINICI",
		COL_MOSTRARCOMPLEMENTS = "MOSTRARCOMPLEMENTS",
		COL_UTILITZARPLATS = "UTILITZARPLATS",
		COL_COBROOBLIGAT = "COBROOBLIGAT",
		COL_BLOQUEIGNIVELLS = "BLOQUEIGNIVELLS",
		COL_DEMANARCOMENSALS = "DEMANARCOMENSALS",
		COL_MULTITIQUET = "MULTITIQUET",
		COL_NTARIFES = "NTARIFES",
		COL_NOMTARIFA1 = "NOMTARIFA1",
		COL_NOMTARIFA2 = "NOMTARIFA2",
		COL_NOMTARIFA3 = "NOMTARIFA3",
		COL_NOMTARIFA4 = "NOMTARIFA4",
		COL_NOMTARIFA5 = "NOMTARIFA5",
		COL_TARIFACLIENT = "TARIFACLIENT",
		COL_UTILITZARCADIRES = "UTILITZARCADIRES",
		COL_VERSIOPRIGEST = "VERSIOPRIGEST",
		COL_IDCOMPLEMENT = "IDCOMPLEMENT",
		COL_IMPRESCUINATRASPAS = "IMPRESCUINATRASPAS",
		COL_TPVRETORNARCANVISEMPRE = "TPVRETORNARCANVISEMPRE",
		COL_BLOQUEIGMENUS = "BLOQUEIGMENUS",
		COL_NUMEROFITXAOBLIGATORI = "NUMEROFITXAOBLIGATORI",
		COL_TPVAJUNTARLINIES = "TPVAJUNTARLINIES",
		COL_VERSIOFF = "VERSIOFF",
		COL_CLIENTTIQUETS = "CLIENTTIQUETS",
		COL_TIQUETMAXIMPORT = "TIQUETMAXIMPORT";

	/**
	 * Zero-based positions of each column in CREATE_TABLE's order, with ID at 0 and
	 * TIQUETMAXIMPORT at 25. populate(Cursor) reads by position, so the cursor must return every
	 * column in exactly this order, as a SELECT * on this table does. Inserting a column in the
	 * middle of CREATE_TABLE means renumbering every later constant.
	 */
	public static final int
		ID_COL_ID = 0,
		ID_COL_IDMENJADORINICI = 1,
		ID_COL_MOSTRARCOMPLEMENTS = 2,
		ID_COL_UTILITZARPLATS = 3,
		ID_COL_COBROOBLIGAT = 4,
		ID_COL_BLOQUEIGNIVELLS = 5,
		ID_COL_DEMANARCOMENSALS = 6,
		ID_COL_MULTITIQUET = 7,
		ID_COL_NTARIFES = 8,
		ID_COL_NOMTARIFA1 = 9,
		ID_COL_NOMTARIFA2 = 10,
		ID_COL_NOMTARIFA3 = 11,
		ID_COL_NOMTARIFA4 = 12,
		ID_COL_NOMTARIFA5 = 13,
		ID_COL_TARIFACLIENT = 14,
		ID_COL_UTILITZARCADIRES = 15,
		ID_COL_VERSIOPRIGEST = 16,
		ID_COL_IDCOMPLEMENT = 17,
		ID_COL_IMPRESCUINATRASPAS = 18,
		ID_COL_TPVRETORNARCANVISEMPRE = 19,
		ID_COL_BLOQUEIGMENUS = 20,
		ID_COL_NUMEROFITXAOBLIGATORI = 21,
		ID_COL_TPVAJUNTARLINIES = 22,
		ID_COL_VERSIOFF = 23,
		ID_COL_CLIENTTIQUETS = 24,
		ID_COL_TIQUETMAXIMPORT = 25;

	/**
	 * Flags and names are stored as TEXT, identifiers and counts as INTEGER, and the maximum
	 * ticket amount as DECIMAL, which SQLite handles with numeric affinity. Declaring ID as
	 * INTEGER PRIMARY KEY makes it the rowid, so inserting a row whose ID is NULL makes SQLite
	 * assign the next rowid.
	 */
	public static final String CREATE_TABLE =
		"CREATE TABLE " + TABLE_NAME + "(" +
			COL_ID + " INTEGER PRIMARY KEY, " +
			COL_IDMENJADORINICI + " INTEGER, " +
			COL_MOSTRARCOMPLEMENTS + " TEXT, " +
			COL_UTILITZARPLATS + " TEXT,  " +
			COL_COBROOBLIGAT + " TEXT, " +
			COL_BLOQUEIGNIVELLS + " TEXT, " +
			COL_DEMANARCOMENSALS + " TEXT, " +
			COL_MULTITIQUET + " TEXT, " +
			COL_NTARIFES + " INTEGER,  " +
			COL_NOMTARIFA1 + " TEXT, " +
			COL_NOMTARIFA2 + " TEXT, " +
			COL_NOMTARIFA3 + " TEXT, " +
			COL_NOMTARIFA4 + " TEXT, " +
			COL_NOMTARIFA5 + " TEXT, " +
			COL_TARIFACLIENT + " TEXT,  " +
			COL_UTILITZARCADIRES + " TEXT, " +
			COL_VERSIOPRIGEST + " TEXT, " +
			COL_IDCOMPLEMENT + " INTEGER, " +
			COL_IMPRESCUINATRASPAS + " TEXT,  " +
			COL_TPVRETORNARCANVISEMPRE + " TEXT, " +
			COL_BLOQUEIGMENUS + " TEXT, " +
			COL_NUMEROFITXAOBLIGATORI + " TEXT, " +
			COL_TPVAJUNTARLINIES + " TEXT, " +
			COL_VERSIOFF + " TEXT, " +
			COL_CLIENTTIQUETS + " INTEGER, " +
			COL_TIQUETMAXIMPORT + " DECIMAL" +
		")";

	/**
	 * The statement has no IF EXISTS, so running it when the table is absent makes SQLite report
	 * an error.
	 */
	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	/**
	 * These are wrapper types rather than int so that null can mean "not set". The constructor
	 * leaves every one of them null except idComplement, and getContentValues then writes them as
	 * SQL NULL.
	 */
	private Integer
		id,
		idMenjadorInici,
		nTarifes,
		idComplement,
		clientTiquets;

	private String
		mostrarComplements,
		utilitzarPlats,
		cobroObligat,
		bloqueigNivells,
		demanarComensals,
		nomTarifa1,
		nomTarifa2,
		nomTarifa3,
		nomTarifa4,
		nomTarifa5,
		tarifaClient,
		utilitzarCadires,
		versioPrigest,
		impresCuinaTraspas,
		tpvRetornarCanviSempre,
		bloqueigMenus,
		numeroFitxaObligatori,
		tpvAjuntarLinies,
		versioFF;

	/**
	 * setMultiTiquet and the JSON and ResultSet readers store into this field, but getMultiTiquet
	 * does not read it back.
	 */
	private String multiTiquet;

	/**
	 * Kept as BigDecimal in memory and converted through double on the SQLite side, both when
	 * reading in populate(Cursor) and when writing in getContentValues.
	 */
	private BigDecimal tiquetMaxImport;


	/**
	 * Sets the defaults a fresh bean carries until a populate call overwrites them: tariff names
	 * and versioPrigest as empty strings, idComplement 0, versioFF "0.0.0", and most other fields
	 * null.
	 */
	public ParamsPrigest() {
		// valors per defecte
		setId(null);
		setIdMenjadorInici(null);
		setMostrarComplements(null);
		setUtilitzarPlats(null);
		setCobroObligat(null);
		setBloqueigNivells(null);
		setDemanarComensals(null);
		setMultiTiquet(null);
		setNTarifes(null);
		setNomTarifa1("");
		setNomTarifa2("");
		setNomTarifa3("");
		setNomTarifa4("");
		setNomTarifa5("");
		setTarifaClient(null);
		setUtilitzarCadires(null);
		setVersioPrigest("");
		setIdComplement(0);
		setImpresCuinaTraspas("");
		setTpvRetornarCanviSempre(null);
		setBloqueigMenus(null);
		setNumeroFitxaObligatori(null);
		setTpvAjuntarLinies(null);
		setVersioFF("0.0.0");
		setClientTiquets(null);

		// Assigned directly, and set to zero rather than null, so that getContentValues can call
		// doubleValue on a bean that was never populated.
		tiquetMaxImport = BigDecimal.ZERO;
	}


	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getIdMenjadorInici() {
		return idMenjadorInici;
	}

	public void setIdMenjadorInici(Integer idMenjadorInici) {
		this.idMenjadorInici = idMenjadorInici;
	}

	public String getMostrarComplements() {
		return mostrarComplements;
	}

	public void setMostrarComplements(String mostrarComplements) {
		this.mostrarComplements = mostrarComplements;
	}

	public String getUtilitzarPlats() {
		return utilitzarPlats;
	}

	public void setUtilitzarPlats(String utilitzarPlats) {
		this.utilitzarPlats = utilitzarPlats;
	}

	public String getCobroObligat() {
		return cobroObligat;
	}

	public void setCobroObligat(String cobroObligat) {
		this.cobroObligat = cobroObligat;
	}

	public String getBloqueigNivells() {
		return bloqueigNivells;
	}

	public void setBloqueigNivells(String bloqueigNivells) {
		this.bloqueigNivells = bloqueigNivells;
	}

	public String getDemanarComensals() {
		return demanarComensals;
	}

	public void setDemanarComensals(String demanarComensals) {
		this.demanarComensals = demanarComensals;
	}

	/**
	 * Returns the constant "S" whatever was passed to setMultiTiquet. As a result,
	 * getContentValues always writes "S" into the MULTITIQUET column.
	 */
	public String getMultiTiquet() {
		return "S";
	}

	public void setMultiTiquet(String multiTiquet) {
		this.multiTiquet = multiTiquet;
	}

	public Integer getNTarifes() {
		return nTarifes;
	}

	public void setNTarifes(Integer nTarifes) {
		this.nTarifes = nTarifes;
	}

	public String getNomTarifa1() {
		return nomTarifa1;
	}

	public void setNomTarifa1(String nomTarifa1) {
		this.nomTarifa1 = nomTarifa1;
	}

	public String getNomTarifa2() {
		return nomTarifa2;
	}

	public void setNomTarifa2(String nomTarifa2) {
		this.nomTarifa2 = nomTarifa2;
	}

	public String getNomTarifa3() {
		return nomTarifa3;
	}

	public void setNomTarifa3(String nomTarifa3) {
		this.nomTarifa3 = nomTarifa3;
	}

	public String getNomTarifa4() {
		return nomTarifa4;
	}

	public void setNomTarifa4(String nomTarifa4) {
		this.nomTarifa4 = nomTarifa4;
	}

	public String getNomTarifa5() {
		return nomTarifa5;
	}

	public void setNomTarifa5(String nomTarifa5) {
		this.nomTarifa5 = nomTarifa5;
	}

	public String getTarifaClient() {
		return tarifaClient;
	}

	public void setTarifaClient(String tarifaClient) {
		this.tarifaClient = tarifaClient;
	}

	public String getUtilitzarCadires() {
		return utilitzarCadires;
	}

	public void setUtilitzarCadires(String utilitzarCadires) {
		this.utilitzarCadires = utilitzarCadires;
	}

	public String getVersioPrigest() {
		return versioPrigest;
	}

	public void setVersioPrigest(String versioPrigest) {
		this.versioPrigest = versioPrigest;
	}

	public Integer getIdComplement() {
		return idComplement;
	}

	public void setIdComplement(Integer idComplement) {
		this.idComplement = idComplement;
	}

	public String getImpresCuinaTraspas() {
		return impresCuinaTraspas;
	}

	public void setImpresCuinaTraspas(String impresCuinaTraspas) {
		this.impresCuinaTraspas = impresCuinaTraspas;
	}

	public String getTpvRetornarCanviSempre() {
		return tpvRetornarCanviSempre;
	}

	public void setTpvRetornarCanviSempre(String tpvRetornarCanviSempre) {
		this.tpvRetornarCanviSempre = tpvRetornarCanviSempre;
	}

	public String getBloqueigMenus() {
		return bloqueigMenus;
	}

	public void setBloqueigMenus(String bloqueigMenus) {
		this.bloqueigMenus = bloqueigMenus;
	}

	public String getNumeroFitxaObligatori() {
		return numeroFitxaObligatori;
	}

	public void setNumeroFitxaObligatori(String numeroFitxaObligatori) {
		this.numeroFitxaObligatori = numeroFitxaObligatori;
	}

	public String getTpvAjuntarLinies() {
		return tpvAjuntarLinies;
	}

	public void setTpvAjuntarLinies(String tpvAjuntarLinies) {
		this.tpvAjuntarLinies = tpvAjuntarLinies;
	}

	public String getVersioFF() {
		return versioFF;
	}

	public void setVersioFF(String versioFF) {
		this.versioFF = versioFF;
	}

	public Integer getClientTiquets() {
		return clientTiquets;
	}

	public void setClientTiquets(Integer clientTiquets) {
		this.clientTiquets = clientTiquets;
	}

	public BigDecimal getTiquetMaxImport() {
		return tiquetMaxImport;
	}

	/**
	 * Accepts null, but getContentValues dereferences this field, so a null left here makes that
	 * call throw a NullPointerException.
	 */
	public void setTiquetMaxImport(BigDecimal tiquetMaxImport) {
		this.tiquetMaxImport = tiquetMaxImport;
	}


	/**
	 * Omple el bean amb les dades provinents de la base de dades SQLite (taula PARAMETRES)
	 *
	 * @param cursor El cursor (amb les dades)
	 */
	public void populate( Cursor cursor ) {
		// Reads the cursor's current row by column position, so the caller must move the cursor
		// onto a row before calling this. Integer values come from cursor.getInt as a primitive
		// int and are boxed, so this path never sets those fields to null. id is also filled here,
		// unlike in the other two readers.
		setId(cursor.getInt(ID_COL_ID));
		setIdMenjadorInici(cursor.getInt(ID_COL_IDMENJADORINICI));
		setMostrarComplements(cursor.getString(ID_COL_MOSTRARCOMPLEMENTS));
		setUtilitzarPlats(cursor.getString(ID_COL_UTILITZARPLATS));
		setCobroObligat(cursor.getString(ID_COL_COBROOBLIGAT));
		setBloqueigNivells(cursor.getString(ID_COL_BLOQUEIGNIVELLS));
		setDemanarComensals(cursor.getString(ID_COL_DEMANARCOMENSALS));
		setMultiTiquet(cursor.getString(ID_COL_MULTITIQUET));
		setNTarifes(cursor.getInt(ID_COL_NTARIFES));
		setNomTarifa1(cursor.getString(ID_COL_NOMTARIFA1));
		setNomTarifa2(cursor.getString(ID_COL_NOMTARIFA2));
		setNomTarifa3(cursor.getString(ID_COL_NOMTARIFA3));
		setNomTarifa4(cursor.getString(ID_COL_NOMTARIFA4));
		setNomTarifa5(cursor.getString(ID_COL_NOMTARIFA5));
		setTarifaClient(cursor.getString(ID_COL_TARIFACLIENT));
		setUtilitzarCadires(cursor.getString(ID_COL_UTILITZARCADIRES));
		setVersioPrigest(cursor.getString(ID_COL_VERSIOPRIGEST));
		setIdComplement(cursor.getInt(ID_COL_IDCOMPLEMENT));
		setImpresCuinaTraspas(cursor.getString(ID_COL_IMPRESCUINATRASPAS));
		setTpvRetornarCanviSempre(cursor.getString(ID_COL_TPVRETORNARCANVISEMPRE));
		setBloqueigMenus(cursor.getString(ID_COL_BLOQUEIGMENUS));
		setNumeroFitxaObligatori(cursor.getString(ID_COL_NUMEROFITXAOBLIGATORI));
		setTpvAjuntarLinies(cursor.getString(ID_COL_TPVAJUNTARLINIES));
		setVersioFF(cursor.getString(ID_COL_VERSIOFF));
		setClientTiquets(cursor.getInt(ID_COL_CLIENTTIQUETS));
		// getDouble followed by BigDecimal.valueOf goes through Double.toString. For example, a
		// stored 12.5 becomes BigDecimal 12.5 with scale 1, and a value saved from 12.50 also
		// comes back as 12.5, because the trailing zero was lost when it was written as a double.
		setTiquetMaxImport(BigDecimal.valueOf(cursor.getDouble(ID_COL_TIQUETMAXIMPORT)));

	}

	/**
	 * Omple el bean amb les dades provinents dels paràmetres rebuts a través del JSON
	 *
	 * @param obj L'objecte amb les dades
	 */
	public void populate( JSONObject obj ) {
		// Maps the JSON keys, which use the PARA_, PAR2_, PAR3_ and CLIE_ prefixes, onto the
		// bean's fields, overwriting every field except id. tarifaClient is the only field filled
		// from a CLIE_ key, and multiTiquet is taken from PARA_VARISTICKETTAULA.
		setIdMenjadorInici(MyBridge.getInt(obj, "PARA_MENJADORINICI"));
		setMostrarComplements(MyBridge.getStringNotNull(obj, "PARA_TPVMOSTRARCOMPLEMENTS"));
		setUtilitzarPlats(MyBridge.getStringNotNull(obj, "PARA_UTILITZARPLATS"));
		setCobroObligat(MyBridge.getStringNotNull(obj, "PARA_TPVCOBROOBLIGAT"));
		setBloqueigNivells(MyBridge.getStringNotNull(obj, "PARA_TPVBLOQUEIGNIVELLS"));
		setDemanarComensals(MyBridge.getStringNotNull(obj, "PARA_DEMANARCOMENSALS"));
		setMultiTiquet(MyBridge.getStringNotNull(obj, "PARA_VARISTICKETTAULA"));
		setNTarifes(MyBridge.getInt(obj, "PARA_NTARIFES"));
		setNomTarifa1(MyBridge.getStringNotNull(obj, "PARA_NOMTARIFA1"));
		setNomTarifa2(MyBridge.getStringNotNull(obj, "PARA_NOMTARIFA2"));
		setNomTarifa3(MyBridge.getStringNotNull(obj, "PARA_NOMTARIFA3"));
		setNomTarifa4(MyBridge.getStringNotNull(obj, "PARA_NOMTARIFA4"));
		setNomTarifa5(MyBridge.getStringNotNull(obj, "PARA_NOMTARIFA5"));
		setTarifaClient(MyBridge.getStringNotNull(obj, "CLIE_TARIFA1"));
		setUtilitzarCadires(MyBridge.getStringNotNull(obj, "PARA_UTILITZARCADIRES"));
		setVersioPrigest(MyBridge.getStringNotNull(obj, "PARA_VERSIO"));
		setIdComplement(MyBridge.getInt(obj, "PARA_COMPLEMENTARTICLE"));
		setImpresCuinaTraspas(MyBridge.getStringNotNull(obj, "PARA_TPVIMPRESCUINATRASPAS"));
		setTpvRetornarCanviSempre(MyBridge.getStringNotNull(obj, "PARA_TPVRETORNARCANVISEMPRE"));
		setBloqueigMenus(MyBridge.getStringNotNull(obj, "PARA_TPVBLOQUEIGMENUS"));
		setNumeroFitxaObligatori(MyBridge.getStringNotNull(obj, "PARA_NUMEROFITXAOBLIGATORI"));
		setTpvAjuntarLinies(MyBridge.getStringNotNull(obj, "PAR2_TPVAJUNTARLINIES"));
		setVersioFF(MyBridge.getStringNotNull(obj, "PAR3_VERSIOFF"));
		setClientTiquets(MyBridge.getInt(obj, "PARA_CLIENTMANUAL"));
		setTiquetMaxImport(MyBridge.getBigDecimal(obj, "PARA_TIQUETMAXIMPORT"));
	}

	/**
	 * Omple el bean amb les dades provinents d'un ResultSet de MySQL
	 *
	 * @param res El ResultSet amb les dades
	 */
	public void populate( ResultSet res ) {
		// Uses the same mapping as the JSON reader, applied to column labels of the ResultSet's
		// current row. The caller must have advanced the ResultSet with next() first. As with the
		// JSON reader, id is left untouched.
		setIdMenjadorInici(MySQLAccess.getInt(res, "PARA_MENJADORINICI"));
		setMostrarComplements(MySQLAccess.getStringNotNull(res, "PARA_TPVMOSTRARCOMPLEMENTS"));
		setUtilitzarPlats(MySQLAccess.getStringNotNull(res, "PARA_UTILITZARPLATS"));
		setCobroObligat(MySQLAccess.getStringNotNull(res, "PARA_TPVCOBROOBLIGAT"));
		setBloqueigNivells(MySQLAccess.getStringNotNull(res, "PARA_TPVBLOQUEIGNIVELLS"));
		setDemanarComensals(MySQLAccess.getStringNotNull(res, "PARA_DEMANARCOMENSALS"));
		setMultiTiquet(MySQLAccess.getStringNotNull(res, "PARA_VARISTICKETTAULA"));
		setNTarifes(MySQLAccess.getInt(res, "PARA_NTARIFES"));
		setNomTarifa1(MySQLAccess.getStringNotNull(res, "PARA_NOMTARIFA1"));
		setNomTarifa2(MySQLAccess.getStringNotNull(res, "PARA_NOMTARIFA2"));
		setNomTarifa3(MySQLAccess.getStringNotNull(res, "PARA_NOMTARIFA3"));
		setNomTarifa4(MySQLAccess.getStringNotNull(res, "PARA_NOMTARIFA4"));
		setNomTarifa5(MySQLAccess.getStringNotNull(res, "PARA_NOMTARIFA5"));
		// This result set provides no source for tarifaClient, so the field is reset to an empty
		// string and any earlier value is replaced.
		setTarifaClient("");
		setUtilitzarCadires(MySQLAccess.getStringNotNull(res, "PARA_UTILITZARCADIRES"));
		setVersioPrigest(MySQLAccess.getStringNotNull(res, "PARA_VERSIO"));
		setIdComplement(MySQLAccess.getInt(res, "PARA_COMPLEMENTARTICLE"));
		setImpresCuinaTraspas(MySQLAccess.getStringNotNull(res, "PARA_TPVIMPRESCUINATRASPAS"));
		setTpvRetornarCanviSempre(MySQLAccess.getStringNotNull(res, "PARA_TPVRETORNARCANVISEMPRE"));
		setBloqueigMenus(MySQLAccess.getStringNotNull(res, "PARA_TPVBLOQUEIGMENUS"));
		setNumeroFitxaObligatori(MySQLAccess.getStringNotNull(res, "PARA_NUMEROFITXAOBLIGATORI"));
		setTpvAjuntarLinies(MySQLAccess.getStringNotNull(res, "PAR2_TPVAJUNTARLINIES"));
		setVersioFF(MySQLAccess.getStringNotNull(res, "PAR3_VERSIOFF"));
		setClientTiquets(MySQLAccess.getInt(res, "PARA_CLIENTMANUAL1"));
		setTiquetMaxImport(MySQLAccess.getBigDecimal(res, "PARA_TIQUETMAXIMPORT"));
	}
	

	/**
	 * Omple els valors de la taula de paràmetres de la base de dades SQLite
	 *
	 * @return El bean amb els paràmetres preparats per emmagatzemar a SQLite
	 */
	public ContentValues getContentValues() {
		// Builds a row keyed by the COL_ names, covering all 26 columns, so it can be inserted
		// directly into the table from CREATE_TABLE. Null Integer and String values are put as SQL
		// NULL. A null id, as left by the JSON and ResultSet readers on a fresh bean, therefore
		// lets SQLite assign the rowid on insert.
		ContentValues reg = new ContentValues();

		reg.put(COL_ID, getId());
		reg.put(COL_IDMENJADORINICI, getIdMenjadorInici());
		reg.put(COL_MOSTRARCOMPLEMENTS, getMostrarComplements());
		reg.put(COL_UTILITZARPLATS, getUtilitzarPlats());
		reg.put(COL_COBROOBLIGAT, getCobroObligat());
		reg.put(COL_BLOQUEIGNIVELLS, getBloqueigNivells());
		reg.put(COL_DEMANARCOMENSALS, getDemanarComensals());
		reg.put(COL_MULTITIQUET, getMultiTiquet());
		reg.put(COL_NTARIFES, getNTarifes());
		reg.put(COL_NOMTARIFA1, getNomTarifa1());
		reg.put(COL_NOMTARIFA2, getNomTarifa2());
		reg.put(COL_NOMTARIFA3, getNomTarifa3());
		reg.put(COL_NOMTARIFA4, getNomTarifa4());
		reg.put(COL_NOMTARIFA5, getNomTarifa5());
		reg.put(COL_TARIFACLIENT, getTarifaClient());
		reg.put(COL_UTILITZARCADIRES, getUtilitzarCadires());
		reg.put(COL_VERSIOPRIGEST, getVersioPrigest());
		reg.put(COL_IDCOMPLEMENT, getIdComplement());
		reg.put(COL_IMPRESCUINATRASPAS, getImpresCuinaTraspas());
		reg.put(COL_TPVRETORNARCANVISEMPRE, getTpvRetornarCanviSempre());
		reg.put(COL_BLOQUEIGMENUS, getBloqueigMenus());
		reg.put(COL_NUMEROFITXAOBLIGATORI, getNumeroFitxaObligatori());
		reg.put(COL_TPVAJUNTARLINIES, getTpvAjuntarLinies());
		reg.put(COL_VERSIOFF, getVersioFF());
		reg.put(COL_CLIENTTIQUETS, getClientTiquets());
		// Requires tiquetMaxImport to be non-null. The conversion to double rounds any value with
		// more significant digits than a double can hold; for example, 0.1 is stored as the
		// nearest double and reads back as 0.1 through BigDecimal.valueOf.
		reg.put(COL_TIQUETMAXIMPORT, getTiquetMaxImport().doubleValue());

		return reg;
	}
}
