package com.calrotec.flyingfeet.etc;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Recull el logcat de l'aplicació després d'un tancament forçat i el desa en un fitxer
 * (carpeta "logs" dels fitxers de l'aplicació).
 */
public class LogCollector {

    private Context context;
    private List<String> linies = new ArrayList<String>();

    public LogCollector(Context context) {
        this.context = context;
    }

    /**
     * Retorna si el log conté una excepció no capturada d'aquesta aplicació
     */
    public boolean hasForceCloseHappened() {
        List<String> log = llegirLog();
        for (int i = 0; i < log.size(); i++) {
            if (log.get(i).contains("FATAL EXCEPTION")) {
                for (int j = i + 1; j < log.size() && j <= i + 2; j++) {
                    if (log.get(j).contains(context.getPackageName())) return true;
                }
            }
        }
        return false;
    }

    /**
     * Llegeix el log; retorna si n'ha llegit alguna línia
     */
    public boolean collect() {
        linies = llegirLog();
        return !linies.isEmpty();
    }

    /**
     * Desa el log recollit i el buida, perquè el mateix tancament no es torni a detectar
     */
    public void saveLog() {
        try {
            File dir = new File(context.getFilesDir(), "logs");
            dir.mkdirs();
            String nom = "log_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
            FileWriter writer = new FileWriter(new File(dir, nom));
            for (String linia : linies) {
                writer.write(linia);
                writer.write("\n");
            }
            writer.close();
            Runtime.getRuntime().exec(new String[] {"logcat", "-c"}).waitFor();
        } catch (Exception e) {
            Log.e("LogCollector", String.valueOf(e.getMessage()));
        }
    }

    private List<String> llegirLog() {
        List<String> result = new ArrayList<String>();
        try {
            Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "time"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String linia;
            while ((linia = reader.readLine()) != null) {
                result.add(linia);
            }
            reader.close();
        } catch (Exception e) {
            Log.e("LogCollector", String.valueOf(e.getMessage()));
        }
        return result;
    }
}
