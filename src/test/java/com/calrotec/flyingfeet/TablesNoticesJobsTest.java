/*
 * Exercises the tables page of SwipeActivity and the notices that tablets exchange over MQTT,
 * against the hosts that Hosts sets up. Each table test applies back-office changes, runs a full
 * sync, logs in operator 1 and then opens the activity. The tests click rows, buttons and map
 * points and read the local tickets and the exchange queue. The notice tests also bind a
 * Robolectric-built MqttService so AvisosTablet's client reaches the broker. A second client with
 * id "2" publishes and listens on flyingfeet/avisos. @After disconnects both.
 */
package com.calrotec.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotec.flyingfeet.etc.AvisosDialog;
import com.calrotec.flyingfeet.etc.AvisosTablet;
import com.calrotec.flyingfeet.etc.AvisosTextDialog;
import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.ExViewPager;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.PasswordDialog;
import com.calrotec.flyingfeet.etc.Sync;
import com.calrotec.flyingfeet.etc.TouchImageView;
import com.calrotec.flyingfeet.etc.Utils;
import com.calrotec.flyingfeet.model.AvisPendent;
import com.calrotec.flyingfeet.model.AvisPendentDAO;
import com.calrotec.flyingfeet.model.IntercanviDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The tables page and the notices over MQTT. */
@RunWith(RobolectricTestRunner.class)
public class TablesNoticesJobsTest {

    /**
     * The application context Hosts provides, used for preferences, strings and system services.
     */
    private final Context app = Hosts.app();
    /**
     * Created only by notices(); destroyed after each test.
     */
    private MqttService mqttService;
    /**
     * A second broker client with id "2" that stands for another tablet.
     */
    private MqttClient otherTablet;
    /**
     * A CopyOnWriteArrayList, because the subscription callback adds messages from the MQTT
     * client's thread while the test thread reads the list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private SwipeActivity swipe;

    @Before
    public void hosts() throws Exception {
        Hosts.setUp();
    }

    @After
    public void closeMqtt() throws Exception {
        // Both are null in tests without notices. The client is forced off within 500 ms so a dead
        // connection cannot hold up the teardown.
        if (otherTablet != null) otherTablet.disconnectForcibly(500);
        if (mqttService != null) mqttService.onDestroy();
    }

    /** Back-office changes, then the syncs a first login runs, operator 1 in and the tables page. */
    private void start(String... backOffice) throws Exception {
        // The back-office changes go in before the full sync, so the local copy already has them
        // when the page opens.
        Hosts.execute(backOffice);
        assertTrue(Hosts.totalSync().what.contains(Sync.ENDTOTAL));
        Hosts.login(1);
    }

    private void open() {
        // Building the activity under the logged-in operator shows the tables page first.
        swipe = Robolectric.buildActivity(SwipeActivity.class).setup().get();
    }

    /**
     * The return type is inferred from the call site, so callers assign it to the view type they
     * expect.
     */
    private <T extends View> T view(int id) {
        return swipe.findViewById(id);
    }

    private View row(int position) {
        ListView lv = view(R.id.taules_lvTaules);
        // Asks the adapter for a fresh row view (no view to reuse), so each call reflects the
        // adapter's current data, for example after a refresh.
        return lv.getAdapter().getView(position, null, lv);
    }

    private void clickRow(int position) {
        ListView lv = view(R.id.taules_lvTaules);
        // The position doubles as the item id.
        lv.performItemClick(null, position, position);
        // waitFor with a condition that is already true and no time; it is called only so the
        // asserts follow whatever waitFor processes.
        Hosts.waitFor(() -> true, 0);
    }

    private Tiquet ticket(int idTaula, int idOperari) {
        Tiquet t = new Tiquet();
        t.setIdTaula(idTaula);
        t.setIdOperari(idOperari);
        // A local ticket with no lines for the given table and operator.
        new TiquetDAO().persist(t);
        return t;
    }

    private void localSql(String sql) {
        DbHelper.getInstance().getWritableDatabase().execSQL(sql);
    }

