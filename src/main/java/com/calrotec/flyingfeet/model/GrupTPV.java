/*
 * Holds one row of the GRUPSTPV table, which stores the groups of a button panel with a parent
 * link, a level, an optional article and five prices. Values come in from a local Cursor, read by
 * column position, or from a JSONObject or a JDBC ResultSet, both read by GTPV_* names.
 * getContentValues writes the values back out under the COL_* names. Some getters read the
 * database: getArticle reloads the article on each call, getImpressoraCuina climbs the parent
 * chain through GrupTPVDAO, and getPreu chooses among the five prices of either the group or its
 * article.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;
import com.calrotec.flyingfeet.etc.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class GrupTPV implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "GRUPSTPV";
	public static final String COL_ID = "ID";
	public static final String COL_IDBOTONERA = "IDBOTONERA";
	public static final String COL_IDARTICLE = "IDARTICLE";
	public static final String COL_DESCRIPCIO = "DESCRIPCIO";
	public static final String COL_DESCRIPCIOCURTA1 = "DESCRIPCIOCURTA1";
	public static final String COL_DESCRIPCIOCURTA2 = "DESCRIPCIOCURTA2";
	public static final String COL_DESCRIPCIOCURTA3 = "DESCRIPCIOCURTA3";
	public static final String COL_PARE = "PARE";
	public static final String COL_NIVELL = "NIVELL";
	public static final String COL_CARPETA = "CARPETA";
	public static final String COL_IMATGE = "IMATGE";
	public static final String COL_ORDRE = "ORDRE";
	public static final String COL_PLATFIX = "PLATFIX";
	public static final String COL_TARIFAPREDETERMINADA = "TARIFAPREDETERMINADA";
	public static final String COL_PREU1 = "PREU1";
	public static final String COL_PREU2 = "PREU2";
	public static final String COL_PREU3 = "PREU3";
	public static final String COL_PREU4 = "PREU4";
	public static final String COL_PREU5 = "PREU5";
	public static final String COL_IDCOMPLEMENT = "IDCOMPLEMENT";
	public static final String COL_COLOR = "COLOR";
	public static final String COL_COLORTEXT = "COLORTEXT";
	public static final String COL_IMPRESSORACUINA = "IMPRESSORACUINA";
	/**
	 * These positions follow the column order of CREATE_TABLE, and populate(Cursor) reads by
	 * position. They match only for a query that returns every column in table order, so a new
	 * column must be added to both lists at the same place.
	 */
	public static final int ID_COL_ID = 0;
	public static final int ID_COL_IDBOTONERA = 1;
	public static final int ID_COL_IDARTICLE = 2;
	public static final int ID_COL_DESCRIPCIO = 3;
	public static final int ID_COL_DESCRIPCIOCURTA1 = 4;
	public static final int ID_COL_DESCRIPCIOCURTA2 = 5;
	public static final int ID_COL_DESCRIPCIOCURTA3 = 6;
	public static final int ID_COL_PARE = 7;
	public static final int ID_COL_NIVELL = 8;
	public static final int ID_COL_CARPETA = 9;
	public static final int ID_COL_IMATGE = 10;
	public static final int ID_COL_ORDRE = 11;
	public static final int ID_COL_PLATFIX = 12;
	public static final int ID_COL_TARIFAPREDETERMINADA = 13;
	public static final int ID_COL_PREU1 = 14;
	public static final int ID_COL_PREU2 = 15;
	public static final int ID_COL_PREU3 = 16;
	public static final int ID_COL_PREU4 = 17;
	public static final int ID_COL_PREU5 = 18;
	public static final int ID_COL_IDCOMPLEMENT = 19;
	public static final int ID_COL_COLOR = 20;
	public static final int ID_COL_COLORTEXT = 21;
	public static final int ID_COL_IMPRESSORACUINA = 22;
	/**
	 * Prices are declared DECIMAL, but getContentValues stores them as doubles and
	 * populate(Cursor) reads them back with getDouble.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
			+ COL_ID + " INTEGER PRIMARY KEY, "
			+ COL_IDBOTONERA + " INTEGER, "
			+ COL_IDARTICLE + " TEXT, "
			+ COL_DESCRIPCIO + " TEXT, "
			+ COL_DESCRIPCIOCURTA1 + " TEXT, "
			+ COL_DESCRIPCIOCURTA2 + " TEXT, "
			+ COL_DESCRIPCIOCURTA3 + " TEXT, "
			+ COL_PARE + " INTEGER, "
			+ COL_NIVELL + " INTEGER, "
			+ COL_CARPETA + " TEXT, "
			+ COL_IMATGE + " TEXT, "
			+ COL_ORDRE + " INTEGER, "
			+ COL_PLATFIX + " INTEGER, "
			+ COL_TARIFAPREDETERMINADA + " TEXT, "
			+ COL_PREU1 + " DECIMAL, "
			+ COL_PREU2 + " DECIMAL, "
			+ COL_PREU3 + " DECIMAL, "
			+ COL_PREU4 + " DECIMAL, "
			+ COL_PREU5 + " DECIMAL, "
			+ COL_IDCOMPLEMENT + " INTEGER, "
			+ COL_COLOR + " INTEGER, "
			+ COL_COLORTEXT + " INTEGER, "
			+ COL_IMPRESSORACUINA + " TEXT"
			+ ")";
	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	
    private Integer id;
    private Integer idBotonera;
    private String idArticle;
    private String descripcio;
    private String descripcioCurta1;
    private String descripcioCurta2;
    private String descripcioCurta3;
    private Integer pare;
    private Integer nivell;
    private String carpeta;
    /**
     * Raw image bytes; getImatge reports a zero-length array as null.
     */
    private byte[] imatge;
    private Integer ordre;
    private Integer platFix;
    private String tarifaPredeterminada;
    private BigDecimal preu1;
    private BigDecimal preu2;
    private BigDecimal preu3;
    private BigDecimal preu4;
    private BigDecimal preu5;
    private Integer idComplement;
    private Integer color;
    private Integer colorText;
    private String impressoraCuina;

    /**
     * Cache for the linked article. getArticle replaces it whenever idArticle is set, so a value
     * given to setArticle only survives while idArticle is null.
     */
    private Article article;

	/**
	 * Everything starts null except platFix and idComplement, which start at 0. A fresh object
	 * therefore writes 0 to those two columns and NULL to the rest.
	 */
	public GrupTPV() {
		setId(null);
		setIdBotonera(null);
		setIdArticle(null);
		setPare(null);
		setNivell(null);
		setCarpeta(null);
		setImatge(null);
		setOrdre(null);
		setArticle(null);
		setPlatFix(Integer.valueOf(0));
		setTarifaPredeterminada(null);
		setPreu1(null);
		setPreu2(null);
		setPreu3(null);
		setPreu4(null);
		setPreu5(null);
		setIdComplement(0);
		setColor(null);
		setColorText(null);
		setImpressoraCuina(null);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getIdBotonera() {
		return idBotonera;
	}

	public void setIdBotonera(Integer idBotonera) {
		this.idBotonera = idBotonera;
	}

	public String getIdArticle() {
		return idArticle;
	}

	public void setIdArticle(String idArticle) {
		this.idArticle = idArticle;
	}

    public String getDescripcio() {
		return descripcio;
	}

	public void setDescripcio(String descripcio) {
		this.descripcio = descripcio;
	}

	public String getDescripcioCurta1() {
		return descripcioCurta1;
	}

	public void setDescripcioCurta1(String descripcioCurta1) {
		this.descripcioCurta1 = descripcioCurta1;
	}

	public String getDescripcioCurta2() {
		return descripcioCurta2;
	}

	public void setDescripcioCurta2(String descripcioCurta2) {
		this.descripcioCurta2 = descripcioCurta2;
	}

	public String getDescripcioCurta3() {
		return descripcioCurta3;
	}

	public void setDescripcioCurta3(String descripcioCurta3) {
		this.descripcioCurta3 = descripcioCurta3;
	}

	public Integer getPare() {
		return pare;
	}

	public void setPare(Integer pare) {
		this.pare = pare;
	}

	public Integer getNivell() {
		return nivell;
	}

	public void setNivell(Integer nivell) {
		this.nivell = nivell;
	}

	public String getCarpeta() {
		return carpeta;
	}

	public void setCarpeta(String carpeta) {
		this.carpeta = carpeta;
	}

	/**
	 * An empty array comes back as null, so getContentValues writes NULL instead of a zero-length
	 * blob.
	 */
	public byte[] getImatge() {
		if (imatge != null && imatge.length == 0)
		    return null;
		return imatge;
	}

	public void setImatge(byte[] imatge) {
		this.imatge = imatge;
	}

	public Integer getOrdre() {
		return ordre;
	}

	public void setOrdre(Integer ordre) {
		this.ordre = ordre;
	}

	public Integer getPlatFix() {
		return platFix;
	}

	public void setPlatFix(Integer platFix) {
		this.platFix = platFix;
	}

	public String getTarifaPredeterminada() {
		return tarifaPredeterminada;
	}

	public void setTarifaPredeterminada(String tarifaPredeterminada) {
		this.tarifaPredeterminada = tarifaPredeterminada;
	}

	public BigDecimal getPreu1() {
		return preu1;
	}

	/**
	 * Formats with at least one integer digit, digit grouping and exactly two decimals, using the
	 * default locale's symbols: 1234.5 becomes "1,234.50" in an English locale. preu1 must not be
	 * null, because DecimalFormat cannot format a null value.
	 */
	public String getFmtPreu1() {
		return new DecimalFormat("#,##0.00").format(this.preu1);
	}

	public void setPreu1(BigDecimal preu1) {
		this.preu1 = preu1;
	}

	public BigDecimal getPreu2() {
		return preu2;
	}

	/**
	 * Same format as getFmtPreu1, applied to preu2.
	 */
	public String getFmtPreu2() {
		return new DecimalFormat("#,##0.00").format(this.preu2);

	}

	public void setPreu2(BigDecimal preu2) {
		this.preu2 = preu2;
	}

	public BigDecimal getPreu3() {
		return preu3;
	}

	/**
	 * Same format as getFmtPreu1, applied to preu3.
	 */
	public String getFmtPreu3() {
		return new DecimalFormat("#,##0.00").format(this.preu3);
	}

	public void setPreu3(BigDecimal preu3) {
		this.preu3 = preu3;
	}

	public BigDecimal getPreu4() {
		return preu4;
	}

	/**
	 * Same format as getFmtPreu1, applied to preu4.
	 */
	public String getFmtPreu4() {
		return new DecimalFormat("#,##0.00").format(this.preu4);
	}

	public void setPreu4(BigDecimal preu4) {
		this.preu4 = preu4;
	}

	public BigDecimal getPreu5() {
		return preu5;
	}

	/**
	 * Same format as getFmtPreu1, applied to preu5.
	 */
	public String getFmtPreu5() {
		return new DecimalFormat("#,##0.00").format(this.preu5);
	}

	public void setPreu5(BigDecimal preu5) {
		this.preu5 = preu5;
	}

	public Integer getIdComplement() {
		return idComplement;
	}

	public void setIdComplement(Integer idComplement) {
		this.idComplement = idComplement;
	}

	public Integer getColor() {
		return color;
	}

	public void setColor(Integer color) {
		this.color = color;
	}

	public Integer getColorText() {
		return colorText;
	}

	public void setColorText(Integer colorText) {
		this.colorText = colorText;
	}

	/**
	 * A non-empty value of this group's own wins. Otherwise the parent is loaded within the same
	 * idBotonera, and the loop climbs until it reaches level 0 or a group that is its own parent.
	 * For example, group 7 with no printer and pare 3, where group 3 has level 1 and pare 1, and
	 * group 1 has level 0: the loop stops at group 1, and that group's getImpressoraCuina gives
	 * the answer. A group that is its own parent ends the climb with null.
	 */
	public String getImpressoraCuina() {
		if (impressoraCuina != null && impressoraCuina.length() > 0)
			return impressoraCuina;
		// obtenir la del grup arrel (nivell 0)
		GrupTPV pare = new GrupTPVDAO().find(getPare(), getIdBotonera());
		while (pare != null && pare.getNivell() != 0 && !pare.getId().equals(pare.getPare()))
			pare = new GrupTPVDAO().find(pare.getPare(), getIdBotonera());
		if (pare != null && !pare.getId().equals(pare.getPare()))
			return pare.getImpressoraCuina();
		else
			return null;
	}

	public void setImpressoraCuina(String impressoraCuina) {
		this.impressoraCuina = impressoraCuina;
	}

	/**
	 * Queries ArticleDAO on every call while idArticle is set, so repeated calls repeat the
	 * lookup.
	 */
	public Article getArticle() {
		if (getIdArticle() != null) {
			article = new ArticleDAO().find(getIdArticle());
		}
		return article;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	/**
	 * When tarifaPredeterminada is "S", the prices come from the article loaded by getArticle, so
	 * idArticle must point to an existing article; otherwise the group's own prices are used.
	 * Utils.toInt(tarifa) picks price 1 to 5, and any other number falls back to price 1. For
	 * example, tarifa "3" with the flag "N" returns getPreu3().
	 */
	public BigDecimal getPreu(String tarifa) {
		if ("S".equals(getTarifaPredeterminada())) {
			Article article = getArticle();
			switch (Utils.toInt(tarifa)) {
			case 1:
				return article.getPreu1();
			case 2:
				return article.getPreu2();
			case 3:
				return article.getPreu3();
			case 4:
				return article.getPreu4();
			case 5:
				return article.getPreu5();
			default:
				return article.getPreu1();
			}
		} else {
			switch (Utils.toInt(tarifa)) {
			case 1:
				return this.getPreu1();
			case 2:
				return this.getPreu2();
			case 3:
				return this.getPreu3();
			case 4:
				return this.getPreu4();
			case 5:
				return this.getPreu5();
			default:
				return this.getPreu1();
			}
		}

	}

	/**
	 * Reads every value by position, which relies on the ID_COL_* order matching the cursor's
	 * columns.
	 */
	public void populate(Cursor cursor) {
		setId(cursor.getInt(ID_COL_ID));
		setIdBotonera(cursor.getInt(ID_COL_IDBOTONERA));
		setIdArticle(cursor.getString(ID_COL_IDARTICLE));
		setDescripcio(cursor.getString(ID_COL_DESCRIPCIO));
		setDescripcioCurta1(cursor.getString(ID_COL_DESCRIPCIOCURTA1));
		setDescripcioCurta2(cursor.getString(ID_COL_DESCRIPCIOCURTA2));
		setDescripcioCurta3(cursor.getString(ID_COL_DESCRIPCIOCURTA3));
		setPare(cursor.getInt(ID_COL_PARE));
		setNivell(cursor.getInt(ID_COL_NIVELL));
		setCarpeta(cursor.getString(ID_COL_CARPETA));
		setImatge(cursor.getBlob(ID_COL_IMATGE));
		setOrdre(cursor.getInt(ID_COL_ORDRE));
		setPlatFix(cursor.getInt(ID_COL_PLATFIX));
		setTarifaPredeterminada(cursor.getString(ID_COL_TARIFAPREDETERMINADA));
		// new BigDecimal(double) keeps the exact binary value of the double, so a stored 1.1
		// becomes 1.100000000000000088817841970012523233890533447265625. Compare prices with
		// compareTo or round them, not with equals against literals.
		setPreu1(new BigDecimal(cursor.getDouble(ID_COL_PREU1)));
		setPreu2(new BigDecimal(cursor.getDouble(ID_COL_PREU2)));
		setPreu3(new BigDecimal(cursor.getDouble(ID_COL_PREU3)));
		setPreu4(new BigDecimal(cursor.getDouble(ID_COL_PREU4)));
		setPreu5(new BigDecimal(cursor.getDouble(ID_COL_PREU5)));
		setIdComplement(cursor.getInt(ID_COL_IDCOMPLEMENT));
		// Both colours are checked for NULL, so a missing colour stays null instead of being read
		// as a number.
		if (cursor.isNull(ID_COL_COLOR))
		    setColor(null);
		else
		    setColor(cursor.getInt(ID_COL_COLOR));
		if (cursor.isNull(ID_COL_COLORTEXT))
		    setColorText(null);
		else
		    setColorText(cursor.getInt(ID_COL_COLORTEXT));
		setImpressoraCuina(cursor.getString(ID_COL_IMPRESSORACUINA));
	}

    /**
     * The JSON keys differ from the local column names: GTPV_DETALL fills id, GTPV_REGISTRE fills
     * idBotonera, GTPV_ESCARPETA fills carpeta, GTPV_PREUIVA1 to 5 fill the prices and
     * GTPV_COMPLEMENTARTICLE fills idComplement.
     */
    public void populate(JSONObject itJSON) {
        setId(MyBridge.getInt(itJSON, "GTPV_DETALL"));
        setIdBotonera(MyBridge.getInt(itJSON, "GTPV_REGISTRE"));
        setIdArticle(MyBridge.getStringNotNull(itJSON, "GTPV_ARTICLE"));
        setDescripcio(MyBridge.getStringNotNull(itJSON, "GTPV_DESCRIPCIO"));
        setDescripcioCurta1(MyBridge.getStringNotNull(itJSON, "GTPV_DESCRIPCIOCURTA1"));
        setDescripcioCurta2(MyBridge.getStringNotNull(itJSON, "GTPV_DESCRIPCIOCURTA2"));
        setDescripcioCurta3(MyBridge.getStringNotNull(itJSON, "GTPV_DESCRIPCIOCURTA3"));
        setPare(MyBridge.getInt(itJSON, "GTPV_PARE"));
        setNivell(MyBridge.getInt(itJSON, "GTPV_NIVELL"));
        setCarpeta(MyBridge.getStringNotNull(itJSON, "GTPV_ESCARPETA"));
        setImatge(MyBridge.getBytes(itJSON, "GTPV_IMATGE"));
        setOrdre(MyBridge.getInt(itJSON, "GTPV_ORDRE"));
        setPlatFix(MyBridge.getInt(itJSON, "GTPV_PLATFIX"));
        setTarifaPredeterminada(MyBridge.getStringNotNull(itJSON, "GTPV_TARIFAPREDETERMINADA"));
        // The price passes through a double here too, so it has the same exact binary expansion as
        // in populate(Cursor).
        setPreu1(new BigDecimal(MyBridge.getDouble(itJSON, "GTPV_PREUIVA1")));
        setPreu2(new BigDecimal(MyBridge.getDouble(itJSON, "GTPV_PREUIVA2")));
        setPreu3(new BigDecimal(MyBridge.getDouble(itJSON, "GTPV_PREUIVA3")));
        setPreu4(new BigDecimal(MyBridge.getDouble(itJSON, "GTPV_PREUIVA4")));
        setPreu5(new BigDecimal(MyBridge.getDouble(itJSON, "GTPV_PREUIVA5")));
        setIdComplement(MyBridge.getInt(itJSON, "GTPV_COMPLEMENTARTICLE"));
        setColor(MyBridge.getInt(itJSON, "GTPV_COLOR"));
        setColorText(MyBridge.getInt(itJSON, "GTPV_COLORTEXT"));
        setImpressoraCuina(MyBridge.getStringNotNull(itJSON, "GTPV_IMPRESSORACUINA"));
    }

	/**
	 * Uses the same GTPV_* names and the same field mapping as populate(JSONObject), through the
	 * MySQLAccess helpers, so a change to one mapping belongs in the other as well.
	 */
	public void populate(ResultSet resultSet) {
		setId(MySQLAccess.getInt(resultSet, "GTPV_DETALL"));
		setIdBotonera(MySQLAccess.getInt(resultSet, "GTPV_REGISTRE"));
		setIdArticle(MySQLAccess.getStringNotNull(resultSet, "GTPV_ARTICLE"));
		setDescripcio(MySQLAccess.getStringNotNull(resultSet, "GTPV_DESCRIPCIO"));
		setDescripcioCurta1(MySQLAccess.getStringNotNull(resultSet, "GTPV_DESCRIPCIOCURTA1"));
		setDescripcioCurta2(MySQLAccess.getStringNotNull(resultSet, "GTPV_DESCRIPCIOCURTA2"));
		setDescripcioCurta3(MySQLAccess.getStringNotNull(resultSet, "GTPV_DESCRIPCIOCURTA3"));
		setPare(MySQLAccess.getInt(resultSet, "GTPV_PARE"));
		setNivell(MySQLAccess.getInt(resultSet, "GTPV_NIVELL"));
		setCarpeta(MySQLAccess.getStringNotNull(resultSet, "GTPV_ESCARPETA"));
		setImatge(MySQLAccess.getBytes(resultSet, "GTPV_IMATGE"));
		setOrdre(MySQLAccess.getInt(resultSet, "GTPV_ORDRE"));
		setPlatFix(MySQLAccess.getInt(resultSet, "GTPV_PLATFIX"));
		setTarifaPredeterminada(MySQLAccess.getStringNotNull(resultSet, "GTPV_TARIFAPREDETERMINADA"));
		setPreu1(new BigDecimal(MySQLAccess.getDouble(resultSet, "GTPV_PREUIVA1")));
		setPreu2(new BigDecimal(MySQLAccess.getDouble(resultSet, "GTPV_PREUIVA2")));
		setPreu3(new BigDecimal(MySQLAccess.getDouble(resultSet, "GTPV_PREUIVA3")));
		setPreu4(new BigDecimal(MySQLAccess.getDouble(resultSet, "GTPV_PREUIVA4")));
		setPreu5(new BigDecimal(MySQLAccess.getDouble(resultSet, "GTPV_PREUIVA5")));
		setIdComplement(MySQLAccess.getInt(resultSet, "GTPV_COMPLEMENTARTICLE"));
		setColor(MySQLAccess.getInt(resultSet, "GTPV_COLOR"));
		setColorText(MySQLAccess.getInt(resultSet, "GTPV_COLORTEXT"));
		setImpressoraCuina(MySQLAccess.getStringNotNull(resultSet, "GTPV_IMPRESSORACUINA"));
	}

	/**
	 * Builds the row under the COL_* names, so insert and update do not depend on column order.
	 * Because getters are used, an empty image is written as NULL, and getImpressoraCuina may look
	 * up an inherited printer.
	 */
	public ContentValues getContentValues() {
		ContentValues content = new ContentValues();
		content.put(COL_ID, getId());
		content.put(COL_IDBOTONERA, getIdBotonera());
		content.put(COL_IDARTICLE, getIdArticle());
		content.put(COL_DESCRIPCIO, getDescripcio());
		content.put(COL_DESCRIPCIOCURTA1, getDescripcioCurta1());
		content.put(COL_DESCRIPCIOCURTA2, getDescripcioCurta2());
		content.put(COL_DESCRIPCIOCURTA3, getDescripcioCurta3());
		content.put(COL_PARE, getPare());
		content.put(COL_NIVELL, getNivell());
		content.put(COL_CARPETA, getCarpeta());
		content.put(COL_IMATGE, getImatge());
		content.put(COL_ORDRE, getOrdre());
		content.put(COL_PLATFIX, getPlatFix());
		content.put(COL_TARIFAPREDETERMINADA, getTarifaPredeterminada());
		// ContentValues has no BigDecimal overload, so each price is converted to a double. A null
		// price takes the putNull branch, because calling doubleValue on null would throw.
		if (getPreu1() != null)
			content.put(COL_PREU1, getPreu1().doubleValue());
		else
			content.putNull(COL_PREU1);
		if (getPreu2() != null)
			content.put(COL_PREU2, getPreu2().doubleValue());
		else
			content.putNull(COL_PREU2);
		if (getPreu3() != null)
			content.put(COL_PREU3, getPreu3().doubleValue());
		else
			content.putNull(COL_PREU3);
		if (getPreu4() != null)
			content.put(COL_PREU4, getPreu4().doubleValue());
		else
			content.putNull(COL_PREU4);
		if (getPreu5() != null)
			content.put(COL_PREU5, getPreu5().doubleValue());
		else
			content.putNull(COL_PREU5);
		content.put(COL_IDCOMPLEMENT, getIdComplement());
		content.put(COL_COLOR, getColor());
		content.put(COL_COLORTEXT, getColorText());
		// The getter climbs the parent chain when this group's own value is empty, so an inherited
		// printer, or null, is what gets stored in this row.
		content.put(COL_IMPRESSORACUINA, getImpressoraCuina());
		return content;
	}
}
