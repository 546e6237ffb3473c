/*
 * Robolectric tests that drive the ticket actions screen and the split, move, charge and dialog
 * flows it opens, then check the outcome in the local database. Each check reads TiquetDAO,
 * DETALLTIQUETS rows, or the INTERCANVI rows queued for sync. setUp prepares the hosts, runs a
 * total sync, logs in operator 1 and stores a fresh two-line ticket on table 1. Every click helper
 * idles the main looper afterwards, so posted work has run before the assertions read the
 * database. deny() adds NOPERMISOS rows for operator 1, and the gate tests use them to refuse
 * particular permission codes.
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.Sync;
import com.calrotec.flyingfeet.model.ArticleDAO;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs of the ticket actions screen (AccionsTaulaActivity) and the screens and dialogs it opens,
 * behind the login, for a ticket on table 1 with two lines: 2 Aigua (course 1, chair 1) and
 * 1 Cervesa (course 2, chair 2), total 5.50.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketActionsJobsTest {

    /**
     * Ticket rebuilt by setUp before each test. Most tests open their screens on it by its id.
     */
    private Tiquet tiquet;

    @Before
    public void setUp() throws Exception {
        // Hosts.setUp comes first because the sync, the login and every DAO call below use the
        // database and app it prepares.
        Hosts.setUp();
        // Fails fast unless the total sync's result text contains Sync.ENDTOTAL, so no test runs
        // on a half-filled catalogue.
        assertTrue(Hosts.totalSync().what.contains(Sync.ENDTOTAL));
        // Logs in as operator 1, the same operator deny() writes NOPERMISOS rows for and the
        // ticket is assigned to.
        Hosts.login(1);
        tiquet = ticket(1);
    }

    // A ticket as the order page makes it: stored, then each line stored and queued.
    private static Tiquet ticket(int idTaula) {
        // The header is persisted before its lines, because line() reads t.getId() to link each
        // DETALLTIQUETS row to it.
        Tiquet t = new Tiquet();
        t.setIdTaula(idTaula);
        t.setIdTablet(Hosts.TABLET);
        t.setIdOperari(1);
        new TiquetDAO().persist(t);
        // Two Aigua (1001) on course 1, chair 1, and one Cervesa (5001) on course 2, chair 2.
        // Tests rely on row 0 being the Aigua line and row 1 the Cervesa line.
        line(t, "1001", 2, 1, 1);
        line(t, "5001", 1, 2, 2);
        return t;
    }

    private static void line(Tiquet t, String idArticle, int qty, int plat, int cadira) {
        DetallTiquet d = new DetallTiquet();
        d.setIdTiquet(t.getId());
        d.setIdArticle(idArticle);
        d.setIdGrupTPV(0);
        d.setQuantitat(new BigDecimal(qty));
        // The price comes from the article's first tariff in the synced catalogue, so totals such
        // as 5.50 follow from that data and not from this code.
        d.setPreu(new ArticleDAO().find(idArticle).getPreu1());
        d.setNTarifa("0");
        d.setIdFamilia(0);
        d.setOrdrePlat(plat);
        d.setOrdreCadira(cadira);
        d.setIdOperari(1);
        d.setAparcat(false);
        new DetallTiquetDAO().persist(t, d, true, true, "NL", "", null, 0, 0);
    }

    /**
     * Returns each result row as its columns joined by "|". For example, IDARTICLE and QUANTITAT
     * of the first line give "1001|2".
     */
    private static List<String> rows(String sql, Object... args) {
        String[] a = new String[args.length];
        // rawQuery binds only strings, so every argument is turned into one with String.valueOf.
        // An Integer id 7 becomes "7".
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        List<String> out = new ArrayList<>();
        // try-with-resources closes the cursor even when an assertion later fails on the returned
        // list.
        try (Cursor c = DbHelper.getInstance().getReadableDatabase().rawQuery(sql, a)) {
            while (c.moveToNext()) {
                StringBuilder s = new StringBuilder();
                // A NULL column reaches StringBuilder.append as a null String and is written as
                // "null". That is why a cleared discount reads "null|null".
                for (int i = 0; i < c.getColumnCount(); i++) s.append(i == 0 ? "" : "|").append(c.getString(i));
                out.add(s.toString());
            }
        }
        return out;
    }

    private static List<String> queued(String accio, String cols) {
        // The column list is pasted into the SQL text and only ACCIO is bound. ORDER BY ID returns
        // the rows in the order they were queued.
        return rows("SELECT " + cols + " FROM INTERCANVI WHERE ACCIO=? ORDER BY ID", accio);
    }

    private static void deny(int... codes) {
        for (int c : codes) {
            // Each code gets its own row for operator 1. Tests clear the table with DELETE FROM
            // NOPERMISOS before setting a new combination.
            DbHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO NOPERMISOS (IDOPERARI, IDPERMIS) VALUES (1, ?)", new Object[]{c});
        }
    }

    private static Activity accions(Tiquet t) {
        // The screen reads its ticket from the "idTiquet" extra. setup() runs it through create,
        // start and resume, so a fresh instance is ready for clicks.
        Intent i = new Intent(Hosts.app(), AccionsTaulaActivity.class).putExtra("idTiquet", t.getId());
        return Robolectric.buildActivity(AccionsTaulaActivity.class, i).setup().get();
    }

    private static void click(Activity a, int id) {
        // findViewById must find the id on the current layout, or performClick throws a
        // NullPointerException.
        a.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper, such as dialogs, finishes or
        // started intents, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the recorded intent. If nothing was started it returns
        // null and the next line throws, so a missing navigation fails the test.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The child screen is built from the very intent that was started, so it receives the same
        // extras the parent put in.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Depth-first search for the first Button whose text starts with the given prefix. It returns
     * null when nothing matches, and callers then fail on performClick.
     */
    private static Button button(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            // A prefix match lets "2" pick the course 2 button and "(Dte. 10%)" pick a discount
            // button without knowing the rest of the label.
            if (v instanceof Button && ((Button) v).getText().toString().startsWith(text)) return (Button) v;
            if (v instanceof ViewGroup) {
                Button b = button((ViewGroup) v, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static String toast() {
        // Returns only the most recent toast, so a test that clicks several refused buttons checks
        // just the last message.
        return ShadowToast.getTextOfLatestToast();
    }

    private static final String DENIED_OP = "No tens permís per realitzar aquesta operació";

    @Test
    public void passCourseQueuesKitchenNoticeAndRaisesLastCourse() {
        // Opens the pass-course dialog and taps course 2. The result is one kitchen notice for
        // course 2 with print flag S, the ticket's last kitchen course raised to 2, and the screen
        // closed.
        Activity a = accions(tiquet);
        click(a, R.id.accions_taula_btPassarPlat);
        Dialog d = ShadowDialog.getLatestDialog();
        button((ViewGroup) d.findViewById(R.id.dialog_passar_plat_llPlats), "2").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("2|S"), queued("AVISPLATCUINA", "NPLAT, IMPRESCUINA"));
        assertEquals(2, (int) new TiquetDAO().find(tiquet.getId()).getUltimPlatCuina());
        assertTrue(a.isFinishing());
    }

    @Test
    public void printAndReprintKitchenQueueTheirOrders() {
        // Printing queues one IMPRIMIRTIQUET and sets the ticket state to "C". A fresh screen is
        // then built for the reprint, which queues REIMPRIMIRCUINA.
        Activity a = accions(tiquet);
        click(a, R.id.accions_taula_btImprimirTiquet);
        assertEquals(1, queued("IMPRIMIRTIQUET", "ID").size());
        assertEquals("C", new TiquetDAO().find(tiquet.getId()).getEstat());
        a = accions(tiquet);
        click(a, R.id.accions_taula_btReimprimir);
        assertEquals(1, queued("REIMPRIMIRCUINA", "ID").size());
        assertTrue(a.isFinishing());
    }

    @Test
    public void printReprintAndMoveRefusedWithoutPermission() {
        // Denies three codes, then presses print, reprint and move on one screen. Empty queues and
        // no started activity show each was refused, and the screen stays open.
        deny(384, 438, 356);
        Activity a = accions(tiquet);
        click(a, R.id.accions_taula_btImprimirTiquet);
        click(a, R.id.accions_taula_btReimprimir);
        click(a, R.id.accions_taula_btCanviarTaula);
        assertEquals(DENIED_OP, toast());
        assertTrue(queued("IMPRIMIRTIQUET", "ID").isEmpty());
        assertTrue(queued("REIMPRIMIRCUINA", "ID").isEmpty());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    private static ListView list(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void tap(ListView lv, int position) {
        // The row view comes from the adapter and the position doubles as the item id, which is
        // enough for the screens' item-click listeners. Idling then applies the tap.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Tiquet other(Tiquet t) {
        // Finds the first ticket of the same table that is not t, and returns null if t is the
        // only one. Tests use it to reach the ticket a split or move created.
        List<Tiquet> all = new TiquetDAO().list(t.getIdTaula());
        for (Tiquet o : all) if (!o.getId().equals(t.getId())) return o;
        return null;
    }

    @Test
    public void splitMovesPartOfALineToANewTicketAndCancelDeletesIt() {
        // Opening the split screen already stores a new ticket on the table, since other() finds
        // it before any accept. Cancelling must delete it again.
        Activity a = accions(tiquet);
        click(a, R.id.accions_taula_btFraccionarComanda);
        FraccionarActivity f = follow(a, FraccionarActivity.class);
        Tiquet nou = other(tiquet);
        click(f, R.id.fraccionar_btCancelar);
        assertNull(new TiquetDAO().find(nou.getId()));
        assertTrue(f.isFinishing());

        f = fraccionar(tiquet);
        nou = other(tiquet);
        // Key 1 sets the quantity before tapping row 0. Only 1 of the 2 Aigua moves, leaving 1 on
        // the original.
        click(f, R.id.teclat9_num1);
        tap(list(f, R.id.fraccionar_lvTiquet), 0);
        ((EditText) f.findViewById(R.id.fraccionar_etReferencia)).setText("Joan");
        click(f, R.id.fraccionar_btAcceptar);
        assertTrue(f.isFinishing());
        assertEquals(List.of("1001|1"), rows("SELECT IDARTICLE, QUANTITAT FROM DETALLTIQUETS WHERE IDTIQUET=?", nou.getId()));
        assertEquals(List.of("1001|1", "5001|1"), rows("SELECT IDARTICLE, QUANTITAT FROM DETALLTIQUETS WHERE IDTIQUET=? ORDER BY ID", tiquet.getId()));
        assertEquals("Joan", new TiquetDAO().find(nou.getId()).getIdText());
        // the moved part on the new ticket, the reduced line on the original
        assertEquals(List.of(nou.getIdTiquet() + "|1001|1", tiquet.getIdTiquet() + "|1001|1"),
                rows("SELECT IDTIQUETTABLET, IDARTICLE, QUANTITAT FROM INTERCANVI WHERE ACCIO='CANVIARTIQUET' AND TIPUSACCIO='FT' ORDER BY ID"));
    }

    private static FraccionarActivity fraccionar(Tiquet t) {
        return Robolectric.buildActivity(FraccionarActivity.class, new Intent(Hosts.app(), FraccionarActivity.class).putExtra("idTiquet", t.getId())).setup().get();
    }

    @Test
    public void splitThenChargeOrPrint() {
        // After 1 Aigua is moved, Cobrar starts CobrarActivity with the new ticket's id as an
        // Integer extra. That ticket already holds the moved unit in the database.
        FraccionarActivity f = fraccionar(tiquet);
        click(f, R.id.teclat9_num1);
        tap(list(f, R.id.fraccionar_lvTiquet), 0);
        click(f, R.id.fraccionar_btCobrar);
        Intent cobrar = shadowOf(f).getNextStartedActivity();
        assertEquals(CobrarActivity.class.getName(), cobrar.getComponent().getClassName());
        Integer nou = (Integer) cobrar.getSerializableExtra("idTiquet");
        assertEquals(List.of("1001|1"), rows("SELECT IDARTICLE, QUANTITAT FROM DETALLTIQUETS WHERE IDTIQUET=?", nou));

        f = fraccionar(tiquet);
        // Row 1 is the Cervesa line. Printing from the split screen closes it and queues one
        // IMPRIMIRTIQUET.
        tap(list(f, R.id.fraccionar_lvTiquet), 1);
        click(f, R.id.fraccionar_btImprimirComanda);
        assertTrue(f.isFinishing());
        // the print is for the original ticket
        assertEquals(List.of(String.valueOf(tiquet.getIdTiquet())), queued("IMPRIMIRTIQUET", "IDTIQUETTABLET"));

        // With 439 denied, the print on a fresh ticket on table 3 is refused. The queue still
        // holds only the earlier print, and using table 3 keeps other(t3) away from table 1's
        // tickets.
        deny(439);
        Tiquet t3 = ticket(3);
        f = fraccionar(t3);
        tap(list(f, R.id.fraccionar_lvTiquet), 1);
        click(f, R.id.fraccionar_btImprimirComanda);
        assertEquals(DENIED_OP, toast());
        assertEquals(1, queued("IMPRIMIRTIQUET", "ID").size());
        // the refused print saved nothing, so accepting saves the split once
        click(f, R.id.fraccionar_btAcceptar);
        // The split is saved once on accept, so the new ticket on table 3 holds exactly one
        // Cervesa.
        assertEquals(List.of("5001|1"), rows("SELECT IDARTICLE, QUANTITAT FROM DETALLTIQUETS WHERE IDTIQUET=?", other(t3).getId()));
    }

    @Test
    public void splitByChairMovesEachFurtherChairToItsOwnTicket() {
        // The chair split finishes the actions screen at once with no further screen. Chair 2's
        // Cervesa goes to a new ticket named "Cadira 2" and chair 1's Aigua stays.
        Activity a = accions(tiquet);
        click(a, R.id.accions_taula_btFraccionarComandaAgrupacions);
        assertTrue(a.isFinishing());
        Tiquet nou = other(tiquet);
        assertEquals("Cadira 2", nou.getIdText());
        assertEquals(List.of("5001|1"), rows("SELECT IDARTICLE, QUANTITAT FROM DETALLTIQUETS WHERE IDTIQUET=?", nou.getId()));
        assertEquals(List.of("1001|2"), rows("SELECT IDARTICLE, QUANTITAT FROM DETALLTIQUETS WHERE IDTIQUET=?", tiquet.getId()));
        // One CANVIARTIQUET FT row adds the Cervesa to the new ticket. One ELIMINARARTICLE FT row
        // removes it from the original.
        assertEquals(List.of(nou.getIdTiquet() + "|5001"), rows("SELECT IDTIQUETTABLET, IDARTICLE FROM INTERCANVI WHERE ACCIO='CANVIARTIQUET' AND TIPUSACCIO='FT'"));
        assertEquals(List.of(tiquet.getIdTiquet() + "|5001"), rows("SELECT IDTIQUETTABLET, IDARTICLE FROM INTERCANVI WHERE ACCIO='ELIMINARARTICLE' AND TIPUSACCIO='FT'"));
    }

    @Test
    public void moveAllLinesToAnotherTableDeletesTheEmptySource() {
        Activity a = accions(tiquet);
        click(a, R.id.accions_taula_btCanviarTaula);
        CanviarTaulaActivity c = follow(a, CanviarTaulaActivity.class);
        // Idling after setup lets the table spinner settle. Its default selection is expected to
        // be Taula 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Taula 2", ((android.widget.Spinner) c.findViewById(R.id.canviarTaula_spTaula)).getSelectedItem().toString());
        // The transfer button before accept moves every line. The emptied source ticket is then
        // deleted, as the assertions check.
        click(c, R.id.canviarTaula_btTraspas);
        click(c, R.id.canviarTaula_btAcceptar);
        assertTrue(c.isFinishing());
        assertNull(new TiquetDAO().find(tiquet.getId()));
        List<Tiquet> desti = new TiquetDAO().list(2);
        assertEquals(1, desti.size());
        assertEquals(List.of("1001|2", "5001|1"), rows("SELECT IDARTICLE, QUANTITAT FROM DETALLTIQUETS WHERE IDTIQUET=? ORDER BY ID", desti.get(0).getId()));
        // Each of the two moved lines gets its own CANVIARTIQUET TT row noting "Taula 2 < Taula
        // 1". They are matched by two ELIMINARARTICLE TT rows on the source.
        assertEquals(List.of("Taula 2 < Taula 1", "Taula 2 < Taula 1"), rows("SELECT OBSERVACIONS FROM INTERCANVI WHERE ACCIO='CANVIARTIQUET' AND TIPUSACCIO='TT'"));
        assertEquals(2, rows("SELECT ID FROM INTERCANVI WHERE ACCIO='ELIMINARARTICLE' AND TIPUSACCIO='TT'").size());
        assertEquals(List.of("N"), queued("AVISPLATCUINA", "IMPRESCUINA"));
        assertEquals(List.of("TT"), queued("ELIMINARTIQUET", "TIPUSACCIO"));
        // The table move queues a single transfer print from table 1 to table 2, with kitchen flag
        // N.
        assertEquals(List.of("1|2|N"), queued("IMPRIMIRTRASPASTAULA", "IDTAULA, IDTAULA2, IMPRESCUINA"));
    }

    // Line ids above 127 (CanviarTaulaActivity.mou matches rows by id): parts of one line moved
    // twice add up in one row of an existing ticket of the other table; the source stays.
    @Test
    public void movePartsOfALineToAnExistingTicketOfAnotherTable() {
        DbHelper.getInstance().getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq=200 WHERE name='DETALLTIQUETS'");
        Tiquet source = ticket(1), desti = ticket(2);
        CanviarTaulaActivity c = Robolectric.buildActivity(CanviarTaulaActivity.class,
                new Intent(Hosts.app(), CanviarTaulaActivity.class).putExtra("idTiquet", source.getId())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Table 2 already has a ticket, and the screen is expected to open in add mode.
        assertTrue(((android.widget.RadioButton) c.findViewById(R.id.canviarTaula_rbAfegir)).isChecked());
        // Key 1 and row 0, twice: each round moves one Aigua. Together they move both units of the
        // line.
        click(c, R.id.teclat9_num1);
        tap(list(c, R.id.canviarTaula_lvTiquet), 0);
        click(c, R.id.teclat9_num1);
        tap(list(c, R.id.canviarTaula_lvTiquet), 0);
        // The two moved units are merged into a single row of the destination list, not two.
        assertEquals(1, list(c, R.id.canviarTaula_lvTiquet1).getCount());
        assertTrue(rows("SELECT ID FROM DETALLTIQUETS WHERE IDTIQUET=? AND ID<=127", source.getId()).isEmpty());
        click(c, R.id.canviarTaula_btAcceptar);
        // The destination keeps its own two lines and gains one new row holding both Aigua (1 + 1
        // = 2). The source keeps only its Cervesa.
        assertEquals(List.of("1001|2", "5001|1", "1001|2"), rows("SELECT IDARTICLE, QUANTITAT FROM DETALLTIQUETS WHERE IDTIQUET=? ORDER BY ID", desti.getId()));
        assertEquals(List.of("5001|1"), rows("SELECT IDARTICLE, QUANTITAT FROM DETALLTIQUETS WHERE IDTIQUET=?", source.getId()));
        assertEquals(1, new TiquetDAO().list(2).size());   // the provisional ticket is gone
        // Adding to an existing ticket queues APARCARTIQUET for the destination ticket.
        assertEquals(List.of(String.valueOf(desti.getIdTiquet())), queued("APARCARTIQUET", "IDTIQUETTABLET"));
        assertEquals(List.of("1|2|N"), queued("IMPRIMIRTRASPASTAULA", "IDTAULA, IDTAULA2, IMPRESCUINA"));
    }

    // Table 2 with two tickets: the lines go to the one chosen in the ticket list.
    @Test
    public void moveToTheChosenOfTwoTicketsOfAnotherTable() {
        Tiquet first = ticket(2), second = ticket(2);
        CanviarTaulaActivity c = Robolectric.buildActivity(CanviarTaulaActivity.class,
                new Intent(Hosts.app(), CanviarTaulaActivity.class).putExtra("idTiquet", tiquet.getId())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Spinner sp = c.findViewById(R.id.canviarTaula_spTiquet);
        // The spinner's order of the two tickets is not assumed. The test selects whichever
        // position holds the second ticket.
        sp.setSelection(((Tiquet) sp.getItemAtPosition(0)).getId().equals(second.getId()) ? 0 : 1);
        // Row 1 moves the Cervesa, with no quantity key pressed. Only the chosen ticket grows to
        // three lines, while the first keeps its two.
        tap(list(c, R.id.canviarTaula_lvTiquet), 1);
        click(c, R.id.canviarTaula_btAcceptar);
        assertEquals(List.of("1001|2", "5001|1", "5001|1"), rows("SELECT IDARTICLE, QUANTITAT FROM DETALLTIQUETS WHERE IDTIQUET=? ORDER BY ID", second.getId()));
        assertEquals(2, rows("SELECT ID FROM DETALLTIQUETS WHERE IDTIQUET=?", first.getId()).size());
    }

    @Test
    public void joinAFreeTableOfTheRoomThenMovingIsRefused() {
        // alone in its room, the table has none to join: accepting does nothing
        String otherRooms = "UPDATE TAULES SET IDMENJADOR=-IDMENJADOR WHERE ID<>1";
        // Negating IDMENJADOR puts every other table outside table 1's room. Running the same
        // update again negates twice and restores the rooms before the real join.
        DbHelper.getInstance().getWritableDatabase().execSQL(otherRooms);
        click(accions(tiquet), R.id.accions_taula_btAjuntarTaula);
        Dialog alone = ShadowDialog.getLatestDialog();
        alone.findViewById(R.id.ajuntarTaula_btAcceptar).performClick();
        // With no table to join, the dialog stays open and nothing is queued.
        assertTrue(alone.isShowing());
        DbHelper.getInstance().getWritableDatabase().execSQL(otherRooms);

        Activity a = accions(tiquet);
        click(a, R.id.accions_taula_btAjuntarTaula);
        Dialog d = ShadowDialog.getLatestDialog();
        android.widget.Spinner sp = d.findViewById(R.id.ajuntarTaula_spTaula);
        // After the rooms are restored, the spinner lists three tables. Accepting joins its
        // default selection, table 2.
        assertEquals(3, sp.getCount());
        d.findViewById(R.id.ajuntarTaula_btAcceptar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // Table 2 records table 1 as the table it is joined to, and AJUNTARTAULES is queued as
        // 1|2.
        assertEquals(List.of("1"), rows("SELECT IDTAULAAJUNTADA FROM TAULES WHERE ID=2"));
        assertEquals(List.of("1|2"), queued("AJUNTARTAULES", "IDTAULA, IDTAULA2"));

        a = accions(tiquet);
        // A ticket whose table has others joined cannot be moved. The button shows a toast and
        // starts no screen.
        click(a, R.id.accions_taula_btCanviarTaula);
        assertEquals("No es pot traspassar una taula amb altres taules ajuntades", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void chargeFillsTheRestComputesChangeAndRefusesWrongAmounts() {
        Activity a = accions(tiquet);
        click(a, R.id.accions_taula_btCobrar);
        CobrarActivity c = follow(a, CobrarActivity.class);
        LinearLayout botons = c.findViewById(R.id.cobrar_llBotons);
        // Child 0 of the button row holds the cash amount and child 1 the card amount. The total
        // to charge is 5.50.
        EditText efectiu = botons.getChildAt(0).findViewById(R.id.item_boto_cobrar_etImport);
        EditText targeta = botons.getChildAt(1).findViewById(R.id.item_boto_cobrar_etImport);
        efectiu.setText("2");
        // Cash 2 is below 5.50, so the charge is refused with the under-amount toast.
        click(c, R.id.cobrar_btCobrar);
        assertEquals("Import inferior al valor de la comada", toast());
        botons.getChildAt(1).findViewById(R.id.item_boto_cobrar_btCobrar).performClick();
        // The card row's own button fills in the rest: 5.50 - 2 = 3.5.
        assertEquals("3.5", targeta.getText().toString());
        targeta.setText("10");
        // Card 10 plus cash 2 makes 12, above 5.50, so it is refused. Neither attempt queued a
        // COBRAR.
        click(c, R.id.cobrar_btCobrar);
        assertEquals("Import superior al valor de la comanda", toast());
        assertTrue(queued("COBRAR", "ID").isEmpty());

        targeta.setText("");
        efectiu.setText("10");
        // The change is recomputed as the amounts change: 10 - 5.50 = 4.50.
        assertEquals("4.50", ((TextView) c.findViewById(R.id.cobrar_tvCanvi)).getText().toString());
        click(c, R.id.cobrar_btCobrar);
        assertTrue(c.isFinishing());
        // no receipt (terminal IMPRIMIRTPV N), 10.00 cash; change is not subtracted
        assertEquals(List.of("N[1,1000]"), queued("COBRAR", "COBRAMENT"));
        // A successful charge deletes the local ticket.
        assertNull(new TiquetDAO().find(tiquet.getId()));
        // A cancelled result from the charge screen still finishes the actions screen.
        shadowOf(a).receiveResult(new Intent(Hosts.app(), CobrarActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void mandatoryPaymentChargesThePrefilledCash() {
        // With payment made mandatory, the cash amount is already prefilled. Pressing charge at
        // once queues the full total, 550 hundredths, which is 5.50.
        DbHelper.getInstance().getWritableDatabase().execSQL("UPDATE PARAMETRES SET COBROOBLIGAT='S'");
        Activity a = accions(tiquet);
        click(a, R.id.accions_taula_btCobrar);
        CobrarActivity c = follow(a, CobrarActivity.class);
        click(c, R.id.cobrar_btCobrar);
        assertTrue(c.isFinishing());
        assertEquals(List.of("N[1,550]"), queued("COBRAR", "COBRAMENT"));
    }

    @Test
    public void chargeRefusedWithoutPermissionOrOverTheMaximum() {
        // Without code 394 the charge button only shows the denied toast.
        deny(394);
        Activity a = accions(tiquet);
        click(a, R.id.accions_taula_btCobrar);
        assertEquals(DENIED_OP, toast());
        DbHelper.getInstance().getWritableDatabase().execSQL("DELETE FROM NOPERMISOS");
        // Once permissions are cleared, a maximum of 5 below the 5.50 total still refuses the
        // charge. Neither press starts CobrarActivity.
        DbHelper.getInstance().getWritableDatabase().execSQL("UPDATE PARAMETRES SET TIQUETMAXIMPORT=5");
        click(a, R.id.accions_taula_btCobrar);
        assertEquals("L'import del tiquet supera el màxim permès", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static void discount(Activity a, String text) {
        // Opens the discount dialog and presses the first button whose label starts with the given
        // text, then idles.
        click(a, R.id.accions_taula_btDte);
        Dialog d = ShadowDialog.getLatestDialog();
        button((ViewGroup) d.findViewById(R.id.dialog_descomptes_llDtes), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void globalDiscountFromTheListOrNone() {
        discount(accions(tiquet), "(Dte. 10%)");
        Tiquet t = new TiquetDAO().find(tiquet.getId());
        assertEquals(1, (int) t.getIdDte());
        // A 10% discount gives 5.50 x 0.9 = 4.95. The ticket records discount id 1.
        assertEquals(4.95, t.getTotal(true), 0.001);
        Activity a = accions(tiquet);
        discount(a, "Sense descompte");
        assertTrue(a.isFinishing());
        assertEquals(5.50, new TiquetDAO().find(tiquet.getId()).getTotal(true), 0.001);
        // Choosing no discount restores 5.50 and queues a second row with both columns NULL, which
        // rows() writes as "null".
        assertEquals(List.of("10|1", "null|null"), queued("DESCOMPTETIQUET", "DESCOMPTE, DESCOMPTECODIBOTO"));
    }

    @Test
    public void deleteAfterConfirmation() {
        Activity a = accions(tiquet);
        click(a, R.id.accions_taula_btEsborrarTiquet);
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive button of the confirmation deletes the ticket. The ticket, its lines
        // and an ELIMINARTIQUET row with kitchen flag S are then checked.
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertNull(new TiquetDAO().find(tiquet.getId()));
        assertTrue(rows("SELECT ID FROM DETALLTIQUETS WHERE IDTIQUET=?", tiquet.getId()).isEmpty());
        assertEquals(List.of(tiquet.getIdTiquet() + "|S"), queued("ELIMINARTIQUET", "IDTIQUETTABLET, IMPRESCUINA"));
    }

    // Deleting and discounting share the rule: own code (442/386), or 325 with 316, or 316 once printed.
    @Test
    public void deleteAndDiscountGates() {
        // Each case starts from a clean NOPERMISOS table. ShadowDialog.reset means a later
        // non-null dialog can only come from these clicks.
        String[][] cases = {{"442", "386"}, {"325", "316"}};
        for (String[] c : cases) {
            DbHelper.getInstance().getWritableDatabase().execSQL("DELETE FROM NOPERMISOS");
            for (String code : c) deny(Integer.parseInt(code));
            Activity a = accions(tiquet);
            ShadowDialog.reset();
            click(a, R.id.accions_taula_btEsborrarTiquet);
            click(a, R.id.accions_taula_btDte);
            // Both buttons must be refused: the denied toast shows and neither opens a dialog.
            assertEquals(DENIED_OP, toast());
            assertNull(ShadowDialog.getLatestDialog());
        }
        DbHelper.getInstance().getWritableDatabase().execSQL("DELETE FROM NOPERMISOS");
        deny(316, 326);
        Activity a = accions(tiquet);
        // The dialog opens, since the ticket is not yet printed, but its discount buttons queue
        // nothing.
        discount(a, "(Dte. 10%)");   // 316 alone lets an open ticket through; 326 leaves the buttons inert
        assertTrue(queued("DESCOMPTETIQUET", "ID").isEmpty());
        // Printing is still allowed because 384 is not denied. Printing puts the ticket in the
        // printed state, where 316 now blocks delete and discount.
        click(accions(tiquet), R.id.accions_taula_btImprimirTiquet);
        a = accions(tiquet);
        ShadowDialog.reset();
        click(a, R.id.accions_taula_btEsborrarTiquet);
        click(a, R.id.accions_taula_btDte);
        assertNull(ShadowDialog.getLatestDialog());
        // No dialog opened and the ticket still exists, so neither action went through after
        // printing.
        assertNotNull(new TiquetDAO().find(tiquet.getId()));
    }

    @Test
    public void changeTheTicketsOperator() {
        Activity a = accions(tiquet);
        click(a, R.id.accions_taula_btCanviarUsuari);
        Dialog d = ShadowDialog.getLatestDialog();
        // Without a 435 denial the password field is hidden, and accepting assigns the default
        // choice, operator 2.
        assertEquals(View.GONE, d.findViewById(R.id.canviarUsuari_etContrasenya).getVisibility());
        d.findViewById(R.id.canviarUsuari_btAcceptar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(2, (int) new TiquetDAO().find(tiquet.getId()).getIdOperari());
        // The new operator id is queued in the NPLAT column of CANVIUSUARI.
        assertEquals(List.of("2"), queued("CANVIUSUARI", "NPLAT"));

        // with no operator but the ticket's own, accepting does nothing
        DbHelper.getInstance().getWritableDatabase().execSQL("DELETE FROM OPERARIS WHERE IDOPERARI=1");
        click(accions(tiquet), R.id.accions_taula_btCanviarUsuari);
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.canviarUsuari_btAcceptar).performClick();
        assertTrue(d.isShowing());
        assertEquals(1, queued("CANVIUSUARI", "ID").size());
    }

    @Test
    public void changingOperatorAsksTheirPasswordWith435() {
        // With 435 denied, the chosen operator's password is required. A wrong value shows a toast
        // and queues nothing, while the correct one queues the change.
        deny(435);
        click(accions(tiquet), R.id.accions_taula_btCanviarUsuari);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText pwd = d.findViewById(R.id.canviarUsuari_etContrasenya);
        pwd.setText("1111");
        d.findViewById(R.id.canviarUsuari_btAcceptar).performClick();
        assertEquals("Contrasenya incorrecta!", toast());
        assertTrue(queued("CANVIUSUARI", "ID").isEmpty());
        pwd.setText("2222");
        d.findViewById(R.id.canviarUsuari_btAcceptar).performClick();
        assertEquals(List.of("2"), queued("CANVIUSUARI", "NPLAT"));
    }
}
