package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * Maps one scannable code to an article code in the local CODISBARRES table.
 */
public class CodiBarres implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "CODISBARRES";

    public static final String COL_CODIBARRES = "CODIBARRES";
    public static final String COL_CODIARTICLES = "CODIARTICLE";

    /**
     * These are the positions used by populate(Cursor). They must follow the column order in
     * CREATE_TABLE.
     */
    public static final int ID_COL_CODIBARRES = 0;
    public static final int ID_COL_CODIARTICLE = 1;

    /**
     * Both columns are plain TEXT with no key, so one code can map to several rows. find() keeps
     * only the first.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COL_CODIBARRES + " TEXT, "
            + COL_CODIARTICLES + " TEXT)";

    public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    private String codiBarres;
    private String codiArticle;


    public CodiBarres()
    {
        setCodiBarres(null);
        setCodiArticle(null);
    }


    /*** Propietats de la classe ***/

    public String getCodiBarres() { return codiBarres; }
    public void setCodiBarres(String codiBarres) {
        this.codiBarres = codiBarres;
    }

    public String getCodiArticle() {
        return codiArticle;
    }
    public void setCodiArticle(String codiArticle) {
        this.codiArticle = codiArticle;
    }


    // Copia les dades des d'un Cursor al propi objecte.
    public void populate(Cursor cur)
    {
        setCodiBarres(cur.getString(ID_COL_CODIBARRES));
        setCodiArticle(cur.getString(ID_COL_CODIARTICLE));
    }


    /**
     * Copia les dades des del JSONObject al propi objecte.
     *
     * @param jData Informació sobre el codi de barres.
     */
    public void populate(JSONObject jData)
    {
        setCodiBarres(MyBridge.getStringNotNull(jData, "CODIBARRES"));
        setCodiArticle(MyBridge.getStringNotNull(jData, "CODIARTICLE"));
    }


    // Copia les dades d'un ResultSet al propi objecte.
    public void populate(ResultSet rs)
    {
        // Reads the CODIBARRES and CODIARTICLE aliases produced by the union query in
        // CodiBarresDAO.sync.
        setCodiBarres(MySQLAccess.getStringNotNull(rs, "CODIBARRES"));
        setCodiArticle(MySQLAccess.getStringNotNull(rs, "CODIARTICLE"));
    }


    // Retorna un objecte ContentValues amb el contingut de
    // l'objecte original.
    public ContentValues getContentValues()
    {
        ContentValues cv = new ContentValues();

        cv.put(COL_CODIBARRES, getCodiBarres());
        cv.put(COL_CODIARTICLES, getCodiArticle());

        return cv;
    }

}
