/*
 * Holds a button panel, an id and a description, that can be filled from a local SQLite cursor, a
 * JSON object or a remote JDBC ResultSet and turned into ContentValues. It also keeps the
 * statements that drop and recreate the local BOTONERES table.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class Botonera implements Serializable {

    public final static String TABLE_NAME = "BOTONERES";
    /**
     * ID is the primary key, so a CONFLICT_REPLACE insert of an existing id overwrites that
     * panel's description.
     */
    public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + Botonera.COL_ID + " INTEGER PRIMARY KEY, "
            + Botonera.COL_DESCRIPCIO + " TEXT)";
    public final static String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    public final static String COL_ID = "ID";
    /**
     * The index follows the CREATE_TABLE column order and is used by populate(Cursor). Unlike the
     * sibling model classes, these constants are named COL_ID_ followed by the column.
     */
    public final static int COL_ID_ID = 0;
    public final static String COL_DESCRIPCIO = "DESCRIPCIO";
    public final static int COL_ID_DESCRIPCIO = 1;

    private static final long serialVersionUID = 1L;


    private Integer id;
    private String descripcio;


    public Botonera() {
        super();
        setId(null);
        setDescripcio(null);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescripcio() {
        return descripcio;
    }

    public void setDescripcio(String descripcio) {
        this.descripcio = descripcio;
    }

    public void populate(Cursor cursor) {
        setId(cursor.getInt(COL_ID_ID));
        setDescripcio(cursor.getString(COL_ID_DESCRIPCIO));
    }

    /**
     * The remote sources use the server's BOTO_ keys, which map onto the local ID and DESCRIPCIO
     * fields.
     */
    public void populate(JSONObject jo) {
        setId(MyBridge.getInt(jo, "BOTO_CODI"));
        setDescripcio(MyBridge.getStringNotNull(jo, "BOTO_DESCRIPCIO"));
    }

    public void populate(ResultSet rs) {
        setId(MySQLAccess.getInt(rs, "BOTO_CODI"));
        setDescripcio(MySQLAccess.getStringNotNull(rs, "BOTO_DESCRIPCIO"));
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COL_ID, getId());
        values.put(COL_DESCRIPCIO, getDescripcio());
        return values;
    }

}
