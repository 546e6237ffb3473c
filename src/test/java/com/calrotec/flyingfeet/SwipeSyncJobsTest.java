/*
 * Runs the order screen's frame (SwipeActivity) and the sync service it starts against the hosts
 * that Hosts sets up. Every test first runs a full sync and logs in operator 1. Some tests drive
 * one SyncService run: they count the service's broadcasts by MSG code and read the local
 * INTERCANVI queue, the server's INTERCANVITPVMOBIL exchange table and the local tickets. Others
 * use the pager (page 0 for tables, page 1 for the order) to open a table, add lines and swipe
 * back. Swiping back parks the ticket, deletes an empty one or asks about a pre-order. The last
 * test checks logging out from the tables page.
 */
package com.calrotec.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.ExViewPager;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Sync;
import com.calrotec.flyingfeet.etc.SyncService;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;
import com.calrotec.flyingfeet.model.FlyLogDAO;
import com.calrotec.flyingfeet.model.GrupTPVDAO;
import com.calrotec.flyingfeet.model.TaulaDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.List;

/**
 * The jobs of the order screen's frame (SwipeActivity) and the periodic sync (SyncService /
 * SyncPeriodica): push, pull, online/offline and next run; parking; pre-order confirmation; forced
 * restart; log out.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeSyncJobsTest {

    /**
     * Set only by startSwipe; tests that never call it leave it null.
     */
    private SwipeActivity swipe;
    /**
     * The activity's pager: page 0 lists the tables and page 1 is the order, where opening a table
     * lands.
     */
    private ExViewPager pager;

    @Before
    public void behindTheLogin() throws Exception {
        // The sync must come after setUp and before the login, so operator 1 and the tables exist
        // locally when SwipeActivity reads them.
        Hosts.setUp();
        syncs();
        Hosts.login(1);
    }

    private static void syncs() {
        // Fails the test unless the full sync reports ENDTOTAL. Tests that change back-office
        // settings call it again so the local copy picks the change up.
        assertTrue(Hosts.totalSync().what.contains(Sync.ENDTOTAL));
    }

    private void startSwipe() {
        // Building the activity also starts SyncService, but only as a pending intent; runSync is
        // what runs it.
        swipe = Robolectric.buildActivity(SwipeActivity.class).setup().get();
        pager = swipe.findViewById(R.id.pager);
    }

    /** Runs the SyncService that SwipeActivity started, once, and waits for its end (101). */
    private void runSync() {
        // getNextStartedService removes the intent it returns, so a later call sees only services
        // started after this one.
        Intent started = app().getNextStartedService();
        assertNotNull("SyncService started", started);
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        // Counts the end broadcasts (101) already sent, so only a new one ends the wait, not one
        // left from an earlier run.
        int before = msgs(101);
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1 on the built
        // service; the work finishes later, hence the wait of up to 60 seconds.
        Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        Hosts.waitFor(() -> msgs(101) > before, 60000);
    }

    private static org.robolectric.shadows.ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private static int msgs(int msg) {
        int n = 0;
        // Counts every broadcast sent since the test began with the service's TAG as action and
        // the given MSG extra; an intent without MSG reads as 0 and never matches a code used
        // here.
        for (Intent i : app().getBroadcastIntents()) {
            if (SyncService.TAG.equals(i.getAction()) && i.getIntExtra("MSG", 0) == msg) n++;
        }
        return n;
    }

    /** A row another tablet (or the back office, tablet 0) leaves in the exchange table. */
    private static String row(int tablet, String accio, int tiquet, int linia, int taula, String article,
                              double qty, String extraCols, String extraVals) {
        // The tablet number fills the sending tablet, the ticket's creator and the line's creator.
        // Price 1.5, operator 2, course 1 and chair 1 are fixed. extraCols and extraVals must each
        // start with a comma. For example, row(2, "COMENSALS", 7, 0, 2, "", 4, "", "") carries the
        // diner count 4 in the quantity column.
        return "INSERT INTO INTERCANVITPVMOBIL (INTM_DATAHORA, INTM_IDTABLET, INTM_ACCIO, INTM_ESTAT,"
                + " INTM_IDTABLETALTATIQUET, INTM_IDTIQUETTABLET, INTM_IDTABLETALTALINIA, INTM_IDTABLETLINIA,"
                + " INTM_IDTAULA, INTM_ARTICLE, INTM_QUANTITAT, INTM_PREU, INTM_OPERARI, INTM_NPLAT, INTM_NCADIRA,"
                + " INTM_NTARIFA, INTM_INVITACIO, INTM_TEXT, INTM_COMPLEMENTS, INTM_ARTICLEGUIO" + extraCols + ")"
                + " VALUES (NOW(), " + tablet + ", '" + accio + "', 'INICIAT', " + tablet + ", " + tiquet + ", "
                + tablet + ", " + linia + ", " + taula + ", '" + article + "', " + qty + ", 1.5, 2, 1, 1, '0', 'N',"
                + " '', '', ''" + extraVals + ")";
    }

    /** Opens a table from the tables list, as a tap does, and adds identical lines as the order page does. */
    private Tiquet openTableWithLines(int table, int lines) {
        ListView taules = swipe.findViewById(R.id.taules_lvTaules);
        // The table list fills after the activity starts, so the click waits until the adapter has
        // rows.
        Hosts.waitFor(() -> taules.getAdapter() != null && taules.getAdapter().getCount() > 0, 10000);
        taules.performItemClick(null, table, 0);
        // Opening a table moves the pager to the order page and makes its ticket the current one
        // in Params.
        Hosts.waitFor(() -> pager.getCurrentItem() == 1, 5000);
        Tiquet t = Params.getInstance().getTiquetActual();
        for (int i = 0; i < lines; i++) {
            DetallTiquet dt = new DetallTiquet();
            dt.setIdTiquet(t.getId());
            dt.setIdArticle("1001");
            // The TPV group is looked up for article 1001 with 1, the same value each line gets.
            dt.setIdGrupTPV(new GrupTPVDAO().findIDGrupTPV("1001", 1));
            dt.setQuantitat(BigDecimal.ONE);
            dt.setPreu(new BigDecimal("1.50"));
            dt.setNTarifa("0");
            dt.setOrdrePlat(1);
            dt.setIdOperari(1);
            dt.setAparcat(false);
            // Every line is persisted with the same values, so the lines are identical, which lets
            // line merging act on them when parked.
            new DetallTiquetDAO().persist(t, dt, true, true, "NL", "", null, 0, 0);
        }
        return t;
    }

    private void parkBySwipingBack() {
        // Counts the park actions already queued, so the wait ends only on the one this swipe
        // adds.
        int before = Hosts.local("SELECT ID FROM INTERCANVI WHERE ACCIO='APARCARTIQUET'").size();
        pager.setCurrentItem(0);
        Hosts.waitFor(() -> Hosts.local("SELECT ID FROM INTERCANVI WHERE ACCIO='APARCARTIQUET'").size() > before, 10000);
    }

    // the service SwipeActivity starts pushes the queue, drops what is too old, reports
    // online on the title and schedules the next run.
    @Test
    public void periodicSyncPushesTheQueueAndSchedulesTheNextRun() throws Exception {
        startSwipe();
        new FlyLogDAO().log("TEST", "fresh", true);
        // The date lies far in the past, so the run must drop this row as too old instead of
        // sending it.
        DbHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO INTERCANVI (DATAHORA, IDTABLET, ACCIO, ESTAT,"
                + " IDTAULA, IDARTICLE) VALUES ('2000-01-01 10:00:00', 1, 'CANVIARTIQUET', 'INICIAT', 2, '1001')");
        runSync();

        // sent and deleted; the old one deleted unsent (the logs of this run are queued for the next)
        assertEquals("[DELETING OLD DATA!, ONLINE]", Hosts.local("SELECT TEXTARTICLE FROM INTERCANVI ORDER BY ID").toString());
        // The log written before the run reaches the server as a LOGS row whose text and
        // observations join as "TEST/fresh".
        assertTrue(Hosts.column("SELECT CONCAT(INTM_TEXT, '/', INTM_OBSERVACIONS) FROM INTERCANVITPVMOBIL"
                + " WHERE INTM_IDTABLET=1 AND INTM_ACCIO='LOGS'").contains("TEST/fresh"));
        // The old change never reached the server.
        assertEquals(0, Hosts.column("SELECT 1 FROM INTERCANVITPVMOBIL WHERE INTM_ACCIO='CANVIARTIQUET'").size());
        // The run logs both the clean-up and going online, and the online state is broadcast
        // exactly once as 104.
        assertTrue(Hosts.local("SELECT TAG FROM FLYLOGS").contains("DELETING OLD DATA!"));
        assertTrue(Hosts.local("SELECT TAG FROM FLYLOGS").contains("ONLINE"));
        assertEquals(1, msgs(104));

        // 101 schedules the next run 2.5 s later.
        Hosts.waitFor(() -> app().peekNextStartedService() != null, 10000);
        // The next run is a new SyncService start; peek leaves the intent in place, and this call
        // takes it.
        assertEquals(SyncService.class.getName(), app().getNextStartedService().getComponent().getClassName());
    }

    // with the bridge down: offline in the title and the log, the orders stay queued.
    @Test
    public void bridgeDownKeepsTheQueueAndShowsOffline() throws Exception {
        // Port 1 leaves the bridge unreachable; it is set before the activity starts so the
        // service reads it.
        PreferenceManager.getDefaultSharedPreferences(Hosts.app()).edit().putString("pref_servidor_port", "1").commit();
        startSwipe();
        new FlyLogDAO().log("TEST", "queued", true);
        runSync();

        // The log stays in the local queue, unsent.
        assertTrue(Hosts.local("SELECT OBSERVACIONS FROM INTERCANVI").contains("queued"));
        // Offline is broadcast once as 105 and online never as 104.
        assertEquals(1, msgs(105));
        assertEquals(0, msgs(104));
        assertTrue(Hosts.local("SELECT TAG FROM FLYLOGS").contains("OFFLINE!"));
        TextView titol = swipe.findViewById(R.id.productes_tvTitol2);
        // The order page's title shows the offline banner.
        assertEquals("****** OFFLINE ******", titol.getText().toString());
    }

    // pull: new and changed lines of another tablet's ticket, a deleted line, discount and
    // diners, a charged ticket, joined tables.
    @Test
    public void pulledActionsChangeTheLocalTickets() throws Exception {
        Hosts.execute(
                row(2, "CANVIARTIQUET", 7, 1, 2, "1001", 2, "", ""),
                row(2, "CANVIARTIQUET", 7, 2, 2, "5001", 1, "", ""),
                row(2, "CANVIARTIQUET", 7, 1, 2, "1001", 3, "", ""),
                row(2, "ELIMINARARTICLE", 7, 2, 2, "5001", 1, "", ""),
                row(2, "DESCOMPTETIQUET", 7, 0, 2, "", 0, ", INTM_DESCOMPTECODIBOTO, INTM_DESCOMPTE", ", 1, 10"),
                row(2, "COMENSALS", 7, 0, 2, "", 4, "", ""),
                row(2, "CANVIARTIQUET", 8, 3, 3, "1001", 1, "", ""),
                row(2, "COBRAR", 8, 0, 3, "", 0, "", ""),
                row(0, "AJUNTARTAULES", 0, 0, 1, "", 0, ", INTM_IDTAULA2", ", 4"));
        // The rows are inserted before the activity starts, so the first run pulls them all.
        startSwipe();
        runSync();

        Tiquet t = new TiquetDAO().find(2, 7);
        assertNotNull(t);
        assertEquals(Integer.valueOf(2), t.getIdTaula());
        List<DetallTiquet> lines = new DetallTiquetDAO().list(t.getId());
        assertEquals(1, lines.size());
        assertEquals("1001", lines.get(0).getIdArticle());
        assertEquals(0, new BigDecimal(3).compareTo(lines.get(0).getQuantitat()));
        assertEquals(Integer.valueOf(1), t.getIdDte());
        assertEquals(0, BigDecimal.TEN.compareTo(t.getDte()));
        assertEquals(Integer.valueOf(4), t.getComensals());
        // Charging removes ticket 8 from the local tickets.
        assertNull(new TiquetDAO().find(2, 8));
        // The joined table records table 1 as the one it is joined to.
        assertEquals(Integer.valueOf(1), new TaulaDAO().find(4).getIdTaulaAjuntada());
        // The run announces at least one change with 100.
        assertTrue(msgs(100) > 0);
    }

    // a back-office SINCROTOTAL forces the restart dialog on the tables page; its button
    // restarts the app at the login.
    @Test
    public void forcedRestartAfterBackOfficeChange() throws Exception {
        // Tablet 0 is the back office, whose SINCROTOTAL must force a restart.
        Hosts.execute(row(0, "SINCROTOTAL", 0, 0, 0, "", 0, "", ""));
        startSwipe();
        runSync();

        // The forced-restart flag is stored as "S" and the dialog is already showing.
        assertEquals("S", Params.getInstance().getForcarReinici());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button's click posted to the main looper before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Restarting clears the flag to "N" and starts MainActivity.
        assertEquals("N", Params.getInstance().getForcarReinici());
        Intent restart = app().getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    // swiping back to the tables page merges the identical lines and parks the ticket,
    // queuing the park and the kitchen order.
    @Test
    public void swipingBackParksAndSendsToTheKitchen() throws Exception {
        // The merging setting is changed on the server and synced again, so the local parameters
        // have it before the activity starts.
        Hosts.execute("UPDATE PARAMETRES2 SET PAR2_TPVAJUNTARLINIES='S'");
        syncs();
        startSwipe();
        // The table in row 0 with two identical lines of article 1001.
        Tiquet t = openTableWithLines(0, 2);
        parkBySwipingBack();

        List<DetallTiquet> lines = new DetallTiquetDAO().list(t.getId());
        assertEquals(1, lines.size());
        // The two lines merged into one of quantity 2, marked as parked.
        assertEquals(0, new BigDecimal(2).compareTo(lines.get(0).getQuantitat()));
        assertTrue(lines.get(0).isAparcat());
        // The queue order: three changes and one deletion for the lines, then the park, then the
        // kitchen order.
        assertEquals("[CANVIARTIQUET, CANVIARTIQUET, CANVIARTIQUET, ELIMINARARTICLE, APARCARTIQUET, IMPRIMIRCUINA]",
                Hosts.local("SELECT ACCIO FROM INTERCANVI WHERE ACCIO<>'LOGS' ORDER BY ID").toString());
    }

    // parking with automatic kitchen print off: no kitchen order, the ticket keeps its pending print;
    // an empty ticket is deleted instead of parked.
    @Test
    public void parkingWithoutAutoPrintAndEmptyTicket() throws Exception {
        // Automatic kitchen printing is turned off before the activity starts, so parking leaves
        // the print pending.
        PreferenceManager.getDefaultSharedPreferences(Hosts.app()).edit()
                .putBoolean("pref_aplicacio_impressio_cuina_auto", false).commit();
        startSwipe();
        Tiquet t = openTableWithLines(0, 1);
        parkBySwipingBack();
        assertFalse(Hosts.local("SELECT ACCIO FROM INTERCANVI").contains("IMPRIMIRCUINA"));
        // The ticket keeps its pending-print mark, stored as 1.
        assertEquals("[1]", Hosts.local("SELECT IMPRESSIOPENDENT FROM TIQUETS WHERE ID=" + t.getId()).toString());

        // Row 1's table is opened with no lines.
        Tiquet buit = openTableWithLines(1, 0);
        // parkBySwipingBack is not used: an empty ticket is deleted and nothing is parked, so the
        // wait is on the ticket being gone and the current ticket cleared.
        pager.setCurrentItem(0);
        Hosts.waitFor(() -> new TiquetDAO().find(buit.getId()) == null && Params.getInstance().getTiquetActual() == null, 10000);
    }

    // a pre-order asks before parking; yes confirms it (CONFIRMARPRE) and parks.
    @Test
    public void preOrderConfirmedOnTheWayBack() throws Exception {
        startSwipe();
        Tiquet t = openTableWithLines(0, 1);
        // Reloads the ticket before setting the flag, so the update writes the stored row with the
        // flag changed.
        t = new TiquetDAO().find(t.getId());
        t.setPrecomanda(true);
        new TiquetDAO().update(t);
        pager.setCurrentItem(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // While the question is open, nothing is parked.
        assertFalse(Hosts.local("SELECT ACCIO FROM INTERCANVI").contains("APARCARTIQUET"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.waitFor(() -> Hosts.local("SELECT ACCIO FROM INTERCANVI").contains("APARCARTIQUET"), 10000);
        assertTrue(Hosts.local("SELECT ACCIO FROM INTERCANVI").contains("CONFIRMARPRE"));
        // Confirming clears the pre-order flag on the stored ticket.
        assertFalse(new TiquetDAO().find(t.getId()).isPrecomanda());
    }

    // back on the tables page logs out to the login, whose password is cleared.
    @Test
    public void backOnTheTablesPageLogsOut() throws Exception {
        // The login screen is built first and kept to check it later; its operator list fills in
        // the background, hence the wait of up to 60 seconds.
        ActivityController<MainActivity> login = Robolectric.buildActivity(MainActivity.class).setup();
        Spinner operaris = login.get().findViewById(R.id.login_spOperari);
        Hosts.waitFor(() -> operaris.getCount() > 0, 60000);
        EditText password = login.get().findViewById(R.id.login_etContrasenya);
        // A typed password makes the clearing visible later.
        password.setText("1111");
        // Pause and stop, as if the next screen had covered the login.
        login.pause().stop();
        Hosts.login(1);
        startSwipe();
        // Back on the tables page (the pager's first page) logs out.
        swipe.onBackPressed();

        assertTrue(swipe.isFinishing());
        assertTrue(Hosts.local("SELECT TAG FROM FLYLOGS").contains("LOGOUT"));
        // Brings the login back to the front, where the password must be empty.
        login.restart().resume();
        assertEquals("", password.getText().toString());
    }
}
