package com.calrotec.flyingfeet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Sync;
import com.calrotec.flyingfeet.model.Operari;
import com.calrotec.flyingfeet.model.OperariDAO;
import com.calrotec.flyingfeet.stubs.BridgeServer;
import com.calrotec.flyingfeet.stubs.SettingsServer;

import org.mariadb.jdbc.Driver;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Points the app at this machine's hosts, as a user would in its settings: the stand-in back
 * office (loaded afresh into MariaDB), the bridge, the settings upload, the Wi-Fi on 127.0.0.1.
 * The bridge port and database name can be moved with -Dbridge.port and -Dbackoffice.db.
 */
public final class Hosts {

    public static final int TABLET = 1;
    public static final String DB = System.getProperty("backoffice.db", "PRIGEST");
    public static final int BRIDGE_PORT = Integer.getInteger("bridge.port", BridgeServer.PORT);

    private static boolean serversStarted;

    private Hosts() {
    }

    /** Fresh back office, stand-ins running, settings and Wi-Fi pointed at 127.0.0.1. */
    public static void setUp() throws Exception {
        resetProcessState();
        loadBackOffice();
        startServers();
        settings(TABLET);
        wifi("FlyingFeet");
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    // The app keeps its singletons in statics, which outlive one test's Application.
    private static void resetProcessState() throws Exception {
        setStatic("com.calrotec.flyingfeet.etc.KV", "db", null);
        setStatic("com.calrotec.flyingfeet.etc.Params", "parametres", null);
        setStatic("com.calrotec.flyingfeet.etc.Params", "preferences", null);
        setStatic("com.calrotec.flyingfeet.etc.DbHelper", "instance", null);
        setStatic("com.calrotec.flyingfeet.etc.AvisosTablet", "instance", null);
    }

    private static void setStatic(String cls, String field, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static void loadBackOffice() throws Exception {
        String sql = new String(Files.readAllBytes(Paths.get("stubs/backoffice.sql")), StandardCharsets.UTF_8);
        if (!DB.equals("PRIGEST")) sql = sql.replace("PRIGEST", DB);
        try (Connection c = backOffice(null); Statement st = c.createStatement()) {
            st.execute(sql);
        }
    }

    /** A JDBC connection to the stand-in back office, for a test to look at what the app wrote. */
    public static Connection backOffice(String db) throws Exception {
        Properties p = new Properties();
        p.setProperty("user", "root");
        p.setProperty("password", "");
        p.setProperty("allowMultiQueries", "true");
        return new Driver().connect("jdbc:mariadb://127.0.0.1:3306/" + (db == null ? "" : db), p);
    }

    /** Runs statements on the stand-in back office, as the restaurant's office changes it. */
    public static void execute(String... sql) throws Exception {
        try (Connection c = backOffice(DB); Statement st = c.createStatement()) {
            for (String s : sql) st.execute(s);
        }
    }

    /** The first column of a query on the tablet's SQLite database. */
    public static List<String> local(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        List<String> values = new ArrayList<>();
        try (Cursor c = DbHelper.getInstance().getReadableDatabase().rawQuery(sql, a)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    public static List<String> column(String sql) throws Exception {
        List<String> values = new ArrayList<>();
        try (Connection c = backOffice(DB); Statement st = c.createStatement();
             java.sql.ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) values.add(rs.getString(1));
        }
        return values;
    }

    private static synchronized void startServers() throws Exception {
        if (serversStarted) return;
        try {
            BridgeServer.start(BRIDGE_PORT);
        } catch (BindException alreadyRunning) {
            // started by an earlier sandbox of this JVM
        }
        try {
            SettingsServer.start(SettingsServer.PORT);
        } catch (BindException alreadyRunning) {
            // idem
        }
        serversStarted = true;
    }

    /** The settings a user enters on a tablet of this restaurant. */
    public static void settings(int idTablet) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app()).edit();
        e.putString("pref_aplicacio_id_tablet", String.valueOf(idTablet));
        e.putString("pref_aplicacio_id_terminal1", "1");
        e.putString("pref_codi_terminal_actual", "1");
        e.putString("pref_aplicacio_id_puntvenda", "1");
        e.putString("pref_servidor_host", "127.0.0.1");
        e.putString("pref_servidor_port", String.valueOf(BRIDGE_PORT));
        e.putString("pref_db", DB);
        e.putString("pref_db_host", "127.0.0.1");
        e.putString("pref_db_port", "3306");
        e.putString("pref_db_user", "root");
        e.putString("pref_db_password", "");
        e.commit();
    }

    /** The tablet's Wi-Fi: the given network, 127.0.0.1/255.0.0.0, so broadcasts stay on loopback. */
    public static void wifi(String ssid) {
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo d = new DhcpInfo();
        d.ipAddress = 0x0100007F;
        d.netmask = 0x000000FF;
        shadowOf(wm).setDhcpInfo(d);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Messages a sync posted, in order. */
    public static class Recorder extends Handler {
        public final List<Integer> what = new ArrayList<>();

        public Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            what.add(msg.what);
        }
    }

    /** The app's own syncs as the login screen runs them: the initial sync, then the full one. */
    public static Recorder totalSync() {
        Recorder r = new Recorder();
        Sync.initialSync(r);
        waitFor(() -> r.what.contains(Sync.END) || r.what.contains(Sync.ERROR) || r.what.contains(Sync.ERRORTPV), 60000);
        r.what.clear();
        // totalSync runs another initial sync beside its own: wait for both
        Sync.totalSync(r);
        waitFor(() -> r.what.contains(Sync.ERROR) || r.what.contains(Sync.ENDTOTAL)
                && (r.what.contains(Sync.END) || r.what.contains(Sync.ERRORTPV)), 60000);
        return r;
    }

    /** The state a login leaves (MainActivity.logon): operator and terminal 1 set. */
    public static Operari login(int idOperari) {
        Operari op = new OperariDAO().find(idOperari);
        Params.getInstance().setOperariActual(op);
        Params.getInstance().setCodiOperariActual(op.getIdOperari());
        Params.getInstance().setIdTerminalActual(1);
        return op;
    }
}
