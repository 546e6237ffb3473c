package com.calrotec.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calrotec.flyingfeet.R;

import java.math.BigDecimal;

public class TeclatDialog extends Dialog {
	Context context;
	/**
	 * True once X has been pressed; Plat then reports onMultiArticle instead of onArticle.
	 */
	boolean multiplicador = false;
	/**
	 * True only between X and the next digit, so that digit starts a new number.
	 */
	boolean multi = false;
	String preuString;
	String articleString;
	String quantitatString;
	// *** para multiplicador
	String numPrimerString;
	Integer numPrimer;
	// ****
	Integer quantitat;
	Integer article;
	BigDecimal preu;

	/* El propi listener per als botons numericos i multiplicador */
	private OnBotoneraListener onBotoneraListener;

	public TeclatDialog(Context context) {
		super(context);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView; requesting a window feature afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // NO TITOL

		/* Posar la finestra del dialeg en el centre de pantalla */
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.y = 0;

		// Content must be set before botonera, which looks the buttons up by id.
		this.setContentView(R.layout.dialog_teclat);
		this.setCanceledOnTouchOutside(true);
		botonera();
		
		Scaler.scaleLayout(context, findViewById(R.id.dialeg_teclat_layout_root), false);
	}

	/*
	 * ************************************************************************ ** BOTONERA ******* ***** Aqui definimos los
	 * listeners *****
	 * *************************************************************************
	 */

