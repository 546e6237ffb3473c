/*
 * Reads combinat rows from the local SQLite COMBINATS table and refills that table from two remote
 * sources. The four lookups each open a read-only query, turn rows into Combinat objects through
 * Combinat.populate(Cursor) and close the cursor before returning. sync rebuilds the whole table
 * from a MySQL connection, while combinatSync upserts only the rows for one guide article through
 * a MyBridge stream. Both first count the remote rows, so that an empty result returns early and
 * each inserted row can report a percentage to the handler. Both write inside a single local
 * transaction, so a failure part-way leaves the earlier rows in place.
 */
package com.calrotec.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Sync;
import com.calrotec.flyingfeet.etc.Utils;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CombinatDAO 
{	
	/**********************************************************************************************
	 * Troba un combinat per id
	 * @param   Integer
	 * @return  Combinat
	 *********************************************************************************************/
	public Combinat find(Integer id)
	{
		// The database comes from the shared DbHelper singleton; no method here closes it, only
		// its cursors.
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		
		Combinat combinat = null;
		
		// id.toString() throws NullPointerException when id is null, so callers must pass a value.
		Cursor cursor = db.rawQuery("SELECT * FROM COMBINATS WHERE ID = ?", 
									new String[] {id.toString()});	
		cursor.moveToFirst();
		
		// An empty cursor is already after the last row once moved to first, so a missing id
		// returns null; when several rows match, only the first is used.
		if(!cursor.isAfterLast())
		{
			combinat = new Combinat();
			combinat.populate(cursor);
		}
		cursor.close();
		
		return combinat;
	}
	
	/**********************************************************************************************
	 * Troba un combinat per id article principal i id article secundari
	 * @param   String
	 * @param   String
	 * @return  Combinat
	 *********************************************************************************************/
	public Combinat findArticleSecundari(String idApp, String idArticleSecundari)
	{
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		
		Combinat combinat = null;
		
		// Both ids must match; a null argument in the bind array is rejected by rawQuery rather
		// than matching NULL columns.
		Cursor cursor = db.rawQuery("SELECT * FROM COMBINATS WHERE "+
									"IDARTICLE = ? AND IDARTICLESECUNDARI = ?", 
									new String[] {idApp, idArticleSecundari});	
		cursor.moveToFirst();
		
		if(!cursor.isAfterLast())
		{
			combinat = new Combinat();
			combinat.populate(cursor);
		}
		cursor.close();
		
		return combinat;
	}

	/**********************************************************************************************
	 * Troba un combinat per idDetall
	 * @param   String
	 * @return  Combinat
	 *********************************************************************************************/
	public Combinat findIdDetall(String idDetall)
	{
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		
		Combinat combinat = null;
		
		Cursor cursor = db.rawQuery("SELECT * FROM COMBINATS WHERE "+
									"IDDETALL = ?", 
									new String[] {idDetall});	
		cursor.moveToFirst();
		
		if(!cursor.isAfterLast())
		{
			combinat = new Combinat();
			combinat.populate(cursor);
		}
		cursor.close();
		
		return combinat;
	}

	/**********************************************************************************************
	 * Crea una llista de combinats
	 * @param  String
	 * @return List<Combinat>
	 *********************************************************************************************/
	public List<Combinat> list(String idArticle)
	{
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		
		List<Combinat> dataList = new ArrayList<Combinat>();
		
		// Ordering by the autoincrement ID returns rows in the order the sync methods inserted
		// them; no match yields an empty list, never null.
		Cursor cursor = db.rawQuery("SELECT * FROM COMBINATS"+
							" WHERE IDARTICLE = ? ORDER BY ID",
							new String[] {idArticle});
		cursor.moveToFirst();
			
		while(!cursor.isAfterLast())
		{
			Combinat data = new Combinat();
			
			data.populate(cursor);
			
			dataList.add(data);
			
			cursor.moveToNext();
		}
	
		cursor.close();
		
		return dataList;
	}
	
	
	/**********************************************************************************************
	 * Sincronitza Combinats
	 * @param   MySQLAccess
	 * @param   Handler
	 * @return  boolean
	 *********************************************************************************************/
	public boolean sync(MySQLAccess dbConnection, Handler handler)
	{
		// count holds the remote row total; it guards the early return and is the divisor for
		// progress.
		int count = 0;
		boolean result = false;
		
		// Tells the handler which table is being synchronised before any remote work starts.
		Utils.sendMessage(handler, Sync.NAME, "Combinats");
		
		try 
		{	
			//Nombre de registres a descarregar
			ResultSet dbDataCount = dbConnection.query("SELECT " +
                    "COUNT(ARGU_NIVELL) as count " +
                    "FROM ARTICLESGUIO " +
                    "LEFT JOIN ARTICLESGUIODESCRIPCIO ON (ARGU_ARTICLEGUIO=ARGD_ARTICLEGUIO AND ARGU_NIVELL=ARGD_NIVELL) " +
                    "LEFT JOIN ARTICLES ON ARGU_ARTICLESECUNDARI=ARTI_ARTICLE " +
                    "ORDER BY ARGU_NIVELL,ARGU_ORDENACIO " +
                    "");
			if(dbDataCount != null)
			{
                if(dbDataCount.next()) count = MySQLAccess.getInt(dbDataCount, "count");
			}
			
			dbDataCount.close();
			
			// With no remote rows the method returns true without touching COMBINATS, so the
			// previous local contents remain.
			if(count == 0)
			{
				return true;
			}
			
			// When the terminal flag TERM_TPVPREUSSENSEIVA is 'S' and a VAT rate is found, each of
			// the five prices is raised by that rate; for example 10.00 at 21 becomes 10 +
			// 10*21/100 = 12.10. The TIPUSIVES subquery picks the latest rate per VAT type dated
			// no later than today: it joins the ten-character formatted date, '&' and the rate,
			// lets MAX choose the latest date, then SUBSTRING from position 12 drops the date and
			// separator and +0 turns the rest into a number. The current terminal id is
			// concatenated into the join.
			ResultSet dbData = dbConnection.query(
                    "SELECT " +
                    "  IF(TERM_TPVPREUSSENSEIVA='S' AND TIIV_IVA IS NOT NULL, ARGU_PREUIVA+(ARGU_PREUIVA*TIIV_IVA/100), ARGU_PREUIVA) AS ARGU_PREUIVA, " +
                    "  IF(TERM_TPVPREUSSENSEIVA='S' AND TIIV_IVA IS NOT NULL, ARGU_PREUIVA2+(ARGU_PREUIVA2*TIIV_IVA/100), ARGU_PREUIVA2) AS ARGU_PREUIVA2, " +
                    "  IF(TERM_TPVPREUSSENSEIVA='S' AND TIIV_IVA IS NOT NULL, ARGU_PREUIVA3+(ARGU_PREUIVA3*TIIV_IVA/100), ARGU_PREUIVA3) AS ARGU_PREUIVA3, " +
                    "  IF(TERM_TPVPREUSSENSEIVA='S' AND TIIV_IVA IS NOT NULL, ARGU_PREUIVA4+(ARGU_PREUIVA4*TIIV_IVA/100), ARGU_PREUIVA4) AS ARGU_PREUIVA4, " +
                    "  IF(TERM_TPVPREUSSENSEIVA='S' AND TIIV_IVA IS NOT NULL, ARGU_PREUIVA5+(ARGU_PREUIVA5*TIIV_IVA/100), ARGU_PREUIVA5) AS ARGU_PREUIVA5, " +
                    "  ARGU_DETALL, " +
                    "  ARGU_ARTICLEGUIO, " +
                    "  ARGU_NIVELL, " +
                    "  ARGD_DESCRIPCIO, " +
                    "  ARGU_ARTICLESECUNDARI, " +
                    "  IF(ARGU_DESCRIPCIO<>'' " +
                    "  AND ARGU_DESCRIPCIO <>ARTI_DESCRIPCIO, ARGU_DESCRIPCIO, ARTI_DESCRIPCIO) AS DESCRIPCIO, " +
                    "  ARGD_AUTOMATIC, " +
                    "  ARGD_OBLIGATORI , " +
                    "  ARGD_CONTROLGLOBAL" + 
                    " , " +
                    "  ARGD_ARTICLESMAXIM, " +
                    "  ARGU_AUTOMATICA, " +
                    "  ARGD_SORTIDAAUTOMATICA, " +
                    "  ARGD_COMBINARALTRESNIVELLS, " +
                    "  ARGU_COMBINARNIVELL, " +
                    "  ARGU_PREUVENDAFINAL, "+
                    "  CURRENT_TIMESTAMP AS TIMESTAMP" +
                    " FROM ARTICLESGUIO " +
                    "LEFT JOIN ARTICLESGUIODESCRIPCIO ON (ARGU_ARTICLEGUIO=ARGD_ARTICLEGUIO AND ARGU_NIVELL=ARGD_NIVELL) " +
                    "LEFT JOIN ARTICLES ON ARGU_ARTICLESECUNDARI =ARTI_ARTICLE " +
                    "LEFT JOIN TERMINALS ON TERM_TERMINAL="+Params.getInstance().getTerminalActual().getId()+" " +
                    "LEFT JOIN  (SELECT TIIV_TIPUSIVA,  SUBSTRING(MAX(CONCAT_WS('&',DATE_FORMAT(TIIV_DATA,'%Y/%m/%d'),TIIV_IVA)),12)+0 AS TIIV_IVA FROM TIPUSIVES WHERE TIIV_DATA<=CURRENT_DATE GROUP BY TIIV_TIPUSIVA) AS TIPUSIVES ON TIPUSIVES.TIIV_TIPUSIVA=ARTI_TIPUSIVA " +
                    "ORDER BY ARGU_NIVELL,  ARGU_ORDENACIO"); 
			if(dbData != null)
			{
				SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
				
				// DROP and CREATE run inside this transaction; SQLite DDL is transactional, so a
				// rollback restores the old table and its rows.
				db.beginTransactionNonExclusive();
				
				//Esborran dades antigues
				db.execSQL("DROP TABLE COMBINATS");
				// The column names must match the keys that Combinat.getContentValues produces,
				// otherwise insertOrThrow fails and the whole batch is rolled back.
				db.execSQL("CREATE TABLE COMBINATS(ID INTEGER PRIMARY KEY AUTOINCREMENT, IDDETALL INTEGER, IDARTICLE TEXT, NIVELL INTEGER, DESCRIPCIONIVELL TEXT, IDARTICLESECUNDARI TEXT, DESCRIPCIOARTICLE TEXT, VARIACIOPREU DECIMAL, VARIACIOPREU2 DECIMAL, VARIACIOPREU3 DECIMAL, VARIACIOPREU4 DECIMAL, VARIACIOPREU5 DECIMAL, AUTOMATIC TEXT, OBLIGATORI TEXT, MAXIMARTICLES INTEGER, ARTICLEAUTOMATIC TEXT, SORTIDAAUTOMATICA TEXT, CONTROLGLOBAL TEXT, COMBINARALTRESNIVELLS TEXT, COMBINARNIVELL TEXT, PREUVENDAFINAL TEXT)");
				
				try
				{
					int counter = 0;
					
					while(dbData.next())
					{
						Combinat data = new Combinat();
						data.populate(dbData);
						// insertOrThrow raises an exception on a failed insert instead of
						// returning -1, which sends control to the catch below and prevents the
						// commit.
						db.insertOrThrow("COMBINATS", null, data.getContentValues());
						counter++;
						
						//Comunica progrés
						Utils.sendMessage(handler, Sync.PROGRESS, counter*100/count);
					}
					
					// Only reached after every row is inserted; without this call endTransaction
					// rolls back.
					db.setTransactionSuccessful();
					
					result = true;
				}
				catch(Exception ex)
				{
					// An insert or read failure reports the message to the handler and leaves
					// result false; the finally block then rolls back.
					Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
					if (ex.getMessage() != null) Log.e("CombinatDAO", ex.getMessage());
				}
				finally
				{
					db.endTransaction();
				}
				
				dbData.close();
			}
		}
		catch(Exception ex)
		{
			// Catches failures of the remote count and data queries, which happen before any local
			// transaction is opened.
			Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
			if (ex.getMessage() != null) Log.e("CombinatDAO", ex.getMessage());
		}
		
		return result;
	}

    /**********************************************************************************************
     * Sincronitza Combinats
     * @param   MyBridge
     * @param   Handler
     * @return  boolean
     *********************************************************************************************/
    public boolean combinatSync(MyBridge bridge, Handler handler, String idArticle)
    {
        int count = 0;
        boolean result = false;

        Utils.sendMessage(handler, Sync.NAME, "Combinats");

        //Escapa l'id per incloure'l dins d'un literal SQL
        String idArticleSql = idArticle == null ? null : idArticle.replace("\\", "\\\\").replace("'", "''");

        try
        {
            //Nombre de registres a descarregar
            if(bridge.query("SELECT " +
                    "COUNT(ARGU_NIVELL) as count" +
                    " FROM ARTICLESGUIO " +
                    "LEFT JOIN ARTICLESGUIODESCRIPCIO ON (ARGU_ARTICLEGUIO=ARGD_ARTICLEGUIO AND ARGU_NIVELL=ARGD_NIVELL) " +
                    "LEFT JOIN ARTICLES ON ARGU_ARTICLESECUNDARI=ARTI_ARTICLE " +
                    "WHERE ARGU_ARTICLEGUIO='"+idArticleSql+"'"+
                    " ORDER BY ARGU_NIVELL,ARGU_ORDENACIO " +
                    ""))
            {
                try
                {
                    JSONObject root = bridge.next();

                    if(root != null)
                    {
                        count = MyBridge.getInt(root, "count");
                    }

                    //Tanca el stream
                    while(bridge.next() != null);
                }
                catch(Exception ex)
                {
                    Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
                    if (ex.getMessage() != null) Log.e("CombinatDAO", ex.getMessage());

                    // A failure while reading the count ends the sync at once, before any local
                    // write.
                    return false;
                }
            }

            if(count == 0)
            {
                return true;
            }

            if(bridge.query(
                    "SELECT  ARGU_DETALL, " +
                        " " +
                        "ARGU_ARTICLEGUIO, "+
                        "ARGU_NIVELL, "+
                        "ARGD_DESCRIPCIO, "+
                        "ARGU_ARTICLESECUNDARI, "+
                        "   IF(ARGU_DESCRIPCIO<>'' AND "+
                        "ARGU_DESCRIPCIO<>ARTI_DESCRIPCIO,"+
                        "ARGU_DESCRIPCIO, "+
                        "  ARTI_DESCRIPCIO) AS DESCRIPCIO, "+
                        " " +
                        "ARGU_PREUIVA, "+
                        "ARGD_AUTOMATIC, "+
                        "ARGD_OBLIGATORI, "+
                        "ARGD_ARTICLESMAXIM, "+
                        "  ARGU_AUTOMATICA, "+
                        "ARGD_SORTIDAAUTOMATICA "+
                        " " +
                    "FROM ARTICLESGUIO "+
                    " " +
                    "LEFT JOIN ARTICLESGUIODESCRIPCIO ON (ARGU_ARTICLEGUIO=ARGD_ARTICLEGUIO AND ARGU_NIVELL=ARGD_NIVELL) "+
                    "LEFT JOIN ARTICLES ON ARGU_ARTICLESECUNDARI=ARTI_ARTICLE "+
                    "WHERE ARGU_ARTICLEGUIO='"+idArticleSql+"'"+
                    " ORDER BY ARGU_NIVELL,ARGU_ORDENACIO "+
                    " "))
            {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

                db.beginTransactionNonExclusive();

                try
                {
                    int counter = 0;
                    // The first row is read before the loop; each pass then reads the next one,
                    // and a null ends the loop.
                    JSONObject dbData = bridge.next();

                    while(dbData != null)
                    {
                        Combinat data = new Combinat();
                        data.populate(dbData);

                        // CONFLICT_REPLACE deletes any existing row that clashes on the primary
                        // key or a unique constraint and inserts the new one, so repeating the
                        // sync for the same article does not fail on duplicates.
                        db.insertWithOnConflict("COMBINATS", null, data.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

                        //Llegeix seguent
                        dbData = bridge.next();
                        counter++;

                        //Comunica progrés
                        Utils.sendMessage(handler, Sync.PROGRESS, counter*100/count);
                    }

                    // Commits only when every row was stored; if the data query returns false, no
                    // transaction is opened and result stays false.
                    db.setTransactionSuccessful();

                    result = true;
                }
                catch(Exception ex)
                {
                    Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
                    if (ex.getMessage() != null) Log.e("CombinatDAO", ex.getMessage());
                }
                finally
                {
                    db.endTransaction();
                }
            }
        }
        catch(Exception ex)
        {
            Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
            if (ex.getMessage() != null) Log.e("CombinatDAO", ex.getMessage());
        }

        return result;
    }

}
