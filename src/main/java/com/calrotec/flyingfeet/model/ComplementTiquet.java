/*
 * Maps one row of the COMPLEMENTSTIQUETS table to a serializable Java object and back. Each column
 * has a name constant and a positional index constant. populate(Cursor) reads a row by those
 * indices, and getContentValues builds the name-to-value map that ComplementTiquetDAO passes to
 * insertWithOnConflict. Rows belong to a ticket detail through IDDETALLTIQUET, which every DAO
 * query and delete filters on, and IDCOMBINATTIQUET splits them further into groups. The estat
 * flag and the price variation can be null, and they are converted between Java types and SQLite
 * integers and doubles on the way in and out.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class ComplementTiquet implements Serializable {

	// Class data
	private static final long serialVersionUID = 1L;
		
	// Table name
	public static final String TABLE_NAME = "COMPLEMENTSTIQUETS";
	
	/**
	 * These are positions in a SELECT * cursor and must follow the column order of CREATE_TABLE,
	 * because populate reads by position rather than by name. Adding or reordering a column means
	 * changing both.
	 */
	public static final int ID_COL_ID                     = 0; // Primary Key
	public static final int ID_COL_IDTIQUET               = 1;
	public static final int ID_COL_IDDETALLTIQUET         = 2;
	public static final int ID_COL_IDCOMPLEMENT           = 3;
	public static final int ID_COL_IDDETALLCOMPLEMENT     = 4;
	public static final int ID_COL_TEXTCOMPLEMENT         = 5;
	public static final int ID_COL_ESTAT                  = 6;
	public static final int ID_COL_VARIACIOPREU           = 7;
	public static final int ID_COL_IDCOMBINATTIQUET       = 8;


	
	// Columns
	public static final String COL_ID                     = "ID";                    // Primary Key
	public static final String COL_IDTIQUET               = "IDTIQUET";                   
	public static final String COL_IDDETALLTIQUET         = "IDDETALLTIQUET";             
	public static final String COL_IDCOMPLEMENT           = "IDCOMPLEMENT";                  
	public static final String COL_IDDETALLCOMPLEMENT     = "IDDETALLCOMPLEMENT";               
	public static final String COL_TEXTCOMPLEMENT         = "TEXTCOMPLEMENT";               
	public static final String COL_ESTAT                  = "ESTAT"; 
	public static final String COL_VARIACIOPREU           = "VARIACIOPREU";                  
	public static final String COL_IDCOMBINATTIQUET       = "IDCOMBINATTIQUET";
	

	
	// Create statement
	public static final String CREATE_TABLE = 	"CREATE TABLE " + TABLE_NAME + '(' +
												COL_ID 					 + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
												COL_IDTIQUET             + " INTEGER, " +
												COL_IDDETALLTIQUET       + " INTEGER, " +
												COL_IDCOMPLEMENT         + " INTEGER, " +
												COL_IDDETALLCOMPLEMENT   + " INTEGER, " +
												COL_TEXTCOMPLEMENT       + " TEXT, " +
												COL_ESTAT                + " INTEGER, " +
												COL_VARIACIOPREU         + " DECIMAL, " +
												COL_IDCOMBINATTIQUET     + " INTEGER)";

	// Drop statement
	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
			
	// Data
	private Integer    id;
	private Integer    idTiquet;
	private Integer    idDetallTiquet;
	private Integer    idComplement;
	private Integer    idDetallComplement;
	private String     textComplement;
	private Boolean    estat;
	private BigDecimal variacioPreu;
	private Integer    idCombinatTiquet;
	
	// Constructor
	public ComplementTiquet() {
		super();
		
		// Set fields to null
		setId(null);	
		setIdTiquet(null);	
		setIdDetallTiquet(null);	
		setIdComplement(null);	
		setIdDetallComplement(null);	
		setTextComplement(null);
		setEstat(null);	
		setVariacioPreu(null);	
		// Unlike the other fields this starts at 0, not null. An object saved without setting it
		// gets IDCOMBINATTIQUET 0, which matches the "< 1" filter in ComplementTiquetDAO.list3 and
		// no list or delete that asks for a positive combined id.
		setIdCombinatTiquet(0);	
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}	
	
	public Integer getIdTiquet() {
		return idTiquet;
	}
	
	public void setIdTiquet(Integer idTiquet) {
		this.idTiquet = idTiquet;
	}
	
	public Integer getIdDetallTiquet() {
		return idDetallTiquet;
	}

	public void setIdDetallTiquet(Integer idDetallTiquet) {
		this.idDetallTiquet = idDetallTiquet;
	}	
	
	public Integer getIdComplement() {
		return idComplement;
	}

	public void setIdComplement(Integer idComplement) {
		this.idComplement = idComplement;
	}	
	
	public Integer getIdDetallComplement() {
		return idDetallComplement;
	}

	public void setIdDetallComplement(Integer idDetallComplement) {
		this.idDetallComplement = idDetallComplement;
	}	
	
	public String getTextComplement() {
		return textComplement;
	}

	public void setTextComplement(String textComplement) {
		this.textComplement = textComplement;
	}		
	
	public Boolean isEstat() {
		return estat;
	}

	public void setEstat(Boolean estat) {
		this.estat = estat;
	}	
	
	public BigDecimal getVariacioPreu() {
		return variacioPreu;
	}

	/**
	 * Multiplies variacioPreu by quantitat and formats the result with two decimals and grouping,
	 * e.g. 1234.5 x 1 gives "1,234.50" under the default locale symbols. variacioPreu and quantitat
	 * must be non-null.
	 */
	public String getFmtVariacioPreu(BigDecimal quantitat) {
		
		DecimalFormat df  = new DecimalFormat("#,##0.00");
		return df.format(this.variacioPreu.multiply(quantitat));
		
	}
	
	public void setVariacioPreu(BigDecimal variacioPreu) {
		this.variacioPreu = variacioPreu;
	}	
	
	
	public Integer getIdCombinatTiquet() {
		return idCombinatTiquet;
	}

	public void setIdCombinatTiquet(Integer idCombinatTiquet) {
		this.idCombinatTiquet = idCombinatTiquet;
	}	
	
	
	public void populate(Cursor c) {
		 
		setId(                     c.getInt(ID_COL_ID) );
		setIdTiquet(               c.getInt(ID_COL_IDTIQUET) );
		setIdDetallTiquet(         c.getInt(ID_COL_IDDETALLTIQUET) );
		setIdComplement(           c.getInt(ID_COL_IDCOMPLEMENT) );
		setIdDetallComplement(     c.getInt(ID_COL_IDDETALLCOMPLEMENT) );
		setTextComplement(         c.getString(ID_COL_TEXTCOMPLEMENT) );
		// A NULL ESTAT stays null, and any non-zero integer reads as true. A stored 2 comes back
		// as true and is written back as 1 by getContentValues.
		if (c.isNull(ID_COL_ESTAT))
			setEstat(null);
		else
			if (c.getInt(ID_COL_ESTAT) == 0)
				setEstat(false);
			else
				setEstat(true);
		
		// new BigDecimal(double) keeps the exact binary value of the double, so a stored 0.1
		// becomes 0.1000000000000000055511151231257827..., which getFmtVariacioPreu later rounds
		// to two decimals.
		setVariacioPreu(new BigDecimal( c.getDouble(ID_COL_VARIACIOPREU)));
		setIdCombinatTiquet(       c.getInt(ID_COL_IDCOMBINATTIQUET) );
		
	}
	

	public void populate( JSONObject o) {
		

	}
	
	
	//  Get a new content values 
	public ContentValues getContentValues() {
		
		ContentValues values = new ContentValues();
	
		// A null id is put as SQL NULL, which lets the AUTOINCREMENT key assign a new rowid. A set
		// id, used with CONFLICT_REPLACE in ComplementTiquetDAO.persist, replaces the row that
		// already has that id.
		values.put(COL_ID,                 this.getId());
		values.put(COL_IDTIQUET,           this.getIdTiquet());	
		values.put(COL_IDDETALLTIQUET,     this.getIdDetallTiquet());  
		values.put(COL_IDCOMPLEMENT,       this.getIdComplement());    
		values.put(COL_IDDETALLCOMPLEMENT, this.getIdDetallComplement());
		values.put(COL_TEXTCOMPLEMENT,     this.getTextComplement()); 
		
		
        // Booleans are stored as INTEGER, mirroring populate: null becomes NULL, true becomes 1
        // and false becomes 0.
        if (isEstat() == null)
        	values.putNull(ComplementTiquet.COL_ESTAT);
        else
        	if ( isEstat())
        		values.put(ComplementTiquet.COL_ESTAT, 1);
        	else
        		values.put(ComplementTiquet.COL_ESTAT, 0);
		
		
		// The BigDecimal is narrowed to a double for the DECIMAL column, so digits beyond double
		// precision are lost. A null value becomes NULL instead of reaching doubleValue.
		if (this.getVariacioPreu() != null) {
			values.put(COL_VARIACIOPREU, this.getVariacioPreu().doubleValue());
		} else {
			values.putNull(COL_VARIACIOPREU);
		}		
		
		values.put(COL_IDCOMBINATTIQUET,  this.getIdCombinatTiquet()); 
		

		return values;		
	}
	
	
}
