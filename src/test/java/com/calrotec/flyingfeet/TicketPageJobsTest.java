/*
 * Robolectric tests that drive the line edit (ModificarActivity), the ticket page of SwipeActivity
 * and ClientsActivity against the local database filled by a total sync. Each test first calls
 * login, which can run back-office SQL before that sync. It then calls openTicket, which stores a
 * ticket on table 1 with one line per article code and makes it the current ticket in Params.
 * Line-edit tests start ModificarActivity through modificar and press keypad keys with keys;
 * ticket-page tests start SwipeActivity through ticketPage. Results are read back through the
 * DAOs, the INTERCANVI queue (queue) and Hosts.local, so expected row indexes count the rows that
 * the same test's earlier steps queued.
 */
package com.calrotec.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Sync;
import com.calrotec.flyingfeet.etc.SyncService;
import com.calrotec.flyingfeet.model.Article;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;
import com.calrotec.flyingfeet.model.GrupTPV;
import com.calrotec.flyingfeet.model.GrupTPVDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The line edit (ModificarActivity) and the ticket page (TiquetFragment, with ClientsActivity),
 * behind the login with a ticket open on table 1.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketPageJobsTest {

    /**
     * Set by openTicket; tests read its id to query the rows that belong to this ticket.
     */
    private Tiquet tiquet;

    /** Behind the login; the back-office changes given are made before the sync brings them. */
    private static void login(String... backOffice) throws Exception {
        Hosts.setUp();
        // The SQL runs before the sync so that the synced data already carries it, as the chair
        // parameter does in multiplyCourseAndChairKeys.
        Hosts.execute(backOffice);
        // Stops the test here if the total sync's message lacks the end marker, so no test runs on
        // a half-filled database.
        assertTrue(Hosts.totalSync().what.contains(Sync.ENDTOTAL));
        Hosts.login(1);
    }

    // ---------------------------------------------------------------- helpers

    /** A ticket on table 1 made current as the tables page does, with lines added as the order page adds them. */
    private List<DetallTiquet> openTicket(String... articles) {
        tiquet = new Tiquet();
        tiquet.setIdTaula(1);
        tiquet.setIdTablet(Params.getInstance().getIdTablet());
        tiquet.setIdOperari(Params.getInstance().getIdOperariActual());
        // Persisted before it becomes current and before any line is built, because each line
        // takes the generated ticket id at the next step.
        new TiquetDAO().persist(tiquet);
        Params.getInstance().setTiquetActual(tiquet);
        List<DetallTiquet> lines = new ArrayList<>();
        for (String codi : articles) {
            // The group is found by article code and the current terminal's button board; a code
            // not on that board gives null, and the line fails on g.getId().
            GrupTPV g = new GrupTPVDAO().find(codi, Params.getInstance().getTerminalActual().getIdBotonera());
            // The tariff is taken from the ticket, and the price is read from the group for that
            // same tariff, so price and NTarifa always agree.
            String tarifa = Article.getTarifa(tiquet);
            DetallTiquet d = new DetallTiquet();
            d.setIdTiquet(tiquet.getId());
            d.setIdArticle(codi);
            d.setIdGrupTPV(g.getId());
            d.setQuantitat(new BigDecimal(1));
            d.setPreu(g.getPreu(tarifa));
            d.setNTarifa(tarifa);
            d.setIdFamilia(g.getPare());
            d.setIdOperari(Params.getInstance().getIdOperariActual());
            // The "NL" argument makes the persist queue a CANVIARTIQUET/NL row for each line. That
            // is why later checks find the first ML order at index 1 with one line opened, and at
            // index 2 with two lines opened.
            new DetallTiquetDAO().persist(tiquet, d, true, true, "NL", "", null, 0, 0);
            lines.add(d);
        }
        return lines;
    }

    private static ActivityController<ModificarActivity> modificar(DetallTiquet line) {
        Intent i = new Intent(Hosts.app(), ModificarActivity.class);
        i.putExtra("idDetallTiquet", line.getId());
        // setup() runs the activity through create, start and resume, so the returned controller's
        // activity is ready to be clicked.
        return Robolectric.buildActivity(ModificarActivity.class, i).setup();
    }

    /** Presses the line edit's keypad: each character of a String ("0"-"9", ",", "X"), each Integer a key id. */
    private static void keys(Activity a, Object... keys) {
        // Example: keys(a, "2,5", R.id.dialog_teclat_botoPreu) clicks boto2, botoComa and boto5,
        // then the price key. A typed value only takes effect when a function key follows it.
        for (Object k : keys) {
            if (k instanceof Integer) {
                a.findViewById((Integer) k).performClick();
                continue;
            }
            for (char ch : ((String) k).toCharArray()) {
                int id = ch == ',' ? R.id.dialog_teclat_botoComa : ch == 'X' ? R.id.dialog_teclat_botoMultiplicar
                        : Hosts.app().getResources().getIdentifier("dialog_teclat_boto" + ch, "id", Hosts.app().getPackageName());
                a.findViewById(id).performClick();
            }
        }
    }

    /** The queued orders, "ACCIO/TIPUSACCIO/QUANTITAT/PREU/INVITACIO", oldest first. */
    private static List<String> queue(String accio) {
        List<String> rows = new ArrayList<>();
        // The rows are ordered by ID, so list positions follow queue order. Each column is read as
        // text, so numbers appear as SQLite renders them, e.g. "2.5" or "4".
        try (Cursor c = DbHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT ACCIO, TIPUSACCIO, QUANTITAT, PREU, INVITACIO FROM INTERCANVI WHERE ACCIO=? ORDER BY ID", new String[]{accio})) {
            while (c.moveToNext()) rows.add(c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2) + "/" + c.getString(3) + "/" + c.getString(4));
        }
        return rows;
    }

    /** SwipeActivity started on its ticket page (page 2), the page the app reopens on resume. */
    private static SwipeActivity ticketPage() {
        // Set before the activity is built so that it opens on page 2. Idling the main looper
        // afterwards runs the posted work that fills the page.
        Params.getInstance().setPantallaActual(2);
        SwipeActivity s = Robolectric.buildActivity(SwipeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    private static View find(View v, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text still matches.
        // The search is depth-first and returns the first hit, or null when none matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void deny(int code) {
        // The row is for operator id 1, the number login passes to Hosts.login. Activities built
        // after the insert see the denial; those already open keep what they read.
        DbHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO NOPERMISOS(IDOPERARI, IDPERMIS) VALUES (1, ?)", new Object[]{code});
    }

    // ---------------------------------------------------------------- line edit

    @Test
    public void editLineAcceptWritesTheLineAndQueuesML() throws Exception {
        login();
        DetallTiquet line = openTicket("1001").get(0);
        ModificarActivity a = modificar(line).get();

        // The plus button raises the quantity to 2 first; the typed "3" with the quantity key then
        // replaces it rather than adding to it.
        a.findViewById(R.id.modificar_btMes).performClick();
        keys(a, "3", R.id.dialog_teclat_botoQuantitat, "2,5", R.id.dialog_teclat_botoPreu,
                "10", R.id.dialog_teclat_boto_dte, "2", R.id.dialog_teclat_botoPlat);
        a.findViewById(R.id.modificar_btAcceptar).performClick();

        DetallTiquet saved = new DetallTiquetDAO().find(line.getId());
        // compareTo is used because BigDecimal.equals also compares scale, and 2.5 would not equal
        // 2.50.
        assertEquals(0, new BigDecimal(3).compareTo(saved.getQuantitat()));
        assertEquals(0, new BigDecimal("2.5").compareTo(saved.getPreu()));
        assertEquals(0, new BigDecimal(10).compareTo(saved.getDescompte()));
        assertEquals(Integer.valueOf(2), saved.getOrdrePlat());
        // Row format ACCIO/TIPUSACCIO/QUANTITAT/PREU/INVITACIO; index 0 is the NL row of the
        // line's own insertion.
        assertEquals("CANVIARTIQUET/ML/3/2.5/N", queue("CANVIARTIQUET").get(1));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void multiplyCourseAndChairKeys() throws Exception {
        login("UPDATE PARAMETRES SET PARA_UTILITZARCADIRES='S'");
        DetallTiquet line = openTicket("1001").get(0);
        ModificarActivity a = modificar(line).get();
        // With chairs switched on, article 1001 still shows no complements button.
        assertEquals(View.GONE, a.findViewById(R.id.modificar_btComplements).getVisibility());

        keys(a, "3X2,5", R.id.dialog_teclat_botoPlat);     // "3x2,5 =": three at 2.50
        keys(a, "12", R.id.dialog_teclat_botoPlat);        // courses stop at 9
        keys(a, "120", R.id.dialog_teclat_botoCadira);     // chairs stop at 99
        a.findViewById(R.id.modificar_btAcceptar).performClick();

        DetallTiquet saved = new DetallTiquetDAO().find(line.getId());
        assertEquals(0, new BigDecimal(3).compareTo(saved.getQuantitat()));
        assertEquals(0, new BigDecimal("2.5").compareTo(saved.getPreu()));
        assertEquals(Integer.valueOf(9), saved.getOrdrePlat());
        assertEquals(Integer.valueOf(99), saved.getOrdreCadira());
        // The queued ML order carries the same clamped course and chair, 9 and 99.
        assertEquals("9/99", Hosts.local("SELECT NPLAT || '/' || NCADIRA FROM INTERCANVI WHERE TIPUSACCIO='ML'").get(0));

        // a price below one after X: "2x0,5 =" is two at 0.50
        ModificarActivity b = modificar(line).get();
        keys(b, "2X0,5", R.id.dialog_teclat_botoPlat);
        b.findViewById(R.id.modificar_btAcceptar).performClick();
        saved = new DetallTiquetDAO().find(line.getId());
        assertEquals(0, new BigDecimal(2).compareTo(saved.getQuantitat()));
        assertEquals(0, new BigDecimal("0.5").compareTo(saved.getPreu()));
    }

    @Test
    public void quantityBelowOneNeeds335AndKeysFollowTheirPermissions() throws Exception {
        login();
        List<DetallTiquet> lines = openTicket("1001", "5001");

        // allowed: "-" steps from 1 to -1, the keypad's sign key gives a negative quantity
        ModificarActivity a = modificar(lines.get(0)).get();
        a.findViewById(R.id.modificar_btMenys).performClick();
        // The minus button skips zero: from 1 it goes straight to -1.
        assertEquals("-1 x ", ((TextView) a.findViewById(R.id.item_tiquet_tvUnitats)).getText().toString());
        keys(a, "2");
        for (int k : new int[]{R.id.dialog_teclat_botoRestar, R.id.dialog_teclat_botoPreu, R.id.dialog_teclat_botoMultiplicar, R.id.dialog_teclat_boto_dte}) {
            assertTrue(a.findViewById(k).isEnabled());
        }
        // With "2" typed, the sign key followed by the quantity key stores -2.
        keys(a, R.id.dialog_teclat_botoRestar, R.id.dialog_teclat_botoQuantitat);
        a.findViewById(R.id.modificar_btAcceptar).performClick();
        assertEquals(0, new BigDecimal(-2).compareTo(new DetallTiquetDAO().find(lines.get(0).getId()).getQuantitat()));

        // denied 335, 221, 386 and 222: the quantity stops at 1, the keys stay off, no invitation
        for (int code : new int[]{335, 221, 386, 222}) deny(code);
        ModificarActivity b = modificar(lines.get(1)).get();
        // Under the denials, minus leaves the quantity at 1 instead of taking it to -1.
        b.findViewById(R.id.modificar_btMenys).performClick();
        keys(b, "2");
        for (int k : new int[]{R.id.dialog_teclat_botoRestar, R.id.dialog_teclat_botoPreu, R.id.dialog_teclat_botoMultiplicar, R.id.dialog_teclat_boto_dte}) {
            assertFalse(b.findViewById(k).isEnabled());
        }
        assertTrue(b.findViewById(R.id.dialog_teclat_botoQuantitat).isEnabled());
        assertEquals(View.INVISIBLE, b.findViewById(R.id.modificar_btInvitacio).getVisibility());
        b.findViewById(R.id.modificar_btAcceptar).performClick();
        // The typed "2" was never applied with a function key, and minus did nothing, so 1 is
        // stored.
        assertEquals(0, BigDecimal.ONE.compareTo(new DetallTiquetDAO().find(lines.get(1).getId()).getQuantitat()));
    }

    @Test
    public void invitationOfTheWholeLineOrOfAPart() throws Exception {
        login();
        List<DetallTiquet> lines = openTicket("2001", "1001");
        DetallTiquet entrepa = lines.get(0);
        // the filling chosen for the combined article, as CombinatsDialog keeps it
        DbHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO COMBINATSTIQUET(IDTIQUET, IDDETALLTIQUET, IDCOMBINAT, SELECCIONAT, "
                + "VARIACIOPREU, QUANTITATMENU, NIVELLMENU, APARCAT) VALUES (?, ?, 3, 1, 0, 1, 2, 0)", new Object[]{tiquet.getId(), entrepa.getId()});

        // a part: three sandwiches, one invited, splits off an invited line with the same filling
        ModificarActivity a = modificar(entrepa).get();
        a.findViewById(R.id.modificar_btMes).performClick();
        a.findViewById(R.id.modificar_btMes).performClick();
        keys(a, "1");
        // With a quantity of 3 and "1" typed, the invitation key splits the line and closes the
        // activity by itself, without Accept.
        a.findViewById(R.id.modificar_btInvitacio).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The CAST keeps the quantities as whole numbers in the text. The first expected row is
        // the original line, now 2 and not invited; the second is the new invited line of 1.
        assertEquals(Arrays.asList("2/0", "1/1"), Hosts.local("SELECT CAST(QUANTITAT AS INTEGER) || '/' || INVITACIO FROM DETALLTIQUETS WHERE IDARTICLE='2001' ORDER BY ID"));
        // The combination row is copied to the split line, so two rows now carry IDCOMBINAT 3.
        assertEquals(2, Hosts.local("SELECT ID FROM COMBINATSTIQUET WHERE IDCOMBINAT=3").size());
        // Indexes 0 and 1 are the NL rows of the two lines from openTicket. They are followed by
        // an ML row setting the sandwich to 2 at 4, and an NL row for the invited part at price 0.
        assertEquals(Arrays.asList("CANVIARTIQUET/ML/2/4/N", "CANVIARTIQUET/NL/1/0/S"), queue("CANVIARTIQUET").subList(2, 4));

        // the whole line: nothing on the display
        ModificarActivity b = modificar(lines.get(1)).get();
        // With nothing typed, the key marks the whole line invited and leaves the activity open,
        // so Accept is still pressed.
        b.findViewById(R.id.modificar_btInvitacio).performClick();
        b.findViewById(R.id.modificar_btAcceptar).performClick();
        assertTrue(new DetallTiquetDAO().find(lines.get(1).getId()).isInvitacio());
        assertEquals("CANVIARTIQUET/ML/1/0/S", queue("CANVIARTIQUET").get(4));
    }

    @Test
    public void complementsChosenOnTheLine() throws Exception {
        login();
        DetallTiquet cafe = openTicket("1002").get(0);
        ModificarActivity a = modificar(cafe).get();

        a.findViewById(R.id.modificar_btComplements).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The option is found by its shown text in the dialog's views, because the test has no id
        // for it.
        find(d.getWindow().getDecorView(), "Amb llet").performClick();
        d.findViewById(R.id.dialog_complements_btAcceptar).performClick();
        // Idled so that the dialog's result reaches the line view on the edit screen before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(a.findViewById(R.id.item_tiquet_llComplements), "Amb llet"));
        a.findViewById(R.id.modificar_btAcceptar).performClick();

        assertEquals(Arrays.asList("Amb llet"), Hosts.local("SELECT TEXTCOMPLEMENT FROM COMPLEMENTSTIQUETS WHERE IDDETALLTIQUET=? AND ESTAT=1", cafe.getId()));
        // The stored price includes what the chosen complement adds.
        assertEquals(0, new BigDecimal("1.5").compareTo(new DetallTiquetDAO().find(cafe.getId()).getPreu()));
        assertEquals("CANVIARTIQUET/ML/1/1.5/N", queue("CANVIARTIQUET").get(1));
        // The queued ML order carries the complements in its COMPLEMENTS column.
        assertFalse(Hosts.local("SELECT COMPLEMENTS FROM INTERCANVI WHERE TIPUSACCIO='ML'").get(0).isEmpty());
    }

    @Test
    public void deleteRemovesTheLineWithItsMenuLinesComplementsAndCombinations() throws Exception {
        login();
        List<DetallTiquet> lines = openTicket("2001", "1001");
        DetallTiquet entrepa = lines.get(0);
        DetallTiquet fill = new DetallTiquet();
        fill.setIdTiquet(tiquet.getId());
        fill.setIdArticle("2103");
        fill.setQuantitat(BigDecimal.ONE);
        fill.setPreu(BigDecimal.ZERO);
        // The child links to the parent through getIdDetallTiquet, not getId.
        fill.setIdLiniaMenuPare(entrepa.getIdDetallTiquet());
        fill.setIdOperari(1);
        new DetallTiquetDAO().persist(tiquet, fill, false, false, "NL", "", null, 0, 0);
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        db.execSQL("INSERT INTO COMBINATSTIQUET(IDTIQUET, IDDETALLTIQUET, IDCOMBINAT, SELECCIONAT) VALUES (?, ?, 3, 1)", new Object[]{tiquet.getId(), entrepa.getId()});
        db.execSQL("INSERT INTO COMPLEMENTSTIQUETS(IDTIQUET, IDDETALLTIQUET, IDCOMPLEMENT, ESTAT) VALUES (?, ?, 1, 1)", new Object[]{tiquet.getId(), entrepa.getId()});
        // A complement on the child line, so the test checks that deletion also reaches the menu
        // line's complements.
        db.execSQL("INSERT INTO COMPLEMENTSTIQUETS(IDTIQUET, IDDETALLTIQUET, IDCOMPLEMENT, ESTAT, IDCOMBINATTIQUET) VALUES (?, ?, 1, 1, 0)", new Object[]{tiquet.getId(), fill.getId()});

        ModificarActivity a = modificar(entrepa).get();
        a.findViewById(R.id.modificar_btMes).performClick();   // an edit on screen does not change what is deleted
        a.findViewById(R.id.modificar_btEsborrar).performClick();

        assertEquals(ModificarActivity.RESULT_ESBORRAT, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList("1001"), Hosts.local("SELECT IDARTICLE FROM DETALLTIQUETS WHERE IDTIQUET=?", tiquet.getId()));
        // UNION ALL counts both tables together, so 0 means both are empty.
        assertEquals(0, Hosts.local("SELECT ID FROM COMBINATSTIQUET UNION ALL SELECT ID FROM COMPLEMENTSTIQUETS").size());
        // One removal order, for the parent only, with its stored quantity 1 and price 4, not the
        // 2 shown on screen after plus.
        assertEquals(Arrays.asList("ELIMINARARTICLE//1/4/N"), queue("ELIMINARARTICLE"));
    }

    // ---------------------------------------------------------------- customer receipt

    @Test
    public void printTheReceipt() throws Exception {
        login();
        openTicket("1001", "5001");
        SwipeActivity s = ticketPage();

        s.findViewById(R.id.tiquet_btImprimir).performClick();

        assertEquals(1, queue("IMPRIMIRTIQUET").size());
        // Printing moves the ticket to state "C".
        assertEquals("C", new TiquetDAO().find(tiquet.getId()).getEstat());
        // Both lines are marked as printed on the receipt.
        assertEquals(Arrays.asList("1", "1"), Hosts.local("SELECT COMPROVANTIMPRES FROM DETALLTIQUETS WHERE IDTIQUET=?", tiquet.getId()));
        assertEquals(s.getString(R.string.ordre_d_impressi_enviada), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printRefusedWithout384AndOffForAPreOrder() throws Exception {
        login();
        deny(384);
        openTicket("1001");
        SwipeActivity s = ticketPage();
        View imprimir = s.findViewById(R.id.tiquet_btImprimir);
        // The button stays enabled without permission 384; the permission is checked only on
        // click.
        assertTrue(imprimir.isEnabled());

        imprimir.performClick();
        assertEquals(s.getString(R.string.no_tens_perm_s_per_realitzar_aquesta_operaci_), ShadowToast.getTextOfLatestToast());
        assertEquals(0, queue("IMPRIMIRTIQUET").size());
        // A refused print leaves the ticket in state "O".
        assertEquals("O", new TiquetDAO().find(tiquet.getId()).getEstat());

        // the same ticket as a pre-order, the page refreshed as after a sync
        Params.getInstance().getTiquetActual().setPrecomanda(true);
        new TiquetDAO().update(Params.getInstance().getTiquetActual());
        // A SyncService.TAG broadcast with MSG 100 makes the page reload the ticket; idling
        // delivers it.
        s.sendBroadcast(new Intent(SyncService.TAG).putExtra("MSG", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(imprimir.isEnabled());
    }

    // ---------------------------------------------------------------- client of the ticket

    @Test
    public void assignAClientFilteredAsTypedOrTheDefaultOne() throws Exception {
        login();
        openTicket("1001");
        SwipeActivity s = ticketPage();

        s.findViewById(R.id.tiquet_btClients).performClick();
        Intent started = shadowOf(s).getNextStartedActivity();
        assertEquals(ClientsActivity.class.getName(), started.getComponent().getClassName());
        // Built from the exact intent that the page started.
        ClientsActivity c = Robolectric.buildActivity(ClientsActivity.class, started).setup().get();
        ListView list = c.findViewById(R.id.clients_lvClients);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) c.findViewById(R.id.clients_etFiltre)).setText("hotel");
        assertEquals(1, list.getAdapter().getCount());
        // Picking a client writes it straight to the stored ticket and closes the list.
        shadowOf(list).performItemClick(0);
        assertTrue(c.isFinishing());
        assertEquals(Integer.valueOf(2), new TiquetDAO().find(tiquet.getId()).getIdClient());
        // The result is fed back as cancelled with no data, yet the label shows the client. The
        // page therefore reads the client from the stored ticket, not from the result.
        shadowOf(s).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals("Hotel Mar", ((TextView) s.findViewById(R.id.tiquet_tvClient)).getText().toString());

        // the change goes at the next park, back on the tables page
        ((ViewPager) s.findViewById(R.id.pager)).setCurrentItem(0);
        // Turning to the tables page parks the ticket in the background, so the test polls for up
        // to 10000 ms.
        Hosts.waitFor(() -> queue("APARCARTIQUET").size() == 1, 10000);
        assertEquals(Arrays.asList("2"), Hosts.local("SELECT IDCLIENT FROM INTERCANVI WHERE ACCIO='CANVIARCLIENT'"));
        // Once the client change is queued with the park, the ticket's change flag is cleared.
        assertFalse(new TiquetDAO().find(tiquet.getId()).isCanviClient());

        // the default client of the point of sale (PARA_CLIENTMANUAL1 = 1)
        ClientsActivity d = Robolectric.buildActivity(ClientsActivity.class, started).setup().get();
        d.findViewById(R.id.clients_btDefecte).performClick();
        Tiquet t = new TiquetDAO().find(tiquet.getId());
        assertEquals(Integer.valueOf(1), t.getIdClient());
        assertTrue(t.isCanviClient());
    }

    // ---------------------------------------------------------------- ticket options

    @Test
    public void optionsParksOpensTheActionsAndReturnsToTheTables() throws Exception {
        login();
        openTicket("1001");
        SwipeActivity s = ticketPage();

        s.findViewById(R.id.tiquet_btOpcions).performClick();
        Intent started = shadowOf(s).getNextStartedActivity();
        assertEquals(AccionsTaulaActivity.class.getName(), started.getComponent().getClassName());
        // The actions screen gets the ticket id as a Serializable extra.
        assertEquals(tiquet.getId(), started.getSerializableExtra("idTiquet"));
        // Opening the options also parks the ticket in the background, so its lines end with
        // APARCAT 1.
        Hosts.waitFor(() -> queue("APARCARTIQUET").size() == 1, 10000);
        assertEquals(Arrays.asList("1"), Hosts.local("SELECT APARCAT FROM DETALLTIQUETS WHERE IDTIQUET=?", tiquet.getId()));

        shadowOf(s).receiveResult(started, Activity.RESULT_OK, null);
        // After an OK result the page returns to the tables page and clears the current ticket;
        // idling lets the pager settle before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewPager) s.findViewById(R.id.pager)).getCurrentItem());
        assertNull(Params.getInstance().getTiquetActual());
    }
}
