/*
 * Shows the combination options of one ticket line's article as buttons grouped by level, lets the
 * user pick within each level's limits, and saves the choice with the recalculated line price.
 * composarPantalla builds headers and one button per Combinat and hides automatic ones. Each
 * button's tag holds its Combinat and selected state, and every count, enable, validation and save
 * step reads those tags back from llCombinats in layout order. Levels above the first reachable
 * one start disabled and are unlocked as picks are made. The Params dialog-open flag is set on
 * create and cleared on each close this code performs.
 */
package com.calrotec.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotec.flyingfeet.R;
import com.calrotec.flyingfeet.model.Article;
import com.calrotec.flyingfeet.model.Combinat;
import com.calrotec.flyingfeet.model.CombinatDAO;
import com.calrotec.flyingfeet.model.CombinatTiquet;
import com.calrotec.flyingfeet.model.CombinatTiquetDAO;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;
import com.calrotec.flyingfeet.model.Tiquet;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CombinatsDialog extends Dialog {
	
	private final Context context;
	private final Tiquet tiquet;
	private final DetallTiquet detallTiquet;
	private final Article article;
	private LinearLayout llMain;
	private LinearLayout llCombinats;

	private Button btAcceptar;
	private Button btCancelar;
	private final CombinatTiquetDAO ctDAO = new CombinatTiquetDAO();
	
	/**
	 * Set only by the cancel button, so isCancelled tells it apart from accept or an automatic
	 * exit, which both leave it false.
	 */
	private boolean cancelled = false;
	
	/**
	 * Maps a level to true when it holds at least one hidden automatic option. Other levels have
	 * no entry, so get returns null for them.
	 */
	private final Map<Integer, Boolean> nivellAmbAutomatics = new HashMap<>();

	/**
	 * Set as the tag of every option button and the only record of whether it is selected. Headers
	 * carry no tag, which is how every loop tells buttons from headers.
	 */
	protected class tagCombinat {
		
		private Combinat combinat;
		private boolean estatBoto;
		
		public tagCombinat(Combinat c) {
			combinat = c;
			estatBoto = false;
		}
		
		public Combinat getCombinat() {
			return combinat;
		}

		public void setCombinat(Combinat combinat) {
			this.combinat = combinat;
		}
		
		public boolean isEstatBoto() {
			return estatBoto;
		}
		
		public void setEstatBoto(boolean s) {
			this.estatBoto = s;
		}
		
	}
	
	public CombinatsDialog(Context context, Tiquet tiquet, DetallTiquet detallTiquet) {
		super(context);
		this.context = context;
		this.tiquet = tiquet;
		this.detallTiquet = detallTiquet;
		this.article = detallTiquet.getArticle();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_combinats);

		// Back and outside touches can't close the dialog, so it closes only through its buttons
		// or an automatic exit, and each of those clears the dialog-open flag.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		
		Params.getInstance().setDialegObert(true);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		llMain = (LinearLayout)findViewById(R.id.dialog_combinats_llMain);
		llCombinats = (LinearLayout)findViewById(R.id.dialog_combinats_llCombinats);

		composarPantalla();
		
		// Takes the level of the first visible button. Hidden automatic buttons are skipped, so a
		// level made only of automatic options is passed over; with no visible button the level
		// stays 0.
		Integer nivellActual = 0;
		
		for (int i = 0; i < llCombinats.getChildCount(); i++) {
			View v = llCombinats.getChildAt(i);
			if (v.getVisibility() == View.GONE) continue;
			tagCombinat tag = (tagCombinat) v.getTag();
			if (tag != null) {
				nivellActual = tag.getCombinat().getNivell();
				break;
			}
		}

		// If the level found is 2, every button above 2 is disabled. If level 2 holds automatic
		// options, level 3 (nivellActual+1) is enabled straight away.
		deshabilitarNivellsSuperiors(nivellActual);

		Boolean b = nivellAmbAutomatics.get(nivellActual);

		if (b != null && b) {
			habilitarNivell(nivellActual+1);
		}
		
		btAcceptar = (Button) findViewById(R.id.dialog_combinats_btAcceptar);
		btAcceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When validar reports an empty mandatory level, nothing is saved and the dialog
				// stays open.
				if (validar()) {
					guardar();
					//Alliberem el diàleg de fitxes.
					Params.getInstance().setDialegObert(false);
					dismiss();
				}

			}
		});
		
		btCancelar = (Button) findViewById(R.id.dialog_combinats_btCancelar);
		btCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Alliberem el diàleg de fitxes.
				Params.getInstance().setDialegObert(false);
				cancelled = true;
				cancel();
			}
		});
		

		Scaler.scaleLayout(context, llMain, false);	

	}
	
	private void composarPantalla() {
		List<Combinat> combinats = new CombinatDAO().list(article.getIdArticle());
		
		// A header is added each time the level changes between consecutive options. A header
		// hidden because its option is automatic does not update nivellAnterior, so the next
		// option of that level adds another header. For example, level 2 listed as automatic then
		// manual gets a hidden header and then a visible one.
		Integer nivellAnterior = -1;
		for (final Combinat c : combinats) {
			if (!nivellAnterior.equals(c.getNivell())) {
				TextView tvNivell = new TextView(getContext());
				tvNivell.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
				tvNivell.setTypeface(null, Typeface.BOLD);
				tvNivell.setText(c.getDescripcioNivell());
				tvNivell.setTextColor(Color.BLACK);
				if ("S".equals(c.getAutomatic()) || "S".equals(c.getArticleAutomatic())) {
					tvNivell.setVisibility(View.GONE);
				}
				llCombinats.addView(tvNivell);
				if (tvNivell.getVisibility() != View.GONE) nivellAnterior = c.getNivell();
			}
			final Button b = new Button(getContext());
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
			b.setTypeface(null, Typeface.BOLD);
			b.setText(c.getDescripcioArticle());
			b.setTag(new tagCombinat(c));
			// Automatic options stay in the layout as hidden buttons so that guardar and validar
			// still see them, and their level is noted in nivellAmbAutomatics.
			if ("S".equals(c.getAutomatic()) || "S".equals(c.getArticleAutomatic())) {
				b.setVisibility(View.GONE);
				nivellAmbAutomatics.put(c.getNivell(), true);
			}
			b.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					tagCombinat t = (tagCombinat) v.getTag();
					
					Boolean estatBoto;
					if (v.getTag() != null) {
						estatBoto = ((tagCombinat) v.getTag()).isEstatBoto();
						
						// Single-choice mode applies when the level allows fewer than two articles
						// or is level 1, and it first clears every button of that level. estatBoto
						// was read before the clearing, so clicking the chosen button leaves it
						// off after the toggle below, while clicking another button selects only
						// that one.
						if (t.getCombinat().getMaximArticles() < 2 || t.getCombinat().getNivell() == 1) {
							//Seleccionem només el botó clicat si el màxim d'articles a seleccionar en aquest nivell és 1 
							//o estem al primer nivell.
							ViewGroup vl = (ViewGroup) v.getParent();
							for (int i = 0; i < vl.getChildCount(); i++) {					
								View b = vl.getChildAt(i);
								tagCombinat t1 = (tagCombinat) b.getTag();
								if ( t1 != null && t1.getCombinat().getNivell().equals(t.getCombinat().getNivell()) ) {
									((tagCombinat) b.getTag()).setEstatBoto(false);
									b.getBackground().setColorFilter(null);
								}
							}
						}
						//Comprovem que no s'hagin seleccionat més articles dels permesos.
						Integer maxArticles = t.getCombinat().getMaximArticles();
						// Automatic articles are not counted. With a maximum of 3 and 3 picks,
						// clicking a fourth unselected button only shows a message, while clicking
						// a selected one still deselects it.
						if (productesSeleccionatsNivell(t.getCombinat().getNivell()) >= maxArticles && !estatBoto) {
							//El màxim de productes ja ha estat seleccionat i no s'en pot 
							//afegir cap més.
							Utils.missatge(context, R.string.no_es_poden_seleccionat_m_s_articles_en_aquest_apartat);
						} else {
							((tagCombinat) v.getTag()).setEstatBoto(!estatBoto);
							if (!estatBoto ) {
								// A selected button is shown by tinting its background orange;
								// clearing the filter restores it.
								v.getBackground().setColorFilter(Color.rgb(255, 128, 0), PorterDuff.Mode.MULTIPLY);
							} else {
								v.getBackground().setColorFilter(null);
							}
						}
					}
					// Once a level has a real pick, its automatic-article options are marked
					// selected. Without one, they are unmarked.
					if (productesSeleccionatsNivell(t.getCombinat().getNivell()) > 0) {
						seleccionarArticlesAutomaticsNivell(t.getCombinat().getNivell());
					} else {
						for (int i = 0; i < llCombinats.getChildCount(); i++) {
							tagCombinat t1 = (tagCombinat) llCombinats.getChildAt(i).getTag();
							if (t1 != null && t1.getCombinat().getNivell().equals(t.getCombinat().getNivell()) && "S".equals(t1.getCombinat().getArticleAutomatic())) {
								t1.setEstatBoto(false);
							}
						}
					}
					//Fi seleccionar automàtics
					
					//Si auso sortida automàtica, guardem i sortim.
					if (t.getCombinat().getSortidaAutomatica().equals("D") ||
						(t.getCombinat().getCombinarAltresNivells().equals("N") &&
						 t.getCombinat().getCombinarNivell().equals("N"))) {
						
							// This exit saves without calling validar, and the level updates below
							// still run after dismiss.
							guardar();
							//Alliberem el diàleg de fitxes.
							Params.getInstance().setDialegObert(false);
							dismiss();
					}
					// SelecionatAlNivell also counts automatic-article selections, unlike
					// productesSeleccionatsNivell. With nothing selected, higher levels are
					// disabled again. Otherwise the first button in layout order whose level is
					// above this one and below 10 gives the level to enable, for example 3 after a
					// pick on level 2. If no such button exists, nivell stays the current level
					// and only that level is re-enabled.
					if (SelecionatAlNivell(t.getCombinat().getNivell()) == 0) {
						deshabilitarNivellsSuperiors(t.getCombinat().getNivell());
					} else {
						Integer nivell = t.getCombinat().getNivell();
						for (int i = 0; i < llCombinats.getChildCount(); i++) {
							View vTmp = llCombinats.getChildAt(i);
							tagCombinat t1 = (tagCombinat) vTmp.getTag();
							if (t1 != null && t1.getCombinat().getNivell() > nivell
									&& t1.getCombinat().getNivell() < 10) {
								nivell = t1.getCombinat().getNivell();
								break;
							}
						}
							habilitarNivell(nivell);
					}
				}
			});
			llCombinats.addView(b);

		}
	}
	
	/**
	 * Disables only tagged buttons, never headers, and leaves their selected state as it is.
	 */
	private void deshabilitarNivellsSuperiors(int nivell) {
		ViewGroup l = llCombinats;
		for (int i = 0; i < l.getChildCount(); i++) {
			View b = l.getChildAt(i);
			tagCombinat t1 = (tagCombinat) b.getTag();
			if (t1 != null && t1.getCombinat().getNivell() > nivell) {
				b.setEnabled(false);
			}
		}
	}
	
	/**
	 * Enables exactly the given level; every other level keeps its enabled state.
	 */
	private void habilitarNivell(int nivell) {
		ViewGroup l = llCombinats;
		for (int i = 0; i < l.getChildCount(); i++) {
			View b = l.getChildAt(i);
			tagCombinat t1 = (tagCombinat) b.getTag();
			if (t1 != null && t1.getCombinat().getNivell() == nivell) {
				b.setEnabled(true);
			}
		}
	}
	
	private int SelecionatAlNivell(int nivell) {
		ViewGroup vl = llCombinats;
		int seleccio = 0;
		for (int i = 0; i < vl.getChildCount(); i++) {					
			View b = vl.getChildAt(i);
			tagCombinat t1 = (tagCombinat) b.getTag();
			if ( t1 != null && t1.getCombinat().getNivell() == nivell && t1.isEstatBoto() ) {
				seleccio++;
			}
		}
		return seleccio;
	}

	/***
	 * Obté el número de productes seleccionats en un nivell.
	 * @param nivell
	 * @return Número de productes seleccionats
	 */
	private Integer productesSeleccionatsNivell(int nivell) {
		ViewGroup vl = llCombinats;
		int seleccio = 0;
		for (int i = 0; i < vl.getChildCount(); i++) {					
			View b = vl.getChildAt(i);
			tagCombinat t1 = (tagCombinat) b.getTag();
			// Automatic articles are left out, so they never use up the level's maximum.
			if ( t1 != null && t1.getCombinat().getNivell().equals(nivell) && t1.isEstatBoto() && !t1.getCombinat().getArticleAutomatic().equals("S") ) {
				seleccio++;
			}
		}
		return seleccio;
	}

	/***
	 * Selecciona els articles automàtics d'un nivell.
	 * @param nivell
	 */
	private void seleccionarArticlesAutomaticsNivell(int nivell){
		ViewGroup vl = llCombinats;
		for (int i = 0; i < vl.getChildCount(); i++) {
			View b = vl.getChildAt(i);
			final tagCombinat t1 = (tagCombinat) b.getTag();
			// These buttons were hidden in composarPantalla, so only their tag state changes and
			// no tint is applied.
			if ( t1 != null && t1.getCombinat().getNivell().equals(nivell) && t1.getCombinat().getArticleAutomatic().equals("S") ) {
				t1.setEstatBoto(true);
			}
		}
	}
	
	private void guardar() {
		BigDecimal variacioPreu = new BigDecimal(0);
		// Earlier rows for this ticket line are deleted first and the loop writes the whole
		// current choice again, so saving twice leaves a single set of rows.
		ctDAO.deleteIdDetallTiquet(detallTiquet.getId());
		boolean jaSortit = false;
		String sNomsArticlesCombinats = "";
		for (int i = 0; i < llCombinats.getChildCount(); i++) {
			View b = llCombinats.getChildAt(i);
			tagCombinat t = (tagCombinat) b.getTag();
			if (t == null) continue;
			Combinat c = t.getCombinat();
			CombinatTiquet ct = new CombinatTiquet();
			// Automatic options are stored and priced whether or not they are selected, and other
			// options only when selected. Only selected options that are not automatic articles
			// add their name to the description.
			if (("S".equals(c.getAutomatic())) || t.isEstatBoto() ) {
				ct.setIdTiquet(detallTiquet.getIdTiquet());
				ct.setIdDetallTiquet(detallTiquet.getId());
				ct.setIdCombinat(c.getId());
				String tipusTarifa = Article.getTarifa(tiquet);
				if ("S".equals(c.getAutomatic())) {
					ct.setVariacioPreu(c.getVariacioPreu(tipusTarifa));
					variacioPreu = variacioPreu.add(c.getVariacioPreu(tipusTarifa));
				} else {
					if (t.isEstatBoto()) {
						ct.setVariacioPreu(c.getVariacioPreu(tipusTarifa));
						variacioPreu = variacioPreu.add(c.getVariacioPreu(tipusTarifa));
						if (!"S".equals(c.getArticleAutomatic())) {
							sNomsArticlesCombinats += ", " + t.getCombinat().getDescripcioArticle();
						}
					}					
				}
				ct.setSeleccionat(t.isEstatBoto());
				ctDAO.persist(ct);
				
				//Si la combinació comporta canviar el preu final, el posem a 0 abans de sumar.
				if ( c.getPreuVendaFinal().equals("S") &&  c.getNivell().equals(1) ) {
					jaSortit = true;
				}
			}
		}
		// The base price tariff comes from Params' current ticket, while the per-option variations
		// above used the tariff of the ticket passed to the constructor.
		String tipusTarifa = Article.getTarifa(Params.getInstance().getTiquetActual());
		BigDecimal preuFinal;
		preuFinal = jaSortit ? BigDecimal.ZERO:detallTiquet.getArticle().getPreu(tipusTarifa);
		preuFinal = preuFinal.add(variacioPreu);
		// Price, tariff and description are set on the in-memory line; the DAO call receives only
		// the price and the line id.
		detallTiquet.setPreu(preuFinal);
		detallTiquet.setNTarifa(tipusTarifa);
		detallTiquet.setDescripcio(detallTiquet.getArticle().getDescripcio() + sNomsArticlesCombinats);
		DetallTiquetDAO dtDAO = new DetallTiquetDAO();
		dtDAO.actualitzarPreu(preuFinal, detallTiquet.getId());
	}

	/**
	 * Walks the buttons in layout order and checks each level when the next one starts, plus once
	 * after the loop for the last level, so it relies on a level's options being contiguous. The
	 * mandatory flag comes from the level's first option. Options with automatic S count as picks,
	 * so a level that holds one always passes.
	 */
	private boolean validar() {
		ViewGroup l = llCombinats;
		int nivellActual = -1;
		int nSeleccionatsCtrl = 0;
		String nomNivellActual = "";
		boolean obligatori = false;
		for (int i = 0; i < l.getChildCount(); i++) {
			View b = l.getChildAt(i);
			tagCombinat t = (tagCombinat) b.getTag();
			if (t != null) {
				Combinat c = t.getCombinat();
				if (nivellActual != c.getNivell()) {
					if (nivellActual != -1 && obligatori && nSeleccionatsCtrl == 0) {
						String s = context.getString(R.string.cal_seleccionar_algun_producte_de_l_apartat_);
						Utils.missatge(context, s + nomNivellActual);						
						return false;
					}
					nivellActual = c.getNivell();
					nSeleccionatsCtrl = 0;
					obligatori = c.getObligatori().equals("S");
					nomNivellActual = c.getDescripcioNivell();
				}
				if (t.isEstatBoto() || t.getCombinat().getAutomatic().equals("S")) {
					nSeleccionatsCtrl ++;
				}
			}
		}
		if (nivellActual != -1 && obligatori && nSeleccionatsCtrl == 0) {
			String s = context.getString(R.string.cal_seleccionar_algun_producte_de_l_apartat_);
			Utils.missatge(context, s + nomNivellActual);						
			return false;
		}
		return true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

}
