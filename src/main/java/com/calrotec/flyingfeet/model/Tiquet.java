package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MySQLAccess;
import com.calrotec.flyingfeet.etc.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of TIQUETS. A ticket has a local id (ID, used by the screens and by the IDTIQUET of its
 * lines) and a key shared by every tablet, (IDTABLET, IDTIQUET), used in the exchange orders.
 */
public class Tiquet implements Serializable {

    // -----------------------------------------------------------------------
    // DDL

    public static final String TABLE_NAME = "TIQUETS";
    public static final String COL_ID = "ID";
    public static final String COL_IDTABLET = "IDTABLET";
    public static final String COL_IDTIQUET = "IDTIQUET";
    public static final String COL_IDTAULA = "IDTAULA";
    public static final String COL_ESTAT = "ESTAT";
    public static final String COL_ULTIMPLATCUINA = "ULTIMPLATCUINA";
    public static final String COL_IDTEXT = "IDTEXT";
    public static final String COL_IDOPERARI = "IDOPERARI";
    public static final String COL_IDDTE = "IDDTE";
    public static final String COL_DTE = "DTE";
    public static final String COL_ESBORRAT = "ESBORRAT";
    public static final String COL_COMENSALS = "COMENSALS";
    public static final String COL_CANVICOMENSALS = "CANVICOMENSALS";
    public static final String COL_PRECOMANDA = "PRECOMANDA";
    public static final String COL_IMPRESSIOPENDENT = "IMPRESSIOPENDENT";
    public static final String COL_MULTITIQUET = "MULTITIQUET";
    public static final String COL_BLOQUEJAT = "BLOQUEJAT";
    public static final String COL_NUMEROFITXA = "NUMEROFITXA";
    public static final String COL_CANVINUMEROFITXA = "CANVINUMEROFITXA";
    public static final String COL_IDCLIENT = "IDCLIENT";
    public static final String COL_CANVICLIENT = "CANVICLIENT";

    /**
     * Same DDL as DbHelper.onCreate.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_IDTABLET + " INTEGER, "
            + COL_IDTIQUET + " INTEGER, "
            + COL_IDTAULA + " INTEGER, "
            + COL_ESTAT + " TEXT, "
            + COL_ULTIMPLATCUINA + " INTEGER, "
            + COL_IDTEXT + " TEXT, "
            + COL_IDOPERARI + " INTEGER, "
            + COL_IDDTE + " INTEGER, "
            + COL_DTE + " DECIMAL, "
            + COL_ESBORRAT + " INTEGER, "
            + COL_COMENSALS + " INTEGER, "
            + COL_CANVICOMENSALS + " INTEGER, "
            + COL_PRECOMANDA + " INTEGER, "
            + COL_IMPRESSIOPENDENT + " INTEGER, "
            + COL_MULTITIQUET + " INTEGER, "
            + COL_BLOQUEJAT + " INTEGER, "
            + COL_NUMEROFITXA + " INTEGER, "
            + COL_CANVINUMEROFITXA + " INTEGER, "
            + COL_IDCLIENT + " INTEGER, "
            + COL_CANVICLIENT + " INTEGER)";

    public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    /**
     * Each index is the column's position in CREATE_TABLE; populate(Cursor) reads by position.
     */
    public static final int ID_COL_ID = 0;
    public static final int ID_COL_IDTABLET = 1;
    public static final int ID_COL_IDTIQUET = 2;
    public static final int ID_COL_IDTAULA = 3;
    public static final int ID_COL_ESTAT = 4;
    public static final int ID_COL_ULTIMPLATCUINA = 5;
    public static final int ID_COL_IDTEXT = 6;
    public static final int ID_COL_IDOPERARI = 7;
    public static final int ID_COL_IDDTE = 8;
    public static final int ID_COL_DTE = 9;
    public static final int ID_COL_ESBORRAT = 10;
    public static final int ID_COL_COMENSALS = 11;
    public static final int ID_COL_CANVICOMENSALS = 12;
    public static final int ID_COL_PRECOMANDA = 13;
    public static final int ID_COL_IMPRESSIOPENDENT = 14;
    public static final int ID_COL_MULTITIQUET = 15;
    public static final int ID_COL_BLOQUEJAT = 16;
    public static final int ID_COL_NUMEROFITXA = 17;
    public static final int ID_COL_CANVINUMEROFITXA = 18;
    public static final int ID_COL_IDCLIENT = 19;
    public static final int ID_COL_CANVICLIENT = 20;

