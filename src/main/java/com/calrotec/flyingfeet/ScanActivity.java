/*
 * Scans a QR code from the live camera preview and hands its text back to the caller. The camera
 * is opened in onResume, after any run-time permission request, and released in onPause, so it is
 * held only while the activity is in the foreground. Preview starts on whichever comes second: the
 * camera opening onto a valid surface, or the surface being created. Each frame then goes to one
 * ZXing reader until a decode succeeds, and a failed camera open finishes without a result, which
 * the caller sees as cancelled.
 */
package com.calrotec.flyingfeet;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

/**
 * Llegeix un codi QR amb la càmera i retorna el seu text a l'extra "QR" (RESULT_OK).
 * Cada imatge de la vista prèvia es descodifica fins que se'n llegeix un.
 */
@SuppressWarnings("deprecation")
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int PERMIS_CAMERA = 1;

    private SurfaceView surfaceView;
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        // Registering for surface callbacks lets the preview start once the surface exists, which
        // can be after onResume has already opened the camera.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only API 23 and later grant the camera at run time; after the permission dialog closes,
        // the activity resumes again and this check runs once more.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, PERMIS_CAMERA);
            return;
        }
        obrirCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Amb el permís, onResume obre la càmera; sense, no es pot llegir
        if (requestCode == PERMIS_CAMERA && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // An empty result means the request was interrupted; finishing here stops onResume
            // from asking again in a loop.
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Released before super so that no preview callback arrives once the activity is paused.
        tancarCamera();
        super.onPause();
    }

    private void obrirCamera() {
        if (camera != null) return;
        try {
            // open() gives the first back-facing camera, or null when there is none; id 0 is then
            // tried, whichever way it faces.
            camera = Camera.open();
            if (camera == null) camera = Camera.open(0);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focus = parameters.getSupportedFocusModes();
            // Set only when listed, because setParameters throws on an unsupported focus mode.
            if (focus != null && focus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewCallback(this);
            // Without a ready surface, surfaceCreated starts the preview later.
            if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                iniciarVistaPrevia(surfaceView.getHolder());
            }
        } catch (Exception e) {
            Log.e("ScanActivity", "Camera: " + e.getMessage());
            tancarCamera();
            finish();
        }
    }

    private void tancarCamera() {
        if (camera != null) {
            // The callback is cleared first so that no frame is delivered while the camera is
            // being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void iniciarVistaPrevia(SurfaceHolder holder) {
        // surfaceCreated can arrive while no camera is held, for example during the permission
        // dialog.
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e("ScanActivity", "Preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        iniciarVistaPrevia(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open; surfaceCreated restarts the preview on the next surface.
        if (camera != null) camera.stopPreview();
    }

    /**
     * Imatge de la vista prèvia (NV21): la lluminància és el pla Y del principi
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames already queued when a decode called finish are ignored, so the result is set only
        // once.
        if (data == null || isFinishing()) return;
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // NV21 starts with one luminance byte per pixel, so cropping to the full frame reads
            // only that plane: a 640x480 preview uses the first 307200 bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra("QR", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            // Encara no hi ha cap codi QR llegible: s'espera la imatge següent
        } finally {
            // Clears the reader's state after every attempt, successful or not.
            reader.reset();
        }
    }
}
