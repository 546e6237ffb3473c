/*
 * Client for a TCP bridge that runs MySQL commands on another host and sends replies back as
 * framed text messages. connect opens the socket and reads an unencrypted key suffix from the
 * peer, which it appends to KEY_PREFIX to form KEY. It then sends the database parameters and
 * expects "OK" in reply. After that, each command is a one-letter code followed by text (E echo, C
 * connect, Q query, U update, D disconnect); send writes it as one encrypted line, and receive
 * parses and decrypts each framed reply. query and update first call ready, and rows of a query
 * are then pulled with next until it returns null. The static get helpers Base64-decode single
 * column values out of each row object.
 */
package com.calrotec.flyingfeet.etc;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one bridge connection at a time: socket, in, out and KEY are shared by every instance
 * method and are replaced on each connect.
 */
public class MyBridge_2
{
    //==============================================================================================
    // Controla les connexions
    //==============================================================================================

    public static final int CONNEXIO_ACTUAL = 0;
    public static final int CONNEXIO_WIFI   = 1;
    public static final int CONNEXIO_MOBIL  = 2;

    /**
     * Only stored and returned by the accessors below; connect does not read it and picks the
     * endpoint from its own L/R argument instead.
     */
    private int prioritatConnexio;

    //==============================================================================================
    // Control de temps
    //==============================================================================================

    private static final int TIMEOUT  = 25 * 1000;
    /**
     * TIMEOUT above is not clock time but the number of idle passes receive makes, each with a 1
     * ms sleep, before returning null; TIMEOUT1 is in milliseconds and is given to the socket as
     * both its connect timeout and its read timeout.
     */
    private static final int TIMEOUT1 = 25 * 1000;

    //==============================================================================================
    // Paràmetres prefixats per defecte
    //==============================================================================================

    private static String KEY_PREFIX = "KEY_PREFIX_PLACEHOLDER";

    //==============================================================================================
    // Variables de control propies / internes (no modificar)
    //==============================================================================================

    private String KEY;
    /**
     * Every exchange uses this flag except the first message read in connect, which must arrive
     * unencrypted because it completes KEY.
     */
    private static final boolean ENCRIPTAT = true;
    /**
     * Created once in the constructor and always called with KEY, so connect must set KEY before
     * any encrypted send or receive.
     */
    Crypto crypto;

    //==============================================================================================
    // Control de la conexió
    //==============================================================================================

    private Socket      socket ;
    /**
     * Both streams are set by connect and set back to null by disconnect; send and receive expect
     * connect to have set them.
     */
    private PrintWriter out    ;
    private InputStream in     ;

    //==============================================================================================
    // Informacio de paràmetres
    //==============================================================================================

    private String  myBridgeHostLocal  ;
    /**
     * Local and remote bridge endpoints; connect picks one pair depending on its L/R argument.
     */
    private Integer myBridgePortLocal  ;
    private String  myBridgeHostRemot  ;
    private Integer myBridgePortRemot  ;
    /**
     * Database parameters are never used locally; connect joins them with commas, in the order
     * host, port, database, user, password, into the C command.
     */
    private String  mySqlHost          ;
    private Integer mySqlPort          ;
    private String  mySqlDB            ;
    private String  mySqlUser          ;
    private String  mySqlPassword      ;

    //==============================================================================================
    // Constructor
    //==============================================================================================

    public MyBridge_2(String myBridgeHostLocal,
                      Integer myBridgePortLocal,
                      String myBridgeHostRemot,
                      Integer myBridgePortRemot,
                      String mySqlHost,
                      Integer mySqlPort,
                      String mySqlDB,
                      String mySqlUser,
                      String mySqlPassword)
    {
        // Only stores the parameters; no network activity happens until connect is called.
        this.myBridgeHostLocal  = myBridgeHostLocal  ;
        this.myBridgePortLocal  = myBridgePortLocal  ;
        this.myBridgeHostRemot  = myBridgeHostRemot  ;
        this.myBridgePortRemot  = myBridgePortRemot  ;
        this.mySqlHost          = mySqlHost          ;
        this.mySqlPort          = mySqlPort          ;
        this.mySqlDB            = mySqlDB            ;
        this.mySqlUser          = mySqlUser          ;
        this.mySqlPassword      = mySqlPassword      ;
        this.crypto = new Crypto();

        setPrioritatConnexio(CONNEXIO_ACTUAL);
    }

