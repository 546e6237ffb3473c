/*
 * Represents one line of the DETALLTIQUETS SQLite table as a serializable object and converts it
 * to and from database rows. CREATE_TABLE and DROP_TABLE hold the DDL. populate reads a Cursor by
 * the positional ID_COL_* indexes. getContentValues writes the fields back by column name, turning
 * BigDecimal into double and Boolean into 1, 0 or NULL. The linked Article, GrupTPV, complement
 * list and combinat list are fetched again through their DAOs on each getter call. getTotal and
 * getPreuCombinats compute amounts from the loaded price, quantity, discount and combinat
 * variations.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Holds the persisted columns as nullable wrapper types, plus cached joined objects and one flag
 * that is never written to the table.
 */
public class DetallTiquet implements Serializable {

    // -----------------------------------------------------------------------
    // DDL
    // -----------------------------------------------------------------------

    // CONSTANTS

    public static final String TABLE_NAME = "DETALLTIQUETS";
    /**
     * Each COL_* name is used twice, once in CREATE_TABLE and once in getContentValues, so a
     * rename must keep both in step with existing databases.
     */
    public static final String COL_ID = "ID";
    public static final String COL_IDTABLET = "IDTABLET";
    public static final String COL_IDDETALLTIQUET = "IDDETALLTIQUET";
    public static final String COL_IDGESTIO = "IDGESTIO";
    public static final String COL_IDTIQUET = "IDTIQUET";
    public static final String COL_IDARTICLE = "IDARTICLE";
    public static final String COL_IDGRUPTPV = "IDGRUPTPV";
    public static final String COL_IDFAMILIA = "IDFAMILIA";
    public static final String COL_DESCRIPCIO = "DESCRIPCIO";
    public static final String COL_QUANTITAT = "QUANTITAT";
    public static final String COL_PREU = "PREU";
    public static final String COL_ORDREPLAT = "ORDREPLAT";
    public static final String COL_IDOPERARI = "IDOPERARI";
    public static final String COL_APARCAT = "APARCAT";
    public static final String COL_COMPROVANTIMPRES = "COMPROVANTIMPRES";
    public static final String COL_INVITACIO = "INVITACIO";
    public static final String COL_DESCOMPTE = "DESCOMPTE";
    public static final String COL_IDLINIAMENUPARE = "IDLINIAMENUPARE";
    public static final String COL_IDCOMBINATTIQUET = "IDCOMBINATTIQUET";
    public static final String COL_NTARIFA = "NTARIFA";
    public static final String COL_IDMENUPARETABLET = "IDMENUPARETABLET";
    public static final String COL_ORDRECADIRA = "ORDRECADIRA";

    // -----------------------------------------------------------------------
    // CREATE TABLE

    public static final String CREATE_TABLE = ("CREATE TABLE " + TABLE_NAME + "("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_IDTABLET + " INTEGER, "
            + COL_IDDETALLTIQUET + " INTEGER, "
            + COL_IDGESTIO + " INTEGER, "
            + COL_IDTIQUET + " INTEGER, "
            + COL_IDARTICLE + " TEXT, "
            + COL_IDGRUPTPV + " INTEGER, "
            + COL_IDFAMILIA + " INTEGER, "
            + COL_DESCRIPCIO + " TEXT, "
            + COL_QUANTITAT + " DECIMAL, "
            + COL_PREU + " DECIMAL, "
            + COL_ORDREPLAT + " INTEGER, "
            + COL_IDOPERARI + " INTEGER, "
            + COL_APARCAT + " INTEGER, "
            + COL_COMPROVANTIMPRES + " INTEGER, "
            + COL_INVITACIO + " INTEGER, "
            + COL_DESCOMPTE + " DECIMAL, "
            + COL_IDLINIAMENUPARE + " INTEGER, "
            + COL_IDCOMBINATTIQUET + " INTEGER, "
            + COL_NTARIFA + " TEXT, "
            + COL_IDMENUPARETABLET + " INTEGER, "
            + COL_ORDRECADIRA + " INTEGER)");

    // -----------------------------------------------------------------------
    // DROP TABLE

    public static final String DROP_TABLE = ("DROP TABLE " + TABLE_NAME);

    // -----------------------------------------------------------------------
    // INDEXS

