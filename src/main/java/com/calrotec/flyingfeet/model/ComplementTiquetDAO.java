package com.calrotec.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calrotec.flyingfeet.etc.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes COMPLEMENTSTIQUETS through the DbHelper singleton. The list methods return an
 * empty list, never null.
 */
public class ComplementTiquetDAO {
	

	// Return list
	public List<ComplementTiquet> list(Integer i_idDetallTiquet ) { 
		
		List<ComplementTiquet> res = new ArrayList<>();
		
		// Check for null keys
		if (i_idDetallTiquet == null) {
			// A null key returns the empty list without opening the database.
			return res;
		}

		// Get a readable database reference
		SQLiteDatabase db =  DbHelper.getInstance().getReadableDatabase();
		
		// Select rows using a raw query
		Cursor c = db.rawQuery("SELECT * FROM " + ComplementTiquet.TABLE_NAME + " WHERE " + ComplementTiquet.COL_IDDETALLTIQUET + " = ?" + " ORDER BY " + ComplementTiquet.COL_ID, new String[] {i_idDetallTiquet.toString()} );

		// Loop thru results
		ComplementTiquet cCt;
		// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs.
		for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

			// Get an empty complementtiquet
			cCt = new ComplementTiquet();  
			
			// Populate the complementtiquet
			cCt.populate(c);
			
			// Add it to the result
			res.add(cCt);
		}
		
		// Close cursor
		c.close();		