    //==============================================================================================
    // Verifica que la connexió està preparada per rebre comandaments
    //==============================================================================================

    private boolean ready()
    {
        // Fa un echo amb un número aleatori per a veure que la connexió funciona

        String ordre = String.format("%06d", new Random().nextInt(1000000));

        // The token is six digits, zero-padded, so nextInt returning 4217 gives "004217" and the
        // command sent is "E004217".
        send("E" + ordre, ENCRIPTAT);

        // Espera fins que surt el echo

        while (true)
        {
            // Replies that differ from the token are discarded, so rows or answers left unread
            // from an earlier command are drained here before the next one is sent; the loop ends
            // only on a match, a null reply or an exception.
            String resposta = null;
            try
            {
                resposta = receive(ENCRIPTAT);
                if (resposta == null)
                {
                    Log.e("MyBridge.ready", "NOT READY");
                    return false;
                }
            }
            catch (Exception ee)
            {
                if (ee.getMessage() != null)
                    Log.e("MyBridge.ready", "NOT READY");
                return false;
            }

            // The peer must echo the bare digits, since ordre does not include the E prefix.
            if (resposta.equals(ordre))
                break;
        }

        Log.i("MyBridge.ready", "READY");
        return true;
    }

    //==============================================================================================
    // Envia un comandament
    //==============================================================================================

    private void send(String ordre, boolean encriptat)
    {
        // A null command is skipped without any error.
        if (ordre != null)
        {
            try
            {
                if (encriptat)
                {
                    out.println(crypto.encrypt(KEY, ordre));
                    out.flush();
                }
                else
                {
                    out.println(ordre);
                    out.flush();
                }
            }
            catch (Exception e)
            {
                // Write failures are only logged, so a caller learns that a command did not arrive
                // only when the following receive returns null or a wrong reply.
                if (e.getMessage() != null)
                    Log.i("MyBridge.send", e.getMessage());
            }
        }
    }

    //==============================================================================================
    // Rep un comandament
    //==============================================================================================

