/*
 * Login screen of the app. onCreate resets Params, checks the Wi-Fi and the local database, then
 * either starts an initial sync whose handler calls doLogin when it ends, or calls doLogin
 * directly. doLogin shows check dialogs (tablet id, date, version compatibility both ways,
 * terminal, sales point), decides whether a full sync is needed, fills the operator and terminal
 * spinners and wires the buttons. Logging in either calls logon at once or, when no articles are
 * stored, starts a full sync and lets SyncHandlerTotal call logon when it reaches ENDTOTAL. Both
 * handlers reach the activity through a weak reference and drop messages once it is finishing or
 * destroyed.
 */
package com.calrotec.flyingfeet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calrotec.flyingfeet.etc.AvisosTablet;
import com.calrotec.flyingfeet.etc.DbHelper;
import com.calrotec.flyingfeet.etc.KV;
import com.calrotec.flyingfeet.etc.LogCollector;
import com.calrotec.flyingfeet.etc.NoConnexioDialog;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Scaler;
import com.calrotec.flyingfeet.etc.Sync;
import com.calrotec.flyingfeet.etc.Utils;
import com.calrotec.flyingfeet.model.ArticleDAO;
import com.calrotec.flyingfeet.model.FlyLogDAO;
import com.calrotec.flyingfeet.model.IntercanviDAO;
import com.calrotec.flyingfeet.model.NoPermisDAO;
import com.calrotec.flyingfeet.model.Operari;
import com.calrotec.flyingfeet.model.OperariDAO;
import com.calrotec.flyingfeet.model.PuntVendaDAO;
import com.calrotec.flyingfeet.model.Terminal;
import com.calrotec.flyingfeet.model.TerminalDAO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    private TextView tvVersio, tvVersio0;
    private Button btOK;
    private EditText etContrasenya;
    private ImageButton btSyncTotal;
    private ProgressBar pbSyncInicial;
    private ProgressBar pbSyncTotal;
    private Params parametres;
    private Spinner spOperaris, spTerminals;
    private List<Operari> operaris;
    private List<Terminal> terminals;
    String versionName;
    private boolean autoLogon = false;

    /**
     * Set when the database had to be recreated in onCreate or when doLogin finds the full-update
     * markers out of step. Only doLogin reads it, at its very end, once every view that
     * actualitzacioTotal touches has been looked up.
     */
    private boolean ferSyncTotal;

    /**
     * Terminal id as checked by comprovarTerminal in doLogin. actualitzacioTotal refuses to run
     * while it is null or not positive.
     */
    Integer idTerminal;

    /**
     * Both handlers are created in onCreate on the main thread, so they bind to the main looper
     * and their handleMessage runs on the UI thread.
     */
    SyncHandlerInicial syncHandlerInicial;
    SyncHandlerTotal syncHandlerTotal;

    // Registra al log el missatge rebut
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Get extra data included in the Intent
        String message = intent.getStringExtra("message");
        Log.d("receiver", "Got message: " + message);
      }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Scaler.scaleLayout(getApplicationContext(), findViewById(R.id.main_root_layout), false);

        // No permetre que la pantalla es desconecti
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs before any Params.getInstance() read in this activity, so every later check in
        // onCreate and doLogin reads the state that follows the reset.
        Params.reset();
        comprovarWIFI();

        if (Params.getInstance().getAvisosTablet()) {
            AvisosTablet.init(this);
        }

        // Clears the forced-restart flag on each creation of this screen.
        Params.getInstance().setForcarReinici("N");
        Integer idTablet = Params.getInstance().getIdTablet();

        tvVersio0 = (TextView) findViewById(R.id.login_tvVersio0);
        tvVersio = (TextView) findViewById(R.id.login_tvVersio);
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            String ss = "Id.: " + idTablet + "       Ver.:" + versionName;
            // A tablet id of 0 is the demo tablet. It gets the "(DEMO)" label, skips the initial
            // sync, skips the date check, and the full sync is blocked for it further down.
            if (idTablet.equals(0)) {
                ss += " (DEMO)";
            }
            tvVersio0.setText(ss);
            tvVersio.setText(ss);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        DbHelper.init();
        // When the schema check fails, the database is rebuilt empty, so a full sync is flagged.
        // doLogin can raise this flag but never clears it.
        if (!DbHelper.check()) {
            DbHelper.recreate();
            ferSyncTotal = true;
        } else {
            ferSyncTotal = false;
        }
        pbSyncInicial = (ProgressBar) findViewById(R.id.main_pbCarrega);

        syncHandlerInicial = new SyncHandlerInicial(this);
        syncHandlerTotal = new SyncHandlerTotal(this);

        // A null bundle means a fresh launch: real tablets sync first and reach doLogin through
        // SyncHandlerInicial on Sync.END. On a recreated activity, for example after rotation, and
        // on the demo tablet, the initial sync is skipped.
        if (savedInstanceState == null) {
            if (Params.getInstance().getIdTablet() != 0) {
                Sync.initialSync(syncHandlerInicial);
            } else {
                doLogin();
            }
        } else {
            doLogin();
        }
    }

    public void doLogin() {
        // Pauses the calling thread for a second before the view switch. When called from onCreate
        // or from the handler, that thread is the UI thread.
        Utils.sleep(1000);
        ViewFlipper vf = (ViewFlipper) findViewById(R.id.detail);
        Animation inFromRight = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        vf.setAnimation(inFromRight);
        // Advances the flipper to its next child with the push-left animation. The controls looked
        // up below are expected in the child now shown.
        vf.showNext();

        parametres = Params.getInstance();

        comprovarIdTablet();

        Integer idTablet = Params.getInstance().getIdTablet();
        // AlertDialog.show does not block, so the rest of doLogin keeps running behind each
        // dialog. Here the only button ends the activity.
        if (!idTablet.equals(0)) {
            if (!Params.getInstance().isDataCorrecta()) {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage("L'hora de la tablet o del servidor s\u00f3n incorrectes")
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int arg1) {
                                        finish();
                                    }})
                        .show();
            }
        }

        // comprovarVersio fails when the backend's Prigest version is lower than the app's. The
        // dialog cannot be cancelled, and its only button finishes the activity.
        if (!comprovarVersio()) {
            String versioFF = "";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versioFF = pInfo.versionName;
            } catch (Exception e) {
            }
            if (versioFF == null) { versioFF = ""; }
            String versioSysgest =  Params.getInstance().getParamsPrigest().getVersioPrigest();
            if (versioSysgest == null) { versioSysgest = ""; }
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.la_versi_de_prigest_no_s_compatible_amb_la_de_flyingfeet) + "\nFlying Feet: " + versioFF + " - SysGest: " + versioSysgest)
                    .setNegativeButton(R.string.si, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }})
                    .setCancelable(false)
                    .show();
        }

        // Reverse check: comprovarVersioFF fails when the app is older than the minimum app
        // version the backend reports. The message shows the two versions that were compared.
        if (!comprovarVersioFF()) {
            String versioFF = "";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versioFF = pInfo.versionName;
            } catch (Exception e) {
            }
            if (versioFF == null) { versioFF = ""; }
            String versioSysgest =  Params.getInstance().getParamsPrigest().getVersioFF();
            if (versioSysgest == null) { versioSysgest = ""; }
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.la_versi_de_prigest_no_s_compatible_amb_la_de_flyingfeet) + "\nFlying Feet: " + versioFF + " - SysGest: " + versioSysgest)
                    .setNegativeButton(R.string.si, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }})
                    .setCancelable(false)
                    .show();
        }

        // A missing or negative current terminal falls back to terminal 1. A value of 0 is kept,
        // so comprovarTerminal then rejects it: -1 becomes terminal 1, while 0 triggers the
        // "select a valid terminal" dialog.
        if (parametres.getIdTerminalActual() == null || parametres.getIdTerminalActual() < 0) {
            parametres.setIdTerminalActual(parametres.getIdTerminal1());
        }

        idTerminal = comprovarTerminal();

        comprovarPuntdeVenda();

        // A full sync is queued only for a non-demo tablet with a valid terminal. It runs when no
        // total update was ever recorded, when the last total update differs from the last change
        // marker for the app, or when a forced update was requested. The forced flag is cleared
        // here so that it triggers only once.
        if (Params.getInstance().getIdTablet() != 0) {
            String ult = parametres.getUltimaActualitzacioTotal();
            String cam = parametres.getUltimCanviPerFlyingFeet();

            if (idTerminal != null && idTerminal > 0) {
                if (ult == null || !ult.equals(cam) || Params.getInstance().getForcarActualitzacioTotal()) {
                    Params.getInstance().setForcarActualitzacioTotal(false);
                    ferSyncTotal = true;
                }
            }
        }

        ImageView v = (ImageView) findViewById(R.id.ivLogoLogin);
        // A long press on the logo opens the log viewer. It returns false, so the long click is
        // not reported as consumed.
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(MainActivity.this, FlyLogsActivity.class);
                startActivity(intent);
                return false;
            }
        });

        spOperaris = (Spinner) findViewById(R.id.login_spOperari);
        OperariDAO operariDAO = new OperariDAO();
        operaris = operariDAO.list();

        ItemAdapter ad = new ItemAdapter(this, R.layout.item_spinner, operaris);
        spOperaris.setAdapter(ad);
        // -1 means no previous operator. Otherwise the spinner is moved to the matching id, and if
        // none matches it stays at position 0.
        if (parametres.getIdOperariActual() != -1) {
            for (int i = 0; i < ad.getCount(); i++) {
                if (ad.getItem(i).getIdOperari().equals(parametres.getIdOperariActual())) {
                    spOperaris.setSelection(i);
                    break;
                }
            }

            // Autologin "S" skips the password and opens SwipeActivity straight away. The flag is
            // reset to "N" first, so it acts only once, and only when a previous operator is
            // known.
            if ("S".equals(Params.getInstance().getAutologin())) {
                Params.getInstance().setAutologin("N");
                Intent navActivity = new Intent(this, SwipeActivity.class);
                startActivity(navActivity);
            }
        }


        spTerminals = (Spinner) findViewById(R.id.login_spTerminal);
        TerminalDAO terminalDAO;
        // A second terminal makes the terminal spinner visible with terminals 1 and 2, in that
        // order, preselecting the current one. With one terminal, the spinner is hidden and
        // terminal 1 is forced as current.
        if (parametres.getIdTerminal2() != null) {
            terminals = new ArrayList<Terminal>();
            Terminal t = new Terminal();
            terminalDAO = new TerminalDAO();
            t = terminalDAO.find(parametres.getIdTerminal1());
            terminals.add(t);
            t = new Terminal();
            terminalDAO = new TerminalDAO();
            t = terminalDAO.find(parametres.getIdTerminal2());
            terminals.add(t);
            ItemAdapterTerminal adTerminals = new ItemAdapterTerminal(this, R.layout.item_spinner, terminals);
            spTerminals.setAdapter(adTerminals);
            if (parametres.getIdTerminalActual() != null) {
                for (int i = 0; i < adTerminals.getCount(); i++) {
                    if (adTerminals.getItem(i).getId().equals(parametres.getIdTerminalActual())) {
                        spTerminals.setSelection(i);
                        break;
                    }
                }
            }
        } else {
            // Si només hi ha el terminal 1, és l'actual
            parametres.setIdTerminalActual(parametres.getIdTerminal1());
            spTerminals.setVisibility(View.GONE);
        }

        etContrasenya = (EditText) findViewById(R.id.login_etContrasenya);

        btOK = (Button) findViewById(R.id.login_btOK);
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A non-demo tablet without a licence cannot log in. The dialog shows the tablet
                // number and resets the application on confirm.
                if (!parametres.isLlicencia() && Params.getInstance().getIdTablet() != 0) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(R.string.dispositiu_sense_llic_ncia)
                            .setMessage(String.format(getString(R.string.aquest_dispositiu_no_t_llic_ncia_cal_que_el_n_mero_de_tablet_s_), parametres.getIdTablet()))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Utils.resetApplication(getApplicationContext());
                                }})
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    // An empty article table means the catalogue has not been loaded. A full sync
                    // starts, and autoLogon makes SyncHandlerTotal call logon on ENDTOTAL. If
                    // actualitzacioTotal returns early at one of its guards, autoLogon stays true
                    // until a later ENDTOTAL.
                    if (new ArticleDAO().list().size() == 0) {
                        actualitzacioTotal();
                        autoLogon = true;
                    } else {
                        logon();
                    }
                }
            }
        });
        // A long press on OK opens the parameters screen and consumes the event, so no login click
        // follows.
        btOK.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(MainActivity.this, ParametresActivity.class);
                startActivity(intent);
                return true;
            }
        });

        btSyncTotal = (ImageButton) findViewById(R.id.login_btSyncTotal);
        pbSyncTotal = (ProgressBar) findViewById(R.id.login_pbCarrega);
        // A long press on the sync button forces a full sync, except on the demo tablet, where the
        // press is consumed and nothing happens.
        btSyncTotal.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (Params.getInstance().getIdTablet() == 0) {
                    // Tablet DEMO
                    return true;
                }
                actualitzacioTotal();
                return true;
            }
        });

        // Must run after btOK, btSyncTotal and pbSyncTotal are assigned, because
        // actualitzacioTotal uses all three.
        if (ferSyncTotal) {
            actualitzacioTotal();
        }
    }

    // Comprova que la versió del SysGest no sigui inferior a la de l'app
    private boolean comprovarVersio() {
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String v = pInfo.versionName;
            if (v == null) { return true; }
            String s = Params.getInstance().getParamsPrigest().getVersioPrigest();
            if (s == null) { return true; }
            String[] s01 = v.split("\\.");
            String[] s02 = s.split("\\.");
            if (s01.length < 3 || s02.length < 3) { return false; }
            int v1 = Integer.parseInt(s01[0]);
            int v2 = Integer.parseInt(s01[1]);
            int v3 = Integer.parseInt(s01[2]);
            int vp1 = Integer.parseInt(s02[0]);
            int vp2 = Integer.parseInt(s02[1]);
            int vp3 = Integer.parseInt(s02[2]);
            if (vp1 < v1) { return false; }
            if (vp1 > v1) { return true; }
            if (vp2 < v2) { return false; }
            if (vp2 > v2) { return true; }
            if (vp3 >= v3) { return true; }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    // Comprova que la versió de l'app no sigui inferior a la indicada pel SysGest
    private boolean comprovarVersioFF() {
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String versio = pInfo.versionName;
            String versioBackend = Params.getInstance().getParamsPrigest().getVersioFF();
            // An unknown app version, or a null or empty backend minimum, is accepted. Otherwise
            // the app must be at least the backend value: app 2.3.5 against minimum 2.3.6 fails,
            // and against 2.2.9 it passes at the minor step.
            if (versio == null || versioBackend == null || versioBackend.isEmpty()) { return true; }
            String[] versioBuild = versio.split("\\.");
            String[] versioPrigest = versioBackend.split("\\.");
            if (versioBuild.length < 3 || versioPrigest.length < 3) { return false; }
            //versio format x.y.z
            // x-> versioMajor; y -> versioMinor; z -> versioPatch
            int bMajor = Integer.parseInt(versioBuild[0]);
            int bMinor = Integer.parseInt(versioBuild[1]);
            int bPatch = Integer.parseInt(versioBuild[2]);
            int pMajor = Integer.parseInt(versioPrigest[0]);
            int pMinor = Integer.parseInt(versioPrigest[1]);
            int pPatch = Integer.parseInt(versioPrigest[2]);
            if (bMajor < pMajor) { return false; }
            if (bMajor > pMajor) { return true; }
            if (bMinor < pMinor) { return false; }
            if (bMinor > pMinor) { return true; }
            if (bPatch < pPatch) { return false; }
            return true;
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Copies the selected operator, and terminal 2 when it exists, into Params before any check.
	 * The login order and the LOGIN log entry are written before the permission and password
	 * checks, so rejected attempts are recorded too.
	 */
	private void logon() {
        Operari op = (Operari) spOperaris.getSelectedItem();
        parametres.setOperariActual(op);
        parametres.setCodiOperariActual(op.getIdOperari());
        if (parametres.getIdTerminal2() != null) {
            Terminal terminal = (Terminal) spTerminals.getSelectedItem();
            parametres.setIdTerminalActual(terminal.getId());
        } else {
            // Si només hi ha el terminal 1, és l'actual
            parametres.setIdTerminalActual(parametres.getIdTerminal1());
        }

        IntercanviDAO intercanviDAO = new IntercanviDAO();
        intercanviDAO.ordreLoginTablet(versionName);

        FlyLogDAO daoLog = new FlyLogDAO();
        daoLog.log("LOGIN", op.getNom(), false);

        NoPermisDAO daoPermis = new NoPermisDAO();
        // The permission lookup reads the operator id back through Params after the setters above.
        // A matching no-permission row blocks the login, whatever password was entered.
        if (daoPermis.find(Params.getInstance().getIdOperariActual(), 387) != null) {
            Utils.missatge(MainActivity.this, R.string.no_tens_perm_s_per_accedir);
            return;
        } else {
            // Both sides are trimmed and compared ignoring case, so " Abc" matches "abc". On
            // success the autologin flag is cleared before SwipeActivity opens.
            if (etContrasenya.getText().toString().trim().equalsIgnoreCase(op.getContrasenya().trim())) {
                Params.getInstance().setAutologin("N");
                Intent navActivity = new Intent(this, SwipeActivity.class);
                startActivity(navActivity);
            } else {
                Utils.missatge(getApplicationContext(), R.string.contrasenya_incorrecta_);
            }
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Clears the password each time the screen returns, for example on coming back from
		// SwipeActivity. The field is still null while the initial sync is running, before doLogin
		// has run.
		if (etContrasenya != null) {
			etContrasenya.setText("");
        }
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The force-close check runs off the UI thread. If it reports a crash, collecting and saving
	 * the log happen in onPostExecute on the UI thread, and saving happens only when the
	 * collection succeeds.
	 */
	private void sendLogs() {
	    final LogCollector lc = new LogCollector(this);

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return lc.hasForceCloseHappened();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    boolean b = lc.collect();
                    if (b) {
                        lc.saveLog();
                    }
                }
            }
        }.execute();
    }

    /**
     * Shows a non-cancellable dialog leading to the parameters screen when the current terminal is
     * null or not positive. It still returns the id unchanged, so the caller stores the invalid
     * value.
     */
    private Integer comprovarTerminal() {
        Integer idTerminal = parametres.getIdTerminalActual();
        if (idTerminal == null || idTerminal <= 0) {
            new AlertDialog.Builder(MainActivity.this)
                    .setMessage(R.string.seleccioni_un_terminal_v_lid)
                    .setPositiveButton(R.string.si, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent(MainActivity.this, ParametresActivity.class);
                            startActivity(intent);
                        }})
                    .setCancelable(false)
                    .show();
        }
        return idTerminal;
    }

    /**
     * Asks for a sales point only when sales points exist and none is selected. With none stored,
     * any selection is irrelevant here.
     */
    private void comprovarPuntdeVenda() {
        PuntVendaDAO puntVendaDAO = new PuntVendaDAO();
        List<?> n = puntVendaDAO.list();
        if (n.size() != 0) {
            Integer idPuntVenda = parametres.getIdPuntVenda();
            if (idPuntVenda == null) {
                // Hi ha punts de venda però cap de seleccionat
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(R.string.seleccioni_un_punt_de_venda_v_lid)
                        .setPositiveButton(R.string.si, new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent intent = new Intent(MainActivity.this, ParametresActivity.class);
                                startActivity(intent);
                            }})
                        .setCancelable(false)
                        .show();

            }
        }
    }

    private void comprovarIdTablet() {
        final Integer idTablet = parametres.getIdTablet();
        // A null id and an id of 100 are both treated as invalid and send the user to the
        // parameters screen.
        if (idTablet == null || idTablet.equals(100)) {
            new AlertDialog.Builder(MainActivity.this)
                    .setMessage(R.string.id_tablet_no_valid)
                    .setPositiveButton(R.string.si, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent(MainActivity.this, ParametresActivity.class);
                            startActivity(intent);
                        }})
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Checks the same two conditions that comprovarPuntdeVenda and comprovarTerminal report, and
     * returns without a message when either fails. Otherwise it disables sync and OK until
     * SyncHandlerTotal sees ENDTOTAL, so no second sync or login can start during the run.
     */
    private void actualitzacioTotal() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PuntVendaDAO puntVendaDAO = new PuntVendaDAO();
        List<?> n = puntVendaDAO.list();
        if (n.size() > 0 && parametres.getIdPuntVenda() == null) {
            return;
        }

        if (idTerminal == null || idTerminal <= 0) {
            return;
        }
        pbSyncTotal.setVisibility(View.VISIBLE);
        btSyncTotal.setEnabled(false);
        btOK.setEnabled(false);

        Sync.totalSync(syncHandlerTotal);
    }

    private void comprovarWIFI() {
        StringBuffer buffer = new StringBuffer();
        // wifiCorrecte fills the buffer with the text that the WIFI format string shows. The
        // dialog is informational only, since its button does nothing beyond closing it.
        if (!Utils.wifiCorrecte(buffer)) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            break;
                    }
                }
            };

            new AlertDialog.Builder(MainActivity.this)
                    .setMessage(String.format(getString(R.string.WIFI), buffer))
                    .setPositiveButton(R.string.si, dialogClickListener)
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Closes the KV store before the activity is destroyed.
        KV.close();
        super.onDestroy();
    }

    /**
     * Spinner adapter that shows each operator's name in the shared item_spinner row.
     */
    public class ItemAdapter extends ArrayAdapter<Operari> {

        private final Integer resId;
        private final List<Operari> objects;

        public ItemAdapter(Context context, int textViewResourceId, List<Operari> objects) {
            super(context, textViewResourceId, objects);
            this.objects = objects;
            this.resId = textViewResourceId;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated without a parent and scaled once. Recycled rows already carry
            // the scaling and only get new text.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(resId, null);
                Scaler.scaleLayout(getApplicationContext(), convertView, false);
            }
            Operari op = objects.get(position);
            if (op != null) {
                TextView text = (TextView) convertView.findViewById(R.id.item_spinner_text);
                if (text != null) {
                    text.setText(op.getNom());
                }
            }
            return convertView;
        }
    }

    /**
     * Same row logic as ItemAdapter, showing terminal names. A null terminal from a failed find
     * leaves the row text untouched.
     */
    public class ItemAdapterTerminal extends ArrayAdapter<Terminal> {

        private final Integer resId;
        private final List<Terminal> objects;

        public ItemAdapterTerminal(Context context, int textViewResourceId, List<Terminal> objects) {
            super(context, textViewResourceId, objects);
            this.objects = objects;
            this.resId = textViewResourceId;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(resId, null);
                Scaler.scaleLayout(getApplicationContext(), convertView, false);
            }

            Terminal terminal = objects.get(position);
            if (terminal != null) {
                TextView text = (TextView) convertView.findViewById(R.id.item_spinner_text);
                if (text != null) {
                    text.setText(terminal.getNom());
                }
            }

            return convertView;
        }
    }

    /**
     * Static handler holding a weak reference, so pending sync messages do not keep a finished
     * activity in memory.
     */
    static class SyncHandlerInicial extends Handler {

        private final WeakReference<MainActivity> mTarget;

        SyncHandlerInicial(MainActivity activity) {
            mTarget = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MainActivity mainActivity = mTarget.get();
            // Messages arriving after finish or destroy are dropped, because they would touch
            // views or show dialogs on a dead window.
            if (mainActivity == null || mainActivity.isFinishing() || mainActivity.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                // PROGRESS carries an Integer in obj that goes directly to the initial progress
                // bar. END moves on to doLogin.
                case Sync.PROGRESS:     // Progrés
                    Integer i = (Integer) msg.obj;
                    mainActivity.pbSyncInicial.setProgress(i);
                    break;
                case Sync.END:     // Fi
                    mainActivity.doLogin();
                    break;
                case Sync.ERROR:     // Sense connexió
                    // Connection failure: "yes" retries the initial sync with the same handler,
                    // "no" closes the app, and "configure" opens the parameters screen.
                    NoConnexioDialog d = new NoConnexioDialog(mainActivity);
                    d.setOnDialogListener(new NoConnexioDialog.OnDialogListener() {
                        @Override
                        public void onSi() {
                            Sync.initialSync(mainActivity.syncHandlerInicial);
                        }

                        @Override
                        public void onNo() {
                            mainActivity.finish();
                        }

                        @Override
                        public void onConfigurar() {
                            Intent intent = new Intent(mainActivity, ParametresActivity.class);
                            mainActivity.startActivity(intent);
                        }
                    });
                    d.show();
                    break;
                // The point-of-sale terminal has too many pending actions: positive retries the
                // initial sync, negative finishes the activity.
                case Sync.ERRORTPV:
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    Sync.initialSync(mainActivity.syncHandlerInicial);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    mainActivity.finish();
                                    break;
                            }
                        }
                    };

                    new AlertDialog.Builder(mainActivity)
                            .setMessage(R.string.hi_ha_massa_accions_pendents_de_processar_en_el_tpv)
                            .setPositiveButton(R.string.si, dialogClickListener)
                            .setNegativeButton(R.string.no, dialogClickListener)
                            .show();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Handler for the full sync. It has no END case, so it reacts only to PROGRESS, ERROR and
     * ENDTOTAL.
     */
    static class SyncHandlerTotal extends Handler {

        private final WeakReference<MainActivity> mTarget;

        SyncHandlerTotal(MainActivity activity) {
            mTarget = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MainActivity mainActivity = mTarget.get();
            if (mainActivity == null || mainActivity.isFinishing() || mainActivity.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case Sync.PROGRESS:     // Progrés
                    Integer i = (Integer) msg.obj;
                    mainActivity.pbSyncTotal.setProgress(i);
                    break;
                case Sync.ERROR:     // Sense connexió
                    // Same three choices as in the initial sync, but "yes" restarts the full sync.
                    // The buttons disabled by actualitzacioTotal are re-enabled only on ENDTOTAL.
                    NoConnexioDialog d = new NoConnexioDialog(mainActivity);
                    d.setOnDialogListener(new NoConnexioDialog.OnDialogListener() {
                        @Override
                        public void onSi() {
                            Sync.totalSync(mainActivity.syncHandlerTotal);
                        }
                        @Override
                        public void onNo() {
                            mainActivity.finish();
                        }
                        @Override
                        public void onConfigurar() {
                            Intent intent = new Intent(mainActivity, ParametresActivity.class);
                            mainActivity.startActivity(intent);
                        }
                    });
                    d.show();
                    break;
                // Restores the login controls. A login requested while the article table was empty
                // is completed here, and autoLogon is cleared first, so it runs once.
                case Sync.ENDTOTAL:
                    mainActivity.pbSyncTotal.setVisibility(View.INVISIBLE);
                    mainActivity.btSyncTotal.setEnabled(true);
                    mainActivity.btOK.setEnabled(true);
                    if (mainActivity.autoLogon) {
                        mainActivity.autoLogon = false;
                        mainActivity.logon();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
