/*
 * Builds a dialog that shows one editable control for each complement linked to an article: a text
 * field, a checkbox, a single-choice button list or a multi-choice button list. Controls are
 * pre-filled either from each definition's defaults or from an existing ticket list, and on accept
 * the user's choices are written back into that same list. The constructor resolves the article
 * and picks between default mode and existing-values mode, and onCreate then builds the screen
 * through composarPantalla, which dispatches on the complement type code. Each control carries a
 * tagComplement, and the button click handlers flip the state kept in those tags. validar and
 * actualitzarLlista later walk the children of llComplements and read those tags, so the view tree
 * is the only record of the choices until accept. The list held in complementsTiquet is cleared
 * and refilled in place, so the caller sees the result through the list it passed in.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotec.flyingfeet.R;
import com.calrotec.flyingfeet.model.Article;
import com.calrotec.flyingfeet.model.ArticleDAO;
import com.calrotec.flyingfeet.model.Combinat;
import com.calrotec.flyingfeet.model.Complement;
import com.calrotec.flyingfeet.model.ComplementDAO;
import com.calrotec.flyingfeet.model.ComplementTiquet;
import com.calrotec.flyingfeet.model.DetallComplement;
import com.calrotec.flyingfeet.model.DetallComplementDAO;

import java.math.BigDecimal;
import java.util.List;

public class ComplementsMenuDialog extends Dialog {

	private final Context context;
	
	private LinearLayout llMain;
	private LinearLayout llComplements;
	private Button btCancelar;
	private Button btAcceptar;

	private final Article article;
	private List<ComplementTiquet> complementsTiquet;
	/**
	 * True when the given ticket list is empty, so every control starts from the definition's
	 * defaults. Otherwise each control is filled from the matching entry found by
	 * buscarComplement.
	 */
	private final boolean valorsPerDefecte;
	
	public ComplementsMenuDialog(Context context, Combinat combinat, List<ComplementTiquet> complementTiquets) {
		super(context);
		this.context = context;
		
		ArticleDAO articles = new ArticleDAO();
		// The article comes from the combination's secondary article id, and its complement group
		// decides which complements are shown.
		article = articles.find(combinat.getIdArticleSecundari());
		
		setComplementsTiquet(complementTiquets);
		valorsPerDefecte = (getComplementsTiquet().size() <= 0);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to run before setContentView or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_complements);
        setCanceledOnTouchOutside(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);        		
        
        llMain = (LinearLayout) findViewById(R.id.dialog_complements_llMain);
        llComplements = (LinearLayout) findViewById(R.id.dialog_complements_llComplements);

        // The dynamic controls are added here, before the buttons are wired and before scaleLayout
        // runs on llMain, so they are part of the layout by then.
        composarPantalla();
        
        btCancelar = (Button) findViewById(R.id.dialog_complements_btCancelar);
        btCancelar.setOnClickListener(new View.OnClickListener() {    	
        	public void onClick(View v) {
        		// Cancelling also needs validation, so the dialog cannot be closed while a
        		// mandatory complement is empty; cancelling leaves the list exactly as it was
        		// given.
        		if (validar()) {
        			cancel();
        		}
        	}            	
        });
        
        btAcceptar = (Button) findViewById(R.id.dialog_complements_btAcceptar);
        btAcceptar.setOnClickListener(new View.OnClickListener() {    	
        	public void onClick(View v) {
        		// Accept validates first, then rebuilds the list from the controls, then closes.
        		if (validar()) {
	        		actualitzarLlista();
	    			dismiss();
        		}
        	}            	
        });
        
        Scaler.scaleLayout(context, this.llMain, false);
        
	}

	private void composarPantalla() {
		
		ComplementDAO complements = new ComplementDAO();
		// Complements are shown in the order the DAO returns them. An unknown type code gets no
		// control but still gets a separator.
		for (Complement complement : complements.list(article.getIdComplement())) {
			
			if ("T".equals(complement.getTipus())) {
				complementText(complement);
			} else if ("B".equals(complement.getTipus())) {
				complementSiNo(complement);
			} else if ("L".equals(complement.getTipus())) {
				complementLlistaSimple(complement);
			} else if ("M".equals(complement.getTipus())) {
				complementLlistaMultiple(complement);
			}
			
			// The separator is a 2 px light gray bar with 20 px margins above and below. It has no
			// tag, so validar and actualitzarLlista skip it.
			LinearLayout linia = new LinearLayout(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 20, 0, 20);
			linia.setLayoutParams(params);
			View placa = new View(getContext());
			placa.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 2));
			placa.setBackgroundColor(Color.LTGRAY);
			linia.addView(placa);			
			this.llComplements.addView(linia);
			
		}
		
	}

	private void complementText(Complement complement) {

		// The tag has no detail. actualitzarLlista reads the text straight from this EditText,
		// which is why the tag goes on the field and not on the label.
		tagComplement tag = new tagComplement(complement, null);
		
		TextView tvEtiqueta = new TextView(getContext());
		tvEtiqueta.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0F);
		tvEtiqueta.setTypeface(null, Typeface.BOLD);
		tvEtiqueta.setText(complement.getNom());
		tvEtiqueta.setTextColor(Color.BLACK);
		// The label carries no tag, so the collectors skip it.
		llComplements.addView(tvEtiqueta);

		EditText etText = new EditText(getContext());
		etText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0F);
		etText.setTypeface(null, Typeface.BOLD);
		etText.setTextColor(Color.BLACK);
		if (valorsPerDefecte) {
			etText.setText(complement.getValorDefecteText());
		} else {
			// Text and yes/no entries are stored with detail id 0, so they are looked up with 0.
			ComplementTiquet complementTiquet = buscarComplement(complement.getId(), 0);
			if (complementTiquet != null) {
				etText.setText(complementTiquet.getTextComplement());
			} else {
				etText.setText("");
			}
		}
		// A size of null or 0 means no limit. A size of 10 caps the input at 10 characters.
		if (complement.getMida() != null && !complement.getMida().equals(0)) {
			etText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(complement.getMida()) });
		}
		etText.setTag(tag);
		llComplements.addView(etText);

	}

	private void complementSiNo(Complement complement) {

		tagComplement tag = new tagComplement(complement, null);
		
		CheckBox cbSiNo = new CheckBox(getContext());
		cbSiNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0F);
		cbSiNo.setTypeface(null, Typeface.BOLD);
		cbSiNo.setText(complement.getNom());
		cbSiNo.setTextColor(Color.BLACK);
		if (valorsPerDefecte) {
			// Only a default of "S" starts checked; any other value, including null, starts
			// unchecked.
			boolean defecte = "S".equals(complement.getValorDefecteBoolea());
			cbSiNo.setChecked(defecte);
		} else {
			ComplementTiquet complementTiquet = buscarComplement(complement.getId(), 0);
			if (complementTiquet != null) {
				// A stored entry with a null state is shown as unchecked.
				if (complementTiquet.isEstat() != null) {
					cbSiNo.setChecked(complementTiquet.isEstat());
				} else {
					cbSiNo.setChecked(false);
				}
			} else {
				cbSiNo.setChecked(false);
			}
		}
		cbSiNo.setTag(tag);
		llComplements.addView(cbSiNo);
		
	}

	private void complementLlistaSimple(Complement complement) {

		DetallComplementDAO detallComplements = new DetallComplementDAO();
		List<DetallComplement> llista = detallComplements.list(complement.getId());
		
		// The container is tagged with the complement only, which lets the collectors recognise it
		// as a list. Each button inside carries its own tag holding the detail and its on/off
		// state.
		LinearLayout llLlista = new LinearLayout(getContext());
		llLlista.setOrientation(LinearLayout.VERTICAL);
		llLlista.setTag(new tagComplement(complement, null));
		for (DetallComplement detallComplement : llista) {
			
			tagComplement tag = new tagComplement(complement, detallComplement);
			
			Button btSel = new Button(getContext());
			btSel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0F);
			btSel.setTypeface(null, Typeface.BOLD);
			btSel.setText(detallComplement.getDescripcio());
			
			// A selected button has its background multiplied with orange and estatBoto set to
			// true. The colour and the tag are always changed together, because only the tag is
			// read later.
			if (valorsPerDefecte) {
				if ("S".equals(detallComplement.getDefecte())) {
					btSel.getBackground().setColorFilter(Color.rgb(0xFF, 0x80, 0x00), PorterDuff.Mode.MULTIPLY);
					tag.setEstatBoto(true);
				} else {
					btSel.getBackground().setColorFilter(null);
					tag.setEstatBoto(false);
				}
			} else {
				// Looked up by complement id and detail id; if there is no entry, the option
				// starts unselected.
				ComplementTiquet complementTiquet = buscarComplement(complement.getId(), detallComplement.getId());
				if (complementTiquet != null) {
					if (complementTiquet.isEstat()) {
						btSel.getBackground().setColorFilter(Color.rgb(0xFF, 0x80, 0x00), PorterDuff.Mode.MULTIPLY);
						tag.setEstatBoto(true);
					} else {
						btSel.getBackground().setColorFilter(null);
						tag.setEstatBoto(false);
					}
				} else {
					btSel.getBackground().setColorFilter(null);
					tag.setEstatBoto(false);
				}
			}
			
			btSel.setTag(tag);
			btSel.setOnClickListener(new View.OnClickListener() {    	
	        	public void onClick(View v) {
	        		if (v.getTag() != null) {
	        			// The previous state is read before the loop below clears every sibling,
	        			// so the toggle works from the state the button had before the click.
	        			Boolean estatAnterior = ((tagComplement) v.getTag()).isEstatBoto();
	        			// Clearing every button in the same container is what makes this a single
	        			// choice.
	        			ViewGroup llGrup = (ViewGroup) v.getParent();
	        			for (int i=0; i<llGrup.getChildCount(); i++) {
	        				View viewGrup = llGrup.getChildAt(i); 
	        				((tagComplement) viewGrup.getTag()).setEstatBoto(false);
	    					viewGrup.getBackground().setColorFilter(null);
	        			}
	        			// For a mandatory complement, a click always selects, so the choice can
	        			// move between options but never become empty. For an optional one,
	        			// clicking the selected option clears it. Example: with A selected,
	        			// clicking A gives estatAnterior true, all buttons are cleared, nouEstat
	        			// is false, and nothing stays selected; clicking B instead selects B and
	        			// clears A.
	        			if ("S".equals(((tagComplement) v.getTag()).getComplement().getObligat())) {
	        				((tagComplement) v.getTag()).setEstatBoto(true);
        					v.getBackground().setColorFilter(Color.rgb(0xFF, 0x80, 0x00), PorterDuff.Mode.MULTIPLY);
						} else {
		        			Boolean nouEstat = !estatAnterior;
		        			((tagComplement) v.getTag()).setEstatBoto(nouEstat);
		        			if (nouEstat) {
		        				v.getBackground().setColorFilter(Color.rgb(0xFF, 0x80, 0x00), PorterDuff.Mode.MULTIPLY);
		        			} else {
		        				v.getBackground().setColorFilter(null);
		        			}
						}
	        		}
	        	}            	
	        });

			llLlista.addView(btSel);
			
		}
		llComplements.addView(llLlista);
		
	}

	private void complementLlistaMultiple(Complement complement) {

		DetallComplementDAO detallComplements = new DetallComplementDAO();
		List<DetallComplement> llista = detallComplements.list(complement.getId());
		
		LinearLayout llLlista = new LinearLayout(getContext());
		llLlista.setOrientation(LinearLayout.VERTICAL);
		llLlista.setTag(new tagComplement(complement, null));
		for (DetallComplement detallComplement : llista) {
			
			tagComplement tag = new tagComplement(complement, detallComplement);
			
			Button btSel = new Button(getContext());
			btSel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0F);
			btSel.setTypeface(null, Typeface.BOLD);
			btSel.setText(detallComplement.getDescripcio());
			
			if (valorsPerDefecte) {
				if ("S".equals(detallComplement.getDefecte())) {
					btSel.getBackground().setColorFilter(Color.rgb(0xFF, 0x80, 0x00), PorterDuff.Mode.MULTIPLY);
					tag.setEstatBoto(true);
				} else {
					btSel.getBackground().setColorFilter(null);
					tag.setEstatBoto(false);
				}
			} else {
				ComplementTiquet complementTiquet = buscarComplement(complement.getId(), detallComplement.getId());
				if (complementTiquet != null) {
					if (complementTiquet.isEstat()) {
						btSel.getBackground().setColorFilter(Color.rgb(0xFF, 0x80, 0x00), PorterDuff.Mode.MULTIPLY);
						tag.setEstatBoto(true);
					} else {
						btSel.getBackground().setColorFilter(null);
						tag.setEstatBoto(false);
					}
				} else {
					btSel.getBackground().setColorFilter(null);
					tag.setEstatBoto(false);
				}
			}
			
			btSel.setTag(tag);
			btSel.setOnClickListener(new View.OnClickListener() {    	
	        	public void onClick(View v) {
	        		if (v.getTag() != null) {
	        			// In a multi-choice list each button toggles on its own and leaves its
	        			// siblings alone.
	        			Boolean nouEstat = !((tagComplement) v.getTag()).isEstatBoto();
	        			((tagComplement) v.getTag()).setEstatBoto(nouEstat);
	        			if (nouEstat) {
	        				v.getBackground().setColorFilter(Color.rgb(0xFF, 0x80, 0x00), PorterDuff.Mode.MULTIPLY);
	        			} else {
	        				v.getBackground().setColorFilter(null);
	        			}
	        		}
	        	}            	
	        });

			llLlista.addView(btSel);
			
		}
		llComplements.addView(llLlista);
		
	}

	/**
	 * Clears the list, then rebuilds it from the controls in screen order. Only tagged children
	 * count: text fields, checkboxes and list containers. Every complement shown gets entries
	 * whether or not the user set it, and an entry's state tells whether it is in effect.
	 */
	public void actualitzarLlista() {
		
		getComplementsTiquet().clear();
		for (int i=0; i<llComplements.getChildCount(); i++) {
			View view = llComplements.getChildAt(i);
			tagComplement tag = (tagComplement) view.getTag();
			if (tag != null) {
				Complement complement = tag.getComplement();
				ComplementTiquet complementTiquet = new ComplementTiquet();
				complementTiquet.setIdComplement(complement.getId());
				if ("T".equals(complement.getTipus())) {
					complementTiquet.setIdDetallComplement(0);
					complementTiquet.setTextComplement(((TextView) view).getText().toString());
					complementTiquet.setVariacioPreu(new BigDecimal(0));
					// A text entry counts as set only when the text is not blank. For example, "
					// " is stored with state false.
					complementTiquet.setEstat(complementTiquet.getTextComplement().trim().length() > 0);
					getComplementsTiquet().add(complementTiquet);
				} else if ("B".equals(complement.getTipus())) {
					complementTiquet.setIdDetallComplement(0);
					// Yes/no entries store the complement's name as their text, with price
					// variation 0.
					complementTiquet.setTextComplement(complement.getNom());
					complementTiquet.setVariacioPreu(new BigDecimal(0));
					complementTiquet.setEstat(((CheckBox) view).isChecked());
					getComplementsTiquet().add(complementTiquet);
				} else if ("L".equals(complement.getTipus()) || "M".equals(complement.getTipus())) {
					// List types add one entry per option, selected or not. The price variation is
					// the complement's variation plus the option's. Example: 0.50 plus 1.00 stores
					// 1.50, even on unselected options.
					for (int j=0; j<((ViewGroup) view).getChildCount(); j++) {
						View view2 = ((ViewGroup) view).getChildAt(j); 
						tagComplement tag2 = (tagComplement) view2.getTag();
						complementTiquet = new ComplementTiquet();
						complementTiquet.setIdComplement(complement.getId());
						complementTiquet.setIdDetallComplement(tag2.getDetallComplement().getId());
						complementTiquet.setTextComplement(tag2.getDetallComplement().getDescripcio());
						complementTiquet.setVariacioPreu(complement.getVariacioPreu().add(tag2.getDetallComplement().getVariacioPreu()));
						complementTiquet.setEstat(tag2.isEstatBoto());
						complementTiquet.setId(null);
						getComplementsTiquet().add(complementTiquet);
					}
				}
			}
		}
		
	}

	/**
	 * Fails when a mandatory text is blank or a mandatory list has no selected button; checkboxes
	 * never fail. Every control is checked before one message is shown, and the result lets the
	 * button handlers decide whether to close.
	 */
	private boolean validar() {

		boolean valid = true;
		
		for (int i=0; i<llComplements.getChildCount(); i++) {
			View view = llComplements.getChildAt(i);
			tagComplement tag = (tagComplement) view.getTag();
			if (tag != null) {
				Complement complement = tag.getComplement();
				if ("T".equals(complement.getTipus())) {
					String text = ((TextView) view).getText().toString();
					if ("S".equals(complement.getObligat()) && text.trim().length() == 0) {
						valid = false;
					}
				} else if ("L".equals(complement.getTipus()) || "M".equals(complement.getTipus())) {
					int contadorEstats = 0; 
					for (int k=0; k<((ViewGroup) view).getChildCount(); k++) {
						View view2 = ((ViewGroup) view).getChildAt(k); 
						tagComplement tag2 = (tagComplement) view2.getTag();
						if (tag2.isEstatBoto()) {
							contadorEstats++;
						}
					}
					if ("S".equals(complement.getObligat()) && contadorEstats == 0) {
						valid = false;
					}
				}
			}
		}
		if (!valid) {
			Utils.missatge(getContext(), R.string.hi_ha_complements_obligats);
		}
		return valid;
		
	}

	/**
	 * Linear search that returns the first entry whose complement id and detail id both match, or
	 * null when none does. Integer equals compares values, so the boxed 0 passed for text and
	 * yes/no entries matches a stored 0.
	 */
	private ComplementTiquet buscarComplement(Integer idComplement, Integer idDetallComplement) {

		for (ComplementTiquet complementTiquet : getComplementsTiquet()) {
			if (complementTiquet.getIdComplement().equals(idComplement) && complementTiquet.getIdDetallComplement().equals(idDetallComplement)) {
				return complementTiquet;
			}
		}
		return null;
		
	}
	
	public List<ComplementTiquet> getComplementsTiquet() {
		return complementsTiquet;
	}

	public void setComplementsTiquet(List<ComplementTiquet> complementsTiquet) {
		this.complementsTiquet = complementsTiquet;
	}

	/**
	 * Per-view state attached as a view tag. The complement is always set; the detail is set only
	 * on list option buttons, and estatBoto is read only from those buttons.
	 */
	protected class tagComplement {
		
		private Complement complement;
		private DetallComplement detallComplement;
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
