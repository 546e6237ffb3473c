/*
 * Talks over a TCP socket to a bridge server, one text line per message, and the server passes SQL
 * on to the database whose host, port, name and credentials it is given. connect() reads an
 * unencrypted first line, appends it to keyBase to form the session key, then sends the database
 * details and expects OK. query() and update() each reconnect, run the ready() echo check and send
 * a Q or U command; after query(), rows are pulled with next() until it returns null. Row values
 * arrive Base64-encoded inside JSON objects, and the static getters decode them. Failures are
 * recorded through Params and logged rather than thrown.
 */
package com.calrotec.flyingfeet.etc;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBridge {


    public static final int CONNEXIO_ACTUAL = 0;
    public static final int CONNEXIO_WIFI = 1;
    public static final int CONNEXIO_MOBIL = 2;

    private int prioritatConnexio;
    /**
     * Prefix of the session key; connect() appends the server's first line to it.
     */
    private static String keyBase = "YOUR_KEY_BASE";

    /**
     * Every command after the key exchange is sent and read with this flag; only the first line
     * read in connect() travels plain.
     */
    private static final boolean ENCRIPTAT = true;
    /**
     * Milliseconds, used both as the connect timeout and as the socket read timeout, so a blocked
     * readLine throws after this long.
     */
    private static final int TIMEOUT = 25000;
    private static final int TIMEOUT1 = 25000;

    private Socket socket;
    private BufferedReader in;
    private PrintWriter out;
    /**
     * Session key, rebuilt on every connect(). Encrypted send and receive depend on it, so they
     * must run after connect() has set it.
     */
    private String KEY;

    private String myBridgeHostLocal;
    private Integer myBridgePortLocal;
    private String myBridgeHostRemot;
    private Integer myBridgePortRemot;
    private String mySqlHost;
    private Integer mySqlPort;
    private String mySqlDB;
    private String mySqlUser;
    private String mySqlPassword;


    Crypto crypto;

    public MyBridge(String myBridgeHostLocal, Integer myBridgePortLocal, String myBridgeHostRemot, Integer myBridgePortRemot, String mySqlHost, Integer mySqlPort, String mySqlDB, String mySqlUser, String mySqlPassword) {
        this.myBridgeHostLocal = myBridgeHostLocal;
        this.myBridgePortLocal = myBridgePortLocal;
        this.myBridgeHostRemot = myBridgeHostRemot;
        this.myBridgePortRemot = myBridgePortRemot;
        this.mySqlHost = mySqlHost;
        this.mySqlPort = mySqlPort;
        this.mySqlDB = mySqlDB;
        this.mySqlUser = mySqlUser;
        this.mySqlPassword = mySqlPassword;

        this.crypto = new Crypto();

        setPrioritatConnexio(CONNEXIO_ACTUAL);
    }

    // envia un codi aleatori i espera que el pont el retorni
    private boolean ready() {
        boolean retorn = false;

        Random r = new Random();
        String s = r.nextInt(1000000)+"";
        // nextInt(1000000) gives 0 to 999999, and the padding fixes the code at six digits, e.g.
        // 42 becomes 000042; the echo must match that exact text.
        s = String.format("%06d",Integer.valueOf(s));
        send("E" + s, ENCRIPTAT);
        try {
            // Lines other than the echo are skipped. The loop ends only on a match, on a null from
            // receive() after a timeout or a closed stream, or on an exception.
            do {
                String s1 = receive(ENCRIPTAT);
                if (s1 == null) {
                    Log.e("MyBridge.ready", "NOT READY");
                    return false;
                }
                if (s1.equals(s)) {
                    retorn = true;
                    break;
                }
            } while (true);
            Log.i("MyBridge.ready", "READY");
        } catch (Exception e) {
            Params.getInstance().setMySQLUltimError(e.getMessage());
            if (e.getMessage()!=null) {
                Log.e("MyBridge.ready", "NOT READY");
            }
        }
        return retorn;
    }

    /**
     * Null text sends nothing; errors are recorded and logged but not thrown, so callers get no
     * sign that a write failed.
     */
    private void send(String text, boolean encriptat) {
        try {
            if (text != null) {
                if (encriptat) {
                    out.println(crypto.encrypt(KEY,text));
                    out.flush();
                } else {
                    out.println(text);
                    out.flush();
                }
            }
        } catch (Exception e) {
                Params.getInstance().setMySQLUltimError(e.getMessage());
                if (e.getMessage()!=null) {
                    Log.i("MyBridge.send", e.getMessage());
                }
        }
    }

    // espera una línia fins a TIMEOUT1 intents d'1 ms
    private String receive(boolean encriptat) throws InterruptedException {
        int intents = TIMEOUT1;
        String retorn = null;
        try {
            do {
                // Checking ready() first keeps readLine from blocking on an empty buffer; a
                // partial line can still block it until the socket timeout.
                if (in.ready()) {
                    retorn  = in.readLine();
                    // readLine gives null when the stream has ended, and that null is returned the
                    // same way as a timeout.
                    if (retorn == null) break;
                    else if (encriptat) {
                        try {
                            // If decryption fails, the encrypted line is returned unchanged.
                            retorn  = crypto.decrypt(KEY, retorn);
                        } catch (Exception e) {
                            Params.getInstance().setMySQLUltimError(e.getMessage());
                            if (e.getMessage()!=null) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                // With TIMEOUT1 at 25000 and a 1 ms sleep per try, the wait lasts at least about
                // 25 seconds.
                if (intents == 0) {
                    retorn = null;
                    break;
                }
                Thread.sleep(1);
                intents--;
            } while (true);
        } catch (IOException io) {
            Params.getInstance().setMySQLUltimError(io.getMessage());
            io.printStackTrace();
        }
        return retorn;
    }

    public boolean connect() {
        return connect("L");
    }

    public boolean connect(String localORemot) {
        boolean retorn = false;
        // Any open socket is closed first, which also sends the D command over it.
        if (socket != null) disconnect();
        Exception error = null;

        try {
            socket = new Socket();
            socket.setSoTimeout(TIMEOUT);
            if (localORemot.equals("L")) {
                socket.connect(new InetSocketAddress(myBridgeHostLocal, myBridgePortLocal.intValue()), TIMEOUT);
            } else {
                socket.connect(new InetSocketAddress(myBridgeHostRemot, myBridgePortRemot.intValue()), TIMEOUT);
            }
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            out = new PrintWriter(socket.getOutputStream(), true);
        } catch (Exception e) {
            Params.getInstance().setMySQLUltimError(e.getMessage());
            socket = null;
            return false;
        }

        try {
            // The first line is read plain because no key exists yet.
            String s1 = receive(false);
            if (s1 == null) {
                socket = null;
                return false;
            }

            // Example: a first line of 123 gives a KEY of keyBase followed by 123.
            KEY = keyBase+s1;

            // Host, port, database, user and password go comma-joined in one encrypted C command,
            // and only the exact reply OK counts as connected.
            send("C " + mySqlHost + "," + mySqlPort.toString() + "," + mySqlDB + "," + mySqlUser + "," + mySqlPassword,true);
            s1 = receive(true);

            if (s1.equals("OK")) {
                Log.i("Connect", "OK");
                retorn = true;
            } else {
                Log.i("Connect", "ERROR");
            }
        } catch (Exception e) {
            error = e;
        }

        // After an exception, socket is cleared, so query() and update() stop. A reply other than
        // OK leaves socket set, and those methods test only socket, so they go on to ready().
        if (error!=null) {
            Params.getInstance().setMySQLUltimError(error.getMessage());
            socket = null;
            if (error.getMessage()!=null) {
                Log.i("MyBridge.connect", error.getMessage());
            } else {
                Log.i("MyBridge.connect", "Error en connexio");
            }
        }
        return retorn;
    }

    /**
     * Reconnects on each call and returns true once the Q command is handed to send(), without
     * reading any reply; the rows are then read with next() over the same open connection.
     */
    public boolean query(String select) {

        connect();
        if (socket == null) return false;
        if (!ready()) return false;

        try {
            Log.i("Query", select);
            send("Q " + select,ENCRIPTAT);
        } catch (Exception e) {
            Params.getInstance().setMySQLUltimError(e.getMessage());
            if (e.getMessage()!=null) {
                Log.e("MyBridge.query", e.getMessage());
            }
        }
        return true;
    }

    /**
     * Unlike query(), reads the reply itself: only the exact text OK gives true, while a timeout
     * (null), any other text or an exception give false. The connection stays open until the next
     * connect() or disconnect().
     */
    public boolean update(String sql) {
        boolean retorn = false;

        connect();
        if (socket == null) return false;
        if (!ready()) return false;

        try{
            Log.i("Update", sql);
            send("U " + sql,ENCRIPTAT);
            String resultat = receive(ENCRIPTAT);
            if (resultat == null) {
                Log.e("MyBridge.update","ERROR");
            } else if (resultat.equals("OK")) {
                retorn = true;
                Log.i("MyBridge.update","OK");
            } else {
                Log.e("MyBridge.update",resultat);
            }
        } catch (Exception e) {
            Params.getInstance().setMySQLUltimError(e.getMessage());
            if (e.getMessage()!=null) {
                Log.e("MyBridge.update", e.getMessage());
            }
        }
        return retorn;
    }

    /**
     * Reads one line per call: a JSON row, or null for a timeout, the EOQ end marker or an ERROR
     * reply, and only the log tells those three apart. With no socket it throws SQLException
     * instead.
     */
    public JSONObject next() throws InterruptedException, JSONException, SQLException {
        JSONObject retorn;

        if (socket == null) throw  new SQLException();
        String s1 = receive(ENCRIPTAT);

        if (s1 == null) {
            retorn = null;
            Log.e("MyBridge.next","NULL");
        } else if (s1.equals("EOQ")) {
            retorn = null;
            Log.i("MyBridge.next","EOQ");
        } else if (s1.equals("ERROR")) {
            retorn = null;
            Log.e("MyBridge.next","ERROR");
        } else {
            retorn = new JSONObject(s1);
        }

        return retorn;
    }

    /**
     * D is sent before the streams close. Each field is nulled after closing, so a later call
     * skips the close steps.
     */
    public void disconnect() {
        try {
            Log.i("Disconnect", "");
            send("D",ENCRIPTAT);

            if (in != null) {
                in.close();
                in = null;
            }

            if (out != null) {
                out.close();
                out = null;
            }

            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            Params.getInstance().setMySQLUltimError(e.getMessage());
            if (e.getMessage()!=null) {
                Log.i("MyBridge.disconnect", e.getMessage());
            }
        }
    }

    /**
     * Backslashes are doubled first so that the ones added next are not doubled again; e.g. l'hora
     * becomes l\'hora.
     */
    public static String  esc(String s) {
        s = s.replace("\\", "\\\\");
        s = s.replace("\"", "\\\"");
        s = s.replace("'","\\'");
        return s;
    }

    /**
     * Fields hold Base64 text that is decoded and then parsed, e.g. NDI= decodes to 42. A missing
     * field, bad Base64 or a bad number gives null. A missing field, whose JSONException message
     * contains No value for, is neither logged nor recorded.
     */
    public static Integer getInt(JSONObject json, String field) {
        Integer retorn;
        try {
            retorn = Integer.valueOf(new String(Base64.decode(json.getString(field).getBytes(),Base64.DEFAULT)));
        }
        catch (Exception e) {
            retorn = null;
            if (!e.toString().contains("No value for")) {
                Params.getInstance().setMySQLUltimError(e.getMessage());
                Log.e("JSON", e.toString());
            }
        }
        return retorn;
    }

    public static Long getLong(JSONObject json, String field) {
        Long retorn;
        try {
            retorn = Long.valueOf(new String(Base64.decode(json.getString(field).getBytes(),Base64.DEFAULT)));
        }
        catch (Exception e) {
            retorn = null;
            if (!e.toString().contains("No value for")) {
                Params.getInstance().setMySQLUltimError(e.getMessage());
                Log.e("JSON", e.toString());
            }
        }
        return retorn;
    }

    public static Double getDouble(JSONObject json, String field) {
        Double retorn;
        try {
            retorn = Double.valueOf(new String(Base64.decode(json.getString(field).getBytes(),Base64.DEFAULT)));
        }
        catch (Exception e) {
            retorn = null;
            if (!e.toString().contains("No value for")) {
                Params.getInstance().setMySQLUltimError(e.getMessage());
                Log.e("JSON", e.toString());
            }
        }
        return retorn;
    }

    public static BigDecimal getBigDecimal(JSONObject json, String field) {
        BigDecimal retorn;
        try {
            retorn = new BigDecimal(new  String(Base64.decode(json.getString(field).getBytes(),Base64.DEFAULT)));
        }
        catch (Exception e) {
            // Unlike the other getters, this one records the error through Params even for a
            // missing field; only the log line is skipped.
            Params.getInstance().setMySQLUltimError(e.getMessage());
            retorn = null;
            if (!e.toString().contains("No value for")) {
                Log.e("JSON", e.toString());
            }
        }
        return retorn;
    }

    public static String getString(JSONObject json, String field) {
        String retorn;
        try {
            // ISO-8859-1 maps each decoded byte to one char, so no byte sequence is rejected or
            // replaced.
            retorn = new String(Base64.decode(json.getString(field).getBytes(),Base64.DEFAULT),"ISO-8859-1");
        }
        catch (Exception e) {
            retorn = null;
            if (!e.toString().contains("No value for")) {
                Params.getInstance().setMySQLUltimError(e.getMessage());
                Log.e("JSON", e.toString());
            }
        }
        return retorn;
    }

    /**
     * Same decoding as getString, but a missing field or any decoding error yields an empty string
     * instead of null.
     */
    public static String getStringNotNull(JSONObject json, String field) {
        String retorn;
        try {
            if (json.getString(field) == null) return "";
            retorn = new String(Base64.decode(json.getString(field).getBytes(),Base64.DEFAULT),"ISO-8859-1");
        }
        catch (Exception e) {
            retorn = "";
            if (!e.toString().contains("No value for")) {
                Log.e("JSON", e.toString());
                Params.getInstance().setMySQLUltimError(e.getMessage());
            }
        }
        return retorn;
    }

    public static byte[] getBytes(JSONObject json, String field) {
        byte[] retorn;
        try {
            // Returns the decoded bytes with no charset step; null on any failure.
            retorn = Base64.decode(json.getString(field).getBytes(), Base64.DEFAULT);
        }
        catch (Exception e) {
            retorn = null;
            if (!e.toString().contains("No value for")) {
                Params.getInstance().setMySQLUltimError(e.getMessage());
                Log.e("JSON", e.toString());
            }
        }
        return retorn;
    }


    public int getPrioritatConnexio() {
        return prioritatConnexio;
    }

    public void setPrioritatConnexio(int prioritatConnexio) {
        this.prioritatConnexio = prioritatConnexio;
    }
}
