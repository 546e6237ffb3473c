/*
 * Model for one FLYLOGS entry (DATAHORA, TAG and MSG, all stored as text). It is read from a
 * cursor and turned into ContentValues for inserts.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

public class FlyLog implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final int ID_COL_ID = 0;
	public static final int ID_COL_DATAHORA = 1;
	public static final int ID_COL_TAG = 2;
	public static final int ID_COL_MSG = 3;

	
	public static final String COL_ID = "ID";
	public static final String COL_DATAHORA = "DATAHORA";
	public static final String COL_TAG = "TAG";
	public static final String COL_MSG = "MSG";

	
	public static final String TABLE_NAME = "FLYLOGS";
	
	/**
	 * AUTOINCREMENT makes SQLite hand out IDs that are never reused, even after rows are deleted.
	 */
	public static final String CREATE_TABLE = 
			"CREATE TABLE " + TABLE_NAME + 
			"("+
			COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
			COL_DATAHORA  + " TEXT, "+			
			COL_TAG + " TEXT, "+	
			COL_MSG + " TEXT"+
			")";
	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	
	private Integer id;
	private String  dataHora;
	private String  tag;
	private String  msg;

	   
	   public FlyLog() {
	        super();
	        setId(null);
	        setDataHora(null);
	        setTag(null);
	        setMsg(null);
	    }

	    
	    public Integer getId() {
	        return this.id;
	    }
	    public void setId(Integer d) {
	        this.id = d;
	    }


		public String getDataHora() {
	        return this.dataHora;
	    }	  
	    public void setDataHora(String d) {
	        this.dataHora = d;
	    }
	    
	    
	    public String getTag() {
	        return this.tag;
	    }	  
	    public void setTag(String d) {
	        this.tag = d;
	    }
	    

	    public String getMsg() {
	        return this.msg;
	    }	  
	    public void setMsg(String d) {
	        this.msg = d;
	    }

		/**
		 * Reads by position, so the ID_COL_ constants must follow the column order in CREATE_TABLE
		 * and the cursor must come from a SELECT * on FLYLOGS.
		 */
		public void populate(Cursor cursor) {
			setId(cursor.getInt(ID_COL_ID));
			setDataHora(cursor.getString(ID_COL_DATAHORA));
			setTag(cursor.getString(ID_COL_TAG));
			setMsg(cursor.getString(ID_COL_MSG));

		}
		
		public void populate(JSONObject json) {

		}
		
		
		/**
		 * With a null ID, the insert gets a fresh AUTOINCREMENT key; a non-null ID writes that
		 * exact key.
		 */
		public ContentValues getContentValues() {
			ContentValues cv = new ContentValues();
			cv.put(COL_ID, getId());
			cv.put(COL_DATAHORA, getDataHora());
			cv.put(COL_TAG, getTag());
			cv.put(COL_MSG, getMsg());
			return cv;
		}


}
