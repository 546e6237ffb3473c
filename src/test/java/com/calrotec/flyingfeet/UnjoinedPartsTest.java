/*
 * Checks the notice-polling service and the menu screen by starting each from an intent through
 * Robolectric, against the data that Hosts.setUp prepares before every test. The notice tests
 * insert rows into INTERCANVIAVISOSTABLET and set the current operator. They then start
 * SyncServiceAvisos, join its worker thread (read by reflection) and check both the posted
 * notifications and each row's INAT_ESTAT. The menu test runs a total sync first, then opens
 * MenusActivity with "codiMenu" and reads the group and child texts back from its expandable list
 * adapter.
 */
package com.calrotec.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Sync;
import com.calrotec.flyingfeet.etc.SyncServiceAvisos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The notice poller and the menu browser, started by intent as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class UnjoinedPartsTest {

    @Before
    public void setUp() throws Exception {
        Hosts.setUp();
    }

    private static void notices(String values) throws Exception {
        // Callers pass one or more parenthesised rows in this column order: detall, estat, tipus,
        // codi, data, hora, avis.
        Hosts.execute("INSERT INTO INTERCANVIAVISOSTABLET (INAT_DETALL, INAT_ESTAT, INAT_TIPUS, INAT_CODI, INAT_DATA, INAT_HORA, INAT_AVIS) VALUES " + values);
    }

    private static String estat(int detall) throws Exception {
        // Takes the first row returned, so a detall with no row makes get(0) throw rather than
        // return null.
        return Hosts.column("SELECT INAT_ESTAT FROM INTERCANVIAVISOSTABLET WHERE INAT_DETALL=" + detall).get(0);
    }

    /** Starts the service by intent as Android would, and waits for its run to end. */
    private static ShadowNotificationManager poll() throws Exception {
        Intent intent = new Intent(Hosts.app(), SyncServiceAvisos.class);
        // A null here means the intent does not resolve to a declared service, so the test fails
        // before the run starts.
        assertNotNull(Hosts.app().getPackageManager().resolveService(intent, 0));
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would
        // on startService.
        SyncServiceAvisos service = Robolectric.buildService(SyncServiceAvisos.class, intent).create().startCommand(0, 1).get();
        // The service does its work on the thread held in workingThread; reading that field lets
        // the test join the thread instead of sleeping, and renaming the field breaks this helper.
        Field f = SyncServiceAvisos.class.getDeclaredField("workingThread");
        f.setAccessible(true);
        Thread run = (Thread) f.get(service);
        run.join(30000);
        // If the run takes longer than 30 seconds, the test fails here instead of checking
        // half-finished results.
        assertFalse(run.isAlive());
        return shadowOf((NotificationManager) Hosts.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String text(ShadowNotificationManager nm, int id) {
        Notification n = nm.getNotification(id);
        // Notifications are looked up under the notice's INAT_DETALL as id; an absent id gives
        // null, while a notification without text gives the string "null".
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** A notice pending for this tablet is shown as a notification and marked sent. */
    @Test
    public void pendingNoticeForTabletIsShownAndMarkedSent() throws Exception {
        Params.getInstance().setCodiOperariActual(1);
        notices("(11, 'P', 'T', 1, '2024-01-01', '12:00:00', 'Taula 3 demana el compte')");
        ShadowNotificationManager nm = poll();
        assertEquals("Taula 3 demana el compte", text(nm, 11));
        // Showing the notice moves its state from P to E.
        assertEquals("E", estat(11));
        assertEquals(1, nm.size());
    }

    /** Only pending notices addressed to this tablet (1) or to the current operator (2) are taken. */
    @Test
    public void onlyPendingNoticesForThisTabletOrOperatorAreTaken() throws Exception {
        // With operator 2, row 21 (O, 2) matches the operator and row 25 (T, 1) matches this
        // tablet. Row 22 is for tablet 2, row 23 is for operator 1, and row 24 is already E.
        Params.getInstance().setCodiOperariActual(2);
        notices("(21, 'P', 'O', 2, '2024-01-01', '12:00:00', 'Per a Marc'),"
                + "(22, 'P', 'T', 2, '2024-01-01', '12:00:00', 'Per a la tauleta 2'),"
                + "(23, 'P', 'O', 1, '2024-01-01', '12:00:00', 'Per a Anna'),"
                + "(24, 'E', 'T', 1, '2024-01-01', '12:00:00', 'Ja enviat'),"
                + "(25, 'P', 'T', 1, '2024-01-01', '11:00:00', 'Per a la tauleta 1')");
        ShadowNotificationManager nm = poll();
        assertEquals("Per a Marc", text(nm, 21));
        assertEquals("Per a la tauleta 1", text(nm, 25));
        assertNull(text(nm, 22));
        assertNull(text(nm, 23));
        assertNull(text(nm, 24));
        // Ordered by detall, so positions follow 21 to 25: only 21 and 25 turn E, 22 and 23 stay
        // P, and 24 was E before the run.
        assertEquals(Arrays.asList("E", "P", "P", "E", "E"),
                Hosts.column("SELECT INAT_ESTAT FROM INTERCANVIAVISOSTABLET ORDER BY INAT_DETALL"));
    }

    /** Given "codiMenu", the menu's combinations are listed under their levels. */
    @Test
    public void menuCombinationsAreListedByLevel() throws Exception {
        // The menu listing relies on data loaded by this total sync, so the test requires the sync
        // to reach ENDTOTAL before opening the activity.
        assertTrue(Hosts.totalSync().what.contains(Sync.ENDTOTAL));
        Intent intent = new Intent(Hosts.app(), MenusActivity.class).putExtra("codiMenu", "3001");
        assertNotNull(Hosts.app().getPackageManager().resolveActivity(intent, 0));
        // setup() takes the activity through create, start and resume, so the list and its adapter
        // are in place before they are read.
        MenusActivity activity = Robolectric.buildActivity(MenusActivity.class, intent).setup().get();
        ExpandableListView elv = activity.findViewById(R.id.menus_elvMenu);
        ExpandableListAdapter a = elv.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // Passing a null convertView makes the adapter build a fresh group view each time.
            TextView nom = a.getGroupView(g, false, null, elv).findViewById(R.id.menus_grup_tvNom);
            StringBuilder s = new StringBuilder(nom.getText() + ":");
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                TextView d = a.getChildView(g, c, false, null, elv).findViewById(R.id.menus_item_tvDescripcio);
                // Builds "Level:item,item", for example "Primer:Amanida,Sopa", with a comma only
                // before the second and later children.
                s.append(c == 0 ? "" : ",").append(d.getText());
            }
            shown.add(s.toString());
        }
        assertEquals(Arrays.asList("Primer:Amanida,Sopa", "Segon:Pollastre,Peix", "Postres:Flam"), shown);
    }
}
