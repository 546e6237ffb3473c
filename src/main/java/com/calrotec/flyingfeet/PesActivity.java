/*
 * Shows a numeric keypad for typing a weight for the ticket passed in the intent, and hands that
 * weight back to the calling activity. onCreate reads the "tiquet" extra, looks up its table and
 * fills in the table, dining-room and ticket-id labels. botonera greys out the function keys and
 * attaches one shared click listener. That listener builds the number as text in the display field
 * and, on the quantity key, returns it as the "pes" extra with RESULT_OK. clear resets the display
 * to "0" and greys the function keys again after the plate, seat, price and discount keys.
 */
package com.calrotec.flyingfeet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calrotec.flyingfeet.etc.Scaler;
import com.calrotec.flyingfeet.model.Menjador;
import com.calrotec.flyingfeet.model.Taula;
import com.calrotec.flyingfeet.model.TaulaDAO;
import com.calrotec.flyingfeet.model.Tiquet;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PesActivity extends Activity{

	/**
	 * Text forms of the last values parsed from the display, kept alongside their numeric fields
	 * below.
	 */
	String articleString;
	String quantitatString;
	String preuString;
	String numPrimerString;
	/**
	 * Last weight parsed by the quantity key, rounded to scale 3 before it is returned.
	 */
	BigDecimal quantitat;
	BigDecimal preu;
	Integer numPrimer;
	/**
	 * Set by the X key and reset by clear; while true, digit keys and the plate key treat the
	 * display as "first x second".
	 */
	boolean multiplicador = false;
	/**
	 * True only between an X press and the next digit 1–9, which is placed right after the "x".
	 */
	boolean multi = false;
	BigDecimal dte;
	String dteString;
	/**
	 * Plate number, clamped to 1–9 by the plate key; unparsable text gives 1.
	 */
	Integer plat;
	/**
	 * Seat number, clamped to 1–99 by the seat key; unparsable text gives 1.
	 */
	Integer cadira;
	/**
	 * Table found through TaulaDAO from the ticket's table id; may be null.
	 */
	private Taula taula;
	/**
	 * Ticket received in the "tiquet" extra of the starting intent.
	 */
	private Tiquet tiquet;
	private TextView tvNomTaula;
	private TextView tvNomMenjador;
	private TextView tvIdComanda;
	
/*	***************************************************************************************
					METODES 
*	***************************************************************************************/
	public static final int RESULT_ESBORRAT = -2;
	/**
	 * Builds the keypad, then fills the header labels from the ticket and its table.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pes);
		// With all four flags false, pressing a digit enables only the quantity key among the
		// function keys, so the screen works as a plain weight entry pad.
		botonera( false, false, false, false);
		Scaler.scaleLayout(getApplicationContext(), findViewById(R.id.pes_llMain),false);
		
		tiquet = (Tiquet)getIntent().getSerializableExtra("tiquet");
		// getIdTaula is called on the ticket here, so the intent must carry a "tiquet" extra.
		taula = new TaulaDAO().find(tiquet.getIdTaula());
		
		tvNomTaula = (TextView) findViewById(R.id.pes_tvNomTaula);
		tvNomMenjador = (TextView) findViewById(R.id.pes_tvNomMenjador);
		tvIdComanda = (TextView) findViewById(R.id.pes_tvIdComanda);
		
		// A missing table or dining room leaves the matching labels with their layout text.
		if (taula!=null) {
			tvNomTaula.setText(taula.getDescripcio());
			
			Menjador m = taula.getMenjador();
			
			if (m!=null) {
				tvNomMenjador.setText(m.getNom());
			}
			}
		if (tiquet!=null)
			tvIdComanda.setText(tiquet.getId().toString());
	
	}


	// *** ****** ************ ****** *** *** //
	// ================== BOTONERA PEl GUI ==== //
	// ********************************* ======= //
	protected void botonera(boolean botoResta, boolean botoPreu, boolean botoDte,
			boolean botoCadira) {

		// Looks up every keypad button, disables and greys the function keys, then wires one
		// listener to all of them. The four flags choose which function keys a digit press may
		// enable: resta for the minus key, preu for the price and multiply keys, dte for the
		// discount key, cadira for the seat key.
		Button boto0 = (Button) this.findViewById(R.id.dialog_teclat_boto0);
		Button boto1 = (Button) this.findViewById(R.id.dialog_teclat_boto1);
		Button boto2 = (Button) this.findViewById(R.id.dialog_teclat_boto2);
		Button boto3 = (Button) this.findViewById(R.id.dialog_teclat_boto3);
		Button boto4 = (Button) this.findViewById(R.id.dialog_teclat_boto4);
		Button boto5 = (Button) this.findViewById(R.id.dialog_teclat_boto5);
		Button boto6 = (Button) this.findViewById(R.id.dialog_teclat_boto6);
		Button boto7 = (Button) this.findViewById(R.id.dialog_teclat_boto7);
		Button boto8 = (Button) this.findViewById(R.id.dialog_teclat_boto8);
		Button boto9 = (Button) this.findViewById(R.id.dialog_teclat_boto9);
		Button botoComa = (Button) this.findViewById(R.id.dialog_teclat_botoComa);
		Button botoBorrar = (Button) this.findViewById(R.id.dialog_teclat_botoBorrar);
		Button buttonResta = (Button) this.findViewById(R.id.dialog_teclat_botoRestar);
		Button buttonMulti = (Button) this.findViewById(R.id.dialog_teclat_botoMultiplicar);
		Button botoDteView = (Button) this.findViewById(R.id.dialog_teclat_boto_dte);
		Button botoPlatView = (Button) this.findViewById(R.id.dialog_teclat_botoPlat);
		Button buttonQuantitat = (Button) this.findViewById(R.id.dialog_teclat_botoQuantitat);
		Button buttonPreu = (Button) this.findViewById(R.id.dialog_teclat_botoPreu);
		Button botoCadiraView = (Button) this.findViewById(R.id.dialog_teclat_botoCadira);
		Button botoB1 = (Button) this.findViewById(R.id.dialog_teclat_B1);
		Button botoB2 = (Button) this.findViewById(R.id.dialog_teclat_B2);
		Button botoB4 = (Button) this.findViewById(R.id.dialog_teclat_B4);
		// ************************************************************
		botoDteView.setEnabled(false);
		// Disabled keys are shown with grey text (196,196,196); enabled ones switch to white.
		botoDteView.setText("");
		botoDteView.setTextColor(Color.rgb(196, 196, 196));
		botoPlatView.setEnabled(false);
		botoPlatView.setText("");
		botoPlatView.setTextColor(Color.rgb(196, 196, 196));
		buttonMulti.setEnabled(false);
		buttonMulti.setText("");
		buttonMulti.setTextColor(Color.rgb(196, 196, 196));
		buttonQuantitat.setEnabled(false);
		buttonQuantitat.setText(R.string.pes);
		buttonQuantitat.setTextColor(Color.rgb(196, 196, 196));
		buttonPreu.setEnabled(false);
		buttonPreu.setText("");
		buttonPreu.setTextColor(Color.rgb(196, 196, 196));
		buttonResta.setEnabled(false);
		buttonResta.setText("");
		buttonResta.setTextColor(Color.rgb(196, 196, 196));
		// The seat key keeps its layout label only when seat entry is allowed; otherwise its label
		// is blanked.
		if (botoCadira == false) {
			botoCadiraView.setText("");
		}
		botoCadiraView.setEnabled(false);
		botoCadiraView.setTextColor(Color.rgb(196, 196, 196));
		botoB1.setEnabled(false);
		botoB1.setTextColor(Color.rgb(196, 196, 196));
		botoB2.setEnabled(false);
		botoB2.setTextColor(Color.rgb(196, 196, 196));
		botoB4.setEnabled(false);
		botoB4.setTextColor(Color.rgb(196, 196, 196));
		// ************************************************************
		final Button buttonDte = botoDteView;
		// Final copies so the anonymous listener below can capture these buttons.
		final Button buttonPlat = botoPlatView;
		final Button buttonCadira = botoCadiraView;
		// ************************************************************
		View.OnClickListener botoListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Keys are told apart first by their label text (digits, ",", "C", "-", "X") and
				// only then by view id, so the function keys, whose labels are blank or words,
				// reach the id-based branches further down.
				TextView boto = (TextView) v;
				String valorBoto = boto.getText().toString();
				int boto_id = boto.getId();
				// ** Si prems 0 ********************************* //
				if (valorBoto.equals("0")) {
					// Zero enables the discount key here; the digit itself is appended by the "0"
					// branch further down, because "0" is below "1" and fails the 1–9 test.
					if (botoDte == true) {
						buttonDte.setEnabled(true);
						buttonDte.setTextColor(Color.WHITE);
					}
				}

				// ** Si presiona el 1-9 ********************************* //
				if ( (( valorBoto.compareTo("1") >= 0 ) && ( valorBoto.compareTo("9") <= 0 )) ) {
					if (botoDte == true) {
						buttonDte.setEnabled(true);
						buttonDte.setTextColor(Color.WHITE);
					}
					// The quantity key is enabled on every digit; the other keys only when their
					// flag allows it.
					buttonPlat.setEnabled(false);
					buttonPlat.setTextColor(Color.WHITE);
					if ((botoPreu == true) && (multiplicador == false)) {
						buttonMulti.setEnabled(true);
						buttonMulti.setTextColor(Color.WHITE);
					}
					if (botoCadira == true) {
						buttonCadira.setEnabled(true);
						buttonCadira.setTextColor(Color.WHITE);
					}
					buttonQuantitat.setEnabled(true);
					buttonQuantitat.setTextColor(Color.WHITE);
					if (botoPreu == true) {
						buttonPreu.setEnabled(true);
						buttonPreu.setTextColor(Color.WHITE);
					}
					if (botoResta == true) {
						buttonResta.setEnabled(true);
						buttonResta.setTextColor(Color.WHITE);
					}
					
					
					
					EditText etPantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					// Plain entry: a lone "0" is replaced, anything else is appended, e.g. "0"
					// then 5 gives "5", then 3 gives "53".
					if (multiplicador == false) {
						
						String valor = etPantalla.getText().toString();
						if (valor.equalsIgnoreCase("0")) {
							valor = valorBoto;
						} else {
							valor = valor + valorBoto;
						}
						etPantalla.setText(valor);
						etPantalla.invalidate();
					} else if (multiplicador == true) {
						String valor = etPantalla.getText().toString();
						// Keeps only the part before "x" and greys the discount, quantity and
						// price keys, since a second operand is now being typed.
						if (valor.indexOf("x") > 0) {
							String[] split = valor.split("x");
							valor = split[0];

							buttonDte.setEnabled(false);
							buttonDte.setTextColor(Color.rgb(196, 196, 196));
							buttonQuantitat.setEnabled(false);
							buttonQuantitat.setTextColor(Color.rgb(196, 196, 196));
							buttonPreu.setEnabled(false);
							buttonPreu.setTextColor(Color.rgb(196, 196, 196));
						}

						// First digit after X: "6x" with 2 becomes "6" then "6x2", and multi is
						// cleared so later digits take the other path.
						if (multi == true) {
							buttonPlat.setEnabled(false);
							if (botoCadira == true) {
								buttonCadira.setEnabled(true);
							}
							
							if (valor.equalsIgnoreCase("0")) {
								valor = valorBoto;
							} else {
								valor = valor + "x" + valorBoto;
							}
							multi = false;
							etPantalla.setText(valor);
							etPantalla.invalidate();
						} else {
							
							// s'afegeix el dígit a tot el text de la pantalla
							valor = etPantalla.getText().toString();
							// Later digits reread the whole display, discarding the split above,
							// so "6x20" with 3 gives "6x203".
							if (valor.equalsIgnoreCase("0")) {
								valor = valorBoto;
							} else {
								valor = valor + valorBoto;
							}
							etPantalla.setText(valor);
							etPantalla.invalidate();
						}
					}
				} else if (valorBoto.equals("0")) {
					EditText etPantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String valor = etPantalla.getText().toString();
					if (valor.equalsIgnoreCase("0")) {
						// un sol zero a l'esquerra
					} else {
						valor = valor + "0";
					}
					etPantalla.setText(valor);
					etPantalla.invalidate();
				} else if (valorBoto.equals(",")) {
					// ************************************************************
					EditText etPantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String valor = etPantalla.getText().toString();
					// "0" becomes "0,", an empty display is left empty, and a second comma is
					// never added.
					if (valor.equalsIgnoreCase("0")) {
						valor = valor + ",";
					} else if (valor.equalsIgnoreCase("")) {
						// pantalla buida: no s'afegeix la coma
					} else {
						if (valor.indexOf(",") == -1) {
							valor = valor + ",";
						}
					}
					etPantalla.setText(valor);
					etPantalla.invalidate();
				} else if (valorBoto.equals("C")) {
					clear(botoCadira);
				} else if (valorBoto.equals("-")) {
					EditText etPantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String valor = etPantalla.getText().toString();
					// Toggles a leading minus: "5" gives "-5", and pressing again removes every
					// "-" and gives "5".
					if (valor.indexOf("-") == -1) {
						valor = "-" + valor;
					} else {
						valor = valor.replace("-", "");
					}
					etPantalla.setText(valor);
					etPantalla.invalidate();
				} else if (valorBoto.equals("X")) {
					EditText etPantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String valor = etPantalla.getText().toString();
					// ************************************************************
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
					// ************************************************************
					if (valor.indexOf(",") > 0) {
						String[] split = valor.split(",");
						numPrimerString = split[0];
						try {
							numPrimer = Integer.parseInt(numPrimerString);
						} catch (Exception e) {
							numPrimer = 0;
						}
					} else {
						try {
							numPrimer = Integer.parseInt(valor);
						} catch (Exception e) {
							numPrimer = 0;
						}
					}
					// The "x" is added only once; a second X press leaves the display unchanged
					// but still greys all function keys.
					if (valor.indexOf("x") == -1) {
						valor = valor + "x";
						multi = true;
						multiplicador = true;
					}

					etPantalla.setText(valor);
					etPantalla.invalidate();
				} else if (boto_id == R.id.dialog_teclat_botoPlat) {
					EditText etPantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String valor = etPantalla.getText().toString();
					// Without a multiplication the display is a plate number; with one, the text
					// after "x" is parsed as a price.
					if (valor.length() == 0) {
						// pantalla buida
					} else {
						if (multiplicador == false) {
							if (valor.indexOf(",") > 0) {
								String[] split = valor.split(",");
								articleString = split[0];

								try {
									plat = Integer.parseInt(articleString);
								} catch (Exception e) {
									plat = 1;
								}
								// Clamps the plate to 1–9, e.g. "12" gives 9 and "0" gives 1.
								if (plat > 9) {
									plat = 9;
								}
								if (plat <= 0) {
									plat = 1;
								}
								clear(botoCadira);
							} else {
								try {
									plat = Integer.parseInt(valor);
								} catch (Exception e) {
									plat = 1;
								}
								if (plat > 9) {
									plat = 9;
								}
								if (plat <= 0) {
									plat = 1;
								}
								clear(botoCadira);
							}
						}
						else if (multiplicador == true) {
							// talla "6,3,20x20.21"
							if (valor.indexOf("x") > 0) {
								// "6x20,21" keeps "20,21"; without an "x" the whole display is
								// used.
								String[] split = valor.split("x");
								valor = split[1];
							}
							// The display uses a comma as decimal mark, which BigDecimal needs as
							// a dot: "20,21" gives 20.21.
							preuString = valor.replace(",", ".");
							preu = new BigDecimal(preuString);
							clear(botoCadira);
						}
					}
				} else if (boto_id == R.id.dialog_teclat_botoCadira) {
					EditText etPantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String valor = etPantalla.getText().toString();
					if (valor.length() == 0) {
						// No hi ha càdira
					} else {
						// usuari intr cadira
						if (valor.indexOf(",") > 0) {
							String[] split = valor.split(",");
							articleString = split[0];
							try {
								cadira = Integer.parseInt(articleString);
							} catch (Exception e) {
								cadira = 1;
							}
							// Clamps the seat to 1–99, e.g. "150" gives 99 and "-3" gives 1.
							if (cadira > 99) {
								cadira = 99;
							}
							if (cadira <= 0) {
								cadira = 1;
							}
							clear(botoCadira);
						} else {
							try {
								cadira = Integer.parseInt(valor);
							} catch (Exception e) {cadira = 1;}
							if (cadira > 99) {
								cadira = 99;
							}
							if (cadira <= 0) {
								cadira = 1;
							}
							clear(botoCadira);
						}
					}
					// Procedim a INTRODUïR LA QUANTITAT
				} else if (boto_id == R.id.dialog_teclat_botoQuantitat) {
					EditText etPantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String valor = etPantalla.getText().toString();
					if (valor.length() == 0) {
						// pantalla buida
					} else {
						// si hi ha valor en els dos camps
						if (valor.indexOf("x") > 0) {
							// talla "6x20,20.21"
							String[] split = valor.split("x");
							// For "6x20,5" only "20,5", the part after "x", becomes the weight.
							valor = split[1];
						}
						// Comma to dot, so "2,5" parses as 2.5; a trailing comma such as "5,"
						// gives "5.", which BigDecimal also accepts as 5.
						quantitatString = valor.replace(",", ".");
						quantitat = new BigDecimal(quantitatString);
						// Rounds to three decimals: 2.5 gives 2.500 and 1.2345 gives 1.235.
						quantitat = quantitat.setScale(3, RoundingMode.HALF_UP);
						

						// toPlainString avoids exponent notation, so the caller receives text such
						// as "2.500"; finish closes the keypad right after.
						Intent resultat = new Intent();
						resultat.putExtra("pes", quantitat.toPlainString());
						setResult(RESULT_OK, resultat);
						finish();
					}
					// Procedim a INTRODUïR EL PREU
				} else if (boto_id == R.id.dialog_teclat_botoPreu) {
					EditText etPantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String valor = etPantalla.getText().toString();
					if (valor.length() == 0) {
						// pantalla buida
					} else {
						// si hi ha valor en els dos camps
						// talla "6x20,20.21"
						if (valor.indexOf("x") > 0) {
							String[] split = valor.split("x");
							valor = split[1];
						}
						preuString = valor.replace(",", ".");
						// The price is kept in this activity and the display is cleared; it is not
						// returned to the caller.
						preu = new BigDecimal(preuString);
						clear(botoCadira);
					}
					// Procedim a INTRODUïR EL % DE DTE
				} else if (boto_id == R.id.dialog_teclat_boto_dte) {
					EditText etPantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String valor = etPantalla.getText().toString();
					if (valor.length() == 0) {
						// pantalla buida
					} else {
						dteString = valor.replace(",", ".");
						// Discount percentage, e.g. "10,5" gives 10.5; the whole display is used,
						// with no "x" split.
						dte = new BigDecimal(dteString);
						clear(botoCadira);
					}
				}
			}
		};

		// B1, B2 and B4 get no listener; they stay disabled as set above.
		boto0.setOnClickListener(botoListener);
		boto1.setOnClickListener(botoListener);
		boto2.setOnClickListener(botoListener);
		boto3.setOnClickListener(botoListener);
		boto4.setOnClickListener(botoListener);
		boto5.setOnClickListener(botoListener);
		boto6.setOnClickListener(botoListener);
		boto7.setOnClickListener(botoListener);
		boto8.setOnClickListener(botoListener);
		boto9.setOnClickListener(botoListener);
		botoComa.setOnClickListener(botoListener);
		botoBorrar.setOnClickListener(botoListener);
		buttonResta.setOnClickListener(botoListener);
		buttonMulti.setOnClickListener(botoListener);
		buttonPlat.setOnClickListener(botoListener);
		buttonCadira.setOnClickListener(botoListener);
		buttonQuantitat.setOnClickListener(botoListener);
		buttonPreu.setOnClickListener(botoListener);
		buttonDte.setOnClickListener(botoListener);

	}
	// /////////////////////////////////////////////////////
	// ================ RESETEJA TOT =================== //
	// ///////////////////////////////////////////////////

	private void clear(boolean botoCadira) {

		// Puts the keypad back to its start state after a value is taken: clears the first-operand
		// fields and the multiplication flag, sets the display to "0" and disables and greys every
		// function key. The flag decides whether the seat key shows its label again.
		Button buttonResta = (Button) this.findViewById(R.id.dialog_teclat_botoRestar);
		Button buttonMulti = (Button) this.findViewById(R.id.dialog_teclat_botoMultiplicar);
		Button buttonDte = (Button) this.findViewById(R.id.dialog_teclat_boto_dte);
		Button buttonPlat = (Button) this.findViewById(R.id.dialog_teclat_botoPlat);
		Button buttonCadira = (Button) this.findViewById(R.id.dialog_teclat_botoCadira);
		Button buttonQuantitat = (Button) this.findViewById(R.id.dialog_teclat_botoQuantitat);
		Button buttonPreu = (Button) this.findViewById(R.id.dialog_teclat_botoPreu);

		EditText etPantalla = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
		@SuppressWarnings("unused")
		String valor = etPantalla.getText().toString();

		// reseteja les variables
		numPrimerString = null;
		// numPrimer becomes 0 and multiplicador false, so the next digit starts a plain number.
		numPrimer = 0;
		multiplicador = false;

		// A display of "0" makes the next digit replace it instead of being appended.
		etPantalla.setText("0");
		etPantalla.invalidate();
		// buttonDte
		buttonDte.setEnabled(false);
		buttonDte.setText("");
		buttonDte.setTextColor(Color.rgb(196, 196, 196));
		// buttonPlat
		buttonPlat.setText("");
		buttonPlat.setEnabled(false);
		buttonPlat.setTextColor(Color.rgb(196, 196, 196));
		// buttonCadira
		if (botoCadira == false) {
			buttonCadira.setText("");
		} else {
			buttonCadira.setText(R.string.cadira);
		}
		buttonCadira.setEnabled(false);
		buttonCadira.setTextColor(Color.rgb(196, 196, 196));
		// buttonMulti
		buttonMulti.setEnabled(false);
		buttonMulti.setTextColor(Color.rgb(196, 196, 196));
		// buttonQuantitat
		buttonQuantitat.setEnabled(false);
		buttonQuantitat.setTextColor(Color.rgb(196, 196, 196));
		// buttonPreu
		buttonPreu.setEnabled(false);
		buttonPreu.setTextColor(Color.rgb(196, 196, 196));
		// buttonResta
		buttonResta.setEnabled(false);
		buttonResta.setTextColor(Color.rgb(196, 196, 196));

	}


	
}
