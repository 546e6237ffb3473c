/*
 * Reads and writes ticket line rows in the local SQLite table DETALLTIQUETS, turning each cursor
 * row into a DetallTiquet through populate. Lines form a tree: a menu child stores its parent's
 * IDDETALLTIQUET in IDLINIAMENUPARE, while complements and combinats hang off a line by its local
 * ID. Writes run in non-exclusive transactions on the shared DbHelper database and, when the ordre
 * flag is set, also issue an order through IntercanviDAO. The write methods log exceptions and do
 * not rethrow them, so a failed write rolls back and the caller sees no exception.
 */
package com.calrotec.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.Params;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DetallTiquetDAO {

		/**
		 * Looks up a line by its local row ID and returns null when no row matches. Only the first
		 * row is read.
		 */
		public DetallTiquet find(Integer id) {
			String where = "ID = ?";
			String colArgs[] = new String[1];
			colArgs[0] = id.toString();
			SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
			DetallTiquet t = null;
			
			Cursor cursor=db.rawQuery(String.format("SELECT * FROM DETALLTIQUETS WHERE %s", where ),colArgs);
			
			cursor.moveToFirst();
			if (!cursor.isAfterLast()){	
				t = new DetallTiquet();
				t.populate(cursor);	
			}
			cursor.close();
			return t;
		}
		
		/**
		 * Finds a line by its IDTABLET and IDDETALLTIQUET pair rather than its local ID. Returns
		 * null when nothing matches and the first row when several do.
		 */
		public DetallTiquet find(Integer idTablet, Integer idLiniaTiquet) {
			String where = "IDTABLET =? AND IDDETALLTIQUET=?";
			String colArgs[] = new String[2];
			colArgs[0] = idTablet.toString();
			colArgs[1] = idLiniaTiquet.toString();
			SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
			DetallTiquet t = null;
			
			Cursor cursor=db.rawQuery(String.format("SELECT * FROM DETALLTIQUETS WHERE %s", where ),colArgs);
			
			cursor.moveToFirst();
			if (!cursor.isAfterLast()){	
				t = new DetallTiquet();
				t.populate(cursor);	
			}
			cursor.close();
			return t;
		}
		
		/**
		 * Same single-row lookup, keyed on IDGESTIO.
		 */
		public DetallTiquet findIdGestio(Integer idGestio) {
			String where = "IDGESTIO = ?";
			String colArgs[] = new String[1];
			colArgs[0] = idGestio.toString();
			SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
			DetallTiquet t = null;
			
			Cursor cursor=db.rawQuery(String.format("SELECT * FROM DETALLTIQUETS WHERE %s", where ), colArgs);
			
			cursor.moveToFirst();
			if (!cursor.isAfterLast()){	
				t = new DetallTiquet();
				t.populate(cursor);	
			}
			cursor.close();
			return t;
		}

		/**
		 * With tots false, only top-level lines are returned (IDLINIAMENUPARE null or 0). With
		 * tots true, menu children are added too, but only those with a nonzero PREU. Example: a
		 * menu line, a child priced 0 and a child priced 1.50 give one row for false and two rows
		 * for true.
		 */
		public List<DetallTiquet> list(Integer idTiquet, boolean tots ) {
			SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
			String order = "ORDRECADIRA, ORDREPLAT, IDFAMILIA, IDGRUPTPV, IDARTICLE, ID";
			List<DetallTiquet> list = new ArrayList<DetallTiquet>();
			Cursor cursor = null;
			if (tots)
				cursor=db.rawQuery("SELECT * FROM DETALLTIQUETS WHERE IDTIQUET=? AND (PREU<>0 OR IDLINIAMENUPARE ISNULL OR IDLINIAMENUPARE=0) ORDER BY " + order,new String[]{idTiquet.toString()});
			else
				cursor=db.rawQuery("SELECT * FROM DETALLTIQUETS WHERE IDTIQUET=? AND (IDLINIAMENUPARE ISNULL OR IDLINIAMENUPARE=0) ORDER BY " + order,new String[]{idTiquet.toString()});
			
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// never runs and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()){
				DetallTiquet t = new DetallTiquet();
				t.populate(cursor);
				list.add(t);
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		}

		/**
		 * Unfiltered variant that returns every line of the ticket, menu children included, in the
		 * same order as list(idTiquet, tots).
		 */
		public List<DetallTiquet> list(Integer idTiquet ) {
			SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
			List<DetallTiquet> list = new ArrayList<DetallTiquet>();
			String order = "ORDRECADIRA, ORDREPLAT, IDFAMILIA, IDGRUPTPV, IDARTICLE, ID";
			Cursor cursor = null;
			
			cursor=db.rawQuery("SELECT * FROM DETALLTIQUETS WHERE IDTIQUET=? ORDER BY " + order,new String[]{idTiquet.toString()});
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()){
				DetallTiquet t = new DetallTiquet();
				t.populate(cursor);
				list.add(t);
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		}

		/**
		 * Returns the children of one menu line. idLiniaTiquet must be the parent's
		 * IDDETALLTIQUET, not its local ID, because children store that value in IDLINIAMENUPARE.
		 * No ordering is applied.
		 */
		public List<DetallTiquet> listDetallMenu(Integer idTiquet, Integer idLiniaTiquet) {
			SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
			Cursor cursor = null;
			List<DetallTiquet> list = new ArrayList<DetallTiquet>();
			
			cursor=db.rawQuery("SELECT * FROM DETALLTIQUETS WHERE IDTIQUET=? AND IDLINIAMENUPARE=?",new String[]{idTiquet.toString(), idLiniaTiquet.toString()});
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()){
				DetallTiquet t = new DetallTiquet();
				t.populate(cursor);
				list.add(t);
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		}
		
		/**
		 * Writes the line and, if asked, issues the change order in one transaction, so an
		 * exception from the order call also rolls back the row. idDetallTiquetOrigen and
		 * idDetallTiquet are passed to ordreCanviarTiquet unchanged.
		 */
		public void persist(Tiquet t, DetallTiquet r, boolean ordre, boolean impresCuina, String tipusAccio, String observacions, Tiquet tiquetPare, Integer idDetallTiquetOrigen, Integer idDetallTiquet) {
			SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
			try{
				db.beginTransactionNonExclusive();
					
				// A row that clashes on a key is replaced. The returned rowid is stored back as
				// the line's local ID.
				int id = (int) db.insertWithOnConflict("DETALLTIQUETS", null,  r.getContentValues(),SQLiteDatabase.CONFLICT_REPLACE);
				r.setId(id);
				// A new line has no IDDETALLTIQUET yet, so it takes this tablet's id and its own
				// row id and is written again. For example, an insert returning 57 gives
				// IDDETALLTIQUET 57 on the current tablet. Existing lines keep their values.
				if (r.getIdDetallTiquet() == null){
					r.setIdTablet(Params.getInstance().getIdTablet());
					r.setIdDetallTiquet(id);
					db.update("DETALLTIQUETS", r.getContentValues(), "ID=?", new String[]{r.getId().toString()});
				}
				
				if (ordre){
					IntercanviDAO dao = new IntercanviDAO();
					dao.ordreCanviarTiquet(t, r, impresCuina, tipusAccio, observacions, tiquetPare, idDetallTiquetOrigen, idDetallTiquet);
				}
				db.setTransactionSuccessful();
			}catch(Exception e) {
				Log.e("DetallTiquetDAO", e.getMessage());
			}finally{
				db.endTransaction();
			}
		}
		
		/**
		 * Variant for callers that already hold a transaction: it writes through the given db,
		 * never begins or ends a transaction itself, and passes 0 for both origin ids to the
		 * order.
		 */
		public void persist(SQLiteDatabase db, Tiquet t, DetallTiquet r, boolean ordre, boolean impresCuina, String tipusAccio, String observacions, Tiquet tiquetPare) {
			
			try{
					
				int id = (int) db.insertWithOnConflict("DETALLTIQUETS", null,  r.getContentValues(),SQLiteDatabase.CONFLICT_REPLACE);
				r.setId(id);
				if (r.getIdDetallTiquet() == null){
					r.setIdTablet(Params.getInstance().getIdTablet());
					r.setIdDetallTiquet(id);
					db.update("DETALLTIQUETS", r.getContentValues(), "ID=?", new String[]{r.getId().toString()});
				}
				
				if (ordre){
					IntercanviDAO dao = new IntercanviDAO();
					dao.ordreCanviarTiquet(t, r, impresCuina, tipusAccio, observacions, tiquetPare, 0, 0);
				}
			}catch(Exception e) {
				Log.e("DetallTiquetDAO", e.getMessage());
			}
		}
		
		/**
		 * Sets PREU on one row. toPlainString writes the exact decimal without exponent notation,
		 * so 1E+1 is stored as 10.
		 */
		public void actualitzarPreu(BigDecimal preu, Integer id) {
			SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
			try{
				db.beginTransactionNonExclusive();
				Cursor cursor = db.rawQuery("UPDATE DETALLTIQUETS "
			                    + "SET PREU = ? "
								+ "WHERE ID = ?",new String[]{preu.toPlainString(), id.toString()});
			    // rawQuery only prepares the UPDATE; the statement runs when the cursor is first
			    // moved, so this moveToFirst is what applies the change.
			    cursor.moveToFirst();
			    cursor.close();
				db.setTransactionSuccessful();
	
			}catch(Exception e) {
				Log.e("DetallTiquetDAO", e.getMessage());
			}finally{
				db.endTransaction();
			}
		}

		
		/**
		 * In one transaction, removes the line, the menu rows with their complements through
		 * deleteMenu, then the menu children, its complements and combinats. The change order is
		 * issued last.
		 */
		public void delete(Tiquet t, DetallTiquet r, boolean ordre, boolean impresCuina, String tipusAccio, String observacions, Tiquet tiquetPare) {
			SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
			try{
					db.beginTransactionNonExclusive();
					db.delete("DETALLTIQUETS", "ID=?", new String[] { r.getId().toString() });
				    deleteMenu(t,r);
					db.delete("DETALLTIQUETS", "IDLINIAMENUPARE=?", new String[] { r.getIdDetallTiquet().toString() });
					// Complements and combinats are keyed by the line's local ID, unlike menu
					// children.
					db.delete("COMPLEMENTSTIQUETS", "IDDETALLTIQUET = ? ", new String[]{r.getId().toString()});
				    db.delete("COMBINATSTIQUET",  "IDDETALLTIQUET = ? ", new String[]{r.getId().toString()});
					if (ordre){
						IntercanviDAO dao = new IntercanviDAO();
						dao.ordreEliminarArticle(t, r, impresCuina, tipusAccio, observacions, tiquetPare);
					}
					db.setTransactionSuccessful();
	
			}catch(Exception e) {
				Log.e("DetallTiquetDAO", e.getMessage());
			}finally{
				db.endTransaction();
			}
		}
		
		
		/**
		 * Removes a menu line's children and their plain complements (IDCOMBINATTIQUET=0);
		 * complements tied to a combinat are kept. The children are listed before they are deleted
		 * because their IDs are needed to find the complements. When called from delete, this
		 * begin/end pair nests inside delete's transaction, so nothing is committed until the
		 * outer transaction ends.
		 */
		public void deleteMenu(Tiquet tiquet, DetallTiquet r) {
			SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
			try{
				db.beginTransactionNonExclusive();
		        List<DetallTiquet> ls = listDetallMenu(tiquet.getId(), r.getIdDetallTiquet());
					
		        for (DetallTiquet dt: ls)
					db.delete("COMPLEMENTSTIQUETS", "IDDETALLTIQUET=? AND IDCOMBINATTIQUET=0", new String[]{dt.getId().toString()});
					
					
				db.delete("DETALLTIQUETS", "IDLINIAMENUPARE=?", new String[] { r.getIdDetallTiquet().toString() });
					
				db.setTransactionSuccessful();
	
			}catch(Exception e) {
				Log.e("DetallTiquetDAO", e.getMessage());
			}finally{
				db.endTransaction();
			}
		}
		
		/**
		 * Deletes every line tagged with the given IDCOMBINATTIQUET, plus the plain complements of
		 * the first such line. Returns that first line, or null when no line carries the id.
		 */
		public DetallTiquet deleteLiniaMenu(Integer idCombinat, boolean ordre, boolean impresCuina, Tiquet tiquetPare){
			SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
			DetallTiquet r = null;
			
			try{
				db.beginTransactionNonExclusive();
					
				Cursor cursor=db.rawQuery("SELECT * FROM DETALLTIQUETS WHERE IDCOMBINATTIQUET = ?",new String[]{idCombinat.toString()});
				cursor.moveToFirst();
				if (!cursor.isAfterLast()){	
					r = new DetallTiquet();
					r.populate(cursor);	
				}
				cursor.close();
				// When no line carries the combinat id, nothing is deleted, but the empty
				// transaction still commits.
				if (r != null){
				db.delete("DETALLTIQUETS", "IDCOMBINATTIQUET=?", new String[] { idCombinat.toString() });
				db.delete("COMPLEMENTSTIQUETS", "IDDETALLTIQUET=? AND IDCOMBINATTIQUET=0", new String[]{r.getId().toString()});
			
				}
				db.setTransactionSuccessful();
			}catch(Exception e) {
				Log.e("DetallTiquetDAO", e.getMessage());
			}finally{

				db.endTransaction();
			}
			// The order is issued only after the transaction has ended. It uses the ticket
			// reloaded by the line's IDTIQUET and empty action and remark strings.
			if (ordre && r != null){
				TiquetDAO tdao = new TiquetDAO();
				Tiquet t = tdao.find(r.getIdTiquet());
				IntercanviDAO dao = new IntercanviDAO();
				dao.ordreEliminarArticle(t, r, impresCuina, "", "", tiquetPare);
			}
			
			return r;
		}

}
