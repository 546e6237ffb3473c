/*
 * Holds one combination entry: a level, a main and a secondary article, five price variations and
 * several S/N-style flags. An entry is filled from one of three sources: a local SQLite Cursor
 * read by position, a JSONObject, or a JDBC ResultSet read by remote column names. It is written
 * back to the local COMBINATS table through getContentValues. Every populate path and the
 * constructor go through the setters, so the defaults that setObligatori and setMaximArticles
 * apply hold for all sources. getVariacioPreu(String) picks one of the five price columns from a
 * numeric string.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;
import com.calrotec.flyingfeet.etc.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Serializable, so an instance can be passed whole, for example in an Intent extra or a Bundle;
 * serialVersionUID is fixed at 1L, so adding or removing fields changes the serialized form
 * without changing this id.
 */
public class Combinat implements Serializable {

    /**
     * Shared by CREATE_TABLE and DROP_TABLE, so renaming it here renames the table in both
     * statements.
     */
    public final static String TABLE_NAME = "COMBINATS";

    public final static String COL_ID = "ID";
    public final static String COL_IDDETALL = "IDDETALL";
    public final static String COL_IDARTICLE = "IDARTICLE";
    public final static String COL_NIVELL = "NIVELL";
    public final static String COL_DESCRIPCIONIVELL = "DESCRIPCIONIVELL";
    public final static String COL_IDARTICLESECUNDARI = "IDARTICLESECUNDARI";
    public final static String COL_DESCRIPCIOARTICLE = "DESCRIPCIOARTICLE";
    public final static String COL_VARIACIOPREU = "VARIACIOPREU";
    public static final String COL_VARIACIOPREU2 = "VARIACIOPREU2";
    public static final String COL_VARIACIOPREU3 = "VARIACIOPREU3";
    public static final String COL_VARIACIOPREU4 = "VARIACIOPREU4";
    public static final String COL_VARIACIOPREU5 = "VARIACIOPREU5";
    public final static String COL_AUTOMATIC = "AUTOMATIC";
    public static final String COL_OBLIGATORI = "OBLIGATORI";
    public static final String COL_MAXIMARTICLES = "MAXIMARTICLES";
    public static final String COL_ARTICLEAUTOMATIC = "ARTICLEAUTOMATIC";
    public static final String COL_SORTIDAAUTOMATICA = "SORTIDAAUTOMATICA";
    public static final String COL_CONTROLGLOBAL = "CONTROLGLOBAL";
    public static final String COL_COMBINARALTRESNIVELLS = "COMBINARALTRESNIVELLS";
    public static final String COL_COMBINARNIVELL = "COMBINARNIVELL";
    public static final String COL_PREUVENDAFINAL = "PREUVENDAFINAL";

    /**
     * Zero-based positions that match the column order of CREATE_TABLE. populate(Cursor) does not
     * read these constants but walks the same sequence with a counter, so any cursor passed to it
     * must return columns in exactly this order, as a SELECT * on this table does. Inserting a
     * column in the middle means updating this list, CREATE_TABLE and populate(Cursor) together.
     */
    public final static int ID_COL_ID = 0;
    public final static int ID_COL_IDDETALL = 1;
    public final static int ID_COL_IDARTICLE = 2;
    public final static int ID_COL_NIVELL = 3;
    public final static int ID_COL_DESCRIPCIONIVELL = 4;
    public final static int ID_COL_IDARTICLESECUNDARI = 5;
    public final static int ID_COL_DESCRIPCIOARTICLE = 6;
    public final static int ID_COL_VARIACIOPREU = 7;
    public static final int ID_COL_VARIACIOPREU2 = 8;
    public static final int ID_COL_VARIACIOPREU3 = 9;
    public static final int ID_COL_VARIACIOPREU4 = 10;
    public static final int ID_COL_VARIACIOPREU5 = 11;
    public final static int ID_COL_AUTOMATIC = 12;
    public final static int ID_COL_OBLIGATORI = 13;
    public final static int ID_COL_MAXIMARTICLES = 14;
    public final static int ID_COL_ARTICLEAUTOMATIC = 15;
    public final static int ID_COL_SORTIDAAUTOMATICA = 16;
    public final static int ID_COL_CONTROLGLOBAL = 17;
    public final static int ID_COL_COMBINARALTRESNIVELLS = 18;
    public final static int ID_COL_COMBINARNIVELL = 19;
    public final static int ID_COL_PREUVENDAFINAL = 20;