    private long queued(String accio) {
        // Counts the queued exchange rows with that action.
        return new IntercanviDAO().list().stream().filter(i -> accio.equals(i.getAccio())).count();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void browseRoomsListAndMap() throws Exception {
        // A 40x40 dark grey PNG becomes every table's image in the back office; the bytes are
        // bound as a statement parameter.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.DKGRAY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (Connection c = Hosts.backOffice(Hosts.DB);
             PreparedStatement ps = c.prepareStatement("UPDATE TAULES SET TAUL_IMATGE=?")) {
            ps.setBytes(1, png.toByteArray());
            ps.executeUpdate();
        }
        // A second room with id 2 and four colour values, table 5 inside it, and room 2 as the
        // terminal's default. The open ticket is tablet 2's ticket 7 on table 1, in state C, with
        // one line of 2 x 1.50.
        start("INSERT INTO MENJADORS VALUES (2, 'Terrassa', 8454016, 8421631, 8454143, 16760960, '0', '')",
                "INSERT INTO TAULES (TAUL_TAULA, TAUL_NUMTAULA, TAUL_IDMENJADOR, TAUL_DESCRIPCIO, TAUL_X, TAUL_Y,"
                        + " TAUL_AMPLADA, TAUL_ALCADA, TAUL_IDTAULAAJUNTADA) VALUES (5, 5, 2, 'Terrassa 1', 0, 0, 100, 100, 0)",
                "UPDATE TERMINALS SET TERM_MENJADORDEFECTE=2",
                // an open ticket of table 1 whose receipt is printed (state C): 2 x 1.50
                "INSERT INTO INTERCANVITPVMOBILTIQUETS (INTQ_IDTABLETALTATIQUET, INTQ_IDTIQUETTABLET, INTQ_IDTAULA,"
                        + " INTQ_ESTAT, INTQ_IDOPERARI) VALUES (2, 7, 1, 'C', 1)",
                "INSERT INTO INTERCANVITPVMOBILDETALLTIQUETS (INTD_IDTABLETALTATIQUET, INTD_IDTIQUETTABLET, INTD_IDTABLET,"
                        + " INTD_IDDETALLTIQUET, INTD_IDARTICLE, INTD_DESCRIPCIO, INTD_QUANTITAT, INTD_PREU, INTD_IDOPERARI)"
                        + " VALUES (2, 7, 2, 1, '1001', 'Aigua', 2, 1.50, 1)");
        open();

        // the terminal's default room is shown first, its button green
        TextView titol = view(R.id.taules_tvTitol);
        // The default room opens first and lists only its own table 5.
        assertEquals("Terrassa", titol.getText().toString());
        LinearLayout rooms = view(R.id.taules_llMenjadors);
        assertEquals(2, rooms.getChildCount());
        Button sala = (Button) rooms.getChildAt(0);
        Button terrassa = (Button) rooms.getChildAt(1);
        // The chosen room's button text is green; the others are white.
        assertEquals(Color.rgb(114, 240, 55), terrassa.getCurrentTextColor());
        ListView lv = view(R.id.taules_lvTaules);
        assertEquals(1, lv.getAdapter().getCount());

        // Switching to the first room shows its four tables, and the button colours swap.
        sala.performClick();
        assertEquals("Sala", titol.getText().toString());
        assertEquals(Color.rgb(114, 240, 55), sala.getCurrentTextColor());
        assertEquals(Color.WHITE, terrassa.getCurrentTextColor());
        assertEquals(4, lv.getAdapter().getCount());
        View taula1 = row(0);
        assertEquals("Taula 1", ((TextView) taula1.findViewById(R.id.item_taula_nomMenjador)).getText().toString());
        // The row shows the ticket's total: 2 x 1.50 = 3.00.
        assertEquals("3.00", ((TextView) taula1.findViewById(R.id.item_taula_import)).getText().toString());
        // no course sent yet: the ticket's first course is stored as the last one sent
        assertEquals(List.of("1"), Hosts.local("SELECT ULTIMPLATCUINA FROM TIQUETS"));
        // The state colours come from the colour values stored for the room. The printed colour
        // must tint table 1, whose ticket is in state C. The free colour must tint table 2, which
        // has no ticket.
        int printed = Utils.color(8454143), free = Utils.color(8454016);
        // The state view's background is tinted by a MULTIPLY colour filter, compared by value.
        assertEquals(new PorterDuffColorFilter(printed, PorterDuff.Mode.MULTIPLY),
                taula1.findViewById(R.id.item_taula_estat).getBackground().getColorFilter());
        assertEquals(new PorterDuffColorFilter(free, PorterDuff.Mode.MULTIPLY),
                row(1).findViewById(R.id.item_taula_estat).getBackground().getColorFilter());

        // the map: the four table images with their labels in the state colours
        view(R.id.taules_btMapa).performClick();
        // The map replaces the list: the image is shown and the list is gone.
        TouchImageView mapa = view(R.id.taules_tiMapa);
        assertEquals(View.VISIBLE, mapa.getVisibility());
        assertEquals(View.GONE, lv.getVisibility());
        Bitmap map = ((BitmapDrawable) mapa.getDrawable()).getBitmap();
        // from the origin to the farthest table, with a border of 10
        assertEquals(360 + 120 + 20, map.getWidth());
        // The expected size adds the farthest table offset, the 120 of a table and 10 on each
        // side.
        assertEquals(200 + 120 + 20, map.getHeight());
        int[] px = new int[map.getWidth() * map.getHeight()];
        map.getPixels(px, 0, map.getWidth(), 0, 0, map.getWidth(), map.getHeight());
        int nPrinted = 0, nFree = 0, nImage = 0;
        for (int p : px) {
            if (p == printed) nPrinted++;
            if (p == free) nFree++;
            if (p == Color.DKGRAY) nImage++;
        }
        // Labels in the printed colour exist; the free colour, which marks three tables, covers
        // more than the printed one; the grey images cover more than four squares of 100 x 100.
        assertTrue(nPrinted > 0 && nFree > nPrinted && nImage > 4 * 100 * 100);
    }

