/*
 * Holds a payment button: its identifier, description, image bytes, type, position and the id of
 * the button panel it sits on. It can be filled from a local SQLite cursor, a JSON object or a
 * remote JDBC ResultSet, and turned into ContentValues for insertion. It also keeps the statements
 * that drop and recreate its local table.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class BotoCobrament implements Serializable {

    public final static String TABLE_NAME = "BOTONSCOBRAMENT";
    /**
     * No column is declared as a key, so CONFLICT_REPLACE inserts never collide, and the same
     * button id is stored once for each panel it appears on.
     */
    public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + BotoCobrament.COL_ID + " INTEGER, "
            + BotoCobrament.COL_DESCRIPCIO + " TEXT, "
            + BotoCobrament.COL_IMATGE + " TEXT, "
            + BotoCobrament.COL_TIPUS + " TEXT, "
            + BotoCobrament.COL_POSICIO + " INTEGER, "
            + BotoCobrament.COL_IDBOTONERACOBRAR + " INTEGER)";
    public final static String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    public final static String COL_ID = "ID";
    /**
     * These indexes follow the column order in CREATE_TABLE and are used by populate(Cursor) on
     * SELECT * results; they must change if the columns are reordered.
     */
    public final static int ID_COL_ID = 0;
    public final static String COL_DESCRIPCIO = "DESCRIPCIO";
    public final static int ID_COL_DESCRIPCIO = 1;
    public final static String COL_IMATGE = "IMATGE";
    public final static int ID_COL_IMATGE = 2;
    public final static String COL_TIPUS = "TIPUS";
    public final static int ID_COL_TIPUS = 3;
    public final static String COL_POSICIO = "POSICIO";
    public final static int ID_COL_POSICIO = 4;
    public final static String COL_IDBOTONERACOBRAR = "IDBOTONERACOBRAR";
    public final static int ID_COL_IDBOTONERACOBRAR = 5;

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String descripcio;
    /**
     * Kept as raw bytes. The IMATGE column is declared TEXT, but SQLite stores BLOB values
     * unchanged under any column affinity, so the bytes come back through getBlob.
     */
    private byte[] imatge;
    private String tipus;
    private Integer posicio;
    private Integer idBotoneraCobrar;

    public BotoCobrament() {
        setId(null);
        setDescripcio(null);
        setImatge(null);
        setTipus(null);
        setPosicio(null);
        setIdBotoneraCobrar(null);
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

    public byte[] getImatge() {
        return imatge;
    }

    public void setImatge(byte[] imatge) {
        this.imatge = imatge;
    }

    public String getTipus() {
        return tipus;
    }

    public void setTipus(String tipus) {
        this.tipus = tipus;
    }

    public Integer getPosicio() {
        return posicio;
    }

    public void setPosicio(Integer posicio) {
        this.posicio = posicio;
    }

    public Integer getIdBotoneraCobrar() {
        return idBotoneraCobrar;
    }

    public void setIdBotoneraCobrar(Integer idBotoneraCobrar) {
        this.idBotoneraCobrar = idBotoneraCobrar;
    }

    /**
     * Reads each field by column position, so the cursor must list the columns in CREATE_TABLE
     * order.
     */
    public void populate(Cursor cursor) {
        setId(cursor.getInt(ID_COL_ID));
        setDescripcio(cursor.getString(ID_COL_DESCRIPCIO));
        setImatge(cursor.getBlob(ID_COL_IMATGE));
        setTipus(cursor.getString(ID_COL_TIPUS));
        setPosicio(cursor.getInt(ID_COL_POSICIO));
        setIdBotoneraCobrar(cursor.getInt(ID_COL_IDBOTONERACOBRAR));
    }

    /**
     * Position and panel id come from BODE_ keys because on the server they belong to the panel
     * detail row joined to the button, while the button's own fields use BOCO_ keys.
     */
    public void populate(JSONObject jo) {
        setId(MyBridge.getInt(jo, "BOCO_CODI"));
        setDescripcio(MyBridge.getStringNotNull(jo, "BOCO_DESCRIPCIO"));
        setImatge(MyBridge.getBytes(jo, "BOCO_IMATGE"));
        setTipus(MyBridge.getStringNotNull(jo, "BOCO_TIPUS"));
        setPosicio(MyBridge.getInt(jo, "BODE_POSICIO"));
        setIdBotoneraCobrar(MyBridge.getInt(jo, "BODE_CODIBOTONERA"));
    }

    /**
     * Uses the same key mapping as the JSON variant, so the remote query must select every one of
     * these six column labels.
     */
    public void populate(ResultSet rs) {
        setId(MySQLAccess.getInt(rs, "BOCO_CODI"));
        setDescripcio(MySQLAccess.getStringNotNull(rs, "BOCO_DESCRIPCIO"));
        setImatge(MySQLAccess.getBytes(rs, "BOCO_IMATGE"));
        setTipus(MySQLAccess.getStringNotNull(rs, "BOCO_TIPUS"));
        setPosicio(MySQLAccess.getInt(rs, "BODE_POSICIO"));
        setIdBotoneraCobrar(MySQLAccess.getInt(rs, "BODE_CODIBOTONERA"));
    }

    /**
     * Keys are the local column names; putting the byte array stores the image as a BLOB.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COL_ID, getId());
        values.put(COL_DESCRIPCIO, getDescripcio());
        values.put(COL_IMATGE, getImatge());
        values.put(COL_TIPUS, getTipus());
        values.put(COL_POSICIO, getPosicio());
        values.put(COL_IDBOTONERACOBRAR, getIdBotoneraCobrar());
        return values;
    }

}
