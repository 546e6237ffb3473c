/*
 * Lets an operator edit one saved order line. It loads the line from the id passed in the intent,
 * along with its ticket and table, and shows it as a single ticket row. Changes come from plus and
 * minus buttons, an invitation toggle, a complements dialog and an on-screen keypad. Each change
 * alters the in-memory line and redraws it through omplirTiquet. In this file the database is
 * written by Accept, by Delete and by a partial invitation, and each of these finishes the
 * activity with a result code. The keypad keeps state in the fields multiplicador, multi and
 * numPrimer. The X key sets that state, and clear resets it after every applied keypad action.
 */
package com.calrotec.flyingfeet;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotec.flyingfeet.etc.ComplementsDialog;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Scaler;
import com.calrotec.flyingfeet.model.Article;
import com.calrotec.flyingfeet.model.CombinatTiquetDAO;
import com.calrotec.flyingfeet.model.ComplementTiquet;
import com.calrotec.flyingfeet.model.ComplementTiquetDAO;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;
import com.calrotec.flyingfeet.model.GrupTPV;
import com.calrotec.flyingfeet.model.Menjador;
import com.calrotec.flyingfeet.model.NoPermisDAO;
import com.calrotec.flyingfeet.model.Taula;
import com.calrotec.flyingfeet.model.TaulaDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class ModificarActivity extends Activity
{
	/**
	 * Result code sent back when the line was deleted, so the caller can tell it apart from
	 * RESULT_OK and RESULT_CANCELED.
	 */
	public static final int RESULT_ESBORRAT = -2;
	
	private Button btAcceptar;
	private ImageButton btInvitacio;
	private ImageButton btComplements;
	private Button btMes;
	private Button btMenys;
	private Button btEsborrar;
	
	private TextView tvNomTaula;
	private TextView tvNomMenjador;
	private TextView tvIdComanda;
	
	/**
	 * Id of the order line to edit, read from the "idDetallTiquet" intent extra.
	 */
	private Integer idDetallTiquet;
	
	private Taula taula;
	private Tiquet tiquet;
	/**
	 * The line being edited. Every button changes this object and redraws it, and Accept persists
	 * it.
	 */
	private DetallTiquet detallTiquet;
	/**
	 * Snapshot cloned right after loading, before any edit. Delete passes this copy, not the
	 * edited line.
	 */
	private DetallTiquet detallTiquetOriginal;
	
	/**
	 * Scratch values parsed from the keypad display by the Plat, Cadira, Quantitat, Preu and Dte
	 * keys.
	 */
	String  preuString, quantitatString, articleString, dteString;
	/**
	 * numPrimer holds the integer part of the display at the moment X is pressed and becomes the
	 * quantity on "=". For example, "2,5" then X stores 2, so the fraction is dropped.
	 */
	Integer plat, numPrimer, cadira;
	BigDecimal preu, quantitat, dte;
	String numPrimerString;
	/**
	 * True from the X key until clear. It changes how digits are handled and makes the Plat key
	 * set both quantity and price.
	 */
	boolean multiplicador=false;
	/**
	 * True from the X key until the first digit after it, so that digit is placed right after the
	 * "x".
	 */
	boolean multi = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modificar);

		// sistema de permisos
		Integer idOperari = Params.getInstance().getIdOperariActual();
		// falla si no hi ha operari actual
		idOperari.intValue();
		NoPermisDAO noPermisDAO = new NoPermisDAO();

		// comprova si te permis per realitzar la resta
		boolean permisRestar = noPermisDAO.find(idOperari, 335) == null;
		// Each flag is true when find returns null, meaning no block record exists for this
		// operator and that code. A false flag keeps the matching key or button disabled or
		// hidden.
		boolean permisPreu = noPermisDAO.find(idOperari, 221) == null;
		boolean permisDte = noPermisDAO.find(idOperari, 386) == null;
		boolean permisInvitacio = noPermisDAO.find(idOperari, 222) == null;

		// Chairs are used only when the parameter equals "S". The flag blanks the chair key and
		// hides the chair label in the row.
		boolean utilitzarCadires = Params.getInstance().getParamsPrigest().getUtilitzarCadires().equals("S");
		// The keypad listeners are wired before detallTiquet is loaded. They read the field only
		// when clicked, so this order works.
		botonera(permisRestar,permisPreu,permisDte, utilitzarCadires);

		
		Scaler.scaleLayout(this.getApplicationContext(), findViewById(R.id.modificar_llMain), false);
		
		// If no line has this id, the activity cancels and returns before any button is wired.
		idDetallTiquet = (Integer) getIntent().getSerializableExtra("idDetallTiquet");
		detallTiquet = new DetallTiquetDAO().find(idDetallTiquet);
		if(detallTiquet == null)
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
			
		// The ticket and table are looked up from the line's ids. Any exception sets
		// RESULT_CANCELED and calls finish.
		try
		{
			detallTiquetOriginal = detallTiquet.clone();
			tiquet = new TiquetDAO().find(detallTiquet.getIdTiquet());
			taula = new TaulaDAO().find(tiquet.getIdTaula());
		}
		catch (Exception e)
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
		}

		tvNomTaula = (TextView)findViewById(R.id.modificar_tvNomTaula);
		tvNomMenjador = (TextView)findViewById(R.id.modificar_tvNomMenjador);
		tvIdComanda = (TextView)findViewById(R.id.modificar_tvIdComanda);
		
		btAcceptar = (Button)findViewById(R.id.modificar_btAcceptar);
		btInvitacio = (ImageButton)findViewById(R.id.modificar_btInvitacio);
		btComplements = (ImageButton)findViewById(R.id.modificar_btComplements);
		btMes = (Button)findViewById(R.id.modificar_btMes);
		btMenys = (Button)findViewById(R.id.modificar_btMenys);
		btEsborrar = (Button)findViewById(R.id.modificar_btEsborrar);

		
		// Button icons are scaled through Scaler, to 30 for the text buttons and 40 for the image
		// buttons.
		btEsborrar.setCompoundDrawablesWithIntrinsicBounds(
				Scaler.scaleImage(
						this.getApplication(),
						R.drawable.icona_paperera1, 
						30, 
						30), null, null, null);
		btInvitacio.setImageDrawable(Scaler.scaleImage(this.getApplication(),R.drawable.icona_sol, 40, 40));
		btComplements.setImageDrawable(Scaler.scaleImage(this.getApplication(),R.drawable.icona_clip_verd, 40, 40));
		btAcceptar.setCompoundDrawablesWithIntrinsicBounds(
				Scaler.scaleImage(
						this.getApplication(),
						R.drawable.icona_ok_verd, 
						30, 
						30), null, null, null);
				
		// Accept persists the edited line with the flags shown and returns RESULT_OK to the
		// caller.
		btAcceptar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new DetallTiquetDAO().persist(
						tiquet, 
						detallTiquet,
						true,
						true, 
						"ML",
						"",
						null,
						0,
						0
				);
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		
		// Without the invitation permission the button is INVISIBLE rather than GONE, so it keeps
		// its place in the layout.
		if(!permisInvitacio){
			btInvitacio.setVisibility(View.INVISIBLE);
		}else{
			btInvitacio.setVisibility(View.VISIBLE);
			btInvitacio.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The invited amount is read from the keypad display, and a comma decimal is
					// turned into a dot before parsing.
					EditText pantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					
					// Si ja està marcat com a invitació, es desmarca
					if (detallTiquet.isInvitacio())
					{
						detallTiquet.setInvitacio(false);
						omplirTiquet(detallTiquet,true,utilitzarCadires);
						return;
					}

					BigDecimal quantitatInvitada = null;
					try{
						quantitatInvitada = new BigDecimal(pantalla.getText().toString().replace(",","."));
					}catch(Exception e) {
						//do nothing
					}
					// A partial invitation needs 0 < amount < current quantity. For example,
					// display "2" on a line of 5 leaves 3 billed and 2 invited. An empty,
					// non-numeric, zero, or 5-or-more amount goes to the else branch, which
					// invites the whole line.
					if (quantitatInvitada!=null && quantitatInvitada.compareTo(new BigDecimal("0.0"))>0 && quantitatInvitada.compareTo(detallTiquet.getQuantitat())<0)
					{
						//invito una part del plat
						DetallTiquet detallTiquetNetejat = detallTiquet.clone();
						// The clone drops both ids and keeps only the invited quantity. Its id
						// after the first persist below is the target of the combination copy.
						detallTiquetNetejat.setId(null);
						detallTiquetNetejat.setQuantitat(quantitatInvitada);
						detallTiquetNetejat.setIdDetallTiquet(null);
						detallTiquetNetejat.setInvitacio(true);

						detallTiquet.setQuantitat(detallTiquet.getQuantitat().subtract(quantitatInvitada));

						//actualitzar detallTiquet original
						new DetallTiquetDAO().persist(tiquet, detallTiquet, true, true, "ML","",null,0,0);
						//insereix el detall netejat
						new DetallTiquetDAO().persist(tiquet, detallTiquetNetejat,false,false,"NL","",null,0,0);
						//clona les modificacions del tiquet original al netejat.
						new CombinatTiquetDAO().clone(detallTiquet.getId(),detallTiquetNetejat.getId());
						// The clone is persisted again only after the combinations have been
						// copied from the original line's id to its id.
						new DetallTiquetDAO().persist(tiquet, detallTiquetNetejat,true,true,"NL","",null,0,0);

						// Both lines are already stored, so the activity closes with RESULT_OK
						// without waiting for Accept.
						setResult(Activity.RESULT_OK);
						finish();
					}else{
						//invito el plat fins el final
						detallTiquet.setInvitacio(true);
						// A whole-line invitation, like the toggle-off above, only sets the
						// in-memory flag and redraws. It is stored when Accept is pressed.
						omplirTiquet(detallTiquet,true,utilitzarCadires);

					}
				}
			});
		}
		btComplements.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				ComplementsDialog complab = new ComplementsDialog(ModificarActivity.this,detallTiquet);
				complab.show();
				// The dismiss listener is attached after show. On dismiss the row is redrawn so
				// complements changed in the dialog appear.
				complab.setOnDismissListener(new DialogInterface.OnDismissListener() 
				{
					@Override
					public void onDismiss(DialogInterface dialog) 
					{
						omplirTiquet(detallTiquet,true,utilitzarCadires);
					}
				});
			}
		});
		
		// The complements button is shown only when the article exists and has a non-null,
		// non-zero complement id.
		if (detallTiquet.getArticle() != null && detallTiquet.getArticle().getIdComplement() != null && !detallTiquet.getArticle().getIdComplement().equals(0))
			btComplements.setVisibility(View.VISIBLE);
		else
			btComplements.setVisibility(View.GONE);

		btMes.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Plus skips zero: a quantity of -1 goes straight to 1, and any other value rises
				// by one through double arithmetic, so 2.5 becomes 3.5.
				if(detallTiquet.getQuantitat().doubleValue() + 1 == 0){
					detallTiquet.setQuantitat(new BigDecimal(1));
				}else{
					detallTiquet.setQuantitat(BigDecimal.valueOf(detallTiquet.getQuantitat().doubleValue() + 1));
				}
				
				omplirTiquet(detallTiquet,true,utilitzarCadires);
			}
		});
		btMenys.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// permisRestar is true when operator has no block on permission 335. The same flag
				// controls the keypad's minus button.
				if(permisRestar || detallTiquet.getQuantitat().doubleValue() > 1)
				{
					// Minus also skips zero, so 1 goes to -1. Without the permission the step runs
					// only above 1: 2 goes to 1, and 1 stays at 1.
					if(detallTiquet.getQuantitat().doubleValue() - 1 == 0){
						detallTiquet.setQuantitat(new BigDecimal(-1));
					}else{
						detallTiquet.setQuantitat(BigDecimal.valueOf(detallTiquet.getQuantitat().doubleValue() - 1));
					}
				}
				// The row is redrawn even when the quantity did not change.
				omplirTiquet(detallTiquet,true,utilitzarCadires);
			}
		});

		btEsborrar.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Delete removes the line using the snapshot taken at load and ends with
				// RESULT_ESBORRAT instead of RESULT_OK.
				new DetallTiquetDAO().delete(
						tiquet, 
						detallTiquetOriginal, 
						true,
						true, 
						"",
						"",
						null
				);
				setResult(RESULT_ESBORRAT);
				finish();
			}
		});
				
		// The table and dining-room names are set only when found. The order label shows the
		// ticket id.
		if(taula != null)
		{
			tvNomTaula.setText(taula.getDescripcio());
			
			Menjador menjador = taula.getMenjador();
			if(menjador != null)
				tvNomMenjador.setText(menjador.getNom());
		}
		
		if(tiquet != null)
			tvIdComanda.setText(tiquet.getId().toString());
		
		// First render of the row, with complements and chair handling.
		omplirTiquet(detallTiquet,true,utilitzarCadires);
	}
	
	/**
	 * Redraws the ticket row from the given line: group image, quantity × price, total or
	 * invitation text, discount, description, course icon, chair number and active complements.
	 * Every caller passes the field detallTiquet, which this parameter shadows. A false
	 * mostrarCadira hides the chair label. The label is also hidden whenever the global chair
	 * parameter is not "S".
	 */
	private void omplirTiquet(DetallTiquet detallTiquet,boolean mostrarComplements, boolean mostrarCadira)
	{
		Article article = detallTiquet.getArticle();
		ImageView ivImatge = (ImageView)findViewById(R.id.item_tiquet_ivImatge);
		TextView tvUnitats = (TextView)findViewById(R.id.item_tiquet_tvUnitats);
		TextView tvPreu = (TextView)findViewById(R.id.item_tiquet_tvPreu);
		TextView tvDte = (TextView)findViewById(R.id.item_tiquet_tvDte);
		TextView tvText = (TextView)findViewById(R.id.item_tiquet_tvText);
		TextView tvTotal = (TextView)findViewById(R.id.item_tiquet_tvTotal);
		ImageView ivOrdrePlat = (ImageView)findViewById(R.id.item_tiquet_ivOrdrePlat);
		TextView tvCadira = (TextView)findViewById(R.id.item_tiquet_tvCadira);
		LinearLayout llComplements = (LinearLayout)findViewById(R.id.item_tiquet_llComplements);

		if (!mostrarCadira) {
			tvCadira.setVisibility(View.GONE);
		}

		if(detallTiquet != null)
		{
			GrupTPV grupTPV = detallTiquet.getGrupTPV();
			// The group's image bytes are decoded to a bitmap. Without them the image view is
			// cleared, so an earlier image does not linger.
			if(grupTPV != null && grupTPV.getImatge() != null)
				ivImatge.setImageBitmap(BitmapFactory.decodeByteArray(grupTPV.getImatge(), 0, grupTPV.getImatge().length));
			else
				ivImatge.setImageBitmap(null);

	    	tvUnitats.setText(detallTiquet.getFmtQuantitat() + " x ");
			tvPreu.setText(detallTiquet.getFmtPreu());
			// An invited line shows the invitation text instead of a total, and this branch leaves
			// the discount text unchanged.
			if(detallTiquet.isInvitacio())
				tvTotal.setText(R.string.invitaci_);
			else
			{
				tvTotal.setText(new DecimalFormat("#,##0.00").format(detallTiquet.getTotal()));
				// The discount shows only when non-zero. For example, 10 renders as " - 10.00%",
				// with the decimal separator set by the default locale.
				if (detallTiquet.getDescompte().doubleValue() != 0.0)
					tvDte.setText(" - " + new DecimalFormat("##0.00").format(detallTiquet.getDescompte()) + "%");

				else
					tvDte.setText("");
			}
		}

		// The line's own description takes priority. When it is empty, the article's description
		// is used, then an empty text.
		if(detallTiquet.getDescripcio().length() != 0)
			tvText.setText(detallTiquet.getDescripcio());
		else if(article != null && article.getDescripcio() != null)
			tvText.setText(article.getDescripcio());
		else
			tvText.setText("");

		// Articles of type "A11" show no course icon. Otherwise courses 1 to 9 each get their own
		// icon, and any other value gets the generic one.
		if(article != null && "A11".equals(article.getTipus()))
		{
			ivOrdrePlat.setImageBitmap(null);
		}
		else
		{
			switch(detallTiquet.getOrdrePlat())
			{
			case 1:
				ivOrdrePlat.setImageResource(R.drawable.icona_plat1p);
				break;
			case 2:
				ivOrdrePlat.setImageResource(R.drawable.icona_plat2p);
				break;
			case 3:
				ivOrdrePlat.setImageResource(R.drawable.icona_plat3p);
				break;
			case 4:
				ivOrdrePlat.setImageResource(R.drawable.icona_plat4p);
				break;
			case 5:
				ivOrdrePlat.setImageResource(R.drawable.icona_plat5p);
				break;
			case 6:
				ivOrdrePlat.setImageResource(R.drawable.icona_plat6p);
				break;
			case 7:
				ivOrdrePlat.setImageResource(R.drawable.icona_plat7p);
				break;
			case 8:
				ivOrdrePlat.setImageResource(R.drawable.icona_plat8p);
				break;
			case 9:
				ivOrdrePlat.setImageResource(R.drawable.icona_plat9p);
				break;
			default:
				ivOrdrePlat.setImageResource(R.drawable.icona_platp);
				break;
			}
		}
		
		if (!"S".equals(Params.getInstance().getParamsPrigest().getUtilitzarCadires())) {
			tvCadira.setVisibility(View.GONE);
		} else {
			tvCadira.setText(detallTiquet.getOrdreCadira().toString());
		}
		
		// Complement views are removed before the list is rebuilt from the DAO, so repeated
		// redraws do not stack duplicates.
		llComplements.removeAllViews();
		if(mostrarComplements)
		{
			List<ComplementTiquet> complements = new ComplementTiquetDAO().list(detallTiquet.getId(), 0);
			for(ComplementTiquet complement : complements)
			{
				// Only complements with their state flag set are shown. A zero price change shows
				// the text in blue with no amount. Any other change shows both in red, with the
				// amount formatted for the line's quantity.
				if(complement.isEstat())
				{
					LinearLayout llComplement = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.item_tiquet_complement,null);
					Scaler.scaleLayout(this.getApplicationContext(),llComplement,false);
					TextView tvComplementText = (TextView)llComplement.findViewById(R.id.item_tiquet_complement_tvText);
					TextView tvIncrement = (TextView)llComplement.findViewById(R.id.item_tiquet_complement_tvIncrement);
					
					tvComplementText.setText(complement.getTextComplement());
					if (complement.getVariacioPreu().compareTo(new BigDecimal("0"))==0) {
						tvIncrement.setText("");
						tvComplementText.setTextColor(Color.rgb(0, 0, 255));
					} else {
						tvComplementText.setTextColor(Color.rgb(255, 0, 0));
						tvIncrement.setTextColor(Color.rgb(255, 0, 0));
						tvIncrement.setText(complement.getFmtVariacioPreu(detallTiquet.getQuantitat()));
					}
					
					
					llComplements.addView(llComplement);
				}
			}
		}
	}

	// Configura el teclat numèric per modificar el detall de la comanda
	protected void botonera(final boolean botoResta, final boolean botoPreu, final boolean botoDte, final boolean botoCadira)
	{
		// The flags cap what a key can ever enable. Discount, price and X, minus, and chair become
		// active only when their flag is true.
		Button button0 = (Button) findViewById(R.id.dialog_teclat_boto0); 
		Button button1 = (Button)findViewById(R.id.dialog_teclat_boto1); 
		Button button2 = (Button)findViewById(R.id.dialog_teclat_boto2); 
		Button button3 = (Button)findViewById(R.id.dialog_teclat_boto3); 
		Button button4 = (Button)findViewById(R.id.dialog_teclat_boto4);  
		Button button5 = (Button)findViewById(R.id.dialog_teclat_boto5); 
		Button button6 = (Button)findViewById(R.id.dialog_teclat_boto6); 
		Button button7 = (Button)findViewById(R.id.dialog_teclat_boto7); 
		Button button8 = (Button)findViewById(R.id.dialog_teclat_boto8); 
		Button button9 = (Button)findViewById(R.id.dialog_teclat_boto9); 
		Button buttonComa = (Button)findViewById(R.id.dialog_teclat_botoComa); 
		Button buttonBorrar = (Button)findViewById(R.id.dialog_teclat_botoBorrar);
		Button buttonResta = (Button)findViewById(R.id.dialog_teclat_botoRestar);
		Button buttonMulti = (Button)findViewById(R.id.dialog_teclat_botoMultiplicar);
		Button buttonDte = (Button)findViewById(R.id.dialog_teclat_boto_dte);
		Button buttonPlat = (Button)findViewById(R.id.dialog_teclat_botoPlat);
		Button buttonQuantitat = (Button)findViewById(R.id.dialog_teclat_botoQuantitat);
		Button buttonPreu = (Button)findViewById(R.id.dialog_teclat_botoPreu);
		Button buttonCadira = (Button)findViewById(R.id.dialog_teclat_botoCadira);
		Button buttonB1 = (Button)findViewById(R.id.dialog_teclat_B1);
		Button buttonB2 = (Button)findViewById(R.id.dialog_teclat_B2);
		Button buttonB4 = (Button)findViewById(R.id.dialog_teclat_B4);

		// In the start state every action key is disabled and greyed until a digit is typed. B1,
		// B2 and B4 get no listener here and stay disabled.
		buttonDte.setEnabled(false);
		buttonDte.setTextColor(Color.rgb(196, 196, 196));

		buttonPlat.setEnabled(false);
		buttonPlat.setTextColor(Color.rgb(196, 196, 196));

		buttonMulti.setEnabled(false);
		buttonMulti.setTextColor(Color.rgb(196, 196, 196));

		buttonQuantitat.setEnabled(false);
		buttonQuantitat.setTextColor(Color.rgb(196, 196, 196));

		buttonPreu.setEnabled(false);
		buttonPreu.setTextColor(Color.rgb(196, 196, 196));

		buttonResta.setEnabled(false);
		buttonResta.setTextColor(Color.rgb(196, 196, 196));

		// When chairs are not used, the chair key also has its label blanked.
		if (!botoCadira) {
			buttonCadira.setText("");
		}
		buttonCadira.setEnabled(false);
		buttonCadira.setTextColor(Color.rgb(196, 196, 196));

		buttonB1.setEnabled(false);
		buttonB1.setTextColor(Color.rgb(196, 196, 196));

		buttonB2.setEnabled(false);
		buttonB2.setTextColor(Color.rgb(196, 196, 196));

		buttonB4.setEnabled(false);
		buttonB4.setTextColor(Color.rgb(196, 196, 196));

		// One listener serves every key. Digits, comma, C, minus and X are told apart by the key's
		// text, and the action keys by view id. That is why the Plat key still works when
		// relabelled "=".
		View.OnClickListener listener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				TextView tv = (TextView)v;
				String stext = tv.getText().toString();
				int idv = tv.getId();

				// A "0" enables only the discount key, so 0 can be applied as a discount. It does
				// not wake the other action keys.
				if(stext.equals("0") && botoDte)
				{
					buttonDte.setEnabled(true);
					buttonDte.setTextColor(Color.rgb(255, 255, 255));
				}

				// The comparison is lexicographic. Single digits "1" to "9" pass, while "0", ",",
				// "-", "C", "X" and "=" fall outside.
				if (stext.compareTo("1")>=0 && stext.compareTo("9")<=0) 
				{
					if(botoDte)
					{
						buttonDte.setEnabled(true);
						buttonDte.setTextColor(Color.rgb(255, 255, 255));
					}

					buttonPlat.setEnabled(true);
						buttonPlat.setTextColor(Color.rgb(255, 255, 255));

						// X can be enabled only with the price permission and outside multiplier
						// mode.
						if (botoPreu && !multiplicador) {
							buttonMulti.setEnabled(true);
							buttonMulti.setTextColor(Color.rgb(255, 255, 255));
						}
						if (botoCadira) {
							buttonCadira.setEnabled(true);
							buttonCadira.setTextColor(Color.rgb(255, 255, 255));
						}
						buttonQuantitat.setEnabled(true);
						buttonQuantitat.setTextColor(Color.rgb(255, 255, 255));
						if (botoPreu){
							buttonPreu.setEnabled(true);
							buttonPreu.setTextColor(Color.rgb(255, 255, 255));
						}
						if (botoResta) {
							buttonResta.setEnabled(true);
							buttonResta.setTextColor(Color.rgb(255, 255, 255));
						}

										
					EditText pantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					// Normal typing appends digits, but a lone "0" is replaced: "0" then 7 gives
					// "7", and "7" then 5 gives "75".
					if(multiplicador == false) // en el moment de premer qualsevol d'aquests numeros (0-9),
												// no s'ha de cridar al multiplicador ni realitzar accions!!
					{
						//sino es multiplicador, ho fa be

						String text = pantalla.getText().toString();

						if (!text.equalsIgnoreCase("0"))
						{
							text = text + stext;
						}
						else
						{
							text=stext;
						}

						pantalla.setText(text);
						pantalla.invalidate();
					}
					else
					{

						String text = pantalla.getText().toString();

						// In multiplier mode the digit keys keep discount, quantity and price
						// disabled. The text is cut to the part before the "x".
						if(text.indexOf("x")>0){
							String[] divisio = text.split("x");


							text = divisio[0];

							buttonDte.setEnabled(false);
							buttonDte.setTextColor(Color.rgb(196, 196, 196));

							buttonQuantitat.setEnabled(false);
							buttonQuantitat.setTextColor(Color.rgb(196, 196, 196));

							buttonPreu.setEnabled(false);
							buttonPreu.setTextColor(Color.rgb(196, 196, 196));

						}
						// For the first digit after X, "3x" then 5 gives "3x5" and re-enables the
						// "=" (Plat) key and the chair key. When the part before the x is "0", the
						// display becomes just the digit.
						if (multi == true && pantalla.getText().toString().endsWith("x")) 
						{
							buttonPlat.setEnabled(true);
							if (botoCadira) {
								buttonCadira.setEnabled(true);
							}
							if (text.equalsIgnoreCase("0"))
							{
								multi = false; 
							}
							else
							{
								stext = text + "x" + stext;
								multi = false; 
							}

							pantalla.setText(stext);
							pantalla.invalidate();
						}
						else 
						{
							
							// Later digits in multiplier mode just append, so "3x5" then 0 gives
							// "3x50".
							String txt = pantalla.getText().toString();
							if (!txt.equalsIgnoreCase("0"))
							{
								txt =txt+stext;
							}
							else
							{ 
								txt = stext;
							}							
							pantalla.setText(txt);
							pantalla.invalidate();
						}


					}
				}
				else if (stext.equals("0")){
					EditText pantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String text = pantalla.getText().toString();

					// A "0" is not appended to a lone "0", so the display never gets leading
					// zeros.
					if (!text.equalsIgnoreCase("0"))
					{
						text = text + "0";
					}

					pantalla.setText(text);
					pantalla.invalidate();
				}
				else if (stext.equals(","))
				{
					EditText pantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String text = pantalla.getText().toString();

					// A comma goes after a lone "0", or once onto any non-empty text that has
					// none. "12," therefore stays unchanged, and so does "2,5x5", because its
					// first part already has a comma.
					if (text.equalsIgnoreCase("0"))
					{
						text=text+",";
					}
					else if (!text.equalsIgnoreCase(""))
					{
						if (text.indexOf(",")==-1)
						{
							text=text+",";
						}
					}

					pantalla.setText(text);
					pantalla.invalidate();
				}
				else if (stext.equals("C")) 
				{
					clear(botoCadira);
				}
				else if (stext.equals("-")) {
					EditText pantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String text = pantalla.getText().toString();
					// Minus toggles. With no "-" present one is prefixed, so "5" becomes "-5".
					// Otherwise every "-" in the text is removed.
					if (text.indexOf("-")==-1){text="-"+text;}else{
						text=text.replace("-","");
					}
					pantalla.setText(text);
					pantalla.invalidate();

				}
				else if (stext.equals("X"))
				{
					// X enters multiplier mode. The integer part before any comma becomes
					// numPrimer, or 0 if it cannot be parsed, and "x" is appended only once. For
					// example, "2,5" gives numPrimer 2 and display "2,5x". The Plat key becomes
					// "=" and stays disabled until a digit follows.
					EditText pantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String text = pantalla.getText().toString();

                    buttonDte.setEnabled(false);
                    buttonDte.setTextColor(Color.rgb(196, 196, 196));

                    buttonPlat.setText("=");
                    buttonPlat.setEnabled(false);
                    buttonPlat.setTextColor(Color.rgb(196, 196, 196));

                    buttonCadira.setEnabled(false);
					buttonCadira.setTextColor(Color.rgb(196, 196, 196));

					buttonQuantitat.setEnabled(false);
					buttonQuantitat.setTextColor(Color.rgb(196, 196, 196));
					buttonPreu.setEnabled(false);
					buttonPreu.setTextColor(Color.rgb(196, 196, 196));
					buttonMulti.setEnabled(false);
					buttonMulti.setTextColor(Color.rgb(196, 196, 196));

					if(text.indexOf(",")>0){
						String[] divisio = text.split(",");
						numPrimerString = divisio[0];
						try{
							numPrimer= Integer.parseInt(numPrimerString);
						}catch(Exception e){numPrimer=0;}
					}else{
						//multiplicador sense coma
						try{
							numPrimer= Integer.parseInt(text);
						}catch(Exception e){numPrimer=0;}
					}

					if(text.indexOf("x")==-1){
						text = text + "x";
						multi = true;
						multiplicador = true;
					}

					
					pantalla.setText(text);
					pantalla.invalidate();
				} else if (idv == R.id.dialog_teclat_botoPlat) {

					EditText pantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);

					String text = pantalla.getText().toString();

					// Outside multiplier mode, Plat sets the course from the integer part of the
					// display, clamped to 1–9. "12" gives 9, "0" or "-3" gives 1, "4,7" gives 4,
					// and unparseable text gives 1.
					if (text.length() != 0) {
						if (multiplicador == false) {
							if (text.indexOf(",") > 0) {
								String[] divisio = text.split(",");
								articleString = divisio[0];

								try {
									plat = Integer.parseInt(articleString);
								} catch (Exception e) { plat = 1; }

								if (plat > 9) {
									plat = 9;
								}
								if (plat <= 0) {
									plat = 1;
								}

								detallTiquet.setOrdrePlat(plat);
                                omplirTiquet(detallTiquet,true,botoCadira);
                                clear(botoCadira);
							} else {
								try {
									plat = Integer.parseInt(text);
								} catch (Exception e) { plat = 1; }

								if (plat > 9) {
									plat = 9;
								}
								if (plat <= 0) {
									plat = 1;
								}

								detallTiquet.setOrdrePlat(plat);
                                omplirTiquet(detallTiquet, true, botoCadira);
                                clear(botoCadira);
							}

						} else {

							// "=" sets the price from the digits after the x and the quantity from
							// numPrimer. For example, "3x12,5" sets quantity 3 and price 12.5, and
							// also clears the invitation flag.
							if (multiplicador == true) {

								if(text.indexOf("x")>0){
									String[] divisio = text.split("x");
									text = divisio[1];
								}

								//canviar text a preu
								text = text.replace(",",".");
								preuString = text;
								preu = new BigDecimal(preuString);
								detallTiquet.setQuantitat(new BigDecimal(numPrimer));
								detallTiquet.setPreu(preu);

                                detallTiquet.setInvitacio(false);
                                omplirTiquet(detallTiquet,true,botoCadira);
                                clear(botoCadira);
								

                            }
						}

					}
				}
				else if (idv == R.id.dialog_teclat_botoCadira) {

					EditText pantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);

					String text = pantalla.getText().toString();

					// The chair number is parsed the same way and clamped to 1–99, so "150" gives
					// 99 and "0" gives 1.
					if (text.length() != 0) {

							if (text.indexOf(",") > 0) {
								String[] divisio = text.split(",");
								articleString = divisio[0];

								try {
									cadira = Integer.parseInt(articleString);
								} catch (Exception e) { cadira = 1; }

								if (cadira > 99) {
									cadira = 99;
								}
								if (cadira <= 0) {
									cadira = 1;
								}

								detallTiquet.setOrdreCadira(cadira);
								omplirTiquet(detallTiquet,true,botoCadira);
								clear(botoCadira);
							} else {
								try {
									cadira = Integer.parseInt(text);
								} catch (Exception e) { cadira = 1; }

								if (cadira > 99) {
									cadira = 99;
								}
								if (cadira <= 0) {
									cadira = 1;
								}
								
								detallTiquet.setOrdreCadira(cadira);
                                omplirTiquet(detallTiquet, true, botoCadira);
                                clear(botoCadira);
							}

						
					}
				}
				else if (idv == R.id.dialog_teclat_botoQuantitat) {
					EditText pantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String text = pantalla.getText().toString();

					if (text.length() != 0) {

						// Quantity takes the part after any "x", changes the comma to a dot, and
						// rounds half up to three decimals, so "1,23456" becomes 1.235.
						if(text.indexOf("x")>0){
							String[] divisio = text.split("x");
							text = divisio[1];
						}
						quantitatString = text;
						quantitatString=quantitatString.replace(",",".");

						quantitat = new BigDecimal(quantitatString);
						quantitat = quantitat.setScale(3, RoundingMode.HALF_UP);

						detallTiquet.setQuantitat (quantitat);

						omplirTiquet(detallTiquet, true,botoCadira);
						clear(botoCadira);
					}

				}
				else if (idv == R.id.dialog_teclat_botoPreu) {
					EditText pantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String text = pantalla.getText().toString();

					if (text.length() != 0) {

						// Price is taken as typed, with no rounding, and setting it clears the
						// invitation flag.
						if(text.indexOf("x")>0){
							String[] divisio = text.split("x");
							text = divisio[1];
						}

						preuString = text;
						preuString=preuString.replace(",",".");
						preu = new BigDecimal(preuString);
						detallTiquet.setPreu(preu);
						detallTiquet.setInvitacio(false);
						omplirTiquet(detallTiquet, true,botoCadira);
						clear(botoCadira);
					}

				}
				else if (idv == R.id.dialog_teclat_boto_dte) {
					EditText pantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String text = pantalla.getText().toString();

					// The discount is the display value as typed, so "10" sets 10, which
					// omplirTiquet shows as a percentage. It also clears the invitation flag.
					if (text.length() != 0) {
						dteString = text;
						dteString = dteString.replace(",", ".");
						dte = new BigDecimal(dteString);
						detallTiquet.setDescompte(dte);
						detallTiquet.setInvitacio(false);
						omplirTiquet(detallTiquet, true,botoCadira);
						clear(botoCadira);
					}

				}
			}
			
		};
		// Every key shares the one listener. A disabled key receives no clicks until it is enabled
		// again.
		button0.setOnClickListener(listener);
		button1.setOnClickListener(listener);
		button2.setOnClickListener(listener);
		button3.setOnClickListener(listener);
		button4.setOnClickListener(listener);
		button5.setOnClickListener(listener);
		button6.setOnClickListener(listener);
		button7.setOnClickListener(listener);
		button8.setOnClickListener(listener);
		button9.setOnClickListener(listener);
		buttonComa.setOnClickListener(listener);
		buttonBorrar.setOnClickListener(listener);  
		buttonResta.setOnClickListener(listener);  
		buttonMulti.setOnClickListener(listener);
		buttonPlat.setOnClickListener(listener);
		buttonCadira.setOnClickListener(listener);
		buttonQuantitat.setOnClickListener(listener);
		buttonPreu.setOnClickListener(listener);
		buttonDte.setOnClickListener(listener);

	}
	
	/**
	 * Resets the keypad after each applied action. It sets the display to "0", leaves multiplier
	 * mode, restores the Plat label in place of "=", restores or blanks the chair label, and
	 * disables and greys the action keys. It does not touch the ticket line itself.
	 */
	private void clear(final boolean botoCadira) {
		Button buttonRestar = (Button) findViewById(R.id.dialog_teclat_botoRestar);
		Button buttonMultiplicar = (Button) findViewById(R.id.dialog_teclat_botoMultiplicar);
		Button buttonDte = (Button) findViewById(R.id.dialog_teclat_boto_dte);
		Button buttonPlat = (Button) findViewById(R.id.dialog_teclat_botoPlat);
		Button buttonCadira = (Button) findViewById(R.id.dialog_teclat_botoCadira);
		Button buttonQuantitat = (Button) findViewById(R.id.dialog_teclat_botoQuantitat);
		Button buttonPreu = (Button) findViewById(R.id.dialog_teclat_botoPreu);
		EditText pantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);

		numPrimerString=null;
		numPrimer=0;
		multiplicador=false;
		pantalla.setText("0");
		pantalla.invalidate();
		buttonDte.setEnabled(false);
		buttonDte.setTextColor(Color.rgb(196, 196, 196));
		buttonPlat.setText(R.string.plat);
		buttonPlat.setEnabled(false);
		buttonPlat.setTextColor(Color.rgb(196, 196, 196));

		if (!botoCadira) {
            buttonCadira.setText("");
        } else {
            buttonCadira.setText(R.string.cadira);
        }
		buttonCadira.setEnabled(false);
        buttonCadira.setTextColor(Color.rgb(196, 196, 196));

		buttonMultiplicar.setEnabled(false);
		buttonMultiplicar.setTextColor(Color.rgb(196, 196, 196));

		buttonQuantitat.setEnabled(false);
		buttonQuantitat.setTextColor(Color.rgb(196, 196, 196));

		buttonPreu.setEnabled(false);
		buttonPreu.setTextColor(Color.rgb(196, 196, 196));

		buttonRestar.setEnabled(false);
		buttonRestar.setTextColor(Color.rgb(196, 196, 196));
	}
}
