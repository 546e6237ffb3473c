/*
 * Holds one row of the local COMBINATSTIQUET table, which links a ticket and one of its detail
 * lines to a combinat together with a selected flag, a price variation, a menu quantity and level,
 * and a parked flag. It carries the table name, column names, column positions and the CREATE and
 * DROP statements for that table. populate reads a cursor by column position, so the ID_COL
 * constants must follow the column order in CREATE_TABLE. getContentValues writes the fields back
 * under the column names, storing the two flags as 1, 0 or NULL, and the class is Serializable so
 * an instance can be passed whole between components.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class CombinatTiquet implements Serializable
{
	/**
	 * Fixed serial version so serialized instances stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	
	private Integer id;
	private Integer idTiquet;
	private Integer idDetallTiquet;
	private Integer idCombinat;
	private Boolean seleccionat;
	private BigDecimal variacioPreu;
	private Integer quantitatMenu;
	private Integer nivellMenu;
	private Boolean aparcat;
	
	public static final String TABLE_NAME = "COMBINATSTIQUET";
	
	/**
	 * Positions used by populate; they equal the column order of CREATE_TABLE, so they only hold
	 * for queries that return all columns in table order, such as SELECT *.
	 */
	public static final int ID_COL_ID = 0;
	public static final int ID_COL_IDTIQUET = 1;
	public static final int ID_COL_IDDETALLTIQUET = 2;
	public static final int ID_COL_IDCOMBINAT = 3;
	public static final int ID_COL_SELECCIONAT = 4;
	public static final int ID_COL_VARIACIOPREU = 5;
	public static final int ID_COL_QUANTITATMENU = 6;
	public static final int ID_COL_NIVELLMENU = 7;
	public static final int ID_COL_APARCAT = 8;	
	
	public static final String COL_ID = "ID";
	public static final String COL_IDTIQUET = "IDTIQUET";
	public static final String COL_IDDETALLTIQUET = "IDDETALLTIQUET";
	public static final String COL_IDCOMBINAT = "IDCOMBINAT";
	public static final String COL_SELECCIONAT = "SELECCIONAT";
	public static final String COL_VARIACIOPREU = "VARIACIOPREU";
	public static final String COL_QUANTITATMENU = "QUANTITATMENU";
	public static final String COL_NIVELLMENU = "NIVELLMENU";
	public static final String COL_APARCAT = "APARCAT";
	
	/**
	 * SELECCIONAT and APARCAT are INTEGER columns holding 1, 0 or NULL for the Boolean fields; ID
	 * is assigned by SQLite when inserted as NULL.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE "+TABLE_NAME+
			"("+
				COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
				COL_IDTIQUET+" INTEGER, "+
				COL_IDDETALLTIQUET+" INTEGER, "+
				COL_IDCOMBINAT+" INTEGER, "+
				COL_SELECCIONAT+" INTEGER, "+
				COL_VARIACIOPREU+" DECIMAL, "+
				COL_QUANTITATMENU+" INTEGER, "+
				COL_NIVELLMENU+" INTEGER, "+
				COL_APARCAT+" INTEGER"+
			")";
	
	public static final String DROP_TABLE = "DROP TABLE "+TABLE_NAME;
	
	/**
	 * Every field starts null except aparcat, which starts false, so a new row written through
	 * getContentValues stores APARCAT as 0 and SELECCIONAT as NULL.
	 */
	public CombinatTiquet()
	{
		setId(null);
		setIdTiquet(null);
		setIdDetallTiquet(null);
		setIdCombinat(null);
		setSeleccionat(null);
		setVariacioPreu(null);
		setQuantitatMenu(null);
		setNivellMenu(null);
		setAparcat(false);
	}
	
	public Integer getId() 
	{
		return id;
	}
	
	public void setId(Integer id) 
	{
		this.id = id;
	}
	
	public Integer getIdTiquet() 
	{
		return idTiquet;
	}
	
	public void setIdTiquet(Integer idTiquet) 
	{
		this.idTiquet = idTiquet;
	}
	
	public Integer getIdDetallTiquet() 
	{
		return idDetallTiquet;
	}
	
	public void setIdDetallTiquet(Integer idDetallTiquet) 
	{
		this.idDetallTiquet = idDetallTiquet;
	}
	
	public Integer getIdCombinat() 
	{
		return idCombinat;
	}
	
	public void setIdCombinat(Integer idCombinat) 
	{
		this.idCombinat = idCombinat;
	}
	
	public Boolean isSeleccionat() 
	{
		return seleccionat;
	}
	
	public void setSeleccionat(Boolean seleccionat) 
	{
		this.seleccionat = seleccionat;
	}
	
	public BigDecimal getVariacioPreu() 
	{
		return variacioPreu;
	}
	
	/**
	 * Groups thousands and keeps two decimals, e.g. 1234.5 gives 1,234.50 with the separators of
	 * the default locale; variacioPreu must be non-null or format throws.
	 */
	public String getFmtVariacioPreu()
	{
		DecimalFormat df = new DecimalFormat("#,##0.00");
		return df.format(variacioPreu);
	}
	
	public void setVariacioPreu(BigDecimal variacioPreu) 
	{
		this.variacioPreu = variacioPreu;
	}
	
	public Integer getQuantitatMenu() 
	{
		return quantitatMenu;
	}
	
	public void setQuantitatMenu(Integer quantitatMenu) 
	{
		this.quantitatMenu = quantitatMenu;
	}
	
	public Integer getNivellMenu() 
	{
		return nivellMenu;
	}
	
	public void setNivellMenu(Integer nivellMenu) 
	{
		this.nivellMenu = nivellMenu;
	}

	public Boolean isAparcat() {
		return aparcat;
	}

	public void setAparcat(Boolean aparcat) {
		this.aparcat = aparcat;
	}
	
	/**********************************************************************************************
     * carrega les dades d'un cursor
     * @param  Cursor
     *********************************************************************************************/	
	public void populate(Cursor cursor)
	{
		// The ids, quantity and level are read as primitive ints and boxed, so after populate
		// these fields are never null.
		setId(cursor.getInt(ID_COL_ID));
		setIdTiquet(cursor.getInt(ID_COL_IDTIQUET));
		setIdDetallTiquet(cursor.getInt(ID_COL_IDDETALLTIQUET));
		setIdCombinat(cursor.getInt(ID_COL_IDCOMBINAT));
		
		// Only the two flags keep a NULL column as null; any non-zero stored value counts as true.
		if(cursor.isNull(ID_COL_SELECCIONAT))
		{
			setSeleccionat(null);
		}
		else
		{
			if(cursor.getInt(ID_COL_SELECCIONAT) == 0)
			{
				setSeleccionat(false);
			}
			else
			{
				setSeleccionat(true);
			}
		}
		
		// new BigDecimal(double) keeps the exact binary value of the stored double, so a stored
		// 0.1 becomes 0.1000000000000000055511151231257827..., which the formatted getter rounds
		// back to 0.10.
		setVariacioPreu(new BigDecimal(cursor.getDouble(ID_COL_VARIACIOPREU)));
		setQuantitatMenu(cursor.getInt(ID_COL_QUANTITATMENU));
		setNivellMenu(cursor.getInt(ID_COL_NIVELLMENU));
		
		if(cursor.isNull(ID_COL_APARCAT))
		{
			setAparcat(null);
		}
		else
		{
			if(cursor.getInt(ID_COL_APARCAT) == 0)
			{
				setAparcat(false);
			}
			else
			{
				setAparcat(true);
			}
		}
	}
	
    /**********************************************************************************************
     * obté un ContentValues amb les dades d'un objecte
     * @return  ContentValues
     *********************************************************************************************/	
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();
		// A null id is written as NULL, which lets the INTEGER PRIMARY KEY AUTOINCREMENT column
		// assign a new id on insert.
		values.put(COL_ID, getId());
		values.put(COL_IDTIQUET, getIdTiquet());
		values.put(COL_IDDETALLTIQUET, getIdDetallTiquet());
		values.put(COL_IDCOMBINAT, getIdCombinat());	
		
		// The Boolean is checked for null before unboxing, since unboxing a null Boolean would
		// throw NullPointerException.
		if(isSeleccionat() == null)
		{
			values.putNull(COL_SELECCIONAT);
		}
		else
		{
			if(isSeleccionat())
			{
				values.put(COL_SELECCIONAT, 1);
			}
			else
			{
				values.put(COL_SELECCIONAT, 0);
			}
		}
		
		if(getVariacioPreu() != null)
		{
			// The price is stored through doubleValue(), so any precision beyond a double is lost
			// on the way to the DECIMAL column.
			values.put(COL_VARIACIOPREU, getVariacioPreu().doubleValue());
		}
		else
		{
			values.putNull(COL_VARIACIOPREU);
		}
		
		values.put(COL_QUANTITATMENU, getQuantitatMenu());
		values.put(COL_NIVELLMENU, getNivellMenu());
		
		if(isAparcat() == null)
		{
			values.putNull(COL_APARCAT);
		}
		else
		{
			if(isAparcat())
			{
				values.put(COL_APARCAT, 1);
			}
			else
			{
				values.put(COL_APARCAT, 0);
			}
		}
				
		return values;
	}

	public void populate(JSONObject root) 
	{
		
	}
}
