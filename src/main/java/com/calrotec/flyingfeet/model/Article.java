/*
 * Holds one sellable article: its code, description, five prices, complement ids and flags. It
 * loads that data from a local SQLite cursor, a JSON object or a JDBC ResultSet, and writes it
 * back as ContentValues for SQLite inserts. The column-name constants, the index constants and
 * CREATE_TABLE must stay in step, because populate(Cursor) reads columns by position.
 * getIdComplement works out an effective complement on demand by falling back through the TPV
 * group tree, the parent complement and global parameters, and keeps the result in the field.
 * getTarifa picks a tariff number for a ticket, and getPreu maps that number to one of the five
 * prices.
 */
package com.calrotec.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrotec.flyingfeet.etc.MyBridge;
import com.calrotec.flyingfeet.etc.MySQLAccess;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class Article implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "ARTICLES";
	public static final String COL_ID = "ID";
	public static final String COL_IDARTICLE = "IDARTICLE";
	public static final String COL_DESCRIPCIO = "DESCRIPCIO";
	public static final String COL_PREU1 = "PREU1";
	public static final String COL_PREU2 = "PREU2";
	public static final String COL_PREU3 = "PREU3";
	public static final String COL_PREU4 = "PREU4";
	public static final String COL_PREU5 = "PREU5";
	public static final String COL_IDCOMPLEMENT = "IDCOMPLEMENT";
	public static final String COL_TIPUS = "TIPUS";
	public static final String COL_DEMANARPREU = "DEMANARPREU";
	public static final String COL_IDCOMPLEMENTPARE = "IDCOMPLEMENTPARE";
	public static final String COL_ARTICLEPES = "ARTICLEPES";

	/**
	 * Each index is the position of its column in CREATE_TABLE, which is the order SELECT *
	 * returns. A new column needs a name constant, a CREATE_TABLE entry and the next index, all
	 * appended at the end.
	 */
	public static final int ID_COL_ID = 0;
	public static final int ID_COL_IDARTICLE = 1;
	public static final int ID_COL_DESCRIPCIO = 2;
	public static final int ID_COL_PREU1 = 3;
	public static final int ID_COL_PREU2 = 4;
	public static final int ID_COL_PREU3 = 5;
	public static final int ID_COL_PREU4 = 6;
	public static final int ID_COL_PREU5 = 7;
	public static final int ID_COL_IDCOMPLEMENT = 8;
	public static final int ID_COL_TIPUS = 9;
	public static final int ID_COL_DEMANARPREU = 10;
	public static final int ID_COL_IDCOMPLEMENTPARE = 11;
	public static final int ID_COL_ARTICLEPES = 12;

	/**
	 * DECIMAL columns get numeric affinity in SQLite, and populate(Cursor) reads them back with
	 * getDouble.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
			+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
			+ ", " + COL_IDARTICLE + " TEXT"
			+ ", " + COL_DESCRIPCIO + " TEXT"
			+ ", " + COL_PREU1 + " DECIMAL"
			+ ", " + COL_PREU2 + " DECIMAL"
			+ ", " + COL_PREU3 + " DECIMAL"
			+ ", " + COL_PREU4 + " DECIMAL"
			+ ", " + COL_PREU5 + " DECIMAL"
			+ ", " + COL_IDCOMPLEMENT + " INTEGER"
			+ ", " + COL_TIPUS+ " TEXT"
			+ ", " + COL_DEMANARPREU+ " TEXT"
			+ ", " + COL_IDCOMPLEMENTPARE+ " INTEGER"
			+ ", " + COL_ARTICLEPES + " TEXT"
			+ ")";
	
	public final static String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	private Integer id;
	private String idArticle;
	private String descripcio;
	private BigDecimal preu1;
	private BigDecimal preu2;
	private BigDecimal preu3;
	private BigDecimal preu4;
	private BigDecimal preu5;
	private Integer idComplement;
	private String tipus;
	private String demanarPreu;
	private Integer idComplementPare;
	private String articlePes;

	/**
	 * Every field starts null, so a bare instance has no prices, and getId stays null until a
	 * cursor row supplies one.
	 */
	public Article() {
		this.setId(null);
		this.setIdArticle(null);
		this.setDescripcio(null);
		this.setPreu1(null);
		this.setPreu2(null);
		this.setPreu3(null);
		this.setPreu4(null);
		this.setPreu5(null);
		this.setIdComplement(null);
		this.setTipus(null);
		this.setDemanarPreu(null);
		this.setIdComplementPare(null);
		this.setArticlePes(null);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getIdArticle() {
		return idArticle;
	}

	public void setIdArticle(String idArticle) {
		this.idArticle = idArticle;
	}

	public String getDescripcio() {
		return descripcio;
	}

	public void setDescripcio(String descripcio) {
		this.descripcio = descripcio;
	}

	public BigDecimal getPreu1() {
		return preu1;
	}

	/**
	 * The pattern groups thousands and always shows two decimals, so 1234.5 becomes 1,234.50, with
	 * separators taken from the default locale. The price must be set first, because
	 * DecimalFormat.format throws IllegalArgumentException for null; the same holds for the other
	 * four formatters.
	 */
	public String getFmtPreu1() {
		DecimalFormat df = new DecimalFormat("#,##0.00");
		return df.format(preu1);
	}

	public void setPreu1(BigDecimal preu1) {
		this.preu1 = preu1;
	}

	public BigDecimal getPreu2() {
		return preu2;
	}

	public String getFmtPreu2() {
		DecimalFormat df = new DecimalFormat("#,##0.00");
		return df.format(preu2);
	}

	public void setPreu2(BigDecimal preu2) {
		this.preu2 = preu2;
	}

	public BigDecimal getPreu3() {
		return preu3;
	}

	public String getFmtPreu3() {
		DecimalFormat df = new DecimalFormat("#,##0.00");
		return df.format(preu3);
	}

	public void setPreu3(BigDecimal preu3) {
		this.preu3 = preu3;
	}

	public BigDecimal getPreu4() {
		return preu4;
	}

	public String getFmtPreu4() {
		DecimalFormat df = new DecimalFormat("#,##0.00");
		return df.format(preu4);
	}

	public void setPreu4(BigDecimal preu4) {
		this.preu4 = preu4;
	}

	public BigDecimal getPreu5() {
		return preu5;
	}

	public String getFmtPreu5() {
		DecimalFormat df = new DecimalFormat("#,##0.00");
		return df.format(preu5);
	}

	public void setPreu5(BigDecimal preu5) {
		this.preu5 = preu5;
	}

	/**
	 * Lookups run only while the field is null or 0. Any value found is written into the field, so
	 * later calls and getContentValues reuse it without querying again. The first source is the
	 * TPV group tree of the current terminal's button panel, so Params must have a current
	 * terminal.
	 */
	public Integer getIdComplement() {
		if (idComplement == null || idComplement == 0) {
			GrupTPV gt = null;
			
			Terminal t = Params.getInstance().getTerminalActual();

			if (idComplement == null || idComplement == 0) {
				
				//cercar dades al TPV
				gt = new GrupTPVDAO().find(idArticle, t.getIdBotonera());
				
				// Climbs to the topmost group, so the complement taken is the root's, not the
				// nearest group's. For example, the article's group 7 has parent 3 and group 3 has
				// parent 0, so find(3) is the last lookup and group 3's complement is used. A
				// group that is its own parent ends the climb, and a missing parent leaves gt null
				// so nothing is set.
				while (gt != null 
						&& gt.getPare() != null
						&& gt.getPare() != 0
						&& !gt.getId().equals(gt.getPare())) {
					gt = new GrupTPVDAO().find(gt.getPare(), t.getIdBotonera());
				}
				
				if (gt != null) {
					this.idComplement = gt.getIdComplement();
				}				
			}
		}
		// Second source: the parent complement that sync derives from subgroup, group or family.
		if (this.idComplement == null || this.idComplement == 0) 
		{
			idComplement = this.idComplementPare;
		}
		
		// Last source: the global parameters. If these are missing too, the method returns
		// whatever null or 0 is left.
		if (this.idComplement == null || this.idComplement == 0) {
			
			//trobar el parametres actuals
			ParamsPrigest pp = new ParamsPrigestDAO().find();
			if (pp != null) {
				this.idComplement = pp.getIdComplement();
			}
		}
			
		return idComplement;
	}

	public void setIdComplement(Integer idComplement) {
		this.idComplement = idComplement;
	}

	public String getTipus() {
		return tipus;
	}

	public void setTipus(String tipus) {
		this.tipus = tipus;
	}
	
	public String getDemanarPreu() {
		return demanarPreu;
	}

	public void setDemanarPreu(String demanarPreu) {
		this.demanarPreu = demanarPreu;
	}

	public Integer getIdComplementPare() {
		return idComplementPare;
	}

	public void setIdComplementPare(Integer idComplementPare) {
		this.idComplementPare = idComplementPare;
	}

	public String getArticlePes() {
		return articlePes;
	}

	public void setArticlePes(String articlePes) {
		this.articlePes = articlePes;
	}

	
	/**
	 * The cursor must sit on a row whose columns follow CREATE_TABLE order. new BigDecimal(double)
	 * keeps the exact binary value, so 1.1 is stored as 1.100000000000000088817841970012523…; the
	 * formatters round it for display.
	 */
	public void populate(Cursor c) {
		this.setId(c.getInt(Article.ID_COL_ID));
		this.setIdArticle(c.getString(Article.ID_COL_IDARTICLE));
		this.setDescripcio(c.getString(Article.ID_COL_DESCRIPCIO));
		this.setPreu1(new BigDecimal(c.getDouble(Article.ID_COL_PREU1)));
		this.setPreu2(new BigDecimal(c.getDouble(Article.ID_COL_PREU2)));
		this.setPreu3(new BigDecimal(c.getDouble(Article.ID_COL_PREU3)));
		this.setPreu4(new BigDecimal(c.getDouble(Article.ID_COL_PREU4)));
		this.setPreu5(new BigDecimal(c.getDouble(Article.ID_COL_PREU5)));
		this.setIdComplement(c.getInt(Article.ID_COL_IDCOMPLEMENT));
		this.setTipus(c.getString(Article.ID_COL_TIPUS));
		this.setDemanarPreu(c.getString(Article.ID_COL_DEMANARPREU));
		this.setIdComplementPare(c.getInt(Article.ID_COL_IDCOMPLEMENTPARE));
		this.setArticlePes(c.getString(Article.ID_COL_ARTICLEPES));
	}

	/**
	 * The keys are the remote column names and the aliases produced by ArticleDAO.sync. The id is
	 * not touched and stays null on a fresh instance, leaving SQLite to assign it on insert.
	 */
	public void populate(JSONObject json) {
		this.setIdArticle(MyBridge.getStringNotNull(json, "ARTI_ARTICLE"));
		this.setDescripcio(MyBridge.getStringNotNull(json, "ARTI_DESCRIPCIO"));
		this.setPreu1(new BigDecimal(MyBridge.getDouble(json, "ARTI_PREUIVA1").doubleValue()));
		this.setPreu2(new BigDecimal(MyBridge.getDouble(json, "ARTI_PREUIVA2").doubleValue()));
		this.setPreu3(new BigDecimal(MyBridge.getDouble(json, "ARTI_PREUIVA3").doubleValue()));
		this.setPreu4(new BigDecimal(MyBridge.getDouble(json, "ARTI_PREUIVA4").doubleValue()));
		this.setPreu5(new BigDecimal(MyBridge.getDouble(json, "ARTI_PREUIVA5").doubleValue()));
		this.setIdComplement(MyBridge.getInt(json, "ARTI_COMPLEMENTARTICLE"));
		this.setTipus(MyBridge.getStringNotNull(json, "ARTI_TIPUS"));
		this.setDemanarPreu(MyBridge.getStringNotNull(json, "ARTI_DEMANARPREU"));
		this.setIdComplementPare(MyBridge.getInt(json, "COMPLEMENTARTICLEPARE"));
		this.setArticlePes(MyBridge.getStringNotNull(json, "ARTICLEPES"));
	}

	/**
	 * The same mapping as the JSON version. ARTICLEPES and COMPLEMENTARTICLEPARE are aliases
	 * defined in the sync query, so renaming them there breaks this mapping.
	 */
	public void populate(ResultSet rs) {
		this.setIdArticle(MySQLAccess.getStringNotNull(rs, "ARTI_ARTICLE"));
		this.setDescripcio(MySQLAccess.getStringNotNull(rs, "ARTI_DESCRIPCIO"));
		this.setPreu1(new BigDecimal(MySQLAccess.getDouble(rs, "ARTI_PREUIVA1").doubleValue()));
		this.setPreu2(new BigDecimal(MySQLAccess.getDouble(rs, "ARTI_PREUIVA2").doubleValue()));
		this.setPreu3(new BigDecimal(MySQLAccess.getDouble(rs, "ARTI_PREUIVA3").doubleValue()));
		this.setPreu4(new BigDecimal(MySQLAccess.getDouble(rs, "ARTI_PREUIVA4").doubleValue()));
		this.setPreu5(new BigDecimal(MySQLAccess.getDouble(rs, "ARTI_PREUIVA5").doubleValue()));
		this.setIdComplement(MySQLAccess.getInt(rs, "ARTI_COMPLEMENTARTICLE"));
		this.setTipus(MySQLAccess.getStringNotNull(rs, "ARTI_TIPUS"));
		this.setDemanarPreu(MySQLAccess.getStringNotNull(rs, "ARTI_DEMANARPREU"));
		this.setIdComplementPare(MySQLAccess.getInt(rs, "COMPLEMENTARTICLEPARE"));
		this.setArticlePes(MySQLAccess.getStringNotNull(rs, "ARTICLEPES"));
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		
		// A null id is still written, and inserting NULL into an INTEGER PRIMARY KEY AUTOINCREMENT
		// column makes SQLite generate a new key.
		values.put(Article.COL_ID, this.getId());
		values.put(Article.COL_IDARTICLE, this.getIdArticle());
		values.put(Article.COL_DESCRIPCIO, this.getDescripcio());
		
		// Prices are stored as doubles, and an unset price is written as an explicit SQL NULL.
		if (this.getPreu1() != null) {
			values.put(Article.COL_PREU1, this.getPreu1().doubleValue());
		}
		else {
			values.putNull(Article.COL_PREU1);
		}

		if (this.getPreu2() != null) {
			values.put(Article.COL_PREU2, this.getPreu2().doubleValue());
		}
		else {
			values.putNull(Article.COL_PREU2);
		}

		if (this.getPreu3() != null) {
			values.put(Article.COL_PREU3, this.getPreu3().doubleValue());
		}
		else {
			values.putNull(Article.COL_PREU3);
		}

		if (this.getPreu4() != null) {
			values.put(Article.COL_PREU4, this.getPreu4().doubleValue());
		}
		else {
			values.putNull(Article.COL_PREU4);
		}

		if (this.getPreu5() != null) {
			values.put(Article.COL_PREU5, this.getPreu5().doubleValue());
		}
		else {
			values.putNull(Article.COL_PREU5);
		}

		// Calls the getter rather than reading the field, so the stored value is the resolved
		// complement. During sync this can run DAO lookups for every inserted row.
		values.put(Article.COL_IDCOMPLEMENT, this.getIdComplement());
		values.put(Article.COL_TIPUS, this.getTipus());
		values.put(Article.COL_DEMANARPREU, this.getDemanarPreu());
		values.put(Article.COL_IDCOMPLEMENTPARE, this.getIdComplementPare());
		values.put(Article.COL_ARTICLEPES, this.getArticlePes());
		
		return values;
	}

	/**
	 * Precedence: the dining room's time-slot tariff (any non-null value other than "0"), then the
	 * table's, the dining room's, the terminal's, and finally the global client tariff. Each of
	 * the last four counts only when Utils.toInt of it is above zero, and "1" is the fallback. A
	 * ticket without a table always gets "1". Example: a table tariff of "0 " and a dining room
	 * tariff of "3" give "3".
	 */
	public static String getTarifa(Tiquet t) {
		TerminalDAO td = new TerminalDAO();
		
		Taula m = t.getTaula();
		if (m == null) {
			return "1";
		}
		
		Menjador menjador = m.getMenjador();
		
		Terminal terminal = td.find(Params.getInstance().getIdTerminalActual());
		
		String curFranja = tarifaFranjaHoraria(menjador);
		String curPrigest = Params.getInstance().getParamsPrigest().getTarifaClient().trim();

		if (curFranja != null && !"0".equals(curFranja)) {
			return curFranja;
		}
		if (Utils.toInt(m.getTarifa().trim()) > 0) {
			return m.getTarifa().trim();
		}
		else if (Utils.toInt(menjador.getTarifa().trim()) > 0) {
			return menjador.getTarifa().trim();
		}
		else if (Utils.toInt(terminal.getTarifa().trim()) > 0) {
			return terminal.getTarifa().trim();
		}
		else if (Utils.toInt(curPrigest) > 0) {
			return curPrigest;
		}
		return "1";
	}
	
	/**
	 * Example: "2" selects preu2. Any value Utils.toInt maps outside 1 to 5 selects preu1. The
	 * result is null if the chosen price was never set.
	 */
	public BigDecimal getPreu(String nomTarifa) {
		BigDecimal costBase;

		switch(Utils.toInt(nomTarifa)) {
		case 1:
			costBase = getPreu1();
			break;
		case 2:
			costBase = getPreu2();
			break;
		case 3:
			costBase = getPreu3();
			break;
		case 4:
			costBase = getPreu4();
			break;
		case 5:
			costBase = getPreu5();
			break;
		default:
			costBase = getPreu1();
			break;
		}
		return costBase;
	}

	/**
	 * Returns the tariff of the first slot, in list order, that covers the current day and time.
	 * It returns null when the dining room has no slot set id or no slot matches.
	 */
	private static String tarifaFranjaHoraria(Menjador menjador) {
		//FrancaHoraria
		//tarifa viene del menjador
		String nomTarifa = null;
		List<ExTarifaFranjaHoraria> lst;
		
		if (menjador.getIdExTarifaFranjaHoraria() != null && !menjador.getIdExTarifaFranjaHoraria().isEmpty()) {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			String horaActual = sdf.format(cal.getTime());

		    // Calendar numbers days from Sunday as 1 to Saturday as 7. This shifts them to Monday
		    // as 1 through Sunday as 7, so Sunday becomes 0 and then 7. A stored day of 0 matches
		    // every day.
		    int dw=cal.get(Calendar.DAY_OF_WEEK) - 1;
		    if (dw==0) dw = 7;
			
			lst = new ExTarifaFranjaHorariaDAO().list(menjador.getIdExTarifaFranjaHoraria());

			for (ExTarifaFranjaHoraria f : lst) {
				// Times are compared as fixed-width HH:mm:ss text, both ends inclusive. At
				// 09:30:00, a slot from 08:00:00 to 12:00:00 matches. A slot whose end is earlier
				// than its start can never match.
				if ((f.getDiaSetmana() == 0) || (f.getDiaSetmana() == dw)) {
					//Si es el mismo dia
					if (f.getHoraInici().compareTo(horaActual) <= 0) {
						//si la hora de actual es más grande
						if (f.getHoraFi().compareTo(horaActual) >= 0) {
							nomTarifa = f.getTarifa().trim();
							break;
						}
					}
				}
			}
		}
		
		return nomTarifa;
	}
}
