/*
 * Lets the user pick the client of the ticket given by the optional "idTiquet" extra. The list is
 * reloaded from ClientDAO on every change to the filter text. Tapping a client, or pressing the
 * default button, stores that client on the ticket and closes the screen. The exit button closes
 * it with RESULT_CANCELED.
 */
package com.calrotec.flyingfeet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.model.Client;
import com.calrotec.flyingfeet.model.ClientDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import java.util.List;

public class ClientsActivity extends Activity {

	ListView lvClients;
	EditText etFiltre;
	Button btCancelar, btDefecte;
	
	List<Client> clients;
	Adapter clientsAdapter;

	Tiquet tiquet;
	Integer idTiquet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clients);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		
		idTiquet = (Integer) getIntent().getSerializableExtra("idTiquet");
		if (idTiquet != null) {
			tiquet = new TiquetDAO().find(idTiquet);
		}

		lvClients = (ListView) findViewById(R.id.clients_lvClients);

		// An empty filter loads the full client list.
		clients = new ClientDAO().list("");
		clientsAdapter = new Adapter(getApplicationContext());
		lvClients.setAdapter(clientsAdapter);

		etFiltre = (EditText) findViewById(R.id.clients_etFiltre);
		etFiltre.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Replaces the list the adapter reads through the outer field, so notifying the
				// adapter is enough to show the new results.
				clients = new ClientDAO().list(s.toString());

				clientsAdapter.notifyDataSetChanged();
			}
		});

		lvClients.setOnItemClickListener((parent,view,position,id) -> {
			
			Client c = clientsAdapter.getItem(position);
			if(tiquet != null){
				if(c != null){
					// The ticket is written, flagged as changed and set as Params' current ticket
					// only when the client differs. Choosing the client it already has, or having
					// no ticket, just closes the screen.
					if(!c.getId().equals(tiquet.getIdClient())){
						tiquet.setIdClient(c.getId());
						tiquet.setCanviClient(true);
						new TiquetDAO().persist(tiquet);
						Params.getInstance().setTiquetActual(tiquet);
					}
				}
			}
			
			finish();
		});


		btDefecte = (Button) findViewById(R.id.clients_btDefecte);
		btDefecte.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// The default client id comes from Params; if no client is found for it, the
				// ticket is left untouched.
				Client c = new ClientDAO().find(Params.getInstance().getClientTiquets());
				if(tiquet != null){
					if(c != null){
						if(!c.getId().equals(tiquet.getIdClient())){
							tiquet.setIdClient(c.getId());
							tiquet.setCanviClient(true);
							new TiquetDAO().persist(tiquet);
							Params.getInstance().setTiquetActual(tiquet);
						}
					}
				}
				
				finish();
			}
		});
		
		btCancelar = (Button) findViewById(R.id.clients_btSortir);
		btCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClientsActivity.this.setResult(RESULT_CANCELED);
				finish();
			}
		});

	}

	
	/**
	 * Reads the outer clients field on every call, so it always reflects the latest filter result.
	 */
	private class Adapter extends BaseAdapter {

		private final Context context;

		public Adapter(Context c) {
			context = c;
		}

		public int getCount() {
			return clients.size();
		}

		public Client getItem(int position) {
			return clients.get(position);
		}

		public long getItemId(int position) {
			return clients.get(position).getId();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.clients_item_llista, null);
			}
			
			String nom = clients.get(position).getNom();
			
			((TextView) view.findViewById(R.id.clients_item_tvNom)).setText(nom);
			
			return view;
		}
	}

}