    /**
     * ID is an autoincrement key, the price variations are DECIMAL and every flag is TEXT. The
     * order of the columns here fixes the positions that populate(Cursor) relies on.
     */
    public final static String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_IDDETALL + " INTEGER, " +
                COL_IDARTICLE + " TEXT, " +
                COL_NIVELL + " INTEGER, " +
                COL_DESCRIPCIONIVELL + " TEXT, " +
                COL_IDARTICLESECUNDARI + " TEXT, " +
                COL_DESCRIPCIOARTICLE + " TEXT, " +
                COL_VARIACIOPREU + " DECIMAL, " +
                COL_VARIACIOPREU2 + " DECIMAL, " +
                COL_VARIACIOPREU3 + " DECIMAL, " +
                COL_VARIACIOPREU4 + " DECIMAL, " +
                COL_VARIACIOPREU5 + " DECIMAL, " +
                COL_AUTOMATIC + " TEXT, " +
                COL_OBLIGATORI + " TEXT, " +
                COL_MAXIMARTICLES + " INTEGER, " +
                COL_ARTICLEAUTOMATIC + " TEXT, " +
                COL_SORTIDAAUTOMATICA + " TEXT, " +
                COL_CONTROLGLOBAL + " TEXT, " +
                COL_COMBINARALTRESNIVELLS + " TEXT, " +
                COL_COMBINARNIVELL + " TEXT, " +
                COL_PREUVENDAFINAL + " TEXT)";

    /**
     * Has no IF EXISTS clause, so SQLite raises an error when the table is absent.
     */
    public final static String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    private static final long serialVersionUID = 1L;
    private Integer id;
    private Integer idDetall;
    private String idArticle;
    private Integer nivell;
    private String descripcioNivell;
    private String idArticleSecundari;
    private String descripcioArticle;
    /**
     * Five alternative prices for the same entry; getVariacioPreu(String) maps the numbers 1 to 5
     * onto these fields.
     */
    private BigDecimal variacioPreu;
    private BigDecimal variacioPreu2;
    private BigDecimal variacioPreu3;
    private BigDecimal variacioPreu4;
    private BigDecimal variacioPreu5;
    private String automatic;
    private String obligatori;
    private Integer maximArticles;
    private String articleAutomatic;
    private String sortidaAutomatica;
    private String controlGlobal;
    private String combinarAltresNivells;
    private String combinarNivell;
    private String preuVendaFinal;

