/*
 * Drives the settings activity under Robolectric against the hosts that Hosts sets up. Each test
 * gets a fresh screen built after a full sync, so the point-of-sale and terminal lists read from
 * SQLite already hold rows. One test leaves the screen and follows the upload to the settings
 * server, then the restart at MainActivity. Another empties the terminals and checks that leaving
 * is refused. A third reads QR codes through ScanActivity's camera and checks the Params values
 * and summaries they set.
 */
package com.calrotec.flyingfeet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.preference.ListPreference;
import android.preference.Preference;

import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.stubs.SettingsServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The settings screen: edit and upload, import from a QR code. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The activity under test, rebuilt by setUp for every test so no state from an earlier test's
     * preferences screen carries over.
     */
    private ParametresActivity screen;

    @Before
    public void setUp() throws Exception {
        // The order matters: the hosts come first, then the full sync that fills the local lists,
        // and only then the activity, whose list preferences are filled while it is created.
        Hosts.setUp();
        Hosts.totalSync();
        // setup() runs create, start and resume, so findPreference works as soon as this returns.
        screen = Robolectric.buildActivity(ParametresActivity.class).setup().get();
    }

    @Test
    public void leavingUploadsSettingsAndRestarts() throws Exception {
        ListPreference pv = (ListPreference) screen.findPreference("pref_aplicacio_id_puntvenda");
        ListPreference t1 = (ListPreference) screen.findPreference("pref_aplicacio_id_terminal1");
        ListPreference t2 = (ListPreference) screen.findPreference("pref_aplicacio_id_terminal2");
        // filled from SQLite, each with its summary; terminal 2 may be left empty
        assertArrayEquals(new CharSequence[] {"Restaurant", "-"}, pv.getEntries());
        assertArrayEquals(new CharSequence[] {"Tauletes sala"}, t1.getEntries());
        // The empty entry value lets terminal 2 stay unset, while terminal 1 offers only the one
        // synced terminal.
        assertArrayEquals(new CharSequence[] {"1", ""}, t2.getEntryValues());
        assertEquals("Restaurant", pv.getSummary());
        assertEquals("Tauletes sala", t1.getSummary());
        assertEquals("127.0.0.1", screen.findPreference("pref_servidor_host").getSummary());
        // The flag starts false, so the true read after leaving can only come from the back press.
        assertFalse(Params.getInstance().getForcarActualitzacioTotal());

        // Leaving starts the upload, which finishes later, so the test polls the stub server for
        // up to 20 seconds for the key ID_1 instead of checking at once.
        screen.onBackPressed();
        Hosts.waitFor(() -> SettingsServer.saved().containsKey("ID_1"), 20000);
        // The stub keeps the uploaded JSON text per key; t1 must be the chosen terminal id and db
        // the database Hosts set up.
        JsonObject conf = JsonParser.parseString(SettingsServer.saved().get("ID_1")).getAsJsonObject();
        assertEquals(1, conf.get("t1").getAsInt());
        assertEquals(Hosts.DB, conf.get("db").getAsString());
        // After a successful upload a full update is forced and the licence flag reads false, so
        // the next start runs a total sync.
        assertTrue(Params.getInstance().getForcarActualitzacioTotal());
        assertFalse(Params.getInstance().isLlicencia());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingWithoutTerminalIsRefused() {
        // another point of sale empties the terminals
        ListPreference pv = (ListPreference) screen.findPreference("pref_aplicacio_id_puntvenda");
        // Calls the change listener as the framework would and stores "0" only if the listener
        // accepts it, as a real pick does. The listener then empties the terminal list, so both
        // summaries show "-".
        if (pv.getOnPreferenceChangeListener().onPreferenceChange(pv, "0")) pv.setValue("0");
        assertEquals("-", pv.getSummary());
        assertEquals("-", screen.findPreference("pref_aplicacio_id_terminal1").getSummary());
        screen.onBackPressed();
        // The refusal is only a toast: the screen stays open, no activity starts and no full
        // update is forced.
        assertEquals("Tienes que asignar un terminal", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertFalse(Params.getInstance().getForcarActualitzacioTotal());
    }

    @Test
    public void qrCodeSetsTheSettingsItNames() throws Exception {
        // Text that is not JSON changes nothing: the defaults 120 and "FlyingFeet" are still in
        // place.
        scan("no és JSON");
        assertEquals(Integer.valueOf(120), Params.getInstance().getTimeoutAutoLogin());
        assertEquals("FlyingFeet", Params.getInstance().getWIFI());
        // the form the screen uploads
        String json = "{\"t1\":1,\"t2\":null,\"pv\":1,\"al\":60,\"tl\":30,\"ic\":false,\"bo\":true,\"mf\":1.5,\"fb\":14,\"mi\":6,"
                + "\"wf\":\"Sala\",\"ht\":\"127.0.0.1\",\"pt\":" + Hosts.BRIDGE_PORT + ",\"db\":\"" + Hosts.DB + "\",\"dbh\":\"127.0.0.1\",\"dbp\":3306,\"dbu\":\"root\",\"dbc\":\"\"}";
        // Uses the same short keys the screen uploads, so al=60, wf="Sala", ic=false and mf=1.5
        // are the values the asserts below expect.
        scan(json);
        Params p = Params.getInstance();
        assertEquals(Integer.valueOf(60), p.getTimeoutAutoLogin());
        assertEquals("Sala", p.getWIFI());
        assertFalse(p.getImpressioCuinaAuto());
        assertEquals(1.5, p.getMultiplicadorMidaText(), 0);
        // The matching preference summary is refreshed too, not only the stored value.
        assertEquals("Sala", screen.findPreference("pref_wifi").getSummary());
    }

    /** Taps "QR", shows the code to ScanActivity's camera and hands its result back. */
    private void scan(String text) throws Exception {
        Preference qr = screen.findPreference("QR");
        // Calls the click listener directly, as a tap would, so the screen starts ScanActivity for
        // a result.
        qr.getOnPreferenceClickListener().onPreferenceClick(qr);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The screen must start the scan with request code 1001; receiveResult finds that code
        // again from the same intent.
        assertEquals(1001, started.requestCode);
        // The permission is granted before ScanActivity is built, so its setup can open the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
        // The camera is a private field of ScanActivity and is read by reflection; the frame is
        // sized from its preview size so the byte count matches what the callback expects.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One preview frame is enough: ScanActivity must decode it and finish during this call,
        // which the next assert checks.
        shadowOf(camera).invokePreviewCallback(nv21(text, size.width, size.height));
        assertTrue(scan.isFinishing());
        // Hands ScanActivity's result code and intent to the screen's onActivityResult, where the
        // scanned text is applied.
        shadowOf(screen).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    /** A camera preview frame (NV21) showing the QR code: luminance plane, then neutral chroma. */
    private static byte[] nv21(String text, int w, int h) throws Exception {
        // The square side is the shorter frame side, so the code fits; a 640x480 preview gets a
        // 480x480 matrix in the top-left corner.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(w, h), Math.min(w, h));
        // NV21 holds w*h luminance bytes followed by w*h/2 bytes of interleaved chroma: 640x480
        // gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // 128 leaves the chroma neutral (grey); every luminance byte is overwritten by the loop
        // below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                frame[y * w + x] = (x < m.getWidth() && y < m.getHeight() && m.get(x, y)) ? 0 : (byte) 255;
        return frame;
    }
}