    public static final int ID_COL_ID = 0;
    /**
     * These indexes are the column positions in CREATE_TABLE, counted from zero. populate reads by
     * position, so a query must return every column in exactly this order, for example through
     * SELECT *. Adding or reordering a column means renumbering all following indexes.
     */
    public static final int ID_COL_IDTABLET = 1;
    public static final int ID_COL_IDDETALLTIQUET = 2;
    public static final int ID_COL_IDGESTIO = 3;
    public static final int ID_COL_IDTIQUET = 4;
    public static final int ID_COL_IDARTICLE = 5;
    public static final int ID_COL_IDGRUPTPV = 6;
    public static final int ID_COL_IDFAMILIA = 7;
    public static final int ID_COL_DESCRIPCIO = 8;
    public static final int ID_COL_QUANTITAT = 9;
    public static final int ID_COL_PREU = 10;
    public static final int ID_COL_ORDREPLAT = 11;
    public static final int ID_COL_IDOPERARI = 12;
    public static final int ID_COL_APARCAT = 13;
    public static final int ID_COL_COMPROVANTIMPRES = 14;
    public static final int ID_COL_INVITACIO = 15;
    public static final int ID_COL_DESCOMPTE = 16;
    public static final int ID_COL_IDLINIAMENUPARE = 17;
    public static final int ID_COL_IDCOMBINATTIQUET = 18;
    public static final int ID_COL_NTARIFA = 19;
    public static final int ID_COL_IDMENUPARETABLET = 20;
    public static final int ID_COL_ORDRECADIRA = 21;

    // -----------------------------------------------------------------------
    // CAMPS

    private Integer id;
    /**
     * Wrapper types let a NULL column round-trip: populate maps NULL to null and getContentValues
     * writes null back.
     */
    private Integer idTablet;
    private Integer idDetallTiquet;
    private Integer idGestio;
    private Integer idTiquet;
    /**
     * Kept as a String to match the TEXT column, unlike the other ids.
     */
    private String idArticle;
    private Integer idGrupTPV;
    private Integer idFamilia;
    private String descripcio;
    /**
     * The table stores quantitat, preu and descompte through double, so scale and exact decimal
     * digits are not kept across a save and reload.
     */
    private BigDecimal quantitat;
    private BigDecimal preu;
    private Integer ordrePlat;
    private Integer idOperari;
    /**
     * aparcat, comprovantImpres and invitacio are tri-state: null mirrors a NULL column, and the
     * constructor starts them at false.
     */
    private Boolean aparcat;
    private Boolean comprovantImpres;
    private Boolean invitacio;
    private BigDecimal descompte;
    private Integer idLiniaMenuPare;
    private Integer idCombinatTiquet;
    /**
     * Stored as TEXT and defaulted to the string "0" by the constructor, not to a number.
     */
    private String nTarifa;
    private Integer idMenuPareTablet;
    private Integer ordreCadira;

    // -----------------------------------------------------------------------
    // JOINS

    private Article article;
    /**
     * Both joined objects act as caches that getArticle and getGrupTPV overwrite whenever the
     * matching id is set. A value given to setArticle or setGrupTPV is only returned while that id
     * is null.
     */
    private GrupTPV grupTPV;

    // -----------------------------------------------------------------------
    // LLISTA INTERNA

    private List<ComplementTiquet> complementsDetallTiquet;   // Llista de Complements.
    /**
     * Both lists are refreshed from their DAOs whenever id is non-null, and otherwise keep
     * whatever was last set, which starts as null.
     */
    private List<CombinatTiquet> combinatsDetallTiquet;       // Llista de Combinats.

    // -----------------------------------------------------------------------
    // PROPIETATS DE LA CLASSE

    private Boolean agrupat; // No es guarda al SGBD.

    // -----------------------------------------------------------------------
    // CONSTRUCTOR DE LA CLASSE

    public DetallTiquet() {
        super();
        setId(null);
        setIdTablet(null);
        setIdDetallTiquet(null);
        // idGestio starts at 0 rather than null, so an unsaved line writes 0 to that column.
        setIdGestio(0);
        setIdTiquet(null);
        setIdArticle(null);
        setIdGrupTPV(null);
        setIdFamilia(null);
        setDescripcio("");
        // Quantity and price start null, so they must be set before getTotal, getFmtQuantitat or
        // getFmtPreu is called.
        setQuantitat(null);
        setPreu(null);
        // ordrePlat and ordreCadira both start at 1.
        setOrdrePlat(1);
        setIdOperari(null);
        setAparcat(false);
        setInvitacio(false);
        // A fresh line has a zero discount rather than null, so getTotal and getFmtDescompte work
        // without it being set.
        setDescompte(new BigDecimal("0.0"));
        setIdLiniaMenuPare(null);
        setIdCombinatTiquet(null);
        setNTarifa("0");
        setIdMenuPareTablet(null);
        setOrdreCadira(1);
        setArticle(null);
        setGrupTPV(null);
        setComprovantImpres(false);
        setAgrupat(false);
    }