    @Test
    public void openFreeTableCreatesNumberedTicketAndOpensProducts() throws Exception {
        // A card number is required and diners are asked, both in general and for table 1.
        start("UPDATE PARAMETRES SET PARA_NUMEROFITXAOBLIGATORI='S', PARA_DEMANARCOMENSALS='S'",
                "UPDATE TAULES SET TAUL_DEMANARCOMENSALS='S' WHERE TAUL_TAULA=1");
        open();
        // Tapping the free table 1 creates its ticket.
        clickRow(0);

        List<Tiquet> tiquets = new TiquetDAO().list(1);
        assertEquals(1, tiquets.size());
        Tiquet t = tiquets.get(0);
        assertEquals(Integer.valueOf(1), t.getIdOperari());
        assertEquals(Integer.valueOf(Hosts.TABLET), t.getIdTablet());
        // The ticket gets a number from the counter, which the map tap below must advance by one.
        assertNotNull(t.getIdTiquet());
        assertEquals(t.getId(), Params.getInstance().getTiquetActual().getId());
        assertEquals(1, ((ExViewPager) view(R.id.pager)).getCurrentItem());
        // diners asked last, over the card number
        AlertDialog diners = (AlertDialog) ShadowDialog.getLatestDialog();
        // The diners question is the dialog shown last, over the card number one; two dialogs are
        // open in all.
        assertTrue(diners.isShowing());
        assertEquals(app.getString(R.string.entri_el_n_mero_de_comensals),
                shadowOf(diners).getMessage().toString());
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // a tap on table 2 of the map: its new ticket takes the next number of the counter
        ((ExViewPager) view(R.id.pager)).setCurrentItem(0);
        // Back to the tables page to tap table 2 on the map instead of the list.
        view(R.id.taules_btMapa).performClick();
        TouchImageView mapa = view(R.id.taules_tiMapa);
        float[] m = new float[9];
        // Maps a point of the bitmap to the view as scale times the point plus translation. The
        // point is 200,40 plus the 10 border plus 60, which falls inside table 2's image.
        mapa.getImageMatrix().getValues(m);
        float x = (200 + 10 + 60) * m[Matrix.MSCALE_X] + m[Matrix.MTRANS_X];
        float y = (40 + 10 + 60) * m[Matrix.MSCALE_Y] + m[Matrix.MTRANS_Y];
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap.
        mapa.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapa.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Hosts.waitFor(() -> true, 0);
        Tiquet t2 = new TiquetDAO().list(2).get(0);
        // The new ticket's number is table 1's number plus 1.
        assertEquals(t.getIdTiquet() + 1, (int) t2.getIdTiquet());
    }

