/*
 * Collects the text of a notice, either typed or taken by tapping one of the predefined texts from
 * TextAvisDAO, which copies it into the edit field. The send button closes the dialog with the
 * send flag set, but only when the field is not empty. Cancelling or touching outside leaves the
 * flag false. The caller reads isEnviar and getMissatge after dismissal, as AvisosDialog does in
 * its dismiss listener.
 */
package com.calrotec.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotec.flyingfeet.R;
import com.calrotec.flyingfeet.model.TextAvis;
import com.calrotec.flyingfeet.model.TextAvisDAO;

import java.util.List;

public class AvisosTextDialog extends Dialog {

    Context context;
    List<TextAvis> textesAvis;

    private LinearLayout llMain;
    private EditText etMissatge;
    private ListView lvBotons;
    private Button btCancelar;
    private Button btEnviar;

    private AvisosTextAdapter avisosTextAdapter;
    /**
     * Starts false and becomes true only through the send button or setEnviar.
     */
    private boolean enviar = false;


    public AvisosTextDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTitle("Avisar");
        setContentView(R.layout.dialog_avisos_text);
        setCanceledOnTouchOutside(true);

        TextAvisDAO taDAO = new TextAvisDAO();
        textesAvis = taDAO.list();

        llMain = findViewById(R.id.dialog_avisos_text_llMain);
        etMissatge = findViewById(R.id.dialog_avisos_text_etMissatge);
        lvBotons = findViewById(R.id.dialog_avisos_text_lvTexts);
        btCancelar = findViewById(R.id.dialog_avisos_text_btSortir);
        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag matters because cancel also ends in dismissal, which runs the
                // caller's dismiss listener.
                enviar = false;
                cancel();
            }
        });

        btEnviar = findViewById(R.id.dialog_avisos_text_btEnviar);
        btEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any non-empty text is accepted, even one made only of spaces.
                if (etMissatge.getText().length() > 0) {
                    enviar = true;
                    dismiss();
                } else {
                    Utils.missatge(context, R.string.cal_triar_o_escriure_un_text_per_l_avis);
                }

            }
        });

        avisosTextAdapter = new AvisosTextAdapter();
        lvBotons.setAdapter(avisosTextAdapter);

        Scaler.scaleLayout(context, 600, 1024, llMain, false, 0.97f);
    }

    public boolean isEnviar() {
        return enviar;
    }

    public void setEnviar(boolean enviar) {
        this.enviar = enviar;
    }

    /**
     * Reads the field live, so it works only after onCreate has run.
     */
    public String getMissatge() {
        return etMissatge.getText().toString();
    }

    public class AvisosTextAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return textesAvis.size();
        }

        @Override
        public TextAvis getItem(int i) {
            return textesAvis.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                v = layoutInflater.inflate(R.layout.item_avis_text, null);
                Scaler.scaleLayout(context, v, false);
            }

            final TextAvis ta = getItem(i);

            TextView tvText = v.findViewById(R.id.item_avis_text_tvText);
            tvText.setText(ta.getAvis());
            // The TextAvis is kept as the tag and read back on click, so a recycled row uses its
            // current item.
            tvText.setTag(ta);
            tvText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextAvis taSelecionat = (TextAvis) v.getTag();
                    // Tapping a predefined text replaces whatever was typed, and the user can
                    // still edit it before sending.
                    etMissatge.setText(taSelecionat.getAvis());
                }
            });

            return v;
        }
    }
}
