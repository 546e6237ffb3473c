/*
 * Dialog that asks for a description and, when it is built with a non-null price, shows that price
 * rounded up to two decimals in an editable field. When the price is null, the field is hidden.
 * Accept dismisses the dialog with the canceled flag false. Cancel, the back key or any cancel()
 * call sets the flag to true. Callers read getDescripcio, getPreu and isCanceled once the dialog
 * has closed.
 */
package com.calrotec.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calrotec.flyingfeet.R;

import java.math.BigDecimal;

public class TexteDialog extends Dialog {

	private LinearLayout llMain;
	private EditText etDescripcio;
	private EditText etPreu;
	private Button btAcceptar;
	private Button btCancelar;
	/**
	 * Starts false, and Accept resets it to false.
	 */
	private boolean canceled;
	
	BigDecimal preu;

	private Context context;

	public TexteDialog(Context context, BigDecimal preu) {
		super(context);
		this.context = context;
		this.preu = preu;
	}

	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE); // NO TITOL
		this.setContentView(R.layout.dialog_texte);
		// Touching outside does not close it; the buttons or the back key set the canceled flag.
		this.setCanceledOnTouchOutside(false);

		llMain = (LinearLayout) findViewById(R.id.dialog_texte_llMain);
		
		etDescripcio = (EditText) findViewById(R.id.dialog_texte_etDescripcio);
		etPreu = (EditText) findViewById(R.id.dialog_texte_etPreu);
		btCancelar = (Button) findViewById(R.id.dialog_texte_btCancelar);
		btCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setCanceled(true);
				TexteDialog.this.cancel();
			}
		});
		btAcceptar = (Button) findViewById(R.id.dialog_texte_btAcceptar);
		btAcceptar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setCanceled(false);
				TexteDialog.this.dismiss();
			}
		});

		if (preu != null) {
			// ROUND_UP rounds away from zero: 3.141 shows as "3.15", and -3.141 as "-3.15".
			etPreu.setText(preu.setScale(2, BigDecimal.ROUND_UP).toPlainString());
		} else {
			etPreu.setVisibility(View.GONE);
		}
		
		Scaler.scaleLayout(context, llMain, false);
	}
	
	public String getDescripcio() {
		return etDescripcio.getText().toString();
	}

	/**
	 * Parses the field text directly, so a comma decimal such as "3,50" or an empty field makes
	 * the BigDecimal constructor throw, and 0.0 is returned instead.
	 */
	public BigDecimal getPreu() {
		try {
			return new BigDecimal(etPreu.getText().toString());
		} catch (Exception e) {
		}
		return new BigDecimal("0.0");
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	@Override
	public void cancel() {
		setCanceled(true);
		super.cancel();
	}
	
}
