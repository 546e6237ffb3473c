/*
 * Holds one notice text and converts it between a local SQLite cursor row, a remote result set row
 * and the ContentValues used to insert it locally.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

/**
 * One predefined notice text of TEXTAVISOS, offered when a notice is sent.
 */
public class TextAvis implements Serializable {

    public final static String TABLE_NAME = "TEXTAVISOS";
    /**
     * CODI as INTEGER PRIMARY KEY is the row id, so two rows with the same code conflict on
     * insert.
     */
    public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + TextAvis.COL_CODI + " INTEGER PRIMARY KEY, "
            + TextAvis.COL_AVIS + " TEXT)";
    public final static String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    public final static String COL_CODI = "CODI";
    /**
     * Cursor positions follow the column order in CREATE_TABLE, which SELECT * returns.
     */
    public final static int ID_COL_CODI = 0;
    public final static String COL_AVIS = "AVIS";
    public final static int ID_COL_AVIS = 1;

    private static final long serialVersionUID = 1L;


    private Integer codi;
    private String avis;


    public TextAvis() {
        super();
        setCodi(null);
        setAvis(null);
    }

    public Integer getCodi() {
        return codi;
    }

    public void setCodi(Integer codi) {
        this.codi = codi;
    }

    public String getAvis() {
        return avis;
    }

    public void setAvis(String avis) {
        this.avis = avis;
    }

    /**
     * Fills this object from the cursor's current row; the caller positions the cursor first.
     */
    public void populate(Cursor cursor) {
        setCodi(cursor.getInt(ID_COL_CODI));
        setAvis(cursor.getString(ID_COL_AVIS));
    }

    /**
     * Remote field names carry the TEAV_ prefix, unlike the local column names.
     */
    public void populate(ResultSet rs) {
        setCodi(MySQLAccess.getInt(rs, "TEAV_CODI"));
        setAvis(MySQLAccess.getStringNotNull(rs, "TEAV_AVIS"));
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // A null code is stored as NULL, which SQLite turns into a new row id for an INTEGER
        // PRIMARY KEY.
        values.put(COL_CODI, getCodi());
        values.put(COL_AVIS, getAvis());
        return values;
    }

}
