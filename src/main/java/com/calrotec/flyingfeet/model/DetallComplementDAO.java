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

/**
 * Data access for the local DETALLSCOMPLEMENTS table, rebuilt from SUBDETALLCOMPLEMENTSARTICLES in
 * MySQL.
 */
public class DetallComplementDAO {

    /**
     * Returns null when no row has this id.
     */
    public DetallComplement find( Integer id ) {

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        // Fes la consulta per id
        Cursor cursor = db.rawQuery("SELECT * FROM " + DetallComplement.TABLE_NAME
                + " WHERE " + DetallComplement.COL_ID + " = ?", new String[] {id.toString()});
        cursor.moveToFirst();

        DetallComplement dc = null;

        if ( !cursor.isAfterLast()) {
            dc = new DetallComplement();
            dc.populate(cursor);
        }

        cursor.close();

        return dc;
    }

    /**
     * Returns the details for one complement-article id ordered by ORDENACIO, or an empty list.
     * The id must not be null.
     */
    public List<DetallComplement> list( Integer idDetallComplementArticle ) {

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        List<DetallComplement> dcas = new ArrayList<>();

        // Fer la consulta
        Cursor cursor = db.rawQuery("SELECT * FROM " + DetallComplement.TABLE_NAME
                + " WHERE " + DetallComplement.COL_IDDETALLCOMPLEMENTARTICLE + " = ? ORDER BY " + DetallComplement.COL_ORDENACIO
                , new String[] { idDetallComplementArticle.toString()});

        // Anem a l'inici
        cursor.moveToFirst();

        // Mentres hi hagi elements a la cursor
        while (!cursor.isAfterLast()) {

            // Crea el nou objecte amb els valors
            DetallComplement dc = new DetallComplement();
            dc.populate(cursor);
            dcas.add(dc);

            cursor.moveToNext();
        }

        cursor.close();

        return dcas;
    }

    /**
     * Rebuilds the local table from MySQL and returns true when the source is empty or when every
     * counted row was inserted.
     */
    public boolean sync(MySQLAccess mysqlAccess, Handler handler) {

        boolean ret = false;

        // Notifica el que s'estan recuperant les dades
        Utils.sendMessage(handler, Sync.NAME, "Detall complements");

        try {
            // Compta quants detalls de complements hi ha
            String sql = "SELECT                                      COUNT(SDCA_DETALL) AS count    FROM SUBDETALLCOMPLEMENTSARTICLES     ";
            ResultSet rs = mysqlAccess.query(sql);
            int count = 0;
            if ( rs != null && rs.next()) {
                count = mysqlAccess.getInt(rs, "count");
            }
            rs.close();

            // With no remote rows the local table is left untouched. The progress division below
            // never runs with a zero count.
            if ( count == 0)
                return true;

            // Recupera les dades de la base de dades MySQL
            sql = "SELECT                                       SDCA_DETALL,                         SDCA_DETALLCOMPLEMENTARTICLE,        SDCA_DESCRIPCIO,                     SDCA_DEFECTE,                        SDCA_VARIACIOPREU,                   SDCA_ORDENACIO                  FROM SUBDETALLCOMPLEMENTSARTICLES   ";
            rs = mysqlAccess.query(sql);
            if (rs != null) {
                // Prepara per borrar la taula i crear-la un altra cop
                SQLiteDatabase db = DbHelper.getInstance()
                        .getWritableDatabase();

                // The drop and create run inside the transaction, so if an insert fails they are
                // undone along with it.
                db.beginTransactionNonExclusive();

                db.execSQL(DetallComplement.DROP_TABLE);
                db.execSQL(DetallComplement.CREATE_TABLE);

                try {
                    // Recupera els camps de la taula de la base de dades mysql
                    int counter = 0;
                    while (rs.next()) {

                        // Crea el nou objecte amb els valors
                        DetallComplement dc = new DetallComplement();
                        dc.populate(rs);

                        // Afegeix el nou objecte a la base de dades del dispositiu
                        db.insertOrThrow(DetallComplement.TABLE_NAME, null, dc.getContentValues());
                        // Progress is an integer percentage, e.g. 7 of 28 rows gives 25.
                        counter++;

                        // Notifica el progres
                        Utils.sendMessage(handler, Sync.PROGRESS, counter * 100 / count);

                    }

                    // Marca com a Commit i tanca la base de dades
                    db.setTransactionSuccessful();

                    ret = counter == count;

                } catch (Exception ex) {
                    Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
                    if (ex.getMessage() != null) Log.e("DetallComplementDAO", ex.getMessage());
                } finally {
                    db.endTransaction();
                    rs.close();
                }
            }

        } catch (Exception ex) {
            Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
            if (ex.getMessage() != null) Log.e("DetallComplementDAO", ex.getMessage());
        }

        return ret;
    }
}
