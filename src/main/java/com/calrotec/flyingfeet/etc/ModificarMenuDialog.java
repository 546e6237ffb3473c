/*
 * Lets the user edit one menu line: change its quantity, redo its complements in
 * ComplementsMenuDialog, or mark it for deletion. The constructor copies the quantity, combination
 * and complement list from the MenuArticle, and onCreate builds the view, wires the buttons and
 * scales the layout. Each button that closes the dialog calls cancel() and leaves the outcome in
 * esborrar and quantitat for the getters. Accepting may first pass through a level-limit warning,
 * which maxNivell, maxim and limitat control.
 */
package com.calrotec.flyingfeet.etc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotec.flyingfeet.R;
import com.calrotec.flyingfeet.model.Combinat;
import com.calrotec.flyingfeet.model.ComplementTiquet;

import java.math.BigDecimal;
import java.util.List;

public class ModificarMenuDialog extends Dialog {

    private LinearLayout llMain;
    private TextView tvDescripcio;
    private LinearLayout llComplements;
    private Button btEsborrar;
    private Button btMenys;
    private Button btMes;
    private ImageButton btComplements;
    private Button btAcceptar;


    private Context context;
    /**
     * Set only by the delete button; quantitat keeps whatever the user last chose.
     */
    private boolean esborrar;
    /**
     * Boxed counter that is replaced on each plus or minus press; minus stops at 1 and plus has no
     * upper bound here.
     */
    private Integer quantitat;
    private Combinat combinat;
    private List<ComplementTiquet> complementsTiquet;
    /**
     * Quantity above which Accept shows a warning; ignored when maxNivell is 0.
     */
    private int maxim;
    /**
     * When true, the warning only informs and the dialog stays open. When false, the user may
     * confirm and close anyway.
     */
    private boolean limitat;

    /**
     * 0 turns the limit check off; otherwise this value is shown with nomNivell in the warning
     * text.
     */
    private int maxNivell;
    private String nomNivell;

    public ModificarMenuDialog(Context context, MenuDialog.MenuArticle menuArticle,
                               int maxNivell, String nomNivell, int maxim, boolean limitat) {
        super(context);

        this.context = context;
        this.esborrar = false;
        this.quantitat = menuArticle.getQuantitat();
        this.combinat = menuArticle.getCombinat();
        this.complementsTiquet = menuArticle.getComplementsTiquet();
        this.maxim = maxim;
        this.limitat = limitat;
        this.maxNivell = maxNivell;
        this.nomNivell = nomNivell;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_menu_modificar);
        setCanceledOnTouchOutside(true);

        llMain = (LinearLayout) findViewById(R.id.menu_modificar_llMain);
        tvDescripcio = (TextView) findViewById(R.id.menu_modificar_tvDescripcio);
        llComplements = (LinearLayout) findViewById(R.id.menu_modificar_llComplements);
        btEsborrar = (Button) findViewById(R.id.menu_modificar_btEsborrar);
        btMenys = (Button) findViewById(R.id.menu_modificar_btMenys);
        btMes = (Button) findViewById(R.id.menu_modificar_btMes);
        btComplements = (ImageButton) findViewById(R.id.menu_modificar_btComplements);
        btAcceptar = (Button) findViewById(R.id.menu_modificar_btAcceptar);


        tvDescripcio.setText(String.format("%d x %s", quantitat, combinat.getDescripcioArticle()));
        omplirComplements();

        btEsborrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before cancel() so that it already holds when any cancel or
                // dismiss listener runs.
                setEsborrar(true);
                cancel();
            }
        });


        btMenys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 1 a press does nothing, so the line can't reach zero; removal goes through
                // the delete button.
                if (quantitat.intValue()>1) {
                    quantitat--;
                    tvDescripcio.setText(String.format("%d x %s",quantitat,combinat.getDescripcioArticle()));
                }
            }
        });



        btMes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantitat++;
                tvDescripcio.setText(String.format("%d x %s",quantitat,combinat.getDescripcioArticle()));
            }
        });

        btComplements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener redraws the complement rows, so they show the list as it
                // stands after the other dialog closes.
                final ComplementsMenuDialog dialog = new ComplementsMenuDialog(context,combinat,complementsTiquet);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        omplirComplements();
                    }
                });
            }
        });

        btAcceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with maxNivell 2, maxim 3 and quantity 4, the warning appears; with
                // quantity 3, or with maxNivell 0, the dialog closes at once.
                if (maxNivell!=0 && quantitat.intValue() > maxim) {
                    String s1 = String.format(context.getString(R.string.limit_nivell),maxNivell,nomNivell );
                    String s2 = context.getString(R.string.limit_nivell_segur);

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    // Limited: the single Sí button only closes the alert, so the user must lower
                    // the quantity before accepting again. Otherwise Sí closes this dialog with
                    // the raised quantity and No returns to editing.
                    if (limitat) {
                        builder1.setMessage(s1);
                        builder1.setPositiveButton("Sí",null);
                    } else {
                        builder1.setMessage(s1 + " " + s2);

                        builder1.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancel();
                            }
                        });
                        builder1.setNegativeButton("No", null);
                    }
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
                else cancel();
            }
        });

        Scaler.scaleLayout(context, 600, 1024, llMain, false, 0.97f );
        btEsborrar.setCompoundDrawablesWithIntrinsicBounds(Scaler.scaleImage(getContext(), R.drawable.icona_paperera1, 30, 30),null,null, null );
        btComplements.setImageDrawable(Scaler.scaleImage(getContext(), R.drawable.icona_clip_verd, 40, 40));
        btAcceptar.setCompoundDrawablesWithIntrinsicBounds(Scaler.scaleImage(getContext(), R.drawable.icona_ok_verd, 30, 30), null,null, null );
    }

    /**
     * Rebuilds the rows from scratch on each call and shows only complements whose estat is set. A
     * price change appears only when it is positive, and it is formatted for the current quantity.
     * This runs on create and after the complements dialog, but not on plus or minus, so a shown
     * amount can lag behind the quantity.
     */
    private void omplirComplements() {
        llComplements.removeAllViews();

        LinearLayout ll;
        TextView tvTextComplement;
        TextView tvVariacioPreu;
        for (ComplementTiquet ct : complementsTiquet) {
            if (ct.isEstat()) {
                ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_tiquet_complement, null);
                tvTextComplement = (TextView) ll.findViewById(R.id.item_tiquet_complement_tvText);
                tvVariacioPreu = (TextView) ll.findViewById(R.id.item_tiquet_complement_tvIncrement);
                tvTextComplement.setText(ct.getTextComplement());
                if (ct.getVariacioPreu().doubleValue() > 0) {
                    tvVariacioPreu.setText(ct.getFmtVariacioPreu(new BigDecimal(quantitat)));
                }
                llComplements.addView(ll);
            }
        }
    }

    public boolean isEsborrar() {
        return esborrar;
    }

    public void setEsborrar(boolean esborrar) {
        this.esborrar = esborrar;
    }

    public Integer getQuantitat() {
        return quantitat;
    }

    /**
     * Changes only the field; the description text is not refreshed.
     */
    public void setQuantitat(Integer quantitat) {
        this.quantitat = quantitat;
    }
}
