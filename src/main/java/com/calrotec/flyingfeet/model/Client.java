package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * Mirrors one row of the local CLIENTS table. populate() fills it from a local Cursor, a JSON
 * object or a server ResultSet.
 */
public class Client implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "CLIENTS";

    public static final String COL_ID = "ID";
    public static final String COL_NOM = "NOM";

    /**
     * These are the positions used by populate(Cursor). They must follow the column order in
     * CREATE_TABLE, because queries use SELECT *.
     */
    public static final int ID_COL_ID = 0;
    public static final int ID_COL_NOM = 1;

    /**
     * The table has no primary key, so repeated IDs are stored as separate rows.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COL_ID + " INTEGER, "
            + COL_NOM + " TEXT)";

    public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    private Integer id;
    private String nom;


    public Client() {
        setId(null);
        setNom(null);
    }


    /*** Propietats de la classe ***/

    public Integer getId() { return id; }
    public void setId(Integer id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }
    public void setNom(String nom) {
        this.nom = nom;
    }


    // Copia les dades des d'un Cursor al propi objecte.
    public void populate(Cursor cursor)
    {
        setId(cursor.getInt(ID_COL_ID));
        setNom(cursor.getString(ID_COL_NOM));
    }


    /**
     * Copia les dades des del JSONObject al propi objecte.
     *
     * @param jData Informació sobre el client.
     */
    public void populate(JSONObject jData) {
        setId(MyBridge.getInt(jData, "CLIE_CLIENT"));
        setNom(MyBridge.getStringNotNull(jData, "NOMCLIENT"));
    }


    // Copia les dades d'un ResultSet al propi objecte.
    public void populate(ResultSet rs) {
        // Server column names differ from the local ones. NOMCLIENT is the alias computed in the
        // data query of ClientDAO.sync.
        setId(MySQLAccess.getInt(rs, "CLIE_CLIENT"));
        setNom(MySQLAccess.getStringNotNull(rs, "NOMCLIENT"));
    }


    // Retorna un objecte ContentValues amb el contingut de
    // l'objecte original.
    public ContentValues getContentValues()
    {
        ContentValues cv = new ContentValues();

        cv.put(COL_ID, getId());
        cv.put(COL_NOM, getNom());

        return cv;
    }

}
