/*
 * Shows a dialog for choosing another table to pass, together with the ticket's own table, to
 * TaulaDAO.ajuntarTaula. The constructor loads the ticket's detail lines. onCreate fills a spinner
 * with the tables TaulaDAO lists for the ticket table's getIdMenjador, keeping only those without
 * a getIdTaulaAjuntada and other than the ticket's table. Accepting a table that holds more than
 * one ticket only shows a message; otherwise it calls ajuntarTaula and closes. The inner
 * ItemAdapter draws each table by its toString in a scaled spinner row.
 */
package com.calrotec.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrotec.flyingfeet.R;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;
import com.calrotec.flyingfeet.model.Taula;
import com.calrotec.flyingfeet.model.TaulaDAO;
import com.calrotec.flyingfeet.model.Tiquet;

import java.util.ArrayList;
import java.util.List;

public class AjuntarTaulesDialog extends Dialog {

    Context context;
    Tiquet tiquet;
    DetallTiquetDAO dtDAO;
    List<DetallTiquet> detallsTiquet;
    /**
     * taulesTmp holds every listed table, and taules holds the filtered subset that backs the
     * spinner; ItemAdapter reads this same list instance.
     */
    List<Taula> taules, taulesTmp;
    Spinner spTaula;
    Button btAcceptar, btCancelar;

    Drawable ok;

    public AjuntarTaulesDialog(Context context, Tiquet tiquet) {
        super(context);
        this.context = context;
        this.tiquet = tiquet;
        dtDAO = new DetallTiquetDAO();
        detallsTiquet = dtDAO.list(tiquet.getId());

        ok = getContext().getResources().getDrawable(R.drawable.icona_ok_verd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_ajuntar_taules);
        this.setTitle(R.string.ajuntar_taules);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        spTaula = findViewById(R.id.ajuntarTaula_spTaula);
        btAcceptar = findViewById(R.id.ajuntarTaula_btAcceptar);
        btCancelar = findViewById(R.id.ajuntarTaula_btCancelar);

        // Busca les taules que no estan ajuntades:
        TaulaDAO tDAO = new TaulaDAO();
        // tiquet.getTaula() must not be null here, since its getIdMenjador value selects which
        // tables are listed.
        taulesTmp = tDAO.list(tiquet.getTaula().getIdMenjador());
        taules = new ArrayList<>();
        // Both null and 0 in getIdTaulaAjuntada count as not joined, and ids are compared by value
        // with equals. For example, take tables 3, 5 and 7, where 5 is the ticket's table and 7
        // has getIdTaulaAjuntada 3: only table 3 is left.
        for (Taula t : taulesTmp) {
            // S'inclouen solament les taules que:
            // No estan ajuntades
            // No són la taula del tiquet
            if (
                (t.getIdTaulaAjuntada() == null || t.getIdTaulaAjuntada() == 0) &&
                !t.getId().equals(tiquet.getIdTaula())
            ) {
                taules.add(t);
            }
        }
        ItemAdapter iAdapter = new ItemAdapter<Taula>(context, R.layout.item_spinner, taules);
        spTaula.setAdapter(iAdapter);

        btAcceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Taula t = (Taula) spTaula.getSelectedItem();
                // getSelectedItem returns null when the spinner is empty, so with no eligible
                // table, accepting does nothing.
                if (t == null) return;
                // Zero or one ticket on the chosen table lets the join go ahead; with more, the
                // dialog stays open after the message.
                if (t.getTiquetsTaula().size() > 1) {
                    Utils.missatge(context, R.string.no_es_pot_realitzar_per_tenir_varis_tiquets);
                } else {
                    TaulaDAO tDAO = new TaulaDAO();
                    tDAO.ajuntarTaula(tiquet.getTaula(), t, true);
                    cancel();   // Tanca el dialog...
                }
            }
        });


        // Both buttons close with cancel, so a listener set by the caller cannot tell from the
        // close event alone whether a join happened.
        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        /// Ajusta la mida de la finestra de dialeg...
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = Scaler.scalePx(context, 300);
        getWindow().setAttributes(params);
        Scaler.scaleLayout(context, findViewById(R.id.ajuntarTaula_llMain), false);
    }

    // Adaptador de l'spinner de les taules

    public class ItemAdapter<T> extends ArrayAdapter<T> {

        private List<T> objects;
        private Integer resId;

        public ItemAdapter(Context context, int id, List<T> objects) {
            super(context, id, objects);

            this.objects = objects;
            this.resId = id;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            // The drop-down list reuses the same row layout and binding as the closed spinner.
            return getView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            // Only newly inflated rows are scaled, because a recycled row was already scaled when
            // it was first inflated.
            if (cnvtView == null) {
                LayoutInflater inflater = (LayoutInflater)
                        getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                cnvtView = inflater.inflate(resId, null);
                Scaler.scaleLayout(context, cnvtView, false);
            }
            T item = objects.get(pos);
            if (item != null) {
                // A null item, or a layout without item_spinner_text, leaves a recycled row's
                // earlier text in place.
                TextView itemTextView = cnvtView.findViewById(R.id.item_spinner_text);

                if (itemTextView != null) {
                    itemTextView.setText(item.toString());
                }
            }
            return cnvtView;
        }
    }
}
