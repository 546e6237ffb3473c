/*
 * Represents one operator as stored in the local OPERARIS table and maps it between remote results
 * or JSON, SQLite cursors and ContentValues. The column name constants, the CREATE_TABLE text and
 * the ID_COL_ positions describe the same six columns in one order. populate(Cursor) reads by
 * those positions, so changing one of them means changing the others. toString gives the full
 * name, so an Operari's text form is that name.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.sql.ResultSet;

import org.json.JSONObject;

public class Operari {

    // Columns
    public static final String COL_IDOPERARI = "IDOPERARI";
    public static final String COL_NOM = "NOM";
    public static final String COL_ALIAS = "ALIAS";
    public static final String COL_CONTRASENYA = "CONTRASENYA";
    public static final String COL_PERMISTAULES = "PERMISTAULES";
    public static final String COL_NOMCURT = "NOMCURT";

    // Table Name
    public static final String TABLE_NAME = "OPERARIS";

    /**
     * Positions follow CREATE_TABLE's order, not the field declaration order: NOMCURT is last at 5
     * although nomCurt is declared second.
     */
    public static final int ID_COL_IDOPERARI = 0;
    public static final int ID_COL_NOM = 1;
    public static final int ID_COL_ALIAS = 2;
    public static final int ID_COL_CONTRASENYA = 3;
    public static final int ID_COL_PERMISTAULES = 4;
    public static final int ID_COL_NOMCURT = 5;

    public static final String CREATE_TABLE =
            "CREATE TABLE " + Operari.TABLE_NAME + "(" +
                    Operari.COL_IDOPERARI + " INTEGER PRIMARY KEY, " +
                    Operari.COL_NOM + " TEXT, " +
                    Operari.COL_ALIAS + " TEXT, " +
                    Operari.COL_CONTRASENYA + " TEXT, " +
                    Operari.COL_PERMISTAULES + " TEXT, " +
                    Operari.COL_NOMCURT + " TEXT" +
                    ")";

    public static final String DROP_TABLE = "DROP TABLE " + Operari.TABLE_NAME;

    private Integer idOperari;
    private String nom;
    private String nomCurt;
    private String alias;
    private String contrasenya;
    private String permisTaules;

    public Operari() {
        setIdOperari(null);
        setNom(null);
        setNomCurt(null);
        setAlias(null);
        setContrasenya(null);
        setPermisTaules(null);
    }

    public Integer getIdOperari() {
        return idOperari;
    }

    public void setIdOperari(Integer idOperari) {
        this.idOperari = idOperari;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getNomCurt() {
        return nomCurt;
    }

    public void setNomCurt(String nomCurt) {
        this.nomCurt = nomCurt;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getContrasenya() {
        return contrasenya;
    }

    public void setContrasenya(String contrasenya) {
        this.contrasenya = contrasenya;
    }

    /**
     * Returns null when no name has been set, as after the constructor.
     */
    @Override
    public String toString() {
        return getNom();
    }

    public String getPermisTaules() {
        return permisTaules;
    }

    public void setPermisTaules(String permisTaules) {
        this.permisTaules = permisTaules;
    }

    /**
     * Reads by position, so it only fits cursors with this table's column order, such as SELECT *
     * on OPERARIS.
     */
    public void populate(Cursor cursor) {
        setIdOperari(cursor.getInt(ID_COL_IDOPERARI));
        setNom(cursor.getString(ID_COL_NOM));
        setAlias(cursor.getString(ID_COL_ALIAS));
        setContrasenya(cursor.getString(ID_COL_CONTRASENYA));
        setPermisTaules(cursor.getString(ID_COL_PERMISTAULES));
        setNomCurt(cursor.getString(ID_COL_NOMCURT));
    }

    /**
     * Maps the remote field names onto this model, expecting CONTRASENYA under its own key, as the
     * operator sync query names it.
     */
    public void populate(JSONObject json) {
        setIdOperari(MyBridge.getInt(json, "OPE1_OPERARI"));
        setNom(MyBridge.getStringNotNull(json, "OPE1_NOMCOGNOMS"));
        setAlias(MyBridge.getStringNotNull(json, "OPE1_ALIAS"));
        setContrasenya(MyBridge.getStringNotNull(json, "CONTRASENYA"));
        setPermisTaules(MyBridge.getStringNotNull(json, "OPE1_TAULES"));
        setNomCurt(MyBridge.getStringNotNull(json, "OPE1_NOMCURT"));
    }

    /**
     * Same mapping as the JSON variant over a remote result set; CONTRASENYA is the alias the
     * operator sync query gives to its DECODE column.
     */
    public void populate(ResultSet rs) {
        setIdOperari(MySQLAccess.getInt(rs, "OPE1_OPERARI"));
        setNom(MySQLAccess.getStringNotNull(rs, "OPE1_NOMCOGNOMS"));
        setAlias(MySQLAccess.getStringNotNull(rs, "OPE1_ALIAS"));
        setContrasenya(MySQLAccess.getStringNotNull(rs, "CONTRASENYA"));
        setPermisTaules(MySQLAccess.getStringNotNull(rs, "OPE1_TAULES"));
        setNomCurt(MySQLAccess.getStringNotNull(rs, "OPE1_NOMCURT"));
    }

    /**
     * Includes the id, so inserting these values keeps the remote operator id as the local key.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(COL_IDOPERARI, getIdOperari());
        cv.put(COL_NOM, getNom());
        cv.put(COL_ALIAS, getAlias());
        cv.put(COL_CONTRASENYA, getContrasenya());
        cv.put(COL_PERMISTAULES, getPermisTaules());
        cv.put(COL_NOMCURT, getNomCurt());

        return cv;
    }

}
