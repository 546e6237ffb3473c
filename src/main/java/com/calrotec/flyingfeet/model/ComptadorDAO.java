package com.calrotec.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.MySQLAccess;
import com.calrotec.flyingfeet.etc.Params;

import java.sql.ResultSet;

/**
 * Named counters kept in COMPTADORS. next() reads and advances a value, and sync() reloads the
 * "TIQUETS" counter from the remote database.
 */
public class ComptadorDAO {
	
	
	// Return object 
	public Comptador find(String i_nom ) { 
		
		// Create empty object
		Comptador comptador = new Comptador(); 
		
		// Get a readable database reference
		SQLiteDatabase db =  DbHelper.getInstance().getReadableDatabase();
		
		// Select rows using a raw query
		Cursor c = db.rawQuery("SELECT * FROM " + Comptador.TABLE_NAME + " WHERE " + Comptador.COL_NOM + " = ?", new String[] {i_nom} );

		// Move at first row
		c.moveToFirst();
		
		// If found
		if (!c.isAfterLast())
		
			// Populate
			comptador.populate(c);
		
		// Close cursor
		c.close();	

		// Return the result
		return comptador;	
	}	
	
	
	// Next
	public Integer next(String i_nom ) {
		
		// Get db reference
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

		// Begin
		db.beginTransactionNonExclusive();			
		
		// Find 
		Comptador c = find(i_nom);
		
		// Compute next  
		Integer next = 1;
		// find never returns null. When no row matches, comptador stays null and counting starts
		// at 1. A stored 41 returns 42 and stores 42.
		if (c != null && c.getComptador() != null)
			next = c.getComptador() + 1;
        c.setNom(i_nom);
        c.setComptador(next);
        
        // The read in find() and this write share the transaction begun above, so the increment is
        // committed as one unit. An exception is logged only when it has a message.
        try {   
        	
			db.insertWithOnConflict(Comptador.TABLE_NAME , null, c.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
			
            // If all ok
            db.setTransactionSuccessful();
            
        } catch (Exception e) {
        	
        	// Should never happen 
        	if (e.getMessage() != null)
        		Log.e("ComptadorDAO", e.getMessage());
        }
        finally {
        	
        	// Terminate the transation
        	db.endTransaction();
        }

		// Return result
		return next;
	}	
	
	// Lee de base de datos de creacion el último contador de tiquets para el terminal
	// y sobreescribe el actual.
	public synchronized boolean sync(MySQLAccess i_cmsa) {

		// True only when the remote query returned a result set and the local delete and insert
		// were committed.
		boolean res = false; 
		
		// Failures of the remote query land in the outer catch and leave res false.
		try {
		  
		// Executa query
		ResultSet srs = i_cmsa.query(		" SELECT MAX(INTQ_IDTIQUETTABLET) AS COMPTADOR" + 
                					"                 FROM INTERCANVITPVMOBILTIQUETS" +
                                        "                           WHERE INTQ_IDTABLETALTATIQUET= " + Params.getInstance().getIdTablet() + " UNION " +
                                        "                                                     SELECT MAX(INTM_IDTIQUETTABLET) AS COMPTADOR" + 
                                        "            FROM INTERCANVITPVMOBIL WHERE INTM_IDTABLET= " + Params.getInstance().getIdTablet() +  " ORDER BY COMPTADOR DESC LIMIT 1 ");

		// Check result set
		if (srs != null) {
			   
			// Get a writable database reference
			SQLiteDatabase db =  DbHelper.getInstance().getWritableDatabase();

           	// Begin
			db.beginTransactionNonExclusive();
			
			// Delete and insert run in one transaction, so the old counter is kept if the insert
			// fails. When the query returns no row, the counter is left absent and next("TIQUETS")
			// starts again at 1.
			try {
				
				// Delete registre 
				db.delete( Comptador.TABLE_NAME, Comptador.COL_NOM + "='TIQUETS'", null);
					
				// If there is a result
				if (srs.next()) {
						
					// Build the counter
					Comptador c = new Comptador();
					c.setNom("TIQUETS");
					// Stores the highest ticket id found for this tablet. The query takes the
					// larger of the two tables' maxima, and next() adds 1 to it.
					c.setComptador(MySQLAccess.getInt(srs, "COMPTADOR"));

					db.insertWithOnConflict(Comptador.TABLE_NAME, null, c.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
				}
				
				// If all ok
	            db.setTransactionSuccessful();
	            
	            // True if all ok
	            res = true;
	            
			} catch (Exception e) {
				
	        	// Should never happen 
	        	if (e.getMessage() != null)
	        		Log.e("ArticleDAO", e.getMessage());
			}
			finally {         		
		        
	        	// Terminate the transation
	        	db.endTransaction();

	        	// Close the result set
				srs.close();				
			}
			
		}
		} catch (Exception e) {
			
			// Should never happen 
        	if (e.getMessage() != null) Log.e("ArticleDAO", e.getMessage());
		}

		// Return result
		return res;		
	}

}