    /**
     * Calls the setters instead of assigning fields so their normalising rules apply. After
     * construction obligatori is "S" and maximArticles is 1, not null, while all five prices and
     * the identifiers stay null. The two combination flags start as "S" and preuVendaFinal starts
     * as "N".
     */
    public Combinat() {
        setId(null);
        setIdDetall(null);
        setIdArticle(null);
        setNivell(null);
        setDescripcioNivell(null);
        setIdArticleSecundari(null);
        setDescripcioArticle(null);
        setVariacioPreu(null);
        setVariacioPreu2(null);
        setVariacioPreu3(null);
        setVariacioPreu4(null);
        setVariacioPreu5(null);
        setAutomatic(null);
        setObligatori(null);
        setMaximArticles(null);
        setArticleAutomatic(null);
        setSortidaAutomatica(null);
        setControlGlobal(null);

        setCombinarAltresNivells("S");
        setCombinarNivell("S");
        setPreuVendaFinal("N");
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdDetall() {
        return idDetall;
    }

    public void setIdDetall(Integer idDetall) {
        this.idDetall = idDetall;
    }

    public String getIdArticle() {
        return idArticle;
    }

    public void setIdArticle(String idArticle) {
        this.idArticle = idArticle;
    }

    public Integer getNivell() {
        return nivell;
    }

    public void setNivell(Integer nivell) {
        this.nivell = nivell;
    }

    public String getDescripcioNivell() {
        return descripcioNivell;
    }

    public void setDescripcioNivell(String descripcioNivell) {
        this.descripcioNivell = descripcioNivell;
    }

    public String getIdArticleSecundari() {
        return idArticleSecundari;
    }

    public void setIdArticleSecundari(String idArticleSecundari) {
        this.idArticleSecundari = idArticleSecundari;
    }

    public String getDescripcioArticle() {
        return descripcioArticle;
    }

    public void setDescripcioArticle(String descripcioArticle) {
        this.descripcioArticle = descripcioArticle;
    }

    public BigDecimal getVariacioPreu() {
        return variacioPreu;
    }

    /**
     * The pattern groups thousands and always shows two decimals, with separators taken from the
     * default locale; for example, 1234.5 becomes "1,234.50" under a comma-grouping locale.
     * DecimalFormat rounds half-even by default, so 2.345 prints as "2.34". A null price, which is
     * the constructor's default, makes format throw IllegalArgumentException, so these formatters
     * need a populated price.
     */
    public String getFmtVariacioPreu() {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(variacioPreu);
    }

    public void setVariacioPreu(BigDecimal variacioPreu) { this.variacioPreu = variacioPreu; }

    public BigDecimal getVariacioPreu2() {
        return variacioPreu2;
    }

    /**
     * Same formatting and null rule as getFmtVariacioPreu, applied to the second price.
     */
    public String getFmtVariacioPreu2() {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(variacioPreu2);
    }

    public void setVariacioPreu2(BigDecimal variacioPreu2) {
        this.variacioPreu2 = variacioPreu2;
    }

    public BigDecimal getVariacioPreu3() {
        return variacioPreu3;
    }

    /**
     * Same formatting and null rule as getFmtVariacioPreu, applied to the third price.
     */
    public String getFmtVariacioPreu3() {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(variacioPreu3);
    }

    public void setVariacioPreu3(BigDecimal variacioPreu3) {
        this.variacioPreu3 = variacioPreu3;
    }

    public BigDecimal getVariacioPreu4() {
        return variacioPreu4;
    }

    /**
     * Same formatting and null rule as getFmtVariacioPreu, applied to the fourth price.
     */
    public String getFmtVariacioPreu4() {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(variacioPreu4);
    }

    public void setVariacioPreu4(BigDecimal variacioPreu4) {
        this.variacioPreu4 = variacioPreu4;
    }

    public BigDecimal getVariacioPreu5() {
        return variacioPreu5;
    }

    /**
     * Same formatting and null rule as getFmtVariacioPreu, applied to the fifth price.
     */
    public String getFmtVariacioPreu5() {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(variacioPreu5);
    }

    public void setVariacioPreu5(BigDecimal variacioPreu5) {
        this.variacioPreu5 = variacioPreu5;
    }

    public String getAutomatic() {
        return automatic;
    }

    public void setAutomatic(String automatic) {
        this.automatic = automatic;
    }

    public String getObligatori() {
        return obligatori;
    }

    public void setObligatori(String obligatori) {
        // Null or empty input is stored as "S", so this field is never null or empty after any
        // setter call. This also covers a NULL read from the cursor and an empty string from the
        // JSON or ResultSet helpers.
        this.obligatori = (obligatori == null) || (obligatori.length() == 0) ? "S" : obligatori;
    }

    public Integer getMaximArticles() {
        return maximArticles;
    }

    /**
     * Null becomes 1 and zero becomes 99999, so a stored value is never null or zero. Any other
     * value, including a negative one, is kept unchanged. Because of this, a row saved with 0
     * reads back as 99999, not 0.
     */
    public void setMaximArticles(Integer maximArticles) {
        if (maximArticles == null) {
            maximArticles = 1;
        } else if (maximArticles == 0) {
            maximArticles = 99999;
        }
        this.maximArticles = maximArticles;
    }

    public String getArticleAutomatic() {
        return articleAutomatic;
    }

    public void setArticleAutomatic(String articleAutomatic) {
        this.articleAutomatic = articleAutomatic;
    }

    public String getSortidaAutomatica() {
        return sortidaAutomatica;
    }

    public void setSortidaAutomatica(String sortidaAutomatica) {
        this.sortidaAutomatica = sortidaAutomatica;
    }

    public String getControlGlobal() {
        return controlGlobal;
    }

    public void setControlGlobal(String controlGlobal) {
        this.controlGlobal = controlGlobal;
    }

    public String getCombinarAltresNivells() {
        return combinarAltresNivells;
    }

    public void setCombinarAltresNivells(String combinarAltresNivells) {
        this.combinarAltresNivells = combinarAltresNivells;
    }

    public String getCombinarNivell() {
        return combinarNivell;
    }

    public void setCombinarNivell(String combinarNivell) {
        this.combinarNivell = combinarNivell;
    }

    public String getPreuVendaFinal() {
        return preuVendaFinal;
    }

    public void setPreuVendaFinal(String preuVendaFinal) {
        this.preuVendaFinal = preuVendaFinal;
    }

    /**
     * Reads every column by position, with a counter that starts at 0 and rises once per setter.
     * The call order here must stay identical to the column order in CREATE_TABLE, or values land
     * in the wrong fields without any error. Values still pass through the normalising setters.
     */
    public void populate(Cursor c) {
        Integer i = 0;
        setId(c.getInt(i++));
        setIdDetall(c.getInt(i++));
        setIdArticle(c.getString(i++));
        setNivell(c.getInt(i++));
        setDescripcioNivell(c.getString(i++));
        setIdArticleSecundari(c.getString(i++));
        setDescripcioArticle(c.getString(i++));
        // BigDecimal.valueOf(double) keeps the scale of the double's shortest text form, so 1.5
        // stays 1.5 and is not padded to 1.50 as the JSON path does.
        setVariacioPreu(BigDecimal.valueOf(c.getDouble(i++)));
        setVariacioPreu2(BigDecimal.valueOf(c.getDouble(i++)));
        setVariacioPreu3(BigDecimal.valueOf(c.getDouble(i++)));
        setVariacioPreu4(BigDecimal.valueOf(c.getDouble(i++)));
        setVariacioPreu5(BigDecimal.valueOf(c.getDouble(i++)));
        setAutomatic(c.getString(i++));
        setObligatori(c.getString(i++));
        setMaximArticles(c.getInt(i++));
        setArticleAutomatic(c.getString(i++));
        setSortidaAutomatica(c.getString(i++));
        setControlGlobal(c.getString(i++));
        setCombinarAltresNivells(c.getString(i++));
        setCombinarNivell(c.getString(i++));
        setPreuVendaFinal(c.getString(i++));
    }

    /**
     * Reads the remote field names, which differ from the local column names. It never sets id, so
     * a fresh instance keeps a null id until it is inserted. Prices are rounded to two decimals
     * half-up, so 2.345 becomes 2.35 and 3 becomes 3.00. Missing text fields arrive as empty
     * strings through getStringNotNull; for obligatori, setObligatori then turns an empty string
     * into "S".
     */
    public void populate(JSONObject jo) {
        setIdDetall(MyBridge.getInt(jo,"ARGU_DETALL"));
        setIdArticle(MyBridge.getStringNotNull(jo,"ARGU_ARTICLEGUIO"));
        setNivell(MyBridge.getInt(jo,"ARGU_NIVELL"));
        setDescripcioNivell(MyBridge.getStringNotNull(jo,"ARGD_DESCRIPCIO"));
        setIdArticleSecundari(MyBridge.getStringNotNull(jo,"ARGU_ARTICLESECUNDARI"));
        setDescripcioArticle(MyBridge.getStringNotNull(jo,"DESCRIPCIO"));
        setVariacioPreu(BigDecimal.valueOf(MyBridge.getDouble(jo,"ARGU_PREUIVA")).setScale(2, RoundingMode.HALF_UP));
        setVariacioPreu2(BigDecimal.valueOf(MyBridge.getDouble(jo,"ARGU_PREUIVA2")).setScale(2, RoundingMode.HALF_UP));
        setVariacioPreu3(BigDecimal.valueOf(MyBridge.getDouble(jo,"ARGU_PREUIVA3")).setScale(2, RoundingMode.HALF_UP));
        setVariacioPreu4(BigDecimal.valueOf(MyBridge.getDouble(jo,"ARGU_PREUIVA4")).setScale(2, RoundingMode.HALF_UP));
        setVariacioPreu5(BigDecimal.valueOf(MyBridge.getDouble(jo,"ARGU_PREUIVA5")).setScale(2, RoundingMode.HALF_UP));
        setAutomatic(MyBridge.getStringNotNull(jo,"ARGD_AUTOMATIC"));
        setObligatori(MyBridge.getStringNotNull(jo,"ARGD_OBLIGATORI"));
        setMaximArticles(MyBridge.getInt(jo,"ARGD_ARTICLESMAXIM"));
        setArticleAutomatic(MyBridge.getStringNotNull(jo,"ARGU_AUTOMATICA"));
        setSortidaAutomatica(MyBridge.getStringNotNull(jo,"ARGD_SORTIDAAUTOMATICA"));
        setControlGlobal(MyBridge.getStringNotNull(jo,"ARGD_CONTROLGLOBAL"));
        setCombinarAltresNivells(MyBridge.getStringNotNull(jo,"ARGD_COMBINARALTRESNIVELLS"));
        setCombinarNivell(MyBridge.getStringNotNull(jo,"ARGU_COMBINARNIVELL"));
        setPreuVendaFinal(MyBridge.getStringNotNull(jo,"ARGU_PREUVENDAFINAL"));
    }

    /**
     * Uses the same remote field names and the same setters as the JSON path, but does not rescale
     * prices. A value such as 2.345 therefore keeps three decimals here, while the JSON path would
     * store 2.35. It also leaves id untouched.
     */
    public void populate(ResultSet rs) {
        setIdDetall(MySQLAccess.getInt(rs,"ARGU_DETALL"));
        setIdArticle(MySQLAccess.getStringNotNull(rs,"ARGU_ARTICLEGUIO"));
        setNivell(MySQLAccess.getInt(rs,"ARGU_NIVELL"));
        setDescripcioNivell(MySQLAccess.getStringNotNull(rs,"ARGD_DESCRIPCIO"));
        setIdArticleSecundari(MySQLAccess.getStringNotNull(rs,"ARGU_ARTICLESECUNDARI"));
        setDescripcioArticle(MySQLAccess.getStringNotNull(rs,"DESCRIPCIO"));
        setVariacioPreu(BigDecimal.valueOf(MySQLAccess.getDouble(rs,"ARGU_PREUIVA")));
        setVariacioPreu2(BigDecimal.valueOf(MySQLAccess.getDouble(rs,"ARGU_PREUIVA2")));
        setVariacioPreu3(BigDecimal.valueOf(MySQLAccess.getDouble(rs,"ARGU_PREUIVA3")));
        setVariacioPreu4(BigDecimal.valueOf(MySQLAccess.getDouble(rs,"ARGU_PREUIVA4")));
        setVariacioPreu5(BigDecimal.valueOf(MySQLAccess.getDouble(rs,"ARGU_PREUIVA5")));
        setAutomatic(MySQLAccess.getStringNotNull(rs,"ARGD_AUTOMATIC"));
        setObligatori(MySQLAccess.getStringNotNull(rs,"ARGD_OBLIGATORI"));
        setMaximArticles(MySQLAccess.getInt(rs,"ARGD_ARTICLESMAXIM"));
        setArticleAutomatic(MySQLAccess.getStringNotNull(rs,"ARGU_AUTOMATICA"));
        setSortidaAutomatica(MySQLAccess.getStringNotNull(rs,"ARGD_SORTIDAAUTOMATICA"));
        setControlGlobal(MySQLAccess.getStringNotNull(rs,"ARGD_CONTROLGLOBAL"));
        setCombinarAltresNivells(MySQLAccess.getStringNotNull(rs,"ARGD_COMBINARALTRESNIVELLS"));
        setCombinarNivell(MySQLAccess.getStringNotNull(rs,"ARGU_COMBINARNIVELL"));
        setPreuVendaFinal(MySQLAccess.getStringNotNull(rs,"ARGU_PREUVENDAFINAL"));
    }

    /**
     * Builds a row for the local table using the column-name constants, so the key order does not
     * matter here, unlike populate(Cursor). A null id is put as null, and on insert SQLite then
     * assigns the next autoincrement value to the INTEGER PRIMARY KEY.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COL_ID, getId());
        values.put(COL_IDDETALL, getIdDetall());
        values.put(COL_IDARTICLE, getIdArticle());
        values.put(COL_NIVELL, getNivell());
        values.put(COL_DESCRIPCIONIVELL, getDescripcioNivell());
        values.put(COL_IDARTICLESECUNDARI, getIdArticleSecundari());
        values.put(COL_DESCRIPCIOARTICLE, getDescripcioArticle());
        // ContentValues has no BigDecimal overload, so each price is stored as a double. The null
        // check is needed because calling doubleValue on a null price would throw; a null price
        // becomes SQL NULL instead.
        if (getVariacioPreu() != null) {
            values.put(COL_VARIACIOPREU, getVariacioPreu().doubleValue());
        } else {
            values.putNull(COL_VARIACIOPREU);
        }
        if (getVariacioPreu2() != null) {
            values.put(COL_VARIACIOPREU2, getVariacioPreu2().doubleValue());
        } else {
            values.putNull(COL_VARIACIOPREU2);
        }
        if (getVariacioPreu3() != null) {
            values.put(COL_VARIACIOPREU3, getVariacioPreu3().doubleValue());
        } else {
            values.putNull(COL_VARIACIOPREU3);
        }
        if (getVariacioPreu4() != null) {
            values.put(COL_VARIACIOPREU4, getVariacioPreu4().doubleValue());
        } else {
            values.putNull(COL_VARIACIOPREU4);
        }
        if (getVariacioPreu5() != null) {
            values.put(COL_VARIACIOPREU5, getVariacioPreu5().doubleValue());
        } else {
            values.putNull(COL_VARIACIOPREU5);
        }
        values.put(COL_AUTOMATIC, getAutomatic());
        values.put(COL_OBLIGATORI, getObligatori());
        values.put(COL_MAXIMARTICLES, getMaximArticles());
        values.put(COL_ARTICLEAUTOMATIC, getArticleAutomatic());
        values.put(COL_SORTIDAAUTOMATICA, getSortidaAutomatica());
        values.put(COL_CONTROLGLOBAL, getControlGlobal());
        values.put(COL_COMBINARALTRESNIVELLS, getCombinarAltresNivells());
        values.put(COL_COMBINARNIVELL, getCombinarNivell());
        values.put(COL_PREUVENDAFINAL, getPreuVendaFinal());
        return values;
    }

    /**
     * Converts the string with Utils.toInt and returns the price for the numbers 1 to 5. Any other
     * result falls back to the first price, so "3" returns variacioPreu3 while "7" returns
     * variacioPreu.
     */
    public BigDecimal getVariacioPreu(String capcalera) {
        switch (Utils.toInt(capcalera)) {
            case 1:
                return getVariacioPreu();
            case 2:
                return getVariacioPreu2();
            case 3:
                return getVariacioPreu3();
            case 4:
                return getVariacioPreu4();
            case 5:
                return getVariacioPreu5();
            default:
                return getVariacioPreu();
        }
    }
}
