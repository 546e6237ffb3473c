package com.calrotec.flyingfeet.etc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.ListView;
import android.widget.Toast;

import com.calrotec.flyingfeet.MainActivity;
import com.calrotec.flyingfeet.MyApplication;
import com.calrotec.flyingfeet.model.HorariBotonera;
import com.calrotec.flyingfeet.model.HorariBotoneraDAO;
import com.calrotec.flyingfeet.model.Menjador;
import com.calrotec.flyingfeet.model.Terminal;
import com.calrotec.flyingfeet.model.Tiquet;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Funcions d'ús general de l'aplicació
 */
public class Utils {

    private static Utils instance = null;

    /**
     * Expressió SQL que buildSqlSimpleInsert escriu tal qual, sense cometes (p.ex. "NOW()")
     */
    public class FnSQL {
        private String sql;

        public FnSQL(String sql) {
            this.sql = sql;
        }

        @Override
        public String toString() {
            return sql;
        }
    }

    public static synchronized Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    //==============================================================================================
    // Xarxa
    //==============================================================================================

    /**
     * Retorna si hi ha alguna connexió de xarxa activa
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Retorna si la tablet està connectada a una xarxa WiFi
     */
    public static boolean wifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * Retorna si la WiFi activa és la dels paràmetres (pref_wifi) i afegeix el seu SSID a ssidActiu
     */
    public static boolean wifiCorrecte(StringBuffer ssidActiu) {
        WifiManager wifiManager = (WifiManager) MyApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info != null && info.getSSID() != null ? info.getSSID() : "";
        // Android retorna el SSID entre cometes
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        ssidActiu.append(ssid);
        return ssid.equals(Params.getInstance().getWIFI());
    }

    //==============================================================================================
    // Aplicació
    //==============================================================================================

    /**
     * Torna a començar l'aplicació a la pantalla d'inici (MainActivity) en una tasca nova
     */
    public static void resetApplication(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void missatge(Context context, int stringResId) {
        Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
    }

    public static void missatge(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Envia el missatge (what, obj) al handler; sense handler no fa res
     */
    public static void sendMessage(Handler handler, int what, Object obj) {
        if (handler == null) return;
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    public static void scrollTo(final ListView listView, final int position) {
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(position);
            }
        });
    }

    public static void scrollToEnd(final ListView listView) {
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listView.getCount() - 1);
            }
        });
    }

    //==============================================================================================
    // Botonera i colors
    //==============================================================================================

    /**
     * Botonera del terminal actual per al dia i l'hora actuals: la de la primera franja del seu
     * horari de botoneres (dia 1 dilluns ... 7 diumenge, 0 cada dia; hores "HH:mm:ss" incloses)
     * i, si no n'hi ha cap, la botonera del terminal. Sense terminal ni botonera, 0.
     */
    public static Integer buscarIdBotonera() {
        Terminal terminal = Params.getInstance().getTerminalActual();
        if (terminal == null) return 0;

        Integer idBotonera = terminal.getIdBotonera();
        String horari = terminal.getHorariBotoneres();
        if (horari != null && !horari.trim().isEmpty()) {
            Calendar cal = Calendar.getInstance();
            String horaActual = new SimpleDateFormat("HH:mm:ss", Locale.US).format(cal.getTime());
            int dw = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if (dw == 0) dw = 7;

            List<HorariBotonera> franges = new HorariBotoneraDAO().list(terminal);
            for (HorariBotonera f : franges) {
                int dia = toInt(f.getDiaSetmana());
                if ((dia == 0 || dia == dw) && f.getIdBotonera() != null
                        && f.getHoraInici() != null && f.getHoraInici().compareTo(horaActual) <= 0
                        && f.getHoraFi() != null && f.getHoraFi().compareTo(horaActual) >= 0) {
                    idBotonera = f.getIdBotonera();
                    break;
                }
            }
        }
        return idBotonera != null ? idBotonera : 0;
    }

    /**
     * Color del PRIGEST (TColor, 0x00BBGGRR) a color d'Android
     */
    public static int color(Integer value) {
        if (value == null) return Color.LTGRAY;
        int v = value;
        return Color.rgb(v & 0xFF, (v >> 8) & 0xFF, (v >> 16) & 0xFF);
    }

    /**
     * Color de la taula segons l'estat del tiquet: lliure sense tiquet, comprovant imprès ("C"),
     * ocupada en els altres casos
     */
    public static int getColorEstat(Menjador menjador, Tiquet tiquet) {
        if (tiquet == null) return color(menjador.getColorEstatLliure());
        if ("C".equals(tiquet.getEstat())) return color(menjador.getColorEstatComprovant());
        return color(menjador.getColorEstatOcupat());
    }

    //==============================================================================================
    // Dades
    //==============================================================================================

    public static String dataHora() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Enter del text; 0 si és buit o no és un número
     */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * amount * percent / 100
     */
    public static BigDecimal percentage(BigDecimal amount, BigDecimal percent) {
        if (amount == null || percent == null) return BigDecimal.ZERO;
        return amount.multiply(percent).divide(BigDecimal.valueOf(100));
    }

    /**
     * Escapa el text per posar-lo entre cometes en una sentència MySQL
     */
    public static String escapeStringForMySQL(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\0': sb.append("\\0"); break;
                case '\u001A': sb.append("\\Z"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * INSERT INTO taula (c1,c2,...) VALUES (v1,v2,...).
     * null és NULL, FnSQL va tal qual, els números sense cometes i la resta entre cometes simples.
     * Els textos no s'escapen aquí: IntercanviDAO ja els guarda escapats.
     */
    public static String buildSqlSimpleInsert(String table, List<Object> columns, List<Object> values) {
        StringBuilder cols = new StringBuilder();
        StringBuilder vals = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                cols.append(",");
                vals.append(",");
            }
            cols.append(columns.get(i));

            Object valor = i < values.size() ? values.get(i) : null;
            if (valor == null) {
                vals.append("NULL");
            } else if (valor instanceof FnSQL) {
                vals.append(valor.toString());
            } else if (valor instanceof BigDecimal) {
                vals.append(((BigDecimal) valor).toPlainString());
            } else if (valor instanceof Number) {
                vals.append(valor.toString());
            } else {
                vals.append("'").append(valor.toString()).append("'");
            }
        }
        return "INSERT INTO " + table + " (" + cols + ") VALUES (" + vals + ")";
    }
}