    private String receive(boolean encriptat) throws InterruptedException {
        // Polls available() instead of blocking, so an idle wait costs TIMEOUT passes of about 1
        // ms each. Once the first byte is there, the rest of the frame is read with blocking
        // reads, and those are bounded by the socket's TIMEOUT1 read timeout.
        for (int ms = 0; true; ms++) {
            try {
                if (in.available() == 0) {
                    if (ms == TIMEOUT)
                        return null;
                    Thread.sleep(1);
                } else {
                    // The first byte selects how the body is encoded: '*' means plain bytes and
                    // '%' means gzip-compressed bytes; any other value, including -1 at end of
                    // stream, returns null.
                    int protocol = in.read();
                    if (protocol != '*' && protocol != '%') {
                        // Protocol desconegut o final del stream
                        return null;
                    } else {
                        // Format:
                        // 1 byte:    PROTOCOL: '*' o '%'
                        // 4 bytes:   n = longitud dades
                        // n bytes:   string codificat

                        byte[] buffM = new byte[4];
                        in.read(buffM, 0, 4);
                        // The four length bytes are read big-endian, ByteBuffer's default order,
                        // so bytes 00 00 01 2C give m = 300.
                        int m = ByteBuffer.wrap(buffM).getInt();

                        // A zero or negative declared length is treated as a broken frame.
                        if (m <= 0)
                            return null;

                        // Es llegeix per trossos: la memòria creix segons les dades rebudes
                        int midaTros = Math.min(m, 8192);
                        // Reads in chunks of at most 8192 bytes, so for m = 20000 the loop reads
                        // 8192, 8192 and then 3616 bytes (or less per call if the socket delivers
                        // less).
                        ByteArrayOutputStream dades = new ByteArrayOutputStream(midaTros);
                        byte[] tros = new byte[midaTros];
                        int restants = m;
                        while (restants > 0) {
                            int ret = in.read(tros, 0, Math.min(restants, tros.length));
                            // -1 means the stream closed mid-frame; the partial body is dropped
                            // and null is returned.
                            if (ret == -1)
                                return null;
                            dades.write(tros, 0, ret);
                            restants -= ret;
                        }

                        byte[] buff = dades.toByteArray();

                        String resultat = null;
                        try {
                            if (protocol == '%') {
                                resultat = ungzip(buff);
                            } else {
                                // Plain bodies are turned into text with the platform default
                                // charset.
                                resultat = new String(buff);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }

                        // If decryption throws, resultat keeps the undecrypted text and that text
                        // is returned.
                        if (encriptat) {
                            try {
                                resultat = crypto.decrypt(KEY, resultat);
                            } catch (Exception e) {
                                if (e.getMessage() != null)
                                    e.printStackTrace();
                            }
                        }

                        return resultat;
                    }
                }
            } catch (IOException ex) {
                // Covers read timeouts from the socket as well, since SocketTimeoutException is an
                // IOException.
                ex.printStackTrace();
                return null;
            }
        }
    }

    //==============================================================================================
    // Connexió
    //==============================================================================================

    // Connecta amb credencials locals

    public boolean connect()
    {
        // Uses the local endpoint.
        return connect("L");
    }

    // Connecta a amb credencials locals / remotes -  L o R

    public boolean connect(String lOrR)
    {
        // Si hi ha una connexió oberta, ens desconectem

        if (socket != null)
            disconnect();

        // Connectem

        try
        {
            socket = new Socket();
            // Bounds every later blocking read on this socket, including the frame reads inside
            // receive.
            socket.setSoTimeout(TIMEOUT1);
            // Any value other than "L" selects the remote endpoint.
            if (lOrR.equals("L"))
                socket.connect(new InetSocketAddress(myBridgeHostLocal, myBridgePortLocal), TIMEOUT1);
            else
                socket.connect(new InetSocketAddress(myBridgeHostRemot, myBridgePortRemot), TIMEOUT1);

            in  = socket.getInputStream();
            out = new PrintWriter(socket.getOutputStream(), true);
        }
        catch (Exception e)
        {
            // Clearing socket makes query and update return false and next throw until a later
            // connect succeeds.
            socket = null;
            return false;
        }

        try
        {
            // The first frame after connecting is read unencrypted and holds the rest of the key;
            // it has to be read before any encrypted exchange, because crypto needs the complete
            // KEY.
            String segonaPart = receive(false);
            if (segonaPart == null)
            {
                socket = null;
                return false;
            }

            KEY = KEY_PREFIX + segonaPart;

            // For example, host db.local, port 3306, database app, user u and password p give "C
            // db.local,3306,app,u,p", which is then encrypted like every other command.
            String ordre = "C " + mySqlHost + "," + mySqlPort.toString() + "," + mySqlDB + "," + mySqlUser + "," + mySqlPassword;
            send(ordre, ENCRIPTAT);
            String resposta = receive(ENCRIPTAT);
            // A null reply throws here and is handled by the catch below, which clears socket; any
            // other reply that is not OK returns false with socket left set.
            if (resposta.equals("OK"))
            {
                Log.i("Connect", "OK");
                return true;
            }
            Log.i("Connect", "ERROR");
            return false;
        }
        catch (Exception e)
        {
            socket = null;
            if (e.getMessage() != null)
                Log.i("MyBridge.connect", e.getMessage());
            else
                Log.i("MyBridge.connect", "Error en connexio");
            return false;
        }
    }

    //==============================================================================================
    // Envia la query al MyBridge; no espera confirmació
    //==============================================================================================

    public boolean query(String query)
    {
        // connect must have succeeded first.
        if (socket == null)
            return false;

        // ready drains replies left from earlier commands, so the rows read by next belong to this
        // query.
        if (!ready())
            return false;

        try
        {
            Log.i("Query", query);
            String ordre = "Q " + query;
            // No reply is read here; the caller reads the rows afterwards by calling next until it
            // returns null.
            send(ordre, ENCRIPTAT);
        }
        catch (Exception ee)
        {
            if (ee.getMessage() != null)
                Log.e("MyBridge.query", ee.getMessage());
        }

        // True means only that ready succeeded; whether the query itself worked shows up later
        // through next.
        return true;
    }

    //==============================================================================================
    // Envia un UPDATE; espera confirmació
    //==============================================================================================

    public boolean update(String update)
    {
        if (socket == null)
            return false;

        if (!ready())
            return false;

        try
        {
            Log.i("Update" , update);
            String ordre = "U " + update;
            send(ordre, ENCRIPTAT);

            // The reply is either OK or an error text, which is logged; null means a timeout or a
            // broken frame.
            String resposta = receive(ENCRIPTAT);
            if (resposta == null)
            {
                Log.e("MyBridge.update", "ERROR");
                return false;
            }
            if (resposta.equals("OK"))
            {
                Log.i("MyBridge.update", "OK");
                return true;
            }
            Log.e("MyBridge.update", resposta);
        }
        catch (Exception e)
        {
            if (e.getMessage() != null)
                Log.e("MyBridge.update", e.getMessage());
        }

        return false;
    }

    //==============================================================================================
    // Rep el següent registre de la query; retorna null al final o en cas d'error
    //==============================================================================================

    public JSONObject next() throws InterruptedException, JSONException, SQLException {
        // Throws rather than returning null, so a missing connection can be told apart from the
        // end of the rows.
        if (socket == null)
        {
            throw new SQLException();
        }

        // Each call consumes exactly one frame. EOQ marks the end of the rows and ERROR a failed
        // query, and both return null, the same as a timeout.
        String registre = receive(ENCRIPTAT);
        if (registre == null)
        {
            Log.e("MyBridge.next", "NULL");
            return null;
        }
        if (registre.equals("EOQ"))
        {
            Log.i("MyBridge.next", "EOQ");
            return null;
        }
        if (registre.equals("ERROR"))
        {
            Log.e("MyBridge.next", "ERROR");
            return null;
        }

        // Any other reply is parsed as a JSON object; text that is not valid JSON throws
        // JSONException to the caller.
        return new JSONObject(registre);
    }

    //==============================================================================================
    // Desconnex
    //==============================================================================================

    public void disconnect()
    {
        try
        {
            Log.i("Disconnect", "");
            // D is sent while out is still open; send catches its own failures, so the streams and
            // socket below are still closed even if sending fails.
            send("D", ENCRIPTAT);
            if (in != null)
            {
                in.close();
                in = null;
            }
            if (out != null)
            {
                out.close();
                out = null;
            }
            if (socket != null)
            {
                socket.close();
                socket = null;
            }
        }
        catch (Exception e)
        {
            if (e.getMessage() != null)
                Log.i("MyBridge.disconnect", e.getMessage());
        }
    }

    //==============================================================================================
    // Escapa barres i cometes d'un text
    //==============================================================================================

    public static String esc(String text)
    {
        // Backslashes are doubled first so that the backslashes added before quotes are not
        // doubled again: the input a'b\c becomes a\'b\\c.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
    }

    //==============================================================================================
    // Recuperació de dades del JSONObject
    //==============================================================================================

    public static Integer getInt(JSONObject json, String key)
    {
        try
        {
            // Column values arrive as Base64 text, so "NDI=" decodes to "42" and gives 42.
            return Integer.valueOf(new String(Base64.decode(json.getString(key).getBytes(), Base64.DEFAULT)));
        }
        catch (Exception e)
        {
            // A missing key, reported by JSONException as "No value for ...", returns null without
            // a log entry; other failures, such as text that is not a number, are logged and also
            // return null.
            if (!e.toString().contains( "No value for"))
                Log.e("JSON", e.toString());
            return null;
        }
    }

    /**
     * Same decoding as getInt, parsed as a long.
     */
    public static Long getLong(JSONObject json, String key)
    {
        try
        {
            return Long.valueOf(new String(Base64.decode(json.getString(key).getBytes(), Base64.DEFAULT)));
        }
        catch (Exception e)
        {
            if (!e.toString().contains( "No value for"))
                Log.e("JSON", e.toString());
            return null;
        }
    }

    /**
     * Same decoding as getInt, parsed as a double, so decimals are subject to binary rounding.
     */
    public static Double getDouble(JSONObject json, String key)
    {
        try
        {
            return Double.valueOf(new String(Base64.decode(json.getString(key).getBytes(), Base64.DEFAULT)));
        }
        catch (Exception e)
        {
            if (!e.toString().contains( "No value for"))
                Log.e("JSON", e.toString());
            return null;
        }
    }

    public static BigDecimal getBigDecimal(JSONObject json, String key)
    {
        try
        {
            // BigDecimal keeps the scale of the decoded text: "MS41MA==" decodes to "1.50" and
            // gives a value with scale 2.
            return new BigDecimal(new String(Base64.decode(json.getString(key).getBytes(), Base64.DEFAULT)));
        }
        catch (Exception e)
        {
            if (!e.toString().contains( "No value for"))
                Log.e("JSON", e.toString());
            return null;
        }
    }

    public static String getString(JSONObject json, String key)
    {
        try
        {
            // ISO-8859-1 maps each decoded byte to the character with the same value, so no byte
            // sequence fails to decode.
            return new String(Base64.decode(json.getString(key).getBytes(), Base64.DEFAULT), "ISO-8859-1");
        }
        catch (Exception e)
        {
            if (!e.toString().contains( "No value for"))
                Log.e("JSON", e.toString());
            return null;
        }
    }

    public static String getStringNotNull(JSONObject json, String key)
    {
        try
        {
            if (json.getString(key) == null)
                return "";
            // Missing keys and decode failures fall through to the final return and give ""
            // instead of null.
            return new String(Base64.decode(json.getString(key).getBytes(), Base64.DEFAULT), "ISO-8859-1");
        }
        catch (Exception e) {
            if (!e.toString().contains( "No value for"))
                Log.e("JSON", e.toString());
        }
        return "";
    }

    public static byte[] getBytes(JSONObject json, String key)
    {
        try
        {
            // Returns the decoded bytes with no charset conversion, for binary columns.
            return Base64.decode(json.getString(key).getBytes(), Base64.DEFAULT);
        }
        catch (Exception e)
        {
            if (!e.toString().contains( "No value for"))
                Log.e("JSON", e.toString());
            return null;
        }
    }

    //==============================================================================================
    // Informació de la connexió
    //==============================================================================================

    public int getPrioritatConnexio() {
        return this.prioritatConnexio;
    }

    public void setPrioritatConnexio(int p) {
        this.prioritatConnexio = p;
    }

    /**
     * Decompressed bytes become text in the platform default charset. The char buffer, five times
     * the compressed size, only sets how much is read per pass, and the loop keeps going until
     * read returns no more characters.
     */
    public static String ungzip(byte[] compressed) throws Exception
    {
        InputStreamReader inputStreamReader = new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(compressed)));
        StringWriter stringWriter = new StringWriter();
        char[] buffer = new char[compressed.length * 5];
        int read;

        while ((read = inputStreamReader.read(buffer)) > 0)
        {
            stringWriter.write(buffer, 0 , read);
        }

        return stringWriter.toString();
    }

    public static byte[] gzip(String string) throws Exception
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(os);
        OutputStreamWriter osw = new OutputStreamWriter(gz);
        osw.write(string);
        // Closing osw flushes the writer and writes the gzip trailer, so os holds a complete
        // stream only after this line.
        osw.close();
        return os.toByteArray();
    }
}
