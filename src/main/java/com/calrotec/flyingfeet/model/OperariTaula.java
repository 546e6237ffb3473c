/*
 * Holds one link between an operator id and a table id, and converts it between three forms: a
 * local SQLite row read by column position, a JSON object or JDBC result set read by OPTA_ field
 * names, and ContentValues for inserting into the local table. The DDL strings and column
 * constants define the local table that the DAO drops, recreates and queries.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class OperariTaula implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME      = "OPERARISTAULES";

    public static final String COL_IDOPERARI   = "IDOPERARI";
    public static final String COL_IDTAULA     = "IDTAULA";

    public static final String CREATE_TABLE    = "CREATE TABLE " + TABLE_NAME + "(" +
                                                 COL_IDOPERARI   + " INTEGER, " +
                                                 COL_IDTAULA     + " INTEGER)";

    public static final String DROP_TABLE  = "DROP TABLE " + TABLE_NAME;

    /**
     * These positions match the column order in CREATE_TABLE, so a SELECT * cursor yields
     * IDOPERARI at 0 and IDTAULA at 1; reordering the table columns requires changing these.
     */
    public static final int ID_COL_IDOPERARI   = 0;
    public static final int ID_COL_IDTAULA     = 1;

    
    private Integer idOperari;
    private Integer idTaula;

    public OperariTaula() {
        setIdOperari(null);
        setIdTaula(null);
    }

    public Integer getIdOperari() {
        return idOperari;
    }

    public void setIdOperari(Integer value) {
        idOperari = value;
    }

    public Integer getIdTaula() {
        return idTaula;
    }

    public void setIdTaula(Integer value) {
        idTaula = value;
    }

    public void populate(Cursor cursor) {
        setIdOperari(cursor.getInt(ID_COL_IDOPERARI));
        setIdTaula(cursor.getInt(ID_COL_IDTAULA));
    }

    /**
     * The remote field names differ from the local column names; the JSON and result-set paths
     * both read OPTA_OPERARI and OPTA_TAULA.
     */
    public void populate(JSONObject json) {
        setIdOperari(MyBridge.getInt(json, "OPTA_OPERARI"));
        setIdTaula(MyBridge.getInt(json, "OPTA_TAULA"));
    }

    public void populate(ResultSet resultSet) {
        setIdOperari(MySQLAccess.getInt(resultSet, "OPTA_OPERARI"));
        setIdTaula(MySQLAccess.getInt(resultSet, "OPTA_TAULA"));
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COL_IDOPERARI,   getIdOperari());
        values.put(COL_IDTAULA,     getIdTaula());
        return values;
    }

}