	protected void botonera() {

		/* definir all botones */

		final Button botoCero = (Button) findViewById(R.id.dialog_teclat_boto0);
		final Button botoUno = (Button) findViewById(R.id.dialog_teclat_boto1);
		final Button botoDos = (Button) findViewById(R.id.dialog_teclat_boto2);
		final Button botoTres = (Button) findViewById(R.id.dialog_teclat_boto3);
		final Button botoCuatro = (Button) findViewById(R.id.dialog_teclat_boto4);
		final Button botoCinco = (Button) findViewById(R.id.dialog_teclat_boto5);
		final Button botoSeis = (Button) findViewById(R.id.dialog_teclat_boto6);
		final Button botoSiete = (Button) findViewById(R.id.dialog_teclat_boto7);
		final Button botoOcho = (Button) findViewById(R.id.dialog_teclat_boto8);
		final Button botoNueve = (Button) findViewById(R.id.dialog_teclat_boto9);
		final Button botoComa = (Button) findViewById(R.id.dialog_teclat_botoComa);
		final Button botoBorrar = (Button) findViewById(R.id.dialog_teclat_botoBorrar); /* Es el boton de BORRAR TODO en preus */
		final Button botoRestar = (Button) findViewById(R.id.dialog_teclat_botoRestar);
		final Button botoMultiplicar = (Button) findViewById(R.id.dialog_teclat_botoMultiplicar);
		final Button botoPlat = (Button) findViewById(R.id.dialog_teclat_botoPlat);
		final Button botoQuantitat = (Button) findViewById(R.id.dialog_teclat_botoQuantitat);
		final Button botoPreu = (Button) findViewById(R.id.dialog_teclat_botoPreu);

		/*
		 * Definim OnClickListener pels botons.
		 */

		final View.OnClickListener botonClickListener = new View.OnClickListener() {

			public void onClick(View v) {

				// Lógica botones de los numeros (sin dialogo de multiplicador)

				TextView boto = (TextView) v;
				String text = boto.getText().toString();
				int id = boto.getId();

				// String comparison, not numeric: the single labels 1 to 9 match, while "0", ",",
				// "-", "C" and "X" sort outside the range and reach the branches below.
				if ((text.compareTo("1") >= 0) && (text.compareTo("9") <= 0)) {

					EditText pantallaCalc = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					if (multiplicador != true) {

						String aux = pantallaCalc.getText().toString();
						String res = aux;
						// A lone "0" is replaced rather than extended, so "05" never forms.
						if (!aux.equalsIgnoreCase("0"))
							res += text;
						else
							res = text;
						pantallaCalc.setText(res);
						pantallaCalc.invalidate();
					} else {
						// After X the display still shows the multiplier, so the first digit
						// replaces it and later digits append.
						if (multi == true) {
							// pongo a false multi para permitir agregar digitos
							multi = false;

							String res = "";
							res += text;
							pantallaCalc.setText(res);
							pantallaCalc.invalidate();
						} else {

							String aux = pantallaCalc.getText().toString();
							String res = aux;
							if (!aux.equalsIgnoreCase("0"))
								res += text;
							else
								res = text;
							pantallaCalc.setText(res);
							pantallaCalc.invalidate();
						}
					}

				} else if (text.equals("0")) {

					EditText pantallaCalc = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);

					// Si numero entre 1 i 9 ok. Si numero es 0, ok. Pero si
					// primer
					// digito es 0 y apretamos otro digito... incorrecto!

					String aux = pantallaCalc.getText().toString();
					if (multi == true) {
						multi = false;
						aux = "0";
					}
					String res = aux;
					// Zero is not added to a lone "0", so "00" never forms; an empty display
					// becomes "0".
					if (!aux.equalsIgnoreCase("0"))
						res += "0";
					pantallaCalc.setText(res);
					pantallaCalc.invalidate();

				} else if (text.equals(",")) {

					EditText pantallaCalc = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);

					String aux = pantallaCalc.getText().toString();
					if (multi == true) {
						multi = false;
						aux = "0";
					}
					String res = aux;
					// After "0" the comma gives "0,"; an empty display gets none; otherwise it is
					// added only when no comma exists yet.
					if (aux.equalsIgnoreCase("0"))
						res += ",";
					else if (!aux.equalsIgnoreCase(""))
						if (aux.indexOf(",") == -1)
							res += ",";
					pantallaCalc.setText(res);
					pantallaCalc.invalidate();

				} 
				
				// Lógica botones de: C, Menos, X, Plat, Quantitat, Preu (sin dialogo de multi)
				else if (text.equals("C")) {

					EditText pantallaCalc = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String aux = pantallaCalc.getText().toString();

					/* borrar numero multiplicador */
					numPrimerString = null;
					// Resets the display and stored multiplier; the multiplicador and multi flags
					// keep their values.
					numPrimer = 0;
					pantallaCalc.setText("0");
					pantallaCalc.invalidate();

				} else if (text.equals("-")) {

					EditText pantallaCalc = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String aux = pantallaCalc.getText().toString();
					String res = aux;
					// Toggles the sign: adds a leading "-" if absent, otherwise removes every "-".
					if (aux.indexOf("-") == -1)
						res = "-" + aux;
					else
						res = aux.replace("-", "");
					pantallaCalc.setText(res);
					pantallaCalc.invalidate();

				} else if (text.equals("X")) {
					
					EditText pantallaCalc = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					
					String aux = pantallaCalc.getText().toString();
					String res = aux;
					
					/* Si hi ha coma, agafem nomes la part de l'esquerra com a multiplicador.
					 * Si no es pot parsejar, el multiplicador queda a 0. */
					if (aux.indexOf(",") > 0) {
						
						numPrimerString = aux.split(",")[0]; //cogemos solo el texto a la izquierda de la coma
						
						try {
							numPrimer = Integer.parseInt(numPrimerString);
						} catch (Exception e) {
							numPrimer = 0;
						}
						
					} else {
						
						try {
							numPrimer = Integer.parseInt(aux);
						} catch (Exception e) {
							numPrimer = 0;
						}
					}
					
					// Both flags are set even when parsing failed and numPrimer is 0.
					multi = true;
					multiplicador = true;
					pantallaCalc.setText(res);
					pantallaCalc.invalidate();
					
				} else if (id == R.id.dialog_teclat_botoPlat) {
					
					EditText pantallaCalc = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);

					String aux = pantallaCalc.getText().toString();
					String res = aux;
					
					/* Verificamos que aux no este vacia */ 
					
					if (res.length() != 0) {
						
						/* Verificamos si el multiplicador esta activo */
		
						if (multiplicador == false) {
		
							// Only the integer part names the article: "12,5" gives 12; a leading
							// comma or unparseable text gives 0.
							if (aux.indexOf(",") > 0) {
		
								articleString = aux.split(",")[0];
								
								try {
									article = Integer.parseInt(articleString);
								} catch (Exception e) {
									article = 0;
								}
								
								/* Escritura del listener */
								if (onBotoneraListener != null)
									onBotoneraListener.onArticle(article);
	
								// Closes even when no listener is set, so the value is then
								// dropped.
								dismiss();
	
							} else {
								
								try {
									article = Integer.parseInt(aux);
								} catch (Exception e) {
									article = 0;
								}
								
								/* Escritura del listener */
								if (onBotoneraListener != null)
									onBotoneraListener.onArticle(article);
	
								dismiss();
							}
		
						} else if (multiplicador == true) {

							// Decimal comma swapped for a point: "3,50" becomes 3.50. A lone "-" is
							// no number, so the click is ignored.
							preuString = aux.replace(",", ".");				
							try {
								preu = new BigDecimal(preuString);
							} catch (NumberFormatException e) {
								return;
							}
							
							/* Escritura del listener */
							if (onBotoneraListener != null)
								onBotoneraListener.onMultiArticle(numPrimer, preu);
	
							dismiss();
						}
						
					}
					
				} else if (id == R.id.dialog_teclat_botoQuantitat) {
					
					EditText pantallaCalc = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);