    // -----------------------------------------------------------------------
    // CAMPS

    private Integer id;
    private Integer idTablet;
    private Integer idTiquet;
    private Integer idTaula;
    private String estat;
    private Integer ultimPlatCuina;
    private String idText;
    private Integer idOperari;
    private Integer idDte;
    private BigDecimal dte;
    private Boolean esborrat;
    private Integer comensals;
    private Boolean canviComensals;
    private Boolean precomanda;
    private Boolean impressioPendent;
    private Boolean multitiquet;
    private Boolean bloquejat;
    private Integer numeroFitxa;
    private Boolean canviNumeroFitxa;
    private Integer idClient;
    private Boolean canviClient;

    // -----------------------------------------------------------------------
    // LLISTA INTERNA

    private List<DetallTiquet> detallsTiquet;   // Últimes línies llegides.

    // -----------------------------------------------------------------------
    // CONSTRUCTOR DE LA CLASSE

    public Tiquet() {
        // A new ticket is open ("O"), has sent no course, no discount and no diners, and every
        // flag is false; the ids stay null until persist assigns them.
        setId(null);
        setIdTablet(null);
        setIdTiquet(null);
        setIdTaula(null);
        setEstat("O");
        setUltimPlatCuina(0);
        setIdText("");
        setIdOperari(null);
        setIdDte(0);
        setDte(new BigDecimal("0.0"));
        setEsborrat(false);
        setComensals(0);
        setCanviComensals(false);
        setPrecomanda(false);
        setImpressioPendent(false);
        setMultitiquet(false);
        setBloquejat(false);
        setNumeroFitxa(null);
        setCanviNumeroFitxa(false);
        setIdClient(null);
        setCanviClient(false);
        setDetallsTiquet(null);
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

    public Integer getIdTiquet() {
        return idTiquet;
    }

    public void setIdTiquet(Integer idTiquet) {
        this.idTiquet = idTiquet;
    }

    public Integer getIdTaula() {
        return idTaula;
    }

    public void setIdTaula(Integer idTaula) {
        this.idTaula = idTaula;
    }

    public String getEstat() {
        return estat;
    }

    public void setEstat(String estat) {
        this.estat = estat;
    }

    public Integer getUltimPlatCuina() {
        return ultimPlatCuina;
    }

    public void setUltimPlatCuina(Integer ultimPlatCuina) {
        this.ultimPlatCuina = ultimPlatCuina;
    }

    public String getIdText() {
        return idText;
    }

    public void setIdText(String idText) {
        this.idText = idText;
    }

    public Integer getIdOperari() {
        return idOperari;
    }

    public void setIdOperari(Integer idOperari) {
        this.idOperari = idOperari;
    }

    public Integer getIdDte() {
        return idDte;
    }

    public void setIdDte(Integer idDte) {
        this.idDte = idDte;
    }

    public BigDecimal getDte() {
        return dte;
    }

    public void setDte(BigDecimal dte) {
        this.dte = dte;
    }

    public Boolean isEsborrat() {
        return esborrat;
    }

    public void setEsborrat(Boolean esborrat) {
        this.esborrat = esborrat;
    }

    public Integer getComensals() {
        return comensals;
    }

    public void setComensals(Integer comensals) {
        this.comensals = comensals;
    }

    public Boolean isCanviComensals() {
        return canviComensals;
    }

    public void setCanviComensals(Boolean canviComensals) {
        this.canviComensals = canviComensals;
    }

    public Boolean isPrecomanda() {
        return precomanda;
    }

    public void setPrecomanda(Boolean precomanda) {
        this.precomanda = precomanda;
    }

    public Boolean isImpressioPendent() {
        return impressioPendent;
    }

    public void setImpressioPendent(Boolean impressioPendent) {
        this.impressioPendent = impressioPendent;
    }

    public Boolean isMultitiquet() {
        return multitiquet;
    }

    public void setMultitiquet(Boolean multitiquet) {
        this.multitiquet = multitiquet;
    }

    public Boolean isBloquejat() {
        return bloquejat;
    }

    public void setBloquejat(Boolean bloquejat) {
        this.bloquejat = bloquejat;
    }

    public Integer getNumeroFitxa() {
        return numeroFitxa;
    }

    public void setNumeroFitxa(Integer numeroFitxa) {
        this.numeroFitxa = numeroFitxa;
    }

    public Boolean isCanviNumeroFitxa() {
        return canviNumeroFitxa;
    }

    public void setCanviNumeroFitxa(Boolean canviNumeroFitxa) {
        this.canviNumeroFitxa = canviNumeroFitxa;
    }

    public Integer getIdClient() {
        return idClient;
    }

    public void setIdClient(Integer idClient) {
        this.idClient = idClient;
    }

    public Boolean isCanviClient() {
        return canviClient;
    }

    public void setCanviClient(Boolean canviClient) {
        this.canviClient = canviClient;
    }

    // -----------------------------------------------------------------------
    // OBJECTES VINCULATS

    /**
     * OBTE LA TAULA DEL TIQUET. Null when the table is not (or no longer) in TAULES.
     */
    public Taula getTaula() {
        return new TaulaDAO().find(getIdTaula());
    }

    /**
     * OBTE EL DESCOMPTE GLOBAL DEL TIQUET. Null when the ticket has no discount.
     */
    public Descompte getDescompte() {
        if (getIdDte() == null) {
            return null;
        }
        return new DescompteDAO().find(getIdDte());
    }

    /**
     * Les línies llegides per últim cop amb getDetallsTiquet(boolean); si no se n'ha llegit cap,
     * les de primer nivell. The same list is returned until it is read again, so a caller can walk
     * it while it moves lines to other tickets.
     */
    public List<DetallTiquet> getDetallsTiquet() {
        if (detallsTiquet == null) {
            return getDetallsTiquet(false);
        }
        return detallsTiquet;
    }

    /**
     * Llegeix les línies del tiquet: false, les de primer nivell; true, també les línies de menú
     * amb preu. A ticket not yet stored has none.
     */
    public List<DetallTiquet> getDetallsTiquet(boolean tots) {
        if (getId() != null) {
            this.detallsTiquet = new DetallTiquetDAO().list(getId(), tots);
        } else {
            this.detallsTiquet = new ArrayList<DetallTiquet>();
        }
        return detallsTiquet;
    }

    public void setDetallsTiquet(List<DetallTiquet> detallsTiquet) {
        this.detallsTiquet = detallsTiquet;
    }

    // -----------------------------------------------------------------------
    // TOTALS
    //
    // The boolean of every total says whether the ticket's global discount (DTE, a percentage) is
    // applied: getTotal(b) = sum of the lines - getTotalDte(b). Lines given as an invitation count
    // 0; each line's own discount is already in DetallTiquet.getTotal().

    private BigDecimal sumaLinies(List<DetallTiquet> detalls) {
        BigDecimal total = new BigDecimal("0.0");
        for (DetallTiquet dt : detalls) {
            if (dt.isInvitacio() == null || !dt.isInvitacio()) {
                total = total.add(dt.getTotal());
            }
        }
        return total;
    }

    private BigDecimal totalDte(BigDecimal suma, boolean ambDescompte) {
        if (!ambDescompte || getDte() == null) {
            return new BigDecimal("0.0");
        }
        return Utils.percentage(suma, getDte());
    }

    private List<DetallTiquet> liniesTotal() {
        // Read apart so that a total does not replace the lines a caller is walking.
        if (getId() == null) {
            return new ArrayList<DetallTiquet>();
        }
        return new DetallTiquetDAO().list(getId(), true);
    }

    /**
     * Total a cobrar, arrodonit a cèntims.
     */
    public double getTotal(boolean ambDescompte) {
        BigDecimal suma = sumaLinies(liniesTotal());
        return suma.subtract(totalDte(suma, ambDescompte)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Import del descompte global.
     */
    public BigDecimal getTotalDte(boolean ambDescompte) {
        return totalDte(sumaLinies(liniesTotal()), ambDescompte);
    }

    public String getFmtTotal(boolean ambDescompte) {
        return new DecimalFormat("#,##0.00").format(getTotal(ambDescompte));
    }

    /**
     * Total of lines that are not stored yet (a ticket being split).
     */
    public String getFmtTotal(List<DetallTiquet> detalls, boolean ambDescompte) {
        BigDecimal suma = sumaLinies(detalls);
        return new DecimalFormat("#,##0.00").format(suma.subtract(totalDte(suma, ambDescompte)));
    }

    public String getFmtTotalDte(boolean ambDescompte) {
        return new DecimalFormat("#,##0.00").format(getTotalDte(ambDescompte));
    }

    /**
     * Shown in the ticket spinner: the ticket number and its text, if any.
     */
    @Override
    public String toString() {
        String text = String.valueOf(getIdTiquet());
        if (getIdText() != null && getIdText().length() > 0) {
            text = text + " " + getIdText();
        }
        return text;
    }

    // -----------------------------------------------------------------------
    // PERSISTENCIA

    private static Boolean flag(Cursor c, int i) {
        // NULL, 0 and any other value read as false, false and true: the screens test the flags
        // directly, so none may be null.
        return !c.isNull(i) && c.getInt(i) != 0;
    }

    private static Integer intNull(Cursor c, int i) {
        return c.isNull(i) ? null : c.getInt(i);
    }

    public void populate(Cursor c) {
        setId(c.getInt(ID_COL_ID));
        setIdTablet(intNull(c, ID_COL_IDTABLET));
        setIdTiquet(intNull(c, ID_COL_IDTIQUET));
        setIdTaula(intNull(c, ID_COL_IDTAULA));
        setEstat(c.isNull(ID_COL_ESTAT) ? "O" : c.getString(ID_COL_ESTAT));
        setUltimPlatCuina(c.getInt(ID_COL_ULTIMPLATCUINA));
        setIdText(c.isNull(ID_COL_IDTEXT) ? "" : c.getString(ID_COL_IDTEXT));
        setIdOperari(intNull(c, ID_COL_IDOPERARI));
        setIdDte(c.getInt(ID_COL_IDDTE));
        setDte(new BigDecimal(c.getDouble(ID_COL_DTE)));
        setEsborrat(flag(c, ID_COL_ESBORRAT));
        setComensals(c.getInt(ID_COL_COMENSALS));
        setCanviComensals(flag(c, ID_COL_CANVICOMENSALS));
        setPrecomanda(flag(c, ID_COL_PRECOMANDA));
        setImpressioPendent(flag(c, ID_COL_IMPRESSIOPENDENT));
        setMultitiquet(flag(c, ID_COL_MULTITIQUET));
        setBloquejat(flag(c, ID_COL_BLOQUEJAT));
        setNumeroFitxa(intNull(c, ID_COL_NUMEROFITXA));
        setCanviNumeroFitxa(flag(c, ID_COL_CANVINUMEROFITXA));
        setIdClient(intNull(c, ID_COL_IDCLIENT));
        setCanviClient(flag(c, ID_COL_CANVICLIENT));
    }

    /**
     * An open ticket of the back office (INTERCANVITPVMOBILTIQUETS). Flags come as 'S'/'N'; the
     * pending-change flags are local and stay false.
     */
    public void populate(ResultSet rs) {
        setIdTablet(MySQLAccess.getInt(rs, "INTQ_IDTABLETALTATIQUET"));
        setIdTiquet(MySQLAccess.getInt(rs, "INTQ_IDTIQUETTABLET"));
        setIdTaula(MySQLAccess.getInt(rs, "INTQ_IDTAULA"));
        setEstat(MySQLAccess.getStringNotNull(rs, "INTQ_ESTAT"));
        setUltimPlatCuina(MySQLAccess.getInt(rs, "INTQ_ULTIMPLATCUINA"));
        setIdText(MySQLAccess.getStringNotNull(rs, "INTQ_IDTEXT"));
        setIdOperari(MySQLAccess.getInt(rs, "INTQ_IDOPERARI"));
        setIdDte(MySQLAccess.getInt(rs, "INTQ_IDDTE"));
        setDte(MySQLAccess.getBigDecimal(rs, "INTQ_DTE"));
        setComensals(MySQLAccess.getInt(rs, "INTQ_COMENSALS"));
        setPrecomanda("S".equals(MySQLAccess.getStringNotNull(rs, "INTQ_PRECOMANDA")));
        setMultitiquet("S".equals(MySQLAccess.getStringNotNull(rs, "INTQ_MULTITIQUET")));
        setBloquejat("S".equals(MySQLAccess.getStringNotNull(rs, "INTQ_BLOQUEJAT")));
        setNumeroFitxa(MySQLAccess.getInt(rs, "INTQ_NUMEROFITXA"));
        setIdClient(MySQLAccess.getInt(rs, "INTQ_IDCLIENT"));
        if (getEstat().length() == 0) setEstat("O");
        if (getUltimPlatCuina() == null) setUltimPlatCuina(0);
        if (getComensals() == null) setComensals(0);
        if (getDte() == null) setDte(new BigDecimal("0.0"));
    }

    private static void putFlag(ContentValues values, String col, Boolean value) {
        if (value == null) {
            values.putNull(col);
        } else if (value) {
            values.put(col, 1);
        } else {
            values.put(col, 0);
        }
    }

    /**
     * Keys are the TIQUETS column names: IntercanviDAO updates TIQUETS with these values directly.
     * A null id is put as NULL, so an insert gets a new row id.
     */
    public ContentValues getContentValues() {
        ContentValues rtn = new ContentValues();
        rtn.put(COL_ID, getId());
        rtn.put(COL_IDTABLET, getIdTablet());
        rtn.put(COL_IDTIQUET, getIdTiquet());
        rtn.put(COL_IDTAULA, getIdTaula());
        rtn.put(COL_ESTAT, getEstat());
        rtn.put(COL_ULTIMPLATCUINA, getUltimPlatCuina());
        rtn.put(COL_IDTEXT, getIdText());
        rtn.put(COL_IDOPERARI, getIdOperari());
        rtn.put(COL_IDDTE, getIdDte());
        if (getDte() != null) {
            rtn.put(COL_DTE, getDte().doubleValue());
        } else {
            rtn.putNull(COL_DTE);
        }
        putFlag(rtn, COL_ESBORRAT, isEsborrat());
        rtn.put(COL_COMENSALS, getComensals());
        putFlag(rtn, COL_CANVICOMENSALS, isCanviComensals());
        putFlag(rtn, COL_PRECOMANDA, isPrecomanda());
        putFlag(rtn, COL_IMPRESSIOPENDENT, isImpressioPendent());
        putFlag(rtn, COL_MULTITIQUET, isMultitiquet());
        putFlag(rtn, COL_BLOQUEJAT, isBloquejat());
        rtn.put(COL_NUMEROFITXA, getNumeroFitxa());
        putFlag(rtn, COL_CANVINUMEROFITXA, isCanviNumeroFitxa());
        rtn.put(COL_IDCLIENT, getIdClient());
        putFlag(rtn, COL_CANVICLIENT, isCanviClient());
        return rtn;
    }

    private static final long serialVersionUID = 1L;
}
