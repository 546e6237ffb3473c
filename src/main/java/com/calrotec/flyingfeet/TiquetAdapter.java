/*
 * Adapts a list of ticket lines for an Android list view, producing one scaled row per line.
 * getView reuses a recycled row or inflates a new one, then omplirTiquet fills it with the
 * background tint, group image, quantity, price, discount or invitation text, description, course
 * icon and chair number. It also fills a nested list: ompleMenu builds it for articles of type
 * "A11" from the selected combination rows, and ompleComplements builds it for other articles from
 * their complement rows. Two flags, both set to true by the constructor, decide whether the nested
 * list and the menu breakdown are built; they are read each time a row is bound.
 */
package com.calrotec.flyingfeet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Scaler;
import com.calrotec.flyingfeet.model.Article;
import com.calrotec.flyingfeet.model.Combinat;
import com.calrotec.flyingfeet.model.CombinatDAO;
import com.calrotec.flyingfeet.model.CombinatTiquet;
import com.calrotec.flyingfeet.model.CombinatTiquetDAO;
import com.calrotec.flyingfeet.model.ComplementTiquet;
import com.calrotec.flyingfeet.model.ComplementTiquetDAO;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.GrupTPV;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class TiquetAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Held by reference, so count and positions follow whatever the caller's list contains at each
	 * call.
	 */
	private final List<DetallTiquet> LiniesTiquet;
	private boolean veureComplements;
	/**
	 * Only matters for "A11" articles, and only while veureComplements is also true.
	 */
	private boolean veureDesglosMenu;
	
	public TiquetAdapter(Context context, List<DetallTiquet> LiniesTiquet) {
		this.context = context;
		this.LiniesTiquet = LiniesTiquet;
		setVeureComplements(true);
		setVeureDesglosMenu(true);
	}
	
	/**
	 * Retorna la quantitat de línies d'article
	 */
	public int getCount() {
		return LiniesTiquet.size();
	}

	/**
	 * Retorna una línia d'article donada la posició
	 */
	public DetallTiquet getItem(int position) {
		return LiniesTiquet.get(position);
	}

	/**
	 * Retorna un id donada la posició
	 */
	public long getItemId(int position) {
		return LiniesTiquet.get(position).getId().intValue();
	}

	/**
	 * Retorna una vista donada la posició
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Only freshly inflated rows are scaled; a recycled row keeps its earlier scaling and its
		// earlier content, so omplirTiquet must overwrite every field it sets.
		if (view == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			view = layoutInflater.inflate(R.layout.item_tiquet, null);
			Scaler.scaleLayout(context, view, false);
		}

		this.omplirTiquet(view, this.getItem(position), this.isVeureComplements());

		return view;
	}
	
	/**
	 * Omple una vista amb les dades d'una línia d'article
	 * @param view
	 * @param articleTiquet
	 * @param mostrarComplements
	 */
	private void omplirTiquet(View view, DetallTiquet articleTiquet, boolean mostrarComplements) {
		Article article = articleTiquet.getArticle();
		Bitmap b;
		
		// Views del document
		LinearLayout llMain = (LinearLayout) view.findViewById(R.id.item_tiquet_llMain);
		ImageView ivImatge = (ImageView) view.findViewById(R.id.item_tiquet_ivImatge);
		TextView tvUnitats = (TextView) view.findViewById(R.id.item_tiquet_tvUnitats);
		TextView tvPreu = (TextView) view.findViewById(R.id.item_tiquet_tvPreu);
		TextView tvDte = (TextView) view.findViewById(R.id.item_tiquet_tvDte);
		TextView tvText = (TextView) view.findViewById(R.id.item_tiquet_tvText);
		TextView tvTotal = (TextView) view.findViewById(R.id.item_tiquet_tvTotal);
		ImageView ivOrdrePlat = (ImageView) view.findViewById(R.id.item_tiquet_ivOrdrePlat);
		TextView tvCadira = (TextView) view.findViewById(R.id.item_tiquet_tvCadira);
		LinearLayout llComplements = (LinearLayout) view.findViewById(R.id.item_tiquet_llComplements);
		
		// Dades generals de l'article
		if (articleTiquet != null) {
			// Parked lines keep the plain background; others are multiplied by grey 191, so each
			// colour channel drops to about 191/255, roughly 75%, of its value.
			if (articleTiquet.isAparcat()) {
				llMain.getBackground().setColorFilter(null);
			}
			else {
				llMain.getBackground().setColorFilter(Color.rgb(191, 191, 191), PorterDuff.Mode.MULTIPLY);
			}

			GrupTPV g = articleTiquet.getGrupTPV();
			if (g != null && g.getImatge() != null) {
				// The group image bytes are decoded again on every bind; INVISIBLE rather than
				// GONE keeps the image's space so the columns of the rows stay aligned.
				b = BitmapFactory.decodeByteArray(g.getImatge(), 0, g.getImatge().length);
				ivImatge.setImageBitmap(b);
				ivImatge.setVisibility(View.VISIBLE);
			}
			else {
				ivImatge.setVisibility(View.INVISIBLE);
			}
			tvUnitats.setText(articleTiquet.getFmtQuantitat() + " x ");
			tvPreu.setText(articleTiquet.getFmtPreu());
			// Invitation lines show the invitation text in place of the total and blank the
			// discount.
			if (articleTiquet.isInvitacio()) {
				tvTotal.setText(R.string.invitaci_);
				tvDte.setText("");
			}
			else {
				// A total of 1234.5 shows as "1,234.50" with grouping separators from the default
				// locale; a discount of 10 shows as " - 10.00%", and a zero discount shows
				// nothing.
				tvTotal.setText(new DecimalFormat("#,##0.00").format(articleTiquet.getTotal()));
				if (articleTiquet.getDescompte().doubleValue() != 0) {
					tvDte.setText(" - " + new DecimalFormat("##0.00").format(articleTiquet.getDescompte()) + "%");
				}
				else {
					tvDte.setText("");
				}
			}
		}
		
		// Nom de l'article
		if (articleTiquet.getDescripcio().length() != 0) {
			tvText.setText(articleTiquet.getDescripcio());
		}
		else if (article != null && article.getDescripcio() != null) {
			if (articleTiquet.getIdLiniaMenuPare() != null && articleTiquet.getIdLiniaMenuPare().intValue() != 0) {
				String s = context.getString(R.string.suplement);
				tvText.setText(article.getDescripcio() + " (" + s + ")");
			}
			else {
				tvText.setText(article.getDescripcio());
			}
		}
		else {
			tvText.setText("");
		}
		
		// Ordre de plat
		if (article != null && article.getTipus().equals("A11")) {
			ivOrdrePlat.setImageBitmap(null);
		}
		else {
			setImatgePlat(articleTiquet.getOrdrePlat(), ivOrdrePlat);
		}
		
		// Ordre de cadira
		if (!"S".equals(Params.getInstance().getParamsPrigest().getUtilitzarCadires())) {
			tvCadira.setVisibility(View.GONE);
		}
		else {
			tvCadira.setText(articleTiquet.getOrdreCadira().toString());
			tvCadira.setVisibility(View.VISIBLE);
		}

		// Complements de l'article
		
		llComplements.removeAllViews();
		if (mostrarComplements) {
			if (article != null && article.getTipus().equals("A11")) {
				// Ompliment del menú
				if (isVeureDesglosMenu()) {
					ompleMenu(articleTiquet, llComplements);
				}
			}
			else {
				// Ompliment dels complements
				ompleComplements(articleTiquet, llComplements);
			}
		}

	}
	
	// Posar la imatge d'un plat
	private void setImatgePlat(int ordre, ImageView imatge) {
		// Orders 1 to 9 map to numbered icons; any other value, including 0 or a negative one,
		// gets the generic icon.
		switch (ordre) {
			case 1:
				imatge.setImageResource(R.drawable.icona_plat1p);
				break;
			case 2:
				imatge.setImageResource(R.drawable.icona_plat2p);
				break;
			case 3:
				imatge.setImageResource(R.drawable.icona_plat3p);
				break;
			case 4:
				imatge.setImageResource(R.drawable.icona_plat4p);
				break;
			case 5:
				imatge.setImageResource(R.drawable.icona_plat5p);
				break;
			case 6:
				imatge.setImageResource(R.drawable.icona_plat6p);
				break;
			case 7:
				imatge.setImageResource(R.drawable.icona_plat7p);
				break;
			case 8:
				imatge.setImageResource(R.drawable.icona_plat8p);
				break;
			case 9:
				imatge.setImageResource(R.drawable.icona_plat9p);
				break;
			default:
				imatge.setImageResource(R.drawable.icona_platp);
				break;
		}
	}
	
	// Omplir els complements d'un tiquet
	private void ompleComplements(DetallTiquet articleTiquet, LinearLayout llComplements) {
		ComplementTiquetDAO complement_d = new ComplementTiquetDAO();
		// Only complements whose isEstat is true are shown, and each one inflates and scales its
		// own row.
		for (ComplementTiquet complement : complement_d.list(articleTiquet.getId(), 0)) {
			if (complement.isEstat()) {
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				LinearLayout llComplement = (LinearLayout) layoutInflater.inflate(R.layout.item_tiquet_complement, null);
				Scaler.scaleLayout(context, llComplement, false);
	        	
				TextView tvComplement = (TextView) llComplement.findViewById(R.id.item_tiquet_complement_tvText);
	        	TextView tvIncrement = (TextView) llComplement.findViewById(R.id.item_tiquet_complement_tvIncrement);
	        	tvComplement.setText(complement.getTextComplement());
	
	        	// Zero variations, and any line with a non-null parent menu id, show blue text
	        	// with no amount. This test checks only for non-null, whereas the supplement
	        	// suffix also requires a nonzero id. All other complements show in red with the
	        	// amount formatted for the line's quantity.
	        	if (complement.getVariacioPreu().compareTo(new BigDecimal("0")) == 0 || articleTiquet.getIdLiniaMenuPare() != null) {
	    			tvIncrement.setText("");
	        		tvComplement.setTextColor(Color.rgb(0, 0, 255));
	        	}
	        	else {
	        		// Si el complement té increment de preu es mostra en vermell
	        		tvComplement.setTextColor(Color.rgb(255, 0, 0));
	        		tvIncrement.setTextColor(Color.rgb(255, 0, 0));
	        		tvIncrement.setText(complement.getFmtVariacioPreu(articleTiquet.getQuantitat()));
	        	}
	        	
	        	llComplements.addView(llComplement);
			}
		}
	}

	// Omplir el desglossament d'un menú
	private void ompleMenu(DetallTiquet articleTiquet, LinearLayout llComplements) {
		CombinatTiquetDAO combinat_d = new CombinatTiquetDAO();
		CombinatDAO c_d = new CombinatDAO();
		// Remembers the last level drawn, so the icon appears only when the level changes: levels
		// 1, 1, 2 give an icon, a blank, and an icon.
		int nivell = -1;
		for (CombinatTiquet c : combinat_d.list3(articleTiquet.getId())) {
			if (c.isSeleccionat()) {
				// Each selected row looks up its combination separately; combinations that are
				// missing or marked automatic with "S" are left out of the breakdown.
				Combinat combinat = c_d.find(c.getIdCombinat());
				// Si no és automàtic s'afegeix al desglossament
				if (combinat != null && !"S".equals(combinat.getAutomatic())) {
					LayoutInflater layoutInflater = LayoutInflater.from(context);
					LinearLayout llCombinat = (LinearLayout) layoutInflater.inflate(R.layout.item_tiquet_menu, null);
					Scaler.scaleLayout(context, llCombinat, false);
					
					ImageView ivPlat = (ImageView) llCombinat.findViewById(R.id.item_tiquet_menu_ivPlat);
					TextView tvText = (TextView) llCombinat.findViewById(R.id.item_tiquet_menu_tvText);
	    			TextView tvIncrement = (TextView) llCombinat.findViewById(R.id.item_tiquet_menu_tvIncrement);
					
	    			// Imatge de nivell
	    			if (nivell != c.getNivellMenu()) {
	    				nivell = c.getNivellMenu();
		    			setImatgePlat(c.getNivellMenu(), ivPlat);
	    			}
	    			else {
	    				ivPlat.setImageBitmap(null);
	    			}
	    			
	    			// Nom i quantitat
					tvText.setText(String.format("%d x %s", c.getQuantitatMenu(), combinat.getDescripcioArticle()));

					// Increment de preu
					if (c.getVariacioPreu().compareTo(new BigDecimal("0.0")) > 0) {
						tvIncrement.setText(c.getFmtVariacioPreu());
					}
					else {
						tvIncrement.setText("");
					}

					llComplements.addView(llCombinat);
				}
			}
		}
	}

	public boolean isVeureComplements() {
		return veureComplements;
	}

	/**
	 * Rows already on screen keep their nested lists until they are bound again through getView.
	 */
	public void setVeureComplements(boolean veureComplements) {
		this.veureComplements = veureComplements;
	}

	public boolean isVeureDesglosMenu() {
		return veureDesglosMenu;
	}

	public void setVeureDesglosMenu(boolean veureDesglosMenu) {
		this.veureDesglosMenu = veureDesglosMenu;
	}
}