					String aux = pantallaCalc.getText().toString();
					String res = aux;
					
					/* Verificamos que aux no este vacia */ 
					if (res.length() != 0) {
						
						// Only the integer part is the quantity: "3,7" gives 3; unparseable text
						// gives 0.
						if (aux.indexOf(",") > 0) {
	
							quantitatString = aux.split(",")[0];
							
							try {
								quantitat = Integer.parseInt(quantitatString);
							} catch (Exception e) {
								quantitat = 0;
							}
							
							/* Escription del listener */
							if (onBotoneraListener != null)
								onBotoneraListener.onQuantitat(quantitat);
	
							dismiss();
	
						} else {
							
							try {
								quantitat = Integer.parseInt(aux);
							} catch (Exception e) {
								quantitat = 0;
							}
	
							/* Escription del listener */
							if (onBotoneraListener != null)
								onBotoneraListener.onQuantitat(quantitat);
	
							dismiss();
						}
						
					}
					
				} else if (id == R.id.dialog_teclat_botoPreu) {
					
					EditText pantallaCalc = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String aux = pantallaCalc.getText().toString();
					String res = aux;
					
					/* Verificamos que aux no este vacia */ 
					if (res.length() != 0) {

						// Decimal comma swapped for a point: "3,50" becomes 3.50. A lone "-" is no
						// number, so the click is ignored.
						preuString = aux.replace(",", ".");				
						try {
							preu = new BigDecimal(preuString);
						} catch (NumberFormatException e) {
							return;
						}

						/* Escription del listener */
						if (onBotoneraListener != null)
							onBotoneraListener.onPreu(preu);

						dismiss();
					}
				}
			}
		};

		/*** se asignan los onClickListener a todos los botones ***/

		botoCero.setOnClickListener(botonClickListener);
		botoUno.setOnClickListener(botonClickListener);
		botoDos.setOnClickListener(botonClickListener);
		botoTres.setOnClickListener(botonClickListener);
		botoCuatro.setOnClickListener(botonClickListener);
		botoCinco.setOnClickListener(botonClickListener);
		botoSeis.setOnClickListener(botonClickListener);
		botoSiete.setOnClickListener(botonClickListener);
		botoOcho.setOnClickListener(botonClickListener);
		botoNueve.setOnClickListener(botonClickListener);
		botoComa.setOnClickListener(botonClickListener);
		botoBorrar.setOnClickListener(botonClickListener);
		botoRestar.setOnClickListener(botonClickListener);
		botoMultiplicar.setOnClickListener(botonClickListener);
		botoPlat.setOnClickListener(botonClickListener);
		botoQuantitat.setOnClickListener(botonClickListener);
		botoPreu.setOnClickListener(botonClickListener);

	}

	/* Listener */
	public interface OnBotoneraListener {
		void onArticle(Integer article);

		void onQuantitat(Integer quantitat);

		void onPreu(BigDecimal preu);

		/**
		 * quantitat receives numPrimer, the whole part of the display when X was pressed.
		 */
		void onMultiArticle(Integer quantitat, BigDecimal preu);
	}

	/* Metode getter del objecte de tipus OnBotoneraListener */
	public OnBotoneraListener getOnBotoneraListener() {
		return onBotoneraListener;
	}

	/* Metode setter del objecte de tipus OnBotoneraListener */
	public void setOnBotoneraListener(OnBotoneraListener onBotoneraListener) {
		this.onBotoneraListener = onBotoneraListener;
	}
	
	
}
