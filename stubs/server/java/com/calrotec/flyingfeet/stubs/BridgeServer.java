/*
 * Stand-in for the back office's socket bridge in front of its MySQL database (the server that
 * etc/MyBridge talks to at pref_servidor_host:pref_servidor_port, 4407 by default). It speaks
 * MyBridge's line protocol and relays each statement over JDBC to MariaDB:
 *
 *   server: <greeting>                 (plain)
 *   client: C host,port,db,user,pass   -> OK | ERROR <message>
 *   client: E<digits>                  -> <digits>
 *   client: Q <select>                 -> one JSON row a line, then EOQ (ERROR on a failure)
 *   client: U <insert/update/delete>   -> OK | ERROR <message>
 *   client: D                          -> the connection closes
 *
 * Rows are {"<column label>":"<base64 of the value>",...}; a NULL column is left out. Text goes
 * as ISO-8859-1 bytes, binary columns as their bytes, numbers and dates as their text.
 * The client XORs every line with a 7-bit value folded from KEY_BASE + greeting (etc/Crypto):
 * the greeting is chosen so that this value is 0, which keeps line breaks intact; the lines are
 * then plain text both ways.
 * The database host and port are the ones the app sends in C (its pref_db_host/pref_db_port);
 * only a loopback host is accepted.
 *
 * Use: BridgeServer.start(port) ... stop(), or java ... BridgeServer [port].
 */
package com.calrotec.flyingfeet.stubs;

import org.mariadb.jdbc.Driver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Base64;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BridgeServer {

    public static final int PORT = 4407;

    // The constant that etc/MyBridge prefixes to the greeting to make its key.
    static final String KEY_BASE = "YOUR_KEY_BASE";

    private final ServerSocket serverSocket;
    private final String greeting;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    private BridgeServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
        this.greeting = greeting(KEY_BASE);
    }

    public static BridgeServer start(int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        BridgeServer server = new BridgeServer(ss);
        Thread t = new Thread(server::accept, "BridgeServer-" + ss.getLocalPort());
        t.setDaemon(true);
        t.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    // Folds a text's bytes into 7 bits, as the app's cipher does with its key.
    static int fold(String s) {
        int k = 0;
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) k ^= b;
        return k & 0x7F;
    }

    // The shortest alphanumeric greeting that makes fold(keyBase + greeting) 0.
    static String greeting(String keyBase) {
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        int k = fold(keyBase);
        for (char a : chars.toCharArray()) {
            if ((a & 0x7F) == k) return String.valueOf(a);
        }
        for (char a : chars.toCharArray()) {
            for (char b : chars.toCharArray()) {
                if (((a ^ b) & 0x7F) == k) return "" + a + b;
            }
        }
        throw new IllegalStateException("No greeting for the key base");
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                clients.add(s);
                Thread t = new Thread(() -> session(s), "BridgeSession-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) System.err.println("BridgeServer: " + e);
            }
        }
    }

    private void session(Socket s) {
        Connection conn = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8))) {
            send(out, greeting);
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty()) continue;
                char cmd = line.charAt(0);
                String arg = line.length() > 2 ? line.substring(2) : "";
                if (cmd == 'D') {
                    break;
                } else if (cmd == 'E') {
                    send(out, line.substring(1));
                } else if (cmd == 'C') {
                    if (conn != null) conn.close();
                    conn = null;
                    try {
                        conn = connect(arg);
                        send(out, "OK");
                    } catch (Exception e) {
                        send(out, error(e, "C"));
                    }
                } else if (cmd == 'Q') {
                    query(conn, arg, out);
                } else if (cmd == 'U') {
                    update(conn, arg, out);
                } else {
                    send(out, "ERROR unknown command");
                }
            }
        } catch (IOException | SQLException e) {
            // the client went away
        } finally {
            clients.remove(s);
            try {
                if (conn != null) conn.close();
                s.close();
            } catch (IOException | SQLException ignored) {
            }
        }
    }

    // "host,port,db,user,password"; the password may hold commas or be empty.
    private static Connection connect(String credencials) throws SQLException, IOException {
        String[] c = credencials.split(",", 5);
        if (c.length < 5) throw new SQLException("bad credentials");
        if (!InetAddress.getByName(c[0]).isLoopbackAddress()) throw new SQLException("host " + c[0] + " is not this machine");
        Properties p = new Properties();
        p.setProperty("user", c[3]);
        p.setProperty("password", c[4]);
        // the driver itself, not DriverManager, so that it works from any class loader (Robolectric's)
        return new Driver().connect("jdbc:mariadb://" + c[0] + ":" + Integer.parseInt(c[1].trim()) + "/" + c[2], p);
    }

    private static void query(Connection conn, String sql, PrintWriter out) {
        try (Statement st = open(conn)) {
            if (st.execute(sql)) {
                try (ResultSet rs = st.getResultSet()) {
                    ResultSetMetaData md = rs.getMetaData();
                    while (rs.next()) {
                        StringBuilder row = new StringBuilder("{");
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            byte[] valor = valor(rs, md, i);
                            if (valor == null) continue;
                            if (row.length() > 1) row.append(',');
                            row.append('"').append(md.getColumnLabel(i).replace("\\", "\\\\").replace("\"", "\\\""))
                                    .append("\":\"").append(Base64.getEncoder().encodeToString(valor)).append('"');
                        }
                        send(out, row.append('}').toString());
                    }
                }
            }
            send(out, "EOQ");
        } catch (SQLException e) {
            error(e, sql);
            send(out, "ERROR");
        }
    }

    private static void update(Connection conn, String sql, PrintWriter out) {
        try (Statement st = open(conn)) {
            st.executeUpdate(sql);
            send(out, "OK");
        } catch (SQLException e) {
            send(out, error(e, sql));
        }
    }

    private static Statement open(Connection conn) throws SQLException {
        if (conn == null) throw new SQLException("not connected");
        return conn.createStatement();
    }

    private static byte[] valor(ResultSet rs, ResultSetMetaData md, int i) throws SQLException {
        switch (md.getColumnType(i)) {
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return rs.getBytes(i);
            default:
                String s = rs.getString(i);
                return s == null ? null : s.getBytes(StandardCharsets.ISO_8859_1);
        }
    }

    private static String error(Exception e, String sql) {
        String msg = String.valueOf(e.getMessage()).replaceAll("[\\r\\n]+", " ");
        System.err.println("BridgeServer: " + sql + " -> " + msg);
        return "ERROR " + msg;
    }

    private static void send(PrintWriter out, String line) {
        out.print(line);
        out.print('\n');
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        BridgeServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Bridge on 127.0.0.1:" + server.getPort() + ", greeting " + server.greeting);
        Thread.currentThread().join();
    }
}
