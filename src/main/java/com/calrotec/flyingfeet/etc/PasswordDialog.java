/*
 * Asks the current operator for a password in a dialog without a title. It shows the operator's
 * name above a text field. Acceptar closes it with canceled set to false, and Cancelar closes it
 * with canceled set to true. After it closes, the caller reads isCanceled and isOK, which compares
 * the typed text with the stored password.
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
import android.widget.TextView;

import com.calrotec.flyingfeet.R;
import com.calrotec.flyingfeet.model.Operari;
import com.calrotec.flyingfeet.model.OperariDAO;

public class PasswordDialog extends Dialog 
{
	private Context	context;
	private LinearLayout	llMain;
	private TextView		tvOperari;
	private EditText		etDescripcio;
	private Button 			btAcceptar;
	private Button 			btCancelar;
	/**
	 * Starts false. It changes only through the two buttons or setCanceled.
	 */
	private boolean			canceled;

	public PasswordDialog(Context context)
	{
		super(context);
		
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// No volem el titol de la finestra
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// El layout
		setContentView(R.layout.dialog_password);
		
		// No es pot clicar fora
		setCanceledOnTouchOutside(false);
		
   		/**********************************************************************************
   		 * Objectes
   		 **********************************************************************************/
		
		llMain = (LinearLayout) findViewById(R.id.dialog_password_llMain);
		tvOperari = (TextView) findViewById(R.id.dialog_password_tvOperari);
		etDescripcio = (EditText) findViewById(R.id.dialog_password_etDescripcio);
		
   		/**********************************************************************************
   		 * Botó cancel·lar
   		 **********************************************************************************/
		
		btCancelar = (Button) findViewById(R.id.dialog_password_btCancelar);
		btCancelar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					setCanceled(true);
					
					// Tanquem
					cancel();
				}
		});	
		
   		/**********************************************************************************
   		 * Botó acceptar
   		 **********************************************************************************/
		
		btAcceptar = (Button) findViewById(R.id.dialog_password_btAcceptar);
		btAcceptar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					setCanceled(false);
					
					// Tanquem
					dismiss();
				}
		});		
		
   		/**********************************************************************************
   		 * Inicialitzacions
   		 **********************************************************************************/	
		
		Operari operariActual = Params.getInstance().getOperariActual();
		// The name comes from Params.getOperariActual, which reads the p_idOperari key.
		tvOperari.setText(operariActual.getNom());
		
   		/**********************************************************************************
   		 * Escalat dels objectes
   		 **********************************************************************************/	

		Scaler.scaleLayout(context, llMain, false);
	}


	
	public String getDescripcio()
	{
		return etDescripcio.getText().toString();
	}
	
	/**
	 * Meaningful only after one of the two buttons has been pressed.
	 */
	public boolean isCanceled()
	{
		return canceled;
	}
	
	/**
	 * Call only after onCreate has run, because getDescripcio reads the text field that onCreate
	 * looks up.
	 */
	public boolean isOK()
	{
		// This reads pref_codi_usuari_actual, a different stored key from the one used for the
		// name shown in the dialog.
		Integer idOperari = Params.getInstance().getIdOperariActual();
		
		// Carreguem les dades de l'operari actual
		Operari operari = new OperariDAO().find(idOperari);

		// The match is exact and case-sensitive, with no trimming. If the stored password is
		// "1234", typing "1234" returns true, and " 1234" returns false.
		if (getDescripcio().equals(operari.getContrasenya()))
			return true;
		else
			return false;
	}	
	
	
	public void setCanceled(boolean canceled)
	{
		this.canceled = canceled;
	}
}
