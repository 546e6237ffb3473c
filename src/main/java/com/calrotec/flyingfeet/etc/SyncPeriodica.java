/*
 * Runs one cycle of two-way sync between this tablet's local store and the shared MySQL table
 * INTERCANVITPVMOBIL. proces first records Wi-Fi changes in the log. It then connects and may run
 * a round-trip test insert. Next it pushes the locally queued Intercanvi rows (tabletAPrigest) and
 * then pulls newer rows written by other tablets (prigestATablet). prigestATablet replays each
 * pulled row as an action on local tickets, ticket lines, menus and tables. The outcome goes to
 * listeners as broadcast intents carrying an int code. State is shared through the Params
 * singleton, whose getUltimIntercanvi value acts as a high-water mark over INTM_DETALL, and
 * through the static test flag and DAO.
 */
package com.calrotec.flyingfeet.etc;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.calrotec.flyingfeet.MyApplication;
import com.calrotec.flyingfeet.model.Article;
import com.calrotec.flyingfeet.model.ArticleDAO;
import com.calrotec.flyingfeet.model.Combinat;
import com.calrotec.flyingfeet.model.CombinatDAO;
import com.calrotec.flyingfeet.model.CombinatTiquet;
import com.calrotec.flyingfeet.model.CombinatTiquetDAO;
import com.calrotec.flyingfeet.model.ComplementTiquet;
import com.calrotec.flyingfeet.model.ComplementTiquetDAO;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;
import com.calrotec.flyingfeet.model.FlyLogDAO;
import com.calrotec.flyingfeet.model.GrupTPVDAO;
import com.calrotec.flyingfeet.model.Intercanvi;
import com.calrotec.flyingfeet.model.IntercanviDAO;
import com.calrotec.flyingfeet.model.Menjador;
import com.calrotec.flyingfeet.model.NoPermisDAO;
import com.calrotec.flyingfeet.model.Taula;
import com.calrotec.flyingfeet.model.TaulaDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Static-only class: no instance state, and every call shares the two static fields below.
 */
public class SyncPeriodica {
	
	/**
	 * Codes sent as the "MSG" extra. MSG (100) follows a pull that fetched rows, MSG2 (101) ends
	 * every run, ERROR follows five failed round-trip tests, and ONLINE or OFFLINE report whether
	 * the connection opened.
	 */
	public static final int SYNCPERIODICA_MSG2 = 101;
	public static final int SYNCPERIODICA_MSG = 100;
	public static final int SYNCPERIODICA_ERROR = 103;
	public static final int SYNCPERIODICA_ONLINE = 104;
	public static final int SYNCPERIODICA_OFFLINE = 105;
	public static final int PERIODE_INTERCANVI = 2500;
	
	/**
	 * Read through isTest by proces to force a round-trip test. testIntercanvi clears it at its
	 * start, so one setTest(true) request triggers the test in only one run.
	 */
	private static boolean test;
	/**
	 * Recreated at the start of each proces. tabletAPrigest creates it lazily when it is called
	 * directly before proces ever ran.
	 */
	private static IntercanviDAO intercanviDAO;
	
	// **********************************************************************************************************
	// proces
	// **********************************************************************************************************
	public static void proces(SyncService syncService) {
		
		// Creamos DAO una sola vez
		intercanviDAO = new IntercanviDAO();
		
		Log.i("SyncPeriodica","Inici intercanvi periodic");
		
		// Variables objectes
		MySQLAccess mySQLAccess;
		Params params;

		// Icono informativo cuando no esta conectado al WIFI
		params = Params.getInstance();
		// Both checks compare the live Wi-Fi state with the flag remembered in Params, so a log
		// entry is written only on a change. For example, with the flag true and Wi-Fi down,
		// DISCONNECTED is logged and the flag becomes false; on the next cycle neither branch
		// fires.
		if (Utils.wifiConnected()==false && params.isWifi()) {
			// Se ha caido el WIFI
			new FlyLogDAO().log("WIFI DISCONNECTED!", "", true);
			params.setWifi(false);
		}
		if (Utils.wifiConnected()==true && !params.isWifi()) {
			// Se ha conectado el WIFI
			new FlyLogDAO().log("WIFI CONNECTED", "", true);
			params.setWifi(true);
		}
		
		// A fresh connection is opened for every run; it is closed at the disconnect below only on
		// the connected path.
		mySQLAccess = new MySQLAccess();
		
		if (mySQLAccess.connect()) {
			// Yields between heavy steps so other threads, such as the UI, get a chance to run;
			// the same pattern repeats throughout the file.
			Thread.yield();
			
			// Test intercanvi
			if (isTest() || params.getUltimIntercanvi() == -1) { 
				// The loop body is empty: the condition itself calls testIntercanvi, up to five
				// times, and stops at the first success. A success on the third try leaves i at 2;
				// five failures leave i at 5.
				int i;
				for(i=0; !testIntercanvi(mySQLAccess) && i<5; i++) {
				}
				// Reached only when all five attempts failed. The push below still runs after the
				// ERROR broadcast.
				if (i>=5) {
					// Missatge SYNCPERIODICA_ERROR
					sendMessage(syncService, SyncPeriodica.SYNCPERIODICA_ERROR);
				}
			}
			// Sortida
			tabletAPrigest(mySQLAccess, false);
			// The push runs before the pull, so this tablet's own queued changes reach the server
			// before newer rows are read.
			Thread.yield();
			
			// Entrada
			if (params.getUltimIntercanvi() != -1) { 
				// While the high-water mark is -1 the pull is skipped. The tablet still pushes in
				// that case, but it reads nothing back in this run.
				prigestATablet(mySQLAccess, syncService);
			}

			Thread.yield();
			
			// Disconnects before ONLINE is broadcast, so listeners hear ONLINE only after every
			// step of the run has finished.
			mySQLAccess.disconnect();
			Thread.yield();
			
			// Missatge SYNCPERIODICA_ONLINE
			sendMessage(syncService, SyncPeriodica.SYNCPERIODICA_ONLINE);
		} else {
			// Missatge SYNCPERIODICA_OFFLINE
			sendMessage(syncService, SyncPeriodica.SYNCPERIODICA_OFFLINE);
		}
		// Missatge SYNCPERIODICA_MSG2
		sendMessage(syncService, SyncPeriodica.SYNCPERIODICA_MSG2);

		Log.i("SyncPeriodica","Final intercanvi periodic");
		
		// Tablet en no funcionament?
		if (Params.getInstance().getAvisosTablet()) AvisosTablet.testConnection();
	}
	
