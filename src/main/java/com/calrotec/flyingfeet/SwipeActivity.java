package com.calrotec.flyingfeet;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.calrotec.flyingfeet.etc.ExViewPager;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.SyncPeriodica;
import com.calrotec.flyingfeet.etc.SyncService;
import com.calrotec.flyingfeet.etc.Utils;
import com.calrotec.flyingfeet.model.Article;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;
import com.calrotec.flyingfeet.model.FlyLogDAO;
import com.calrotec.flyingfeet.model.IntercanviDAO;
import com.calrotec.flyingfeet.model.NoPermisDAO;
import com.calrotec.flyingfeet.model.ParamsPrigest;
import com.calrotec.flyingfeet.model.ParamsPrigestDAO;
import com.calrotec.flyingfeet.model.Taula;
import com.calrotec.flyingfeet.model.Terminal;
import com.calrotec.flyingfeet.model.TerminalDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * El Activity contenidor de la ViewPager i on es gestionen tots els events.
 */
public class SwipeActivity extends FragmentActivity {
    private TaulesFragment taulesFragment;
    private ProductesFragment productesFragment;
    private TiquetFragment comandaFragment;
    private ExViewPager pager;
    private SwipeAdapter adapter;
    private Boolean offline;
    private boolean actualitzarComandaFragment = false;
    private boolean actualitzarTaulesFragment = false;
    private AlertDialog avisSync;
    SyncHandlerAparcar syncHandlerAparcar;

