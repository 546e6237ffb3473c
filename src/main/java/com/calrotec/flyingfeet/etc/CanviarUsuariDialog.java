/*
 * Lets the user hand a ticket over to another operator picked from a spinner that leaves out the
 * ticket's current operator. When NoPermisDAO finds a record for the current operator and 435, a
 * password field is shown, and the chosen operator's stored password must be typed before the
 * change goes through. On accept, ferCanvi registers the exchange and then rewrites and saves the
 * ticket's operator, and the dialog closes through cancel(). ItemAdapter draws each operator with
 * its toString() in the item_spinner layout, for both the closed and the dropdown spinner views.
 */
package com.calrotec.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrotec.flyingfeet.R;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;
import com.calrotec.flyingfeet.model.IntercanviDAO;
import com.calrotec.flyingfeet.model.NoPermisDAO;
import com.calrotec.flyingfeet.model.Operari;
import com.calrotec.flyingfeet.model.OperariDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import java.util.ArrayList;
import java.util.List;

public class CanviarUsuariDialog extends Dialog {

	Spinner spUsuaris;
	TextView tvContrasenya;
	EditText etContrasenya;
	Button btAcceptar;
	Button btCancelar;
	List<Operari> usuaris;
	List<Operari> usuarisTmp;
	DetallTiquetDAO dtDAO = new DetallTiquetDAO();
	Context context;
	Tiquet tiquet;
	List<DetallTiquet> detallsTiquet;
	Boolean sensePermis;
	Drawable ok;

	public CanviarUsuariDialog(Context context, Tiquet tiquet) {
		super(context);
		this.context = context;
		this.tiquet = tiquet;
		detallsTiquet = dtDAO.list(tiquet.getId());
		ok = getContext().getResources().getDrawable(R.drawable.icona_ok_verd);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_canviar_usuari);
		setTitle(R.string.canviar_operari);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		spUsuaris = (Spinner) findViewById(R.id.canviarUsuari_spUsuaris);
		tvContrasenya = (TextView) findViewById(R.id.canviarUsuari_tvContrasenya);
		etContrasenya = (EditText) findViewById(R.id.canviarUsuari_etContrasenya);
		btAcceptar = (Button) findViewById(R.id.canviarUsuari_btAcceptar);
		btCancelar = (Button) findViewById(R.id.canviarUsuari_btCancelar);
		
		
		// True when no record is found. The password row is then hidden and accept changes the
		// operator straight away; otherwise the typed password must match.
		sensePermis = new NoPermisDAO().find(Params.getInstance().getIdOperariActual(), 435) == null;
		
		
		if (sensePermis) {
			tvContrasenya.setVisibility(View.GONE);
			etContrasenya.setVisibility(View.GONE);
		} else {
			tvContrasenya.setVisibility(View.VISIBLE);
			etContrasenya.setVisibility(View.VISIBLE);		
		}
		
		// Every operator except the one already on the ticket goes into the spinner, so the ticket
		// can't be reassigned to its current operator.
		usuarisTmp = new OperariDAO().list();
		usuaris = new ArrayList<Operari>();
		for (Operari o : usuarisTmp) {
			if (!o.getIdOperari().equals(tiquet.getIdOperari())) usuaris.add(o);
		}
		ItemAdapter adapter = new ItemAdapter<Operari>(context, R.layout.item_spinner,usuaris);
		spUsuaris.setAdapter(adapter);
		
		/********************************
		 * GESTIÓ DELS EVENTS DELS CTLS *
		 ********************************/
		
		btAcceptar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Operari usuari = (Operari)spUsuaris.getSelectedItem();
				if (usuari == null) return;
				if (!sensePermis) {
					// Plain-text comparison with the selected operator's stored password. On a
					// mismatch only a message is shown and the dialog stays open, so the user can
					// try again.
					if (usuari.getContrasenya().equals(etContrasenya.getText().toString())) {
						ferCanvi(usuari);
						cancel();
					} else {
						Utils.missatge(CanviarUsuariDialog.this.getContext(), R.string.contrasenya_incorrecta_);
					}
				} else {

					ferCanvi(usuari);
					cancel();
				}
			}
		});
		
		btCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		
		
		// Sets the dialog width to 300 scaled through Scaler for the device, then scales the main
		// layout the same way.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = Scaler.scalePx(context, 300);
		getWindow().setAttributes(params);
		Scaler.scaleLayout(context, findViewById(R.id.canviarUsuari_llMain), false);
	}
	
	/**
	 * The exchange is recorded while the ticket still carries the previous operator id. Only after
	 * that is the id replaced and the ticket row updated.
	 */
	private void ferCanvi(Operari usuari) {
		//Registrem el canvi a la base de dades
		new IntercanviDAO().ordreCanviUsuari(tiquet, usuari.getIdOperari());
		//Canviem el preparador del tiquet actual
		tiquet.setIdOperari(usuari.getIdOperari());
		//Actualitzem la base de dades
		new TiquetDAO().update(tiquet);
	}
	
	/**
	 * Keeps its own reference to the list it was built with, so getView reads positions from that
	 * list, here the filtered operators.
	 */
	public class ItemAdapter<T> extends ArrayAdapter<T> {
		
		private Integer resId;
		private List<T> objects;

		public ItemAdapter(Context context, int resource, List<T> objects) {
			super(context, resource, objects);
			this.objects = objects;
			this.resId = resource;
		}
		
		/**
		 * Returning getView makes the open dropdown rows look the same as the closed spinner.
		 */
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getView(position, convertView, parent);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			
			// A recycled convertView was already scaled when it was first inflated, so only new
			// rows are inflated and scaled here.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(resId, null);
				Scaler.scaleLayout(context, v, false);
			}
			
			// The row shows item.toString() in item_spinner_text and is left unchanged if the item
			// is null or the layout lacks that view.
			T operari = objects.get(position);
			
			if (operari != null) {
				TextView tvText = (TextView)v.findViewById(R.id.item_spinner_text);
				if (tvText != null) {
					tvText.setText(operari.toString());
				}
			}
			
			return v;
		}
		
	}

}
