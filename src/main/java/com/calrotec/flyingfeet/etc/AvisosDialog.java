/*
 * Lists the notice buttons from BotoAvisDAO, each with a count of its pending notices, and sends a
 * notice when one is pressed. Pressing a button opens AvisosTextDialog. If that dialog closes with
 * its send flag set, the button's earlier pending rows are deleted. Then, for each DetallBotoAvis
 * of the button, a new AvisPendent is stored, a colon-separated text is published through
 * AvisosTablet.send, and an alert reports the result. While the dialog is open, its AvisHandler is
 * registered on the AvisosTablet singleton so that replies can refresh the counts; the exit button
 * unregisters it.
 */
package com.calrotec.flyingfeet.etc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calrotec.flyingfeet.R;
import com.calrotec.flyingfeet.model.AvisPendent;
import com.calrotec.flyingfeet.model.AvisPendentDAO;
import com.calrotec.flyingfeet.model.BotoAvis;
import com.calrotec.flyingfeet.model.BotoAvisDAO;
import com.calrotec.flyingfeet.model.DetallBotoAvis;
import com.calrotec.flyingfeet.model.DetallBotoAvisDAO;

import java.lang.ref.WeakReference;
import java.util.List;

public class AvisosDialog extends Dialog {

    Context context;
    List<BotoAvis> botonsAvis;

    Params params = Params.getInstance();

    private LinearLayout llMain;
    private ListView lvBotons;
    private AvisHandler avisHandler;
    /**
     * Shared by the click handler and the dismiss listener it creates; it holds the text put into
     * every outgoing notice.
     */
    private String msgAvis;
    private Button btSortir;

    private AvisosAdapter avisosAdapter;


    public AvisosDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTitle(R.string.avisar);
        setContentView(R.layout.dialog_avisos);
        setCanceledOnTouchOutside(true);

        BotoAvisDAO baDAO = new BotoAvisDAO();
        // The list is loaded before the adapter is set, since getCount reads its size.
        botonsAvis = baDAO.list();

        llMain = findViewById(R.id.dialog_avisos_llMain);
        lvBotons = findViewById(R.id.dialog_avisos_lvBotons);
        btSortir = findViewById(R.id.dialog_avisos_btSortir);

        btSortir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregisters the handler so refresh messages from AvisosTablet stop reaching this
                // dialog; closing by touching outside does not run this.
                AvisosTablet.getInstance().setAvisHandler(null);
                dismiss();
            }
        });

        avisosAdapter = new AvisosAdapter();
        lvBotons.setAdapter(avisosAdapter);

        Scaler.scaleLayout(context, 600, 1024, llMain, false, 0.97f);

        // Assigna el handler d'activitat avisHandler al publicador de missatges:
        avisHandler = new AvisHandler(this);

        // Registration waits until avisosAdapter exists, because handleMessage calls
        // notifyDataSetChanged on it. AvisosTablet.init must have run earlier, as getInstance is
        // used here without a null check.
        AvisosTablet.getInstance().setAvisHandler(avisHandler);
    }

    public class AvisosAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return botonsAvis.size();
        }

        @Override
        public BotoAvis getItem(int i) {
            return botonsAvis.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View v = convertView;

            // One DAO per row serves both the pending count below and the click handler that
            // captures it.
            AvisPendentDAO apDAO = new AvisPendentDAO();

            if (v == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                v = layoutInflater.inflate(R.layout.item_avis, null);
                Scaler.scaleLayout(context, v, false);
            }

            BotoAvis b = getItem(i);

            Button btBoto = v.findViewById(R.id.item_avis_btBoto);
            btBoto.setText(b.getDescripcio());
            // The row's BotoAvis is kept as the button's tag, and the click handler reads the item
            // back from that tag.
            btBoto.setTag(b);
            btBoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msgAvis = "Proves";
                    final AvisosTextDialog atd = new AvisosTextDialog(context);
                    atd.show();
                    // The listener runs however the text dialog closes, so isEnviar decides
                    // whether anything is sent.
                    atd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (atd.isEnviar()) {
                                msgAvis = atd.getMissatge();

                                // Here v is the clicked button, the onClick parameter that hides
                                // the row view, so its tag is this row's item.
                                BotoAvis ba = (BotoAvis) v.getTag();    // És el mateix que 'b'
                                // Al començament esborra tots els codis de pendents anteriors...
                                apDAO.deletePendentsBoto(ba.getCodi());

                                DetallBotoAvisDAO dbaDAO = new DetallBotoAvisDAO();
                                List<DetallBotoAvis> llista = dbaDAO.list(ba.getCodi());

                                // Each detail row of the button yields one pending record, one
                                // published message and one alert. A button with no detail rows
                                // sends nothing and, with its old pending rows deleted, shows
                                // zero.
                                for (DetallBotoAvis dba : llista) {
                                    AvisPendent ap = new AvisPendent();
                                    ap.setCodiBoto(dba.getBotoAvis());
                                    // persist must give ap its id first, since that id is part of
                                    // the outgoing text.
                                    apDAO.persist(ap);

                                    // Envia el missatge a través del MQTT
                                    String Text = "A:"+params.getIdTablet()+":"+ ap.getId().toString()+":"+dba.getTipus()+":"+dba.getCodi()+":"+msgAvis;
                                    // The text has the form A:tablet:pending
                                    // id:tipus:codi:message. For example, tablet 4, pending 17,
                                    // tipus T, codi 9 and text Hola give A:4:17:T:9:Hola.
                                    // AvisosTablet.messageArrived splits it into at most six
                                    // fields, so colons in the message survive.
                                    String missatge;
                                    if (AvisosTablet.send(Text))
                                        missatge = context.getString(R.string.av_s_enviat);
                                    else {
                                        missatge = context.getString(R.string.error_l_av_s_no_s_ha_pugut_enviar_);
                                        // A failed publish deletes the record just stored, so the
                                        // count covers only notices the client accepted.
                                        apDAO.delete(ap.getId());
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder((context));
                                    AlertDialog alertDialog = builder.setMessage(missatge)
                                            .setCancelable(false)
                                            .setPositiveButton("OK", null)
                                            .create();
                                    alertDialog.show();
                                }
                                AvisosAdapter.this.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });

            Button btBotoPendents = v.findViewById(R.id.item_avis_btBotoPendents);
            List<AvisPendent> lista = apDAO.list(b.getCodi());
            btBotoPendents.setText(String.valueOf(lista.size()));

            return v;
        }
    }


    // Utilització del handler per rebre crides des del thread que rep el MQTT
    // i poder actualitzar la view des d'allà...
    static class AvisHandler extends Handler {

        /**
         * A weak reference lets the dialog be collected while AvisosTablet still holds this
         * handler; messages then find null and are dropped.
         */
        private final WeakReference<AvisosDialog> mTarget;

        AvisHandler(AvisosDialog a) {
            mTarget = new WeakReference<>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            final AvisosDialog avisosDialog = mTarget.get();
            if (avisosDialog == null) {
                return;
            }
            // AvisosTablet sends code 1 after deleting a pending record for an R reply, and it
            // reloads the pending counts.
            switch (msg.what) {
                case 1:
                    avisosDialog.avisosAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }


}
