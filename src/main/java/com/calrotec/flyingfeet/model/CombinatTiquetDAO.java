/*
 * Reads and writes rows of the COMBINATSTIQUET table in the local SQLite database obtained from
 * DbHelper. Each row becomes a CombinatTiquet through its populate method, and getContentValues
 * turns one back into a row. Lookups go by row id or by detail id, and the three list variants
 * differ only in sort order. Writes either open their own non-exclusive transaction or, in the
 * two-argument persist, run inside one the caller already holds. clone chains list and persist to
 * copy every row of one detail to another.
 */
package com.calrotec.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calrotec.flyingfeet.etc.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class CombinatTiquetDAO {
    public CombinatTiquetDAO() {
    }

    /**
     * Returns the single row with this id, or null when none matches. moveToFirst leaves
     * isAfterLast true on an empty result, so the null case needs no count check.
     */
    public CombinatTiquet find(Integer id) {
        String query = "SELECT * FROM COMBINATSTIQUET WHERE ID = ?";
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{id.toString()});
        cursor.moveToFirst();
        CombinatTiquet combinatTiquet = null;
        if (!cursor.isAfterLast()) {
            combinatTiquet = new CombinatTiquet();
            combinatTiquet.populate(cursor);
        }

        cursor.close();

        return combinatTiquet;
    }

    /**
     * A null detail id returns an empty list without touching the database. Rows come back ordered
     * by ID, which is also the order clone copies them in.
     */
    public List<CombinatTiquet> list(Integer idDetallTiquet) {
        List<CombinatTiquet> combinatTiquets = new ArrayList<CombinatTiquet>();
        if (idDetallTiquet != null) {
            String query = "SELECT * FROM COMBINATSTIQUET " +
                    "WHERE IDDETALLTIQUET = ? " +
                    "ORDER BY ID";

            SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

            Cursor cursor = db.rawQuery(query, new String[]{idDetallTiquet.toString()});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CombinatTiquet combinatTiquet = new CombinatTiquet();
                combinatTiquet.populate(cursor);

                combinatTiquets.add(combinatTiquet);

                cursor.moveToNext();
            }

            cursor.close();
        }
        return combinatTiquets;
    }

    /**
     * Same filter and null handling as list, but sorted by IDCOMBINAT instead of ID.
     */
    public List<CombinatTiquet> list2(Integer idDetallTiquet) {
        List<CombinatTiquet> combinatTiquets = new ArrayList<CombinatTiquet>();
        if (idDetallTiquet != null) {
            String query = "SELECT * FROM COMBINATSTIQUET " +
                    "WHERE IDDETALLTIQUET = ? " +
                    "ORDER BY IDCOMBINAT";
            SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

            Cursor cursor = db.rawQuery(query, new String[]{idDetallTiquet.toString()});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CombinatTiquet combinatTiquet = new CombinatTiquet();
                combinatTiquet.populate(cursor);
                combinatTiquets.add(combinatTiquet);

                cursor.moveToNext();
            }
            cursor.close();
        }
        return combinatTiquets;
    }

    /**
     * Sorted by NIVELLMENU first and by ID within each level, so rows sharing a level keep their
     * id order.
     */
    public List<CombinatTiquet> list3(Integer idDetallTiquet) {
        List<CombinatTiquet> combinatTiquets = new ArrayList<CombinatTiquet>();
        if (idDetallTiquet != null) {
            String query = "SELECT * FROM COMBINATSTIQUET " +
                    "WHERE IDDETALLTIQUET = ? " +
                    "ORDER BY NIVELLMENU, ID";

            SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

            Cursor cursor = db.rawQuery(query, new String[]{idDetallTiquet.toString()});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CombinatTiquet combinatTiquet = new CombinatTiquet();
                combinatTiquet.populate(cursor);

                combinatTiquets.add(combinatTiquet);

                cursor.moveToNext();
            }

            cursor.close();
        }
        return combinatTiquets;
    }

    /**
     * Inserts the row with CONFLICT_REPLACE, which deletes any row clashing on a key before
     * inserting, so an object with a set id replaces its stored row rather than adding one. The
     * returned row id is stored back into the object. Any exception is logged and not rethrown,
     * and setTransactionSuccessful is then skipped, so endTransaction rolls the write back.
     */
    public void persist(CombinatTiquet combinatTiquet) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

        int idCombinat = 0;

        try {
            db.beginTransactionNonExclusive();

            idCombinat = (int) db.insertWithOnConflict("COMBINATSTIQUET", null, combinatTiquet.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            combinatTiquet.setId(idCombinat);

            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            Log.e("CombinatTiquetDAO", e.getMessage());
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Writes on the caller's connection with no transaction of its own, so the caller decides when
     * to begin, mark successful and end, and several rows can be saved atomically. Failures are
     * only logged, so the caller's transaction can still be committed without this row.
     */
    public void persist(SQLiteDatabase db, CombinatTiquet combinatTiquet) {
        try {
            int idCombinat = (int) db.insertWithOnConflict("COMBINATSTIQUET", null, combinatTiquet.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            combinatTiquet.setId(idCombinat);
        }
        catch (Exception e) {
            Log.e("CombinatTiquetDAO", e.getMessage());
        }
    }

    /**
     * Removes the row with this id in its own transaction. An id that matches nothing affects no
     * rows and is not an error.
     */
    public void delete(Integer id) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

        try {
            db.beginTransactionNonExclusive();

            db.delete("COMBINATSTIQUET", "ID = ?", new String[]{id.toString()});

            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            Log.e("CombinatTiquetDAO", e.getMessage());
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every row belonging to the detail id, the same set that list returns for it.
     */
    public void deleteIdDetallTiquet(Integer idDetallTiquet) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();

            db.delete("COMBINATSTIQUET", "IDDETALLTIQUET = ?", new String[]{idDetallTiquet.toString()});

            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            Log.e("CombinatTiquetDAO", e.getMessage());
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Each origin row is copied to the destination detail id, one transaction per row. Its id is
     * cleared first, so the copy gets a new row and the origin keeps its own.
     */
    public void clone(int idDetallOrigen,  int idDetallDesti) {
        // The objects come fresh from list, so changing their id and detail id below alters no
        // instance the caller holds.
        List<CombinatTiquet> combinatsOrigen = this.list(idDetallOrigen);
        for(CombinatTiquet combinatOrigen : combinatsOrigen) {
            combinatOrigen.setId(null);
            combinatOrigen.setIdDetallTiquet(idDetallDesti);
            this.persist(combinatOrigen);
        }
    }
}
