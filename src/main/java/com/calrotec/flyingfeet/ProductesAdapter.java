/*
 * Supplies the button views for a grid of TPV groups and articles, which the constructor loads
 * once from GrupTPVDAO for one button panel and parent. getView fills each reused item_article
 * view from its GrupTPV. It picks colours with a fallback to the parent group, lays out the text
 * for the image or no-image case, and stores the item in the view tag so the click handlers can
 * read it back. Clicks go to an OnClickListener set by the caller, and a click on a level-0 folder
 * also becomes the selected group and redraws the grid. setClickDisabled and seleccionaPrimer
 * change this shared state and ask the grid to redraw.
 */
package com.calrotec.flyingfeet;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Scaler;
import com.calrotec.flyingfeet.etc.Utils;
import com.calrotec.flyingfeet.model.GrupTPV;
import com.calrotec.flyingfeet.model.GrupTPVDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductesAdapter extends BaseAdapter {
    private Context context;
    private List<GrupTPV> grupTPV;
    /**
     * When true, getView attaches no click listener, and listeners already attached ignore clicks.
     */
    private Boolean clickDisabled = false;
    /**
     * Id of the level-0 group drawn as selected; it stays 0 until a level-0 folder is clicked or
     * seleccionaPrimer runs.
     */
    private long grupSeleccionat = 0;
    /**
     * Filled on every getView call and keyed by item id, so it holds the last view bound for each
     * id.
     */
    private Map<Long, View> mapaBotons = new HashMap<>();

    public ProductesAdapter(Context context, int idBotonera, int pare) {
        this.context = context;
        // The list is read only here, so the adapter does not pick up later DAO changes.
        this.grupTPV = new GrupTPVDAO().list(idBotonera, pare);
    }

    @Override
    public int getCount() {
        return grupTPV.size();
    }

    @Override
    public GrupTPV getItem(int position) {
        return grupTPV.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The group's id narrowed to int; grupSeleccionat and mapaBotons compare against this
        // value.
        return grupTPV.get(position).getId().intValue();
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        if (v == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Inflated without a parent and then scaled once; recycled views skip both steps
            // because they were scaled when first made.
            v = layoutInflater.inflate(R.layout.item_article, null);
            Scaler.scaleLayout(context, v, false);
        }

        mapaBotons.put(getItemId(position), v);

        GrupTPV grupTPV = getItem(position);
        // A non-folder with an empty article id is an empty slot, hidden but still taking its
        // cell; because the view may be recycled, the other branch sets it VISIBLE again.
        if (grupTPV.getCarpeta().equals("N") && grupTPV.getIdArticle().equals("")) {
            v.setVisibility(View.INVISIBLE); // Deixem un espai per a mantenir disposició
        }
        else {
            ImageView ivImageView = (ImageView) v.findViewById(R.id.item_article_imatge);
            TextView tvText1 = (TextView) v.findViewById(R.id.item_article_text1);
            TextView tvText2 = (TextView) v.findViewById(R.id.item_article_text2);
            TextView tvText3 = (TextView) v.findViewById(R.id.item_article_text3);

            // Només els grups de nivell 0 es marquen com a seleccionats
            if (grupTPV.getNivell() != null && grupTPV.getNivell() == 0 && getItemId(position) == this.grupSeleccionat)
                v.setSelected(true)  ;
            else v.setSelected(false);

            // Color de fons: el del grup o, si no en té, el del grup pare; altrament gris clar
            GrupTPVDAO rep = new GrupTPVDAO();
            // Parent group lookup for the colour fallback, run as one DAO query per bound view.
            GrupTPV tpv = rep.find(grupTPV.getPare(), grupTPV.getIdBotonera());
            // Example: a group with a null colour whose parent has a colour gets the parent's
            // colour; if both are null or equal -16777201, the button is light grey.
            v.setBackgroundColor(grupTPV.getColor() != null && grupTPV.getColor() != -16777201 ? Utils.color(grupTPV.getColor()) :
                                 tpv != null && tpv.getColor() != null && tpv.getColor() != -16777201 ? Utils.color(tpv.getColor()) :
                                 Color.LTGRAY);

            // Text colour uses the same fallback, except that 0 is also skipped, so black is used
            // when neither the group nor its parent has a usable value.
            int textColor = grupTPV.getColorText() != null && grupTPV.getColorText() != -16777201 && grupTPV.getColorText() != 0 ? Utils.color(grupTPV.getColorText()) :
                            tpv != null && tpv.getColorText() != null && tpv.getColorText() != -16777201 && tpv.getColorText() != 0 ? Utils.color(tpv.getColorText()) :
                            Color.BLACK;

            tvText1.setTextColor(textColor);
            tvText2.setTextColor(textColor);
            tvText3.setTextColor(textColor);

            if (grupTPV.getDescripcioCurta1() != null) tvText1.setText(grupTPV.getDescripcioCurta1()); else tvText1.setText("");
            if (grupTPV.getDescripcioCurta2() != null) tvText2.setText(grupTPV.getDescripcioCurta2()); else tvText2.setText("");
            if (grupTPV.getDescripcioCurta3() != null) tvText3.setText(grupTPV.getDescripcioCurta3()); else tvText3.setText("");

            // Amb imatge només es mostren dues descripcions i amb una font més petita
            if (grupTPV.getImatge() != null) {
                ivImageView.setImageBitmap(BitmapFactory.decodeByteArray(grupTPV.getImatge(), 0, grupTPV.getImatge().length));
                ivImageView.setVisibility(View.VISIBLE);
                // With an image the font shrinks: a panel font size of 25 gives (int)(25 ×
                // 0.8333333) = 20, and the scaled result is applied as pixels.
                int mida = (int)(Params.getInstance().getMidaFontBotonera() * 0.8333333F);
                float tam = Scaler.scalePx(context, mida);
                tvText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, tam);
                tvText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, tam);
                tvText1.setVisibility(View.VISIBLE);
                tvText2.setVisibility(View.VISIBLE);
                // The third line is taken out of the layout to leave room for the image.
                tvText3.setVisibility(View.GONE);
            }
            else {
                // Both branches set every size and visibility because a recycled view may still
                // carry the other layout.
                ivImageView.setVisibility(View.GONE);
                int mida = Params.getInstance().getMidaFontBotonera();
                float tam = Scaler.scalePx(context, mida);
                tvText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, tam);
                tvText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, tam);
                tvText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, tam);
                tvText1.setVisibility(View.VISIBLE);
                tvText2.setVisibility(View.VISIBLE);
                tvText3.setVisibility(View.VISIBLE);
             }
            v.setVisibility(View.VISIBLE);
        }

        // The tag is set even for hidden slots; the click handlers read the item back from it
        // instead of using the position.
        v.setTag(grupTPV);

        // Returning early also skips the long-click setup, so a recycled view keeps its earlier
        // long-click listener, which does nothing because it checks clickDisabled itself.
        if (clickDisabled) {
            v.setOnClickListener(null);
            return v;
        }

        //<editor-fold desc="Config. On click listener">
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickDisabled is checked again here because the listener can outlive a later
                // setClickDisabled call.
                if (onClickListener != null && !clickDisabled) {
                    GrupTPV grup = (GrupTPV) v.getTag();

                    // Un grup de nivell 0 passa a ser el grup seleccionat
                    if (grup.getCarpeta().equals("S")) {
                        // The level is unboxed here only when it is non-null; folders with a null
                        // level are never selected.
                        if (grup.getNivell() != null && grup.getNivell() == 0) {
                            // position is the one captured by the getView call that attached this
                            // listener; the redraw makes getView mark only this group as selected.
                            grupSeleccionat = getItemId(position);
                            notifyDataSetChanged();
                        }

                        // Folders forward the click whether or not they became selected.
                        onClickListener.onClickGrup(grup);
                    }
                    else {
                        onClickListener.onClickArticle(grup);
                    }
                }
            }
        });
        //</editor-fold>

        //<editor-fold desc="Config. On long click listener">
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onClickListener != null && !clickDisabled) {
                    GrupTPV grup = (GrupTPV) v.getTag();
                    if (grup.getCarpeta().equals("S")) {
                        onClickListener.onClickGrup(grup);
                    }
                    else {
                        onClickListener.onLongClickArticle(grup);
                    }
                }
                // Returns true even when nothing was forwarded, so the long press is consumed and
                // no normal click follows it.
                return true;
            }
        });
        //</editor-fold>

        return v;
    }

    /**
     * Receiver for clicks; while it is null, every click is ignored.
     */
    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onClickGrup(GrupTPV grup);
        void onClickArticle(GrupTPV grup);
        void onLongClickArticle(GrupTPV grup);
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setClickDisabled(Boolean clickDisabled) {
        this.clickDisabled = clickDisabled;
        // Invalidating makes getView run again for every visible item, so listeners are attached
        // or removed.
        this.notifyDataSetInvalidated();
    }

    public void seleccionaPrimer() {
        // Selects the item at position 0, and get(0) throws on an empty list; the item is drawn as
        // selected only if its level is 0.
        grupSeleccionat = getItemId(0);
        notifyDataSetInvalidated(); // Mostrem el canvi
    }
}
