/*
 * Holds one local NOPERMISOS row, which pairs an operator id with a permission code. It moves that
 * row between remote results, JSON, SQLite cursors and ContentValues for inserts. The ID_COL_
 * constants are positions matching the column order of CREATE_TABLE, so SELECT * cursors can be
 * read by index.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class NoPermis implements Serializable {

    // Columns
    public static final String COL_ID = "ID";
    public static final String COL_IDOPERARI = "IDOPERARI";
    public static final String COL_IDPERMIS = "IDPERMIS";

    // Table Name
    public static final String TABLE_NAME = "NOPERMISOS";

    public static final int ID_COL_ID = 0;
    public static final int ID_COL_IDOPERARI = 1;
    public static final int ID_COL_IDPERMIS = 2;

    /**
     * ID is AUTOINCREMENT, so rows need no id from the remote side.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + NoPermis.TABLE_NAME + "(" +
                    NoPermis.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    NoPermis.COL_IDOPERARI + " INTEGER, " +
                    NoPermis.COL_IDPERMIS + " INTEGER" +
                    ")";

    public static final String DROP_TABLE = "DROP TABLE " + NoPermis.TABLE_NAME;

    private static final long serialVersionUID = 1L;

    private Integer id;
    private Integer idOperari;
    private Integer idPermis;

    public NoPermis() {
        setId(null);
        setIdOperari(null);
        setIdPermis(null);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
    public Integer getIdOperari() {
        return idOperari;
    }

    public void setIdOperari(Integer idOperari) {
        this.idOperari = idOperari;
    }

    public Integer getIdPermis() {
        return idPermis;
    }

    public void setIdPermis(Integer idPermis) {
        this.idPermis = idPermis;
    }

    /**
     * Reads by position, so it only fits cursors whose columns follow CREATE_TABLE's order, such
     * as SELECT * on this table.
     */
    public void populate(Cursor cursor) {
        setId(cursor.getInt(ID_COL_ID));
        setIdOperari(cursor.getInt(ID_COL_IDOPERARI));
        setIdPermis(cursor.getInt(ID_COL_IDPERMIS));
    }

    /**
     * Leaves id null, because the remote data carries only the operator and the permission code.
     */
    public void populate(JSONObject json) {
        setIdOperari(MyBridge.getInt(json, "OPE1_OPERARI"));
        setIdPermis(MyBridge.getInt(json, "DEPE_CODI"));
    }

    /**
     * Same mapping as the JSON variant, reading the OPE1_OPERARI and DEPE_CODI columns of the
     * remote query.
     */
    public void populate(ResultSet rs) {
        setIdOperari(MySQLAccess.getInt(rs, "OPE1_OPERARI"));
        setIdPermis(MySQLAccess.getInt(rs, "DEPE_CODI"));
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        // For objects filled from remote data the ID is null, and SQLite assigns a new key when
        // NULL goes into an INTEGER PRIMARY KEY column.
        cv.put(COL_ID, getId());
        cv.put(COL_IDOPERARI, getIdOperari());
        cv.put(COL_IDPERMIS, getIdPermis());

        return cv;
    }

}
