/*
 * Holds one complement definition and moves it between three sources: a local SQLite cursor, a
 * JSON object and a JDBC ResultSet, the last two read through the remote DCAR_ field names. The
 * static constants define the local COMPLEMENTS table, its DDL and the positional indexes used to
 * read it. getContentValues produces the map that inserts an instance back into that table. Price
 * variation and ordering are kept as BigDecimal in memory but travel as double to and from
 * storage.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class Complement implements Serializable {
    /**
     * Zero-based column positions read by populate(Cursor) after a SELECT *. They must follow the
     * column order in CREATE_TABLE, where ID is first at 0 and MOSTRAR is thirteenth at 12, or
     * values land in the wrong fields.
     */
    public static final int ID_COL_ID = 0;
    public static final int ID_COL_IDCOMPLEMENTARTICLE = 1;
    public static final int ID_COL_TIPUS = 2;
    public static final int ID_COL_NOM= 3;
    public static final int ID_COL_OBLIGAT= 4;

    public static final int ID_COL_MIDA= 5;
    public static final int ID_COL_VALORDEFECTETEXT= 6;
    public static final int ID_COL_VALORDEFECTEBOOLEA= 7;
    public static final int ID_COL_COLORNOSELECCIONAT= 8;
    public static final int ID_COL_MAXSELECCIONATSLLISTA= 9;
    public static final int ID_COL_VARIACIOPREU= 10;
    public static final int ID_COL_ORDENACIO= 11;
    public static final int ID_COL_MOSTRAR= 12;

    /**
     * These names are used both in CREATE_TABLE and as ContentValues keys in getContentValues.
     * ComplementDAO also spells IDCOMPLEMENTARTICLE, OBLIGAT and MOSTRAR literally in its queries,
     * so renaming any of those columns means changing those queries by hand too.
     */
    public static final String TABLE_NAME = "COMPLEMENTS";
    public static final String COL_ID = "ID";
    public static final String COL_IDCOMPLEMENTARTICLE = "IDCOMPLEMENTARTICLE";
    public static final String COL_TIPUS = "TIPUS";
    public static final String COL_NOM = "NOM";
    public static final String COL_OBLIGAT = "OBLIGAT";

    public static final String COL_MIDA = "MIDA";
    public static final String COL_VALORDEFECTETEXT = "VALORDEFECTETEXT";
    public static final String COL_VALORDEFECTEBOOLEA = "VALORDEFECTEBOOLEA";
    public static final String COL_COLORNOSELECCIONAT = "COLORNOSELECCIONAT";
    public static final String COL_MAXSELECCIONATSLLISTA = "MAXSELECCIONATSLLISTA";
    public static final String COL_VARIACIOPREU = "VARIACIOPREU";
    public static final String COL_ORDENACIO = "ORDENACIO";
    public static final String COL_MOSTRAR = "MOSTRAR";

    /**
     * ID is an INTEGER PRIMARY KEY, so SQLite treats it as the rowid and assigns one when an
     * insert supplies null. VARIACIOPREU and ORDENACIO are declared DECIMAL, which SQLite stores
     * with numeric affinity, matching the doubles written by getContentValues.
     */
    public static final String  CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
            "(" + COL_ID + " INTEGER PRIMARY KEY, " +
            COL_IDCOMPLEMENTARTICLE + " INTEGER, " +
            COL_TIPUS + " TEXT, " +
            COL_NOM + " TEXT, " +
            COL_OBLIGAT + " TEXT, " +
            COL_MIDA + " INTEGER, " +
            COL_VALORDEFECTETEXT + " TEXT, " +
            COL_VALORDEFECTEBOOLEA + " TEXT, " +
            COL_COLORNOSELECCIONAT + " INTEGER, " +
            COL_MAXSELECCIONATSLLISTA + " INTEGER, " +
            COL_VARIACIOPREU + " DECIMAL, " +
            COL_ORDENACIO + " DECIMAL, " +
            COL_MOSTRAR + " TEXT)";

    /**
     * ComplementDAO.sync runs this together with CREATE_TABLE to rebuild the table. It has no IF
     * EXISTS, so it only succeeds when the table is present.
     */
    public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;


    private static final long serialVersionUID = 1L;
    private Integer id;
    private Integer idComplementArticle;
    private String tipus;
    private String nom;
    private String obligat;

    private Integer mida;
    private String valorDefecteText;
    private String valorDefecteBoolea;
    private Integer colorNoSeleccionat;
    private Integer maxSeleccionatsLlista;
    private BigDecimal variacioPreu;
    private BigDecimal ordenacio;
    private String mostrar;

    /**
     * Starts with every field null, and populate or the setters fill them.
     */
    public Complement() {
        this.setId(null);
        this.setIdComplementArticle(null);
        this.setTipus(null);
        this.setNom(null);
        this.setObligat(null);

        this.setMida(null);
        this.setValorDefecteText(null);
        this.setValorDefecteBoolea(null);
        this.setColorNoSeleccionat(null);
        this.setMaxSeleccionatsLlista(null);
        this.setVariacioPreu(null);
        this.setOrdenacio(null);
        this.setMostrar(null);
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdComplementArticle() {
        return this.idComplementArticle;
    }

    public void setIdComplementArticle(Integer idComplementArticle) {
        this.idComplementArticle = idComplementArticle;
    }

    public String getTipus() {
        return this.tipus;
    }

    public void setTipus(String tipus) {
        this.tipus = tipus;
    }

    public String getNom() {
        return this.nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getObligat() {
        return this.obligat;
    }

    public void setObligat(String obligat) {
        this.obligat = obligat;
    }


    public Integer getMida() {
        return this.mida;
    }

    public void setMida(Integer mida) {
        this.mida = mida;
    }

    public String getValorDefecteText() {
        return this.valorDefecteText;
    }

    public void setValorDefecteText(String value) {
        this.valorDefecteText = value;
    }

    public String getValorDefecteBoolea() {
        return this.valorDefecteBoolea;
    }

    public void setValorDefecteBoolea(String value) {
        this.valorDefecteBoolea = value;
    }

    public Integer getColorNoSeleccionat() {
        return this.colorNoSeleccionat;
    }

    public void setColorNoSeleccionat(Integer colorNoSeleccionat) {
        this.colorNoSeleccionat = colorNoSeleccionat;
    }

    public Integer getMaxSeleccionatsLlista() {
        return this.maxSeleccionatsLlista;
    }

    public void setMaxSeleccionatsLlista(Integer maxSeleccionatsLlista) {
        this.maxSeleccionatsLlista = maxSeleccionatsLlista;
    }

    public BigDecimal getVariacioPreu() {
        return this.variacioPreu;
    }

    /**
     * Formats with at least one integer digit, grouping and exactly two decimals, using the
     * default locale's symbols and DecimalFormat's default half-even rounding. For example, 1234.5
     * gives 1,234.50 in a locale with comma grouping, and 0.125 gives 0.12. A null value makes
     * format throw IllegalArgumentException.
     */
    public String getFmtVariacioPreu() {
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");

        return decimalFormat.format(this.variacioPreu);
    }

    public void setVariacioPreu(BigDecimal variacioPreu) {
        this.variacioPreu = variacioPreu;
    }

    public BigDecimal getOrdenacio() {
        return this.ordenacio;
    }

    /**
     * Same pattern and rounding as getFmtVariacioPreu, applied to the ordering value.
     */
    public String getFmtOrdenacio() {
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");

        return decimalFormat.format(this.ordenacio);
    }

    public void setOrdenacio(BigDecimal ordenacio) {
        this.ordenacio = ordenacio;
    }

    public String getMostrar() {
        return this.mostrar;
    }

    public void setMostrar(String value) {
        this.mostrar = value;
    }

    /**
     * Reads by position, so it expects a cursor over SELECT * on COMPLEMENTS with the column order
     * of CREATE_TABLE. The numeric getters return primitives that are then boxed, so id, mida and
     * the other Integer fields are never null after this call, unlike the String fields.
     */
    public void populate(Cursor cursor) {
        this.setId(cursor.getInt(ID_COL_ID));
        this.setIdComplementArticle(cursor.getInt(ID_COL_IDCOMPLEMENTARTICLE));
        this.setTipus(cursor.getString(ID_COL_TIPUS));
        this.setNom(cursor.getString(ID_COL_NOM));
        this.setObligat(cursor.getString(ID_COL_OBLIGAT));

        this.setMida(cursor.getInt(ID_COL_MIDA));
        this.setValorDefecteText(cursor.getString(ID_COL_VALORDEFECTETEXT));
        this.setValorDefecteBoolea(cursor.getString(ID_COL_VALORDEFECTEBOOLEA));
        this.setColorNoSeleccionat(cursor.getInt(ID_COL_COLORNOSELECCIONAT));
        this.setMaxSeleccionatsLlista(cursor.getInt(ID_COL_MAXSELECCIONATSLLISTA));
        // new BigDecimal(double) keeps the double's exact binary value, so a stored 0.1 becomes
        // 0.1000000000000000055511151231257827021181583404541015625. getContentValues turns it
        // back with doubleValue, which yields the same double again.
        this.setVariacioPreu(new BigDecimal(cursor.getDouble(ID_COL_VARIACIOPREU)));
        this.setOrdenacio(new BigDecimal(cursor.getDouble(ID_COL_ORDENACIO)));
        this.setMostrar(cursor.getString(ID_COL_MOSTRAR));
    }

    /**
     * Maps the remote field names to the local fields, with DCAR_DETALL becoming the id. The names
     * and targets match populate(ResultSet), so both sources fill an instance the same way.
     */
    public void populate(JSONObject objComplementArticle) {
        this.setId(MyBridge.getInt(objComplementArticle, "DCAR_DETALL"));
        this.setIdComplementArticle(MyBridge.getInt(objComplementArticle, "DCAR_COMPLEMENTARTICLE"));
        this.setTipus(MyBridge.getStringNotNull(objComplementArticle, "DCAR_TIPUS"));
        this.setNom(MyBridge.getStringNotNull(objComplementArticle, "DCAR_NOMCAMP"));
        this.setObligat(MyBridge.getStringNotNull(objComplementArticle, "DCAR_OBLIGAT"));

        this.setMida(MyBridge.getInt(objComplementArticle, "DCAR_TAMANY"));
        this.setValorDefecteText(MyBridge.getStringNotNull(objComplementArticle, "DCAR_VALORDEFECTETEXTE"));
        this.setValorDefecteBoolea(MyBridge.getStringNotNull(objComplementArticle, "DCAR_VALORDEFECTEBOOLEA"));
        this.setColorNoSeleccionat(MyBridge.getInt(objComplementArticle, "DCAR_COLOR"));
        this.setMaxSeleccionatsLlista(MyBridge.getInt(objComplementArticle, "DCAR_LLISTAMULTIMAX"));
        this.setVariacioPreu(new BigDecimal(MyBridge.getDouble(objComplementArticle, "DCAR_VARIACIOPREUDEFECTE")));
        this.setOrdenacio(new BigDecimal(MyBridge.getDouble(objComplementArticle, "DCAR_ORDENACIO")));
        this.setMostrar(MyBridge.getStringNotNull(objComplementArticle, "DCAR_MOSTRAR"));

    }

    /**
     * Same mapping as populate(JSONObject), read from a JDBC result row through MySQLAccess. It
     * reads by column name, so the select list only has to include these columns, in any order.
     */
    public void populate(ResultSet resultSet) {
        this.setId(MySQLAccess.getInt(resultSet, "DCAR_DETALL"));
        this.setIdComplementArticle(MySQLAccess.getInt(resultSet, "DCAR_COMPLEMENTARTICLE"));
        this.setTipus(MySQLAccess.getStringNotNull(resultSet, "DCAR_TIPUS"));
        this.setNom(MySQLAccess.getStringNotNull(resultSet, "DCAR_NOMCAMP"));
        this.setObligat(MySQLAccess.getStringNotNull(resultSet, "DCAR_OBLIGAT"));

        this.setMida(MySQLAccess.getInt(resultSet, "DCAR_TAMANY"));
        this.setValorDefecteText(MySQLAccess.getStringNotNull(resultSet, "DCAR_VALORDEFECTETEXTE"));
        this.setValorDefecteBoolea(MySQLAccess.getStringNotNull(resultSet, "DCAR_VALORDEFECTEBOOLEA"));
        this.setColorNoSeleccionat(MySQLAccess.getInt(resultSet, "DCAR_COLOR"));
        this.setMaxSeleccionatsLlista(MySQLAccess.getInt(resultSet, "DCAR_LLISTAMULTIMAX"));
        this.setVariacioPreu(new BigDecimal(MySQLAccess.getDouble(resultSet, "DCAR_VARIACIOPREUDEFECTE")));
        this.setOrdenacio(new BigDecimal(MySQLAccess.getDouble(resultSet, "DCAR_ORDENACIO")));
        this.setMostrar(MySQLAccess.getStringNotNull(resultSet, "DCAR_MOSTRAR"));

    }

    /**
     * Builds the insert map for COMPLEMENTS, keyed by the COL_ names. Integer and String fields
     * are put even when null, which stores SQL NULL, so a null id lets SQLite pick the rowid.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(COL_ID, this.getId());
        contentValues.put(COL_IDCOMPLEMENTARTICLE, this.getIdComplementArticle());
        contentValues.put(COL_TIPUS, this.getTipus());
        contentValues.put(COL_NOM, this.getNom());
        contentValues.put(COL_OBLIGAT, this.getObligat());

        contentValues.put(COL_MIDA, this.getMida());
        contentValues.put(COL_VALORDEFECTETEXT, this.getValorDefecteText());
        contentValues.put(COL_VALORDEFECTEBOOLEA, this.getValorDefecteBoolea());
        contentValues.put(COL_COLORNOSELECCIONAT, this.getColorNoSeleccionat());
        contentValues.put(COL_MAXSELECCIONATSLLISTA, this.getMaxSeleccionatsLlista());
        // ContentValues has no BigDecimal overload, so the value goes in as a double. Null is
        // written explicitly with putNull, because calling doubleValue on it would throw.
        if (this.getVariacioPreu() != null) {
            contentValues.put(COL_VARIACIOPREU, this.getVariacioPreu().doubleValue());
        } else {
            contentValues.putNull(COL_VARIACIOPREU);
        }

        if (this.getOrdenacio() != null) {
            contentValues.put(COL_ORDENACIO, this.getOrdenacio().doubleValue());
        } else {
            contentValues.putNull(COL_ORDENACIO);
        }
        contentValues.put(COL_MOSTRAR, this.getMostrar());

        return contentValues;
    }
}