	// **********************************************************************************************************
	// sendMessage
	// **********************************************************************************************************
	private static void sendMessage(SyncService syncService, int msg) {
		
		// The intent action is SyncService.TAG. Receivers registered for that action get the code
		// as the int extra "MSG".
		Intent intent = new Intent(SyncService.TAG);
		
		// Afegim els params
		intent.putExtra("MSG",msg);
	       
		// iniciem broadcast per enviar a l'activitat
		syncService.sendBroadcast(intent);

	}
	
	// **********************************************************************************************************
	// testIntercanvi
	// **********************************************************************************************************

	public static boolean testIntercanvi(MySQLAccess mySQLAccess) {
		// Inserts a TESTTABLET row tagged with the current epoch milliseconds in INTM_ARTICLE,
		// then reads back the rows that match this tablet, that tag and that action. It returns
		// true only if exactly one such row is found.
		Log.i("SyncPeriodica","Test intercanvi...");
		// The flag is cleared even if the test fails; proces does its retrying inside the same
		// call instead.
		test = false;
		
		Params params = Params.getInstance();
		Utils utils = Utils.getInstance();
		
		// Identificador de la transmissio
		String idTransmisio = String.valueOf(new Date().getTime());

		try {
			// Insertem un registre a INTERCANVITPVMOBIL
			List<Object> cols = new ArrayList<Object>();
			// Columns and values are built in matching order, and buildSqlSimpleInsert pairs them
			// by position. Adding a column therefore needs a value at the same index in valors.
			cols.add("INTM_DATAHORA");
			cols.add("INTM_IDTABLET");
			cols.add("INTM_ACCIO");
			cols.add("INTM_ESTAT");
			cols.add("INTM_ARTICLE");
			cols.add("INTM_OPERARI");
			cols.add("INTM_TERMINAL");
			cols.add("INTM_PUNTDEVENDA");
			cols.add("INTM_TEXT");
			cols.add("INTM_COMPLEMENTS");
			cols.add("INTM_ARTICLEGUIO");
			cols.add("INTM_COBRAMENT");
			cols.add("INTM_OBSERVACIONS");

			List<Object> valors = new ArrayList<Object>();
			// NOW() is wrapped in Utils.FnSQL rather than added as a plain string like the other
			// values.
			valors.add(utils.new FnSQL("NOW()"));
			valors.add(params.getIdTablet());
			valors.add("TESTTABLET");
			valors.add("INICIAT");
			valors.add(idTransmisio);
			valors.add(params.getIdOperariActual());
			valors.add(params.getIdTerminalActual());
			valors.add(params.getIdPuntVenda());
			// INTM_TEXT records both current high-water marks on the server row. If either getter
			// returns null, toString throws, the catch below handles it and the test reports
			// false.
			valors.add("UltimIntercanvi: "+params.getUltimIntercanvi().toString()+" UltimIntercanviInicial: "+params.getUltimIntercanviInicial().toString());
			
			// These four empty strings fill INTM_COMPLEMENTS, INTM_ARTICLEGUIO, INTM_COBRAMENT and
			// INTM_OBSERVACIONS, in that order.
			valors.add("");
			valors.add("");
			valors.add("");
			valors.add("");

			String sql = Utils.buildSqlSimpleInsert("INTERCANVITPVMOBIL", cols, valors);
			// A failed insert returns false at once, without trying the read-back.
			if (!mySQLAccess.update(sql)) {
				return false;
			}
			
			sql = "SELECT                                              "+
				"INTM_DETALL                               ,"+
				"       INTM_DATAHORA                             ,"+
				"       INTM_IDTABLET                             ,"+
				"       INTM_ACCIO                                ,"+
				"       INTM_ARTICLE                                 "+
				"FROM INTERCANVITPVMOBIL                          "+
				"WHERE INTM_IDTABLET = "+params.getIdTablet()+
				"   AND INTM_ARTICLE  = '"+idTransmisio+
				"'   AND INTM_ACCIO = 'TESTTABLET'                  ";

			// Executem la sentencia
			ResultSet rs = mySQLAccess.query(sql);
			// Rows are counted by stepping through the result set. A null result set leaves the
			// count at 0, which reports failure.
			int count = 0;
			if (rs != null) {
				while (rs.next()) {
					count++;
				}
			}
			// Zero rows means the insert is not visible. Two or more rows means another test row
			// carries the same millisecond tag for this tablet.
			if (count!=1) {
				// no trobem el rastre de la provicion
				Log.e("test","false");
				return false;
			}
			
		} catch (Exception e) {
			// Any exception, whether from SQL or from building the values, ends the test with
			// false.
			e.printStackTrace();
			// Sortim per error de l'intercavi
			Log.e("test","false");
			return false;
		}
		Log.e("test","true");
		return true;
	}

