/*
 * Keeps a local SQLite queue of outgoing orders in the INTERCANVI table and reads two counters
 * from the MySQL table INTERCANVITPVMOBIL. Each ordre method returns at once when Params has no
 * tablet id (0). Otherwise it fills a new Intercanvi with the action name, estat "INICIAT", the
 * ticket's tablet ids, the table, and the current operator and point of sale from Params, then
 * inserts it with CONFLICT_REPLACE. Some methods first update the ticket, either through TiquetDAO
 * or in the same transaction as the insert. Exceptions are logged and not rethrown, so callers
 * never learn whether a row was written.
 */
package com.calrotec.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.MySQLAccess;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.SerialitzadorCombinats;
import com.calrotec.flyingfeet.etc.SerialitzadorComplements;
import com.calrotec.flyingfeet.etc.Utils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state. Every local method takes the database from the DbHelper singleton, except
 * persist, which uses the handle the caller passes in.
 */
public class IntercanviDAO {
    /**
     * Returns the INTERCANVI row whose ID equals id, or null when there is none. id must not be
     * null, because it is turned into the query argument with toString.
     */
    public Intercanvi find(Integer id){
        DbHelper dbHelper = DbHelper.getInstance();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Intercanvi intercanvi=null;
        Cursor c = db.rawQuery("SELECT * FROM INTERCANVI WHERE ID=?", new String[]{id.toString()});

        // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
        // null is returned. Otherwise the break makes sure only the first matching row is read.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            intercanvi=new Intercanvi();
            intercanvi.populate(c);
            break;
        }
        c.close();
        return intercanvi;
    }

    public List<Intercanvi> list() {
        DbHelper dbHelper = DbHelper.getInstance();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        List<Intercanvi> intercanvis=new ArrayList<Intercanvi>();
        // The bare WHERE ID keeps only rows whose ID is neither null nor 0, as SQLite treats the
        // column value as a boolean. Rows come in ascending ID order and at most 30 are returned.
        Cursor c = db.rawQuery("SELECT * FROM INTERCANVI WHERE ID ORDER BY ID LIMIT 30 ", null);

        // The cursor is walked from first to after last, with one new Intercanvi per row, so the
        // list keeps the query's ascending ID order. An empty result gives an empty list, not
        // null.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Intercanvi intercanvi = new Intercanvi();
            intercanvi.populate(c);
            intercanvis.add(intercanvi);
            c.moveToNext();
        }
        c.close();

        return intercanvis;
    }

    /**
     * Writes with the caller's database handle and opens no transaction of its own, so it joins
     * any transaction the caller has open. With CONFLICT_REPLACE, a row that clashes on a unique
     * key is removed before the new one goes in.
     */
    public void persist(SQLiteDatabase db, Intercanvi intercanvi) {

        try {
            // insertWithOnConflict returns the new rowid, or -1 when the insert fails without
            // throwing. That value is copied into the entity's id either way, so a failed insert
            // leaves id -1.
            Long rowId = db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            intercanvi.setId(rowId.intValue());

        } catch (Exception e) {
            // Any failure, including one from setId, is only logged. The caller gets no signal,
            // and the entity keeps whatever id it had before.
            Log.e("IntercanviDAO",e.getMessage());
        }
    }

    /**
     * Elimina intercanvi
     */
    public void delete(Intercanvi intercanvi) {
        // Deletes by the entity's id. That id must not be null, because it is turned into the
        // where argument with toString.
        DbHelper dbHelper = DbHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // setTransactionSuccessful is only reached when the delete does not throw.
            // endTransaction in the finally block then commits the delete, or rolls it back after
            // a logged exception.
            db.beginTransactionNonExclusive();
            db.delete("INTERCANVI","ID=?", new String[]{intercanvi.getId().toString()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Graba ordre de canviar tiquet de lloc
     */
    public void ordreCanviarTiquet(Tiquet tiquet, DetallTiquet nouDetall,boolean impresCuina,String tipusAccio,String observacions,Tiquet tiquetNouTaula,Integer idTabletAltaTiquet,Integer idTabletAltaLinia) {
        // Canviar tiquet de lloc
        tiquet.setImpressioPendent(true);
        // The ticket is marked as pending print and saved before the tablet id check, so this
        // update happens even when no order row is written.
        new TiquetDAO().update(tiquet);

        // A tablet id of 0 means no order is queued. The TiquetDAO update above has already been
        // done by this point.
        if (Params.getInstance().getIdTablet().intValue()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // Builds the order that moves a line to another ticket. The first ticket ids come from
            // the source ticket, and the line ids (idTablet and idDetallTiquet) come from the new
            // detail line.
            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
            intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
            intercanvi.setIdTabletAltaLinia(nouDetall.getIdTablet());
            intercanvi.setIdTabletLinia(nouDetall.getIdDetallTiquet());
            intercanvi.setAccio("CANVIARTIQUET");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(tiquet.getIdTaula());
            intercanvi.setQuantitat(nouDetall.getQuantitat());
            intercanvi.setIdArticle(nouDetall.getIdArticle());
            // A line given as an invitation is sent with price 0.0 instead of its own price. The
            // invitation flag "S" is set further down.
            if (nouDetall.isInvitacio()) {
                intercanvi.setPreu(new BigDecimal("0.0"));
            } else {
                intercanvi.setPreu(nouDetall.getPreu());
            }
            intercanvi.setNTarifa(nouDetall.getNTarifa());

            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());

            // For every article type except "A11", the line's combinats and complements are
            // serialised into the order. A text is also built from the combinats: their
            // descriptions, joined with commas.
            if (!nouDetall.getArticle().getTipus().equals("A11")) {
                intercanvi.setArticleGuio(new SerialitzadorCombinats().serialitzar(nouDetall));
                intercanvi.setComplements(new SerialitzadorComplements().serialitzar(nouDetall));

                CombinatTiquetDAO combinatTiquetDAO = new CombinatTiquetDAO();
                CombinatDAO combinatDAO = new CombinatDAO();
                String comentariCombinat = "";
                // Looks up the combinats stored for this detail line's local id. Each one is then
                // fetched again through CombinatDAO to read its flags and its description.
                List<CombinatTiquet> combinatTiquets = combinatTiquetDAO.list(nouDetall.getId());
                boolean primer = true;
                for (CombinatTiquet combinatTiquet : combinatTiquets) {
                    Combinat combinat = combinatDAO.find(combinatTiquet.getIdCombinat());
                    // Skips combinats that cannot be found and those marked "S" as automatic or as
                    // automatic article. Writing the constant first with "S".equals keeps a null
                    // flag from throwing.
                    if (combinat != null && !"S".equals(combinat.getAutomatic()) && !"S".equals(combinat.getArticleAutomatic())) {
                        // A separator goes before every included item except the first. For
                        // example, descriptions "Pa" and "Vi" give "Pa, Vi", and a single item
                        // gives just "Pa" with no comma.
                        if (!primer) {
                            comentariCombinat += ", ";
                        } else {
                            primer = false;
                        }
                        if (combinat != null)
                            comentariCombinat += combinat.getDescripcioArticle();
                    }
                }
                // The joined text is escaped with Utils.escapeStringForMySQL before it is stored.
                // An empty text is stored when no combinat qualifies.
                intercanvi.setTextArticle(Utils.escapeStringForMySQL(comentariCombinat));
            }

            intercanvi.setNPlat(nouDetall.getOrdrePlat());
            // A line with no TPV group (null or 0) gets one looked up from its article and the
            // current terminal's botonera. The group's id becomes the button and its parent
            // becomes the article group.
            if (nouDetall.getIdGrupTPV() == null || nouDetall.getIdGrupTPV().intValue()==0) {
                // Buscar grup tpv
                GrupTPVDAO grupTPVDAO = new GrupTPVDAO();
                GrupTPV grupTPV = grupTPVDAO.find(nouDetall.getIdArticle(),Params.getInstance().getTerminalActual().getIdBotonera());
                if (grupTPV != null) {
                    intercanvi.setBotoTpv(grupTPV.getId());
                    intercanvi.setGrupTpvArticle(grupTPV.getPare());
                } else {
                    // When no TPV group matches, both the button and the group are sent as 0.
                    intercanvi.setBotoTpv(0);
                    intercanvi.setGrupTpvArticle(0);

                }
            } else {
                // A line that already has a TPV group sends it directly, with the line's family as
                // the article group.
                intercanvi.setBotoTpv(nouDetall.getIdGrupTPV());
                intercanvi.setGrupTpvArticle(nouDetall.getIdFamilia());
            }

            // For type "A09" the article text becomes the line's own description. This overwrites
            // the combinat text computed above, because "A09" also passes the "A11" check.
            if (nouDetall.getArticle().getTipus().equals("A09")) {
                intercanvi.setTextArticle(Utils.escapeStringForMySQL(nouDetall.getDescripcio()));
            }

            if (nouDetall.isInvitacio()) {
                intercanvi.setInvitacio("S");
            } else {
                intercanvi.setInvitacio("N");
            }
            intercanvi.setDescompte(nouDetall.getDescompte());

            // The boolean kitchen-printed flag is stored as "S" or "N", the same encoding used for
            // the invitation flag.
            if (impresCuina) {
                intercanvi.setImpresCuina("S");
            } else {
                intercanvi.setImpresCuina("N");

            }

            // Links the line to its parent menu line, both by the parent line id and by the
            // parent's tablet id.
            intercanvi.setPare(nouDetall.getIdLiniaMenuPare());
            intercanvi.setPareTablet(nouDetall.getIdMenuPareTablet());

            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
            intercanvi.setNCadira(nouDetall.getOrdreCadira());

            intercanvi.setTipusAccio(tipusAccio);

            intercanvi.setObservacions(Utils.escapeStringForMySQL(observacions));

            // When the line moves to a ticket on another table, that ticket's tablet ids are
            // stored as the second ticket. Without one, both are sent as 0.
            if (tiquetNouTaula!=null) {
                intercanvi.setIdTabletAltaTiquet2(tiquetNouTaula.getIdTablet());
                intercanvi.setIdTiquetTablet2(tiquetNouTaula.getIdTiquet());
            } else {
                intercanvi.setIdTabletAltaTiquet2(0);
                intercanvi.setIdTiquetTablet2(0);
            }

            // The multitiquet flag is set only when true. Otherwise it keeps whatever value a new
            // Intercanvi starts with.
            if (tiquet.isMultitiquet()) {
                intercanvi.setMultitiquet("S");
            }

            // The original tablet of the ticket and of the line are taken from the caller, not
            // from the ticket or detail objects.
            intercanvi.setIdTabletOrigen(idTabletAltaTiquet);
            intercanvi.setIdTabletLiniaOrigen(idTabletAltaLinia);

            // The insert runs without a transaction. The ticket update done earlier through
            // TiquetDAO stays saved even if this insert fails.
            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            // A failure in any step above, including the combinat and TPV group lookups, is only
            // logged. In that case no order row is written.
            Log.e("IntercanviDAO",e.getMessage());
        }

    }

    /**
     * Graba ordre d'eliminar article
     */
    public void ordreEliminarArticle(Tiquet tiquet, DetallTiquet nouDetall,boolean impresCuina,String tipusAccio,String observacions,Tiquet tiquetNouTaula) {
        // As in ordreCanviarTiquet, the ticket is flagged pending print and saved before the
        // tablet id check. This happens whether or not an order is queued.
        tiquet.setImpressioPendent(true);
        new TiquetDAO().update(tiquet);

        if (Params.getInstance().getIdTablet().intValue()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Unlike the move order, this sends the line's price even for invitations. It also takes
        // the TPV button and family straight from the line with no lookup, and includes no article
        // serialisation, multitiquet flag or origin tablet ids.
        try {
            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
            intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
            intercanvi.setIdTabletAltaLinia(nouDetall.getIdTablet());
            intercanvi.setIdTabletLinia(nouDetall.getIdDetallTiquet());
            intercanvi.setAccio("ELIMINARARTICLE");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(tiquet.getIdTaula());
            intercanvi.setQuantitat(nouDetall.getQuantitat());
            intercanvi.setIdArticle(nouDetall.getIdArticle());
            intercanvi.setPreu(nouDetall.getPreu());
            intercanvi.setNTarifa(nouDetall.getNTarifa());
            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());

            intercanvi.setNPlat(nouDetall.getOrdrePlat());
            // The button is copied as it is, so a line with no TPV group sends null or 0 here
            // instead of a looked-up group.
            intercanvi.setBotoTpv(nouDetall.getIdGrupTPV());
            intercanvi.setGrupTpvArticle(nouDetall.getIdFamilia());

            if (impresCuina) {
                intercanvi.setImpresCuina("S");
            } else {
                intercanvi.setImpresCuina("N");

            }

            intercanvi.setPare(nouDetall.getIdLiniaMenuPare());
            intercanvi.setPareTablet(nouDetall.getIdMenuPareTablet());

            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
            intercanvi.setNCadira(nouDetall.getOrdreCadira());

            intercanvi.setTipusAccio(tipusAccio);

            intercanvi.setObservacions(Utils.escapeStringForMySQL(observacions));

            // The second ticket's ids are filled only when a target ticket is given. Otherwise
            // both are sent as 0.
            if (tiquetNouTaula!=null) {
                intercanvi.setIdTabletAltaTiquet2(tiquetNouTaula.getIdTablet());
                intercanvi.setIdTiquetTablet2(tiquetNouTaula.getIdTiquet());
            } else {
                intercanvi.setIdTabletAltaTiquet2(0);
                intercanvi.setIdTiquetTablet2(0);
            }

            // Single insert with no transaction, so the ticket update already done earlier in the
            // method is not undone when this fails.
            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        }

    }

    /**
     * Graba ordre d'eliminar tiquet
     */
    public void ordreEliminarTiquet(Tiquet tiquet,boolean impresCuina,String tipusAccio) {

        // Unlike the line orders, this method does not touch the ticket itself. Only the order row
        // is written.
        if (Params.getInstance().getIdTablet()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
            intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
            intercanvi.setAccio("ELIMINARTIQUET");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(tiquet.getIdTaula());
            // The whole-ticket order has no article, so the article is an empty string and the
            // quantity and price are zero.
            intercanvi.setIdArticle("");
            intercanvi.setQuantitat(new BigDecimal("0"));
            intercanvi.setPreu(new BigDecimal("0"));
            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());

            intercanvi.setTipusAccio(tipusAccio);
            // Kitchen-printed flag encoded as "S" or "N" from the boolean argument.
            if (impresCuina) {
                intercanvi.setImpresCuina("S");
            } else {
                intercanvi.setImpresCuina("N");

            }
            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());

            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        }

    }

    /**
     * Graba ordre d'imprimir el traspàs de taula al backend
     */
    public void ordreImprimirTraspasTaula(Tiquet origen,Tiquet desti,String impresCuina) {

        // Transfer print order between two tables. Nothing is written when no tablet id is set.
        if (Params.getInstance().getIdTablet()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            // The ticket ids are those of the destination ticket. The first table is the origin
            // table and the second table is the destination.
            intercanvi.setIdTabletAltaTiquet(desti.getIdTablet());
            intercanvi.setIdTiquetTablet(desti.getIdTiquet());
            intercanvi.setAccio("IMPRIMIRTRASPASTAULA");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(origen.getIdTaula());
            intercanvi.setIdTaula2(desti.getIdTaula());
            intercanvi.setIdArticle("");
            intercanvi.setQuantitat(new BigDecimal("0"));
            intercanvi.setPreu(new BigDecimal("0"));
            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());

            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
            // Here the kitchen-printed flag arrives already as a string and is stored unchanged,
            // unlike the boolean flags elsewhere in this class.
            intercanvi.setImpresCuina(impresCuina);

            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        }

    }

    /**
     * Graba ordre d'ajuntar taules al backend
     */
    public void ordreAjuntarTaula(Integer taula1,Integer taula2) {

        // Join order for two tables given only by their ids. No ticket is involved.
        if (Params.getInstance().getIdTablet()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            // With no ticket, both ticket ids are sent as 0. The article, quantity and price get
            // the same empty defaults as in the other non-line orders.
            intercanvi.setIdTabletAltaTiquet(0);
            intercanvi.setIdTiquetTablet(0);
            intercanvi.setAccio("AJUNTARTAULES");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(taula1);
            intercanvi.setIdTaula2(taula2);
            intercanvi.setIdArticle("");
            intercanvi.setQuantitat(new BigDecimal("0"));
            intercanvi.setPreu(new BigDecimal("0"));
            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());

            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());

            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        }
    }

    /**
     * Graba ordre d'imprimir ticket al backend
     */
    public void ordreImpressioTiquet(Tiquet tiquet) {

        // Nothing changes, neither the ticket nor the queue, when no tablet id is set.
        if (Params.getInstance().getIdTablet()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // The ticket update and the order insert share one transaction. Both are committed
            // together, or both are rolled back when either throws.
            db.beginTransactionNonExclusive();

            // The ticket's estat is set to "C" before the TIQUETS row is updated by its local id.
            // The id must not be null.
            tiquet.setEstat("C");
            db.update("TIQUETS",tiquet.getContentValues(),"ID=?",new String[]{tiquet.getId().toString()});

            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
            intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
            intercanvi.setAccio("IMPRIMIRTIQUET");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(tiquet.getIdTaula());
            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());

            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());

            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

            // Marking the transaction successful happens only after both writes. endTransaction in
            // the finally block then commits it.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Graba ordre per actualizar el número de comensals
     */
    public void ordreComensals(Tiquet tiquet) {

        // Diner-count order. Nothing is written when no tablet id is set.
        if (Params.getInstance().getIdTablet()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
            intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
            intercanvi.setAccio("COMENSALS");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(tiquet.getIdTaula());
            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
            // The diner count travels in the quantity column. For example, 4 diners are sent as
            // quantity 4.
            intercanvi.setQuantitat(new BigDecimal(tiquet.getComensals()));

            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());

            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        }

    }

    /**
     * Graba ordre per actualizar el client del tiquet
     */
    public void ordreCanviarClient(Tiquet tiquet) {

        // Customer change order. Nothing is written when no tablet id is set.
        if (Params.getInstance().getIdTablet()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
            intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
            intercanvi.setAccio("CANVIARCLIENT");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(tiquet.getIdTaula());
            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());

            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
            // Only the client id is added to the common ticket fields. The ticket row itself is
            // not updated here.
            intercanvi.setIdClient(tiquet.getIdClient());

            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        }

    }

    /**
     * Graba ordre per actualizar el número de fitxa
     */
    public void ordreNumeroFitxa(Tiquet tiquet) {

        // Order for the ticket's fitxa number. Nothing is written when no tablet id is set.
        if (Params.getInstance().getIdTablet()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
            intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
            intercanvi.setAccio("NUMEROFITXA");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(tiquet.getIdTaula());
            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
            // The fitxa number travels in the quantity column, in the same way as the diner count
            // in ordreComensals.
            intercanvi.setQuantitat(new BigDecimal(tiquet.getNumeroFitxa()));
            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());

            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        }

    }

    /**
     * Graba ordre per confirmar el prereserva del tiquet
     */
    public void ordreConfirmarPre(Tiquet tiquet) {

        // Confirmation order, built from the ticket ids, table, operator and point of sale alone.
        if (Params.getInstance().getIdTablet()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
            intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
            intercanvi.setAccio("CONFIRMARPRE");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(tiquet.getIdTaula());
            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());

            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        }

    }

    /**
     * Graba ordre d'impressió de cuina al backend
     */
    public void ordreImpressioCuina(Tiquet tiquet) {

        // Kitchen print order. Nothing is written when no tablet id is set.
        if (Params.getInstance().getIdTablet()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
            intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
            intercanvi.setAccio("IMPRIMIRCUINA");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(tiquet.getIdTaula());
            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());

            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());

            // IA: impressió automàtica, IM: impressió manual
            if (Params.getInstance().getImpressioCuinaAuto()) {
                // The print mode is read from Params when the order is built, so a later change to
                // the setting does not affect orders already queued.
                intercanvi.setTipusAccio("IA");
            } else {
                intercanvi.setTipusAccio("IM");
            }

            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        }

    }

    /**
     * Graba ordre de canvi d'usuari de la taula
     */
    public void ordreCanviUsuari(Tiquet tiquet,Integer idUsuari) {

        // User change order for the table. Nothing is written when no tablet id is set.
        if (Params.getInstance().getIdTablet()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
            intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
            intercanvi.setAccio("CANVIUSUARI");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(tiquet.getIdTaula());
            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());

            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
            // The new user id is carried in the NPlat column, since the order has no dish number
            // of its own.
            intercanvi.setNPlat(idUsuari);

            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        }

    }

    /**
     * Ordre d'aparcar el tiquet
     */
    public void ordreAparcarTiquet(Tiquet tiquet) {

        // Park order, built from the ticket ids, table, operator and point of sale alone.
        if (Params.getInstance().getIdTablet()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
            intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
            intercanvi.setAccio("APARCARTIQUET");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(tiquet.getIdTaula());
            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());

            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());

            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        }

    }

    /**
     * Ordre de reimprimir la comanda de cuina
     */
    public void ordreReimpressioCuina(Tiquet tiquet) {

        // Kitchen reprint order, built from the same common fields as the park order, with only
        // the action name changed.
        if (Params.getInstance().getIdTablet()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
            intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
            intercanvi.setAccio("REIMPRIMIRCUINA");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(tiquet.getIdTaula());
            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());

            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());

            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        }

    }

    /**
     * Graba l'avís de plat a cuina i actualitza l'últim plat del tiquet
     */
    public void ordrePassarPlat(Tiquet tiquet,int plat,boolean impresCuina) {

        // Dish notice order. Nothing is written when no tablet id is set, and the ticket's last
        // dish is then left unchanged too.
        if (Params.getInstance().getIdTablet()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // The possible ticket update and the order insert share one transaction, so they are
            // committed or rolled back together.
            db.beginTransactionNonExclusive();

            // The ticket's last kitchen dish only moves forward. With a last dish of 2, plat 1
            // leaves the ticket unchanged while plat 3 sets it to 3. The order row is written in
            // both cases.
            if (plat>tiquet.getUltimPlatCuina()) {
                tiquet.setUltimPlatCuina(plat);
                db.update("TIQUETS",tiquet.getContentValues(),"ID=?",new String[]{tiquet.getId().toString()});
            }

            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
            intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
            intercanvi.setAccio("AVISPLATCUINA");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(tiquet.getIdTaula());
            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
            // The order always carries the requested dish number, even when it is lower than the
            // ticket's last dish.
            intercanvi.setNPlat(plat);
            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());

            if (impresCuina) {
                intercanvi.setImpresCuina("S");
            } else {
                intercanvi.setImpresCuina("N");

            }

            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Ordre de descompte global del tiquet
     */
    public void ordreDescompteGlobal(Tiquet tiquet, Descompte descompte) {

        // Whole-ticket discount order. Nothing is written when no tablet id is set.
        if (Params.getInstance().getIdTablet()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // The ticket's discount and the order insert share one transaction, so both are
            // committed, or both are rolled back when either throws.
            db.beginTransactionNonExclusive();

            // The discount's id and value are copied onto the ticket before its TIQUETS row is
            // updated by local id.
            tiquet.setIdDte(descompte.getId());
            tiquet.setDte(descompte.getValor());

            db.update("TIQUETS",tiquet.getContentValues(),"ID=?",new String[]{tiquet.getId().toString()});

            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
            intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
            intercanvi.setAccio("DESCOMPTETIQUET");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(tiquet.getIdTaula());
            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
            // The order repeats the discount value and sends the discount id as the button code.
            intercanvi.setDescompte(descompte.getValor());
            intercanvi.setDescompteCodiBoto(descompte.getId());

            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());

            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Ordre de cobrar la taula
     */
    public void ordreCobrar(Tiquet tiquet,String cobrament) {

        // Charge order. Nothing is written when no tablet id is set.
        if (Params.getInstance().getIdTablet()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
            intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
            // The payment description is stored as the caller passes it, with no escaping, unlike
            // the observations in the other orders.
            intercanvi.setCobrament(cobrament);
            intercanvi.setAccio("COBRAR");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(tiquet.getIdTaula());
            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());

            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        }

    }

    /**
     * Graba ordre de login de la tablet al servidor
     */
    public void ordreLoginTablet(String host) {

        // Login order. Nothing is written when no tablet id is set.
        if (Params.getInstance().getIdTablet()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.beginTransactionNonExclusive();

            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            // Not tied to a ticket or table, so the ticket ids and the table are all sent as 0.
            intercanvi.setIdTabletAltaTiquet(0);
            intercanvi.setIdTiquetTablet(0);
            intercanvi.setAccio("LOGINTABLET");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(0);
            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
            // The host name is carried in the article id column.
            intercanvi.setIdArticle(host);

            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Graba ordres de log al servidor
     */
    public void ordreLogs(String tag,String observacions) {

        // Log order. Nothing is written when no tablet id is set.
        if (Params.getInstance().getIdTablet()==0) {
            // Sense id de tablet no es grava l'ordre
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.beginTransactionNonExclusive();

            Intercanvi intercanvi = new Intercanvi();
            intercanvi.setDataHora(Utils.dataHora());
            intercanvi.setIdTablet(Params.getInstance().getIdTablet());
            intercanvi.setIdTabletAltaTiquet(0);
            intercanvi.setIdTiquetTablet(0);
            intercanvi.setAccio("LOGS");
            intercanvi.setEstat("INICIAT");
            intercanvi.setIdTaula(0);
            intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
            intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
            // The tag goes in the article text column and the message in observations, both
            // escaped with Utils.escapeStringForMySQL.
            intercanvi.setTextArticle(Utils.escapeStringForMySQL(tag));
            intercanvi.setObservacions(Utils.escapeStringForMySQL(observacions));

            db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

            // The single insert commits only when it does not throw. endTransaction in the finally
            // block otherwise rolls it back.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e("IntercanviDAO",e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads the highest INTM_DETALL in INTERCANVITPVMOBIL through the given MySQLAccess. Returns
     * null when the query gives no result set. Returns 0 when the table is empty, because MAX then
     * yields a single null value.
     */
    static public Integer getUltimIntercanvi(MySQLAccess mySQLAccess) {
        ResultSet rs = mySQLAccess.query("SELECT MAX(INTM_DETALL) AS ultim FROM INTERCANVITPVMOBIL");
        if (rs != null) {
            Integer ultim = null;
            try {
                // An aggregate query with no GROUP BY returns exactly one row, so this branch
                // normally runs. A null maximum is turned into 0.
                if (rs.next()) {
                    ultim = MySQLAccess.getInt(rs,"ultim");
                    if (ultim==null)
                        ultim=0; // Previnc nulls
                }
            } catch (Exception e) {
                // Errors while reading are only printed. The method then returns whatever ultim
                // held, which can still be null.
                e.printStackTrace();
            } finally {
                try {
                    // The result set is closed in every case, and a failure to close is only
                    // printed.
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            return ultim;
        }

        return null;
    }

    /**
     * Finds the lowest INTM_DETALL among rows from a tablet (INTM_IDTABLET greater than 0) whose
     * state is still 'INICIAT'. Returns 0 when no row matches, and null when the query gives no
     * result set.
     */
    static public Integer getUltimIntercanviNoProcessat(MySQLAccess mySQLAccess) {
        ResultSet rs = mySQLAccess.query("SELECT MIN(INTM_DETALL) as ultim " +
                                                "    FROM INTERCANVITPVMOBIL " +
                                                "WHERE INTM_IDTABLET>0 " +
                                                "     AND INTM_ESTAT='INICIAT'");
        if (rs != null) {
            Integer ultim = null;
            try {
                if (rs.next()) {
                    // MIN over no matching rows yields null, which becomes 0. For example, pending
                    // details 12 and 15 give 12, while no pending rows give 0.
                    ultim = MySQLAccess.getInt(rs,"ultim");
                    if (ultim==null)
                        ultim=0; // Previnc nulls
                }
            } catch (Exception e) {
                // Read errors are only printed, leaving ultim null or at the value already read.
                e.printStackTrace();
            } finally {
                try {
                    // The result set is closed whether reading succeeded or not, and a close
                    // failure is only printed.
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            return ultim;
        }

        return null;
    }
}
