/*
 * Lets the user pick the complements of one ticket line and reprices that line from the choices.
 * The constructor loads the line's saved complement records and works out the base price without
 * their price variations. onCreate builds one control per complement of the article, and each
 * control carries a tagComplement tag. Accept runs validar over those tags and then guardar.
 * guardar replaces the stored records, adds up the variations of the selected list options, writes
 * the new line price and closes the dialog. Cancel only sets the flag that isCancelat returns.
 */
package com.calrotec.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotec.flyingfeet.R;
import com.calrotec.flyingfeet.model.Article;
import com.calrotec.flyingfeet.model.Complement;
import com.calrotec.flyingfeet.model.ComplementDAO;
import com.calrotec.flyingfeet.model.ComplementTiquet;
import com.calrotec.flyingfeet.model.ComplementTiquetDAO;
import com.calrotec.flyingfeet.model.DetallComplement;
import com.calrotec.flyingfeet.model.DetallComplementDAO;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;

import java.math.BigDecimal;
import java.util.List;

/**
 * Modal dialog opened for one DetallTiquet. The caller can read isCancelat after it closes to
 * learn whether Cancel was pressed.
 */
public class ComplementsDialog extends Dialog {

    private Context context;
    private LinearLayout llMain;
    private LinearLayout llComplements;
    private Button btCancelar;
    private Button btAcceptar;
    /**
     * Set to true only by the Cancel button. Accept leaves it false.
     */
    private boolean cancelat = false;
    private Article article;
    /**
     * Line price with the selected complement variations and the combined-items amount taken out.
     * guardar adds the new variations and that same amount back on top of it.
     */
    private BigDecimal preuBase;
    private DetallTiquet detallTiquet;
    private ComplementTiquetDAO ctDAO;
    /**
     * Saved records that buscarComplement searches when the dialog redraws earlier choices. They
     * come from the two-argument list call, not from the one used for the price sum.
     */
    private List<ComplementTiquet> complementsTiquet;
    /**
     * True when the line has no saved complement records. Each builder then draws the complement's
     * default values instead of stored ones.
     */
    private boolean valorsPerDefecte;

    public ComplementsDialog(Context context, DetallTiquet detallTiquet) {
        super(context);
        this.context = context;
        this.detallTiquet = detallTiquet;
        this.article = detallTiquet.getArticle();
        this.ctDAO = new ComplementTiquetDAO();
        // These records are loaded once, before guardar deletes and rewrites them, so they still
        // hold the choices made before this dialog opened.
        this.complementsTiquet = this.ctDAO.list(detallTiquet.getId(), 0);

        // Obtenim la suma de les variacions dels complements que estiguin marcats per saber
        // el preu base del producte.
        BigDecimal variacioTotal = new BigDecimal("0.0");
        // Only records whose state is true and whose variation is not null count toward the sum.
        // Deselected options and text or boolean entries with a null variation add nothing.
        for (ComplementTiquet ct : this.ctDAO.list(detallTiquet.getId())) {
            if (ct.isEstat() && ct.getVariacioPreu() != null) {
                variacioTotal = variacioTotal.add(ct.getVariacioPreu());
            }
        }
        // Worked example: line price 5.50, selected variations 0.50 and 0.30, combined amount
        // 1.00. This gives 5.50 - 0.80 - 1.00 = 3.70 as the base price.
        this.preuBase = detallTiquet.getPreu().subtract(variacioTotal);
        this.preuBase = this.preuBase.subtract(detallTiquet.getPreuCombinats());

        // Indiquem si pintem els valors de per defecte o bé no.
        this.valorsPerDefecte = false;
        // An empty list means the line was never saved with complements, so the defaults are
        // shown. Any saved record, even a deselected one, switches the dialog to stored values.
        if (this.complementsTiquet.size() <= 0) this.valorsPerDefecte = true;
    }