    // -----------------------------------------------------------------------
    // GETTERS i SETTERS

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdTablet() {
        return idTablet;
    }

    public void setIdTablet(Integer idTablet) {
        this.idTablet = idTablet;
    }

    public Integer getIdDetallTiquet() {
        return idDetallTiquet;
    }

    public void setIdDetallTiquet(Integer idDetallTiquet) {
        this.idDetallTiquet = idDetallTiquet;
    }

    public Integer getIdGestio() {
        return idGestio;
    }

    public void setIdGestio(Integer idGestio) {
        this.idGestio = idGestio;
    }

    public Integer getIdTiquet() {
        return idTiquet;
    }

    public void setIdTiquet(Integer idTiquet) {
        this.idTiquet = idTiquet;
    }

    public String getIdArticle() {
        return idArticle;
    }

    public void setIdArticle(String idArticle) {
        this.idArticle = idArticle;
    }

    public Integer getIdGrupTPV() {
        return idGrupTPV;
    }

    public void setIdGrupTPV(Integer idGrupTPV) {
        this.idGrupTPV = idGrupTPV;
    }

    public Integer getIdFamilia() {
        return idFamilia;
    }

    public void setIdFamilia(Integer idFamilia) {
        this.idFamilia = idFamilia;
    }

    public String getDescripcio() {
        return descripcio;
    }

    public void setDescripcio(String descripcio) {
        this.descripcio = descripcio;
    }

    public BigDecimal getQuantitat() {
        return quantitat;
    }

    /**
     * Formats with up to three decimals and grouping, using the default locale's symbols. For
     * example, 1500 gives "1,500" and 0.5 gives "0.5" in an English locale. A null quantity cannot
     * be formatted.
     */
    public String getFmtQuantitat() {
        return new DecimalFormat("#,##0.###").format(this.getQuantitat());
    }

    public void setQuantitat(BigDecimal quantitat) {
        this.quantitat = quantitat;
    }

    public BigDecimal getPreu() {
        return preu;
    }

    /**
     * Always shows two decimals, so a price of 3.5 gives "3.50" and 12 gives "12.00".
     */
    public String getFmtPreu() {
        return new DecimalFormat("#,##0.00").format(this.getPreu());
    }

    public void setPreu(BigDecimal preu) {
        this.preu = preu;
    }

    public Integer getOrdrePlat() {
        return ordrePlat;
    }

    public void setOrdrePlat(Integer ordrePlat) {
        this.ordrePlat = ordrePlat;
    }

    public Integer getIdOperari() {
        return idOperari;
    }

    public void setIdOperari(Integer idOperari) {
        this.idOperari = idOperari;
    }

    public Boolean isAparcat() {
        return aparcat;
    }

    public void setAparcat(Boolean aparcat) {
        this.aparcat = aparcat;
    }

    public Boolean isComprovantImpres() {
        return comprovantImpres;
    }

    public void setComprovantImpres(Boolean comprovantImpres) {
        this.comprovantImpres = comprovantImpres;
    }

    public Boolean isInvitacio() {
        return invitacio;
    }

    public void setInvitacio(Boolean invitacio) {
        this.invitacio = invitacio;
    }

    public BigDecimal getDescompte() {
        return descompte;
    }

    /**
     * Reads the field directly and uses the same two-decimal pattern as getFmtPreu.
     */
    public String getFmtDescompte() {
        return new DecimalFormat("#,##0.00").format(this.descompte);
    }

    public void setDescompte(BigDecimal descompte) {
        this.descompte = descompte;
    }

    public Integer getIdLiniaMenuPare() {
        return idLiniaMenuPare;
    }

    public void setIdLiniaMenuPare(Integer idLiniaMenuPare) {
        this.idLiniaMenuPare = idLiniaMenuPare;
    }

    public Integer getIdCombinatTiquet() {
        return idCombinatTiquet;
    }

