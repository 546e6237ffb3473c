/*
 * Holds one row of the INTERCANVI table as a Serializable record, with one field, getter and
 * setter per column, and moves that row between three sources and one sink. The constructor fills
 * in defaults and takes the tablet and terminal ids from the Params singleton. populate(Cursor)
 * reads a local SQLite row by column position. populate(JSONObject) and populate(ResultSet) read
 * INTM_-prefixed keys through the MyBridge and MySQLAccess helpers. getContentValues turns the
 * fields back into a column map for SQLite writes. The order of CREATE_TABLE and the ID_COL_
 * positions must match, because the cursor path reads by index.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;
import com.calrotec.flyingfeet.etc.Params;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class Intercanvi implements Serializable {
	
	/**
	 * Fixed stream version for Java serialization; adding or removing fields changes the
	 * serialized form, and this value is what lets older streams still be read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Table name shared by CREATE_TABLE and DROP_TABLE, and the table that the COL_ names below
	 * describe.
	 */
	public final static String TABLE_NAME = "INTERCANVI";

	/**
	 * Each COL_ constant is both the SQL column name in CREATE_TABLE and the key written by
	 * getContentValues, so renaming one changes the schema and the insert map together.
	 */
	public final static String COL_ID = "ID";
	public final static String COL_DATAHORA = "DATAHORA";
	public final static String COL_IDTABLET = "IDTABLET";
	public final static String COL_IDTABLETALTATIQUET = "IDTABLETALTATIQUET";
	public final static String COL_IDTIQUETTABLET = "IDTIQUETTABLET";
	public final static String COL_IDTABLETALTALINIA = "IDTABLETALTALINIA";
	public final static String COL_IDTABLETLINIA = "IDTABLETLINIA";
	public final static String COL_ACCIO = "ACCIO";
	public final static String COL_ESTAT = "ESTAT";
	public final static String COL_IDTAULA = "IDTAULA";
	public final static String COL_QUANTITAT = "QUANTITAT";
	public final static String COL_IDARTICLE = "IDARTICLE";
	public final static String COL_PREU = "PREU";
	public final static String COL_IDOPERARI = "IDOPERARI";
	public final static String COL_IDTERMINAL = "IDTERMINAL";
	public final static String COL_COMPLEMENTS = "COMPLEMENTS";
	public final static String COL_IDTABLETPARAM = "IDTABLETPARAM";
	public final static String COL_ARTICLEGUIO = "ARTICLEGUIO";
	public final static String COL_NPLAT = "NPLAT";
	public final static String COL_GRUPTPVARTICLE = "GRUPTPVARTICLE";
	public final static String COL_COBRAMENT = "COBRAMENT";
	public final static String COL_TEXTARTICLE = "TEXTARTICLE";
	public final static String COL_INVITACIO = "INVITACIO";
	public final static String COL_DESCOMPTE = "DESCOMPTE";
	public final static String COL_IDTAULA2 = "IDTAULA2";
	public final static String COL_IMPRESCUINA = "IMPRESCUINA";
	public final static String COL_DESCOMPTECODIBOTO = "DESCOMPTECODIBOTO";
	public final static String COL_PARE = "PARE";
	public final static String COL_NTARIFA = "NTARIFA";
	public final static String COL_PUNTDEVENDA = "PUNTDEVENDA";
	public final static String COL_PARETABLET = "PARETABLET";
	public final static String COL_NCADIRA = "NCADIRA";
	public final static String COL_TIPUSACCIO = "TIPUSACCIO";
	public final static String COL_OBSERVACIONS = "OBSERVACIONS";
	public final static String COL_PRECOMANDA = "PRECOMANDA";
	public final static String COL_BOTOTPV = "BOTOTPV";
	public final static String COL_IDTABLETALTATIQUET2 = "IDTABLETALTATIQUET2";
	public final static String COL_IDTIQUETTABLET2 = "IDTIQUETTABLET2";
	public final static String COL_MULTITIQUET = "MULTITIQUET";
	public final static String COL_IDTABLETORIGEN = "IDTABLETORIGEN";
	public final static String COL_IDTABLETLINIAORIGEN = "IDTABLETLINIAORIGEN";
	public final static String COL_IDCLIENT = "IDCLIENT";
	
	/**
	 * Declares the 42 columns in the exact order that the ID_COL_ indices assume: ID is position
	 * 0, DATAHORA is 1, and so on up to IDCLIENT at 41. A new column must go at the end here and
	 * get the next index, or populate(Cursor) would read shifted values. The DECIMAL columns are
	 * written as doubles by getContentValues.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE "+TABLE_NAME+"("+
			COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
			COL_DATAHORA+" TEXT, "+
			COL_IDTABLET+" INTEGER, "+
			COL_IDTABLETALTATIQUET+" INTEGER, "+
			COL_IDTIQUETTABLET+" INTEGER, "+
			COL_IDTABLETALTALINIA+" INTEGER, "+
			COL_IDTABLETLINIA+" INTEGER, "+
			COL_ACCIO+" TEXT, "+
			COL_ESTAT+" TEXT, "+
			COL_IDTAULA+" INTEGER, "+
			COL_QUANTITAT+" DECIMAL, "+
			COL_IDARTICLE+" TEXT, "+
			COL_PREU+" DECIMAL, "+
			COL_IDOPERARI+" INTEGER, "+
			COL_IDTERMINAL+" INTEGER, "+
			COL_COMPLEMENTS+" TEXT, "+
			COL_IDTABLETPARAM+" INTEGER, "+
			COL_ARTICLEGUIO+" TEXT, "+
			COL_NPLAT+" INTEGER, "+
			COL_GRUPTPVARTICLE+" INTEGER, "+
			COL_COBRAMENT+" TEXT, "+
			COL_TEXTARTICLE+" TEXT, "+
			COL_INVITACIO+" TEXT, "+
			COL_DESCOMPTE+" DECIMAL, "+
			COL_IDTAULA2+" INTEGER, "+
			COL_IMPRESCUINA+" TEXT, "+
			COL_DESCOMPTECODIBOTO+" INTEGER, "+
			COL_PARE+" INTEGER, "+
			COL_NTARIFA+" TEXT, "+
			COL_PUNTDEVENDA+" INTEGER, "+
			COL_PARETABLET+" INTEGER, "+
			COL_NCADIRA+" INTEGER, "+
			COL_TIPUSACCIO+" TEXT, "+
			COL_OBSERVACIONS+" TEXT, "+
			COL_PRECOMANDA+" TEXT, "+
			COL_BOTOTPV+" INTEGER, "+
			COL_IDTABLETALTATIQUET2+" INTEGER, "+
			COL_IDTIQUETTABLET2+" INTEGER, "+
			COL_MULTITIQUET+" TEXT, "+
			COL_IDTABLETORIGEN+" INTEGER, "+
			COL_IDTABLETLINIAORIGEN+" INTEGER, "+
			COL_IDCLIENT+" INTEGER)";

	
	/**
	 * Plain DROP TABLE with no IF EXISTS, so the statement fails if the table is not there when it
	 * runs.
	 */
	public final static String DROP_TABLE = "DROP TABLE "+TABLE_NAME;

	/**
	 * Zero-based column positions used by populate(Cursor). They only hold for a cursor whose
	 * columns come in CREATE_TABLE order, such as a SELECT * on this table.
	 */
	public final static int ID_COL_ID = 0;
	public final static int ID_COL_DATAHORA = 1;
	public final static int ID_COL_IDTABLET = 2;
	public final static int ID_COL_IDTABLETALTATIQUET = 3;
	public final static int ID_COL_IDTIQUETTABLET = 4;
	public final static int ID_COL_IDTABLETALTALINIA = 5;
	public final static int ID_COL_IDTABLETLINIA = 6;
	public final static int ID_COL_ACCIO = 7;
	public final static int ID_COL_ESTAT = 8;
	public final static int ID_COL_IDTAULA = 9;
	public final static int ID_COL_QUANTITAT = 10;
	public final static int ID_COL_IDARTICLE = 11;
	public final static int ID_COL_PREU = 12;
	public final static int ID_COL_IDOPERARI = 13;
	public final static int ID_COL_IDTERMINAL = 14;
	public final static int ID_COL_COMPLEMENTS = 15;
	public final static int ID_COL_IDTABLETPARAM = 16;
	public final static int ID_COL_ARTICLEGUIO = 17;
	public final static int ID_COL_NPLAT = 18;
	public final static int ID_COL_GRUPTPVARTICLE = 19;
	public final static int ID_COL_COBRAMENT = 20;
	public final static int ID_COL_TEXTARTICLE = 21;
	public final static int ID_COL_INVITACIO = 22;
	public final static int ID_COL_DESCOMPTE = 23;
	public final static int ID_COL_IDTAULA2 = 24;
	public final static int ID_COL_IMPRESCUINA = 25;
	public final static int ID_COL_DESCOMPTECODIBOTO = 26;
	public final static int ID_COL_PARE = 27;
	public final static int ID_COL_NTARIFA = 28;
	public final static int ID_COL_PUNTDEVENDA = 29;
	public final static int ID_COL_PARETABLET = 30;
	public final static int ID_COL_NCADIRA = 31;
	public final static int ID_COL_TIPUSACCIO = 32;
	public final static int ID_COL_OBSERVACIONS = 33;
	public final static int ID_COL_PRECOMANDA = 34;
	public final static int ID_COL_BOTOTPV = 35;
	public final static int ID_COL_IDTABLETALTATIQUET2 = 36;
	public final static int ID_COL_IDTIQUETTABLET2 = 37;
	public final static int ID_COL_MULTITIQUET = 38;
	public final static int ID_COL_IDTABLETORIGEN = 39;
	public final static int ID_COL_IDTABLETLINIAORIGEN = 40;
	public final static int ID_COL_IDCLIENT = 41;
	
	/**
	 * Row key. It is null until a row is read through populate(Cursor); the JSON and ResultSet
	 * paths never set it.
	 */
	private Integer id;
	/**
	 * Date-time kept as TEXT; it stays null after construction unless a populate call fills it.
	 */
	private String dataHora;
	private Integer idTablet;
	private Integer idTabletAltaTiquet;
	private Integer idTiquetTablet;
	private Integer idTabletAltaLinia;
	private Integer idTabletLinia;
	private String accio;
	private String estat;
	private Integer idTaula;
	/**
	 * The three BigDecimal amounts (quantitat, preu, descompte) are stored as double in SQLite and
	 * rebuilt from double when read.
	 */
	private BigDecimal quantitat;
	private String idArticle;
	private BigDecimal preu;
	private Integer idOperari;
	private Integer idTerminal;
	private String complements;
	private Integer idTabletParam;
	private String articleGuio;
	private Integer nPlat;
	private Integer grupTpvArticle;
	private String cobrament;
	private String textArticle;
	private String invitacio;
	private BigDecimal descompte;
	private Integer idTaula2;
	private String impresCuina;
	private Integer descompteCodiBoto;
	/**
	 * pare and pareTablet are the only fields other than id and dataHora that the constructor
	 * leaves null.
	 */
	private Integer pare;
	private String nTarifa;
	private Integer puntDeVenda;
	private Integer pareTablet;
	private Integer nCadira;
	private String tipusAccio;
	private String observacions;
	private String precomanda;
	private Integer botoTpv;
	private Integer idTabletAltaTiquet2;
	private Integer idTiquetTablet2;
	private String multitiquet;
	private Integer idTabletOrigen;
	private Integer idTabletLiniaOrigen;
	private Integer idClient;
	

	/**
	 * Gives every column a starting value so that getContentValues and the format getters have
	 * data before any populate call. Ids default to 0, text to the empty string, and flag-like
	 * columns to single letters.
	 */
	public Intercanvi() {
		
		setId(null);
		setDataHora(null);
		// Reads the current tablet id from the Params singleton, so Params must already be set up
		// before any Intercanvi is created.
		setIdTablet(Params.getInstance().getIdTablet());
		setIdTabletAltaTiquet(0);
		setIdTiquetTablet(0);
		setIdTabletAltaLinia(0);
		setIdTabletLinia(0);
		setAccio("");
		setEstat("");
		setIdTaula(0);
		// Zero amounts mean the getFmt methods work on a new object: a new quantitat formats as
		// "0.00".
		setQuantitat(new BigDecimal(0));
		setIdArticle("");
		setPreu(new BigDecimal("0.0"));
		// The operator id starts at -1, unlike the other ids, which start at 0.
		setIdOperari(-1);
		// Terminal id is taken from Params at construction time; a later change in Params does not
		// reach objects that already exist.
		setIdTerminal(Params.getInstance().getIdTerminalActual());
		setComplements("");
		setIdTabletParam(0);
		setArticleGuio("");
		setNPlat(0);
		setGrupTpvArticle(0);
		setCobrament("");
		setTextArticle("");
		// The single-letter defaults here are "N" for invitacio, "S" for impresCuina, and later
		// "N" for precomanda and multitiquet.
		setInvitacio("N");
		setDescompte(new BigDecimal("0.0"));
		setIdTaula2(0);
		setImpresCuina("S");
		setDescompteCodiBoto(0);
		setPare(null);
		// nTarifa is text, so its default is the string "0" rather than a number.
		setNTarifa("0");
		setPuntDeVenda(0);
		setPareTablet(null);
		setNCadira(0);
		setTipusAccio("");
		setObservacions("");
		setPrecomanda("N");
		setBotoTpv(0);
		setIdTabletAltaTiquet2(0);
		setIdTiquetTablet2(0);
		setMultitiquet("N");
		setIdTabletOrigen(0);
		setIdTabletLiniaOrigen(0);
		setIdClient(0);		
	}

	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}

	public String getDataHora() {
		return dataHora;
	}
	
	public void setDataHora(String dataHora) {
		this.dataHora = dataHora;
	}

	public Integer getIdTablet() {
		return idTablet;
	}
	
	public void setIdTablet(Integer idTablet) {
		this.idTablet = idTablet;
	}

	public Integer getIdTabletAltaTiquet() {
		return idTabletAltaTiquet;
	}
	
	public void setIdTabletAltaTiquet(Integer idTabletAltaTiquet) {
		this.idTabletAltaTiquet = idTabletAltaTiquet;
	}

	public Integer getIdTiquetTablet() {
		return idTiquetTablet;
	}
	
	public void setIdTiquetTablet(Integer idTiquetTablet) {
		this.idTiquetTablet = idTiquetTablet;
	}

	public Integer getIdTabletAltaLinia() {
		return idTabletAltaLinia;
	}
	
	public void setIdTabletAltaLinia(Integer idTabletAltaLinia) {
		this.idTabletAltaLinia = idTabletAltaLinia;
	}

	public Integer getIdTabletLinia() {
		return idTabletLinia;
	}
	
	public void setIdTabletLinia(Integer idTabletLinia) {
		this.idTabletLinia = idTabletLinia;
	}

	public String getAccio() {
		return accio;
	}
	
	public void setAccio(String accio) {
		this.accio = accio;
	}

	public String getEstat() {
		return estat;
	}
	
	public void setEstat(String estat) {
		this.estat = estat;
	}

	public Integer getIdTaula() {
		return idTaula;
	}
	
	public void setIdTaula(Integer idTaula) {
		this.idTaula = idTaula;
	}

	public BigDecimal getQuantitat() {
		return quantitat;
	}
	/**
	 * Formats with grouping and exactly two decimals, using the default locale's separators and
	 * DecimalFormat's HALF_EVEN rounding. With a US locale, 1234.5 gives "1,234.50" and 2.345
	 * gives "2.34". DecimalFormat.format throws IllegalArgumentException for a null value, so
	 * quantitat must be non-null here.
	 */
	public String getFmtQuantitat() {
		return new DecimalFormat("#,##0.00").format(this.quantitat);
	}
	
	
	public void setQuantitat(BigDecimal quantitat) {
		this.quantitat = quantitat;
	}

	public String getIdArticle() {
		return idArticle;
	}
	
	public void setIdArticle(String idArticle) {
		this.idArticle = idArticle;
	}

	public BigDecimal getPreu() {
		return preu;
	}
	
	/**
	 * Same pattern as getFmtQuantitat: a preu of 3 gives "3.00". It needs a non-null preu.
	 */
	public String getFmtPreu() {
		return new DecimalFormat("#,##0.00").format(this.preu);
	}
	
	public void setPreu(BigDecimal preu) {
		this.preu = preu;
	}

	public Integer getIdOperari() {
		return idOperari;
	}
	
	public void setIdOperari(Integer idOperari) {
		this.idOperari = idOperari;
	}

	public Integer getIdTerminal() {
		return idTerminal;
	}
	
	public void setIdTerminal(Integer idTerminal) {
		this.idTerminal = idTerminal;
	}

	public String getComplements() {
		return complements;
	}
	
	public void setComplements(String complements) {
		this.complements = complements;
	}

	public Integer getIdTabletParam() {
		return idTabletParam;
	}
	
	public void setIdTabletParam(Integer idTabletParam) {
		this.idTabletParam = idTabletParam;
	}

	public String getArticleGuio() {
		return articleGuio;
	}
	
	public void setArticleGuio(String articleGuio) {
		this.articleGuio = articleGuio;
	}

	public Integer getNPlat() {
		return nPlat;
	}
	
	public void setNPlat(Integer nPlat) {
		this.nPlat = nPlat;
	}

	public Integer getGrupTpvArticle() {
		return grupTpvArticle;
	}
	
	public void setGrupTpvArticle(Integer grupTpvArticle) {
		this.grupTpvArticle = grupTpvArticle;
	}

	public String getCobrament() {
		return cobrament;
	}
	
	public void setCobrament(String cobrament) {
		this.cobrament = cobrament;
	}

	public String getTextArticle() {
		return textArticle;
	}
	
	public void setTextArticle(String textArticle) {
		this.textArticle = textArticle;
	}

	public String getInvitacio() {
		return invitacio;
	}
	
	public void setInvitacio(String invitacio) {
		this.invitacio = invitacio;
	}

	public BigDecimal getDescompte() {
		return descompte;
	}
	
	/**
	 * Same two-decimal pattern, applied to descompte; it needs a non-null value.
	 */
	public String getFmtDescompte() {
		return new DecimalFormat("#,##0.00").format(this.descompte);
	}
	
	public void setDescompte(BigDecimal descompte) {
		this.descompte = descompte;
	}

	public Integer getIdTaula2() {
		return idTaula2;
	}
	
	public void setIdTaula2(Integer idTaula2) {
		this.idTaula2 = idTaula2;
	}

	public String getImpresCuina() {
		return impresCuina;
	}
	
	public void setImpresCuina(String impresCuina) {
		this.impresCuina = impresCuina;
	}

	public Integer getDescompteCodiBoto() {
		return descompteCodiBoto;
	}
	
	public void setDescompteCodiBoto(Integer descompteCodiBoto) {
		this.descompteCodiBoto = descompteCodiBoto;
	}

	public Integer getPare() {
		return pare;
	}
	
	public void setPare(Integer pare) {
		this.pare = pare;
	}

	public String getNTarifa() {
		return nTarifa;
	}
	
	public void setNTarifa(String nTarifa) {
		this.nTarifa = nTarifa;
	}

	public Integer getPuntDeVenda() {
		return puntDeVenda;
	}
	
	public void setPuntDeVenda(Integer puntDeVenda) {
		this.puntDeVenda = puntDeVenda;
	}

	public Integer getPareTablet() {
		return pareTablet;
	}
	
	public void setPareTablet(Integer pareTablet) {
		this.pareTablet = pareTablet;
	}

	public Integer getNCadira() {
		return nCadira;
	}
	
	public void setNCadira(Integer nCadira) {
		this.nCadira = nCadira;
	}

	public String getTipusAccio() {
		return tipusAccio;
	}
	
	public void setTipusAccio(String tipusAccio) {
		this.tipusAccio = tipusAccio;
	}

	public String getObservacions() {
		return observacions;
	}
	
	public void setObservacions(String observacions) {
		this.observacions = observacions;
	}

	public String getPrecomanda() {
		return precomanda;
	}
	
	public void setPrecomanda(String precomanda) {
		this.precomanda = precomanda;
	}

	public Integer getBotoTpv() {
		return botoTpv;
	}
	
	public void setBotoTpv(Integer botoTpv) {
		this.botoTpv = botoTpv;
	}

	public Integer getIdTabletAltaTiquet2() {
		return idTabletAltaTiquet2;
	}
	
	public void setIdTabletAltaTiquet2(Integer idTabletAltaTiquet2) {
		this.idTabletAltaTiquet2 = idTabletAltaTiquet2;
	}

	public Integer getIdTiquetTablet2() {
		return idTiquetTablet2;
	}
	
	public void setIdTiquetTablet2(Integer idTiquetTablet2) {
		this.idTiquetTablet2 = idTiquetTablet2;
	}

	public String getMultitiquet() {
		return multitiquet;
	}
	
	public void setMultitiquet(String multitiquet) {
		this.multitiquet = multitiquet;
	}

	public Integer getIdTabletOrigen() {
		return idTabletOrigen;
	}
	
	public void setIdTabletOrigen(Integer idTabletOrigen) {
		this.idTabletOrigen = idTabletOrigen;
	}

	public Integer getIdTabletLiniaOrigen() {
		return idTabletLiniaOrigen;
	}
	
	public void setIdTabletLiniaOrigen(Integer idTabletLiniaOrigen) {
		this.idTabletLiniaOrigen = idTabletLiniaOrigen;
	}

	public Integer getIdClient() {
		return idClient;
	}
	
	public void setIdClient(Integer idClient) {
		this.idClient = idClient;
	}


	/**
	 * Reads the cursor's current row by position using the ID_COL_ indices. The cursor must
	 * already be on a row and have its columns in CREATE_TABLE order. Unlike the other two
	 * populate methods, this one sets id, so the object keeps its primary key.
	 */
	public void populate(Cursor c) {
		
		// getInt returns a primitive int that is then boxed, so none of the Integer fields filled
		// this way can end up null, pare and pareTablet included.
		setId(c.getInt(ID_COL_ID));
		setDataHora(c.getString(ID_COL_DATAHORA));
		setIdTablet(c.getInt(ID_COL_IDTABLET));
		setIdTabletAltaTiquet(c.getInt(ID_COL_IDTABLETALTATIQUET));
		setIdTiquetTablet(c.getInt(ID_COL_IDTIQUETTABLET));
		setIdTabletAltaLinia(c.getInt(ID_COL_IDTABLETALTALINIA));
		setIdTabletLinia(c.getInt(ID_COL_IDTABLETLINIA));
		setAccio(c.getString(ID_COL_ACCIO));
		setEstat(c.getString(ID_COL_ESTAT));
		setIdTaula(c.getInt(ID_COL_IDTAULA));
		// The amount goes through double: a stored 1.5 comes back as BigDecimal 1.5 via
		// Double.toString, with scale 1. The scale set on the object before it was saved is not
		// kept.
		setQuantitat(BigDecimal.valueOf(c.getDouble(ID_COL_QUANTITAT)));
		setIdArticle(c.getString(ID_COL_IDARTICLE));
		setPreu(BigDecimal.valueOf(c.getDouble(ID_COL_PREU)));
		setIdOperari(c.getInt(ID_COL_IDOPERARI));
		setIdTerminal(c.getInt(ID_COL_IDTERMINAL));
		setComplements(c.getString(ID_COL_COMPLEMENTS));
		setIdTabletParam(c.getInt(ID_COL_IDTABLETPARAM));
		setArticleGuio(c.getString(ID_COL_ARTICLEGUIO));
		setNPlat(c.getInt(ID_COL_NPLAT));
		setGrupTpvArticle(c.getInt(ID_COL_GRUPTPVARTICLE));
		setCobrament(c.getString(ID_COL_COBRAMENT));
		setTextArticle(c.getString(ID_COL_TEXTARTICLE));
		setInvitacio(c.getString(ID_COL_INVITACIO));
		setDescompte(BigDecimal.valueOf(c.getDouble(ID_COL_DESCOMPTE)));
		setIdTaula2(c.getInt(ID_COL_IDTAULA2));
		setImpresCuina(c.getString(ID_COL_IMPRESCUINA));
		setDescompteCodiBoto(c.getInt(ID_COL_DESCOMPTECODIBOTO));
		// pare was null in a new object, but after a cursor read it is whatever int the cursor
		// returns for this column.
		setPare(c.getInt(ID_COL_PARE));
		setNTarifa(c.getString(ID_COL_NTARIFA));
		setPuntDeVenda(c.getInt(ID_COL_PUNTDEVENDA));
		setPareTablet(c.getInt(ID_COL_PARETABLET));
		setNCadira(c.getInt(ID_COL_NCADIRA));
		setTipusAccio(c.getString(ID_COL_TIPUSACCIO));
		setObservacions(c.getString(ID_COL_OBSERVACIONS));
		setPrecomanda(c.getString(ID_COL_PRECOMANDA));
		setBotoTpv(c.getInt(ID_COL_BOTOTPV));
		setIdTabletAltaTiquet2(c.getInt(ID_COL_IDTABLETALTATIQUET2));
		setIdTiquetTablet2(c.getInt(ID_COL_IDTIQUETTABLET2));
		setMultitiquet(c.getString(ID_COL_MULTITIQUET));
		setIdTabletOrigen(c.getInt(ID_COL_IDTABLETORIGEN));
		setIdTabletLiniaOrigen(c.getInt(ID_COL_IDTABLETLINIAORIGEN));
		setIdClient(c.getInt(ID_COL_IDCLIENT));
		
	}

	/**
	 * Fills every field except id from a JSON object whose keys carry the INTM_ prefix. id keeps
	 * its current value, which is null on a fresh object. Reading of absent or null keys is left
	 * to the MyBridge helpers.
	 */
	public void populate(JSONObject o) {
		
		// Several keys do not match the column names: INTM_ARTICLE feeds idArticle, INTM_OPERARI
		// feeds idOperari, INTM_TERMINAL feeds idTerminal, INTM_TEXT feeds textArticle and
		// INTM_CLIENT feeds idClient.
		setDataHora(MyBridge.getStringNotNull(o, "INTM_DATAHORA"));
		// This overwrites the tablet id that the constructor took from Params with the value
		// carried in the JSON.
		setIdTablet(MyBridge.getInt(o, "INTM_IDTABLET"));
		setIdTabletAltaTiquet(MyBridge.getInt(o, "INTM_IDTABLETALTATIQUET"));
		setIdTiquetTablet(MyBridge.getInt(o, "INTM_IDTIQUETTABLET"));
		setIdTabletAltaLinia(MyBridge.getInt(o, "INTM_IDTABLETALTALINIA"));
		setIdTabletLinia(MyBridge.getInt(o, "INTM_IDTABLETLINIA"));
		setAccio(MyBridge.getStringNotNull(o, "INTM_ACCIO"));
		setEstat(MyBridge.getStringNotNull(o, "INTM_ESTAT"));
		setIdTaula(MyBridge.getInt(o, "INTM_IDTAULA"));
		// The helper's Number result is unboxed with doubleValue before BigDecimal.valueOf, so a
		// null result would throw a NullPointerException at this line.
		setQuantitat(BigDecimal.valueOf(MyBridge.getDouble(o, "INTM_QUANTITAT").doubleValue()));
		setIdArticle(MyBridge.getStringNotNull(o, "INTM_ARTICLE"));
		setPreu(BigDecimal.valueOf(MyBridge.getDouble(o, "INTM_PREU").doubleValue()));
		// The key is INTM_OPERARI, without the ID prefix that the column name has.
		setIdOperari(MyBridge.getInt(o, "INTM_OPERARI"));
		setIdTerminal(MyBridge.getInt(o, "INTM_TERMINAL"));
		setComplements(MyBridge.getStringNotNull(o, "INTM_COMPLEMENTS"));
		setIdTabletParam(MyBridge.getInt(o, "INTM_IDTABLETPARAM"));
		setArticleGuio(MyBridge.getStringNotNull(o, "INTM_ARTICLEGUIO"));
		setNPlat(MyBridge.getInt(o, "INTM_NPLAT"));
		setGrupTpvArticle(MyBridge.getInt(o, "INTM_GRUPTPVARTICLE"));
		setCobrament(MyBridge.getStringNotNull(o, "INTM_COBRAMENT"));
		// The article text arrives under INTM_TEXT, not INTM_TEXTARTICLE.
		setTextArticle(MyBridge.getStringNotNull(o, "INTM_TEXT"));
		setInvitacio(MyBridge.getStringNotNull(o, "INTM_INVITACIO"));
		setDescompte(BigDecimal.valueOf(MyBridge.getDouble(o, "INTM_DESCOMPTE").doubleValue()));
		setIdTaula2(MyBridge.getInt(o, "INTM_IDTAULA2"));
		setImpresCuina(MyBridge.getStringNotNull(o, "INTM_IMPRESCUINA"));
		setDescompteCodiBoto(MyBridge.getInt(o, "INTM_DESCOMPTECODIBOTO"));
		setPare(MyBridge.getInt(o, "INTM_PARE"));
		setNTarifa(MyBridge.getStringNotNull(o, "INTM_NTARIFA"));
		setPuntDeVenda(MyBridge.getInt(o, "INTM_PUNTDEVENDA"));
		setPareTablet(MyBridge.getInt(o, "INTM_PARETABLET"));
		setNCadira(MyBridge.getInt(o, "INTM_NCADIRA"));
		setTipusAccio(MyBridge.getStringNotNull(o, "INTM_TIPUSACCIO"));
		setObservacions(MyBridge.getStringNotNull(o, "INTM_OBSERVACIONS"));
		setPrecomanda(MyBridge.getStringNotNull(o, "INTM_PRECOMANDA"));
		setBotoTpv(MyBridge.getInt(o, "INTM_BOTOTPV"));
		setIdTabletAltaTiquet2(MyBridge.getInt(o, "INTM_IDTABLETALTATIQUET2"));
		setIdTiquetTablet2(MyBridge.getInt(o, "INTM_IDTIQUETTABLET2"));
		setMultitiquet(MyBridge.getStringNotNull(o, "INTM_MULTITIQUET"));
		setIdTabletOrigen(MyBridge.getInt(o, "INTM_IDTABLETORIGEN"));
		setIdTabletLiniaOrigen(MyBridge.getInt(o, "INTM_IDTABLETLINIAORIGEN"));
		// The client id arrives under INTM_CLIENT, not INTM_IDCLIENT.
		setIdClient(MyBridge.getInt(o, "INTM_CLIENT"));

	}

	/**
	 * Reads a JDBC result row using the same INTM_ keys and the same field mapping as
	 * populate(JSONObject). The result set must already be on a row. id is not read here either.
	 */
	public void populate(ResultSet r) {
		
		setDataHora(MySQLAccess.getStringNotNull(r, "INTM_DATAHORA"));
		setIdTablet(MySQLAccess.getInt(r, "INTM_IDTABLET"));
		setIdTabletAltaTiquet(MySQLAccess.getInt(r, "INTM_IDTABLETALTATIQUET"));
		setIdTiquetTablet(MySQLAccess.getInt(r, "INTM_IDTIQUETTABLET"));
		setIdTabletAltaLinia(MySQLAccess.getInt(r, "INTM_IDTABLETALTALINIA"));
		setIdTabletLinia(MySQLAccess.getInt(r, "INTM_IDTABLETLINIA"));
		setAccio(MySQLAccess.getStringNotNull(r, "INTM_ACCIO"));
		setEstat(MySQLAccess.getStringNotNull(r, "INTM_ESTAT"));
		setIdTaula(MySQLAccess.getInt(r, "INTM_IDTAULA"));
		// Same unboxing as in the JSON path: doubleValue is called on the helper's result before
		// the BigDecimal is built.
		setQuantitat(BigDecimal.valueOf(MySQLAccess.getDouble(r, "INTM_QUANTITAT").doubleValue()));
		setIdArticle(MySQLAccess.getStringNotNull(r, "INTM_ARTICLE"));
		setPreu(BigDecimal.valueOf(MySQLAccess.getDouble(r, "INTM_PREU").doubleValue()));
		setIdOperari(MySQLAccess.getInt(r, "INTM_OPERARI"));
		setIdTerminal(MySQLAccess.getInt(r, "INTM_TERMINAL"));
		setComplements(MySQLAccess.getStringNotNull(r, "INTM_COMPLEMENTS"));
		setIdTabletParam(MySQLAccess.getInt(r, "INTM_IDTABLETPARAM"));
		setArticleGuio(MySQLAccess.getStringNotNull(r, "INTM_ARTICLEGUIO"));
		setNPlat(MySQLAccess.getInt(r, "INTM_NPLAT"));
		setGrupTpvArticle(MySQLAccess.getInt(r, "INTM_GRUPTPVARTICLE"));
		setCobrament(MySQLAccess.getStringNotNull(r, "INTM_COBRAMENT"));
		setTextArticle(MySQLAccess.getStringNotNull(r, "INTM_TEXT"));
		setInvitacio(MySQLAccess.getStringNotNull(r, "INTM_INVITACIO"));
		setDescompte(BigDecimal.valueOf(MySQLAccess.getDouble(r, "INTM_DESCOMPTE").doubleValue()));
		setIdTaula2(MySQLAccess.getInt(r, "INTM_IDTAULA2"));
		setImpresCuina(MySQLAccess.getStringNotNull(r, "INTM_IMPRESCUINA"));
		setDescompteCodiBoto(MySQLAccess.getInt(r, "INTM_DESCOMPTECODIBOTO"));
		// Goes through the MySQLAccess helper, so whether a missing pare turns into null or a
		// number depends on that helper.
		setPare(MySQLAccess.getInt(r, "INTM_PARE"));
		setNTarifa(MySQLAccess.getStringNotNull(r, "INTM_NTARIFA"));
		setPuntDeVenda(MySQLAccess.getInt(r, "INTM_PUNTDEVENDA"));
		setPareTablet(MySQLAccess.getInt(r, "INTM_PARETABLET"));
		setNCadira(MySQLAccess.getInt(r, "INTM_NCADIRA"));
		setTipusAccio(MySQLAccess.getStringNotNull(r, "INTM_TIPUSACCIO"));
		setObservacions(MySQLAccess.getStringNotNull(r, "INTM_OBSERVACIONS"));
		setPrecomanda(MySQLAccess.getStringNotNull(r, "INTM_PRECOMANDA"));
		setBotoTpv(MySQLAccess.getInt(r, "INTM_BOTOTPV"));
		setIdTabletAltaTiquet2(MySQLAccess.getInt(r, "INTM_IDTABLETALTATIQUET2"));
		setIdTiquetTablet2(MySQLAccess.getInt(r, "INTM_IDTIQUETTABLET2"));
		setMultitiquet(MySQLAccess.getStringNotNull(r, "INTM_MULTITIQUET"));
		setIdTabletOrigen(MySQLAccess.getInt(r, "INTM_IDTABLETORIGEN"));
		setIdTabletLiniaOrigen(MySQLAccess.getInt(r, "INTM_IDTABLETLINIAORIGEN"));
		// Last field, read from INTM_CLIENT as in the JSON path.
		setIdClient(MySQLAccess.getInt(r, "INTM_CLIENT"));
		
	}

	/**
	 * Builds the column-to-value map used for SQLite insert or update, keyed by the COL_ names.
	 * Every column is included, so an update with this map rewrites the whole row.
	 */
	public ContentValues getContentValues() {
		
		ContentValues values = new ContentValues();
		
		// id is put even when it is null. In an insert, a null value in an INTEGER PRIMARY KEY
		// AUTOINCREMENT column makes SQLite assign the next key. A row loaded by populate(Cursor)
		// instead carries its stored id, so writing it back targets that same key.
		values.put(COL_ID, getId());
		values.put(COL_DATAHORA, getDataHora());
		values.put(COL_IDTABLET, getIdTablet());
		values.put(COL_IDTABLETALTATIQUET, getIdTabletAltaTiquet());
		values.put(COL_IDTIQUETTABLET, getIdTiquetTablet());
		values.put(COL_IDTABLETALTALINIA, getIdTabletAltaLinia());
		values.put(COL_IDTABLETLINIA, getIdTabletLinia());
		values.put(COL_ACCIO, getAccio());
		values.put(COL_ESTAT, getEstat());
		values.put(COL_IDTAULA, getIdTaula());
		// BigDecimal has no ContentValues overload, so each amount is put as a double, and a null
		// amount is written explicitly as SQL NULL.
		if (getQuantitat()!=null) {
			values.put(COL_QUANTITAT, getQuantitat().doubleValue());
		} else {
			values.putNull(COL_QUANTITAT);
		}
		values.put(COL_IDARTICLE, getIdArticle());
		if (getPreu()!=null) {
			values.put(COL_PREU, getPreu().doubleValue());
		} else {
			values.putNull(COL_PREU);
		}
		values.put(COL_IDOPERARI, getIdOperari());
		values.put(COL_IDTERMINAL, getIdTerminal());
		values.put(COL_COMPLEMENTS, getComplements());
		values.put(COL_IDTABLETPARAM, getIdTabletParam());
		values.put(COL_ARTICLEGUIO, getArticleGuio());
		values.put(COL_NPLAT, getNPlat());
		values.put(COL_GRUPTPVARTICLE, getGrupTpvArticle());
		values.put(COL_COBRAMENT, getCobrament());
		values.put(COL_TEXTARTICLE, getTextArticle());
		values.put(COL_INVITACIO, getInvitacio());
		if (getDescompte()!=null) {
			values.put(COL_DESCOMPTE, getDescompte().doubleValue());
		} else {
			values.putNull(COL_DESCOMPTE);
		}
		values.put(COL_IDTAULA2, getIdTaula2());
		values.put(COL_IMPRESCUINA, getImpresCuina());
		values.put(COL_DESCOMPTECODIBOTO, getDescompteCodiBoto());
		// A null Integer, such as pare on a new object, is stored as a null value under this key.
		values.put(COL_PARE, getPare());
		values.put(COL_NTARIFA, getNTarifa());
		values.put(COL_PUNTDEVENDA, getPuntDeVenda());
		values.put(COL_PARETABLET, getPareTablet());
		values.put(COL_NCADIRA, getNCadira());
		values.put(COL_TIPUSACCIO, getTipusAccio());
		values.put(COL_OBSERVACIONS, getObservacions());
		values.put(COL_PRECOMANDA, getPrecomanda());
		values.put(COL_BOTOTPV, getBotoTpv());
		values.put(COL_IDTABLETALTATIQUET2, getIdTabletAltaTiquet2());
		values.put(COL_IDTIQUETTABLET2, getIdTiquetTablet2());
		values.put(COL_MULTITIQUET, getMultitiquet());
		values.put(COL_IDTABLETORIGEN, getIdTabletOrigen());
		values.put(COL_IDTABLETLINIAORIGEN, getIdTabletLiniaOrigen());
		values.put(COL_IDCLIENT, getIdClient());
		
		// Returns a new map on each call, so changing it has no effect on this object.
		return values;
	}

}