	// **********************************************************************************************************
	// tabletAPrigest
	// **********************************************************************************************************
	public static boolean tabletAPrigest(MySQLAccess mySQLAccess, boolean log) {
		
		// Sends every locally queued Intercanvi to the server table and deletes each one locally
		// once its insert succeeds. It returns true if at least one insert succeeded.
		Log.i("SyncPeriodica","Intercanvi...");
		Params params = Params.getInstance();
		
		
		if (intercanviDAO == null) intercanviDAO = new IntercanviDAO();
		List<Intercanvi> intercanvis = intercanviDAO.list();
		// With an empty queue, or when Utils reports offline, the method returns false before the
		// UDP broadcast below, so no announcement is sent.
		if (intercanvis.size() <= 0) return false;
		if (!Utils.getInstance().isOnline()) return false;
		
		boolean ok = false;
		try {
			
			// Holds 41 columns, matched position by position with the 41 values added per row
			// below. Any change must be made in both lists at the same index.
			List<Object> cols = new ArrayList<Object>();
			cols.add("INTM_DATAHORA");
			cols.add("INTM_IDTABLET");
			cols.add("INTM_IDTABLETALTATIQUET");
			cols.add("INTM_IDTIQUETTABLET");
			cols.add("INTM_IDTABLETALTALINIA");
			cols.add("INTM_IDTABLETLINIA");
			cols.add("INTM_ACCIO");
			cols.add("INTM_ESTAT");
			cols.add("INTM_IDTAULA");
			cols.add("INTM_QUANTITAT");
			cols.add("INTM_ARTICLE");
			cols.add("INTM_PREU");
			cols.add("INTM_OPERARI");
			cols.add("INTM_COMPLEMENTS");
			cols.add("INTM_IDTABLETPARAM");
			cols.add("INTM_ARTICLEGUIO");
			cols.add("INTM_NPLAT");
			cols.add("INTM_GRUPTPVARTICLE");
			cols.add("INTM_TERMINAL");
			cols.add("INTM_COBRAMENT");
			cols.add("INTM_TEXT");
			cols.add("INTM_INVITACIO");
			cols.add("INTM_DESCOMPTE");
			cols.add("INTM_IDTAULA2");
			cols.add("INTM_IMPRESCUINA");
			cols.add("INTM_DESCOMPTECODIBOTO");
			cols.add("INTM_PARE");
			cols.add("INTM_NTARIFA");
			cols.add("INTM_PUNTDEVENDA");
			cols.add("INTM_PARETABLET");
			cols.add("INTM_NCADIRA");
			cols.add("INTM_TIPUSACCIO");
			cols.add("INTM_OBSERVACIONS");
			cols.add("INTM_PRECOMANDA");
			cols.add("INTM_BOTOTPV");
			cols.add("INTM_IDTABLETALTATIQUET2");
			cols.add("INTM_IDTIQUETTABLET2");
			cols.add("INTM_MULTITIQUET");
			cols.add("INTM_IDTABLETORIGEN");
			cols.add("INTM_IDTABLETLINIAORIGEN");
			cols.add("INTM_CLIENT");
			
			List<Object> valors = new ArrayList<Object>();
			// The pattern must match the string stored in Intercanvi.getDataHora. If parsing
			// fails, the empty catch leaves hores at 0, so the row counts as fresh and is sent.
			DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
			DateTime fechaActual = new DateTime();
			for (Intercanvi intercanvi : intercanvis) {
				// Comprovem la data del intercanvi
				int hores = 0;
				try {
					// Whole hours between the row's timestamp and now, truncated. For example,
					// 10:00 to 13:30 gives 3.
					hores = Hours.hoursBetween(formatter.parseDateTime(intercanvi.getDataHora()), fechaActual).getHours();
				}
				catch(Exception e) {}
				
				String intercanviMapa = "";
				// Rows younger than getHoresMaximIntercanvi are sent. Rows at or above the limit
				// are deleted without sending; with a limit of 24, a row aged exactly 24 hours is
				// dropped.
				if (hores < params.getHoresMaximIntercanvi()) {
					// Marquem per no tornar a entrar
					valors.clear();
					valors.add(Utils.getInstance().new FnSQL("NOW()"));
					valors.add(intercanvi.getIdTablet());
					valors.add(intercanvi.getIdTabletAltaTiquet());
					valors.add(intercanvi.getIdTiquetTablet());
					valors.add(intercanvi.getIdTabletAltaLinia());
					valors.add(intercanvi.getIdTabletLinia());
					valors.add(intercanvi.getAccio());
					valors.add(intercanvi.getEstat());
					valors.add(intercanvi.getIdTaula());
					valors.add(intercanvi.getQuantitat());
					valors.add(intercanvi.getIdArticle());
					valors.add(intercanvi.getPreu());
					valors.add(intercanvi.getIdOperari());
					valors.add(intercanvi.getComplements());
					valors.add(intercanvi.getIdTabletParam());
					valors.add(intercanvi.getArticleGuio());
					valors.add(intercanvi.getNPlat());
					valors.add(intercanvi.getGrupTpvArticle());
					valors.add(intercanvi.getIdTerminal());
					valors.add(intercanvi.getCobrament());
					valors.add(intercanvi.getTextArticle());
					valors.add(intercanvi.getInvitacio());
					valors.add(intercanvi.getDescompte());
					valors.add(intercanvi.getIdTaula2());
					valors.add(intercanvi.getImpresCuina());
					valors.add(intercanvi.getDescompteCodiBoto());
					valors.add(intercanvi.getPare());
					valors.add(intercanvi.getNTarifa());
					valors.add(intercanvi.getPuntDeVenda());
					valors.add(intercanvi.getPareTablet());
					valors.add(intercanvi.getNCadira());
					valors.add(intercanvi.getTipusAccio());
					valors.add(intercanvi.getObservacions());
					valors.add(intercanvi.getPrecomanda());
					valors.add(intercanvi.getBotoTpv());
					valors.add(intercanvi.getIdTabletAltaTiquet2());
					valors.add(intercanvi.getIdTiquetTablet2());
					valors.add(intercanvi.getMultitiquet());
					valors.add(intercanvi.getIdTabletOrigen());
					valors.add(intercanvi.getIdTabletLiniaOrigen());
					valors.add(intercanvi.getIdClient());

					String sql = Utils.buildSqlSimpleInsert("INTERCANVITPVMOBIL", cols, valors);
					// The local row is deleted only after its insert succeeds. A failed insert
					// leaves the row queued for the next run.
					if (mySQLAccess.update(sql)) {
						ok = true;
						intercanviDAO.delete(intercanvi);
						
						// Mirem si marquem el log
						if (log) {
							// The log text is built only when log is true; proces passes false. A
							// missing table, dining room or article throws here, and the catch
							// logs the exception message instead.
							try {
								intercanviMapa = "";
								// Intercanvi per carregar dades de l'intercanvi
								if ("CANVIARTIQUET".equals(intercanvi.getAccio())) {
									// Busquem la taula
									Taula taula = new TaulaDAO().find(intercanvi.getIdTaula());
									Menjador menjador = taula.getMenjador();
									intercanviMapa = intercanvi.getDataHora()+" "+menjador.getNom()+"/"+taula.getDescripcio()+" ("+intercanvi.getAccio()+")";
									// Busquem l'article
									Article article = new ArticleDAO().find(intercanvi.getIdArticle());
									intercanviMapa += " " + article.getIdArticle() + "-" + article.getDescripcio();
								}
								
								// Apuntem el log
								new FlyLogDAO().log("PENDING DATA!", intercanviMapa, true);
							}
							catch(Exception e) {
								new FlyLogDAO().log("PENDING DATA!", e.getMessage(), true);
							}
						}


						ok = true; // hem fet algun intercanvi
					}
				} else {
					// Datos antiguos se borran
					// Apuntem log
					try {
						// The row is deleted before the description lookup, so a failure while
						// building the log text still removes it.
						intercanviDAO.delete(intercanvi);
						intercanviMapa = "";
						// Intercanvi per carregar dades de l'intercanvi
						if ("CANVIARTIQUET".equals(intercanvi.getAccio())) {
							// Busquem la taula
							Taula taula = new TaulaDAO().find(intercanvi.getIdTaula());
							Menjador menjador = taula.getMenjador();
							intercanviMapa = intercanvi.getDataHora()+" "+menjador.getNom()+"/"+taula.getDescripcio()+" ("+intercanvi.getAccio()+")";
							// Busquem l'article
							Article article = new ArticleDAO().find(intercanvi.getIdArticle());
							intercanviMapa += " " + article.getIdArticle() + "-" + article.getDescripcio();
						}
						
						// Apuntem el log
						new FlyLogDAO().log("DELETING OLD DATA!", intercanviMapa, true);

						
					}
					catch(Exception e) {
						Log.i("DELETING OLD DATA", e.getMessage());
					}
				}
			}
			
			// Enviem el broadcast...
			DatagramSocket socket;
			DatagramPacket packet;

			// After the loop, a 5-byte "DADES" datagram goes to the subnet broadcast address on
			// port 4411. This happens even if every insert failed or every row was stale. If
			// binding local port 4411 fails, the outer catch logs the error and ok is still
			// returned.
			socket = new DatagramSocket(4411);
			packet = new DatagramPacket (("DADES").getBytes(), 5, getBroadcastAddress(), 4411);
			socket.setBroadcast(true);
			socket.send(packet);
			socket.close();
		} catch (Exception e) {
			// An exception partway through the loop stops it. Rows handled before the exception
			// were already deleted locally, later rows stay queued, and ok reflects only the
			// inserts made before the failure.
			Log.e("SyncPeriodica", e.getMessage());
		}
		
		return ok;
		
	}
	
