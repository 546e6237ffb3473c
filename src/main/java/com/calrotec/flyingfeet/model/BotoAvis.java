/*
 * Holds a notice button, a code and a description, that can be filled from a local SQLite cursor,
 * a JSON object or a remote JDBC ResultSet and turned back into ContentValues. The class also
 * keeps the statements that drop and recreate its local table.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class BotoAvis implements Serializable {

    public final static String TABLE_NAME = "BOTONSAVISOS";
    /**
     * CODI is the primary key, so an insert with CONFLICT_REPLACE overwrites a button that has the
     * same code.
     */
    public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + BotoAvis.COL_CODI + " INTEGER PRIMARY KEY, "
            + BotoAvis.COL_DESCRIPCIO + " TEXT)";
    public final static String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    public final static String COL_CODI = "CODI";
    /**
     * These positions follow the column order in CREATE_TABLE, and populate(Cursor) depends on
     * them when reading SELECT * results, so reordering the columns means changing these indexes
     * too.
     */
    public final static int ID_COL_CODI = 0;
    public final static String COL_DESCRIPCIO = "DESCRIPCIO";
    public final static int ID_COL_DESCRIPCIO = 1;

    private static final long serialVersionUID = 1L;


    private Integer codi;
    private String descripcio;


    public BotoAvis() {
        super();
        setCodi(null);
        setDescripcio(null);
    }

    public Integer getCodi() {
        return codi;
    }

    public void setCodi(Integer codi) {
        this.codi = codi;
    }

    public String getDescripcio() {
        return descripcio;
    }

    public void setDescripcio(String descripcio) {
        this.descripcio = descripcio;
    }

    public void populate(Cursor cursor) {
        setCodi(cursor.getInt(ID_COL_CODI));
        setDescripcio(cursor.getString(ID_COL_DESCRIPCIO));
    }

    /**
     * The JSON and ResultSet sources use the server's BOAV_ column names, which are mapped here
     * onto the local fields.
     */
    public void populate(JSONObject jo) {
        setCodi(MyBridge.getInt(jo, "BOAV_CODI"));
        setDescripcio(MyBridge.getStringNotNull(jo, "BOAV_DESCRIPCIO"));
    }

    public void populate(ResultSet rs) {
        setCodi(MySQLAccess.getInt(rs, "BOAV_CODI"));
        setDescripcio(MySQLAccess.getStringNotNull(rs, "BOAV_DESCRIPCIO"));
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COL_CODI, getCodi());
        values.put(COL_DESCRIPCIO, getDescripcio());
        return values;
    }

}
