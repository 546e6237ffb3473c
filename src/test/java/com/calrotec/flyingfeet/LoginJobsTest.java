/*
 * Robolectric tests that launch MainActivity and drive its start, login screen and process-wide
 * jobs against the MariaDB back office and local servers that Hosts.setUp resets for every test.
 * Each test checks the dialogs shown, the activities started, the tablet's SQLite tables through
 * count and the back-office tables through Hosts.column. Tests that need a filled tablet call
 * catalogue, which runs the initial sync and then the full one, and most tests wait through start
 * until the login spinner has its adapter. After each test, syncsEnded waits until no thread still
 * runs Sync code, so a leftover sync cannot write into the next test's fresh database.
 */
package com.calrotec.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.NoConnexioDialog;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Sync;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;
import com.calrotec.flyingfeet.model.FlyLogDAO;
import com.calrotec.flyingfeet.model.IntercanviDAO;
import com.calrotec.flyingfeet.model.Operari;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** Jobs of the start, the login screen and the process. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    // ---------------------------------------------------------------- initial sync, licence check, full sync (first start), login licence

    @Test
    public void firstStartPushesQueueDownloadsAllAndLicenceRefusesOk() throws Exception {
        Hosts.setUp();
        // A LOGS order is queued locally before the launch; the initial sync must push it to
        // INTERCANVITPVMOBIL and empty it from the local queue, as the first two assertions below
        // check.
        new IntercanviDAO().ordreLogs("PROVA", "pendent");
        // An open back-office ticket from tablet 2, number 7, with four diners; TiquetDAO.sync
        // copies it into TIQUETS, which the TIQUETS entry in the table list checks.
        Hosts.execute("INSERT INTO INTERCANVITPVMOBILTIQUETS VALUES (2, 7, 3, 'O', 0, '', 2, NULL, 0, 4, 'N', 'N', 'N', NULL, NULL)");

        MainActivity main = start();
        // The OK button alone is not enough to wait on: ARTICLES having rows shows that the full
        // sync a first start runs has finished as well.
        Hosts.waitFor(() -> main.findViewById(R.id.login_btOK).isEnabled() && count("ARTICLES") > 0, 60000);

        assertTrue(Hosts.column("SELECT INTM_OBSERVACIONS FROM INTERCANVITPVMOBIL WHERE INTM_ACCIO='LOGS' AND INTM_TEXT='PROVA'").contains("pendent"));
        assertEquals(0, count("INTERCANVI WHERE TEXTARTICLE='PROVA'"));
        // Passing each entry as the assertion message names the table or WHERE clause that came
        // back empty.
        for (String t : new String[]{"PUNTSDEVENDA", "OPERARIS", "TERMINALS", "PARAMETRES", "NOPERMISOS", "TABLETS", "TEXTAVISOS",
                "BOTONSAVISOS", "DETALLBOTONSAVISOS", "TIQUETS WHERE IDTABLET=2 AND IDTIQUET=7 AND COMENSALS=4",
                // the full sync that a first start runs
                "ARTICLES", "GRUPSTPV", "COMBINATS", "COMPLEMENTS", "MENJADORS", "TAULES", "CLIENTS", "CODISBARRES",
                "BOTONSCOBRAMENT", "DESCOMPTES", "BOTONERES"}) {
            assertTrue(t, count(t) > 0);
        }
        // A single row here shows that NOPERMISOS holds operator 2's permission 238 once.
        assertEquals(1, count("NOPERMISOS WHERE IDOPERARI=2 AND IDPERMIS=238"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // the licence check ran and refused; OK shows the licence dialog, whose OK restarts
        assertFalse(Params.getInstance().isLlicencia());
        // The licence check has refused, so OK shows the licence dialog instead of logging in.
        main.findViewById(R.id.login_btOK).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dispositiu_sense_llic_ncia), shadowOf(d).getTitle().toString());
        // idle runs the work the button posted before the started activity is read.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The restart is read from the application's shadow, not the activity's.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // No LOGINTABLET order means the refused licence stopped the login before any attempt was
        // queued.
        assertEquals(0, count("INTERCANVI WHERE ACCIO='LOGINTABLET'"));
    }

    // ---------------------------------------------------------------- initial sync error paths

    @Test
    public void noConnectionDialogRetriesOpensSettingsOrQuits() throws Exception {
        Hosts.setUp();
        // Binding port 0 and closing the socket at once leaves a port that had no other listener
        // and now has none, so every bridge connection is refused.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Only the bridge port changes; the database settings still point at the working back
        // office.
        port(closed);
        // launch, not start, because the login page never comes up without the bridge.
        MainActivity main = launch();
        NoConnexioDialog d1 = noConnexio(null);
        // Yes retries the connection, which fails again and must show a new dialog, hence passing
        // d1 as the previous one.
        d1.findViewById(R.id.dialog_no_connexio_btSi).performClick();
        NoConnexioDialog d2 = noConnexio(d1);
        // A long press on Yes opens the settings instead of retrying.
        d2.findViewById(R.id.dialog_no_connexio_btSi).performLongClick();
        assertEquals(ParametresActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        MainActivity main2 = launch();
        // No on the dialog of a second launch finishes that activity.
        noConnexio(d2).findViewById(R.id.dialog_no_connexio_btNo).performClick();
        assertTrue(main2.isFinishing());
    }

    @Test
    public void backlogOfMoreThan50OrdersAsksToRetry() throws Exception {
        Hosts.setUp();
        // One order from tablet 2 still INICIAT plus 51 processed ones from tablet 0 gives 52
        // rows, more than 50.
        StringBuilder backlog = new StringBuilder("INSERT INTO INTERCANVITPVMOBIL (INTM_IDTABLET, INTM_ACCIO, INTM_ESTAT) VALUES (2, 'APARCARTIQUET', 'INICIAT')");
        for (int i = 0; i < 51; i++) backlog.append(", (0, 'ACTUALITZARARTICLE', 'PROCESSAT')");
        // allowMultiQueries, set in Hosts.backOffice, lets the two statements joined by a
        // semicolon run in one execute.
        Hosts.execute(backlog + "; INSERT INTO INTERCANVITPVMOBILTIQUETS VALUES (2, 7, 3, 'O', 0, '', 2, NULL, 0, 4, 'N', 'N', 'N', NULL, NULL)");
        MainActivity main = launch();
        Hosts.waitFor(() -> ShadowDialog.getLatestDialog() != null, 30000);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.hi_ha_massa_accions_pendents_de_processar_en_el_tpv), shadowOf(d).getMessage().toString());
        // While the backlog dialog is up, the open ticket has not been downloaded.
        assertEquals(0, count("TIQUETS"));

        // the back office catches up; Yes syncs again, to the login page
        Hosts.execute("UPDATE INTERCANVITPVMOBIL SET INTM_ESTAT='PROCESSAT' WHERE INTM_IDTABLET=2");
        // With tablet 2's order now processed, Yes runs the sync again and it reaches the login
        // page.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Spinner operaris = main.findViewById(R.id.login_spOperari);
        // The operator spinner filled with two entries shows that the login page loaded.
        Hosts.waitFor(() -> operaris.getCount() == 2, 60000);
        // The ticket arrives only on this second sync.
        assertEquals(1, count("TIQUETS"));
    }

    // ---------------------------------------------------------------- start-up configuration

    @Test
    public void startUpChecksShowTheirDialogs() throws Exception {
        Hosts.setUp();
        // Tablet id 100 replaces the id 1 that setUp stored; the first dialog reports it invalid.
        Hosts.settings(100);
        // Terminal "0" and a removed sale point give the last two dialogs.
        PreferenceManager.getDefaultSharedPreferences(Hosts.app()).edit()
                .putString("pref_codi_terminal_actual", "0").remove("pref_aplicacio_id_puntvenda").commit();
        // One back-office version below and one above the app's 1.0.0, so both version dialogs
        // appear, each showing its number.
        Hosts.execute("UPDATE PARAMETRES SET PARA_VERSIO='0.9.9'; UPDATE PARAMETRES3 SET PAR3_VERSIOFF='1.0.1'");
        TimeZone tz = TimeZone.getDefault();
        // the device's clock reads the server's time in another zone: hours apart
        TimeZone.setDefault(TimeZone.getTimeZone(tz.getRawOffset() >= 0 ? "GMT-05:00" : "GMT+05:00"));
        MainActivity main;
        try {
            main = start();
        } finally {
            // The default zone is restored even if the start throws, so later tests run in the
            // normal zone.
            TimeZone.setDefault(tz);
        }
        List<String> messages = new ArrayList<>();
        // Dialogs are collected in the order they were shown, which the index checks below depend
        // on.
        for (Dialog d : ShadowDialog.getShownDialogs()) messages.add(shadowOf((AlertDialog) d).getMessage().toString());
        String version = main.getString(R.string.la_versi_de_prigest_no_s_compatible_amb_la_de_flyingfeet);
        assertEquals(main.getString(R.string.id_tablet_no_valid), messages.get(0));
        assertEquals("L'hora de la tablet o del servidor s\u00f3n incorrectes", messages.get(1));
        assertEquals(version + "\nFlying Feet: 1.0.0 - SysGest: 0.9.9", messages.get(2));
        assertEquals(version + "\nFlying Feet: 1.0.0 - SysGest: 1.0.1", messages.get(3));
        assertEquals(main.getString(R.string.seleccioni_un_terminal_v_lid), messages.get(4));
        assertEquals(main.getString(R.string.seleccioni_un_punt_de_venda_v_lid), messages.get(5));
        // Exactly six, so no other check added a dialog.
        assertEquals(6, messages.size());
        // no valid terminal: no full sync on this fresh database
        assertEquals(0, count("ARTICLES"));
        ((AlertDialog) ShadowDialog.getShownDialogs().get(4)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the terminal dialog (index 4) posts its work; idle runs it so the
        // settings start can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ParametresActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- full catalogue sync

    @Test
    public void fullSyncRunsWhenForcedAndOnLongPressOfSync() throws Exception {
        Hosts.setUp();
        // The catalogue is synced first and client 3 is added only afterwards, so the forced full
        // sync alone can bring it in.
        catalogue();
        Hosts.execute("INSERT INTO CLIENTS VALUES (3, 'Nou client', '', NULL, 'S', 'N')");
        Params.getInstance().setForcarActualitzacioTotal(true);
        MainActivity main = start();
        View ok = main.findViewById(R.id.login_btOK);
        Hosts.waitFor(() -> ok.isEnabled() && count("CLIENTS") == 3, 60000);
        // The force flag is cleared once the forced sync has run.
        assertFalse(Params.getInstance().getForcarActualitzacioTotal());

        Hosts.execute("INSERT INTO CLIENTS VALUES (4, 'Altre client', '', NULL, 'S', 'N')");
        // A long press on the full-sync button starts another full sync; the checks right after it
        // run before the looper does, while the sync is still going.
        main.findViewById(R.id.login_btSyncTotal).performLongClick();
        assertFalse(ok.isEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_pbCarrega).getVisibility());
        // OK is enabled again only when the sync has ended.
        Hosts.waitFor(() -> ok.isEnabled(), 60000);
        assertEquals(4, count("CLIENTS"));
        assertTrue(main.findViewById(R.id.login_btSyncTotal).isEnabled());
    }

    // ---------------------------------------------------------------- local database check

    @Test
    public void damagedDatabaseIsRebuiltAndFullySynced() throws Exception {
        Hosts.setUp();
        catalogue();
        // A log row written before the damage; its absence later shows the database was rebuilt,
        // not repaired.
        new FlyLogDAO().log("ABANS", "", false);
        // an index whose entry in the schema is lost: its pages are never used, the check fails
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        db.execSQL("CREATE INDEX IX_TAG ON FLYLOGS(TAG)");
        db.execSQL("PRAGMA writable_schema=ON");
        db.execSQL("DELETE FROM sqlite_master WHERE name='IX_TAG'");
        db.execSQL("PRAGMA writable_schema=OFF");
        // Closing the tablet's connection makes the launched activity open the damaged file anew.
        DbHelper.getInstance().close();
        MainActivity main = start();
        Hosts.waitFor(() -> main.findViewById(R.id.login_btOK).isEnabled() && count("ARTICLES") > 0, 60000);
        // FLYLOGS lost its row, so the whole database was recreated.
        assertEquals(0, count("FLYLOGS WHERE TAG='ABANS'"));
        // The rebuilt database was then filled by a full sync.
        assertTrue(count("GRUPSTPV") > 0);
    }

    @Test
    public void olderSchemaWithoutSomeTablesIsUpgradedWhole() throws Exception {
        Hosts.setUp();
        // an older version: FLYLOGS and TEXTAVISOS, without OPERARIS and the later tables
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(Hosts.app().getDatabasePath("flyingfeet.db"), null);
        old.execSQL("CREATE TABLE FLYLOGS(ID INTEGER PRIMARY KEY AUTOINCREMENT, DATAHORA TEXT, TAG TEXT, MSG TEXT)");
        old.execSQL("CREATE TABLE TEXTAVISOS(CODI INTEGER PRIMARY KEY, AVIS TEXT)");
        old.execSQL("INSERT INTO TEXTAVISOS VALUES (99, 'VELL')");
        // The app's helper compares this stored version 116 with its own when it opens the file.
        old.setVersion(116);
        old.close();
        MainActivity main = start();
        Hosts.waitFor(() -> main.findViewById(R.id.login_btOK).isEnabled() && count("ARTICLES") > 0, 60000);
        // The old TEXTAVISOS row is gone, so existing tables were recreated rather than kept.
        assertEquals(0, count("TEXTAVISOS WHERE AVIS='VELL'"));
        assertTrue(count("CODISBARRES") > 0);
    }

    // ---------------------------------------------------------------- Wi-Fi check

    @Test
    public void otherWifiShowsDialogNamingIt() throws Exception {
        Hosts.setUp();
        // A different SSID replaces the FlyingFeet network that setUp set.
        Hosts.wifi("OtraXarxa");
        // Only create runs, so the Wi-Fi dialog is already shown at creation.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format(main.getString(R.string.WIFI), "OtraXarxa"), shadowOf(d).getMessage().toString());
    }

    // ---------------------------------------------------------------- login behind the licence check

    @Test
    public void logonChecksPermissionAndPasswordThenOpensSwipe() throws Exception {
        Hosts.setUp();
        // Operator 2 loses permission 387 and operator 1 gets the password Anna1, stored through
        // the server's ENCODE function.
        Hosts.execute("INSERT INTO DETALLPERMISOS VALUES (2, 387, 'N'); UPDATE OPERARIS1 SET OPE1_CLAU=ENCODE('Anna1', 'YOUR_DECODE_KEY') WHERE OPE1_OPERARI=1");
        catalogue();
        MainActivity main = start();
        Spinner operaris = main.findViewById(R.id.login_spOperari);
        EditText password = main.findViewById(R.id.login_etContrasenya);
        // logon is private; calling it by reflection skips the OK button, which the first test
        // shows is held by the licence dialog.
        Method logon = MainActivity.class.getDeclaredMethod("logon");
        logon.setAccessible(true);

        select(operaris, "Marc Soler");
        password.setText("2222");
        logon.invoke(main);
        // Marc Soler is refused for lacking the permission, before his password matters.
        assertEquals(main.getString(R.string.no_tens_perm_s_per_accedir), ShadowToast.getTextOfLatestToast());
        select(operaris, "Anna Puig");
        // Both a wrong and an empty password are refused; the toast is reset each time so the
        // check reads this attempt's toast.
        for (String wrong : new String[]{"1111", ""}) {
            ShadowToast.reset();
            password.setText(wrong);
            logon.invoke(main);
            assertEquals(main.getString(R.string.contrasenya_incorrecta_), ShadowToast.getTextOfLatestToast());
        }
        // No refused attempt started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Surrounding spaces and different case are still accepted for Anna1.
        password.setText("  aNNA1 ");
        logon.invoke(main);
        assertEquals(SwipeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Integer.valueOf(1), Params.getInstance().getIdOperariActual());
        assertEquals(Integer.valueOf(1), Params.getInstance().getOperariActual().getIdOperari());
        assertEquals(Integer.valueOf(1), Params.getInstance().getIdTerminalActual());
        // each attempt, refused ones too, is queued and logged
        assertEquals(4, count("INTERCANVI WHERE ACCIO='LOGINTABLET' AND IDARTICLE='1.0.0'"));
        assertEquals(1, count("INTERCANVI WHERE ACCIO='LOGINTABLET' AND IDOPERARI=2"));
        // Three log rows for Anna: her two refusals and her login.
        assertEquals(3, count("FLYLOGS WHERE TAG='LOGIN' AND MSG='Anna Puig'"));
    }

    // ---------------------------------------------------------------- local log viewer, settings from the login

    @Test
    public void longPressOnLogoShowsLogsAndOnOkOpensSettings() throws Exception {
        Hosts.setUp();
        catalogue();
        MainActivity main = start();
        // A long press on OK opens the settings.
        main.findViewById(R.id.login_btOK).performLongClick();
        assertEquals(ParametresActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.ivLogoLogin).performLongClick();
        Intent logs = shadowOf(main).getNextStartedActivity();
        assertEquals(FlyLogsActivity.class.getName(), logs.getComponent().getClassName());
        // The intent the long press on the logo started is used to build the log viewer.
        FlyLogsActivity viewer = Robolectric.buildActivity(FlyLogsActivity.class, logs).setup().get();
        ListView list = viewer.findViewById(R.id.despeses_lvDespeses);
        // The viewer's list shows exactly the entries FlyLogDAO.list returns.
        assertEquals(new FlyLogDAO().list().size(), list.getAdapter().getCount());
        assertTrue(list.getAdapter().getCount() > 0);
    }

    // ---------------------------------------------------------------- restart and auto-login

    @Test
    public void screenOnAfterTimeoutsRestartsToLoginOrAutologin() throws Exception {
        Hosts.setUp();
        catalogue();
        // Sets the logged-in operator that auto-login later reuses.
        Hosts.login(1);
        // screen off shorter than both timeouts: nothing happens
        screen(Intent.ACTION_SCREEN_OFF);
        screen(Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Each screen-on is logged, even when it does nothing else.
        assertEquals(1, count("FLYLOGS WHERE TAG='SCREEN ON'"));

        // Auto-login timeout 0 and login timeout 1000: the gap between off and on exceeds the
        // first but not the second, so a restart with auto-login "S" follows.
        timeouts("0", "1000");
        screen(Intent.ACTION_SCREEN_OFF);
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals("S", Params.getInstance().getAutologin());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // the restarted login screen logs the last operator in without a password
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The restarted screen resets auto-login to "N" when it logs the operator in.
        Hosts.waitFor(() -> "N".equals(Params.getInstance().getAutologin()), 30000);
        assertEquals(SwipeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With both timeouts 0 the restart asks for a full login, so auto-login stays "N".
        timeouts("0", "0");
        screen(Intent.ACTION_SCREEN_OFF);
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals("N", Params.getInstance().getAutologin());
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    // auto-login: with nobody logged in since the install, the restarted login screen stays up
    @Test
    public void autologinNeedsALoggedInOperator() throws Exception {
        Hosts.setUp();
        catalogue();
        timeouts("0", "1000");
        screen(Intent.ACTION_SCREEN_OFF);
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals("S", Params.getInstance().getAutologin());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        Spinner operaris = main.findViewById(R.id.login_spOperari);
        // The login page loaded and nothing was started, since no operator was ever logged in.
        Hosts.waitFor(() -> operaris.getAdapter() != null, 60000);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- parking when the screen goes off

    @Test
    public void screenOffParksOpenTicketAndQueuesKitchenOrder() throws Exception {
        Hosts.setUp();
        catalogue();
        Operari op = Hosts.login(1);
        Tiquet t = new Tiquet();
        t.setIdTaula(1);
        t.setIdOperari(op.getIdOperari());
        // With no ticket number, persist assigns this tablet and the next TIQUETS counter value.
        new TiquetDAO().persist(t);
        DetallTiquet line = new DetallTiquet();
        line.setIdTiquet(t.getId());
        line.setIdArticle("1001");
        line.setDescripcio("Aigua");
        line.setQuantitat(BigDecimal.ONE);
        line.setPreu(new BigDecimal("1.50"));
        // Course 2; the park must record it as the ticket's last kitchen course.
        line.setOrdrePlat(2);
        line.setIdOperari(op.getIdOperari());
        new DetallTiquetDAO().persist(t, line, false, false, "", "", null, 0, 0);
        Params.getInstance().setTiquetActual(t);
        // Screen 1 and a current ticket are what screen-off acts on; both are cleared afterwards.
        Params.getInstance().setPantallaActual(1);

        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(1, count("INTERCANVI WHERE ACCIO='APARCARTIQUET' AND IDTIQUETTABLET=" + t.getIdTiquet()));
        assertEquals(1, count("INTERCANVI WHERE ACCIO='IMPRIMIRCUINA' AND IDTIQUETTABLET=" + t.getIdTiquet()));
        assertEquals(1, count("DETALLTIQUETS WHERE APARCAT=1 AND IDTIQUET=" + t.getId()));
        assertEquals(1, count("TIQUETS WHERE ULTIMPLATCUINA=2 AND ID=" + t.getId()));
        assertEquals(1, count("FLYLOGS WHERE TAG='SCREEN OFF'"));
        assertEquals(0, Params.getInstance().getPantallaActual());
        assertNull(Params.getInstance().getTiquetActual());

        // an open ticket with no lines is deleted instead
        Tiquet empty = new Tiquet();
        // A ticket without lines is deleted instead of parked.
        empty.setIdTaula(2);
        new TiquetDAO().persist(empty);
        Params.getInstance().setTiquetActual(empty);
        Params.getInstance().setPantallaActual(1);
        screen(Intent.ACTION_SCREEN_OFF);
        // The row stays with ESBORRAT=1; count reads it because it queries the table directly, not
        // through TiquetDAO.
        assertEquals(1, count("TIQUETS WHERE ESBORRAT=1 AND ID=" + empty.getId()));
        assertEquals(0, count("INTERCANVI WHERE ACCIO='APARCARTIQUET' AND IDTIQUETTABLET=" + empty.getIdTiquet()));
    }

    // ---------------------------------------------------------------- crash report

    @Test
    public void uncaughtExceptionQueuesCrashLog() throws Exception {
        Hosts.setUp();
        // The exception is uncaught, so it reaches the default uncaught-exception handler on this
        // thread.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("fallada");
        });
        crash.start();
        // The handler runs before the thread ends, so join waits for it.
        crash.join();
        assertTrue(count("INTERCANVI WHERE ACCIO='LOGS' AND TEXTARTICLE='CRASH' AND OBSERVACIONS LIKE '%IllegalStateException: fallada%'") > 0);
    }

    // ---------------------------------------------------------------- helpers

    /** A sync thread left running (the licence retries) would write into the next test's tablet. */
    @After
    public void syncsEnded() {
        // Checks every thread's stack for a frame whose class name starts with Sync's, which also
        // matches Sync's nested and anonymous classes.
        Hosts.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(st -> Arrays.stream(st)
                .anyMatch(f -> f.getClassName().startsWith(Sync.class.getName()))), 60000);
    }

    /** The catalogue on the tablet, as the first start leaves it: the initial sync, then the full one. */
    private static void catalogue() {
        // Any ERROR message from either sync fails the calling test here.
        assertFalse(Hosts.totalSync().what.contains(Sync.ERROR));
    }

    /** The launcher, as Android starts it. */
    private static MainActivity launch() {
        // The same launcher intent Android builds from the package name.
        Intent launch = Hosts.app().getPackageManager().getLaunchIntentForPackage(Hosts.app().getPackageName());
        // setup runs create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** The launcher, once its login page is up. */
    private static MainActivity start() {
        MainActivity main = launch();
        Spinner operaris = main.findViewById(R.id.login_spOperari);
        Hosts.waitFor(() -> operaris.getAdapter() != null, 60000);
        return main;
    }

    private static NoConnexioDialog noConnexio(Dialog previous) {
        // The previous dialog is compared by identity, so a retry counts only when a new dialog is
        // shown.
        Hosts.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NoConnexioDialog && ShadowDialog.getLatestDialog() != previous, 30000);
        assertNotSame(previous, ShadowDialog.getLatestDialog());
        return (NoConnexioDialog) ShadowDialog.getLatestDialog();
    }

    private static void screen(String action) {
        // The broadcast reaches the app's receivers only when idle runs the main looper.
        Hosts.app().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both timeouts are stored as strings, as the settings screen stores them.
     */
    private static void timeouts(String autologin, String login) {
        PreferenceManager.getDefaultSharedPreferences(Hosts.app()).edit()
                .putString("pref_timeout_autologin", autologin).putString("pref_timeout_login", login).commit();
    }

    /**
     * Only the bridge port setting changes.
     */
    private static void port(int port) {
        PreferenceManager.getDefaultSharedPreferences(Hosts.app()).edit().putString("pref_servidor_port", String.valueOf(port)).commit();
    }

    private static void select(Spinner s, String name) {
        for (int i = 0; i < s.getCount(); i++) {
            // The spinner keeps its selection when no operator matches; with several matches the
            // last one wins.
            if (name.equals(((Operari) s.getItemAtPosition(i)).getNom())) s.setSelection(i);
        }
    }

    /** Rows of the tablet's SQLite table (with an optional WHERE). */
    private static int count(String tableAndWhere) {
        // tableAndWhere is appended to the SELECT as is, so "TIQUETS WHERE ID=5" works as well as
        // a bare table name.
        try (Cursor c = DbHelper.getInstance().getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + tableAndWhere, null)) {
            // COUNT(*) always returns one row, so moveToFirst needs no check.
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
