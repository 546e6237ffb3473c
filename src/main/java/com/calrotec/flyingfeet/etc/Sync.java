/*
 * Pulls data from a MySQL server into the tablet's local database on background threads and
 * reports each outcome to the caller's Handler as one of the integer codes declared here.
 * initialSync refreshes operators, terminals, parameters, notices and tickets, checks the server
 * clock and then tests the licence. tiquetsSync repeats only the ticket and exchange-counter part.
 * totalSync starts initialSync and then, on its own thread, reloads the full catalogue for the
 * configured terminals. All of them share state through the Params singleton, and initialSync can
 * first fill in the server settings by a UDP broadcast when no server host is stored.
 */
package com.calrotec.flyingfeet.etc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.calrotec.flyingfeet.MyApplication;
import com.calrotec.flyingfeet.model.ArticleDAO;
import com.calrotec.flyingfeet.model.BotoAvisDAO;
import com.calrotec.flyingfeet.model.BotoCobramentDAO;
import com.calrotec.flyingfeet.model.BotoneraDAO;
import com.calrotec.flyingfeet.model.ClientDAO;
import com.calrotec.flyingfeet.model.CodiBarresDAO;
import com.calrotec.flyingfeet.model.CombinatDAO;
import com.calrotec.flyingfeet.model.ComplementDAO;
import com.calrotec.flyingfeet.model.ComptadorDAO;
import com.calrotec.flyingfeet.model.DescompteDAO;
import com.calrotec.flyingfeet.model.DetallBotoAvisDAO;
import com.calrotec.flyingfeet.model.DetallComplementDAO;
import com.calrotec.flyingfeet.model.ExTarifaFranjaHorariaDAO;
import com.calrotec.flyingfeet.model.FlyLogDAO;
import com.calrotec.flyingfeet.model.GrupTPVDAO;
import com.calrotec.flyingfeet.model.HorariBotoneraDAO;
import com.calrotec.flyingfeet.model.IntercanviDAO;
import com.calrotec.flyingfeet.model.MenjadorDAO;
import com.calrotec.flyingfeet.model.NoPermisDAO;
import com.calrotec.flyingfeet.model.OperariDAO;
import com.calrotec.flyingfeet.model.OperariTaulaDAO;
import com.calrotec.flyingfeet.model.ParamsPrigestDAO;
import com.calrotec.flyingfeet.model.PuntDeVendaTerminalsDAO;
import com.calrotec.flyingfeet.model.PuntVendaDAO;
import com.calrotec.flyingfeet.model.TabletDAO;
import com.calrotec.flyingfeet.model.TaulaDAO;
import com.calrotec.flyingfeet.model.Terminal;
import com.calrotec.flyingfeet.model.TerminalDAO;
import com.calrotec.flyingfeet.model.TextAvisDAO;
import com.calrotec.flyingfeet.model.TiquetDAO;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Sync {

    /**
     * Message codes sent to the Handler through Utils.sendMessage. PROGRESS is also used inside
     * the sync threads as the failure state that maps to ERROR, while END used that way maps to
     * ERRORTPV.
     */
    public static final int NAME = 0;
    public static final int PROGRESS = 1;
    public static final int END = 2;
    public static final int ERROR = 3;
    public static final int ERRORTPV = 4;
    public static final int ENDTOTAL = 5;

    /**
     * Returns null when the tablet has no id, otherwise the already started worker thread. Its
     * result reaches the caller only as a final END, ERROR or ERRORTPV message on the handler.
     */
    public static Thread initialSync(final Handler handler) {

        FlyLogDAO flylog = new FlyLogDAO();
        flylog.log("INITIAL SYNC", "", true);

        // A tablet id of 0 stops the sync before any thread starts, and no message is sent to the
        // handler, so the caller must check for the null return.
        if (Params.getInstance().getIdTablet() == 0) {
            return null;
        }

        Runnable runnable = new Runnable()  {

            @Override
            public void run() {

                Params params = Params.getInstance();

                // With no server host stored, autoConfig tries to discover one on the local
                // network before MySQLAccess connects, so a first run can work without manual
                // setup.
                if ("".equals(params.getServidorHost())) {
                    autoConfig();
                }
 
                // Clears the last MySQL error so that only errors from this run are left in
                // Params.
                params.setMySQLUltimError("");

                boolean valid = false;

                MySQLAccess mySQLAccess = new MySQLAccess();

                Integer idTerminal = params.getIdTerminalActual();
                if (idTerminal == null) {
                    idTerminal = 0;
                }

                int estatSync = PROGRESS;

                // Polls connectivity once a second for up to five seconds, then checks once more,
                // so an offline tablet fails after about five seconds with ERROR.
                int nSegons = 0;
                while (nSegons < 5) {
                    if (Utils.getInstance().isOnline()) {
                        break;
                    }
                    Utils.sleep (1000);
                    nSegons++;
                }
                if (Utils.getInstance().isOnline()) {
                    // HI HA CONNEXIÓ!!!

                    valid = mySQLAccess.connect();
                    if (valid) {

                        TabletDAO tabletDAO = new TabletDAO();

                        if (SyncPeriodica.tabletAPrigest(mySQLAccess, true)) {
                            Utils.sleep(5000);
                        }

                        // SI NO HI HA INTERCANVIS LOCALS ES TORNA A CREAR LA TAULA INTERCANVI
                        if (new IntercanviDAO().list().size() == 0) {
                            DbHelper dbHelper = DbHelper.getInstance();
                            SQLiteDatabase db = dbHelper.getReadableDatabase();
                            db.execSQL("DROP TABLE INTERCANVI");
                            String sql = "CREATE TABLE INTERCANVI(ID INTEGER PRIMARY KEY AUTOINCREMENT, DATAHORA TEXT, IDTABLET INTEGER, IDTABLETALTATIQUET INTEGER, IDTIQUETTABLET INTEGER, IDTABLETALTALINIA INTEGER, IDTABLETLINIA INTEGER, ACCIO TEXT, ESTAT TEXT, IDTAULA INTEGER, QUANTITAT DECIMAL, IDARTICLE TEXT, PREU DECIMAL, IDOPERARI INTEGER, IDTERMINAL INTEGER, COMPLEMENTS TEXT, IDTABLETPARAM INTEGER, ARTICLEGUIO TEXT, NPLAT INTEGER, GRUPTPVARTICLE INTEGER, COBRAMENT TEXT, TEXTARTICLE TEXT, INVITACIO TEXT, DESCOMPTE DECIMAL, IDTAULA2 INTEGER, IMPRESCUINA TEXT, DESCOMPTECODIBOTO INTEGER, PARE INTEGER, NTARIFA TEXT, PUNTDEVENDA INTEGER, PARETABLET INTEGER, NCADIRA INTEGER, TIPUSACCIO TEXT, OBSERVACIONS TEXT, PRECOMANDA TEXT, BOTOTPV INTEGER, IDTABLETALTATIQUET2 INTEGER, IDTIQUETTABLET2 INTEGER, MULTITIQUET TEXT, IDTABLETORIGEN INTEGER, IDTABLETLINIAORIGEN INTEGER, IDCLIENT INTEGER)";
                            db.execSQL(sql);
                        }

                        // Each DAO sync runs only if every earlier one returned true, so the first
                        // failure skips the rest and the run ends with ERROR. The handler is
                        // passed so each DAO can report its own progress.
                        if (valid) {
                            valid = new PuntVendaDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new OperariDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new OperariTaulaDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new TerminalDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new PuntDeVendaTerminalsDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new ParamsPrigestDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new NoPermisDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new ComptadorDAO().sync(mySQLAccess);
                        }
                        if (valid) {
                            valid = tabletDAO.sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new TextAvisDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new BotoAvisDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new DetallBotoAvisDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            // Compares the server's newest exchange id with the first id still
                            // waiting to be processed; 0 for the second value means nothing is
                            // pending.
                            Integer ultimIntercanvi = IntercanviDAO.getUltimIntercanvi(mySQLAccess);
                            Integer ultimIntercanviNoProcessat = IntercanviDAO.getUltimIntercanviNoProcessat(mySQLAccess);
                            // In this method, missing counters do not fail the run: valid stays
                            // true, the ticket sync and change marker are skipped, and the clock
                            // check still runs.
                            if ((ultimIntercanvi == null) || (ultimIntercanviNoProcessat == null)) {
                                estatSync = PROGRESS;
                            } else {
                                // A backlog of more than 50 makes the run end with ERRORTPV
                                // instead of syncing tickets. For example, newest 200 with first
                                // unprocessed 120 gives a gap of 80 and fails, while first
                                // unprocessed 160 gives 40 and continues.
                                if ((ultimIntercanviNoProcessat != 0) && (ultimIntercanvi - ultimIntercanviNoProcessat > 50)) {
                                    valid = false;
                                    estatSync = END;
                                } else {
                                    TiquetDAO tiquetDAO = new TiquetDAO();
                                    valid = tiquetDAO.sync(mySQLAccess, null, null);
                                    if (valid) {
                                        // Stores where local exchange tracking starts. With
                                        // nothing pending, it is the newest id; otherwise it is
                                        // one below the first pending id, so for a first pending
                                        // id of 120 it stores 119.
                                        if (ultimIntercanviNoProcessat == 0) {
                                            Params.getInstance().setUltimIntercanvi(ultimIntercanvi);
                                        } else {
                                            Params.getInstance().setUltimIntercanvi(ultimIntercanviNoProcessat - 1);
                                        }
                                        Params.getInstance().setUltimIntercanviInicial(ultimIntercanvi);
                                        estatSync = PROGRESS;
                                    } else {
                                        estatSync = PROGRESS;
                                    }
                                }
                                // Stored even when the ticket sync just failed, as long as both
                                // counters were read.
                                Params.getInstance().setUltimCanviPerFlyingFeet(getUltimCanviPerFlyingFeet(mySQLAccess));
                            }
                            // Reset to true first, so a false flag left by an earlier run is
                            // cleared; it also stays true when the server date cannot be read.
                            params.setDataCorrecta(true);
                            Date data2 = getServerDate(mySQLAccess);
                            if (data2 != null) {
                                Date data1 = new Date();
                                // Integer division truncates toward zero, so a 10 minute 59 second
                                // skew counts as 10 and passes, while 11 full minutes in either
                                // direction marks the date as incorrect.
                                long minuts = (data1.getTime() - data2.getTime()) / 60000;
                                if ((minuts > 10) || (minuts < -10)) {
                                    params.setDataCorrecta(false);
                                }
                            }
                            mySQLAccess.disconnect();
                        }
                    }
                } else {
                    // NO HI HA CONNEXIÓ!!!
                    estatSync = PROGRESS;
                }

                // A failed run sends ERRORTPV only for the exchange backlog case (estatSync END);
                // every other failure, including no connection, sends ERROR, and the licence test
                // is skipped.
                if (!valid) {
                    if (estatSync == PROGRESS) {
                        Utils.sendMessage(handler, ERROR, null);
                    } else {
                        Utils.sendMessage(handler, ERRORTPV, null);
                    }
                    return;
                }

                // Tries the licence test up to four times, one second apart. Result 0 marks the
                // licence valid, and 1 keeps a valid flag as it was. Any other result ends the run
                // with ERROR instead of END.
                int retornTest = Llicencies.test();
                int nIntents = 0;
                while ((retornTest != 0) && (nIntents < 3)) {
                    Utils.sleep(1000);
                    retornTest = Llicencies.test();
                    nIntents++;
                }
                if (retornTest == 0) {
                    Params.getInstance().setLlicencia(true);
                } else if (retornTest == 1) {
                    if (!Params.getInstance().isLlicencia()) {
                        Params.getInstance().setLlicencia(false);
                    }
                } else {
                    Utils.sendMessage(handler, ERROR, null);
                    return;
                }

                Utils.sendMessage(handler, END, null);

            }

        };
        Thread thread = new Thread(runnable);
        thread.start();
        return thread;

    }

    /**
     * Runs only the exchange counter check, the ticket sync, the change marker and the clock check
     * from initialSync, on its own thread, and returns null when the tablet has no id.
     */
    public static Thread tiquetsSync(final Handler handler) {

        FlyLogDAO flylog = new FlyLogDAO();
        flylog.log("TIQUETS SYNC", "", true);

        if (Params.getInstance().getIdTablet() == 0) {
            return null;
        }

        Runnable runnable = new Runnable()  {

            @Override
            public void run() {

                Params params = Params.getInstance();

                params.setMySQLUltimError("");

                boolean valid = false;

                MySQLAccess mySQLAccess = new MySQLAccess();

                int estatSync = PROGRESS;

                int nSegons = 0;
                while (nSegons < 5) {
                    if (Utils.getInstance().isOnline()) {
                        break;
                    }
                    Utils.sleep (1000);
                    nSegons++;
                }
                if (Utils.getInstance().isOnline()) {
                    // HI HA CONNEXIÓ!!!

                    valid = mySQLAccess.connect();
                    if (valid) {

                        Integer ultimIntercanvi = IntercanviDAO.getUltimIntercanvi(mySQLAccess);
                        Integer ultimIntercanviNoProcessat = IntercanviDAO.getUltimIntercanviNoProcessat(mySQLAccess);
                        // Unlike initialSync, missing counters here fail the run and send ERROR.
                        if ((ultimIntercanvi == null) || (ultimIntercanviNoProcessat == null)) {
                            valid = false;
                            estatSync = PROGRESS;
                        } else {
                            if ((ultimIntercanviNoProcessat != 0) && (ultimIntercanvi - ultimIntercanviNoProcessat > 50)) {
                                valid = false;
                                estatSync = END;
                            } else {
                                TiquetDAO tiquetDAO = new TiquetDAO();
                                valid = tiquetDAO.sync(mySQLAccess, null, null);
                                if (valid) {
                                    if (ultimIntercanviNoProcessat == 0) {
                                        Params.getInstance().setUltimIntercanvi(ultimIntercanvi);
                                    } else {
                                        Params.getInstance().setUltimIntercanvi(ultimIntercanviNoProcessat - 1);
                                    }
                                    Params.getInstance().setUltimIntercanviInicial(ultimIntercanvi);
                                    estatSync = PROGRESS;
                                } else {
                                    estatSync = PROGRESS;
                                }
                            }
                            params.setUltimCanviPerFlyingFeet(getUltimCanviPerFlyingFeet(mySQLAccess));
                            params.setDataCorrecta(true);
                            Date data2 = getServerDate(mySQLAccess);
                            if (data2 != null) {
                                Date data1 = new Date();
                                long minuts = (data1.getTime() - data2.getTime()) / 60000;
                                if ((minuts > 10) || (minuts < -10)) {
                                    params.setDataCorrecta(false);
                                }
                            }
                            mySQLAccess.disconnect();
                        }
                    }
                } else {
                    // NO HI HA CONNEXIÓ!!!
                    estatSync = PROGRESS;
                }

                if (!valid) {
                    if (estatSync == PROGRESS) {
                        Utils.sendMessage(handler, ERROR, null);
                    } else {
                        Utils.sendMessage(handler, ERRORTPV, null);
                    }
                    return;
                }

                Utils.sendMessage(handler, END, null);

            }

        };
        Thread thread = new Thread(runnable);
        thread.start();
        return thread;

    }

    /**
     * initialSync starts its own thread and returns without waiting for it, so both workers run at
     * the same time and both post final messages to the same handler.
     */
    public static Thread totalSync(final Handler handler) {

        FlyLogDAO flylog = new FlyLogDAO();
        flylog.log("TOTAL SYNC", "", true);

        initialSync(handler);

        // With a tablet id of 0, initialSync has already returned null, and this method also
        // returns null without starting a thread.
        if (Params.getInstance().getIdTablet() == 0) {
            return null;
        }

        Runnable runnable = new Runnable()  {

            @Override
            public void run() {

                Params params = Params.getInstance();

                params.setMySQLUltimError("");

                boolean valid = false;

                MySQLAccess mySQLAccess = new MySQLAccess();

                // Terminals are read from the local database, which initialSync's TerminalDAO sync
                // fills in. A null first id becomes 0, and the second terminal is optional.
                Integer idTerminal1 = Params.getInstance().getIdTerminal1();
                if (idTerminal1 == null) idTerminal1 = 0;
                Terminal terminal1 = new TerminalDAO().find(idTerminal1);
                Terminal terminal2 = null;
                if (Params.getInstance().getIdTerminal2() != null) {
                    terminal2 = new TerminalDAO().find(Params.getInstance().getIdTerminal2());
                }

                if (Utils.getInstance().isOnline()) {
                    if (mySQLAccess.connect()) {

                        // valid starts false and becomes true only through this block. Without a
                        // first terminal that has a botonera, every later step is skipped and
                        // ERROR is sent.
                        if (terminal1 != null) {
                            // QUE TINGUI ASSOCIADA UNA BOTONERA AMB LA QUE TREBALLAR
                            if (terminal1.getIdBotonera() != null) {
                                if (terminal2 == null) {
                                    valid = new BotoCobramentDAO().sync(mySQLAccess, handler, terminal1.getIdBotoneraCobrar(), null);
                                    if (valid) {
                                        valid = new GrupTPVDAO().sync(mySQLAccess, handler, true, terminal1.getIdBotonera(), null);
                                    }
                                    if (valid) {
                                        valid = new DescompteDAO().sync(mySQLAccess, handler, terminal1.getId(), null);
                                    }
                                } else {
                                    // With a second terminal, its botonera, charging botonera and
                                    // id are passed alongside the first terminal's, so one sync
                                    // covers both.
                                    valid = new BotoCobramentDAO().sync(mySQLAccess, handler, terminal1.getIdBotoneraCobrar(), terminal2.getIdBotoneraCobrar());
                                    if (valid) {
                                        valid = new GrupTPVDAO().sync(mySQLAccess, handler, true, terminal1.getIdBotonera(), terminal2.getIdBotonera());
                                    }
                                    if (valid) {
                                        valid = new DescompteDAO().sync(mySQLAccess, handler, terminal1.getId(), terminal2.getId());
                                    }
                                }
                            }
                        }

                        if (valid) {
                            valid = new PuntVendaDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new OperariDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new OperariTaulaDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new ParamsPrigestDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new NoPermisDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new ComptadorDAO().sync(mySQLAccess);
                        }
                        if (valid) {
                            valid = new TabletDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new TextAvisDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new BotoAvisDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new DetallBotoAvisDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new ExTarifaFranjaHorariaDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new CombinatDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new ArticleDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            // terminal1 cannot be null here, because valid can only be true after
                            // the terminal block ran with a non-null terminal1.
                            valid = new CodiBarresDAO().sync(mySQLAccess, handler, terminal1.getIdBotonera());
                        }
                        if (valid) {
                            valid = new ClientDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new BotoneraDAO().sync(mySQLAccess, handler, true);
                        }
                        if (valid) {
                            valid = new HorariBotoneraDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new MenjadorDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new TaulaDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new ComplementDAO().sync(mySQLAccess, handler);
                        }
                        if (valid) {
                            valid = new DetallComplementDAO().sync(mySQLAccess, handler);
                        }
                        // Saved only when every table synced, so a partial run does not move the
                        // total-update marker forward.
                        if (valid) {
                            Params.getInstance().setUltimaActualitzacioTotal(getUltimCanviPerFlyingFeet(mySQLAccess));
                        }

                        // Disconnects on both success and failure, as long as the connection was
                        // opened.
                        mySQLAccess.disconnect();
                    }
                }

                // A total sync reports success with ENDTOTAL rather than END and never sends
                // ERRORTPV.
                if (valid) {
                    Utils.sendMessage(handler, ENDTOTAL, null);
                } else {
                    Utils.sendMessage(handler, ERROR, null);
                }

            }

        };
        Thread thread = new Thread(runnable);
        thread.start();
        return thread;

    }

    /**
     * Reads the server's CURRENT_TIMESTAMP and parses it in the device's default time zone. A
     * failed query, an empty result or an unparseable value leaves the string empty or invalid, so
     * null is returned.
     */
    public static Date getServerDate(MySQLAccess mySQLAccess) {
        String sql;
        String dataHora;
        ResultSet rs;

        sql = "SELECT CURRENT_TIMESTAMP AS TIMESTAMP";
        rs = mySQLAccess.query(sql);
        dataHora = "";
        if (rs != null) {
            try {
                if (rs.next()) {
                    dataHora = MySQLAccess.getStringNotNull(rs, "TIMESTAMP");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        DateFormat format;
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date data = null;
        try {
            data = format.parse(dataHora);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns the server's single last-change marker as text, or an empty string when the query
     * fails or returns no row.
     */
    public static String getUltimCanviPerFlyingFeet(MySQLAccess mySQLAccess) {
        String dataFlyingFeet = "";
        String sql = "SELECT PAR2_ULTIMCANVIPERFLYINGFEET FROM PARAMETRES2";
        ResultSet rs = mySQLAccess.query(sql);
        if (rs != null) {
            try {
                if (rs.next()) {
                    dataFlyingFeet = MySQLAccess.getStringNotNull(rs, "PAR2_ULTIMCANVIPERFLYINGFEET");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return dataFlyingFeet;
    }

    private static InetAddress getBroadcastAddress() throws IOException {
        WifiManager wifi = (WifiManager) MyApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        // DhcpInfo holds addresses with the first octet in the lowest byte, so byte k is taken
        // from bits k*8 to k*8+7.
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }

    /**
     * Broadcasts an autoconfig request and waits up to five seconds for one encrypted JSON reply
     * naming the database connection. A timeout or other socket error is caught, both sockets are
     * closed, and Params is left unchanged.
     */
    private static void autoConfig() {
        DatagramSocket clientSocket = null;
        DatagramSocket serverSocket = null;
        try {
            // The request goes out from port 4407 to port 4407, and the reply is expected on port
            // 4408, so both ports must be free on the tablet.
            clientSocket = new DatagramSocket(4407);
            serverSocket = new DatagramSocket(4408);

            byte[] receiveData = new byte[2048];

            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);

            clientSocket.setBroadcast(true);

            String cmd = "autoconfig\n";
            byte[] sendData = cmd.getBytes();
            InetAddress ip = getBroadcastAddress();
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, ip, 4407);
            clientSocket.send(sendPacket);

            serverSocket.setSoTimeout(5000);
            serverSocket.receive(receivePacket);
            if (receivePacket.getLength() != 0) {
                // Only the received bytes are decoded; the rest of the 2048-byte buffer is
                // ignored, so a longer reply is cut short.
                String cadenaJSONEncriptada = new String(receivePacket.getData(), 0, receivePacket.getLength());

                String hostMySQL = null;
                String portMySQL = null;
                String database = null;
                String user = null;
                String password = null;

                String cadenaJSON = null;
                try {
                    Crypto crypto= new Crypto();
                    cadenaJSON = crypto.decrypt("YOUR_CRYPTO_KEY", cadenaJSONEncriptada);
                } catch (Exception e) {
                    // SI NO ES POT DESENCRIPTAR ES DESCARTA LA RESPOSTA
                }

                if (cadenaJSON != null && cadenaJSON.length() != 0) {

                    // The responding machine's address becomes the server host as soon as
                    // decryption gives text, even if the JSON parse below then fails.
                    Params.getInstance().setServidorHost(receivePacket.getAddress().getHostAddress());
                    Params.getInstance().setServidorPort("4407");

                    JSONObject jObject = null;
                    try {
                        jObject = new JSONObject(cadenaJSON);

                        // Each key is read in its own try, so a missing key (getString throws)
                        // leaves only that value null and the others are still applied.
                        try {
                            hostMySQL = jObject.getString("HOST");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            portMySQL = jObject.getString("PORT");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            database = jObject.getString("DATABASE");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            user = jObject.getString("USER");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            password = jObject.getString("PASSWORD");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A value from the reply overwrites the stored one. A missing value keeps
                        // any stored non-empty setting and falls back to a fixed default only when
                        // none is stored; the password default is an empty string.
                        if (hostMySQL != null) {
                            Params.getInstance().setDbHost(hostMySQL);
                        } else {
                            if ((Params.getInstance().getDbHost() == null) || (Params.getInstance().getDbHost().length() == 0)) {
                                Params.getInstance().setDbHost("localhost");
                            }
                        }
                        if (portMySQL != null) {
                            Params.getInstance().setDbPort(portMySQL);
                        } else {
                            if ((Params.getInstance().getDbPort() == null) || (Params.getInstance().getDbPort() == 0)) {
                                Params.getInstance().setDbPort("7707");
                            }
                        }
                        if (database != null) {
                            Params.getInstance().setDb(database);
                        } else {
                            if ((Params.getInstance().getDb() == null) || (Params.getInstance().getDb().length() == 0)) {
                                Params.getInstance().setDb("PRIGEST");
                            }
                        }
                        if (user != null) {
                            Params.getInstance().setDbUser(user);
                        } else {
                            if ((Params.getInstance().getDbUser() == null) || (Params.getInstance().getDbUser().length() == 0)) {
                                Params.getInstance().setDbUser("root");
                            }
                        }
                        if (password != null) {
                            Params.getInstance().setDbPassword(password);
                        } else {
                            if (Params.getInstance().getDbPassword() == null) {
                                Params.getInstance().setDbPassword("");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (clientSocket != null) {
                clientSocket.close();
            }
            if (serverSocket != null) {
                serverSocket.close();
            }
        }
    }

}
