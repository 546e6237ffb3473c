/*
 * Robolectric tests that drive the order-taking panel the way a waiter would and then check what
 * the app wrote to its local tables. Each test calls open, which applies its own back-office
 * statements, runs full syncs, logs in and opens table 1. The test then taps grid buttons, keypad
 * keys, list lines and dialogs, and asserts on the ticket lines, the TIQUETS row and the
 * CANVIARTIQUET entries queued in INTERCANVI. The helpers share the activity and pf fields that
 * openTable sets. Each UI action is followed by idle so that work posted to the main looper has
 * run before the asserts.
 */
package com.calrotec.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calrotec.flyingfeet.etc.MenuDialog;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Sync;
import com.calrotec.flyingfeet.model.GrupTPV;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Taking the order on page 1 with table 1's ticket open. */
@RunWith(RobolectricTestRunner.class)
public class OrderTakingJobsTest {

    /**
     * Rebuilt by openTable, so a test that calls openTable a second time works with the new
     * activity from then on.
     */
    private SwipeActivity activity;
    /**
     * Set by openTable; if no ProductesFragment is found it stays null and every helper that reads
     * pf.getView fails.
     */
    private ProductesFragment pf;
    /**
     * How many total syncs open runs. A test that needs two sets it before calling open; JUnit
     * gives each test a new instance, so the change does not reach other tests.
     */
    private int fullSyncs = 1;

    /** Behind the login, table 1 opened from the tables list; backOffice runs before the sync. */
    private void open(String... backOffice) throws Exception {
        // The back-office statements run before the syncs so that the syncs carry them to the
        // tablet.
        Hosts.setUp();
        Hosts.execute(backOffice);
        for (int i = 0; i < fullSyncs; i++) {
            // Each sync is awaited inside the loop, up to 60000 ms for ENDTOTAL, so a second sync
            // never starts while the first is still running.
            Hosts.Recorder all = Hosts.totalSync();
            Hosts.waitFor(() -> all.what.contains(Sync.ENDTOTAL), 60000);
        }
        Hosts.login(1);
        openTable();
    }

    /** The waiter's screen after the login, then a tap on table 1 in the tables list. */
    private void openTable() {
        // setup takes the activity through create, start and resume, so its fragments exist once
        // idle has run.
        activity = Robolectric.buildActivity(SwipeActivity.class).setup().get();
        idle();
        ((ListView) activity.findViewById(R.id.taules_lvTaules)).performItemClick(null, 0, 0);
        idle();
        // If more than one ProductesFragment is present, the last one in the list is kept.
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProductesFragment) pf = (ProductesFragment) f;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The button of the given article (or folder description) in the panel's grids. */
    private View button(String article) {
        // Searches the article grid first and then the level-0 folder grid; the first item whose
        // article id or description equals the argument wins, so folders such as "Begudes" are
        // found by description.
        for (int id : new int[]{R.id.productes_gvBotonera, R.id.productes_gvBotoneraNivell0}) {
            GridView gv = pf.getView().findViewById(id);
            for (int i = 0; i < gv.getAdapter().getCount(); i++) {
                GrupTPV g = (GrupTPV) gv.getAdapter().getItem(i);
                if (article.equals(g.getIdArticle()) || article.equals(g.getDescripcio())) {
                    // The view is built fresh from the adapter, so clicking it reaches whatever
                    // click listener the adapter attaches to the button rather than going through
                    // a GridView item click.
                    return gv.getAdapter().getView(i, null, gv);
                }
            }
        }
        // Neither grid has a matching item.
        throw new AssertionError("no button " + article);
    }

    private void tap(String article) {
        button(article).performClick();
        idle();
    }

    private void key(int id) {
        pf.getView().findViewById(id).performClick();
        idle();
    }