    public void setIdCombinatTiquet(Integer idCombinatTiquet) {
        this.idCombinatTiquet = idCombinatTiquet;
    }

    public String getNTarifa() {
        return nTarifa;
    }

    public void setNTarifa(String nTarifa) {
        this.nTarifa = nTarifa;
    }

    public Integer getIdMenuPareTablet() {
        return idMenuPareTablet;
    }

    public void setIdMenuPareTablet(Integer idMenuPareTablet) {
        this.idMenuPareTablet = idMenuPareTablet;
    }

    public Integer getOrdreCadira() {
        return ordreCadira;
    }

    public void setOrdreCadira(Integer ordreCadira) {
        this.ordreCadira = ordreCadira;
    }

    /**
     * OBTE L'OBJECTE VINCULAT.
     *
     * @return article
     */
    public Article getArticle() {
        // Queries ArticleDAO on every call while idArticle is set, so repeated calls hit the
        // database each time. The result replaces any Article stored through setArticle.
        if (getIdArticle() != null) {
            this.article = new ArticleDAO().find(idArticle);
        }
        return this.article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    /**
     * OBTE L'OBJECTE VINCULAT.
     *
     * @return grupTPV
     */
    public GrupTPV getGrupTPV() {
        if (getIdGrupTPV() != null) {
            // The lookup is keyed by both idGrupTPV and the idBotonera of the terminal currently
            // held by the Params singleton. The same line can therefore resolve to a different
            // GrupTPV when another terminal is active.
            this.grupTPV = new GrupTPVDAO().find(idGrupTPV,
                    Params.getInstance().getTerminalActual().getIdBotonera());
        }
        return grupTPV;
    }

    public void setGrupTPV(GrupTPV grupTPV) {
        this.grupTPV = grupTPV;
    }

    /**
     * OBTE L'OBJECTE VINCULAT.
     *
     * @return complementsDetallTiquet
     */
    public List<ComplementTiquet> getComplementsDetallTiquet(Integer idCombinat) {
        // With an id the list is queried again for that idCombinat; without one, the list last
        // set is returned, which may be null.
        if (getId() != null) {
            this.complementsDetallTiquet = new ComplementTiquetDAO()
                    .list(getId(), idCombinat);
        }
        return complementsDetallTiquet;
    }

    public void setComplementsDetallTiquet(
            List<ComplementTiquet> complementsDetallTiquet) {
        this.complementsDetallTiquet = complementsDetallTiquet;
    }

    public boolean teComplements(Integer idCombinat) {
        // Called for its side effect of reloading the field that the loop reads. If id is null and
        // no list was ever set, the field is still null and the loop cannot run. An empty list
        // returns false; otherwise the first complement with isEstat true returns true.
        getComplementsDetallTiquet(idCombinat);
        for (ComplementTiquet c : this.complementsDetallTiquet) {
            if (c.isEstat()) {
                return true;
            }
        }
        return false;
    }

    public List<CombinatTiquet> getCombinatsDetallTiquet() {
        if (getId() != null) {
            // Reloads all combinats for this line by its local id on each call, replacing any list
            // passed to setCombinatsDetallTiquet.
            this.combinatsDetallTiquet = new CombinatTiquetDAO().list(getId());
        }
        return combinatsDetallTiquet;
    }

    public void setCombinatsDetallTiquet(
            List<CombinatTiquet> combinatsDetallTiquet) {
        this.combinatsDetallTiquet = combinatsDetallTiquet;
    }

    // -----------------------------------------------------------------------
    // GETTERS & SETTERS PROPIETATS DE LA CLASSE

    public Boolean isAgrupat() {
        return agrupat;
    }

    public void setAgrupat(Boolean agrupat) {
        this.agrupat = agrupat;
    }

    // -----------------------------------------------------------------------
    // ALTRES

    /**
     * CALCULA EL PREU DELS COMBINATS.
     *
     * @return Import.
     */
    public BigDecimal getPreuCombinats() {
        BigDecimal ret = new BigDecimal("0.0");
        // Sums the price variation of every combinat loaded by getCombinatsDetallTiquet, starting
        // from 0.0. Variations of 0.50 and 1.00 give 1.50, and an empty list gives 0.0. It needs
        // id or a previously set list, as the getter returns null otherwise.
        for (CombinatTiquet ct : getCombinatsDetallTiquet()) {
            ret = ret.add(ct.getVariacioPreu());
        }
        return ret;
    }

    /**
     * CALCULA EL TOTAL ( (PREU*QUANTITAT) - (DESCOMPTE) ).
     *
     * @return Import.
     */
    public BigDecimal getTotal() {
        // The gross amount is price times quantity, for example 2.50 × 3 = 7.50. That gross and
        // the descompte field go to Utils.percentage, and its result is subtracted from the gross.
        // Both price and quantity must be non-null.
        BigDecimal total = getPreu().multiply(getQuantitat());
        return total.subtract(Utils.percentage(total, getDescompte()));
    }

    // -----------------------------------------------------------------------
    // PERSISTENCIA

    public void populate(Cursor c) {

        // id, idGestio, ordrePlat and ordreCadira use getInt directly, so they become primitive
        // ints and never come back null. The other numeric ids go through getIntOrNull to keep
        // NULL.
        setId(c.getInt(ID_COL_ID));
        setIdTablet(getIntOrNull(c, ID_COL_IDTABLET));
        setIdDetallTiquet(getIntOrNull(c, ID_COL_IDDETALLTIQUET));
        setIdGestio(c.getInt(ID_COL_IDGESTIO));
        setIdTiquet(getIntOrNull(c, ID_COL_IDTIQUET));
        setIdArticle(c.getString(ID_COL_IDARTICLE));
        setIdGrupTPV(getIntOrNull(c, ID_COL_IDGRUPTPV));
        setIdFamilia(getIntOrNull(c, ID_COL_IDFAMILIA));
        setDescripcio(c.getString(ID_COL_DESCRIPCIO));
        setQuantitat(getDecimalOrNull(c, ID_COL_QUANTITAT));
        setPreu(getDecimalOrNull(c, ID_COL_PREU));
        setOrdrePlat(c.getInt(ID_COL_ORDREPLAT));
        setIdOperari(getIntOrNull(c, ID_COL_IDOPERARI));

        // NULL becomes null, 0 becomes false and any other integer becomes true, which is the
        // inverse of the 1/0/NULL mapping in getContentValues.
        if (c.isNull(ID_COL_APARCAT)) {
            setAparcat(null);
        } else if (c.getInt(ID_COL_APARCAT) == 0) {
            setAparcat(false);
        } else {
            setAparcat(true);
        }

        if (c.isNull(ID_COL_COMPROVANTIMPRES)) {
            setComprovantImpres(null);
        } else if (c.getInt(ID_COL_COMPROVANTIMPRES) == 0) {
            setComprovantImpres(false);
        } else {
            setComprovantImpres(true);
        }

        if (c.isNull(ID_COL_INVITACIO)) {
            setInvitacio(null);
        } else if (c.getInt(ID_COL_INVITACIO) == 0) {
            setInvitacio(false);
        } else {
            setInvitacio(true);
        }

        setDescompte(getDecimalOrNull(c, ID_COL_DESCOMPTE));
        setIdLiniaMenuPare(getIntOrNull(c, ID_COL_IDLINIAMENUPARE));
        setIdCombinatTiquet(getIntOrNull(c, ID_COL_IDCOMBINATTIQUET));
        setNTarifa(c.getString(ID_COL_NTARIFA));
        setIdMenuPareTablet(getIntOrNull(c, ID_COL_IDMENUPARETABLET));
        setOrdreCadira(c.getInt(ID_COL_ORDRECADIRA));
    }

    private static Integer getIntOrNull(Cursor c, int col) {
        // Checks isNull first because getInt returns a primitive and cannot express a missing
        // value.
        return c.isNull(col) ? null : Integer.valueOf(c.getInt(col));
    }

    private static BigDecimal getDecimalOrNull(Cursor c, int col) {
        // new BigDecimal(double) keeps the exact binary value of the double. A stored 0.1
        // therefore comes back as 0.1000000000000000055511151231257827021181583404541015625, not
        // 0.1. Only the getFmt* methods round it for display.
        return c.isNull(col) ? null : new BigDecimal(c.getDouble(col));
    }

    public ContentValues getContentValues() {

        ContentValues rtn = new ContentValues();
        // A null id is written as a null value. For an INTEGER PRIMARY KEY AUTOINCREMENT column,
        // SQLite then assigns a new key on insert, while a set id targets that exact row.
        rtn.put(COL_ID, getId());
        rtn.put(COL_IDTABLET, getIdTablet());
        rtn.put(COL_IDDETALLTIQUET, getIdDetallTiquet());
        rtn.put(COL_IDGESTIO, getIdGestio());
        rtn.put(COL_IDTIQUET, getIdTiquet());
        rtn.put(COL_IDARTICLE, getIdArticle());
        rtn.put(COL_IDGRUPTPV, getIdGrupTPV());
        rtn.put(COL_IDFAMILIA, getIdFamilia());
        rtn.put(COL_DESCRIPCIO, getDescripcio());

        // BigDecimal has no ContentValues overload, so quantity, price and discount are stored as
        // double, with an explicit NULL when absent.
        if (getQuantitat() != null) {
            rtn.put(COL_QUANTITAT, getQuantitat().doubleValue());
        } else {
            rtn.putNull(COL_QUANTITAT);
        }

        if (getPreu() != null) {
            rtn.put(COL_PREU, getPreu().doubleValue());
        } else {
            rtn.putNull(COL_PREU);
        }

        rtn.put(COL_ORDREPLAT, getOrdrePlat());
        rtn.put(COL_IDOPERARI, getIdOperari());

        // Writes 1 for true, 0 for false and NULL for null, matching how populate decodes the
        // column.
        if (isAparcat() == null) {
            rtn.putNull(COL_APARCAT);
        } else if (isAparcat()) {
            rtn.put(COL_APARCAT, 1);
        } else {
            rtn.put(COL_APARCAT, 0);
        }

        if (isComprovantImpres() == null) {
            rtn.putNull(COL_COMPROVANTIMPRES);
        } else if (isComprovantImpres()) {
            rtn.put(COL_COMPROVANTIMPRES, 1);
        } else {
            rtn.put(COL_COMPROVANTIMPRES, 0);
        }

        if (isInvitacio() == null) {
            rtn.putNull(COL_INVITACIO);
        } else if (isInvitacio()) {
            rtn.put(COL_INVITACIO, 1);
        } else {
            rtn.put(COL_INVITACIO, 0);
        }

        if (getDescompte() != null) {
            rtn.put(COL_DESCOMPTE, getDescompte().doubleValue());
        } else {
            rtn.putNull(COL_DESCOMPTE);
        }

        rtn.put(COL_IDLINIAMENUPARE, getIdLiniaMenuPare());
        rtn.put(COL_IDCOMBINATTIQUET, getIdCombinatTiquet());
        rtn.put(COL_NTARIFA, getNTarifa());
        rtn.put(COL_IDMENUPARETABLET, getIdMenuPareTablet());
        rtn.put(COL_ORDRECADIRA, getOrdreCadira());

        return rtn;
    }

    @Override
    public DetallTiquet clone() {

        // Starts from the constructor defaults and copies only the persisted columns. The copy
        // gets null article, grupTPV and lists and a false agrupat; the getters reload the joined
        // data from the copied ids. The copy keeps the same id, so saving it addresses the same
        // row. BigDecimal values are immutable, so sharing them does not link the two objects.
        DetallTiquet rtn = new DetallTiquet();

        rtn.setId(getId());
        rtn.setIdTablet(getIdTablet());
        rtn.setIdDetallTiquet(getIdDetallTiquet());
        rtn.setIdGestio(getIdGestio());
        rtn.setIdTiquet(getIdTiquet());
        rtn.setIdArticle(getIdArticle());
        rtn.setIdGrupTPV(getIdGrupTPV());
        rtn.setIdFamilia(getIdFamilia());
        rtn.setDescripcio(getDescripcio());
        rtn.setQuantitat(getQuantitat());
        rtn.setPreu(getPreu());
        rtn.setOrdrePlat(getOrdrePlat());
        rtn.setIdOperari(getIdOperari());
        rtn.setAparcat(isAparcat());
        rtn.setComprovantImpres(isComprovantImpres());
        rtn.setInvitacio(isInvitacio());
        rtn.setDescompte(getDescompte());
        rtn.setIdLiniaMenuPare(getIdLiniaMenuPare());
        rtn.setIdCombinatTiquet(getIdCombinatTiquet());
        rtn.setNTarifa(getNTarifa());
        rtn.setIdMenuPareTablet(getIdMenuPareTablet());
        rtn.setOrdreCadira(getOrdreCadira());

        return rtn;
    }

    /**
     * A fixed value keeps serialized instances compatible as long as the set of fields does not
     * change.
     */
    private static final long serialVersionUID = 1L;
}
