/*
 * Keeps one MQTT client, connected to the host from Params and subscribed to a single topic, for
 * both publishing and receiving notices. init builds the singleton and starts an asynchronous
 * connect. connectat becomes true only in the connect success callback, and send publishes only
 * while it is true. testConnection reconnects when neither flag is set, and connectionLost clears
 * both flags. messageArrived handles two colon-separated formats. An A notice addressed to this
 * tablet or operator raises a notification that opens AvisRebutActivity. An R reply to this tablet
 * deletes the matching pending record and asks a registered AvisosDialog handler to refresh.
 */
package com.calrotec.flyingfeet.etc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.calrotec.flyingfeet.AvisRebutActivity;
import com.calrotec.flyingfeet.R;
import com.calrotec.flyingfeet.model.AvisPendentDAO;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class AvisosTablet implements MqttCallback {

    private static AvisosTablet instance = null;
    private Context context;
    /**
     * Each call replaces the singleton with a new instance and starts a new connection attempt.
     * The given context is also used to build notifications.
     */
    public static void init(Context c) {
        instance = new AvisosTablet();
        instance.context = c;

        instance.connect();
    }
    /**
     * Returns null until init has run; send and testConnection check for that.
     */
    public static synchronized AvisosTablet getInstance() {
        return instance;
    }

    private Params params;
    private MqttAndroidClient client;
    /**
     * Every tablet publishes and subscribes on this one topic, so each one also receives its own
     * messages and filters them by id in messageArrived.
     */
    private String topic = "flyingfeet/avisos";
    private AvisosDialog.AvisHandler avisHandler;
    private boolean connectant;
    private boolean connectat;

    public AvisosDialog.AvisHandler getAvisHandler() {
        return avisHandler;
    }
    public void setAvisHandler(AvisosDialog.AvisHandler h) {
        this.avisHandler = h;
    }

    public AvisosTablet() {
        params = Params.getInstance();
        connectant = false;
        connectat = false;
    }

    @Override
    public void connectionLost(Throwable cause) {
        connectant = false;
        connectat = false;
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // The limit of 6 keeps colons after the fifth field inside the message: A:4:17:T:9:a:b
        // splits into A, 4, 17, T, 9 and a:b.
        String txt[] = message.toString().split(":", 6);
        if (message.toString().startsWith("A")) {
            if (txt.length < 6)
                return;
            String idOrigen = txt[1];
            String idPendent = txt[2];
            String tipus = txt[3];
            String codi = txt[4];
            String missatge = txt[5];

            // Tipus T is matched against this tablet's id and tipus O against the current
            // operator's id, both as strings; any other tipus is ignored.
            if ((tipus.equals("T") && params.getIdTablet().toString().equals(codi)) ||
                    (tipus.equals("O") && params.getIdOperariActual().toString().equals(codi))) {
                // Si és el destinatari, es notifica amb una activitat que mostra
                // el missatge...
                Integer idNotificacio = parseId(idPendent);
                if (idNotificacio == null)
                    return;

                Intent notificationIntent = new Intent(context, AvisRebutActivity.class);
                notificationIntent.putExtra("idTabletOrigen", idOrigen);
                notificationIntent.putExtra("id", idPendent);
                notificationIntent.setAction(Intent.ACTION_MAIN);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // The pending id serves as both request code and notification id. Each notice
                // therefore gets its own notification, while a repeated id replaces the earlier
                // one and its extras.
                PendingIntent inti = PendingIntent.getActivity(context, idNotificacio, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | 0x10);

                // The same PendingIntent is set as the content and delete intent, so clearing the
                // notification also launches AvisRebutActivity.
                Notification notification = new NotificationCompat.Builder(context.getApplicationContext())
                        .setDefaults(-1)
                        .setLights(0xff0000ff, 300, 1000)
                        .setContentTitle("FlyingFeet")
                        .setTicker(missatge)
                        .setContentText(missatge)
                        .setAutoCancel(true)
                        .setContentIntent(inti)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setDeleteIntent(inti)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .build();

                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(idNotificacio, notification);
            }
        } else if (message.toString().startsWith("R")) {
            // An R message has the form R:origin tablet:pending id. For example, R:4:17 on tablet
            // 4 deletes pending record 17, and other tablets ignore it.
            if (txt.length < 3)
                return;
            String idOrigen = txt[1];
            String idPendent = txt[2];

            if (params.getIdTablet().toString().equals(idOrigen)) {
                Integer id = parseId(idPendent);
                if (id == null)
                    return;
                AvisPendentDAO apDAO = new AvisPendentDAO();
                apDAO.delete(id);

                if (avisHandler != null) {
                    // Sent only when an AvisosDialog has registered its handler; code 1 makes it
                    // reload the pending counts.
                    Utils.sendMessage(avisHandler, 1, null);
                }
            }
        }
    }

    /**
     * Trims the text and returns null, after logging, when it is not an integer.
     */
    private static Integer parseId(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            Log.e("MQTT", "Identificador no vàlid");
            return null;
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) { }

    private void connect() {
        connectant = true;
        connectat = false;
        Log.e("MQTT", "MQTT: Connectant...");
        // The MQTT client id is the tablet id from Params.
        client = new MqttAndroidClient(this.context, "tcp://" + params.getServidorHost() + ":4410", params.getIdTablet().toString());
        client.setCallback(this);
        try {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setKeepAliveInterval(30);
            IMqttToken token = client.connect(options);
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d("MQTT", "MQTT: Connectat!");
                    connectat = true;
                    try {
                        // Subscribes with QoS 2. A failed subscribe clears connectat, so send
                        // refuses and testConnection reconnects.
                        IMqttToken token = client.subscribe(topic, 2);
                        token.setActionCallback(new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable t) {
                                if (t!=null && t.getLocalizedMessage() != null)
                                    Log.e("MQTT", t.getLocalizedMessage());
                                else
                                    Log.e("MQTT", "");
                                connectat = false;
                            }
                        });
                    } catch (MqttException e) {
                        e.printStackTrace();
                        connectat = false;
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable t) {
                    if (t!=null && t.getLocalizedMessage() != null)
                        Log.e("MQTT", t.getLocalizedMessage());
                    else
                        Log.e("MQTT", "");
                    connectat = false;
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
            connectat = false;
        }
        // connectant covers only this synchronous part; while the asynchronous connect is pending,
        // both flags read false.
        this.connectant = false;
    }

    public static void testConnection() {
        if (instance != null) {
            // Reconnects only when no connect is running and the last attempt failed or the
            // connection was lost.
            if (!instance.connectant && !instance.connectat) {
                Log.e("MQTT", "Test MQTT: Desconnectat");
                instance.connect();
            } else
                Log.e("MQTT", "Test MQTT: Connectat");
        }
    }

    /**
     * Returns true once the asynchronous client accepts the publish, with MqttMessage's default
     * QoS, not on confirmed delivery. Returns false when there is no instance, no connection or no
     * client, or when publish throws.
     */
    public static boolean send(String message) {
        AvisosTablet a = getInstance();
        if (a != null && a.connectat) {
            try {
                if (a.client != null) {
                    MqttMessage m = new MqttMessage(message.getBytes(StandardCharsets.UTF_8));
                    a.client.publish(a.topic, m);
                    return true;
                }
            } catch (MqttPersistenceException e) {
                e.printStackTrace();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
