package com.calrotec.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Sync;
import com.calrotec.flyingfeet.model.Article;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;
import com.calrotec.flyingfeet.model.GrupTPV;
import com.calrotec.flyingfeet.model.GrupTPVDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Issue 13: the line edit (ModificarActivity, J38) and the ticket page (TiquetFragment, J39-J41,
 * with ClientsActivity), behind the login with a ticket open on table 1.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketPageJobsTest {

    private Tiquet tiquet;

    @Before
    public void behindLogin() throws Exception {
        Hosts.setUp();
        // The initial sync first, as the login screen runs it: the full sync needs terminal 1.
        Hosts.Recorder first = new Hosts.Recorder();
        Sync.initialSync(first);
        Hosts.waitFor(() -> first.what.contains(Sync.END), 60000);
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
        new TiquetDAO().persist(tiquet);
        Params.getInstance().setTiquetActual(tiquet);
        List<DetallTiquet> lines = new ArrayList<>();
        for (String codi : articles) {
            GrupTPV g = new GrupTPVDAO().find(codi, Params.getInstance().getTerminalActual().getIdBotonera());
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
            new DetallTiquetDAO().persist(tiquet, d, true, true, "NL", "", null, 0, 0);
            lines.add(d);
        }
        return lines;
    }

    private static ActivityController<ModificarActivity> modificar(DetallTiquet line) {
        Intent i = new Intent(Hosts.app(), ModificarActivity.class);
        i.putExtra("idDetallTiquet", line.getId());
        return Robolectric.buildActivity(ModificarActivity.class, i).setup();
    }

    /** Presses the line edit's keypad: each character of a String ("0"-"9", ",", "X", "C"), each Integer a key id. */
    private static void keys(Activity a, Object... keys) {
        for (Object k : keys) {
            if (k instanceof Integer) {
                a.findViewById((Integer) k).performClick();
                continue;
            }
            for (char ch : ((String) k).toCharArray()) {
                int id = ch == ',' ? R.id.dialog_teclat_botoComa : ch == 'X' ? R.id.dialog_teclat_botoMultiplicar
                        : ch == 'C' ? R.id.dialog_teclat_botoBorrar
                        : Hosts.app().getResources().getIdentifier("dialog_teclat_boto" + ch, "id", Hosts.app().getPackageName());
                a.findViewById(id).performClick();
            }
        }
    }

    /** The queued orders, "ACCIO/TIPUSACCIO/QUANTITAT/PREU/INVITACIO", oldest first. */
    private static List<String> queue(String accio) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = DbHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT ACCIO, TIPUSACCIO, QUANTITAT, PREU, INVITACIO FROM INTERCANVI WHERE ACCIO=? ORDER BY ID", new String[]{accio})) {
            while (c.moveToNext()) rows.add(c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2) + "/" + c.getString(3) + "/" + c.getString(4));
        }
        return rows;
    }

    private static void deny(int code) {
        DbHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO NOPERMISOS(IDOPERARI, IDPERMIS) VALUES (1, ?)", new Object[]{code});
    }

    // ---------------------------------------------------------------- J38

    @Test
    public void editLineAcceptWritesTheLineAndQueuesML() {
        DetallTiquet line = openTicket("1001").get(0);
        ModificarActivity a = modificar(line).get();

        a.findViewById(R.id.modificar_btMes).performClick();
        keys(a, "3", R.id.dialog_teclat_botoQuantitat, "2,5", R.id.dialog_teclat_botoPreu,
                "10", R.id.dialog_teclat_boto_dte, "2", R.id.dialog_teclat_botoPlat);
        a.findViewById(R.id.modificar_btAcceptar).performClick();

        DetallTiquet saved = new DetallTiquetDAO().find(line.getId());
        assertEquals(0, new BigDecimal(3).compareTo(saved.getQuantitat()));
        assertEquals(0, new BigDecimal("2.5").compareTo(saved.getPreu()));
        assertEquals(0, new BigDecimal(10).compareTo(saved.getDescompte()));
        assertEquals(Integer.valueOf(2), saved.getOrdrePlat());
        assertEquals("CANVIARTIQUET/ML/3/2.5/N", queue("CANVIARTIQUET").get(1));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