    /**
     * A recreated activity (non-null bundle) restarts the whole application with autologin "S"
     * instead of restoring state. super.onCreate still runs afterwards.
     */
    @Override
    public void onCreate(Bundle paramsBundle) {
        if (paramsBundle != null) {
            // Si l'Activity es recrea, es reinicia l'aplicació amb autologin.
            Params.getInstance().setAutologin("S");
            Utils.resetApplication(getBaseContext());
        }

        super.onCreate(paramsBundle);
        setContentView(R.layout.activity_swipe);

        // Handler per actualitzar la UI des del fil on s'aparca el tiquet.
        syncHandlerAparcar = new SyncHandlerAparcar(this);

        pager = (ExViewPager) findViewById(R.id.pager);
        // Es mantenen les 3 pàgines en memòria.
        pager.setOffscreenPageLimit(3);

        // Instanciem el ViewPager Adpater
        adapter = new SwipeAdapter(getSupportFragmentManager());

        // Creem els fragments i els posem a l'adaptador
        taulesFragment = new TaulesFragment();
        productesFragment = new ProductesFragment();
        comandaFragment = new TiquetFragment();
        // The order they are added fixes the page indexes used everywhere: 0 is tables, 1 is
        // products, 2 is the order.
        adapter.addFragment(taulesFragment);
        adapter.addFragment(productesFragment);
        adapter.addFragment(comandaFragment);

        // ViewPager Listener to when the ui view is swiped
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            // Es crida en seleccionar una pàgina i actualitza la pàgina seleccionada.
            @Override
            public void onPageSelected(int numPage) {
                // Every page change checks the Wi-Fi and stores the page index. onResume uses that
                // index to reopen the same page.
                comprovarWIFI();

                Tiquet tiquetActual = Params.getInstance().getTiquetActual();
                TiquetDAO tiquetDAO = new TiquetDAO();

                // Es guarda la pantalla actual als parametres globals
                Params.getInstance().setPantallaActual(numPage);

                // Es torna a carregar el tiquet actual de la base de dades.
                if (tiquetActual != null) {
                    // The current ticket is replaced by the stored copy, so each page starts from
                    // what parking, sync or the other page last wrote.
                    tiquetActual = tiquetDAO.find(tiquetActual.getId());
                    Params.getInstance().setTiquetActual(tiquetActual);
                }

                // Cal forçar l'execució del timer de la botonera.
                if (productesFragment.hTimerBotonera != null && productesFragment.rTimerBotonera != null) {
                    productesFragment.hTimerBotonera.post(productesFragment.rTimerBotonera);
                }

                switch (numPage) {
                    case 0:
                        // Returning to the tables page always parks the ticket. For a pre-order,
                        // parking and confirmation only happen on "yes". Cancel leaves the ticket
                        // unparked.
                        if (Params.getInstance().getTiquetActual() == null) {
                            // Sense tiquet actual no es pot passar a la segona pàgina.
                            pager.setBlockSwipe(true);
                        }

                        // Si es una precomanda demanem si es vol validar,
                        // altrament s'aparca el tiquet.
                        if (tiquetActual != null && tiquetActual.isPrecomanda()) {
                            // Construim un AlertDialog per validar la comanda.
                            AlertDialog.Builder builder = new AlertDialog.Builder(SwipeActivity.this);
                            builder.setMessage(R.string.vol_validar_aquesta_pre_comanda_);

                            builder.setPositiveButton(R.string.s_,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            aparcar(true, true);
                                        }
                                    }
                            );

                            builder.setNegativeButton(R.string.cancel_lar, null);
                            builder.create().show();
                        } else {
                            aparcar(true, true);
                        }
                        taulesFragment.actualitzarBotoImprimirCuina();
                        comprovarSiSyncTotal();
                        break;
                    case 1:
                        // Actualitzem la botonera.
                        productesFragment.actualitzarBotonera(false);

                        // Actualitzem productesFragment.
                        productesFragment.actualitzarTiquet(true, true);
                        break;
                    case 2:
                        // The order page is only reloaded when products flagged a change through
                        // OnTiquetCanviat. The flag is cleared before reloading.
                        if (actualitzarComandaFragment) {
                            actualitzarComandaFragment = false;
                            // Actualitzem comandaFragment.
                            comandaFragment.actualitzarTiquet(true);
                        }
                }
            }

            // it allows to handle the action of swiping a view
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });

        // Preparem el codi per rebre la interacció sobre el fragment taulesFragment
        taulesFragment.setOnTaulaListener(new TaulesFragment.OnTaulaListener() {
            public void onTiquetCanviat() {
                // Evitem el swipe mentres fem la transició
                pager.setBlockSwipe(true);
            }

            public void onTiquetActualCobrat() {
                // Evitem el swipe mentres fem la transició
                pager.setBlockSwipe(true);
            }

            // Es cridat quan s'ha seleccionat una taula.
            public void onTaula(Taula taula, Tiquet tiquet) {
                // Si el tiquet es d'un altre operari i l'operari actual té el no-permís 235,
                // no es pot accedir al tiquet.
                Integer idOperariActual = Params.getInstance().getIdOperariActual();
                // The check only applies to an existing ticket owned by another operator. A table
                // without a ticket can always be opened.
                if (tiquet != null && !idOperariActual.equals(tiquet.getIdOperari())) {
                    NoPermisDAO noPermisDAO = new NoPermisDAO();
                    if (noPermisDAO.find(idOperariActual, 235) != null) {
                        Utils.missatge(getApplicationContext(), R.string.no_tens_perm_s_per_accedir_a_aquest_tiquet);
                        return;
                    }
                }

                carregarTiquet(taula, tiquet, false);

                // Ens movem a la segona pestanya.
                pager.setBlockSwipe(false);
                pager.setCurrentItem(1, true);

                productesFragment.actualitzarTiquet(true, true);

                // Movem la botonera fins el primer botó.
                productesFragment.anarAlPrimerBoto();

                taulesFragment.actualitzarMenjador();

                comandaFragment.actualitzarTiquet(false);
            }

            public void onTaulaLongClick(Taula taula, Tiquet tiquet) {
                // Long press does nothing unless multi-ticket mode is on. Confirming always
                // creates an additional ticket for the table.
                if (Params.getInstance().getParamsPrigest().getMultiTiquet().equalsIgnoreCase("S")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SwipeActivity.this);
                    builder.setMessage(R.string.crear_un_nou_tiquet_);

                    builder.setPositiveButton(R.string.s_,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    carregarTiquet(taula, tiquet, true);

                                    // Ens movem a la segona pestanya.
                                    pager.setBlockSwipe(false);
                                    pager.setCurrentItem(1, true);

                                    productesFragment.actualitzarTiquet(true, true);

                                    // Movem la botonera fins el primer botó.
                                    productesFragment.anarAlPrimerBoto();

                                    taulesFragment.actualitzarMenjador();

                                    comandaFragment.actualitzarTiquet(false);
                                }
                            }
                    );

                    builder.setNegativeButton(R.string.cancel_lar, null);
                    builder.create().show();

                }
            }

            // Carrega el tiquet de la taula o en crea un de nou i el posa com a tiquet actual.
            private void carregarTiquet(Taula taula, Tiquet tiquet, boolean nouTiquet) {
                // Rules: nouTiquet always creates a ticket flagged as multi-ticket. A null ticket
                // without multi-ticket mode reuses the table's first ticket. A null ticket in
                // multi-ticket mode, or a table without tickets, gets a new one.
                TiquetDAO tiquetDAO = new TiquetDAO();

                boolean multiTiquet = Params.getInstance().getParamsPrigest().getMultiTiquet().equals("S");
                // Sense multitiquet s'agafa el primer tiquet de la taula, si n'hi ha.
                if (!nouTiquet && tiquet == null) {
                    if (!multiTiquet) {
                        List<Tiquet> listTiquet = taula.getTiquetsTaula();

                        if (listTiquet.size() > 0) {
                            tiquet = listTiquet.get(0);
                        }
                    }
                }

                if (tiquet == null || nouTiquet) {
                    tiquet = new Tiquet();
                    tiquet.setIdTaula(taula.getId());
                    tiquet.setIdTablet(Params.getInstance().getIdTablet());
                    tiquet.setIdOperari(Params.getInstance().getIdOperariActual());
                    if (nouTiquet) {
                        tiquet.setMultitiquet(true);
                    }

                    // The new ticket is stored before the card-number and diner prompts, which
                    // receive this stored ticket.
                    tiquetDAO.persist(tiquet);

                    ParamsPrigest paramsPrigest = Params.getInstance().getParamsPrigest();
                    Integer idTerminalActual = Params.getInstance().getIdTerminalActual();
                    Terminal terminal = (new TerminalDAO()).find(idTerminalActual);

                    // Demanem el número de fitxa si es obligatòri
                    if (paramsPrigest.getNumeroFitxaObligatori().equalsIgnoreCase("S")) {
                        productesFragment.entrarNumeroFitxa(tiquet);
                    }

                    // Demanem els comensals si ho indiquen els paràmetres i la taula, o si el terminal té article automàtic i la taula també.
                    if ((paramsPrigest.getDemanarComensals().equalsIgnoreCase("S") && taula.getDemanarComensals().equalsIgnoreCase("S")) ||
                            (terminal.getIdArticleAuto().length() > 0 && taula.getArticleAutomatic().equals("S"))) {
                        productesFragment.entrarComensals(tiquet);
                    }
                }

                Params.getInstance().setTiquetActual(tiquet);
            }
        });

        // Preparem el codi per rebre la interacció sobre el fragment productesFragment
        productesFragment.setOnTiquetListener(new OnTiquetListener() {

            // The page is switched to tables before swipe is blocked and the current ticket is
            // cleared.
            @Override
            public void OnTiquetEsborrat() {
                // Ens movem a la primera pestanya.
                pager.setCurrentItem(0, true);
                // Evitem el swipe after changing the tab
                pager.setBlockSwipe(true);
                // S'ha eliminat el tiquet
                Params.getInstance().setTiquetActual(null);
            }

            @Override
            public void OnTiquetCanviat() {
                // El tiquet ha canviat i cal actualitzar els fragments.
                actualitzarComandaFragment = true;
                actualitzarTaulesFragment = true;
            }

            // While editing, both the button bar and swiping are disabled. Both come back when
            // edicio is false.
            @Override
            public void OnModeEdicio(boolean edicio) {
                // Evitem que es pugui pulsar la botonera
                productesFragment.botoneraHabilitada(!edicio);
                // Evitem el swipe mentres fem la transició
                pager.setBlockSwipe(edicio);
            }

            @Override
            public void OnOperacioTiquet() {
            }
        });

        // Preparem el codi per rebre la interacció sobre el fragment comandaFragment
        comandaFragment.setOnTiquetListener(new OnTiquetListener() {

            @Override
            public void OnTiquetEsborrat() {
                // Ens movem a la primera pestanya.
                pager.setCurrentItem(0, true);
                // Evitem el swipe mentres fem la transició
                pager.setBlockSwipe(true);
                // S'ha eliminat el tiquet
                Params.getInstance().setTiquetActual(null);

                taulesFragment.actualitzarMenjador();
            }

            @Override
            public void OnTiquetCanviat() {
                taulesFragment.actualitzarMenjador();
                // El tiquet ha canviat i productesFragment també ha de contenir el canvi.
                productesFragment.actualitzarTiquet(true, true);
                comandaFragment.actualitzarTiquet(true);
            }

            @Override
            public void OnModeEdicio(boolean edicio) {
                pager.setBlockSwipe(edicio);
            }

            @Override
            public void OnOperacioTiquet() {
                // Ens movem a la primera pestanya.
                pager.setCurrentItem(0, true);
                // Evitem el swipe after changing the tab
                pager.setBlockSwipe(true);
                // S'ha eliminat el tiquet
                Params.getInstance().setTiquetActual(null);

                taulesFragment.actualitzarMenjador();
            }
        });

        // Attach the adapter to ViewPager
        pager.setAdapter(adapter);

        // Position the ViewPager on the first page
        pager.setCurrentItem(0);

        // En ser el primer fragment Evitem el swipe before or after changing the tab
        pager.setBlockSwipe(true);
    }

    private final BroadcastReceiver syncBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Messages come from SyncService under its TAG, with SyncPeriodica's codes.
                // Unknown codes and intents without extras are ignored.
                switch (extras.getInt("MSG")) {
                    case SyncPeriodica.SYNCPERIODICA_MSG:
                        productesFragment.actualitzarTiquet(false, false);
                        comandaFragment.actualitzarTiquet(true);
                        taulesFragment.actualitzarMenjador();

                        // Només a la primera pàgina comprovem si s'ha de reiniciar.
                        if (pager.getCurrentItem() == 0) {
                            comprovarSiSyncTotal();
                        }

                        break;

                    case SyncPeriodica.SYNCPERIODICA_MSG2:
                        if (avisSync != null) {
                            avisSync.cancel();
                            avisSync = null;
                        }
                        taulesFragment.actualitzarBotoImprimirCuina();
                        startPeriodicSync(false);
                        break;

                    case SyncPeriodica.SYNCPERIODICA_ONLINE:
                        // offline is null until the first status arrives. The log entry is only
                        // written on the first status or when the state flips, not on every
                        // repeat. The same holds for the offline case below.
                        if (offline == null || offline.booleanValue()) {
                            FlyLogDAO flyLogDAO = new FlyLogDAO();
                            flyLogDAO.log("ONLINE", "", true);
                        }

                        offline = false;
                        productesFragment.online();
                        taulesFragment.online();
                        comandaFragment.online();
                        break;

                    case SyncPeriodica.SYNCPERIODICA_OFFLINE:
                        if (offline == null || !offline.booleanValue()) {
                            FlyLogDAO flyLogDAO = new FlyLogDAO();
                            flyLogDAO.log("OFFLINE!", Params.getInstance().getMySQLUltimError(), true);
                        }

                        offline = true;
                        productesFragment.offline();
                        taulesFragment.offline();
                        comandaFragment.offline();
                        break;

                    case SyncPeriodica.SYNCPERIODICA_ERROR:
                        AlertDialog.Builder builder = new AlertDialog.Builder(SwipeActivity.this);
                        builder.setTitle(R.string.error);
                        // Accepting the error dialog restarts the whole application.
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Utils.resetApplication(getBaseContext());
                            }
                        });
                        builder.setMessage(R.string.s_ha_produ_t_un_error_en_la_sincronitzaci_de_dades_l_aplicaci_es_reiniciar_);
                        builder.show();
                        break;
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(syncBroadcastReceiver, new IntentFilter(SyncService.TAG));
        startPeriodicSync(true);
        // Mentre s'espera la sincronització es mostra un avís.
        if (MyApplication.isEsperaSync() && avisSync == null && Params.getInstance().getImpressioCuinaAuto()) {
            // The wait notice is shown at most once, and only when automatic kitchen printing is
            // on. Code 101 from the receiver closes it.
            avisSync = new AlertDialog.Builder(this).create();
            avisSync.setTitle(getString(R.string.esperi_si_us_plau_));
            avisSync.show();
        }
        pager.setCurrentItem(Params.getInstance().getPantallaActual());
    }

    @Override
    protected void onStop() {
        Log.e("debug", "aparcar");
        unregisterReceiver(syncBroadcastReceiver);
        // After the activity stops, the next parking also refreshes the dining room.
        actualitzarTaulesFragment = true;
        super.onStop();
    }

    /**
     * Sync only starts when the tablet id is non-zero. The delayed start waits 2500 ms on a
     * separate thread so the UI thread is not held.
     */
    private void startPeriodicSync(boolean immediate) {
        // Inicia el servei de sincronització, ara mateix o després d'una espera.
        if (Params.getInstance().getIdTablet() != 0) {
            if (immediate) {
                startService(new Intent(SwipeActivity.this, SyncService.class));
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.sleep(2500);

                        startService(new Intent(SwipeActivity.this, SyncService.class));
                    }
                }).start();
            }
        }
    }

    private void comprovarSiSyncTotal() {
        if ("S".equals(Params.getInstance().getForcarReinici())) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.canvis_en_les_dades_del_tpv)
                    .setMessage(R.string.s_ha_detectat_canvis_en_les_dades_del_tpv_s_hauria_de_reiniciar_l_aplicaci_)
                    .setCancelable(false)
                    .setPositiveButton(R.string.reiniciar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The restart flag is set back to "N" before restarting so the dialog
                            // does not come back. The dialog cannot be dismissed any other way.
                            Params.getInstance().setForcarReinici("N");
                            Utils.resetApplication(getBaseContext());
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    /**
     * Mostra la pàgina anterior. A la primera pàgina registra el logout i surt.
     */
    @Override
    public void onBackPressed() {
        int numTab = pager.getCurrentItem();
        // Back steps one page left. Only on the first page is a LOGOUT entry written and the
        // activity closed.
        if (numTab > 0) {
            pager.setCurrentItem(numTab - 1);
        } else {
            FlyLogDAO flyLogDAO = new FlyLogDAO();
            flyLogDAO.log("LOGOUT", "", false);

            super.onBackPressed();
        }
    }

    // S'executa en un fil a part; la UI s'actualitza amb missatges al handler.
    private void aparcar1(Handler handler, boolean isSwipeActivity0to1, boolean mostrarAvisEnviat) {
        // Runs on a worker thread started by aparcar(). All fragment refreshes go through the
        // handler as message codes: 1 reloads both ticket views after a merge, 2 the dining room,
        // 3 and 4 the two adapters, 5 restarts sync, and 6 shows the kitchen-sent notice. Steps
        // run in this order: an empty ticket is deleted, then lines are merged, the ticket is
        // parked, pending changes are sent to the exchange, and finally the kitchen order or a
        // plain update goes out.
        Tiquet tiquetActual = Params.getInstance().getTiquetActual();
        TiquetDAO tiquetDAO = new TiquetDAO();
        Integer zero = 0;
        boolean actualitzaTiquet;
        boolean agrupado;

        if (tiquetActual != null) {
            List<DetallTiquet> llista = tiquetActual.getDetallsTiquet(false);

            // Un tiquet sense línies s'esborra.
            if (isSwipeActivity0to1 && llista.size() == 0) {
                // The empty-ticket delete only happens when isSwipeActivity0to1 is true. Otherwise
                // a ticket with no lines is still parked and sent.
                tiquetDAO.delete(tiquetActual, true, true, true, "");
                if (Params.getInstance().getTiquetActual() == tiquetActual) {
                    pager.setBlockSwipe(true);
                    Params.getInstance().setTiquetActual(null);
                }
                actualitzarTaulesFragment = true;
                tiquetActual = null;
            }

            if (tiquetActual != null) {
                // Merging runs before tiquetDAO.aparcar so that the parked ticket already holds
                // the merged lines. Code 1 makes both fragments reload, because merged lines were
                // deleted from the database.
                agrupado = agrupar(tiquetActual, llista);
                if (agrupado) {
                    Utils.sendMessage(handler, 1, null);
                }

                // After parking, the in-memory lines the fragments display are flagged as parked
                // by hand. The fragments show those copies, not the database rows.
                tiquetDAO.aparcar(tiquetActual);

                // Marquem com a aparcades les línies de productesFragment.
                actualitzaTiquet = false;
                for (DetallTiquet dt : productesFragment.getDetallsTiquet()) {
                    if (!dt.isAparcat()) {
                        dt.setAparcat(true);
                        actualitzaTiquet = true;
                    }
                }

                // Code 3 is only sent when a line actually changed state or lines were merged.
                // This avoids needless adapter redraws. Code 4 below follows the same rule for the
                // order page.
                if (actualitzaTiquet || agrupado) {
                    Utils.sendMessage(handler, 3, null);
                }

                // Marquem com a aparcades les línies de comandaFragment.
                actualitzaTiquet = false;
                for (DetallTiquet dt : comandaFragment.getDetallsTiquet()) {
                    if (!dt.isAparcat()) {
                        dt.setAparcat(true);
                        actualitzaTiquet = true;
                    }
                }

                if (actualitzaTiquet || agrupado) {
                    Utils.sendMessage(handler, 4, null);
                }

                // Si no hi ha últim plat de cuina, es posa el menor ordre de plat de les línies.
                if (tiquetActual.getUltimPlatCuina().equals(zero)) {
                    // An ultimPlatCuina of zero means unset. TreeMap keeps keys sorted, so
                    // firstKey() is the lowest course order. For lines with course orders 3, 1, 3
                    // and 2 the keys are {1, 2, 3} and 1 is stored. With no lines the value stays
                    // zero and nothing is written.
                    TreeMap<Integer, Integer> tmOrdrePlat = new TreeMap<Integer, Integer>();
                    for (DetallTiquet dt : llista) {
                        tmOrdrePlat.put(dt.getOrdrePlat(), zero);
                    }

                    if (tmOrdrePlat.size() > 0) {
                        tiquetActual.setUltimPlatCuina(tmOrdrePlat.firstKey());
                        tiquetDAO.update(tiquetActual);
                    }
                }

                if (tiquetActual.isCanviComensals()) {
                    // Notifiquem al WEB de l'intercanvi
                    IntercanviDAO intercanviDAO = new IntercanviDAO();

                    intercanviDAO.ordreComensals(tiquetActual);
                    // Each change flag is cleared and the ticket persisted right after its
                    // exchange order is sent. This keeps the next parking from sending the same
                    // order again. The client and card-number blocks below follow the same rule.
                    tiquetActual.setCanviComensals(false);

                    TiquetDAO dao = new TiquetDAO();
                    dao.persist(tiquetActual);
                }

                if (tiquetActual.isCanviClient()) {
                    // Notifiquem al WEB de l'intercanvi
                    IntercanviDAO intercanviDAO = new IntercanviDAO();

                    intercanviDAO.ordreCanviarClient(tiquetActual);
                    tiquetActual.setCanviClient(false);

                    TiquetDAO dao = new TiquetDAO();
                    dao.persist(tiquetActual);
                }

                if (tiquetActual.isCanviNumeroFitxa()) {
                    // Notifiquem al WEB de l'intercanvi
                    IntercanviDAO intercanviDAO = new IntercanviDAO();

                    intercanviDAO.ordreNumeroFitxa(tiquetActual);
                    tiquetActual.setCanviNumeroFitxa(false);

                    TiquetDAO dao = new TiquetDAO();
                    dao.persist(tiquetActual);

                    // Forcem a que s'actualitzi el fragment de les taules.
                    actualitzarTaulesFragment = true;
                }

                if (tiquetActual.isPrecomanda()) {
                    // La pre-comanda passa a ser una comanda normal.
                    tiquetActual.setPrecomanda(false);
                    // The ticket is stored as a normal order before the confirmation goes to the
                    // exchange, so the exchange order carries precomanda false.
                    tiquetDAO.update(tiquetActual);

                    // Notifiquem al WEB de l'intercanvi
                    IntercanviDAO intercanviDAO = new IntercanviDAO();

                    intercanviDAO.ordreConfirmarPre(tiquetActual);

                    // Forcem a que s'actualitzi el fragment de les taules.
                    actualitzarTaulesFragment = true;
                }

                // Notifiquem al WEB de l'intercanvi
                IntercanviDAO intercanviDAO = new IntercanviDAO();
                // Every parked ticket sends a park order, whether or not anything else changed.
                intercanviDAO.ordreAparcarTiquet(tiquetActual);

                if (Params.getInstance().getImpressioCuinaAuto()) {
                    // mostrarAvisEnviat only decides whether the "order sent" notice is shown. The
                    // kitchen print order is sent regardless whenever automatic kitchen printing
                    // is on.
                    if (mostrarAvisEnviat) {
                        Utils.sendMessage(handler, 6, null);
                    }

                    intercanviDAO.ordreImpressioCuina(tiquetActual);
                } else {
                    new TiquetDAO().update(tiquetActual);
                }
            }
        }

        // The flag is shared with the UI-thread callbacks and onStop, and this is the only place
        // it is reset. It is cleared before code 2 is posted. The code 5 sent after this block
        // always goes out, even with no current ticket, so sync restarts after every parking.
        if (actualitzarTaulesFragment) {
            // Avisem de que cal actualitzar el menjador.
            actualitzarTaulesFragment = false;
            Utils.sendMessage(handler, 2, null);
        }

        // Es torna a iniciar la sincronització.
        Utils.sendMessage(handler, 5, null);
    }

    public void aparcar(final boolean isSwipeActivity0to1, final boolean mostrarAvisEnviat) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Database and exchange work run off the UI thread. Every call starts a new
                // thread.
                aparcar1(syncHandlerAparcar, isSwipeActivity0to1, mostrarAvisEnviat);
            }
        })).start();
    }

    /**
     * Merges repeated lines of a ticket when the TpvAjuntarLinies setting is "S". That setting is
     * read from the database on every call. Returns true if at least one pair was merged.
     */
    public static boolean agrupar(Tiquet tiquet, List<DetallTiquet> llista) {
        Integer zero = 0;

        ParamsPrigest paramsPrigest = (new ParamsPrigestDAO()).find();
        if (!paramsPrigest.getTpvAjuntarLinies().equals("S")) {
            return false;
        }

        boolean agrupar = false;
        DetallTiquetDAO detallTiquetDAO = new DetallTiquetDAO();

        int quants = llista.size();
        for (int i = 0; i < quants; i++) {
            DetallTiquet dt1 = llista.get(i);

            if (dt1.getArticle().getTipus().equals("A09") ||
                    dt1.getArticle().getTipus().equals("A11") ||
                    dt1.getArticle().getTipus().equals("A12")) {
                continue;
            }

            // Lines with complements, invitations, lines already merged and weighed articles
            // always stay separate.
            if (dt1.teComplements(zero) ||
                    dt1.isInvitacio() ||
                    dt1.isAgrupat() ||
                    dt1.getArticle().getArticlePes().equals("S")) {	// No agrupem articles pesats
                continue;
            }

            if (dt1.getIdOperari() != Params.getInstance().getIdOperariActual()) {
                // Només s'agrupen les línies de l'operari actual.
                continue;
            }

            // Only later lines are compared with dt1, so every pair is checked once. dt1 keeps
            // absorbing matches. Three lines of the same article with quantities 1, 2 and 1 end as
            // one line of 4.
            for (int j = i + 1; j < quants; j++) {
                DetallTiquet dt2 = llista.get(j);
                if (!dt2.getIdArticle().equals(dt1.getIdArticle()) ||
                        dt2.getArticle().getTipus().equals("A09") ||
                        dt2.getArticle().getTipus().equals("A11") ||
                        dt2.getArticle().getTipus().equals("A12") ||
                        dt2.teComplements(zero) ||
                        dt2.isInvitacio() ||
                        dt2.isAgrupat() ||
                        dt2.getArticle().getArticlePes().equals("S")) {	// No agrupem articles pesats
                    continue;
                }

                if (dt2.getIdOperari() != Params.getInstance().getIdOperariActual()) {
                    // Només s'agrupen les línies de l'operari actual.
                    continue;
                }

                // Besides article, course, seat, price and discount, the kitchen printer must
                // match. A null printer on either side counts as a match, so a line with no
                // kitchen printer can merge into one that has a printer.
                if (dt1.getOrdrePlat().equals(dt2.getOrdrePlat()) &&
                        dt1.getOrdreCadira().equals(dt2.getOrdreCadira()) &&
                        dt1.getPreu().equals(dt2.getPreu()) &&
                        dt1.getDescompte().equals(dt2.getDescompte()) &&
                        (dt1.getGrupTPV().getImpressoraCuina() == null ||
                                dt2.getGrupTPV().getImpressoraCuina() == null ||
                                dt1.getGrupTPV().getImpressoraCuina().equals(dt2.getGrupTPV().getImpressoraCuina()))) {

                    //La quantitat del primer s'augmenta amb la del segon.
                    dt1.setQuantitat(dt1.getQuantitat().add(dt2.getQuantitat()));

                    // The kept line is persisted with the absorbed line's tablet and id before
                    // that line is deleted. The absorbed line is then flagged as merged so the
                    // outer loop skips it when it reaches it.
                    detallTiquetDAO.persist(tiquet, dt1, true, true, "AG", "", null, dt2.getIdTablet(), dt2.getId());
                    detallTiquetDAO.delete(tiquet, dt2, true, false, "AG", "", null);

                    // S'ha agrupat minim unes línies
                    agrupar = true;

                    // I marquem el segon com a agrupat.
                    dt2.setAgrupat(true);
                }
            }
        }

        return agrupar;
    }

    public static boolean agrupar_antic(Tiquet tiquet, List<DetallTiquet> llista) {
        boolean agrupar = false;
        Integer zero = 0;
        List<DetallTiquet> llistaAparcats;
        List<DetallTiquet> llistaNoAparcats;
        DetallTiquetDAO detallTiquetDAO;

        if (llista.size() > 0) {
            llistaAparcats = new ArrayList<DetallTiquet>();
            llistaNoAparcats = new ArrayList<DetallTiquet>();

            detallTiquetDAO = new DetallTiquetDAO();
            for (DetallTiquet dt : llista) {
                if (dt.isAparcat()) {
                    llistaAparcats.add(dt);
                } else {
                    llistaNoAparcats.add(dt);
                }
            }

            for (DetallTiquet dtANoAp : llistaNoAparcats) {
                for (DetallTiquet dtAp : llistaAparcats) {
                    Article articleAp = dtAp.getArticle();
                    Article articleANoAp = dtANoAp.getArticle();

                    if (dtAp.getIdArticle().equals(dtANoAp.getIdArticle()) &&
                            !articleAp.getTipus().equals("A09") &&
                            !articleAp.getTipus().equals("A11") &&
                            !articleAp.getTipus().equals("A12") &&
                            !articleANoAp.getTipus().equals("A09") &&
                            !articleANoAp.getTipus().equals("A11") &&
                            !articleANoAp.getTipus().equals("A12") &&
                            !dtAp.isInvitacio() &&
                            !dtANoAp.isInvitacio() &&
                            dtAp.getOrdrePlat().equals(dtANoAp.getOrdrePlat()) &&
                            dtAp.getOrdreCadira().equals(dtANoAp.getOrdreCadira()) &&
                            !dtAp.teComplements(zero) &&
                            dtAp.getPreu().equals(dtANoAp.getPreu()) &&
                            dtAp.getDescompte().equals(dtANoAp.getDescompte()) &&
                            dtAp.getGrupTPV().getImpressoraCuina().equals(dtANoAp.getGrupTPV().getImpressoraCuina())) {

                        //La quantitat del primer s'augmenta amb la del segon.
                        dtAp.setQuantitat(dtAp.getQuantitat().add(dtANoAp.getQuantitat()));

                        detallTiquetDAO.persist(tiquet, dtAp, true, true, "AG", "", null, zero, zero);
                        detallTiquetDAO.delete(tiquet, dtANoAp, true, false, "AG", "", null);

                        agrupar = true;
                        break;
                    }
                }
            }
        }

        return agrupar;
    }

    private void comprovarWIFI() {
        StringBuffer ssidActiu = new StringBuffer();
        // wifiCorrecte fills ssidActiu, which is shown in the message. The dialog only informs.
        // Its button does nothing and navigation goes on.
        if (!Utils.wifiCorrecte(ssidActiu)) {
            DialogInterface.OnClickListener listenerS = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int whichButton) {
                }
            };
            new AlertDialog.Builder(SwipeActivity.this)
                    .setMessage(String.format(getString(R.string.WIFI), ssidActiu))
                    .setPositiveButton(R.string.si, listenerS).show();
        }
    }

    /**
     * Created in onCreate on the UI thread, so handleMessage runs there. This lets the worker
     * thread in aparcar1 refresh fragments through message codes 1 to 6.
     */
    static class SyncHandlerAparcar extends Handler {
        private final WeakReference<SwipeActivity> mTarget;
        private final SwipeActivity swipeActivity;

        SyncHandlerAparcar(SwipeActivity swipeActivity) {
            mTarget = new WeakReference<SwipeActivity>(swipeActivity);
            this.swipeActivity = mTarget.get();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    swipeActivity.productesFragment.actualitzarTiquet(true, true);
                    swipeActivity.comandaFragment.actualitzarTiquet(true);
                    break;
                case 2:
                    swipeActivity.taulesFragment.actualitzarMenjador();
                    break;
                case 3:
                    swipeActivity.productesFragment.getTiquetAdapter().notifyDataSetChanged();
                    break;
                case 4:
                    swipeActivity.comandaFragment.getTiquetAdapter().notifyDataSetChanged();
                    break;
                case 5:
                    swipeActivity.startPeriodicSync(true);
                    break;

                case 6:
                    Utils.missatge(swipeActivity, swipeActivity.getString(R.string.comanda_enviada_cocina));
                    break;
            }

            super.handleMessage(msg);
        }
    }
}
