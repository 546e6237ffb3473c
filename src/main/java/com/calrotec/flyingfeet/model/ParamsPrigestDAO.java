/*
 * Reads and refreshes the single parameters row kept in the local SQLite PARAMETRES table. find
 * reads the first local row into a ParamsPrigest, or returns null when the table is empty. sync
 * reads one row from the MySQL PARAMETRES table, left-joined with PARAMETRES2 and PARAMETRES3 on
 * the register key. It then drops, recreates and refills the local table inside one transaction,
 * so after a successful sync the local table holds at most that one row. The table name and any
 * error go to an optional Handler through Utils.sendMessage.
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

public class ParamsPrigestDAO
{

    public ParamsPrigest find()
    {
        String query = "SELECT * FROM PARAMETRES";
        DbHelper db = DbHelper.getInstance();
        Cursor cursor = db.getReadableDatabase().rawQuery(query, null);
        // On an empty cursor moveToFirst leaves the position after the last row, which is how the
        // isAfterLast check below detects that there is no row.
        cursor.moveToFirst();

        // Stays null when the table has no rows, so callers must handle a null result.
        ParamsPrigest parametres = null;
        if (!cursor.isAfterLast())
        {
            parametres = new ParamsPrigest();
            parametres.populate(cursor);
        }

        // assegurar-se de tancar el cursor despres del us!!
        cursor.close();

        return parametres;
    }

    /**
     * Synchronized, so two threads calling sync on the same DAO instance cannot interleave the
     * drop, create and insert steps. Returns true only when the local table was rebuilt and the
     * transaction was marked successful. It returns false after any exception or when the query
     * yields a null result set.
     */
    public synchronized boolean sync(MySQLAccess mysqldb, Handler handler)
    {
        boolean result = false;

        if (handler != null)
            Utils.sendMessage(handler, Sync.NAME, "Parametres PRIGEST");

        try
        {
            // MySQL

            ResultSet rsParametres = mysqldb.query("SELECT                                     PARA_MENJADORINICI          ,      PARA_TPVMOSTRARCOMPLEMENTS  ,      PARA_TPVCOBROOBLIGAT        ,      PARA_UTILITZARPLATS         ,      PARA_DEMANARCOMENSALS       ,      PARA_VARISTICKETTAULA       ,      PARA_NTARIFES               ,      PARA_NOMTARIFA1             ,      PARA_NOMTARIFA2             ,      PARA_NOMTARIFA3             ,      PARA_NOMTARIFA4             ,      PARA_NOMTARIFA5             ,      PARA_UTILITZARCADIRES       ,      PARA_COMPLEMENTARTICLE      ,      PARA_VERSIO                 ,      PARA_TPVBLOQUEIGNIVELLS     ,      PARA_TPVBLOQUEIGMENUS       ,      PARA_TPVIMPRESCUINATRASPAS  ,      PARA_TPVRETORNARCANVISEMPRE ,      PARA_NUMEROFITXAOBLIGATORI  ,      PAR2_TPVAJUNTARLINIES       ,      PAR3_VERSIOFF               ,      PARA_CLIENTMANUAL1          ,      PARA_TIQUETMAXIMPORT          FROM PARAMETRES                    LEFT JOIN PARAMETRES2 ON PARA_REGISTRE=PAR2_REGISTRE  LEFT JOIN PARAMETRES3 ON PARA_REGISTRE=PAR3_REGISTRE  LIMIT 1                           ");
            // A null result set skips the local rebuild entirely, so the old local table stays and
            // the method returns false.
            if (rsParametres != null)
            {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                // The drop, create and insert share one transaction, so on failure endTransaction
                // rolls them back and the previous table and row survive.
                db.beginTransactionNonExclusive();

                try
                {
                    db.execSQL("DROP TABLE PARAMETRES");
                    // The local schema is written out here instead of coming from a class
                    // constant. These columns must stay in step with the ones
                    // ParamsPrigest.getContentValues writes.
                    db.execSQL("CREATE TABLE PARAMETRES(ID INTEGER PRIMARY KEY, IDMENJADORINICI INTEGER, MOSTRARCOMPLEMENTS TEXT, UTILITZARPLATS TEXT,  COBROOBLIGAT TEXT, BLOQUEIGNIVELLS TEXT, DEMANARCOMENSALS TEXT, MULTITIQUET TEXT, NTARIFES INTEGER,  NOMTARIFA1 TEXT, NOMTARIFA2 TEXT, NOMTARIFA3 TEXT, NOMTARIFA4 TEXT, NOMTARIFA5 TEXT, TARIFACLIENT TEXT,  UTILITZARCADIRES TEXT, VERSIOPRIGEST TEXT, IDCOMPLEMENT INTEGER, IMPRESCUINATRASPAS TEXT,  TPVRETORNARCANVISEMPRE TEXT, BLOQUEIGMENUS TEXT, NUMEROFITXAOBLIGATORI TEXT, TPVAJUNTARLINIES TEXT, VERSIOFF TEXT, CLIENTTIQUETS INTEGER, TIQUETMAXIMPORT DECIMAL)");

                    // Only the first remote row is read, and the query also limits to one. With no
                    // remote row, the table is left recreated but empty and result still becomes
                    // true.
                    if (rsParametres.next())
                    {
                        ParamsPrigest parametres = new ParamsPrigest();
                        // The local row gets primary key 1 before populate fills the remaining
                        // fields from the MySQL row.
                        parametres.setId(1);
                        parametres.populate(rsParametres);
                        db.insertWithOnConflict("PARAMETRES", null, parametres.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                    }

                    //  TRANSACTION SUCCESS
                    db.setTransactionSuccessful();

                    result = true;
                }
                catch (Exception e)
                {
                    if (handler != null)
                        Utils.sendMessage(handler, Sync.ERROR, e.getMessage());

                    // Guarded because an exception message may be null.
                    if (e.getMessage() != null) Log.e("ParamsPrigestDAO", e.getMessage());
                }
                finally
                { // ending the transaction
                    // endTransaction commits only if setTransactionSuccessful was reached and
                    // otherwise rolls back the drop and create. The result set is closed here on
                    // both paths.
                    db.endTransaction();
                    rsParametres.close();
                }
            }
        }
        catch (Exception e)
        {
            // This outer catch covers failures of the MySQL query itself, before any local
            // transaction has started.
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());

            if (e.getMessage() != null) Log.e("ParamsPrigestDAO", e.getMessage());
        }

        return result;
    }
}
