/*
 * Reads articles from the local SQLite ARTICLES table and rebuilds that table from a remote
 * database. find and the two list methods query SQLite through the shared DbHelper and build
 * Article objects with populate(Cursor). sync first counts the remote rows, then, inside one local
 * transaction, drops and recreates the table and inserts every remote row through
 * populate(ResultSet) and getContentValues. It reports its name, progress and errors to an
 * optional Handler.
 */
package com.calrotec.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.MySQLAccess;
import com.calrotec.flyingfeet.etc.Sync;
import com.calrotec.flyingfeet.etc.Utils;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ArticleDAO {

	/**
	 * Returns an Article built from the first row the query yields, or null when no code matches.
	 * idArticle must be non-null because toString() is called on it.
	 */
	public Article find(String idArticle) {
		
		Article a = null;

		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		
		// query data
	    String query = "SELECT * FROM " + Article.TABLE_NAME + " WHERE " + Article.COL_IDARTICLE + " = ?";
	    Cursor c = db.rawQuery(query, new String[] {idArticle.toString()});

	    // populate
	    c.moveToFirst(); 
	    if (!c.isAfterLast()){
	        a = new Article();
	        a.populate(c);
	    }
	    c.close();   
	    
	    return a;
	}

	/**
	 * Returns every local article sorted by description, or an empty list when the table is empty.
	 */
	public List<Article> list() { 
		List<Article> result = new ArrayList<Article>();
	    Article a;
	    
	    SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
	    
	    // query data
	    String query = "SELECT * FROM " + Article.TABLE_NAME +  " ORDER BY " + Article.COL_DESCRIPCIO;
	    Cursor c = db.rawQuery(query, null);

	    // populate
	    c.moveToFirst(); 
	    c.moveToFirst();   
	    while(!c.isAfterLast()){				
	        a = new Article();
	        a.populate(c);
	        result.add(a);
	        c.moveToNext();
	    } 
	    c.close();   
	    
	    return  result;
	}

	/**
	 * Substring search on description or code. For example, " cafe " becomes "%cafe%" and is bound
	 * to both placeholders; SQLite LIKE ignores ASCII case by default. The argument must be
	 * non-null because it is trimmed.
	 */
	public List<Article> list(String where) { 
		List<Article> result = new ArrayList<Article>();
	    Article a;
	    
	    SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
	    
	    // query data
	    String query = "SELECT * FROM " + Article.TABLE_NAME 
	    		+ " WHERE " + Article.COL_DESCRIPCIO + " LIKE ? " 
	    		+ " OR " + Article.COL_IDARTICLE + " LIKE ? "
	    		+ " ORDER BY " + Article.COL_DESCRIPCIO;
	    where = "%" + where.trim() + "%";
	    Cursor c = db.rawQuery(query, new String[] {where, where});

	    // populate
	    c.moveToFirst(); 
	    c.moveToFirst();   
	    while(!c.isAfterLast()){				
	        a = new Article();
	        a.populate(c);
	        result.add(a);
	        c.moveToNext();
	    } 
	    c.close();   
	    
	    return  result;
	}

	// Synchronize Product
	synchronized public boolean sync(MySQLAccess options, Handler handler) {
	
		// The method returns true only when the number of inserted rows equals the remote count.
		// It is synchronized on the DAO instance, so only concurrent calls on the same instance
		// wait for each other.
		int record_count = 0;
	    int current_record = 0;
	    ResultSet rs = null;

	    boolean result = false;
	    
	    if (handler != null) {
	    	Utils.sendMessage(handler, Sync.NAME, "Articles");
	    }

	    try {
	        // Get record count
	        StringBuilder query = new StringBuilder();
	        // The count uses the same joins as the data query except MESURES. It serves as both
	        // the progress denominator and the success check.
	        query.append("SELECT                                                         ");
	        query.append("               COUNT(ARTI_ARTICLE) AS count                    ");
	        query.append("FROM ARTICLES                                                  ");
	        query.append("             LEFT JOIN FAMILIES ON ARTI_FAMILIA = FAMI_FAMILIA ");
	        query.append("	           LEFT JOIN GRUPS ON ARTI_GRUP = GRUP_GRUP          ");
	        query.append("             LEFT JOIN SUBGRUPS ON ARTI_SUBGRUP = SUGR_SUBGRUP ");
            rs = options.query(query.toString());
	        if (rs != null) {
		        if (rs.next()) {
		              record_count = MySQLAccess.getInt(rs, "count");
		        }
	        	else {
	        		record_count = 0;
	        	}
	        }
	        else {
	        	record_count = 0;
	        }
        	rs.close();
        	rs = null;

	        query = new StringBuilder();
	        query.append("SELECT                                                         ");
	        query.append("               ARTI_ARTICLE                                    ");
	        query.append("            ,  ARTI_TIPUS                                      ");
	        query.append("            ,  ARTI_DESCRIPCIO                                 ");
	        query.append("            ,  ARTI_PREUIVA1                                   ");
	        query.append("            ,  ARTI_PREUIVA2                                   ");
	        query.append("            ,  ARTI_PREUIVA3                                   ");
	        query.append("            ,  ARTI_PREUIVA4                                   ");
	        query.append("            ,  ARTI_PREUIVA5                                   ");
	        query.append("            ,  ARTI_DEMANARPREU                                ");
	        query.append("            ,  MESU_BALANCA AS ARTICLEPES                      ");
	        query.append("            ,  ARTI_COMPLEMENTARTICLE                          ");
	        // Picks the most specific positive complement: subgroup, then group, then family,
	        // otherwise 0. Example: subgroup 0 and group 12 give 12. Article reads it as the
	        // parent complement.
	        query.append("            ,  IF(SUGR_COMPLEMENTARTICLE > 0                   ");
	        query.append("                           ,SUGR_COMPLEMENTARTICLE             ");
	        query.append("                           ,  IF(GRUP_COMPLEMENTARTICLE > 0    ");
	        query.append("                                         ,GRUP_COMPLEMENTARTICLE");
	        query.append("                                         ,  IF(FAMI_COMPLEMENTARTICLE > 0 ");
	        query.append("                                                       , FAMI_COMPLEMENTARTICLE ");
	        query.append("                                                       ,     0))) AS COMPLEMENTARTICLEPARE ");
	        query.append("FROM ARTICLES                                                  ");
	        query.append("             LEFT JOIN FAMILIES ON ARTI_FAMILIA = FAMI_FAMILIA ");
	        query.append("	           LEFT JOIN GRUPS ON ARTI_GRUP = GRUP_GRUP          ");
	        query.append("             LEFT JOIN SUBGRUPS ON ARTI_SUBGRUP = SUGR_SUBGRUP ");
	        query.append("             LEFT JOIN MESURES ON MESU_MESURA=ARTI_MESURA      ");
            rs = options.query(query.toString());
	        if (rs != null) {
	        	SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase(); 
	        	
	        	// The drop, create and all inserts share one transaction. If anything throws
	        	// before setTransactionSuccessful, endTransaction rolls back and the previous
	        	// table and rows survive.
	        	db.beginTransactionNonExclusive();
            	try {
		            db.execSQL(Article.DROP_TABLE);
		            db.execSQL(Article.CREATE_TABLE);

		            while (rs.next()) {

	            		Article article = new Article();
		                article.populate(rs);
	            		
		                // Each row arrives without an id, so SQLite assigns a new key and REPLACE
		                // has no existing id to collide with.
		                db.insertWithOnConflict(Article.TABLE_NAME, null, article.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
		            	current_record ++;
		            	if (handler != null) {
					    	// Example: 50 of 200 rows sends 25. With a count of 0 and at least one
					    	// row, the division throws ArithmeticException, which the catch below
					    	// handles by rolling back.
					    	Utils.sendMessage(handler, Sync.PROGRESS, (current_record * 100) / record_count);
			            }
		            }
		            db.setTransactionSuccessful();
		            result = (current_record == record_count ? true : false);
            	}
            	catch (Exception e) {    			
		    		if (handler != null) {
		    	    	Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
		    		}
		    		if (e.getMessage() != null) {
		    			Log.e("ArticleDAO", e.getMessage());
		    		}
            	}
            	finally {
            		// Commits if the transaction was marked successful and otherwise rolls back,
            		// then closes the remote result set.
            		db.endTransaction();
            		rs.close();
            	}
	        }
	    }
	    catch (Exception e) {
    		// Failures in the count query or the data query land here, and the method returns
    		// false.
    		Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
    		if (e.getMessage() != null) {
	    		Log.e("ArticleDAO", e.getMessage());
    		}
        }
        
        return result;
    }
}
