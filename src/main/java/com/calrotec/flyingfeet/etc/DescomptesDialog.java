/*
 * Shows one row per stored discount, plus a final no-discount row. Each row is a button with a
 * green tick next to it, and the tick is visible only beside the discount the ticket currently
 * has. The constructor decides once whether the buttons react. onCreate fixes the window width,
 * builds the rows through composarPantalla and then scales the finished layout. A tap passes the
 * chosen Descompte and the ticket to IntercanviDAO.ordreDescompteGlobal and cancels the dialog.
 */
package com.calrotec.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrotec.flyingfeet.R;
import com.calrotec.flyingfeet.model.Descompte;
import com.calrotec.flyingfeet.model.DescompteDAO;
import com.calrotec.flyingfeet.model.IntercanviDAO;
import com.calrotec.flyingfeet.model.NoPermisDAO;
import com.calrotec.flyingfeet.model.Tiquet;

import java.util.List;

/**
 * Dialeg de selecció de descomptes disponibles
 */
public class DescomptesDialog extends Dialog {

    Context context;
    Tiquet tiquet;
    LinearLayout llDtes;
    /**
     * False when NoPermisDAO finds an entry for the current operator and permission 326; the
     * buttons then get no click listener and only show the current state.
     */
    boolean permisBotonsDescompte;

    public DescomptesDialog(Context context, Tiquet tiquet) {
        super(context);
        this.context = context;
        this.tiquet = tiquet;
        NoPermisDAO noPermisodao = new NoPermisDAO();
        Integer idOperari = Params.getInstance().getIdOperariActual();
        permisBotonsDescompte = (noPermisodao.find(idOperari, 326) == null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set the dialog layout
        setContentView(R.layout.dialog_descomptes);
        setTitle(R.string.descomptes);

        // Hide the keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Reference the view elements
        llDtes = (LinearLayout) findViewById(R.id.dialog_descomptes_llDtes);

        // Define the fixed width
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = Scaler.scalePx(context, 400);
        getWindow().setAttributes(lp);

        // Configurem la pantalla
        composarPantalla();

        // Scale
        Scaler.scaleLayout(context, llDtes, false);
    }

    /**
     * Builds the rows in the order the DAO returns them, with the no-discount entry added last.
     */
    private void composarPantalla() {
        List<Descompte> descomptes = new DescompteDAO().list();

        // Add the "no discount" item
        Descompte descompte = new Descompte();
        descompte.setDescripcio(getContext().getString(R.string.sense_descompte));
        descomptes.add(descompte);

        // Add the buttons
        for (final Descompte dte : descomptes) {

            // Create the row parameters
            LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpRow.setMargins(0, 5, 0, 5);

            // Create the button parameters
            LinearLayout.LayoutParams lpBut = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpBut.weight = 1;

            // Create the tick parameters
            LinearLayout.LayoutParams lpCheck = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpCheck.setMargins(5, 0, 0, 0);
            lpCheck.gravity = Gravity.CENTER_VERTICAL;

            // Create the row LinearLayout
            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.HORIZONTAL);

            // Create the buttons
            Button but = new Button(getContext());
            but.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
            but.setTypeface(null, Typeface.BOLD);
            // For example, a discount described as X with value 10 shows "(X) 10 %", with the
            // number as getFmtValor formats it; the no-discount entry has no value and shows its
            // description alone.
            if (dte.getValor() == null) {
                but.setText(dte.getDescripcio());
            } else {
                but.setText("(" + dte.getDescripcio() + ") " + dte.getFmtValor() + " %");
            }
            but.setTag(dte);
            if (permisBotonsDescompte) {
                but.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every button gets a tag above, so this check does not filter out the
                        // no-discount entry; choosing it sends a Descompte with a null id.
                        Descompte dte = (Descompte) view.getTag();
                        if (dte != null) {
                            // Select the discount
                            new IntercanviDAO().ordreDescompteGlobal(tiquet, dte);
                            DescomptesDialog.this.cancel();
                        }
                    }
                });
            }

            // Create the ticks
            ImageView img = new ImageView(getContext());
            img.setImageDrawable(Scaler.scaleImage(getContext(), R.drawable.icona_ok_verd, 30, 30));
            // Ids are compared with equals, and a null discount id matches only a ticket that has
            // no discount set.
            boolean mateixDte = dte.getId() == null ? tiquet.getIdDte() == null : dte.getId().equals(tiquet.getIdDte());
            // A ticket whose idDte is 0 also ticks the no-discount row. For example, with idDte 0
            // the no-discount row shows a tick, and a stored discount shows one only if its own id
            // is 0.
            if (!mateixDte && !(tiquet.getIdDte() != null && tiquet.getIdDte() == 0 && dte.getId() == null)) {
                img.setVisibility(View.INVISIBLE);
            } else {
                img.setVisibility(View.VISIBLE);
            }
            // The button has weight 1 and fills the rest of the row, while the tick keeps its
            // natural width on the right.
            ll.addView(but, lpBut);
            ll.addView(img, lpCheck);

            // Add the row to the table
            llDtes.addView(ll, lpRow);
        }
    }
}
