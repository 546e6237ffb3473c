package com.calrotec.flyingfeet.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BarcodeDataReceiver extends BroadcastReceiver {

    private static final String TAG = "BarcodeDataReceiver";
    public static final String ACTION_RECEIVE_BARCODE = "com.android.serial.BARCODEPORT_RECEIVEDDATA_ACTION";
    public static final String EXTRA_BARCODE_DATA = "DATA";
    private final BarcodeListener listener;

    /**
     * Interfície per comunicar l'escaneig exitós.
     */
    public interface BarcodeListener {
        void onBarcodeScanned(String barcode);
    }

    /**
     * Constructor per al BarcodeDataReceiver.
     *
     * @param listener Listener que es notificarà quan es rebin dades del codi de barres.
     */
    public BarcodeDataReceiver(BarcodeListener listener) {
        this.listener = listener;
    }

    /**
     * Mètode que s'invoca quan el broadcast rep un Intent amb dades de codi de barres.
     *
     * @param context Context de l'aplicació.
     * @param intent  Intent que conté la informació del codi de barres.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_RECEIVE_BARCODE.equals(intent.getAction())) {
            if (intent.hasExtra(EXTRA_BARCODE_DATA)) {
                String barcodeData = intent.getStringExtra(EXTRA_BARCODE_DATA);
                if (barcodeData != null && listener != null) {
                    Log.d(TAG, "Enviant dades al listener: " + barcodeData);
                    listener.onBarcodeScanned(barcodeData);
                } else if (barcodeData == null) {
                    Log.w(TAG, "Dades del codi de barres són null.");
                } else {
                    Log.w(TAG, "Listener no configurat en el BarcodeDataReceiver.");
                }
            } else {
                Log.w(TAG, "Broadcast rebut sense l'extra esperat: " + EXTRA_BARCODE_DATA);
            }
        }
    }
}
