/*
 * Settles one ticket. It loads the ticket, its table, the terminal and the payment settings, then
 * builds one row per payment method, each with a button and an amount field. Any edit in any
 * amount field recomputes the paid total and the change through actualitzaTotals, which reads
 * every row in llBotons. Pressing collect checks that paid minus change equals the ticket total
 * within 0.001. It then may send a kitchen print order, sends the collect order with the string
 * from tramaCobrament, deletes the ticket and closes.
 */
package com.calrotec.flyingfeet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Scaler;
import com.calrotec.flyingfeet.etc.Utils;
import com.calrotec.flyingfeet.model.BotoCobrament;
import com.calrotec.flyingfeet.model.BotoCobramentDAO;
import com.calrotec.flyingfeet.model.IntercanviDAO;
import com.calrotec.flyingfeet.model.Menjador;
import com.calrotec.flyingfeet.model.ParamsPrigest;
import com.calrotec.flyingfeet.model.ParamsPrigestDAO;
import com.calrotec.flyingfeet.model.Taula;
import com.calrotec.flyingfeet.model.TaulaDAO;
import com.calrotec.flyingfeet.model.Terminal;
import com.calrotec.flyingfeet.model.TerminalDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public class CobrarActivity extends Activity {
	
	private TextView tvNomTaula;
	private TextView tvNomMenjador;
	private TextView tvIdComanda;
	private TextView tvTotal;
	private TextView tvCanvi;
	private CheckBox cbImprimir;
	private LinearLayout llBotons;
	private Button btCancelar;
	private Button btCobrar;

	
	private Integer idTiquet;
	private Taula taula;
	private Tiquet tiquet;
	/**
	 * When true, ferBotonera prefills the first cash-type row with the full ticket total.
	 */
	private boolean cobroObligat = false;
	/**
	 * Starts from the terminal setting and then follows the checkbox; it becomes the first
	 * character of the collect string.
	 */
	private boolean imprimirTiquet = false;

	ParamsPrigest paramsPrigest;
	List<BotoCobrament> botonsCobrament;

	DecimalFormat fmt;

	double total = 0;			    // Total pagat
	double totalEfectiu = 0; 		// Total pagat en efectiu
	/**
	 * Kept between 0 and totalEfectiu, so change is only returned from amounts that count as cash.
	 */
	double canvi = 0;				// Import de canvi

	/**
	 * One watcher is shared by every amount field, so typing in any row recomputes the totals; it
	 * also fires on the setText calls made in ferBotonera and in the row button handler.
	 */
	TextWatcher tw = new TextWatcher() {
			
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			actualitzaTotals();
      	}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void afterTextChanged(Editable s) {}	
      	
    };

	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cobrar);

		Params params = Params.getInstance();

		paramsPrigest = new ParamsPrigestDAO().find();
		// The forced-payment flag is read from the Params singleton's settings, while the
		// paramsPrigest field loaded above is what actualitzaTotals later consults.
		if (params.getParamsPrigest().getCobroObligat()!=null && params.getParamsPrigest().getCobroObligat().equals("S")) {
			cobroObligat = true;
		}
		
		Terminal terminal = new TerminalDAO().find(params.getIdTerminalActual());
		if (terminal.getImprimirTpv()!=null && terminal.getImprimirTpv().equals("S")) {
			imprimirTiquet=true;
		}
					
		// The ticket id arrives as a serializable intent extra, and the ticket is used right away,
		// so the caller must pass the id of an existing ticket.
		idTiquet = (Integer)getIntent().getSerializableExtra("idTiquet");
		tiquet = new TiquetDAO().find(idTiquet);
		taula = new TaulaDAO().find(tiquet.getIdTaula());
		
		tvNomTaula = (TextView) this.findViewById(R.id.cobrar_tvNomTaula);
		tvNomMenjador = (TextView) this.findViewById(R.id.cobrar_tvNomMenjador);
		tvIdComanda = (TextView) this.findViewById(R.id.cobrar_tvIdComanda);
		tvTotal = (TextView) this.findViewById(R.id.cobrar_tvTotal);
		tvCanvi = (TextView) this.findViewById(R.id.cobrar_tvCanvi);
		cbImprimir = (CheckBox) this.findViewById(R.id.cobrar_cbImprimir);
		llBotons = (LinearLayout) this.findViewById(R.id.cobrar_llBotons);
		btCancelar = (Button) this.findViewById(R.id.cobrar_btCancelar);
		btCobrar = (Button) this.findViewById(R.id.cobrar_btCobrar);
		
		fmt = new DecimalFormat("#,##0.00");
		
		tvTotal.setText(tiquet.getFmtTotal(true));
		
		tvCanvi.setText("");

		cbImprimir.setChecked(imprimirTiquet);
		cbImprimir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				imprimirTiquet = cbImprimir.isChecked();
			}
		});

		btCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btCobrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				double dTotal = tiquet.getTotal(true);
				// The amount kept is paid minus change. For a 20.00 ticket, 50 in a cash row gives
				// total 50 and change 30, so the difference is 0 and it passes. The same 50 in a
				// non-cash row gives change 0 and a difference of 30, so it is rejected.
				if (total - canvi - dTotal <-0.001) {
					Utils.missatge(CobrarActivity.this, "Import inferior al valor de la comada");
					return;
				}
				if (total - canvi - dTotal >0.001) {
					Utils.missatge(CobrarActivity.this, "Import superior al valor de la comanda");
					return;
				}
				
				// si esta configurat el terminal per a que imprimeixi la comanda en cuina al cobrar
				if (Params.getInstance().getTerminalActual().getImprimirCuinaAlCobrar().equals("S")) {
					// emetre ordre d'impresió de cuina
					new IntercanviDAO().ordreImpressioCuina(tiquet);
				}
					
				// emetre ordre de cobrament amb la trama de cobrament
				new IntercanviDAO().ordreCobrar(tiquet, tramaCobrament());

				// fem el delete del tiquet
				new TiquetDAO().delete(tiquet, false, false, true, "CB");
				
				Utils.missatge(CobrarActivity.this, "Cobrament efectuat");
				
				finish();
			}
		});


		if (taula!=null) {
			tvNomTaula.setText(taula.getDescripcio());
			Menjador menjador = taula.getMenjador();
			if (menjador!=null) {
				tvNomMenjador.setText(menjador.getNom());
			}
		}
		if (tiquet!=null) {
			tvIdComanda.setText(tiquet.getId().toString());
		}
		

		// Runs after tiquet and the views are set, because row setup and actualitzaTotals read
		// both.
		ferBotonera();
		
		Scaler.scaleLayout(getApplicationContext(), CobrarActivity.this.findViewById(R.id.cobrar_llMain), false);
	}

	
	
	/**
	 * Each row is tagged with its BotoCobrament, so actualitzaTotals and tramaCobrament can read
	 * its type and id from the view alone.
	 */
	private void ferBotonera() {

		// Lets only the first cash-type ("E") row be prefilled when payment is forced.
		boolean import_efectiu = true;
		for (Iterator<BotoCobrament> iterator = (botonsCobrament = new BotoCobramentDAO().list()).iterator(); iterator.hasNext();) {
			BotoCobrament bc = iterator.next();
			LinearLayout ll = (LinearLayout) LayoutInflater.from(CobrarActivity.this).inflate(R.layout.item_boto_cobrar, null);
			
			Button bt = (Button) ll.findViewById(R.id.item_boto_cobrar_btCobrar);
			bt.setText(bc.getDescripcio());


			EditText et = (EditText) ll.findViewById(R.id.item_boto_cobrar_etImport);
			
			if (bc.getImatge()!=null) {
				Bitmap bmpIcon = BitmapFactory.decodeByteArray(bc.getImatge(), 0, bc.getImatge().length);
				Drawable icon = new BitmapDrawable(getResources(), bmpIcon);
				int px = Scaler.scalePx(CobrarActivity.this, 30);
				icon.setBounds(0, 0, px, px);
				bt.setCompoundDrawables(icon, null, null, null);
			}
			
			bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The field is found through the clicked button's parent row, which is the row
					// the button was inflated in.
					LinearLayout llButo = (LinearLayout) v.getParent();
					EditText et = (EditText) llButo.findViewById(R.id.item_boto_cobrar_etImport);
					et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							return false;
						}
					});
				  	
					// Acts as a toggle: an empty field gets the outstanding amount (ticket total
					// minus the total entered so far), and a filled field is cleared.
					double ri = tiquet.getTotal(true);
					ri = ri - total;
					
		            // Rounds to cents. For example, 7.456 becomes 7.461 after adding .005, 746.1
		            // after multiplying by 100, 746 after the floor, and 7.46 after dividing.
		            ri = Math.floor((ri+.005)*100)/100;
		            
					if (et.getText().length() == 0) {
						et.setText(String.valueOf(ri));
					} else {
						et.setText("");
					}

					actualitzaTotals();
				}
			});
			et.addTextChangedListener(tw);
			
			// The watcher is attached before this prefill, so setting the text already updates the
			// totals.
			if (bc.getTipus().equals("E") && cobroObligat && import_efectiu) {
				et.setText(String.valueOf(tiquet.getTotal(true)));
				import_efectiu = false;
			}
			
			ll.setTag(bc);
			llBotons.addView(ll);
		}
		actualitzaTotals();
	}
	
	
	/**
	 * Recomputes from scratch over every row. Empty or unparsable fields count as 0.
	 */
	private void actualitzaTotals() {
		Params.getInstance();
		double d;
		double t = 0.0;
		double te = 0.0;
		for (int i=0; i<llBotons.getChildCount(); i++) {
			d = 0;
			LinearLayout ll = (LinearLayout) llBotons.getChildAt(i);
			EditText et = (EditText) ll.findViewById(R.id.item_boto_cobrar_etImport);
			BotoCobrament bc = (BotoCobrament) ll.getTag();
			try {
				d = Double.parseDouble(et.getText().toString());
			} catch (Exception e) {}
		
			t = t + d;
			if (bc!=null) {
				// Non-cash amounts also count toward returnable change when the
				// TpvRetornarCanviSempre parameter is "S".
				if (bc.getTipus().equals("E") || paramsPrigest.getTpvRetornarCanviSempre().equals("S")) {
					te = te + d;
				}
			}
		}
		
		total = t;
		totalEfectiu = te;
		
		double dTotal = tiquet.getTotal(true);
		
		// For an 18.50 ticket, 20 in cash gives 1.50 change. With 10 in cash and 20 by card, the
		// raw 11.50 is cut to the 10 paid in cash.
		canvi = t-dTotal;
		if (canvi<0) {
			canvi = 0;
		} else if (canvi > totalEfectiu) {
			canvi = totalEfectiu;
		}
		
		tvCanvi.setText(fmt.format(canvi));
	}
	
	
	/**
	 * The string starts with "S" or "N" for printing, followed by "[id,cents]" for each row with a
	 * nonzero amount. For example, printing on and button 3 holding 12.50 gives "S[3,1250]".
	 */
	private String tramaCobrament() {
		String trama = "N";
		if (imprimirTiquet) {
			trama = "S";
		}
		for (int i=0; i<llBotons.getChildCount(); i++) {
			LinearLayout ll = (LinearLayout) llBotons.getChildAt(i);
			EditText et = (EditText) ll.findViewById(R.id.item_boto_cobrar_etImport);
			BotoCobrament botoCobrament = (BotoCobrament) ll.getTag();
			BigDecimal importe;
			try {
				importe = new BigDecimal(et.getText().toString());
			} catch (Exception e) {
				// An invalid or empty field becomes 0, and rows at 0 are left out of the string.
				importe = new BigDecimal("0.0");
			}
			// intValue drops any fraction below a cent, so 12.505 is sent as 1250.
			Integer d = importe.multiply(new BigDecimal("100")).intValue();
			if (d!=0) {
				trama = trama + "["+botoCobrament.getId().toString()+","+d.toString()+"]";
			}
		}
		return trama;
	}

}
