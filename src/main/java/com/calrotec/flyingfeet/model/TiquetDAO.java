package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.MySQLAccess;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Sync;
import com.calrotec.flyingfeet.etc.Utils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO over the local TIQUETS table. A deleted ticket keeps its row with ESBORRAT = 1, so that a
 * late change from another tablet does not bring it back (estaEsborrat); every read skips those
 * rows.
 */
public class TiquetDAO {

		private static final String NO_ESBORRAT = " AND (ESBORRAT ISNULL OR ESBORRAT=0)";

		private Tiquet findWhere(String where, String[] args) {
			SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
			Tiquet t = null;

			Cursor cursor = db.rawQuery("SELECT * FROM TIQUETS WHERE " + where + NO_ESBORRAT, args);

			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				t = new Tiquet();
				t.populate(cursor);
			}
			cursor.close();
			return t;
		}

		private List<Tiquet> listWhere(String where, String[] args) {
			SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
			List<Tiquet> list = new ArrayList<Tiquet>();

			Cursor cursor = db.rawQuery("SELECT * FROM TIQUETS WHERE " + where + NO_ESBORRAT + " ORDER BY ID", args);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Tiquet t = new Tiquet();
				t.populate(cursor);
				list.add(t);
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		}

		/**
		 * Looks up by the local ID. Null when absent, deleted, or when id is null.
		 */
		public Tiquet find(Integer id) {
			if (id == null) {
				return null;
			}
			return findWhere("ID=?", new String[]{id.toString()});
		}

		/**
		 * Looks up by the key every tablet shares: the tablet that created the ticket and its
		 * number there.
		 */
		public Tiquet find(Integer idTablet, Integer idTiquet) {
			if (idTablet == null || idTiquet == null) {
				return null;
			}
			return findWhere("IDTABLET=? AND IDTIQUET=?", new String[]{idTablet.toString(), idTiquet.toString()});
		}

		/**
		 * True when this tablet has deleted that ticket.
		 */
		public boolean estaEsborrat(Integer idTablet, Integer idTiquet) {
			if (idTablet == null || idTiquet == null) {
				return false;
			}
			SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT ID FROM TIQUETS WHERE IDTABLET=? AND IDTIQUET=? AND ESBORRAT=1",
					new String[]{idTablet.toString(), idTiquet.toString()});
			boolean esborrat = cursor.moveToFirst();
			cursor.close();
			return esborrat;
		}

		/**
		 * The open tickets of a table, the oldest first.
		 */
		public List<Tiquet> list(Integer idTaula) {
			if (idTaula == null) {
				return new ArrayList<Tiquet>();
			}
			return listWhere("IDTAULA=?", new String[]{idTaula.toString()});
		}

		/**
		 * Tickets whose kitchen print is still to be sent.
		 */
		public List<Tiquet> listPendentsImpressio() {
			return listWhere("IMPRESSIOPENDENT=1", null);
		}

		/**
		 * Writes the ticket (replacing the row with the same ID) and sets its ID. A new ticket,
		 * one without a number, belongs to this tablet and takes the next number of the
		 * "TIQUETS" counter.
		 */
		public void persist(Tiquet t) {
			if (t.getIdTiquet() == null) {
				t.setIdTablet(Params.getInstance().getIdTablet());
				t.setIdTiquet(new ComptadorDAO().next("TIQUETS"));
			}

			SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
			try {
				db.beginTransactionNonExclusive();
				int id = (int) db.insertWithOnConflict("TIQUETS", null, t.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
				t.setId(id);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("TiquetDAO", "" + e.getMessage());
			} finally {
				db.endTransaction();
			}
		}

		public void update(Tiquet t) {
			if (t == null || t.getId() == null) {
				return;
			}
			SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
			try {
				db.beginTransactionNonExclusive();
				db.update("TIQUETS", t.getContentValues(), "ID=?", new String[]{t.getId().toString()});
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("TiquetDAO", "" + e.getMessage());
			} finally {
				db.endTransaction();
			}
		}

		/**
		 * Marks the ticket deleted and, with esborrarLinies, removes its lines, complements and
		 * combinats. With ordre the delete order is queued in the same transaction. Returns false
		 * when nothing was written.
		 */
		public boolean delete(Tiquet t, boolean ordre, boolean impresCuina, boolean esborrarLinies, String tipusAccio) {
			if (t == null || t.getId() == null) {
				return false;
			}
			boolean ok = false;
			String[] args = new String[]{t.getId().toString()};
			SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
			try {
				db.beginTransactionNonExclusive();

				ContentValues values = new ContentValues();
				values.put(Tiquet.COL_ESBORRAT, 1);
				db.update("TIQUETS", values, "ID=?", args);

				if (esborrarLinies) {
					db.delete("DETALLTIQUETS", "IDTIQUET=?", args);
					db.delete("COMPLEMENTSTIQUETS", "IDTIQUET=?", args);
					db.delete("COMBINATSTIQUET", "IDTIQUET=?", args);
				}

				if (ordre) {
					new IntercanviDAO().ordreEliminarTiquet(t, impresCuina, tipusAccio);
				}

				db.setTransactionSuccessful();
				ok = true;
			} catch (Exception e) {
				Log.e("TiquetDAO", "" + e.getMessage());
			} finally {
				db.endTransaction();
			}
			return ok;
		}

		/**
		 * Marks every line of the ticket, and their menu combinats, as parked. The exchange
		 * orders are the caller's.
		 */
		public void aparcar(Tiquet t) {
			marcar(t, "APARCAT", true);
		}

		/**
		 * Marks every line of the ticket as printed on the customer receipt.
		 */
		public void comprovantImpres(Tiquet t) {
			marcar(t, "COMPROVANTIMPRES", false);
		}

		private void marcar(Tiquet t, String columna, boolean combinats) {
			if (t == null || t.getId() == null) {
				return;
			}
			String[] args = new String[]{t.getId().toString()};
			ContentValues values = new ContentValues();
			values.put(columna, 1);
			SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
			try {
				db.beginTransactionNonExclusive();
				db.update("DETALLTIQUETS", values, "IDTIQUET=?", args);
				if (combinats) {
					db.update("COMBINATSTIQUET", values, "IDTIQUET=?", args);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("TiquetDAO", "" + e.getMessage());
			} finally {
				db.endTransaction();
			}
		}

		// -----------------------------------------------------------------------
		// SINCRONITZACIO

		private DetallTiquet populateDetall(ResultSet rs) {
			DetallTiquet d = new DetallTiquet();
			d.setIdTablet(MySQLAccess.getInt(rs, "INTD_IDTABLET"));
			d.setIdDetallTiquet(MySQLAccess.getInt(rs, "INTD_IDDETALLTIQUET"));
			Integer idGestio = MySQLAccess.getInt(rs, "INTD_IDGESTIO");
			d.setIdGestio(idGestio == null ? 0 : idGestio);
			d.setIdArticle(MySQLAccess.getStringNotNull(rs, "INTD_IDARTICLE"));
			d.setIdGrupTPV(MySQLAccess.getInt(rs, "INTD_IDGRUPTPV"));
			d.setIdFamilia(MySQLAccess.getInt(rs, "INTD_IDFAMILIA"));
			d.setDescripcio(MySQLAccess.getStringNotNull(rs, "INTD_DESCRIPCIO"));
			d.setQuantitat(MySQLAccess.getBigDecimal(rs, "INTD_QUANTITAT"));
			d.setPreu(MySQLAccess.getBigDecimal(rs, "INTD_PREU"));
			Integer ordrePlat = MySQLAccess.getInt(rs, "INTD_ORDREPLAT");
			d.setOrdrePlat(ordrePlat == null ? 1 : ordrePlat);
			d.setIdOperari(MySQLAccess.getInt(rs, "INTD_IDOPERARI"));
			// A line the back office holds has been sent, so it is parked.
			d.setAparcat(true);
			d.setComprovantImpres("S".equals(MySQLAccess.getStringNotNull(rs, "INTD_COMPROVANTIMPRES")));
			d.setInvitacio("S".equals(MySQLAccess.getStringNotNull(rs, "INTD_INVITACIO")));
			BigDecimal descompte = MySQLAccess.getBigDecimal(rs, "INTD_DESCOMPTE");
			d.setDescompte(descompte == null ? new BigDecimal("0.0") : descompte);
			d.setIdLiniaMenuPare(MySQLAccess.getInt(rs, "INTD_IDLINIAMENUPARE"));
			String nTarifa = MySQLAccess.getStringNotNull(rs, "INTD_NTARIFA");
			d.setNTarifa(nTarifa.length() == 0 ? "0" : nTarifa);
			d.setIdMenuPareTablet(MySQLAccess.getInt(rs, "INTD_IDMENUPARETABLET"));
			Integer ordreCadira = MySQLAccess.getInt(rs, "INTD_ORDRECADIRA");
			d.setOrdreCadira(ordreCadira == null ? 1 : ordreCadira);
			return d;
		}

		/**
		 * Replaces the local tickets with those open on the back office
		 * (INTERCANVITPVMOBILTIQUETS) and their lines (INTERCANVITPVMOBILDETALLTIQUETS). The local
		 * complements and combinats of the old lines are cleared with them. The orders the back
		 * office has not processed yet are applied again afterwards by the periodic sync. Both
		 * callers pass null for handler and extra; extra is not used.
		 */
		public synchronized boolean sync(MySQLAccess mySQLAccess, Handler handler, Object extra) {
			boolean result = false;

			Utils.sendMessage(handler, Sync.NAME, "Tiquets");

			try {
				// The tickets are read whole first: the bridge answers one query at a time.
				List<Tiquet> tiquets = new ArrayList<Tiquet>();
				ResultSet rs = mySQLAccess.query("SELECT                             " +
						"INTQ_IDTABLETALTATIQUET         , " +
						"INTQ_IDTIQUETTABLET             , " +
						"INTQ_IDTAULA                    , " +
						"INTQ_ESTAT                      , " +
						"INTQ_ULTIMPLATCUINA             , " +
						"INTQ_IDTEXT                     , " +
						"INTQ_IDOPERARI                  , " +
						"INTQ_IDDTE                      , " +
						"INTQ_DTE                        , " +
						"INTQ_COMENSALS                  , " +
						"INTQ_PRECOMANDA                 , " +
						"INTQ_MULTITIQUET                , " +
						"INTQ_BLOQUEJAT                  , " +
						"INTQ_NUMEROFITXA                , " +
						"INTQ_IDCLIENT                     " +
						"FROM INTERCANVITPVMOBILTIQUETS    " +
						"ORDER BY INTQ_IDTABLETALTATIQUET, INTQ_IDTIQUETTABLET");
				if (rs == null) {
					return false;
				}
				try {
					while (rs.next()) {
						Tiquet t = new Tiquet();
						t.populate(rs);
						tiquets.add(t);
					}
				} finally {
					rs.close();
				}

				ResultSet rsLinies = mySQLAccess.query("SELECT                     " +
						"INTD_IDTABLETALTATIQUET         , " +
						"INTD_IDTIQUETTABLET             , " +
						"INTD_IDTABLET                   , " +
						"INTD_IDDETALLTIQUET             , " +
						"INTD_IDGESTIO                   , " +
						"INTD_IDARTICLE                  , " +
						"INTD_IDGRUPTPV                  , " +
						"INTD_IDFAMILIA                  , " +
						"INTD_DESCRIPCIO                 , " +
						"INTD_QUANTITAT                  , " +
						"INTD_PREU                       , " +
						"INTD_ORDREPLAT                  , " +
						"INTD_IDOPERARI                  , " +
						"INTD_COMPROVANTIMPRES           , " +
						"INTD_INVITACIO                  , " +
						"INTD_DESCOMPTE                  , " +
						"INTD_IDLINIAMENUPARE            , " +
						"INTD_NTARIFA                    , " +
						"INTD_IDMENUPARETABLET           , " +
						"INTD_ORDRECADIRA                  " +
						"FROM INTERCANVITPVMOBILDETALLTIQUETS " +
						"ORDER BY INTD_IDTABLET, INTD_IDDETALLTIQUET");
				if (rsLinies == null) {
					return false;
				}

				SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
				db.beginTransactionNonExclusive();
				try {
					// DELETE rather than DROP keeps the AUTOINCREMENT sequence, so a local id kept
					// elsewhere (the current ticket) never points at another ticket.
					db.delete("COMPLEMENTSTIQUETS", null, null);
					db.delete("COMBINATSTIQUET", null, null);
					db.delete("DETALLTIQUETS", null, null);
					db.delete("TIQUETS", null, null);

					Map<String, Integer> ids = new HashMap<String, Integer>();
					for (Tiquet t : tiquets) {
						int id = (int) db.insertWithOnConflict("TIQUETS", null, t.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
						ids.put(t.getIdTablet() + "/" + t.getIdTiquet(), id);
					}

					// Lines of a ticket that is not open are skipped.
					while (rsLinies.next()) {
						Integer idTiquet = ids.get(MySQLAccess.getInt(rsLinies, "INTD_IDTABLETALTATIQUET") + "/"
								+ MySQLAccess.getInt(rsLinies, "INTD_IDTIQUETTABLET"));
						if (idTiquet != null) {
							DetallTiquet d = populateDetall(rsLinies);
							d.setIdTiquet(idTiquet);
							db.insertWithOnConflict("DETALLTIQUETS", null, d.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
						}
					}

					db.setTransactionSuccessful();
					result = true;
				} catch (Exception e) {
					Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
					Log.e("TiquetDAO", "" + e.getMessage());
				} finally {
					db.endTransaction();
					rsLinies.close();
				}
			} catch (Exception e) {
				Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
				Log.e("TiquetDAO", "" + e.getMessage());
			}

			return result;
		}

}
