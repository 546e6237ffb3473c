/*
 * Holds one DETALLEXCEPCIONSTARIFAFRANJAHORARIA row: DIASETMANA, HORAINICI, HORAFI and TARIFA,
 * grouped under IDEXTARIFAFRANJAHORARIA. It is filled from one of three sources: a local SQLite
 * cursor, a JSON object or a remote JDBC result set. It is written back to the local table through
 * getContentValues. Both remote sources use the same DETF_ names, with DETF_DETALL becoming the
 * local ID.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class ExTarifaFranjaHoraria implements Serializable {
	/**
	 * Positions read by populate(Cursor). They must match the column order in CREATE_TABLE,
	 * because SELECT * returns columns in table order.
	 */
	public static final int ID_COL_ID = 0;
	public static final int ID_COL_IDEXTARIFAFRANJAHORARIA = 1;
	public static final int ID_COL_DIASETMANA = 2;
	public static final int ID_COL_HORAINICI = 3;
	public static final int ID_COL_HORAFI = 4;
	public static final int ID_COL_TARIFA = 5;
	
	public static final String COL_ID = "ID";
	public static final String COL_IDEXTARIFAFRANJAHORARIA = "IDEXTARIFAFRANJAHORARIA";
	public static final String COL_DIASETMANA = "DIASETMANA";
	public static final String COL_HORAINICI = "HORAINICI";
	public static final String COL_HORAFI = "HORAFI";
	public static final String COL_TARIFA = "TARIFA";
	
	public static final String TABLE_NAME = "DETALLEXCEPCIONSTARIFAFRANJAHORARIA";
	
	/**
	 * ID is INTEGER PRIMARY KEY, so inserting a null ID makes SQLite assign a new rowid. The hours
	 * and the tariff are kept as TEXT.
	 */
	public static final String CREATE_TABLE = 
			"CREATE TABLE " + TABLE_NAME + 
			"("+
			COL_ID + " INTEGER PRIMARY KEY, "+
			COL_IDEXTARIFAFRANJAHORARIA + " TEXT, "+
			COL_DIASETMANA  + " INTEGER, "+			
			COL_HORAINICI + " TEXT, "+	
			COL_HORAFI + " TEXT, "+
			COL_TARIFA + " TEXT"+
			")";
	/**
	 * Used by the sync to empty the table before reloading it. Without IF EXISTS, it raises an
	 * error when the table is absent.
	 */
	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String idExTarifaFranjaHoraria;
	private Integer diaSetmana;
	private String horaInici;
	private String horaFi;
	private String tarifa;

	   /**
	    * Every field starts as null and nothing is validated.
	    */
	   public ExTarifaFranjaHoraria() {
	        super();
	        setId(null);
	        setIdExTarifaFranjaHoraria(null);
	        setDiaSetmana(null);
	        setHoraInici(null);
	        setHoraFi(null);
	        setTarifa(null); 
	    }


		public Integer getId() {
	    	return this.id;
	    }
	    
	    public void setId(Integer id) {
	    	this.id = id;
	    }
	    
		public String getIdExTarifaFranjaHoraria() {
	    	return this.idExTarifaFranjaHoraria;
	    }
	    
	    public void setIdExTarifaFranjaHoraria(String i) {
	    	this.idExTarifaFranjaHoraria = i;
	    }

		public Integer getDiaSetmana() {
	    	return this.diaSetmana;
	    }
	    
	    public void setDiaSetmana(Integer diaSetmana) {
	    	this.diaSetmana = diaSetmana;
	    }
	    
		public String getHoraInici() {
	    	return this.horaInici;
	    }
	    
	    public void setHoraInici(String r) {
	    	this.horaInici = r;
	    }

		public String getHoraFi() {
	    	return this.horaFi;
		}

	    public void setHoraFi(String r) {	    	
	    	this.horaFi = r;
	    }
	    
		public String getTarifa() {
	    	return this.tarifa;
	    }
	    
	    public void setTarifa(String r) {
	    	this.tarifa = r;
	    }

		/**
		 * Reads by position, so the cursor must come from a SELECT * on this table. getInt returns
		 * 0 for a NULL column, so an unset DIASETMANA reads back as 0, not null.
		 */
		public void populate(Cursor cursor) {
			setId(cursor.getInt(ID_COL_ID));
			setIdExTarifaFranjaHoraria(cursor.getString(ID_COL_IDEXTARIFAFRANJAHORARIA));
			setDiaSetmana(cursor.getInt(ID_COL_DIASETMANA));
			setHoraInici(cursor.getString(ID_COL_HORAINICI));
			setHoraFi(cursor.getString(ID_COL_HORAFI));
			setTarifa(cursor.getString(ID_COL_TARIFA));
		}
		
	/**
	 * JSON counterpart of populate(ResultSet), reading the same DETF_ keys through MyBridge.
	 */
	public void populate(JSONObject json){
			setId(MyBridge.getInt(json, "DETF_DETALL"));
			setIdExTarifaFranjaHoraria(MyBridge.getStringNotNull(json, "DETF_EXCEPCIOTARIFA"));
			setDiaSetmana(MyBridge.getInt(json, "DETF_DIASETMANA"));
			setHoraInici(MyBridge.getStringNotNull(json, "DETF_HORAINICI"));
			setHoraFi(MyBridge.getStringNotNull(json, "DETF_HORAFI"));
			setTarifa(MyBridge.getStringNotNull(json, "DETF_TARIFA"));
		}
	
		/**
		 * Used by the DAO sync. Columns are read by name, so their order in the remote query does
		 * not matter.
		 */
		public void populate(ResultSet resultSet) {
			setId(MySQLAccess.getInt(resultSet, "DETF_DETALL"));
			setIdExTarifaFranjaHoraria(MySQLAccess.getStringNotNull(resultSet, "DETF_EXCEPCIOTARIFA"));
			setDiaSetmana(MySQLAccess.getInt(resultSet, "DETF_DIASETMANA"));
			setHoraInici(MySQLAccess.getStringNotNull(resultSet, "DETF_HORAINICI"));
			setHoraFi(MySQLAccess.getStringNotNull(resultSet, "DETF_HORAFI"));
			setTarifa(MySQLAccess.getStringNotNull(resultSet, "DETF_TARIFA"));
		}

		/**
		 * Includes ID, so an insert with CONFLICT_REPLACE overwrites any row that already holds
		 * that ID.
		 */
		public ContentValues getContentValues() {
			ContentValues cv = new ContentValues();
			cv.put(COL_ID, getId());
			cv.put(COL_IDEXTARIFAFRANJAHORARIA, getIdExTarifaFranjaHoraria());
			cv.put(COL_DIASETMANA, getDiaSetmana());
			cv.put(COL_HORAINICI, getHoraInici());
			cv.put(COL_HORAFI, getHoraFi());
			cv.put(COL_TARIFA, getTarifa());
			return cv;
		}

	
	}
