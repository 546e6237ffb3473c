/*
 * Polls the server through a MyBridge connection for pending notices addressed to this tablet or
 * to the current operator. It shows each notice as an Android notification and then marks the
 * notices it has shown as sent. proces is the entry point; it opens the connection, runs the
 * notice pass and closes the connection again.
 */
package com.calrotec.flyingfeet.etc;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.calrotec.flyingfeet.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SyncAvisos {

    /**
     * Created once from the Params values in place at the first proces call and reused afterwards,
     * so later changes to server settings do not reach it.
     */
    private static MyBridge myBridge;

    public static void proces(SyncServiceAvisos service) {

        Log.i("SyncPeriodica", "Inici intercanvi periodic avisos");

        Params params = Params.getInstance();

        if (myBridge == null) {
            myBridge = new MyBridge(params.getServidorHost(), params.getServidorPort(), "", 0, params.getDbHost(), params.getDbPort(), params.getDb(), params.getDbUser(), params.getDbPassword());
        }

        if (myBridge.connect()) {
            avisosTablets(service, myBridge);
            Thread.yield();
            myBridge.disconnect();
            Thread.yield();
        }

        Log.i("SyncPeriodica", "Final intercanvi periodic avisos");

    }

    private static void avisosTablets(SyncServiceAvisos service, MyBridge myBridge) {

        String sql;

        Integer idTablet = Params.getInstance().getIdTablet();
        Integer idOperari = Params.getInstance().getIdOperariActual();

        List<Integer> avisos = new ArrayList<>();
        // Selects rows still in state 'P' whose target is either this tablet ('T') or the current
        // operator ('O'), oldest first by date and time.
        sql = "SELECT * FROM INTERCANVIAVISOSTABLET WHERE INAT_ESTAT='P' AND ((INAT_TIPUS='T' AND INAT_CODI=" + idTablet.toString() + ") OR (INAT_TIPUS='O' AND INAT_CODI=" + idOperari.toString() + ")) ORDER BY INAT_DATA, INAT_HORA";
        if (myBridge.query(sql)) {
            try {
                JSONObject myObj = myBridge.next();
                if (myObj != null) {
                    while (myObj != null) {

                        Integer idDetall = MyBridge.getInt(myObj, "INAT_DETALL");
                        String texte = MyBridge.getStringNotNull(myObj, "INAT_AVIS");

                        Notification notification = new NotificationCompat.Builder(service.getApplicationContext())
                                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                                .setContentTitle("Flying Feet")
                                .setTicker(texte)
                                .setContentText(texte)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .build();

                        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The detail id is used as the notification id, so each notice gets its
                        // own notification and a repeated id replaces the earlier one.
                        notificationManager.notify(idDetall, notification);

                        avisos.add(idDetall);

                        myObj = myBridge.next();
                    }

                    // Rows are marked 'E' only after all of them have been read and shown. Any
                    // exception is swallowed, so rows not yet updated stay 'P' and are shown again
                    // on the next poll.
                    for(Integer idDetall: avisos) {
                        myBridge.update("UPDATE INTERCANVIAVISOSTABLET SET INAT_ESTAT='E' WHERE INAT_DETALL=" + idDetall.toString());
                    }

                }
            } catch (Exception e) {
            }
        }

    }

}