    public boolean isCancelat() {
        return this.cancelat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Traiem el títol del diàleg.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the dialog and the back key cannot close it. Only the two buttons can
        // close it, and both clear the shared open-dialog flag.
        setContentView(R.layout.dialog_complements);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Activem el flag del dialeg.
        Params params = Params.getInstance();
        // Shared flag that marks the dialog as open. Each exit path must reset it to false, as
        // both button handlers do.
        params.setDialegObert(true);

        // Evitem que el teclat es mostri al iniciar el dialeg.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Referenciem les vistes.
        this.llMain = (LinearLayout) findViewById(R.id.dialog_complements_llMain);
        // Every complement control is added to this container. validar and guardar later walk its
        // direct children.
        this.llComplements = (LinearLayout) findViewById(R.id.dialog_complements_llComplements);
        this.btCancelar = (Button) findViewById(R.id.dialog_complements_btCancelar);
        this.btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Params params = Params.getInstance();
                params.setDialegObert(false);
                cancelat = true;
                // cancel() closes the dialog without touching the database, so the line keeps its
                // old complements and price.
                cancel();
            }
        });
        this.btAcceptar = (Button) findViewById(R.id.dialog_complements_btAcceptar);
        this.btAcceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // guardar runs only after validar passes. If validation fails, a message is shown,
                // the dialog stays open, and nothing is deleted or written.
                if (validar()) {
                    guardar();
                    Params params = Params.getInstance();
                    params.setDialegObert(false);
                    dismiss();
                }
            }
        });

        // The controls must exist before scaling so that the scaler also resizes the views built
        // at runtime.
        this.composarPantalla();
        Scaler.scaleLayout(this.context, this.llMain, false);
    }

    /**
     * Builds the controls in the order the DAO returns the article's complements. A type code
     * other than T, B, L or M gets no control but still gets a separator.
     */
    private void composarPantalla() {
        // Obtenim els atributs o complements.
        for (Complement c : new ComplementDAO().list(this.article.getIdComplement())) {
            // El complement es de tipus text.
            if ("T".equals(c.getTipus())) {
                this.complementText(c);
            }
            // Complement de tipus Sí/No.
            else if ("B".equals(c.getTipus())) {
                this.complementSiNo(c);
            }
            // Complement de tipus llista simple.
            else if ("L".equals(c.getTipus())) {
                this.complementLlistaSimple(c);
            }
            // La llista es de tipus múltiple.
            else if ("M".equals(c.getTipus())) {
                this.complementLlistaMultiple(c);
            }

            // Insertem un separador.
            LinearLayout llSeparador = new LinearLayout(this.getContext());
            LinearLayout.LayoutParams lParsSeparador = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lParsSeparador.setMargins(0, 20, 0, 20);
            llSeparador.setLayoutParams(lParsSeparador);
            View vSeparador = new View(this.getContext());
            vSeparador.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
            vSeparador.setBackgroundColor(Color.LTGRAY);
            llSeparador.addView(vSeparador);
            this.llComplements.addView(llSeparador);
        }
    }

    /**
     * Adds an untagged bold name label followed by a tagged EditText. Only the EditText is read
     * back, as a TextView, in validar and guardar.
     */
    private void complementText(final Complement complement) {
        tagComplement tag = new tagComplement(complement, null);

        // Creem una etiqueta per al nom del complement.
        TextView tvNomComplement = new TextView(this.getContext());
        tvNomComplement.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        tvNomComplement.setTypeface(null, Typeface.BOLD);
        tvNomComplement.setText(complement.getNom());
        tvNomComplement.setTextColor(Color.BLACK);
        this.llComplements.addView(tvNomComplement);

        // Creem un control de text per pasar les dades del complement.
        final EditText et = new EditText(this.getContext());
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        et.setTypeface(null, Typeface.BOLD);
        et.setTextColor(Color.BLACK);
        if (this.valorsPerDefecte) {
            et.setText(complement.getValorDefecteText());
        }
        else {
            // Si existeix un valor d'aquest complement el pintem.
            ComplementTiquet temp = this.buscarComplement(complement.getId(), 0);
            if (temp != null) {
                et.setText(temp.getTextComplement());
            }
            else {
                et.setText("");
            }
        }
        // A size of null or 0 means the text length is not limited. A size of 30, for example,
        // caps the input at 30 characters.
        if (complement.getMida() != null && !complement.getMida().equals(0)) {
            et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(complement.getMida())});
        }
        et.setTag(tag);
        this.llComplements.addView(et);
    }

    /**
     * The CheckBox shows the complement name as its own label, so no separate TextView is added
     * for it.
     */
    private void complementSiNo(Complement complement) {
        tagComplement tag = new tagComplement(complement, null);

        // Creem una etiqueta per a l'attribut.
        CheckBox cbComplement = new CheckBox(this.getContext());
        cbComplement.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        cbComplement.setTypeface(null, Typeface.BOLD);
        cbComplement.setText(complement.getNom());
        cbComplement.setTextColor(Color.BLACK);

        if (this.valorsPerDefecte) {
            // Only the exact string "S" checks the box by default. Any other value, including
            // null, leaves it unchecked.
            if ("S".equals(complement.getValorDefecteBoolea())) {
                cbComplement.setChecked(true);
            } else {
                cbComplement.setChecked(false);
            }
        }
        else {
            // Si existeix un valor d'aquest complement el pintem.
            ComplementTiquet temp = this.buscarComplement(complement.getId(), 0);
            if (temp != null) {
                // A null stored state is treated the same as unchecked.
                if (temp.isEstat() != null) {
                    cbComplement.setChecked(temp.isEstat());
                }
                else {
                    cbComplement.setChecked(false);
                }
            }
            else {
                cbComplement.setChecked(false);
            }
        }

        cbComplement.setTag(tag);
        this.llComplements.addView(cbComplement);
    }

    /**
     * Draws one button per detail inside a vertical group. The group's tag has a null detail and
     * identifies the complement. Each button's tag holds its detail and its selected state.
     */
    private void complementLlistaSimple(final Complement c) {
        List<DetallComplement> llista = new DetallComplementDAO().list(c.getId());

        // Si el complement es de tipus llista el fem servir com si fos un RadioButton, és
        // a dir, només podrà estar seleccionat un alhora.
        LinearLayout ll = new LinearLayout(this.getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        tagComplement tag = new tagComplement(c, null);
        ll.setTag(tag);

        for (DetallComplement dt : llista) {
            // Creem la etiqueta del detall.
            final tagComplement tagDetall = new tagComplement(c, dt);
            final Button btDetall = new Button(this.getContext());
            btDetall.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
            btDetall.setTypeface(null, Typeface.BOLD);
            btDetall.setText(dt.getDescripcio());

            // Coloquem els valors per defecte.
            if (this.valorsPerDefecte) {
                if ("S".equals(dt.getDefecte())) {
                    // Selection is shown by multiplying the background with orange. White leaves
                    // it unchanged. The tag's state, not the colour, is what validar and guardar
                    // read.
                    btDetall.getBackground().setColorFilter(Color.rgb(255, 128, 0), PorterDuff.Mode.MULTIPLY);
                    tagDetall.setEstatBoto(true);
                } else {
                    btDetall.getBackground().setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.MULTIPLY);
                    tagDetall.setEstatBoto(false);
                }
            }
            else {
                // Si hi ha informació del tiquet d'aquest complement la traiem de la base de dades i la fem servir,
                // sinó utilitzem el valor per defecte.
                ComplementTiquet temp = this.buscarComplement(c.getId(), dt.getId());
                if (temp != null) {
                    // El complement estava seleccionat.
                    if (temp.isEstat()) {
                        btDetall.getBackground().setColorFilter(Color.rgb(255, 128, 0), PorterDuff.Mode.MULTIPLY);
                        tagDetall.setEstatBoto(true);
                    }
                    else {
                        btDetall.getBackground().setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.MULTIPLY);
                        tagDetall.setEstatBoto(false);
                    }
                } else {
                    tagDetall.setEstatBoto(false);
                }
            }

            // Informem l'etiqueta i col·loquem el listener.
            btDetall.setTag(tagDetall);

            btDetall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Works like a radio group. Every sibling is cleared first, and then the
                    // clicked button is set. The state is read before the clear, because the clear
                    // would otherwise reset it.
                    if (v.getTag() != null) {
                        // Obtenim l'estat actual del botó.
                        boolean estatActual = ((tagComplement) v.getTag()).isEstatBoto();

                        // Desactivem tots els botons.
                        ViewGroup llPare = (ViewGroup) v.getParent();
                        for (int i = 0; i < llPare.getChildCount(); i++) {
                            View btDesactivar = llPare.getChildAt(i);
                            ((tagComplement) btDesactivar.getTag()).setEstatBoto(false);
                            btDesactivar.getBackground().setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.MULTIPLY);
                        }
                        // Si el complement es obligatori únicament seleccionem el botó clickát.
                        if ("S".equals(((tagComplement) v.getTag()).getComplement().getObligat())) {
                            ((tagComplement) v.getTag()).setEstatBoto(true);
                            btDetall.getBackground().setColorFilter(Color.rgb(255, 128, 0), PorterDuff.Mode.MULTIPLY);

                        }
                        // Sino és obligatori invertim el seu estat.
                        else {
                            // Example: the button was selected, so estatActual is true. The loop
                            // cleared it, and nouEstat false keeps it off. That is how an optional
                            // list gets deselected.
                            boolean nouEstat = !estatActual;
                            ((tagComplement) v.getTag()).setEstatBoto(nouEstat);
                            if (nouEstat) {
                                btDetall.getBackground().setColorFilter(Color.rgb(255, 128, 0), PorterDuff.Mode.MULTIPLY);
                            }
                            else {
                                btDetall.getBackground().setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.MULTIPLY);
                            }
                        }
                    }
                }
            });

            ll.addView(btDetall);
        }
        this.llComplements.addView(ll);
    }

    /**
     * Same group-of-buttons layout as the single list, but any number of buttons may be on. A
     * limit is applied only when the complement's maximum is set and nonzero.
     */
    private void complementLlistaMultiple(final Complement c) {
        List<DetallComplement> llista = new DetallComplementDAO().list(c.getId());

        c.getMaxSeleccionatsLlista();

        // Si el complement és de tipus llista múltiple el fem servir com si fos un Button, és
        // a dir, es possible seleccionar diversos alhora fins al màxim indicat pel complement.
        LinearLayout ll = new LinearLayout(this.getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        tagComplement tag = new tagComplement(c, null);
        ll.setTag(tag);

        for (DetallComplement dt : llista) {
            final tagComplement tagDetall = new tagComplement(c, dt);
            Button btDetall = new Button(this.getContext());
            btDetall.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
            btDetall.setTypeface(null, Typeface.BOLD);
            btDetall.setText(dt.getDescripcio());

            // Coloquem els valors per defecte.
            if (this.valorsPerDefecte) {
                if ("S".equals(dt.getDefecte())) {
                    btDetall.getBackground().setColorFilter(Color.rgb(255, 128, 0), PorterDuff.Mode.MULTIPLY);
                    tagDetall.setEstatBoto(true);
                } else {
                    btDetall.getBackground().setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.MULTIPLY);
                    tagDetall.setEstatBoto(false);
                }
            }

            else {
                // Si hi ha informació del tiquet d'aquest complement la traiem de la base de dades i la fem servir,
                // sinó utilitzem el valor per defecte.
                ComplementTiquet temp = this.buscarComplement(c.getId(), dt.getId());
                if (temp != null) {
                    // El complement estava seleccionat.
                    if (temp.isEstat()) {
                        btDetall.getBackground().setColorFilter(Color.rgb(255, 128, 0), PorterDuff.Mode.MULTIPLY);
                        tagDetall.setEstatBoto(true);
                    }
                    else {
                        btDetall.getBackground().setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.MULTIPLY);
                        tagDetall.setEstatBoto(false);
                    }
                } else {
                    tagDetall.setEstatBoto(false);
                }
            }

            // Informem l'etiqueta i col·loquem el listener.
            btDetall.setTag(tagDetall);

            btDetall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (v.getTag() != null) {
                        // Comptem els botons que estan seleccionats actualment per veure si podem seleccionar o no
                        // segons el màxim permés del complement.
                        int seleccionats = 0;
                        // The count covers all the buttons in this complement's group, including
                        // the clicked one if it is already on.
                        LinearLayout llPare = (LinearLayout) v.getParent();
                        for (int i = 0; i < llPare.getChildCount(); i++) {
                            View bt = llPare.getChildAt(i);
                            if (((tagComplement) bt.getTag()).isEstatBoto()) {
                                seleccionats++;
                            }
                        }
                        // Obtenim el número màxim de botons seleccionables.
                        Integer maxSeleccionables = ((tagComplement) llPare.getTag()).getComplement().getMaxSeleccionatsLlista();

                        // Obtenim l'estat actual del buto.
                        boolean estatActual = ((tagComplement) v.getTag()).isEstatBoto();

                        // Màxim d'elements seleccionats en l'apartat.
                        if (!estatActual && maxSeleccionables != null && maxSeleccionables != 0 && seleccionats == maxSeleccionables) {
                            Utils.missatge(context, R.string.no_es_poden_seleccionat_m_s_articles_en_aquest_apartat);
                        } else {

                            // Invertim l'estat de selecció del botó.
                            boolean nouEstat = !estatActual;
                            ((tagComplement) v.getTag()).setEstatBoto(nouEstat);
                            if (nouEstat) {
                                v.getBackground().setColorFilter(Color.rgb(255, 128, 0), PorterDuff.Mode.MULTIPLY);
                            } else {
                                v.getBackground().setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.MULTIPLY);
                            }
                        }
                    }
                }
            });

            ll.addView(btDetall);
        }
        this.llComplements.addView(ll);
    }

    /**
     * Rewrites all complement records for this line from the current controls, then stores the new
     * price. It must run after validar and before the dialog is dismissed.
     */
    private void guardar() {
        BigDecimal preuComplements = new BigDecimal(0);

        // Esborrem els complements anteriors si n'hi havia.
        this.ctDAO.delete(this.detallTiquet.getId());

        for (int i = 0; i < this.llComplements.getChildCount(); i++) {
            View v = this.llComplements.getChildAt(i);
            tagComplement tag = (tagComplement) v.getTag();
            // Untagged children, such as name labels and separators, are skipped. Tagged children
            // are EditText, CheckBox or button groups, depending on the type.
            if (tag != null) {
                Complement complement = tag.getComplement();
                ComplementTiquet ct = new ComplementTiquet();
                ct.setIdTiquet(this.detallTiquet.getIdTiquet());
                ct.setIdDetallTiquet(this.detallTiquet.getId());
                ct.setIdComplement(complement.getId());

                // Text.
                if ("T".equals(complement.getTipus())) {
                    ct.setIdDetallComplement(0);
                    ct.setTextComplement(((TextView) v).getText().toString());
                    ct.setVariacioPreu(new BigDecimal(0));
                    // Text consisting only of spaces is saved with state false. Text complements
                    // never change the price.
                    if (ct.getTextComplement().trim().length() > 0) {
                        ct.setEstat(true);
                    } else {
                        ct.setEstat(false);
                    }
                    this.ctDAO.persist(ct);
                }

                // Booleà.
                else if ("B".equals(complement.getTipus())) {
                    ct.setIdDetallComplement(0);
                    // The boolean record stores the complement name as its text and a zero
                    // variation, so it does not affect the price.
                    ct.setTextComplement(complement.getNom());
                    ct.setVariacioPreu(new BigDecimal(0));
                    boolean estat = ((CheckBox) v).isChecked();
                    ct.setEstat(estat);
                    this.ctDAO.persist(ct);
                } else if ("L".equals(complement.getTipus()) || "M".equals(complement.getTipus())) {
                    // One record is written for every option, selected or not, so a later opening
                    // can restore each button's state.
                    for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                        tagComplement cDetall = (tagComplement) ((ViewGroup) v).getChildAt(c).getTag();
                        ct.setIdDetallComplement(cDetall.getDetallComplement().getId());
                        ct.setTextComplement(cDetall.getDetallComplement().getDescripcio());
                        // An option's variation is the complement's own variation plus the
                        // detail's variation. Example: 0.20 + 0.30 = 0.50 for that option.
                        ct.setVariacioPreu(complement.getVariacioPreu().add(cDetall.getDetallComplement().getVariacioPreu()));
                        ct.setEstat(cDetall.isEstatBoto());
                        // The same ComplementTiquet object is reused for every button, so its id
                        // is cleared before each persist.
                        ct.setId(null);
                        this.ctDAO.persist(ct);

                        // Calculem el preu dels complements.
                        if (ct.isEstat()) {
                            preuComplements = preuComplements.add(ct.getVariacioPreu());
                        }
                    }
                }
            }
        }

        // Actualitzem el valor del tiquet.
        String nTarifa = Article.getTarifa(Params.getInstance().getTiquetActual());
        // Example continued: base 3.70 + new variations 0.50 + combined amount 1.00 gives 5.20 as
        // the new line price.
        BigDecimal preuTotalDetall = this.preuBase.add(preuComplements).add(this.detallTiquet.getPreuCombinats());
        this.detallTiquet.setPreu(preuTotalDetall);
        this.detallTiquet.setNTarifa(nTarifa);
        // The new price is also set on the in-memory DetallTiquet, so the caller sees it without
        // reloading. Only the price goes through actualitzarPreu; the tariff is set on the object
        // only.
        new DetallTiquetDAO().actualitzarPreu(preuTotalDetall, this.detallTiquet.getId());
    }

    /**
     * Checks every mandatory complement and shows a single message if any of them fails. It
     * returns false without stopping at the first failure.
     */
    private boolean validar() {
        boolean validat = true;

        // Comprovem els que són obligatoris.
        for (int i = 0; i < this.llComplements.getChildCount(); i++) {
            View v = this.llComplements.getChildAt(i);
            tagComplement tag = (tagComplement) v.getTag();
            if (tag != null) {
                Complement c = tag.getComplement();

                // Text.
                if ("T".equals(c.getTipus())) {
                    // A mandatory text fails when it is empty or contains only spaces.
                    String valor = ((TextView) v).getText().toString();
                    if ("S".equals(c.getObligat()) && valor.trim().length() == 0) {
                        validat = false;
                    }
                }


                // Llista uni o multi.
                else if ("L".equals(c.getTipus()) || "M".equals(c.getTipus())) {
                    // Counts the selected buttons in the group. A mandatory list with zero
                    // selections fails, whether it is single or multiple. Checkbox complements are
                    // not examined here.
                    int numSeleccionats = 0;
                    for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
                        View bt = ((ViewGroup) v).getChildAt(j);
                        if (((tagComplement) bt.getTag()).isEstatBoto()) {
                            numSeleccionats++;
                        }
                    }
                    if ("S".equals(c.getObligat()) && numSeleccionats == 0) {
                        validat = false;
                    }
                }
            }
        }

        if (!validat) {
            Utils.missatge(getContext(), R.string.hi_ha_complements_obligats);
        }

        return validat;
    }

    /**
     * Linear search that returns the first saved record matching both ids, or null when none
     * matches. Text and checkbox complements are looked up with detail id 0.
     */
    private ComplementTiquet buscarComplement(Integer idComplement, Integer idDetallComplement) {
        ComplementTiquet ct = null;

        for (ComplementTiquet temp : this.complementsTiquet) {
            if (temp.getIdComplement().equals(idComplement) && temp.getIdDetallComplement().equals(idDetallComplement)) {
                ct = temp;
                break;
            }
        }

        return ct;
    }

    /**
     * Tag attached to each readable control. The detail is null for text, checkbox and group tags
     * and set for list buttons. estatBoto holds a button's selection, starting as false.
     */
    protected class tagComplement {
        private Complement complement;
        private DetallComplement detallComplement;
        /**
         * Holds a list button's selected state, separately from the button's background colour.
         * Click handlers, validar and guardar all read this field.
         */
        private boolean estatBoto;

        public tagComplement(Complement complement, DetallComplement detallComplement) {
            this.complement = complement;
            this.detallComplement = detallComplement;
            this.estatBoto = false;
        }

        public Complement getComplement() {
            return complement;
        }

        public void setComplement(Complement complement) {
            this.complement = complement;
        }

        public DetallComplement getDetallComplement() {
            return detallComplement;
        }

        public void setDetallComplement(DetallComplement detallComplement) {
            this.detallComplement = detallComplement;
        }

        public boolean isEstatBoto() {
            return estatBoto;
        }

        public void setEstatBoto(boolean estatBoto) {
            this.estatBoto = estatBoto;
        }
    }
}
