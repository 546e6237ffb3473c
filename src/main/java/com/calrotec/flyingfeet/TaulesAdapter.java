/*
 * Shows one row per ticket for each table numbered above zero, plus one row for each such table
 * without tickets. omplirLlistaTaulesTiquets builds these rows as TaulaTiquet entries from the
 * table list given to the constructor or to setTaules. getView reuses or inflates item_taula and
 * passes the entry to omplir. omplir sets the image, the name, the state colour, the amount or
 * operator name and the last-dish icon. It also queries DAOs per row and may write a corrected
 * last-dish value back to the ticket in the database. Taps on a row image that has a ticket go to
 * the OnTiquetListener set by the caller.
 */
package com.calrotec.flyingfeet;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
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
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.Menjador;
import com.calrotec.flyingfeet.model.NoPermisDAO;
import com.calrotec.flyingfeet.model.Operari;
import com.calrotec.flyingfeet.model.OperariDAO;
import com.calrotec.flyingfeet.model.Taula;
import com.calrotec.flyingfeet.model.TaulaDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class TaulesAdapter extends BaseAdapter {

    /**
     * One list row: the table, its 1-based position among the table's tickets (0 when the table
     * has none), the ticket or null, and the dining room used for state colours.
     */
    public class TaulaTiquet {
        private Taula taula;
        private Integer numTiquet;
        private Tiquet tiquet;
        private Menjador menjador;

        public Taula getTaula() {
            return taula;
        }

        public void setTaula(Taula taula) {
            this.taula = taula;
        }

        public Integer getNumTiquet() {
            return numTiquet;
        }

        public void setNumTiquet(Integer numTiquet) {
            this.numTiquet = numTiquet;
        }

        public Tiquet getTiquet() {
            return tiquet;
        }

        public void setTiquet(Tiquet tiquet) {
            this.tiquet = tiquet;
        }

        public Menjador getMenjador() {
            return menjador;
        }

        public void setMenjador(Menjador menjador) {
            this.menjador = menjador;
        }
    }

    private final Context context;
    private List<Taula> taules;
    /**
     * Derived from taules and rebuilt whenever taules is replaced.
     */
    private List<TaulaTiquet> taulesTiquets;

    public TaulesAdapter(Context context, List<Taula> taules) {
        this.context = context;
        this.taules = taules;
        omplirLlistaTaulesTiquets();
    }

    @Override
    public int getCount() {
        return taulesTiquets.size();
    }

    @Override
    public TaulaTiquet getItem(int position) {
        return taulesTiquets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id because one table can appear in several rows.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // reuse views
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.item_taula, null);
            Scaler.scaleLayout(context, view, false);
        }

        TaulaTiquet taulaTiquet = getItem(position);

        omplir(view, taulaTiquet);
        // Retornem el Item del ListView
        return view;
    }

    /**
     * Public so a caller can refill an existing row view; all its data comes from the given entry
     * and the DAOs, not from an adapter position.
     */
    public void omplir(View view, TaulaTiquet taulaTiquet) {
        // Sense la restricció 441, l'operari actual pot veure l'import dels tiquets
        boolean permisMostrarImportTiquet = new NoPermisDAO().find(Params.getInstance().getIdOperariActual(), 441) == null ? true : false;

        ImageView ivImatge = (ImageView) view.findViewById(R.id.item_taula_ivImatge);
        TextView tvEstat = (TextView) view.findViewById(R.id.item_taula_estat);
        TextView tvNomMenjador = (TextView) view.findViewById(R.id.item_taula_nomMenjador);
        TextView tvImport = (TextView) view.findViewById(R.id.item_taula_import);
        ImageView ivOrdrePlat = (ImageView) view.findViewById(R.id.item_taula_ivOrdrePlat);

        Taula taula = taulaTiquet.getTaula();
        // Unboxed here; entries made by omplirLlistaTaulesTiquets always set it.
        int numTiquet = taulaTiquet.getNumTiquet();
        Tiquet tiquet = taulaTiquet.getTiquet();
        Menjador menjador = taulaTiquet.getMenjador();

        // Si el tiquet no és nul, afegim el text a mostrar amb el número de fitxa (si està informat)
        String textNumeroFitxa = "";
        // Example: fitxa number 12 gives " (12)", while null or 0 leaves the text empty.
        if (tiquet != null && tiquet.getNumeroFitxa() != null && tiquet.getNumeroFitxa() != 0)
            textNumeroFitxa = " (" + tiquet.getNumeroFitxa() + ")";

        // Primer (o únic) tiquet de la taula: es mostren la imatge i el nom de la taula
        if (numTiquet <= 1) {
            if (taula.getImatge() != null)
                ivImatge.setImageBitmap(BitmapFactory.decodeByteArray(taula.getImatge(), 0, taula.getImatge().length));
            else ivImatge.setImageBitmap(null);

            // Si la taula està ajuntada a una altra, posem el nom de la taula a la que s'ha ajuntat
            if (taula.getIdTaulaAjuntada() != null && taula.getIdTaulaAjuntada() > 0) {
                TaulaDAO tdo = new TaulaDAO();
                // For a joined table the fitxa suffix is not appended.
                tvNomMenjador.setText(tdo.find(taula.getIdTaulaAjuntada()).getDescripcio());
            }
            else if (taula.getDescripcio() != null) tvNomMenjador.setText(taula.getDescripcio() + textNumeroFitxa);
            else tvNomMenjador.setText(textNumeroFitxa);
        }
        else {
            ivImatge.setImageResource(R.drawable.icona_tres_punts);
            tvNomMenjador.setText(textNumeroFitxa);
        }

        // Si hi ha un tiquet informat, omplim les dades segons el mateix tiquet
        if (tiquet != null) {
            Operari ope = new OperariDAO().find(tiquet.getIdOperari());
            // The state colour multiplies the state label's background drawable;
            // Utils.getColorEstat is given the room and the ticket.
            tvEstat.getBackground().setColorFilter(Utils.getColorEstat(menjador, tiquet), PorterDuff.Mode.MULTIPLY);

            if (numTiquet > 1) {
                // Replaces the name set above for second and later tickets.
                tvNomMenjador.setText(tiquet.getIdText() + textNumeroFitxa);
            }

            // Amb permís es mostra l'import; sense, el nom de l'operari del tiquet
            if (permisMostrarImportTiquet) {
                // Sizes are raw pixels and are not scaled like the rest of the layout; each branch
                // sets both size and typeface because the view may be recycled.
                tvImport.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34);
                tvImport.setTypeface(null, Typeface.BOLD);
                tvImport.setText(tiquet.getFmtTotal(true));
            }
            else {
                if (ope != null) {
                    tvImport.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
                    tvImport.setTypeface(null, Typeface.NORMAL);
                    tvImport.setText(ope.getNomCurt());
                }
                else {
                    tvImport.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34);
                    tvImport.setTypeface(null, Typeface.BOLD);
                    tvImport.setText("-,--");
                }
            }

            // Guardem a la imatge l'id de tiquet per a poder obrir-lo des del click
            ivImatge.setTag(tiquet.getId());
        }
        else {
            // Taula ajuntada a una altra: es pinta en gris
            if (taula.getIdTaulaAjuntada() != null && taula.getIdTaulaAjuntada() > 0)
                tvEstat.getBackground().setColorFilter(Utils.color(0xD2D2D2), PorterDuff.Mode.MULTIPLY);
            else
                tvEstat.getBackground().setColorFilter(Utils.color(menjador.getColorEstatLliure()), PorterDuff.Mode.MULTIPLY);

            tvImport.setText("");
            // Clearing the tag makes the image click do nothing for rows without a ticket.
            ivImatge.setTag(null);
        }

        // Si hi ha un tiquet, mostrem la icona de l'últim plat enviat a cuina
        if (tiquet != null) {
            //<editor-fold desc="Gestió icona d'estat de comandes">
            Integer ultimPlatCuina = tiquet.getUltimPlatCuina();
            // Only the dish orders of these details are used; the map values are all 0 and only
            // the keys are read.
            List<DetallTiquet> dt = tiquet.getDetallsTiquet(false);

            // Ordres de plat presents al tiquet, ordenades per poder saber el primer i l'últim
            TreeMap<Integer, Integer> mapaComptarComandes = new TreeMap<Integer, Integer>();

            for (DetallTiquet dtIt : dt) {
                mapaComptarComandes.put(dtIt.getOrdrePlat(), 0);
            }

            // The TreeMap works as a sorted set of the dish orders present; when the ticket has
            // none, ultimPlatCuina stays as stored.
            if (mapaComptarComandes.size() > 0) {
                // Si encara no s'ha enviat cap plat, agafem el primer ordre de plat del tiquet
                if (ultimPlatCuina < 1) {
                    // Example: no dish sent yet (value 0) with orders {2, 3} gives 2. Both the
                    // in-memory ticket and a fresh database copy are updated so the list and the
                    // stored data agree.
                    ultimPlatCuina = mapaComptarComandes.firstKey();
                    tiquet.setUltimPlatCuina(ultimPlatCuina);

                    // Actualitzem la base de dades
                    Tiquet tiquetBaseDades = new TiquetDAO().find(tiquet.getId());
                    tiquetBaseDades.setUltimPlatCuina(ultimPlatCuina);
                    new TiquetDAO().update(tiquetBaseDades);
                }
                else {
                    // Si l'últim plat cuina és major que l'últim ordre de plat del tiquet
                    if (ultimPlatCuina > mapaComptarComandes.lastKey()) {
                        tiquet.setUltimPlatCuina(mapaComptarComandes.lastKey());

                        // Actualitzem la base de dades
                        Tiquet tiquetBaseDades = new TiquetDAO().find(tiquet.getId());
                        tiquetBaseDades.setUltimPlatCuina(mapaComptarComandes.lastKey());
                        new TiquetDAO().update(tiquetBaseDades);
                    }
                }
            }

            // Values 1 to 9 get a numbered icon; any other value, including 0 or anything above 9,
            // gets the generic one.
            switch (ultimPlatCuina) {
                case 1: ivOrdrePlat.setImageResource(R.drawable.icona_plat1p); break;
                case 2: ivOrdrePlat.setImageResource(R.drawable.icona_plat2p); break;
                case 3: ivOrdrePlat.setImageResource(R.drawable.icona_plat3p); break;
                case 4: ivOrdrePlat.setImageResource(R.drawable.icona_plat4p); break;
                case 5: ivOrdrePlat.setImageResource(R.drawable.icona_plat5p); break;
                case 6: ivOrdrePlat.setImageResource(R.drawable.icona_plat6p); break;
                case 7: ivOrdrePlat.setImageResource(R.drawable.icona_plat7p); break;
                case 8: ivOrdrePlat.setImageResource(R.drawable.icona_plat8p); break;
                case 9: ivOrdrePlat.setImageResource(R.drawable.icona_plat9p); break;

                default: ivOrdrePlat.setImageResource(R.drawable.icona_platp); break;
            }
            //</editor-fold>

            if (tiquet.isPrecomanda()) {
                view.setBackgroundColor(Color.GRAY);
            }
            else {
                view.setBackgroundResource(R.drawable.fons_degradat_gris);
            }
        }
        else {
            // Rows without a ticket clear the icon and the background a recycled view may still
            // show.
            ivOrdrePlat.setImageBitmap(null);
            view.setBackgroundResource(R.drawable.fons_degradat_gris);
        }

        // A new listener is set on every fill and captures this call's ticket; the tag check stops
        // it for rows without one.
        ivImatge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Només si la imatge té un tiquet associat i hi ha un listener
                if ((v.getTag() != null) && (onTiquetListener != null)) {
                    onTiquetListener.onTiquet(tiquet);
                }
            }
        });
    }

    public void setTaules(List<Taula> taules) {
        this.taules = taules;
        omplirLlistaTaulesTiquets();
        // The list is rebuilt before notifying so getCount and getItem already see the new rows.
        notifyDataSetChanged();
    }

    private void omplirLlistaTaulesTiquets() {
        // A fresh list replaces the old one instead of being cleared.
        taulesTiquets = new ArrayList<>();

        for (Taula t : taules) {
            // Tables numbered 0 or less get no row.
            if (t.getNumTaula() > 0) {
                List<Tiquet> tiquets = t.getTiquetsTaula();

                if (tiquets.size() == 0) {
                    // Una taula sense tiquets també té la seva fila
                    TaulaTiquet tt = new TaulaTiquet();
                    tt.setTaula(t);
                    tt.setNumTiquet(0);
                    tt.setTiquet(null);
                    tt.setMenjador(t.getMenjador());
                    taulesTiquets.add(tt);
                }
                else {
                    // Example: a table with three tickets yields rows numbered 1, 2 and 3, in the
                    // order getTiquetsTaula returns them.
                    int numTiquet = 1;
                    for (Tiquet tiquet : tiquets) {
                        TaulaTiquet tt = new TaulaTiquet();
                        tt.setTaula(t);
                        tt.setNumTiquet(numTiquet++);
                        tt.setTiquet(tiquet);
                        tt.setMenjador(t.getMenjador());
                        taulesTiquets.add(tt);
                    }
                }
            }
        }
    }

    /**
     * While this is null, image taps are ignored.
     */
    private OnTiquetListener onTiquetListener;

    public interface OnTiquetListener {
        void onTiquet(Tiquet tiquet);
    }

    public OnTiquetListener getOnTiquetListener() {
        return onTiquetListener;
    }

    public void setOnTiquetListener(OnTiquetListener onTiquetListener) {
        this.onTiquetListener = onTiquetListener;
    }
}
