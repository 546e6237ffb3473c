/*
 * Holds one named integer counter as a row of COMPTADORS, keyed by the text NOM, so each name has
 * at most one row. ComptadorDAO.next reads the counter, adds one and writes it back with
 * replace-on-conflict, and sync overwrites the TIQUETS row.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

public class Comptador implements Serializable {
	
	// Class data
	private static final long serialVersionUID = 1L;
	
	// Table name
	public static final String TABLE_NAME = "COMPTADORS";
	
	/**
	 * These positions follow the column order of CREATE_TABLE, which populate(Cursor) relies on.
	 */
	public static final int ID_COL_NOM          = 0;             
	public static final int ID_COL_COMPTADOR    = 1;

	// Columns
	public static final String COL_NOM            = "NOM";              
	public static final String COL_COMPTADOR      = "COMPTADOR";

	// Create statement
	public static final String CREATE_TABLE = 	"CREATE TABLE " + TABLE_NAME + '(' +
												COL_NOM      + " TEXT PRIMARY KEY, " +
												COL_COMPTADOR + " INTEGER)";

    // Drop statement
	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	// Data
	private String  nom;
	private Integer comptador;
		
	// Constructor
	public Comptador() {
		super();

		// Set fields to null
		setNom(null);
		setComptador(null);
		
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}	
	
	public Integer getComptador() {
		return comptador;
	}

	public void setComptador(Integer comptador) {
		this.comptador = comptador;
	}
	

	public void populate(JSONObject o) {

	}	
	
	
	public void populate(Cursor c) {
		 
		setNom(c.getString(ID_COL_NOM));
		setComptador(c.getInt(ID_COL_COMPTADOR));
		
	}
	
	
	//  Get content values 
	public ContentValues getContentValues() {
		
		ContentValues values = new ContentValues();
				
		// NOM is the primary key, so inserting these values with CONFLICT_REPLACE overwrites the
		// existing count for that name instead of adding a row.
		values.put(COL_NOM,         this.getNom());  
		values.put(COL_COMPTADOR,   this.getComptador()); 

		return values;		
	}
	
}