    /**
     * Depth-first search that checks root before its children, in child order, and returns the
     * first match or null. A null text matches any instance of cls; otherwise only TextViews
     * (buttons included) whose text equals text exactly.
     */
    private static <T extends View> T find(View root, Class<T> cls, String text) {
        if (cls.isInstance(root) && (text == null || (root instanceof TextView
                && text.equals(((TextView) root).getText().toString())))) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), cls, text);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static void click(Dialog d, String text) {
        // Throws NullPointerException when no view in the dialog has this label.
        find(d.getWindow().getDecorView(), TextView.class, text).performClick();
        idle();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    /** Types into the field of the latest alert that asks for a value and presses OK. */
    private static void answer(String value) {
        // Walks the shown dialogs from newest to oldest and skips any that were dismissed or have
        // no EditText. The first EditText of the first remaining dialog gets the value, and the
        // dialog is cast to AlertDialog to press its positive button.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            EditText field = find(shown.get(i).getWindow().getDecorView(), EditText.class, null);
            if (shown.get(i).isShowing() && field != null) {
                field.setText(value);
                ((AlertDialog) shown.get(i)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle();
                return;
            }
        }
        // No open dialog with an input field.
        throw new AssertionError("no question");
    }


    private static List<String> lines() {
        // One "article:quantity" string per ticket line, in ID order, for example "1001:2".
        return Hosts.local("SELECT IDARTICLE||':'||QUANTITAT FROM DETALLTIQUETS ORDER BY ID");
    }

    private static List<String> queued() {
        // One "type:article" string per CANVIARTIQUET entry in ID order. These tests see NL for a
        // new line and ML for a change to an existing one.
        return Hosts.local("SELECT TIPUSACCIO||':'||IDARTICLE FROM INTERCANVI WHERE ACCIO='CANVIARTIQUET' ORDER BY ID");
    }

    private void page(int n) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(n);
        idle();
    }

    private void tapLine(int position) {
        ((ListView) pf.getView().findViewById(R.id.productes_lvTiquet)).performItemClick(null, position, 0);
        idle();
    }

    @Test
    public void tapArticleAddsLineOrQuantity() throws Exception {
        open();
        // Opens the "Begudes" folder so that 1001 and 5001 are in the article grid.
        tap("Begudes");
        tap("1001");
        // A second tap on the same article raises the quantity to 2 and queues ML instead of
        // adding a line.
        tap("1001");
        // Keypad 3 then 5001 gives a new line with quantity 3, hence "5001:3" and a second NL.
        key(R.id.productes_btTeclat_inferior_num3);
        tap("5001");
        assertEquals(List.of("1001:2", "5001:3"), lines());
        assertEquals(List.of("NL:1001", "ML:1001", "NL:5001"),
                queued());
        // a locked ticket (being split on another tablet) refuses articles
        Tiquet t = Params.getInstance().getTiquetActual();
        t.setBloquejat(true);
        new TiquetDAO().update(t);
        // The panel is refreshed from the updated ticket so it sees the lock before the next tap.
        pf.actualitzarTiquet(false, false);
        tap("1001");
        assertEquals(activity.getString(R.string.bloquejat), ShadowToast.getTextOfLatestToast());
        // The refused tap adds no line: still the two from above.
        assertEquals(2, lines().size());
    }

    @Test
    public void complementsAcceptRefuseAndCancel() throws Exception {
        // Makes the complement with detail 3 of article 1002 mandatory.
        open("UPDATE DETALLCOMPLEMENTSARTICLES SET DCAR_OBLIGAT='S' WHERE DCAR_DETALL=3");
        button("1002").performLongClick();   // no line yet: nothing to add the complements to
        idle();
        assertTrue(lines().isEmpty());
        tap("1002");
        Dialog d = ShadowDialog.getLatestDialog();
        // Accept is pressed while the mandatory note is still empty, so the dialog must stay open
        // and show the toast.
        click(d, R.id.dialog_complements_btAcceptar);  // the note is mandatory and empty
        assertEquals(activity.getString(R.string.hi_ha_complements_obligats), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // The first EditText in the dialog is the note field; filling it lets the second accept go
        // through.
        find(d.getWindow().getDecorView(), EditText.class, null).setText("calent");
        click(d, "Amb llet");
        click(d, R.id.dialog_complements_btAcceptar);
        assertEquals(List.of("1.5"), Hosts.local("SELECT PREU FROM DETALLTIQUETS"));
        assertEquals(List.of("Amb llet", "calent"),
                Hosts.local("SELECT TEXTCOMPLEMENT FROM COMPLEMENTSTIQUETS WHERE ESTAT=1 ORDER BY IDCOMPLEMENT"));
        assertEquals(List.of("NL:1002"), queued());
        // A second tap reopens the complements dialog; cancelling it changes neither the line nor
        // the queue.
        tap("1002");
        click(ShadowDialog.getLatestDialog(), R.id.dialog_complements_btCancelar);
        assertEquals(List.of("1002:1"), lines());
        assertEquals(List.of("NL:1002"), queued());
    }

    @Test
    public void freeTextWithPrice() throws Exception {
        // Adds article 9001, flagged to ask for its price, and a grid button for it, so the tap
        // opens the free-text dialog.
        open("INSERT INTO ARTICLES (ARTI_ARTICLE, ARTI_TIPUS, ARTI_DESCRIPCIO, ARTI_PREUIVA1, ARTI_DEMANARPREU, "
                        + "ARTI_COMPLEMENTARTICLE, ARTI_FAMILIA, ARTI_MESURA, ARTI_LINK, ARTI_CONTROLESTOC, ARTI_TIPUSIVA) "
                        + "VALUES ('9001', 'A09', 'Text lliure', 0, 'S', 0, 'BEG', 'UN', 'A', 'N', 'R')",
                "INSERT INTO GRUPSTPV (GTPV_DETALL, GTPV_REGISTRE, GTPV_ARTICLE, GTPV_DESCRIPCIO, GTPV_PARE, GTPV_NIVELL, "
                        + "GTPV_ESCARPETA, GTPV_ORDRE, GTPV_PLATFIX, GTPV_TARIFAPREDETERMINADA, GTPV_PREUIVA1, GTPV_COMPLEMENTARTICLE) "
                        + "VALUES (9, 1, '9001', 'Text', 1, 1, 'N', 4, 0, 'S', 2.00, 0)");
        tap("9001");
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_texte_etDescripcio)).setText("Pastís");
        ((EditText) d.findViewById(R.id.dialog_texte_etPreu)).setText("3.75");
        click(d, R.id.dialog_texte_btAcceptar);
        // The typed description and price replace the article's own, giving "Pastís:3.75".
        assertEquals(List.of("Pastís:3.75"), Hosts.local("SELECT DESCRIPCIO||':'||PREU FROM DETALLTIQUETS"));
        assertEquals(List.of("NL:9001"), queued());
        // the back key closes the dialog as cancelled: no line
        tap("9001");
        // Back closes the second dialog, so the line count stays at 1.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertEquals(1, lines().size());
    }

    @Test
    public void combinedArticleEnforcesMandatoryLevels() throws Exception {
        // Every guide description is set to combine with other levels, which makes the "Pa" level
        // mandatory.
        open("UPDATE ARTICLESGUIODESCRIPCIO SET ARGD_COMBINARALTRESNIVELLS='S'");
        tap("Menjar");
        tap("2001");
        Dialog d = ShadowDialog.getLatestDialog();
        click(d, R.id.dialog_combinats_btAcceptar);
        // Accepting with nothing chosen names the first unfilled level, "Pa", after the fixed
        // message.
        assertEquals(activity.getString(R.string.cal_seleccionar_algun_producte_de_l_apartat_) + "Pa",
                ShadowToast.getTextOfLatestToast());
        click(d, "Pa integral");
        click(d, "Formatge");
        click(d, R.id.dialog_combinats_btAcceptar);
        assertEquals(List.of("4.5"), Hosts.local("SELECT PREU FROM DETALLTIQUETS"));
        // Both picks, "Pa integral" and "Formatge", are stored as selected combination rows.
        assertEquals(List.of("2"), Hosts.local("SELECT COUNT(*) FROM COMBINATSTIQUET WHERE SELECCIONAT=1"));
        assertEquals(List.of("NL:2001"), queued());
        tap("2001");
        // Cancelling the dialog on a second tap adds no second 2001 line.
        click(ShadowDialog.getLatestDialog(), R.id.dialog_combinats_btCancelar);
        assertEquals(List.of("2001:1"), lines());
    }

    @Test
    public void menuWritesDishesUnderTheMenuLine() throws Exception {
        open();
        tap("Menjar");
        tap("3001");
        Dialog d = ShadowDialog.getLatestDialog();
        ExpandableListView elv = d.findViewById(R.id.dialog_menus_elvMenu);
        // Positions are flat positions in the expanded list, so 1 and 4 are the first child under
        // each course header as the inline notes say.
        elv.performItemClick(null, 1, 0);  // Primer: Amanida
        elv.performItemClick(null, 4, 0);  // Segon: Pollastre
        idle();
        click(d, R.id.dialog_menus_btAcceptar);
        String pare = Hosts.local("SELECT IDDETALLTIQUET FROM DETALLTIQUETS WHERE IDARTICLE='3001'").get(0);
        // The two dishes point at the menu line through IDLINIAMENUPARE and keep their course
        // number, 1 and 2.
        assertEquals(List.of("3101:1", "3103:2"),
                Hosts.local("SELECT IDARTICLE||':'||ORDREPLAT FROM DETALLTIQUETS WHERE IDLINIAMENUPARE=" + pare + " ORDER BY ID"));
        // containsAll is used because the order of the three queued entries is not checked.
        assertTrue(queued().containsAll(List.of("NL:3001", "NL:3101", "NL:3103")));
        // The queued dishes carry the menu line's id as PARE, the same link as in DETALLTIQUETS.
        assertEquals(List.of(pare, pare), Hosts.local("SELECT PARE FROM INTERCANVI WHERE IDARTICLE IN ('3101','3103')"));
        // the back key closes the menu as cancelled: no menu line
        tap("3001");
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertEquals(1, Hosts.local("SELECT ID FROM DETALLTIQUETS WHERE IDARTICLE='3001'").size());
    }

    @Test
    public void dinersFromDialogAndKeypadDriveTheAutomaticArticle() throws Exception {
        // The terminal's automatic article is 1001 and the table is flagged to use it, so opening
        // the table asks for the number of diners.
        open("UPDATE TERMINALS SET TERM_IDARTICLEAUTO='1001'", "UPDATE TAULES SET TAUL_ARTICLEAUTOMATIC='S'");
        answer("4");  // the new ticket asks for the diners
        // The answer, 4, becomes the quantity of the automatic article's line.
        assertEquals(List.of("1001:4"), lines());
        key(R.id.productes_btTeclat_inferior_num2);
        // Keypad 2 followed by the diners button sets the diners to 2, and the automatic line
        // follows with quantity 2 and an ML entry.
        key(R.id.productes_btComensals);
        assertEquals(List.of("1001:2"), lines());
        // CANVICOMENSALS is 1 after the change.
        assertEquals(List.of("2:1"), Hosts.local("SELECT COMENSALS||':'||CANVICOMENSALS FROM TIQUETS"));
        assertEquals(List.of("NL:1001", "ML:1001"), queued());
    }

    @Test
    public void j31j32AnswersOnOpeningATableStayOnTheTicket() throws Exception {
        // Card number made mandatory, together with the automatic article; table 1 asks both on
        // opening.
        open("UPDATE PARAMETRES SET PARA_NUMEROFITXAOBLIGATORI='S'",
                "UPDATE TERMINALS SET TERM_IDARTICLEAUTO='1001'", "UPDATE TAULES SET TAUL_ARTICLEAUTOMATIC='S'");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();  // no diners; the card number asked before them
        answer("88");
        tap("5001");
        // The card number answer stays on table 1's ticket after an article is added.
        assertEquals(List.of("88"), Hosts.local("SELECT NUMEROFITXA FROM TIQUETS WHERE IDTAULA=1"));
        page(0);
        // Waits for the card number to reach the queue after going back to the tables page.
        Hosts.waitFor(() -> Hosts.local("SELECT ACCIO FROM INTERCANVI").contains("NUMEROFITXA"), 20000);
        ((ListView) activity.findViewById(R.id.taules_lvTaules)).performItemClick(null, 1, 0);
        idle();
        answer("3");  // table 2's diners
        // Table 2's ticket gets its own answer, 3.
        assertEquals(List.of("3"), Hosts.local("SELECT COMENSALS FROM TIQUETS WHERE IDTAULA=2"));
    }

    @Test
    public void cardNumberIsQueuedAtTheNextPark() throws Exception {
        open();
        tap("1001");
        // The card number field asks for a value when clicked.
        key(R.id.productes_tvFitxa);
        answer("17");
        assertEquals(List.of("17"), Hosts.local("SELECT NUMEROFITXA FROM TIQUETS"));
        page(0);
        Hosts.waitFor(() -> Hosts.local("SELECT ACCIO FROM INTERCANVI").contains("APARCARTIQUET"), 20000);
        // After the park the change flag is back to 0 and the card number is in the queue.
        assertEquals(List.of("0"), Hosts.local("SELECT CANVINUMEROFITXA FROM TIQUETS"));
        assertTrue(Hosts.local("SELECT ACCIO FROM INTERCANVI").contains("NUMEROFITXA"));
    }

    @Test
    public void keypadCourseChairAndPlusDialog() throws Exception {
        open("UPDATE PARAMETRES SET PARA_UTILITZARCADIRES='S'");
        // The long click on keypad 3 sets the course, giving ORDREPLAT 3 on the next article.
        pf.getView().findViewById(R.id.productes_btTeclat_inferior_num3).performLongClick();
        key(R.id.productes_btTeclat_inferior_num2);
        // Keypad 2 followed by the chair button gives ORDRECADIRA 2.
        key(R.id.productes_btCadira);
        // The plus key asks for the quantity, answered with 5.
        key(R.id.productes_btTeclat_inferior_mes);
        answer("5");
        tap("1001");
        assertEquals(List.of("1001:5:3:2"), Hosts.local("SELECT IDARTICLE||':'||QUANTITAT||':'||ORDREPLAT||':'||ORDRECADIRA FROM DETALLTIQUETS"));
        // With no keypad value the course button opens a question, answered with 4.
        key(R.id.productes_btPlat);  // no keypad value: the course is asked
        answer("4");
        tap("5001");
        // the keypad value was used up by the first article: one unit, on the course asked
        assertEquals(List.of("1:4"), Hosts.local("SELECT QUANTITAT||':'||ORDREPLAT FROM DETALLTIQUETS WHERE IDARTICLE='5001'"));
    }

    @Test
    public void panelFollowsTimetableAndFamilies() throws Exception {
        // a timetable covering the whole day, every day, selects panel 4; the panels of a
        // timetable come with the full sync that follows the one that brought the timetable
        fullSyncs = 2;
        // Timetable H1 has one row covering the whole day that selects panel 4; panel 4 has two
        // level-0 folders and one article under each.
        open("UPDATE TERMINALS SET TERM_HORARIBOTONERES='H1'",
                "INSERT INTO DETALLHORARIBOTONERES VALUES (1, 'H1', '0', '00:00:00', '23:59:59', 4)",
                "INSERT INTO GRUPSTPV (GTPV_DETALL, GTPV_REGISTRE, GTPV_ARTICLE, GTPV_DESCRIPCIO, GTPV_PARE, GTPV_NIVELL, "
                        + "GTPV_ESCARPETA, GTPV_ORDRE, GTPV_PLATFIX, GTPV_TARIFAPREDETERMINADA, GTPV_PREUIVA1, GTPV_COMPLEMENTARTICLE) VALUES "
                        + "(40, 4, '', 'Postres', 0, 0, 'S', 1, 0, 'S', 0, 0), (41, 4, '', 'Cafes', 0, 0, 'S', 2, 0, 'S', 0, 0), "
                        + "(42, 4, '3105', 'Flam', 40, 1, 'N', 1, 0, 'S', 3.00, 0), (43, 4, '1002', 'Cafè', 41, 1, 'N', 1, 0, 'S', 1.30, 0)");
        assertEquals(Integer.valueOf(4), Params.getInstance().getIdBotoneraActual());
        // The folder grid shows panel 4's folders in their GTPV_ORDRE order.
        assertEquals(List.of("Postres", "Cafes"), buttons(R.id.productes_gvBotoneraNivell0));
        // Before any tap, the article grid shows the children of the first folder, "Postres".
        assertEquals(List.of("Flam"), buttons(R.id.productes_gvBotonera));
        // Tapping the second folder replaces the article grid with its children.
        tap("Cafes");
        assertEquals(List.of("Cafè"), buttons(R.id.productes_gvBotonera));
    }

    /**
     * Descriptions of a grid's items in adapter order.
     */
    private List<String> buttons(int grid) {
        GridView gv = pf.getView().findViewById(grid);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < gv.getAdapter().getCount(); i++) out.add(((GrupTPV) gv.getAdapter().getItem(i)).getDescripcio());
        return out;
    }

    @Test
    public void weighedArticleTakesTheTypedWeight() throws Exception {
        open();
        tap("Menjar");
        tap("4001");
        // The weighed article starts PesActivity for a result instead of adding a line at once.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PesActivity.class.getName(), started.intent.getComponent().getClassName());
        PesActivity pes = Robolectric.buildActivity(PesActivity.class, started.intent).setup().get();
        // Keys 0, comma, 3, 5 type a weight of 0,35, and the quantity key confirms it and finishes
        // the activity.
        for (int id : new int[]{R.id.dialog_teclat_boto0, R.id.dialog_teclat_botoComa, R.id.dialog_teclat_boto3,
                R.id.dialog_teclat_boto5, R.id.dialog_teclat_botoQuantitat}) {
            pes.findViewById(id).performClick();
        }
        assertTrue(pes.isFinishing());
        // The result is handed back to the panel by hand; the line then gets quantity 0.35.
        shadowOf(activity).receiveResult(started.intent, shadowOf(pes).getResultCode(), shadowOf(pes).getResultIntent());
        idle();
        assertEquals(List.of("4001:0.35"), lines());
        assertEquals(List.of("NL:4001"), queued());
    }

    @Test
    public void barcodeAddsItsArticleOrSaysUnknown() throws Exception {
        open();
        String action = "com.android.serial.BARCODEPORT_RECEIVEDDATA_ACTION";
        // A barcode broadcast whose code is found adds its article, here 5001, as a new line.
        activity.sendBroadcast(new Intent(action).putExtra("DATA", "8412345678905"));
        idle();
        assertEquals(List.of("5001:1"), lines());
        assertEquals(List.of("NL:5001"), queued());
        // An unknown code shows the not-found toast and adds no line.
        activity.sendBroadcast(new Intent(action).putExtra("DATA", "0000"));
        idle();
        assertEquals(activity.getString(R.string.codi_barres_no_trobat), ShadowToast.getTextOfLatestToast());
        assertEquals(1, lines().size());
    }

    @Test
    public void barcodeOnTheTablesPageDoesNothing() throws Exception {
        open();
        tap("1001");
        page(0);
        // The park must have finished before the broadcast so the panel is no longer the active
        // page.
        Hosts.waitFor(() -> Hosts.local("SELECT ACCIO FROM INTERCANVI").contains("APARCARTIQUET"), 20000);
        activity.sendBroadcast(new Intent("com.android.serial.BARCODEPORT_RECEIVEDDATA_ACTION").putExtra("DATA", "8412345678905"));
        idle();
        // Only the line added before the park exists; the barcode added nothing.
        assertEquals(List.of("1001:1"), lines());
    }

    @Test
    public void editLineAndGate238() throws Exception {
        open();
        tap("1001");
        tap("Menjar");
        tap("3001");
        Dialog d = ShadowDialog.getLatestDialog();
        ((ExpandableListView) d.findViewById(R.id.dialog_menus_elvMenu)).performItemClick(null, 1, 0);
        click(d, R.id.dialog_menus_btAcceptar);
        // Operator 1 now owns two lines: 1001 at position 0 and the menu at position 1.
        page(0);  // parks the ticket and logs out
        Hosts.waitFor(() -> Hosts.local("SELECT ACCIO FROM INTERCANVI").contains("APARCARTIQUET"), 20000);
        // The first activity is closed so that openTable can build a new one for operator 2.
        activity.finish();
        // operator 2 (denied 238) opens the same table
        Hosts.login(2);
        openTable();
        tapLine(0);  // Aigua, operator 1's
        assertEquals(activity.getString(R.string.no_tens_perm_s_per_modificar_aquesta_l_nia), ShadowToast.getTextOfLatestToast());
        // Refused: no activity was started for editing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The menu line opens MenuDialog even though operator 2 does not own it.
        tapLine(1);  // a menu opens in the menu dialog whoever owns it
        assertTrue(ShadowDialog.getLatestDialog() instanceof MenuDialog);
        ShadowDialog.getLatestDialog().dismiss();
        tap("Begudes");
        tap("5001");
        // 5001 is operator 2's own line and the last in the list.
        int own = pf.getDetallsTiquet().size() - 1;
        tapLine(own);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModificarActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the id of the line that was tapped.
        assertEquals(pf.getDetallsTiquet().get(own).getId(), edit.getExtras().get("idDetallTiquet"));
    }

    @Test
    public void parkedLineIsGatedBy325AndNotMergedInto() throws Exception {
        // Adds one row to DETALLPERMISOS whose effect is seen below: a parked line is refused for
        // editing.
        open("INSERT INTO DETALLPERMISOS VALUES (1, 325, 'N')");
        tap("1001");
        page(0);
        // Waits until the park has marked the line as parked.
        Hosts.waitFor(() -> Hosts.local("SELECT APARCAT FROM DETALLTIQUETS").equals(List.of("1")), 20000);
        ((ListView) activity.findViewById(R.id.taules_lvTaules)).performItemClick(null, 0, 0);
        idle();
        tapLine(0);
        assertEquals(activity.getString(R.string.no_tens_perm_s_per_modificar_aquesta_l_nia), ShadowToast.getTextOfLatestToast());
        tap("1001");
        // A new tap adds a second line instead of raising the parked line's quantity.
        assertEquals(List.of("1001:1", "1001:1"), lines());
    }

    @Test
    public void offlineLockKeepsAnEmptyTicketEmptyUntilOnline() throws Exception {
        open();
        // Turns on the preference that the test name ties to staying offline.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_aplicacio_bloqueig_offline", true).commit();
        // After broadcast 105 a tap on an article adds no line.
        activity.sendBroadcast(new Intent("SyncService").putExtra("MSG", 105));
        idle();
        tap("1001");
        assertEquals(List.of(), lines());
        // After broadcast 104 the same tap adds the line.
        activity.sendBroadcast(new Intent("SyncService").putExtra("MSG", 104));
        idle();
        tap("1001");
        assertEquals(List.of("1001:1"), lines());
    }
}