	// **********************************************************************************************************
	// prigestATablet
	// **********************************************************************************************************
	private static void prigestATablet(MySQLAccess mySQLAccess, SyncService syncService) {

		Params params = Params.getInstance();
		
		// Intercanvis pendents
		List<Intercanvi> intercanvis = new ArrayList<Intercanvi>();

		DetallTiquetDAO detallTiquetDAO = new DetallTiquetDAO();
		
		// Selects rows newer than the high-water mark, ordered by INTM_DETALL and excluding
		// IMPRIMIRCUINA. The rows come from other tablets, or from this tablet up to
		// UltimIntercanviInicial. Example with tablet 3, inicial 500 and ultim 480: its own row
		// 490 is included, its own row 510 is not, another tablet's 495 is included and 470 is
		// not. CURRENT_TIMESTAMP adds the server time to every row.
		String sql = "SELECT                                                    "+
			"INTM_DETALL                              ,"+
			"       INTM_DATAHORA                            ,"+
			"       INTM_IDTABLET                            ,"+
			"       INTM_IDTABLETALTATIQUET                  ,"+
			"       INTM_IDTIQUETTABLET                      ,"+
			"       INTM_IDTABLETALTALINIA                   ,"+
			"       INTM_IDTABLETLINIA                       ,"+
			"       INTM_ACCIO                               ,"+
			"       INTM_ESTAT                               ,"+
			"       INTM_IDTAULA                             ,"+
			"       INTM_IDTAULA2                            ,"+
			"       INTM_QUANTITAT                           ,"+
			"       INTM_ARTICLE                             ,"+
			"       INTM_PREU                                ,"+
			"       INTM_OPERARI                             ,"+
			"       INTM_COMPLEMENTS                         ,"+
			"       INTM_IDTABLETPARAM                       ,"+
			"       INTM_ARTICLEGUIO                         ,"+
			"       INTM_NPLAT                               ,"+
			"       INTM_GRUPTPVARTICLE                      ,"+
			"       INTM_TERMINAL                            ,"+
			"       INTM_COBRAMENT                           ,"+
			"       INTM_TEXT                                ,"+
			"       INTM_INVITACIO                           ,"+
			"       INTM_DESCOMPTE                           ,"+
			"       INTM_DESCOMPTECODIBOTO                   ,"+
			"       INTM_PARE                                ,"+
			"       INTM_NTARIFA                             ,"+
			"       INTM_PUNTDEVENDA                         ,"+
			"       INTM_PARETABLET                          ,"+
			"       INTM_NCADIRA                             ,"+
			"       INTM_TIPUSACCIO                          ,"+
			"       INTM_OBSERVACIONS                        ,"+
			"       INTM_PRECOMANDA                          ,"+
			"       INTM_BOTOTPV                             ,"+
			"       INTM_IMPRESCUINA                         ,"+
			"       INTM_IDTABLETALTATIQUET2                 ,"+
			"       INTM_IDTIQUETTABLET2                     ,"+
			"       INTM_MULTITIQUET                         ,"+
			"       INTM_CLIENT                              ,"+
			"       CURRENT_TIMESTAMP AS TIMESTAMP              "+
			"FROM INTERCANVITPVMOBIL                         "+
			"WHERE (INTM_IDTABLET <> "+params.getIdTablet()+"    OR INTM_DETALL <="+params.getUltimIntercanviInicial()+")"+
			"   AND INTM_DETALL > "+params.getUltimIntercanvi().toString()+
			"   AND INTM_ACCIO <> 'IMPRIMIRCUINA'              "+
			"ORDER BY INTM_DETALL                            ";

		try {
			// Executem la sentencia
			ResultSet rs = mySQLAccess.query(sql);
			if (rs != null) {
				if (rs != null) {
					// After the loop these variables hold the last row's values, which is the
					// highest INTM_DETALL because of the ORDER BY.
					String ultimaActualitzacio = null;
					Integer intercanvi = null;
					try {
						while (rs.next()) {
							ultimaActualitzacio = MySQLAccess.getStringNotNull(rs, "TIMESTAMP");
							intercanvi = MySQLAccess.getInt(rs, "INTM_DETALL");
							Intercanvi intercanviObj = new Intercanvi();  
				            intercanviObj.populate(rs);
				            intercanvis.add(intercanviObj);
						}
						// Stays null when no rows came back, so Params is left unchanged.
						if (ultimaActualitzacio != null) {
							// Guardem a params la data de la ultima actualitzacio
							params.setUltimaActualitzacio(ultimaActualitzacio);
							
							// The mark only moves forward, and it moves before any action below is
							// replayed. A row whose replay later fails or is skipped is not
							// fetched again.
							if (intercanvi > params.getUltimIntercanvi()) {
								params.setUltimIntercanvi(intercanvi);
							}
						}
						
					} catch (Exception e) {
						// If reading fails midway, the rows collected so far are still replayed
						// below, but the mark is not advanced. The next run fetches those rows
						// again.
						Log.e("prigestATablet", e.getMessage());	
					}
				}
			}

		} catch (Exception e) {
			Log.e("TaulaDAO", e.getMessage());
		}
		
		String stringAccio;
		// Replays the fetched rows in server order, dispatching on INTM_ACCIO. Actions not matched
		// by any branch are ignored.
		for(Intercanvi intercanviAccio : intercanvis) {
			
			// Si es una ACTUALITZACIO s'ha de reiniciar l'app...
			stringAccio = intercanviAccio.getAccio();
			// These two actions change no local data; they only set the restart flag in Params to
			// "S".
			if ("ACTUALITZARARTICLE".equals(stringAccio) || "SINCROTOTAL".equals(stringAccio)) {
				// Forçamos el reinicio
				Params.getInstance().setForcarReinici("S");
			} else {
				// Es un canvi d'article
				if ("CANVIARTIQUET".equals(stringAccio)) {
					// CANVIARTIQUET adds or updates one ticket line. It is skipped when the table
					// is not found locally or has no dining room.
					Taula taula = new TaulaDAO().find(intercanviAccio.getIdTaula());
					if (taula == null || taula.getMenjador() == null) {
						//Não tem, ou faz nada, ou é uma comanda externa
					} else {
						// Tiquet
						TiquetDAO tiquetDAO = new TiquetDAO();
						// Applies only if the ticket is not marked deleted locally, its creating
						// tablet id is set, and the line id is non-null and non-zero.
						if (tiquetDAO.estaEsborrat(intercanviAccio.getIdTabletAltaTiquet(), intercanviAccio.getIdTiquetTablet()) == false 
								&& intercanviAccio.getIdTabletAltaTiquet() != null
								&& intercanviAccio.getIdTabletLinia() != null && intercanviAccio.getIdTabletLinia() != 0) {
							// Localizamos el tiquet
							Tiquet tiquet = tiquetDAO.find(intercanviAccio.getIdTabletAltaTiquet(), intercanviAccio.getIdTiquetTablet());
							Thread.yield();
							// Busquem la linia del tiquet
							DetallTiquet detallTiquet = detallTiquetDAO.find(intercanviAccio.getIdTabletAltaLinia(), intercanviAccio.getIdTabletLinia());
							Thread.yield();
							
							// A ticket missing here is created open ("O") with a null id. After
							// persist, its id is the one copied into the line at setIdTiquet.
							if (tiquet==null) {
								tiquet = new Tiquet();
								// Guardar tiquet
								tiquet.setId(null);
								tiquet.setIdTablet(intercanviAccio.getIdTabletAltaTiquet());
								tiquet.setIdTiquet(intercanviAccio.getIdTiquetTablet());
								tiquet.setIdTaula(intercanviAccio.getIdTaula());
								tiquet.setDetallsTiquet(null);
								tiquet.setEstat("O");
								tiquet.setUltimPlatCuina(0);
								tiquet.setIdText("");
								tiquet.setIdOperari(intercanviAccio.getIdOperari());
								tiquet.setPrecomanda("S".equals(intercanviAccio.getPrecomanda()));
								// If tiquet does not exist... 
								tiquetDAO.persist(tiquet);
								Thread.yield();
							}
							
							// An existing line is reused, so a repeated change overwrites that
							// same line instead of adding a new one.
							if (detallTiquet == null) {
								detallTiquet = new DetallTiquet();
							}
							
							detallTiquet.setIdTablet(intercanviAccio.getIdTabletAltaLinia());
							detallTiquet.setIdDetallTiquet(intercanviAccio.getIdTabletLinia());
							detallTiquet.setIdTiquet(tiquet.getId());
							detallTiquet.setIdArticle(intercanviAccio.getIdArticle());
							
							// The group is always looked up for the current terminal's button
							// panel, but it is used only when the row has no button (null or 0);
							// otherwise the sending tablet's button wins.
							Integer idGrupTPV = null;
							// Hay que buscar el grupTPV del article...
							idGrupTPV = new GrupTPVDAO().findIDGrupTPV(intercanviAccio.getIdArticle(), Params.getInstance().getTerminalActual().getIdBotonera());
							Thread.yield();
							if (intercanviAccio.getBotoTpv()==null || intercanviAccio.getBotoTpv()==0) {
								detallTiquet.setIdGrupTPV(idGrupTPV);
							} else {
								detallTiquet.setIdGrupTPV(intercanviAccio.getBotoTpv());
							}
							detallTiquet.setIdFamilia(intercanviAccio.getGrupTpvArticle());
	
							detallTiquet.setDescripcio(intercanviAccio.getTextArticle());
							detallTiquet.setQuantitat(intercanviAccio.getQuantitat());
							detallTiquet.setPreu(intercanviAccio.getPreu());
							detallTiquet.setNTarifa(intercanviAccio.getNTarifa());
							detallTiquet.setOrdrePlat(intercanviAccio.getNPlat());
							detallTiquet.setIdOperari(intercanviAccio.getIdOperari()); 
							detallTiquet.setOrdreCadira(intercanviAccio.getNCadira());
							detallTiquet.setAparcat(true);
							// A null invitation means false; otherwise only the exact value "S"
							// gives true.
							if (intercanviAccio.getInvitacio()==null) {
								detallTiquet.setInvitacio(false);
							} else {
								detallTiquet.setInvitacio(intercanviAccio.getInvitacio().equals("S"));
							}
							detallTiquet.setDescompte(intercanviAccio.getDescompte());
							detallTiquet.setComprovantImpres(false);								
							
							// The line is saved here only when getArticle returns non-null.
							// Complements are deserialised unless the article type is A11.
							// Combined items are deserialised when INTM_ARTICLEGUIO has text, and
							// both fields must be non-null for trim.
							if (detallTiquet.getArticle() != null) {
								// Segons el tipus d'article
								if (detallTiquet.getArticle().getTipus().equals("A09")) {
									// Descripcio
									detallTiquet.setDescripcio(intercanviAccio.getTextArticle());
								}
								
								// Passem a guardar el tiquet
								detallTiquetDAO.persist(tiquet, detallTiquet, false, false, "", "", null, 0, 0);
								Thread.yield();
	
								if (intercanviAccio.getComplements().trim().length() != 0 && !detallTiquet.getArticle().getTipus().equals("A11")) {
									(new SerialitzadorComplements()).deserialitzar(intercanviAccio.getComplements(), detallTiquet);
								}
								if (intercanviAccio.getArticleGuio().trim().length() != 0) {
									(new SerialitzadorCombinats()).deserialitzar(intercanviAccio.getArticleGuio(), tiquet, detallTiquet);
								}
							}
	
							// Prioritari si estem fent un menu sincronitzat
							if (intercanviAccio.getPare() != null && intercanviAccio.getPare() != 0) {
							    // A non-zero Pare marks the line as part of a menu section. The
							    // section line is looked up by PareTablet plus Pare, and the whole
							    // branch is skipped if it is absent.
							    DetallTiquet seccioMenu = detallTiquetDAO.find(intercanviAccio.getPareTablet(),intercanviAccio.getPare());
								Thread.yield();
								if (seccioMenu != null) {
									detallTiquet.setIdLiniaMenuPare(intercanviAccio.getPare());
									detallTiquet.setIdMenuPareTablet(intercanviAccio.getPareTablet());
									
									// Combinat
							        Combinat combinatSeleccionat = new CombinatDAO().findArticleSecundari(seccioMenu.getIdArticle(), detallTiquet.getIdArticle());
									CombinatTiquetDAO combinatTiquetDAO = new CombinatTiquetDAO();
									CombinatTiquet combinatTiquet = new CombinatTiquet();
	
									// Starts from the line's existing combinat id, so a re-sent
									// change targets the same CombinatTiquet record.
									combinatTiquet.setId(detallTiquet.getIdCombinatTiquet());
									combinatTiquet.setIdTiquet(seccioMenu.getIdTiquet());
									combinatTiquet.setIdDetallTiquet(seccioMenu.getId());
									// The Combinat id and price variation are set only when a
									// Combinat matches the section's article and this line's
									// article.
									if (combinatSeleccionat != null) {
										combinatTiquet.setIdCombinat(combinatSeleccionat.getId());
										combinatTiquet.setVariacioPreu(combinatSeleccionat.getVariacioPreu());
									}
									combinatTiquet.setSeleccionat(true);
									// intValue truncates the quantity; for example, 1.5 becomes 1.
									combinatTiquet.setQuantitatMenu(detallTiquet.getQuantitat().intValue());
									combinatTiquet.setNivellMenu(detallTiquet.getOrdrePlat());
	
									combinatTiquet.setAparcat(true);
	
									// Persisted first so its id exists to link the line to it just
									// below.
									combinatTiquetDAO.persist(combinatTiquet);
	
									detallTiquet.setIdCombinatTiquet(combinatTiquet.getId());
									detallTiquetDAO.persist(tiquet, detallTiquet, false, false, "", "", null, 0, 0);
									
									// Esborrem les linies del secundari que ja tingues
						            ComplementTiquetDAO complementTiquetDAO = new ComplementTiquetDAO();
									// Clears the complements already stored on the section for
									// this combinat. Each complement of this line is then copied
									// onto the section with a null id, so it is stored as a new
									// row.
									complementTiquetDAO.delete(seccioMenu.getId(), combinatTiquet.getId());
	
									// Just abans de guardar...
									BigDecimal preuComplement = new BigDecimal("0.0");
									for(ComplementTiquet complementTiquet : complementTiquetDAO.list(detallTiquet.getId())) {
										complementTiquet.setId(null);
										// Relacionada a la linia pare que es la seccio
										complementTiquet.setIdDetallTiquet(seccioMenu.getId());
										// Relacionada al combinat
										complementTiquet.setIdCombinatTiquet(combinatTiquet.getId());
										complementTiquetDAO.persist(complementTiquet);
									}
									// Actualitzar preu combinat
									if (combinatTiquet.getVariacioPreu() != null) {
										combinatTiquet.setVariacioPreu(combinatTiquet.getVariacioPreu().add(preuComplement));
									} else {
										combinatTiquet.setVariacioPreu(preuComplement);
									}
									// Actualitzar
									combinatTiquetDAO.persist(combinatTiquet);
								}
							}
						}
						
					}
					
				} else if ("ELIMINARARTICLE".equals(stringAccio)) {
					// ELIMINARARTICLE deletes the line only when both the line and its ticket
					// exist locally, then deletes the line's combinat if it has one.
					DetallTiquet detallTiquet = detallTiquetDAO.find(intercanviAccio.getIdTabletAltaLinia(), intercanviAccio.getIdTabletLinia());
					Thread.yield();
					
					Tiquet tiquet = new TiquetDAO().find(intercanviAccio.getIdTabletAltaTiquet(), intercanviAccio.getIdTiquetTablet());
					Thread.yield();
					
					if (tiquet != null && detallTiquet != null) {
						DetallTiquetDAO detallTiquetDAO1 = new DetallTiquetDAO(); 
						detallTiquetDAO1.delete(tiquet, detallTiquet, false, false, "", "", null);
						
						if (detallTiquet.getIdCombinatTiquet() != null && detallTiquet.getIdCombinatTiquet() != 0) {
							CombinatTiquetDAO combinatTiquetDAO1 = new CombinatTiquetDAO();
							// Desencadenar per esborrar els filles
							combinatTiquetDAO1.delete(detallTiquet.getIdCombinatTiquet());
						}
					}
					
				} else if (("ELIMINARTIQUET".equals(stringAccio)) || ("COBRAR".equals(stringAccio))) {

					// Tiquet
					Tiquet tiquet = new TiquetDAO().find(intercanviAccio.getIdTabletAltaTiquet(), intercanviAccio.getIdTiquetTablet());
					Thread.yield();
					
					if (tiquet != null) {
						TiquetDAO tiquetDAO1 = new TiquetDAO();
						// ELIMINARTIQUET and COBRAR both remove the ticket. On failure there are
						// up to five retries 500 ms apart, so at most six attempts and about 2.5 s
						// of waiting; the outcome is not checked afterwards.
						boolean ok = tiquetDAO1.delete(tiquet, false, false, true, "");
						if (!ok) {
							// Retry
							int retry = 5;
							do {
								retry--;
								Utils.sleep(500);
								ok = tiquetDAO1.delete(tiquet, false, false, true, "");
							} while (ok==false && retry!=0);
						}
						Thread.yield();
					}
					
				} else if ("IMPRIMIRTIQUET".equals(stringAccio)) {

					// Tiquet
					Tiquet tiquet = new TiquetDAO().find(intercanviAccio.getIdTabletAltaTiquet(), intercanviAccio.getIdTiquetTablet());
					Thread.yield();
					
					if (tiquet != null) {
						// IMPRIMIRTIQUET changes only the ticket state, to "C".
						tiquet.setEstat("C");
						new TiquetDAO().update(tiquet);
						Thread.yield();
					}
					
				} else if ("IMPRIMIRCUINAPENDENT".equals(stringAccio)) {

					// Tiquet
					Tiquet tiquet = new TiquetDAO().find(intercanviAccio.getIdTabletAltaTiquet(), intercanviAccio.getIdTiquetTablet());
					Thread.yield();
					
					if (tiquet != null) {
						// Sets the kitchen-print-pending flag on the ticket; no print is sent from
						// here.
						tiquet.setImpressioPendent(true);
						new TiquetDAO().update(tiquet);
						Thread.yield();
					}
					
				} else if ("CONFIRMARPRE".equals(stringAccio)) {

					// Tiquet
					Tiquet tiquet = new TiquetDAO().find(intercanviAccio.getIdTabletAltaTiquet(), intercanviAccio.getIdTiquetTablet());
					Thread.yield();
					
					// The update is written only when the ticket is currently a pre-order.
					if (tiquet != null && tiquet.isPrecomanda()) {
						tiquet.setPrecomanda(false);
						new TiquetDAO().update(tiquet);
						Thread.yield();
					}
					
				} else if ("AVISPLATCUINA".equals(stringAccio) || "AVISPLATCUINATABLET".equals(stringAccio)) {
					// Tiquet
					Tiquet tiquet = new TiquetDAO().find(intercanviAccio.getIdTabletAltaTiquet(), intercanviAccio.getIdTiquetTablet());
					Thread.yield();
					
					if (tiquet != null) {
						// Stores the course number carried in INTM_NPLAT as the ticket's last
						// kitchen course.
						tiquet.setUltimPlatCuina(intercanviAccio.getNPlat());
						new TiquetDAO().update(tiquet);
						Thread.yield();
					}
					
				} else if ("DESCOMPTETIQUET".equals(stringAccio)) {
					Tiquet tiquet = new TiquetDAO().find(intercanviAccio.getIdTabletAltaTiquet(), intercanviAccio.getIdTiquetTablet());
					Thread.yield();
					if (tiquet != null) {
						// The discount button code and the discount value come from separate
						// columns of the row.
						tiquet.setIdDte(intercanviAccio.getDescompteCodiBoto());
						tiquet.setDte(intercanviAccio.getDescompte());
						new TiquetDAO().update(tiquet);
						Thread.yield();
					}
					
					// Si es el mateix l'actualitzem
					Tiquet tiquetActual = Params.getInstance().getTiquetActual();
					// If the ticket open on this tablet matches by creating tablet and ticket id,
					// Params gets the reloaded copy so the screen shows the new values. If the
					// ticket was not found locally, tiquet is null and the current ticket becomes
					// null.
					if (tiquetActual!=null && tiquetActual.getIdTablet().equals(intercanviAccio.getIdTabletAltaTiquet()) && tiquetActual.getIdTiquet().equals(intercanviAccio.getIdTiquetTablet())) {
						// El mateix tiquet
						Params.getInstance().setTiquetActual(tiquet);
					}
				} else if ("COMENSALS".equals(stringAccio)) {
					Tiquet tiquet = new TiquetDAO().find(intercanviAccio.getIdTabletAltaTiquet(), intercanviAccio.getIdTiquetTablet());
					Thread.yield();
					if (tiquet != null) {
						// INTM_QUANTITAT carries the diner count here; intValue truncates it.
						tiquet.setComensals(intercanviAccio.getQuantitat().intValue());
						new TiquetDAO().update(tiquet);
						Thread.yield();
					}
					// Si es el mateix l'actualitzem
					Tiquet tiquetActual = Params.getInstance().getTiquetActual();
					if (tiquetActual!=null && tiquetActual.getIdTablet().equals(intercanviAccio.getIdTabletAltaTiquet()) && tiquetActual.getIdTiquet().equals(intercanviAccio.getIdTiquetTablet())) {
						// El mateix tiquet
						Params.getInstance().setTiquetActual(tiquet);
					}
					
				} else if ("CANVIARCLIENT".equals(stringAccio)) {
					Tiquet tiquet = new TiquetDAO().find(intercanviAccio.getIdTabletAltaTiquet(), intercanviAccio.getIdTiquetTablet());
					Thread.yield();
					if (tiquet != null) {
						// The client id comes from INTM_CLIENT; the current-ticket refresh below
						// follows the same rule as the discount case.
						tiquet.setIdClient(intercanviAccio.getIdClient());
						new TiquetDAO().update(tiquet);
						Thread.yield();
					}
					// Si es el mateix l'actualitzem
					Tiquet tiquetActual = Params.getInstance().getTiquetActual();
					if (tiquetActual!=null && tiquetActual.getIdTablet().equals(intercanviAccio.getIdTabletAltaTiquet()) && tiquetActual.getIdTiquet().equals(intercanviAccio.getIdTiquetTablet())) {
						// El mateix tiquet
						Params.getInstance().setTiquetActual(tiquet);
					}
					
				} else if ("NUMEROFITXA".equals(stringAccio)) {
					Tiquet tiquet = new TiquetDAO().find(intercanviAccio.getIdTabletAltaTiquet(), intercanviAccio.getIdTiquetTablet());
					Thread.yield();
					if (tiquet != null) {
						// INTM_QUANTITAT carries the token number here, truncated by intValue.
						tiquet.setNumeroFitxa(intercanviAccio.getQuantitat().intValue());
						new TiquetDAO().update(tiquet);
						Thread.yield();
					}
					// Si es el mateix l'actualitzem
					Tiquet tiquetActual = Params.getInstance().getTiquetActual();
					if (tiquetActual!=null && tiquetActual.getIdTablet().equals(intercanviAccio.getIdTabletAltaTiquet()) && tiquetActual.getIdTiquet().equals(intercanviAccio.getIdTiquetTablet())) {
						// El mateix tiquet
						Params.getInstance().setTiquetActual(tiquet);
					}
					
				} else if ("ACTUALITZARPERMISOS".equals(stringAccio)) {
					// Permissions are resynced over the same open connection before it is closed
					// in proces.
					new NoPermisDAO().sync(mySQLAccess, null);
					Thread.yield();
				} else if ("AJUNTARTAULES".equals(stringAccio)) {
					Integer idTaula1 = intercanviAccio.getIdTaula();
					Integer idTaula2 = intercanviAccio.getIdTaula2();
					TaulaDAO taulaDAO = new TaulaDAO();
					Taula taula1 = taulaDAO.find(idTaula1);
					Taula taula2 = taulaDAO.find(idTaula2);
					// Both tables are looked up by id from INTM_IDTAULA and INTM_IDTAULA2 and
					// passed to ajuntarTaula without a null check.
					taulaDAO.ajuntarTaula(taula1, taula2, false);
					Thread.yield();
				} else if ("CANVIOPERARITIQUET".equals(stringAccio)) {
					Tiquet tiquet = new TiquetDAO().find(intercanviAccio.getIdTabletAltaTiquet(), intercanviAccio.getIdTiquetTablet());
					Thread.yield();
					if (tiquet != null) {
						// The new operator id travels in INTM_IDTABLETPARAM, not in INTM_OPERARI.
						Integer idOperari = intercanviAccio.getIdTabletParam();
						tiquet.setIdOperari(idOperari);
						new TiquetDAO().update(tiquet);
						Thread.yield();
					}
					// Si es el mateix l'actualitzem
					Tiquet tiquetActual = Params.getInstance().getTiquetActual();
					if (tiquetActual!=null && tiquetActual.getIdTablet().equals(intercanviAccio.getIdTabletAltaTiquet()) && tiquetActual.getIdTiquet().equals(intercanviAccio.getIdTiquetTablet())) {
						// El mateix tiquet
						Params.getInstance().setTiquetActual(tiquet);
					}
				} else if ("FRACCIONAMENTTIQUET".equals(stringAccio)) {
					Tiquet tiquet = new TiquetDAO().find(intercanviAccio.getIdTabletAltaTiquet(), intercanviAccio.getIdTiquetTablet());
					Thread.yield();
					if (tiquet != null) {
						// FRACCIONAMENTTIQUET only sets the locked flag on the ticket.
						tiquet.setBloquejat(true);
						new TiquetDAO().update(tiquet);
						Thread.yield();
					}
					// Si es el mateix l'actualitzem
					Tiquet tiquetActual = Params.getInstance().getTiquetActual();
					if (tiquetActual!=null && tiquetActual.getIdTablet().equals(intercanviAccio.getIdTabletAltaTiquet()) && tiquetActual.getIdTiquet().equals(intercanviAccio.getIdTiquetTablet())) {
						// El mateix tiquet
						Params.getInstance().setTiquetActual(tiquet);
					}
				}
			}
		}
		
		// Sent whenever at least one row was fetched, whether or not any branch above changed
		// local data.
		if (intercanvis.size()>0) {
			// Missatge SYNCPERIODICA_MSG
			sendMessage(syncService, SYNCPERIODICA_MSG);
		}
		
	}
	
	// **********************************************************************************************************
	// set isTest
	// **********************************************************************************************************
	public static boolean isTest() {
		return test;
	}
	// **********************************************************************************************************
	// set test
	// **********************************************************************************************************
	public static void setTest(boolean _test) {
		// Setting true makes the next proces run the round-trip test even when a high-water mark
		// is already stored.
		test = _test;
	}
	// **********************************************************************************************************
    // getBroadcastAddress
	// **********************************************************************************************************
    private static InetAddress getBroadcastAddress() throws IOException {
        // Reads the Wi-Fi DHCP data of the application context to work out the subnet broadcast
        // address used for the "DADES" datagram.
        WifiManager wifi = (WifiManager) MyApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // DhcpInfo packs the first octet into the lowest byte, so byte k is taken from bits 8k
            // upward; quads[0] becomes 192 in the example above.
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }
}