    @Test
    public void gatesOfOpeningATable() throws Exception {
        // Operator 1 is limited to tables 1, 2 and 3, and table 3 is joined to table 1.
        start("INSERT INTO OPERARISTAULES VALUES (1, 1), (1, 2), (1, 3)",
                "UPDATE OPERARIS1 SET OPE1_TAULES='S' WHERE OPE1_OPERARI=1",
                "UPDATE TAULES SET TAUL_IDTAULAAJUNTADA=1 WHERE TAUL_TAULA=3");
        // A ticket of operator 2 on table 2.
        Tiquet marc = ticket(2, 2);
        open();
        // not one of the operator's tables
        clickRow(3);
        // Row 3 holds table 4, which is not the operator's: the tap is refused with a toast and no
        // ticket is created.
        assertEquals(app.getString(R.string.no_tens_assignada_aquesta_taula), ShadowToast.getTextOfLatestToast());
        assertTrue(new TiquetDAO().list(4).isEmpty());
        // a table joined to another one is not opened
        clickRow(2);
        // Row 2 holds the joined table 3: no ticket is created and none becomes current.
        assertTrue(new TiquetDAO().list(3).isEmpty());
        assertNull(Params.getInstance().getTiquetActual());
        // another operator's ticket: refused with 235
        localSql("INSERT INTO NOPERMISOS (IDOPERARI, IDPERMIS) VALUES (1, 235)");
        // With permission 235 denied to operator 1, the other operator's ticket on row 1 is
        // refused with a toast.
        clickRow(1);
        assertEquals(app.getString(R.string.no_tens_perm_s_per_accedir_a_aquest_tiquet), ShadowToast.getTextOfLatestToast());
        assertNull(Params.getInstance().getTiquetActual());
        // with 449 instead, the operator's password is asked
        localSql("UPDATE NOPERMISOS SET IDPERMIS=449 WHERE IDPERMIS=235");
        // With 449 denied instead, a password dialog opens.
        clickRow(1);
        PasswordDialog pass = (PasswordDialog) ShadowDialog.getLatestDialog();
        ((EditText) pass.findViewById(R.id.dialog_password_etDescripcio)).setText("2222");
        // "2222" is rejected and nothing opens.
        pass.findViewById(R.id.dialog_password_btAcceptar).performClick();
        Hosts.waitFor(() -> true, 0);
        assertNull(Params.getInstance().getTiquetActual());
        clickRow(1);
        pass = (PasswordDialog) ShadowDialog.getLatestDialog();
        ((EditText) pass.findViewById(R.id.dialog_password_etDescripcio)).setText("1111");
        // "1111" is accepted and opens the existing ticket on the order page.
        pass.findViewById(R.id.dialog_password_btAcceptar).performClick();
        Hosts.waitFor(() -> true, 0);
        assertEquals(marc.getId(), Params.getInstance().getTiquetActual().getId());
        assertEquals(1, ((ExViewPager) view(R.id.pager)).getCurrentItem());
    }

    @Test
    public void longPressAddsAnotherTicket() throws Exception {
        start();
        ticket(1, 1);
        open();
        ListView lv = view(R.id.taules_lvTaules);
        // A long press on row 0, whose table already has a ticket, asks before adding another.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Yes adds a second ticket, marked as multi-ticket, which becomes current and opens on the
        // order page.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Hosts.waitFor(() -> true, 0);
        List<Tiquet> tiquets = new TiquetDAO().list(1);
        assertEquals(2, tiquets.size());
        assertTrue(tiquets.get(1).isMultitiquet());
        assertEquals(tiquets.get(1).getId(), Params.getInstance().getTiquetActual().getId());
        assertEquals(1, ((ExViewPager) view(R.id.pager)).getCurrentItem());
    }

