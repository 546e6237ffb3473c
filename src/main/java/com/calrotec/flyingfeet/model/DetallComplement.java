/*
 * Holds one row of DETALLSCOMPLEMENTS, with an ID, a parent id, DESCRIPCIO and DEFECTE texts, and
 * VARIACIOPREU and ORDENACIO decimals. It maps that row between a SQLite Cursor, a JSON object, a
 * JDBC ResultSet and ContentValues. CREATE_TABLE makes ID the primary key, so a table rebuilt from
 * these rows accepts each ID once. The two decimal fields are held as BigDecimal but pass through
 * double on every path in and out, and the getFmt methods turn them into two-decimal text.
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

public class DetallComplement implements Serializable {

    private static final long   serialVersionUID = 1L;

    // Defineix les columnes
    private Integer id;
    private Integer idDetallComplementArticle;
    private String descripcio;
    private String defecte;
    private BigDecimal variacioPreu;
    private BigDecimal ordenacio;

    public static final String TABLE_NAME = "DETALLSCOMPLEMENTS";

    public static final String COL_ID ="ID";
    public static final String COL_IDDETALLCOMPLEMENTARTICLE ="IDDETALLCOMPLEMENTARTICLE";
    public static final String COL_DESCRIPCIO = "DESCRIPCIO";
    public static final String COL_DEFECTE = "DEFECTE";
    public static final String COL_VARIACIOPREU = "VARIACIOPREU";
    public static final String COL_ORDENACIO = "ORDENACIO";

    /**
     * Positions match the column order of CREATE_TABLE; populate(Cursor) depends on them, so they
     * apply only to a SELECT * on this table.
     */
    public static final int ID_COL_ID = 0;
    public static final int ID_COL_IDDETALLCOMPLEMENTARTICLE = 1;
    public static final int ID_COL_DESCRIPCIO = 2;
    public static final int ID_COL_DEFECTE = 3;
    public static final int ID_COL_VARIACIOPREU = 4;
    public static final int ID_COL_ORDENACIO = 5;

    // Crea la taula
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + COL_ID + " INTEGER PRIMARY KEY, "
            + COL_IDDETALLCOMPLEMENTARTICLE + " INTEGER, "
            + COL_DESCRIPCIO + " TEXT, "
            + COL_DEFECTE + " TEXT, "
            + COL_VARIACIOPREU + " DECIMAL, "
            + COL_ORDENACIO + " DECIMAL)";

    // Esborra la taula
    public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    // Constructor
    public DetallComplement() {
        // All six fields start null, and getContentValues writes each of them as SQL NULL until it
        // is set.
        setId(null);
        setIdDetallComplementArticle(null);
        setDescripcio(null);
        setDefecte(null);
        setVariacioPreu(null);
        setOrdenacio(null);
    }

    public Integer getId() {
        return id;
    }
    public void setId(Integer value) {
        id = value;
    }

    public Integer getIdDetallComplementArticle() {
        return idDetallComplementArticle;
    }
    public void setIdDetallComplementArticle(Integer value) {
        idDetallComplementArticle = value;
    }

    public String getDescripcio() {
        return descripcio;
    }
    public void setDescripcio(String value) {
        descripcio = value;
    }

    public String getDefecte() {
        return defecte;
    }
    public void setDefecte(String value) {
        defecte = value;
    }

    public BigDecimal getVariacioPreu() {
        return variacioPreu;
    }

    /**
     * Formats with at least one integer digit, grouping and exactly two decimals; for example,
     * 1234.5 becomes 1,234.50 where the default locale uses a comma for grouping and a point for
     * decimals.
     */
    public String getFmtVariacioPreu() {
        DecimalFormat decimalFormat=new DecimalFormat("#,##0.00");
        return decimalFormat.format(variacioPreu);
    }

    public void setVariacioPreu(BigDecimal variacioPreu) {
        this.variacioPreu = variacioPreu;
    }

    public BigDecimal getOrdenacio() {
        return ordenacio;
    }

    /**
     * Uses the same pattern as getFmtVariacioPreu, so ordering values also show two decimals.
     */
    public String getFmtOrdenacio() {
        DecimalFormat decimalFormat=new DecimalFormat("#,##0.00");
        return decimalFormat.format(ordenacio);
    }

    public void setOrdenacio(BigDecimal ordenacio) {
        this.ordenacio = ordenacio;
    }

    // Carrega la informació de la cursor
    public void populate(Cursor cursor) {

        setId(cursor.getInt(ID_COL_ID));
        setIdDetallComplementArticle(cursor.getInt(ID_COL_IDDETALLCOMPLEMENTARTICLE));
        setDescripcio(cursor.getString(ID_COL_DESCRIPCIO));
        setDefecte(cursor.getString(ID_COL_DEFECTE));
        // The stored value comes back as a double, and new BigDecimal(double) keeps its exact
        // binary expansion, so 0.1 becomes 0.1000000000000000055511151231257827... rather than
        // 0.1.
        setVariacioPreu(new BigDecimal(cursor.getDouble(ID_COL_VARIACIOPREU)));
        setOrdenacio(new BigDecimal(cursor.getDouble(ID_COL_ORDENACIO)));

    }

    public void populate (JSONObject json) {
        // JSON keys use the SDCA_ names of the source rows; SDCA_DETALL fills the local ID.
        setId(MyBridge.getInt(json, "SDCA_DETALL"));
        setIdDetallComplementArticle(MyBridge.getInt(json, "SDCA_DETALLCOMPLEMENTARTICLE"));
        setDescripcio(MyBridge.getStringNotNull(json, "SDCA_DESCRIPCIO"));
        setDefecte(MyBridge.getStringNotNull(json, "SDCA_DEFECTE"));
        setVariacioPreu(new BigDecimal(MyBridge.getDouble(json, "SDCA_VARIACIOPREU").doubleValue()));
        setOrdenacio(new BigDecimal(MyBridge.getDouble(json, "SDCA_ORDENACIO").doubleValue()));

    }

    public void populate (ResultSet rs) {
        // Uses the same key mapping as populate(JSONObject), read from the current row of the
        // ResultSet.
        setId(MySQLAccess.getInt(rs, "SDCA_DETALL"));
        setIdDetallComplementArticle(MySQLAccess.getInt(rs, "SDCA_DETALLCOMPLEMENTARTICLE"));
        setDescripcio(MySQLAccess.getStringNotNull(rs, "SDCA_DESCRIPCIO"));
        setDefecte(MySQLAccess.getStringNotNull(rs, "SDCA_DEFECTE"));
        setVariacioPreu(new BigDecimal(MySQLAccess.getDouble(rs, "SDCA_VARIACIOPREU").doubleValue()));
        setOrdenacio(new BigDecimal(MySQLAccess.getDouble(rs, "SDCA_ORDENACIO").doubleValue()));

    }

    // Retorna els contingut de la taula
    public ContentValues getContentValues() {

        // Fica els valors a la taula
        ContentValues values = new ContentValues();
        values.put(COL_ID, getId());
        values.put(COL_IDDETALLCOMPLEMENTARTICLE, getIdDetallComplementArticle());
        values.put(COL_DESCRIPCIO, getDescripcio());
        values.put(COL_DEFECTE, getDefecte());
        // The BigDecimal fields go in as doubles, and a null becomes an explicit SQL NULL because
        // there is no value to convert.
        if ( getVariacioPreu() != null)
            values.put(COL_VARIACIOPREU, getVariacioPreu().doubleValue());
        else
            values.putNull(COL_VARIACIOPREU);
        if ( getOrdenacio() != null)
            values.put(COL_ORDENACIO, getOrdenacio().doubleValue());
        else
            values.putNull(COL_ORDENACIO);

        return values;
    }
}
