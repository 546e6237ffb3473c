/*
 * Represents a discount row of the DESCOMPTES table: an id, a description, an image as bytes, a
 * decimal value and a terminal id. It can be filled from three sources carrying the same fields. A
 * local SQLite cursor is read by column position, while a JSON object and a JDBC ResultSet are
 * both read through the BOOP_* and TERM_TERMINAL keys. getContentValues writes the object back to
 * SQLite.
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

public class Descompte implements Serializable {


	// Class data
	private static final long serialVersionUID = 1L;
	
	// Table name
	public static final String TABLE_NAME = "DESCOMPTES";
	
	/**
	 * These must follow the column order in CREATE_TABLE, since populate(Cursor) reads by
	 * position.
	 */
	public static final int ID_COL_ID             = 0;             
	public static final int ID_COL_DESCRIPCIO     = 1;
	public static final int ID_COL_IMATGE         = 2;
	public static final int ID_COL_VALOR          = 3;              
	public static final int ID_COL_IDTERMINAL     = 4;             
	
	// Columns
	public static final String COL_ID             = "ID";               
	public static final String COL_DESCRIPCIO     = "DESCRIPCIO";       
	public static final String COL_IMATGE         = "IMATGE";           
	public static final String COL_VALOR          = "VALOR";            
	public static final String COL_IDTERMINAL     = "IDTERMINAL";

	// Create statement
	public static final String CREATE_TABLE = 	"CREATE TABLE " + TABLE_NAME + '(' +
												       COL_ID + " INTEGER, " +
												       COL_DESCRIPCIO + " TEXT, " +
												       COL_IMATGE + " TEXT, " +
												       COL_VALOR + " DECIMAL, " +
												       COL_IDTERMINAL + " INTEGER)";

    // Drop statement
	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	// Data
	private Integer id;
	private String  descripcio;
	private byte[] imatge;
    private BigDecimal valor;    
	private Integer idTerminal;    
	
	// Constructor
	public Descompte() {
		super();

		// Set fields to null
		setId(null);
		setDescripcio(null);
		setImatge(null);
		setValor(null);
		setIdTerminal(null);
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
	
	public BigDecimal getValor() {
		return valor;
	}

	/**
	 * valor must be non-null. It is rounded to two decimals with grouping, using the default
	 * locale's symbols; under English symbols 1234.5 gives "1,234.50".
	 */
	public String getFmtValor() {
		DecimalFormat df = new DecimalFormat("#,##0.00");
		return df.format(this.valor);
	}	
	
	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}		
	
	public Integer getIdTerminal() {
		return idTerminal;
	}

	public void setIdTerminal(Integer idTerminal) {
		this.idTerminal = idTerminal;
	}	
	
	
	public void populate(Cursor c) {
		 
		setId(c.getInt(ID_COL_ID));
		setDescripcio(c.getString(ID_COL_DESCRIPCIO));
		setImatge(c.getBlob(ID_COL_IMATGE));
		setValor(new BigDecimal(c.getDouble(ID_COL_VALOR)));
		setIdTerminal(c.getInt(ID_COL_IDTERMINAL));		
		
	}	
	
	// Populate from JSON object
	public void populate( JSONObject o) {
		
		setId(             MyBridge.getInt(         o, "BOOP_CODI"));
		setDescripcio(     MyBridge.getStringNotNull(o, "BOOP_DESCRIPCIO"));		
		setImatge(         MyBridge.getBytes(        o, "BOOP_IMATGE"));
		// The value passes through a double, so the BigDecimal holds the double's exact binary
		// expansion rather than decimal text, and 0.1 becomes 0.1000000000000000055.... The same
		// happens in populate(Cursor) and populate(ResultSet).
		setValor(new BigDecimal(MyBridge.getDouble(  o, "BOOP_VALORNUMERIC").doubleValue()));
		setIdTerminal(     MyBridge.getInt(          o, "TERM_TERMINAL"));
	}	
	

	// Populate from ResultSet
	public void populate( ResultSet rs) {
		
		setId(             MySQLAccess.getInt(         rs, "BOOP_CODI"));
		setDescripcio(     MySQLAccess.getStringNotNull(rs, "BOOP_DESCRIPCIO"));		
		setImatge(         MySQLAccess.getBytes(        rs, "BOOP_IMATGE"));
		setValor(new BigDecimal(MySQLAccess.getDouble(  rs, "BOOP_VALORNUMERIC").doubleValue()));
		setIdTerminal(     MySQLAccess.getInt(          rs, "TERM_TERMINAL"));
	}		
	
	//  Get content values 
	public ContentValues getContentValues() {
		
		ContentValues values = new ContentValues();
				
		// ID has no PRIMARY KEY or UNIQUE constraint in CREATE_TABLE, so inserting a discount
		// whose id is already present adds a second row rather than replacing the first.
		values.put(COL_ID,       this.getId());
		values.put(COL_DESCRIPCIO,   this.getDescripcio());		
		// IMATGE is declared TEXT, but a byte array is put as a BLOB value. SQLite keeps it as a
		// blob whatever the column type, and getBlob in populate(Cursor) reads it back.
		values.put(COL_IMATGE,       this.getImatge());
		// A null valor is stored as NULL; otherwise it is narrowed to a double.
		if (this.getValor() != null) {
			values.put(COL_VALOR,    this.getValor().doubleValue());
		} else {
			values.putNull(COL_VALOR);
		}		
		values.put(COL_IDTERMINAL,   this.getIdTerminal());

		return values;		
	}	
}