    @Test
    public void actionsOpenForATicketAndTheListRefreshesOnReturn() throws Exception {
        start();
        Tiquet tiquet = ticket(1, 1);
        // A ticket on table 2 stored as locked.
        Tiquet locked = ticket(2, 1);
        locked.setBloquejat(true);
        new TiquetDAO().update(locked);
        open();
        ListView lv = view(R.id.taules_lvTaules);
        assertEquals(4, lv.getAdapter().getCount());

        // The locked row's image only shows a toast; no activity starts.
        row(1).findViewById(R.id.item_taula_ivImatge).performClick();
        assertEquals(app.getString(R.string.bloquejat), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(swipe).getNextStartedActivity());

        // Row 0's image starts AccionsTaulaActivity for a result, with the local ticket id as
        // idTiquet.
        row(0).findViewById(R.id.item_taula_ivImatge).performClick();
        // peek leaves the intent pending, so receiveResult can match it to its request.
        Intent started = shadowOf(swipe).peekNextStartedActivityForResult().intent;
        assertEquals(AccionsTaulaActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(tiquet.getId(), started.getExtras().get("idTiquet"));

        // charged meanwhile: gone from the list on return, and no longer the current ticket
        Params.getInstance().setTiquetActual(tiquet);
        // Deleting the current ticket stands for it being charged during the actions screen.
        new TiquetDAO().delete(tiquet, false, false, true, "");
        // An OK result refreshes the list: the current ticket is cleared and table 1's amount is
        // empty.
        shadowOf(swipe).receiveResult(started, Activity.RESULT_OK, null);
        Hosts.waitFor(() -> true, 0);
        assertNull(Params.getInstance().getTiquetActual());
        assertEquals("", ((TextView) row(0).findViewById(R.id.item_taula_import)).getText().toString());
    }

    @Test
    public void kitchenButtonSendsPendingPrints() throws Exception {
        // Automatic kitchen printing is off, so the ticket's pending print stays until the button
        // is used.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_aplicacio_impressio_cuina_auto", false).commit();
        start();
        Tiquet t = ticket(1, 1);
        t.setImpressioPendent(true);
        new TiquetDAO().update(t);
        open();
        Button cuina = view(R.id.taules_btImprimirCuina);
        // The button is visible and green while a print is pending.
        assertEquals(View.VISIBLE, cuina.getVisibility());
        assertEquals(Color.rgb(114, 240, 55), cuina.getCurrentTextColor());

        cuina.performClick();
        // One click queues one kitchen order, clears the pending prints and turns the button grey.
        assertEquals(1, queued("IMPRIMIRCUINA"));
        assertTrue(new TiquetDAO().listPendentsImpressio().isEmpty());
        assertEquals(Color.GRAY, cuina.getCurrentTextColor());
        cuina.performClick();
        // A second click with nothing pending queues nothing more.
        assertEquals(1, queued("IMPRIMIRCUINA"));
    }

    @Test
    public void longPressOnSyncDownloadsOpenTickets() throws Exception {
        start();
        open();
        // Tablet 2's open ticket 9 on table 3 is added to the server after the page is already
        // open.
        Hosts.execute("INSERT INTO INTERCANVITPVMOBILTIQUETS (INTQ_IDTABLETALTATIQUET, INTQ_IDTIQUETTABLET, INTQ_IDTAULA,"
                + " INTQ_ESTAT, INTQ_IDOPERARI) VALUES (2, 9, 3, 'O', 2)");
        ImageButton sync = view(R.id.taules_btSync);
        // A long press on sync downloads open tickets; the progress bar shows at once and hides
        // when done, after up to 60 seconds.
        sync.performLongClick();
        View pb = view(R.id.taules_pbCarrega);
        assertEquals(View.VISIBLE, pb.getVisibility());
        Hosts.waitFor(() -> pb.getVisibility() != View.VISIBLE, 60000);
        Tiquet t = new TiquetDAO().find(2, 9);
        assertNotNull(t);
        assertEquals(Integer.valueOf(3), t.getIdTaula());
        // Row 2 (table 3) now carries the downloaded ticket's local id as its image tag.
        assertEquals(t.getId(), row(2).findViewById(R.id.item_taula_ivImatge).getTag());
    }

    // ------------------------------------------------------------------ notices

    /** Notices on, the app's client connected to the broker, and another tablet listening. */
    private void notices() throws Exception {
        // Notices are turned on before AvisosTablet is initialised.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_aplicacio_avisos_tablets", true).commit();
        // The service is built by Robolectric and its binder is registered, so the app's
        // bindService for MqttService gets this instance.
        mqttService = Robolectric.buildService(MqttService.class).create().get();
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), mqttService.onBind(new Intent(app, MqttService.class)));
        // After init the test waits until AvisosTablet's private connectat flag is true.
        AvisosTablet.init(app);
        Hosts.waitFor(() -> connected(), 10000);
        // A second client on the local broker at port 4410, with id "2" and in-memory persistence,
        // listening with QoS 2 and keeping each payload as text.
        otherTablet = new MqttClient("tcp://127.0.0.1:4410", "2", new MemoryPersistence());
        otherTablet.connect();
        otherTablet.subscribe("flyingfeet/avisos", 2, (topic, m) -> heard.add(m.toString()));
    }

    private static boolean connected() {
        try {
            // connectat is private and read by reflection; a missing field fails the test as an
            // AssertionError.
            Field connectat = AvisosTablet.class.getDeclaredField("connectat");
            connectat.setAccessible(true);
            return connectat.getBoolean(AvisosTablet.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void publish(String text) throws Exception {
        // Published as UTF-8 with QoS 1, not retained, so a late subscriber does not get it.
        otherTablet.publish("flyingfeet/avisos", text.getBytes("UTF-8"), 1, false);
    }

    @Test
    public void sendANotice() throws Exception {
        // Notices are connected before the sync, the login and the page.
        notices();
        start();
        open();
        Button avisos = view(R.id.taules_btAvisos);
        // With notices on, the page shows the notices button.
        assertEquals(View.VISIBLE, avisos.getVisibility());
        avisos.performClick();
        AvisosDialog dialog = (AvisosDialog) ShadowDialog.getLatestDialog();
        ListView botons = dialog.findViewById(R.id.dialog_avisos_lvBotons);
        View boto = botons.getAdapter().getView(0, null, botons);
        assertEquals("Cal ajuda", ((Button) boto.findViewById(R.id.item_avis_btBoto)).getText().toString());
        // The first button is "Cal ajuda", with no notices pending.
        assertEquals("0", ((Button) boto.findViewById(R.id.item_avis_btBotoPendents)).getText().toString());

        boto.findViewById(R.id.item_avis_btBoto).performClick();
        AvisosTextDialog text = (AvisosTextDialog) ShadowDialog.getLatestDialog();
        // Sending with no text is refused with a toast, and the dialog stays open.
        text.findViewById(R.id.dialog_avisos_text_btEnviar).performClick();
        assertEquals(app.getString(R.string.cal_triar_o_escriure_un_text_per_l_avis), ShadowToast.getTextOfLatestToast());
        assertTrue(text.isShowing());
        ListView texts = text.findViewById(R.id.dialog_avisos_text_lvTexts);
        // Picking the first ready-made text makes the send go through.
        texts.getAdapter().getView(0, null, texts).findViewById(R.id.item_avis_text_tvText).performClick();
        text.findViewById(R.id.dialog_avisos_text_btEnviar).performClick();
        // Two messages go out, one per pending notice created. Each carries 1, the notice's id, T
        // and then 1 or 2, and the text.
        Hosts.waitFor(() -> heard.size() >= 2, 10000);

        List<AvisPendent> pendents = new AvisPendentDAO().list(2);
        assertEquals(2, pendents.size());
        assertEquals("A:1:" + pendents.get(0).getId() + ":T:1:Falten coberts", heard.get(0));
        assertEquals("A:1:" + pendents.get(1).getId() + ":T:2:Falten coberts", heard.get(1));
        // The success message is the dialog shown last.
        assertEquals(app.getString(R.string.av_s_enviat), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        boto = botons.getAdapter().getView(0, null, botons);
        // The button now counts the two pending notices.
        assertEquals("2", ((Button) boto.findViewById(R.id.item_avis_btBotoPendents)).getText().toString());

        // a tablet taking this one's id off the broker: the next notice is refused, none pending
        MqttClient sameId = new MqttClient("tcp://127.0.0.1:4410", "1", new MemoryPersistence());
        // A client connecting with this tablet's id "1" makes the broker drop the app's
        // connection; the test waits until the flag reads false.
        sameId.connect();
        Hosts.waitFor(() -> !connected(), 10000);
        sameId.disconnect();
        boto.findViewById(R.id.item_avis_btBoto).performClick();
        text = (AvisosTextDialog) ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.dialog_avisos_text_etMissatge)).setText("Hola");
        text.findViewById(R.id.dialog_avisos_text_btEnviar).performClick();
        Hosts.waitFor(() -> true, 0);
        // Sending while disconnected shows the error message and leaves nothing pending.
        assertEquals(app.getString(R.string.error_l_av_s_no_s_ha_pugut_enviar_),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(new AvisPendentDAO().list(2).isEmpty());
    }

    @Test
    public void receiveANoticeAndAcknowledgeIt() throws Exception {
        notices();
        start();
        open();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // to another tablet: not shown; to this one: shown
        publish("A:2:8:T:2:No és per a mi");
        // The field after T names the target: the notice for 2 is ignored and the one for 1 is
        // shown, with notice id 7 as the notification id.
        publish("A:2:7:T:1:Taula 3 vol pagar");
        Hosts.waitFor(() -> shadowOf(nm).getAllNotifications().size() > 0, 10000);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("Taula 3 vol pagar", shadowOf(n).getContentText().toString());

        // Tapping the notification opens AvisRebutActivity. The activity finishes at once and
        // publishes the acknowledgement R:2:7 to sender 2.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AvisRebutActivity.class.getName(), tap.getComponent().getClassName());
        Activity rebut = Robolectric.buildActivity(AvisRebutActivity.class, tap).setup().get();
        assertTrue(rebut.isFinishing());
        Hosts.waitFor(() -> heard.contains("R:2:7"), 10000);

        // a text with colons is shown whole
        publish("A:2:9:T:1:Taula 4: pagar a les 14:30");
        // Only the first fields are split off, so colons inside the text stay.
        Hosts.waitFor(() -> shadowOf(nm).getNotification(9) != null, 10000);
        assertEquals("Taula 4: pagar a les 14:30", shadowOf(shadowOf(nm).getNotification(9)).getContentText().toString());
    }

    @Test
    public void eachNotificationOpensItsOwnNotice() throws Exception {
        notices();
        start();
        open();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        publish("A:2:911:T:1:Primer");
        publish("A:2:912:T:1:Segon");
        // Two notifications are shown, one per notice id.
        Hosts.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2, 10000);
        Intent tap = shadowOf(shadowOf(nm).getNotification(911).contentIntent).getSavedIntent();
        // Each pending intent keeps its own id extra, so tapping 911 acknowledges 911.
        assertEquals("911", tap.getStringExtra("id"));
        Robolectric.buildActivity(AvisRebutActivity.class, tap).setup();
        Hosts.waitFor(() -> heard.contains("R:2:911"), 10000);
    }

    @Test
    public void acknowledgementDeletesThePendingNotice() throws Exception {
        notices();
        start();
        open();
        // A pending notice for button code 2 is stored locally, so the first button shows 1.
        AvisPendent ap = new AvisPendent();
        ap.setCodiBoto(2);
        new AvisPendentDAO().persist(ap);
        view(R.id.taules_btAvisos).performClick();
        AvisosDialog dialog = (AvisosDialog) ShadowDialog.getLatestDialog();
        ListView botons = dialog.findViewById(R.id.dialog_avisos_lvBotons);
        assertEquals("1", ((Button) botons.getAdapter().getView(0, null, botons)
                .findViewById(R.id.item_avis_btBotoPendents)).getText().toString());

        // an acknowledgement for another tablet changes nothing; one for this tablet deletes it
        publish("R:2:" + ap.getId());
        // The acknowledgement for tablet 2 is sent first and ignored; the one for tablet 1 deletes
        // the pending notice.
        publish("R:1:" + ap.getId());
        Hosts.waitFor(() -> new AvisPendentDAO().find(ap.getId()) == null, 10000);
        // A fresh row view shows the count drop to 0.
        assertEquals("0", ((Button) botons.getAdapter().getView(0, null, botons)
                .findViewById(R.id.item_avis_btBotoPendents)).getText().toString());
    }
}
