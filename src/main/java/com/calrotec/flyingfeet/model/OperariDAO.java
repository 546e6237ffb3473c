/*
 * Reads operators from the local OPERARIS table and refreshes that table from the remote database.
 * find, list and the name search build Operari objects from SELECT * cursors through the shared
 * DbHelper. sync counts the remote operators that qualify, fetches them with the same filters and
 * replaces the local table inside one transaction, reporting its name, progress and errors to the
 * Handler. The point of sale read from Params decides whether all qualifying operators or only
 * those assigned to it are copied. NoPermisDAO.sync reads the resulting local list to choose which
 * operators' permissions to fetch.
 */
package com.calrotec.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.MySQLAccess;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Sync;
import com.calrotec.flyingfeet.etc.Utils;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class OperariDAO {

    /**
     * Returns the operator with this id, or null when no row matches; a null id throws when it is
     * turned into the bound argument.
     */
    public Operari find(Integer idOperari) {
        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String query = "SELECT * FROM " + Operari.TABLE_NAME + " WHERE IDOPERARI = ?";
        Cursor cursor = db.rawQuery(query, new String[]{idOperari.toString()});

        cursor.moveToFirst();

        Operari operari = null;
        if (!cursor.isAfterLast()) {
            operari = new Operari();
            operari.populate(cursor);
        }

        cursor.close();

        return operari;
    }

    /**
     * Returns all operators ordered by id; an empty table gives an empty list.
     */
    public List<Operari> list() {
        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        List<Operari> operaris = new ArrayList<>();

        String query = "SELECT * FROM " + Operari.TABLE_NAME + " ORDER BY " + Operari.COL_IDOPERARI;
        Cursor cursor = db.rawQuery(query, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Operari operari = new Operari();
            operari.populate(cursor);
            operaris.add(operari);
            cursor.moveToNext();
        }

        cursor.close();

        return operaris;
    }

    /**
     * Substring search on the full name, sorted by name. The input is trimmed and wrapped in %, so
     * ' ana ' matches any NOM containing 'ana', and an empty string matches every row with a
     * non-null name. SQLite's LIKE ignores ASCII case by default, and a % or _ in the input still
     * acts as a wildcard.
     */
    public List<Operari> list(String noms) {
        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        List<Operari> operaris = new ArrayList<>();

        String query_noms = "%" + noms.trim() + "%";

        String query = "SELECT * FROM " + Operari.TABLE_NAME + " WHERE " + Operari.COL_NOM + " LIKE ? ORDER BY " + Operari.COL_NOM;
        Cursor cursor = db.rawQuery(query, new String[]{query_noms});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Operari operari = new Operari();
            operari.populate(cursor);
            operaris.add(operari);
            cursor.moveToNext();
        }

        cursor.close();

        return operaris;
    }

    /**
     * Returns true when the remote count is zero, leaving the local table unchanged. Otherwise it
     * returns true only when the insert loop committed exactly the counted number of rows. Any
     * exception or a null data result gives false.
     */
    public boolean sync(MySQLAccess mySQLAccess, Handler progressHandler) {

        boolean endTransaction = false;

        String strQuery;

        Utils.sendMessage(progressHandler, Sync.NAME, "Operaris");

        Integer idPuntVenda = Params.getInstance().getIdPuntVenda();

        try {
            // A point of sale of null or 0 means no restriction, so operators are taken straight
            // from OPERARIS1.
            if (idPuntVenda == null || idPuntVenda == 0) {
                // Keeps operators with no contract end date or one not yet passed and with
                // OPE1_NOMESFITXADESTPV equal to 'N'. They also need a DETALLPERMISOS row with
                // code 208 whose DEPE_PERMISOS starts with 'S' or 'V', or no such row at all.
                strQuery = "SELECT COUNT(OPE1_OPERARI) AS count " +
                        " FROM OPERARIS1 " +
                        " LEFT JOIN OPERARIS3 ON OPE1_OPERARI=OPE3_OPERARI " +
                        " LEFT JOIN DETALLPERMISOS ON (DEPE_PERMIS=OPE1_PERMIS AND DEPE_CODI=208)" +
                        " WHERE (ISNULL(OPE3_BAIXACONTRACTE) OR OPE3_BAIXACONTRACTE>=NOW())" +
                        "    AND OPE1_NOMESFITXADESTPV = 'N'" +
                        "    AND (((LEFT(DEPE_PERMISOS,1)='S')" +
                        "     OR (LEFT(DEPE_PERMISOS,1)='V'))" +
                        "     OR (DEPE_PERMIS IS NULL))";
            } else {
                // Starts from PUNTSDEVENDAOPERARIS, so only operators assigned to this point of
                // sale are counted, under the same filters as the unrestricted query.
                strQuery = "SELECT COUNT(OPE1_OPERARI) AS count " +
                        " FROM PUNTSDEVENDAOPERARIS " +
                        " LEFT JOIN OPERARIS1 ON OPE1_OPERARI=PVOP_OPERARI " +
                        " LEFT JOIN OPERARIS3 ON OPE1_OPERARI=OPE3_OPERARI " +
                        " LEFT JOIN DETALLPERMISOS ON (DEPE_PERMIS=OPE1_PERMIS AND DEPE_CODI=208)" +
                        " WHERE (ISNULL(OPE3_BAIXACONTRACTE) OR OPE3_BAIXACONTRACTE>=NOW())" +
                        "    AND OPE1_NOMESFITXADESTPV = 'N'" +
                        "    AND (((LEFT(DEPE_PERMISOS,1)='S')" +
                        "     OR (LEFT(DEPE_PERMISOS,1)='V'))" +
                        "     OR (DEPE_PERMIS IS NULL))" +
                        "   AND PVOP_PUNTDEVENDA=" + idPuntVenda;
            }

            ResultSet rs = mySQLAccess.query(strQuery);

            int count = 0;
            if (rs != null) {
                try {
                    // A failure reading the count ends the sync before the local table is touched.
                    if (rs.next()) {
                        count = MySQLAccess.getInt(rs, "count");
                    }
                } catch (Exception e) {
                    Utils.sendMessage(progressHandler, Sync.ERROR, e.getMessage());
                    if (e.getMessage() != null) Log.e("OperariDAO", e.getMessage());
                    return false;
                }
            }
            rs.close();

            // With nothing to copy, the local table keeps its current rows and the sync counts as
            // successful.
            if (count == 0) {
                return true;
            }

            // The data queries must use the same FROM and WHERE as the count queries above,
            // because the count is the divisor for progress and the basis of the final check.
            // CONTRASENYA is computed on the server by DECODE and read under that alias by
            // Operari.populate.
            if (idPuntVenda == null || idPuntVenda == 0) {
                strQuery = "  SELECT " +
                        "   OPE1_OPERARI, " +
                        "    OPE1_NOMCOGNOMS, " +
                        "   OPE1_ALIAS, " +
                        "   OPE1_TAULES, " +
                        "   DECODE(OPE1_CLAU,'YOUR_DECODE_KEY') AS CONTRASENYA, " +
                        "   OPE1_NOMCURT" +
                        "   FROM OPERARIS1" +
                        "   LEFT JOIN OPERARIS3 ON OPE1_OPERARI=OPE3_OPERARI" +
                        "   LEFT JOIN DETALLPERMISOS ON (DEPE_PERMIS=OPE1_PERMIS AND DEPE_CODI=208)" +
                        "  WHERE (ISNULL(OPE3_BAIXACONTRACTE) OR OPE3_BAIXACONTRACTE>=NOW())" +
                        "    AND OPE1_NOMESFITXADESTPV = 'N'" +
                        "    AND (((LEFT(DEPE_PERMISOS,1)='S')" +
                        "     OR (LEFT(DEPE_PERMISOS,1)='V'))" +
                        "     OR (DEPE_PERMIS IS NULL)) ";
            } else {
                strQuery = "  SELECT " +
                        "   OPE1_OPERARI, " +
                        "    OPE1_NOMCOGNOMS, " +
                        "   OPE1_ALIAS, " +
                        "   OPE1_TAULES, " +
                        "   DECODE(OPE1_CLAU,'YOUR_DECODE_KEY') AS CONTRASENYA, " +
                        "   OPE1_NOMCURT" +
                        "   FROM PUNTSDEVENDAOPERARIS" +
                        "   LEFT JOIN OPERARIS1 ON OPE1_OPERARI=PVOP_OPERARI" +
                        "   LEFT JOIN OPERARIS3 ON OPE1_OPERARI=OPE3_OPERARI" +
                        "   LEFT JOIN DETALLPERMISOS ON (DEPE_PERMIS=OPE1_PERMIS AND DEPE_CODI=208)" +
                        "  WHERE (ISNULL(OPE3_BAIXACONTRACTE) OR OPE3_BAIXACONTRACTE>=NOW())" +
                        "    AND OPE1_NOMESFITXADESTPV = 'N'" +
                        "    AND (((LEFT(DEPE_PERMISOS,1)='S')" +
                        "     OR (LEFT(DEPE_PERMISOS,1)='V'))" +
                        "     OR (DEPE_PERMIS IS NULL))" +
                        "    AND PVOP_PUNTDEVENDA=" + idPuntVenda;
            }

            rs = mySQLAccess.query(strQuery);

            if (rs != null) {
                DbHelper dbHelper = DbHelper.getInstance();

                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransactionNonExclusive();

                // Dropping and recreating inside the transaction means a failed insert rolls back
                // to the previous table contents.
                db.execSQL(Operari.DROP_TABLE);
                db.execSQL(Operari.CREATE_TABLE);

                try {
                    int i = 0;
                    while (rs.next()) {
                        Operari operari = new Operari();
                        operari.populate(rs);
                        db.insertOrThrow(Operari.TABLE_NAME, null, operari.getContentValues());

                        i++;
                        // Integer percentage of the count: with 8 operators counted, the second
                        // row sends 25 and the last sends 100.
                        Utils.sendMessage(progressHandler, Sync.PROGRESS, 100 * i / count);
                    }

                    // Commits whatever was inserted; a row total that differs from the count only
                    // makes the method return false.
                    db.setTransactionSuccessful();
                    endTransaction = i == count;

                } catch (Exception e) {
                    Utils.sendMessage(progressHandler, Sync.ERROR, e.getMessage());
                    if (e.getMessage() != null) Log.e("OperariDAO", e.getMessage());
                } finally {
                    // Without the success flag, ending the transaction rolls back; the remote
                    // result set is closed in both cases.
                    db.endTransaction();
                    rs.close();
                }
            }
        } catch (Exception e) {
            Utils.sendMessage(progressHandler, Sync.ERROR, e.getMessage());
            if (e.getMessage() != null) Log.e("OperariDAO", e.getMessage());
        }

        return endTransaction;
    }
}