		// Return the result
		return res;	
	}	
	
	
	
	// Return list
	public List<ComplementTiquet> list(Integer i_idDetallTiquet , Integer i_idCombinatTiquet) { 
		
		List<ComplementTiquet> res = new ArrayList<>();
		
		// Check for null keys
		if (i_idDetallTiquet == null) {
			// Only the detail key is checked. i_idCombinatTiquet must be non-null because its
			// toString() is bound as the second argument.
			return res;
		}

		// Get a readable database reference
		SQLiteDatabase db =  DbHelper.getInstance().getReadableDatabase();
		
		// Select rows using a raw query
		Cursor c = db.rawQuery("SELECT * FROM " + ComplementTiquet.TABLE_NAME + " WHERE " + ComplementTiquet.COL_IDDETALLTIQUET + " = ? AND " + ComplementTiquet.COL_IDCOMBINATTIQUET + " = ?"  +" ORDER BY " + ComplementTiquet.COL_ID,  new String[] {i_idDetallTiquet.toString(), i_idCombinatTiquet.toString()});

		// Loop thru results
		ComplementTiquet cCt;
		for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

			// Get an empty complementtiquet
			cCt = new ComplementTiquet();  
			
			// Populate the complementtiquet
			cCt.populate(c);
			
			// Add it to the result
			res.add(cCt);
		}
		
		// Close cursor
		c.close();		

		// Return the result
		return res;	
	}	
	
	
		// Return list ordenada por numero de complemento
		public List<ComplementTiquet> list2(Integer i_idDetallTiquet ) { 
			
			// Same filter as list(Integer), but ordered by IDCOMPLEMENT instead of ID.
			List<ComplementTiquet> res = new ArrayList<>();
			
			// Check for null keys
			if (i_idDetallTiquet == null) {
				return res;
			}

			// Get a readable database reference
			SQLiteDatabase db =  DbHelper.getInstance().getReadableDatabase();
			
			// Select rows using a raw query
			Cursor c = db.rawQuery("SELECT * FROM " + ComplementTiquet.TABLE_NAME + " WHERE " + ComplementTiquet.COL_IDDETALLTIQUET + " = ?" + " ORDER BY " + ComplementTiquet.COL_IDCOMPLEMENT , new String[] {i_idDetallTiquet.toString()} );

			// Loop thru results
			ComplementTiquet cCt;
			for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

				// Get an empty complementtiquet
				cCt = new ComplementTiquet();  
				
				// Populate the complementtiquet
				cCt.populate(c);
				
				// Add it to the result
				res.add(cCt);
			}
			
			// Close cursor
			c.close();		

			// Return the result
			return res;	
		}		
	
		
		// Return list sin combinado
		public List<ComplementTiquet> list3(Integer i_idDetallTiquet ) { 
			
			// Rows with IDCOMBINATTIQUET < 1 include the constructor default 0. Rows where the
			// column is NULL do not match, since NULL < 1 is not true in SQL.
			List<ComplementTiquet> res = new ArrayList<>();
			
			// Check for null keys
			if (i_idDetallTiquet == null) {
				return res;
			}

			// Get a readable database reference
			SQLiteDatabase db =  DbHelper.getInstance().getReadableDatabase();
			
			// Select rows using a raw query
			Cursor c = db.rawQuery("SELECT * FROM " + ComplementTiquet.TABLE_NAME + " WHERE " + ComplementTiquet.COL_IDDETALLTIQUET + " = ? AND " + ComplementTiquet.COL_IDCOMBINATTIQUET + " < 1 "	+ " ORDER BY " + ComplementTiquet.COL_IDCOMPLEMENT , new String[] {i_idDetallTiquet.toString()} );

			// Loop thru results
			ComplementTiquet cCt;
			for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

				// Get an empty complementtiquet
				cCt = new ComplementTiquet();  
				
				// Populate the complementtiquet
				cCt.populate(c);
				
				// Add it to the result
				res.add(cCt);
			}
			
			// Close cursor
			c.close();		

			// Return the result
			return res;	
		}				
		
	 
	// Persist an object
	public void persist(ComplementTiquet i_obj) {
		
		// Get db reference
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		
		
        // CONFLICT_REPLACE replaces any row with the same ID. The returned rowid is written back
        // into i_obj, so a later persist of the same object overwrites that row. Exceptions are
        // only logged, and the transaction then ends without being marked successful.
        try {   
        
        	// Begin
        	db.beginTransactionNonExclusive();
        	
        	// Insert or replace
			i_obj.setId((int) db.insertWithOnConflict(ComplementTiquet.TABLE_NAME , null, i_obj.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE));
			
            // If all ok
            db.setTransactionSuccessful();
            
        } catch (Exception e) {
        	
        	// Should never happen 
        	Log.e("ComplementTiquetDAO", e.getMessage());
        }
        finally {
        	
        	// Terminate the transation
        	db.endTransaction();
        }
				
	}	
	
	
	// Persist an object with the open database
	public void persist(SQLiteDatabase db, ComplementTiquet i_obj) {
		

        // No transaction is opened here. The caller's open database and any transaction it holds
        // decide whether the insert is committed.
        try {   
        	
        	// Insert or replace
			i_obj.setId((int) db.insertWithOnConflict(ComplementTiquet.TABLE_NAME , null, i_obj.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE));
			
            
        } catch (Exception e) {
        	
        	// Should never happen 
        	Log.e("ComplementTiquetDAO", e.getMessage());
        }

				
	}		
	
	
	// Delete complements tiquets for a detall tiquet
	public void delete(Integer i_idDetallTiquet ) {
		
		// Get db reference
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		
		
        // Removes every complement of one detail line in a single transaction. i_idDetallTiquet
        // must be non-null.
        try {   
        
        	// Begin
        	db.beginTransactionNonExclusive();
        	
			db.delete(ComplementTiquet.TABLE_NAME, ComplementTiquet.COL_IDDETALLTIQUET + " = ?" , new String[] {i_idDetallTiquet.toString()});
			
            // If all ok
            db.setTransactionSuccessful();
            
        } catch (Exception e) {
        	
        	// Should never happen 
        	Log.e("ComplementTiquetDAO", e.getMessage());
        }
        finally {
        	
        	// Terminate the transation
        	db.endTransaction();
        }
				
	}
	
	
	/**
	 * Removes only the rows matching both the detail line and the combined id. Both arguments must
	 * be non-null.
	 */
	public void delete(Integer i_idDetallTiquet, Integer i_idCombinatTiquet ) {
		
		// Get db reference
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		
		 


        try {   
        
        	// Begin
        	db.beginTransactionNonExclusive();
        	
			db.delete(ComplementTiquet.TABLE_NAME, ComplementTiquet.COL_IDDETALLTIQUET + " = ? AND " + ComplementTiquet.COL_IDCOMBINATTIQUET + " = ?" , new String[] {i_idDetallTiquet.toString(), i_idCombinatTiquet.toString()});
			
            // If all ok
            db.setTransactionSuccessful();
            
        } catch (Exception e) {
        	
        	// Should never happen 
        	Log.e("CombinatTiquetDAO", e.getMessage());
        }
        finally {
        	
        	// Terminate the transation
        	db.endTransaction();
        }
				
	}	
	
	
	
	
}
