/*
 * Lets the user move a ticket's dishes to another table, either into a new ticket or into an
 * existing ticket on that table. onCreate loads the ticket named by the "idTiquet" extra and
 * immediately persists an open placeholder ticket that copies its operator, table, diners, card
 * number, last kitchen dish and discount. Taps on either list call mou, which shifts quantity
 * between detallsTiquet (left, what stays) and detallsTiquetNou (right, what moves); both lists
 * are bound to adapters. Accept runs guardar to write the result. Cancel and Back delete the
 * placeholder instead.
 */
package com.calrotec.flyingfeet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Scaler;
import com.calrotec.flyingfeet.etc.Teclat9;
import com.calrotec.flyingfeet.etc.Utils;
import com.calrotec.flyingfeet.etc.UtilsMenu;
import com.calrotec.flyingfeet.model.CombinatTiquet;
import com.calrotec.flyingfeet.model.CombinatTiquetDAO;
import com.calrotec.flyingfeet.model.ComplementTiquet;
import com.calrotec.flyingfeet.model.ComplementTiquetDAO;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;
import com.calrotec.flyingfeet.model.IntercanviDAO;
import com.calrotec.flyingfeet.model.Menjador;
import com.calrotec.flyingfeet.model.MenjadorDAO;
import com.calrotec.flyingfeet.model.Taula;
import com.calrotec.flyingfeet.model.TaulaDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CanviarTaulaActivity extends Activity {

	ListView lvTiquet, lvTiquetNou;
	Integer idTiquet;
	TextView tvNomTaula,tvNomMenjador,tvIdComanda;
	Spinner spTaula, spTiquet, spMenjador;
	RadioButton rbNouTiquet, rbAfegirTiquet;
	Button btCancelar, btAcceptar, btTraspasTotal;
	LinearLayout llT9;

	Taula taula;
	Tiquet tiquet, tiquetNou; //Original i nou
	Tiquet tiquetSeleccionat; //Tiquet existent seleccionat per afegir-hi els plats

	List<Taula> taules;
	List<Tiquet> tiquets;
	List<Menjador> menjadors;
	
	List<DetallTiquet> detallsTiquet; //Configuració original
	List<DetallTiquet> detallsTiquetNou; //Configuració final
	
	TiquetAdapter tiquetAdapter,tiquetNouAdapter; //Adaptadors de les llistes
	
	Teclat9 t9;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canviar_taula);
        
        Scaler.scaleLayout(getApplicationContext(),findViewById(R.id.canviarTaula_llMain),false);
        
        // Nothing here checks idTiquet; the ticket lookup and the later tiquet.getDetallsTiquet
        // call both depend on it.
        idTiquet = (Integer) getIntent().getSerializableExtra("idTiquet");
        
        tiquet = new TiquetDAO().find(idTiquet);
        taula = new TaulaDAO().find(tiquet.getIdTaula());
        
        tvNomTaula = (TextView) findViewById(R.id.canviarTaula_tvNomTaula);
        tvNomMenjador = (TextView) findViewById(R.id.canviarTaula_tvNomMenjador);
        tvIdComanda = (TextView) findViewById(R.id.canviarTaula_tvIdComanda);
        
        lvTiquet = (ListView) findViewById(R.id.canviarTaula_lvTiquet);
        lvTiquetNou = (ListView) findViewById(R.id.canviarTaula_lvTiquet1);
        
        spMenjador = (Spinner) findViewById(R.id.canviarTaula_spMenjador);
        spTiquet = (Spinner) findViewById(R.id.canviarTaula_spTiquet);
        spTaula = (Spinner) findViewById(R.id.canviarTaula_spTaula);
        
        rbNouTiquet = (RadioButton) findViewById(R.id.canviarTaula_rbNou);
        rbAfegirTiquet = (RadioButton) findViewById(R.id.canviarTaula_rbAfegir);
        
        llT9 = (LinearLayout) findViewById(R.id.canviarTaula_llT9);
        
        btCancelar = (Button) findViewById(R.id.canviarTaula_btCancelar);
        btAcceptar = (Button) findViewById(R.id.canviarTaula_btAcceptar);
        btTraspasTotal = (Button) findViewById(R.id.canviarTaula_btTraspas);
        
        btCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TiquetDAO().delete(tiquetNou, false, false, true, "TT");
				finish();
			}
		});

        btAcceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Params.getInstance().setNouTiquetEnTraspas(rbNouTiquet.isChecked());
				// Evitem doble click
				btAcceptar.setEnabled(false);
				if(detallsTiquetNou.size() != 0) {
					guardar();
				} else {
					btAcceptar.setEnabled(true);
				}
			}
		});
		
		if(taula != null) {
			tvNomTaula.setText(taula.getDescripcio());
			Menjador me = taula.getMenjador();
			if(me != null) {
				tvNomMenjador.setText(me.getNom());
			}
		}
		if(tiquet != null) {
			tvIdComanda.setText(tiquet.getId().toString());
		}

		// The adapter wraps this same list object, so mou and the full-transfer button change it
		// in place and then only need notifyDataSetChanged.
		detallsTiquet = tiquet.getDetallsTiquet(false);
		tiquetAdapter = new TiquetAdapter(this,detallsTiquet);
		tiquetAdapter.setVeureComplements(false);
		lvTiquet.setAdapter(tiquetAdapter);
		
		menjadors = new MenjadorDAO().list();
        
		ItemAdapter<Menjador> adapter = new ItemAdapter<>(this,R.layout.item_spinner,menjadors);
		
		spMenjador.setAdapter(adapter);
		// Picking a dining room loads its tables without the ticket's current table and rebinds
		// the table spinner. Picking a table then loads that table's tickets and runs
		// comprovarTiquet.
		spMenjador.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				Menjador item = (Menjador) spMenjador.getSelectedItem();
				spMenjador.getSelectedItemPosition();
				
				taules = new TaulaDAO().list(item.getId());
				
				for (Taula t : taules) {
					if(t.getId().equals(tiquet.getIdTaula())) {
						// The break is required: removing from a list inside its for-each and then
						// continuing would throw ConcurrentModificationException.
						taules.remove(t);
						break;
					}
				}
				
				ItemAdapter<Taula> adapter = new ItemAdapter<>(CanviarTaulaActivity.this.getApplication(),R.layout.item_spinner,taules);
				
				spTaula.setAdapter(adapter);
		        
				spTaula.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						Taula item = (Taula) spTaula.getSelectedItem();
						tiquets = new TiquetDAO().list(item.getId());
						ItemAdapter<Tiquet> adapter = new ItemAdapter<>(CanviarTaulaActivity.this.getApplication(),R.layout.item_spinner,tiquets);
						spTiquet.setAdapter(adapter);
						comprovarTiquet();
					}
					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}
				});

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
		
		//Generem un Tiquet nou
		tiquetNou = new Tiquet();
		tiquetNou.setIdOperari(tiquet.getIdOperari());
		tiquetNou.setIdTaula(tiquet.getIdTaula());
		tiquetNou.setComensals(tiquet.getComensals());
		tiquetNou.setNumeroFitxa(tiquet.getNumeroFitxa());
		tiquetNou.setUltimPlatCuina(tiquet.getUltimPlatCuina());
		tiquetNou.setDte(tiquet.getDte());
		tiquetNou.setEstat("O");
		tiquetNou.setIdTablet(Params.getInstance().getIdTablet());
		// The placeholder gets an id now, so guardar can attach details to it and Cancel or Back
		// can delete it.
		new TiquetDAO().persist(tiquetNou);
		
		//Llista de plats en el nou tiquet, de moment buida
		detallsTiquetNou = new ArrayList<>();
		tiquetNouAdapter = new TiquetAdapter(this,detallsTiquetNou);
		tiquetNouAdapter.setVeureComplements(false);
		lvTiquetNou.setAdapter(tiquetNouAdapter);
		
		t9 = new Teclat9(this);
		llT9.addView(t9.getView());

		lvTiquet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int x = mou(detallsTiquet,detallsTiquetNou,position,true);
				if(x >= 0) {
					Utils.scrollTo(lvTiquetNou,x);
				}
			}
		});

		lvTiquetNou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int x = mou(detallsTiquetNou,detallsTiquet,position,false);
				if(x >= 0) {
					Utils.scrollTo(lvTiquet,x);
				}
			}
		});

		rbNouTiquet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// An existing ticket can only be chosen while "new ticket" is off.
				spTiquet.setEnabled(!isChecked);
			}
		});

		// This sets only whether the ticket spinner is enabled; the radio state is decided again
		// by the stored preference below.
		if (Params.getInstance().getParamsPrigest().getMultiTiquet()
				.equals("S")) {
			// Multi tiquet
			spTiquet.setEnabled(true);
			rbNouTiquet.setChecked(false);
		} else {
			// Tiquet unic
			spTiquet.setEnabled(false);
			rbNouTiquet.setChecked(false);
		}

		btTraspasTotal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<DetallTiquet> detallsTiquetEsquerre = detallsTiquet;
				List<DetallTiquet> detallsTiquetDreta = detallsTiquetNou;

				// With the left list empty, everything on the right comes back to the left.
				// Otherwise every left line is appended to the right and the left is cleared. For
				// example, left {A, B} and right {C} gives left {} and right {C, A, B}.
				if (detallsTiquet.size() < 1) {
					// TRASPASSAR
					for (DetallTiquet detallTiquet : detallsTiquetDreta) {
						detallsTiquet.add(detallTiquet);
					}
					detallsTiquetNou.clear();
				} else if (detallsTiquet.size() > 0) {
					// CONCENTRAR
					for (DetallTiquet diq : detallsTiquetEsquerre) {
						detallsTiquetNou.add(diq);
					}
					detallsTiquet.clear();
				}

				tiquetAdapter.notifyDataSetChanged();
				tiquetNouAdapter.notifyDataSetChanged();
			}
		});

		// Restores the last choice saved by Accept through setNouTiquetEnTraspas.
		if (Params.getInstance().isNouTiquetEnTraspas()) {
			rbNouTiquet.setChecked(true);
			rbAfegirTiquet.setChecked(false);
			spTiquet.setEnabled(false);
		} else {
			rbNouTiquet.setChecked(false);
			rbAfegirTiquet.setChecked(true);
		}
    }

	/**
	 * Moves one line at posicio from origen to desti and returns the line's index in desti so the
	 * caller can scroll there. The last argument is not read.
	 */
	private int mou(List<DetallTiquet> origen, List<DetallTiquet> desti, int posicio, boolean origen_detalls_tiquet) {

		int r = 0;
		
		DetallTiquet det = origen.get(posicio);
        
        BigDecimal cantitatAMoure;
        // A11 articles always move whole. For other lines, a non-zero keypad value smaller than
        // the line quantity moves just that amount. For example, with quantity 3, a keypad value
        // of 2 moves 2 and leaves 1; a value of 5 or 0 moves all 3.
        if(det.getArticle().getTipus().equals("A11")) {
        	cantitatAMoure = det.getQuantitat();
        } else {
        	if(t9.getVal().compareTo(new BigDecimal("0")) != 0) {
    			if(t9.getVal().compareTo(det.getQuantitat()) < 0) {
    				cantitatAMoure = t9.getVal();
    			} else {
    				cantitatAMoure = det.getQuantitat();
    			}
    		} else {
    			cantitatAMoure = det.getQuantitat();
    		}
        }
        
		//Article ja existeix al tiquet destí? 
		boolean found = false;
		// A line moved earlier, or moved back, is found by its detail id and has its quantity
		// increased instead of appearing twice.
		for (DetallTiquet dd : desti) {
			// Comparem l'identificador del detall
			if (dd.getId() == det.getId()) {
				dd.setQuantitat(dd.getQuantitat().add(cantitatAMoure));
				r = desti.indexOf(dd);
				found = true;
				break;
			}
		}

		if (!found) {
			// The clone carries the detail's id, so later moves of the same line merge with it and
			// buscar can match it.
			DetallTiquet dNou = det.clone();
			dNou.setQuantitat(cantitatAMoure);
			desti.add(dNou);
			r = desti.size() - 1;
		}

		// When the whole quantity moves, cantitatAMoure holds the detail's own quantity object and
		// the row is removed. Otherwise only the difference remains on it.
		if (cantitatAMoure == det.getQuantitat()) {
			origen.remove(posicio);
		} else {
			det.setQuantitat(det.getQuantitat().subtract(cantitatAMoure));
		}

		tiquetAdapter.notifyDataSetChanged();
		tiquetNouAdapter.notifyDataSetChanged();
		// Resets the keypad so the next tap moves a whole line unless a new amount is typed.
		t9.setVal(0);
		return r;
	}
	
	/**
	 * Mètode que persisteix en BBDD el nou estat del tiquet donat
	 */
	private void guardar() {
		// Re-reads the details from the ticket, which are the saved quantities, because the
		// in-memory left list has already been changed by the moves.
		List<DetallTiquet> detallsTiquetOriginals = tiquet.getDetallsTiquet(false);
		List<DetallTiquet> detallsTiquetEsquerre = detallsTiquet;
		List<DetallTiquet> detallsTiquetDreta = detallsTiquetNou;

		DetallTiquetDAO dao = new DetallTiquetDAO();
		ComplementTiquetDAO cdao = new ComplementTiquetDAO();
		CombinatTiquetDAO ctdao = new CombinatTiquetDAO();
		IntercanviDAO idao = new IntercanviDAO();

		Taula tO = new TaulaDAO().find(tiquet.getIdTaula());
		Taula tD = (Taula) spTaula.getSelectedItem();
		// With no destination table selected, nothing is written and Accept is enabled again.
		if (tD == null) {
			btAcceptar.setEnabled(true);
			return;
		}

		// Labels passed with each write: b0 reads "destination < origin" and b1 reads "origin >
		// destination".
		String b0 = tD.getDescripcio() + " < " + tO.getDescripcio();
		String b1 = tO.getDescripcio() + " > " + tD.getDescripcio();

		if (rbNouTiquet.isChecked()) {
			tiquetNou.setIdTaula(tD.getId());
			// tiquets holds the tickets of the selected table, so a non-empty list marks the new
			// ticket as one of several on that table.
			if(tiquets.size()>0) {
				tiquetNou.setMultitiquet(true);
			}
			new TiquetDAO().persist(tiquetNou);
		} else if (!rbNouTiquet.isChecked()) {
			// In add mode the placeholder is discarded and the ticket chosen in the spinner
			// becomes the target for everything below.
			new TiquetDAO().delete(tiquetNou, false, false, true, "TT");
			tiquetNou = (Tiquet) spTiquet.getSelectedItem();
		}

		// Primer afegim/modifiquem
		for (DetallTiquet diqDreta : detallsTiquetDreta) {

			// Only lines without a menu parent are copied; lines with a parent are skipped.
			if (diqDreta.getIdLiniaMenuPare() == null || diqDreta.getIdLiniaMenuPare() == 0) {
				//Clonem l'objecte persistit
				DetallTiquet nouDet = diqDreta.clone();
				// Clearing the id, gestio id and detail link makes the persist below insert a
				// fresh row owned by the target ticket. The source ids are still passed from
				// diqDreta.
				nouDet.setId(null);
				nouDet.setIdGestio(0);
				nouDet.setIdDetallTiquet(null);
				nouDet.setIdTiquet(tiquetNou.getId());

				dao.persist(tiquetNou, nouDet, false, false, "TT", b0, tiquet, diqDreta.getIdTablet(), diqDreta.getIdDetallTiquet());

				// Combinations are read by the source detail id and re-pointed to the new ticket
				// and detail. The old combination id is kept in id because persist gives comb a
				// new one, and complements are still looked up under the old id.
				List<CombinatTiquet> combs = ctdao.list(diqDreta.getId());
				for (CombinatTiquet comb : combs) {
					Integer id = comb.getId();
					comb.setId(null);
					comb.setIdTiquet(tiquetNou.getId());
					comb.setIdDetallTiquet(nouDet.getId());
					ctdao.persist(comb);

					List<ComplementTiquet> complements = cdao.list(diqDreta.getId(), id);
					for (ComplementTiquet comp : complements) {
						comp.setId(null);
						comp.setIdTiquet(tiquetNou.getId());
						comp.setIdDetallTiquet(nouDet.getId());
						comp.setIdCombinatTiquet(comb.getId());
						cdao.persist(comp);
					}
				}
				idao.ordreCanviarTiquet(tiquetNou, nouDet, false, "TT", b0, tiquet,	diqDreta.getIdTablet(), diqDreta.getIdDetallTiquet());

				// For A11 articles UtilsMenu.fesLinies is called on the new line with the target
				// ticket.
				if (nouDet.getArticle().getTipus().equals("A11")) {
					UtilsMenu.fesLinies(tiquetNou, nouDet, false, false,"TT");
				}
			}
		}

		// Segon esborrem
		for (DetallTiquet diqOriginal : detallsTiquetOriginals) {
			DetallTiquet diq = buscar(diqOriginal, detallsTiquetEsquerre);

			if (diq == null) {
				dao.delete(tiquet, diqOriginal, true, false, "TT", b1, tiquetNou);
			} else if (!diqOriginal.getQuantitat().equals(diq.getQuantitat())) {
				diqOriginal.setQuantitat(diq.getQuantitat());
				dao.persist(tiquet, diqOriginal, true, false, "TT", b0, tiquetNou, diqOriginal.getIdTablet(), diqOriginal.getIdDetallTiquet());
			}
		}

		// Si el tiquet esquerra s'ha quedat buit,
		// passem ordre de passar plat i esborrem el tiquet original
		if (detallsTiquet.size() < 1) {
			idao.ordrePassarPlat(tiquetNou, tiquet.getUltimPlatCuina(), false);
			new TiquetDAO().delete(tiquet, true, false, true, "TT");
		} else {
			// Aparquem el nou tiquet
			idao.ordreAparcarTiquet(tiquetNou);
		}

		// The print order carries "S" or "N" from the kitchen-print-on-transfer setting. finish is
		// called from both branches of this check.
		if (!tiquet.getIdTaula().equals(tiquetNou.getIdTaula())) {
			if (Params.getInstance().getParamsPrigest().getImpresCuinaTraspas().equals("S")) {
				idao.ordreImprimirTraspasTaula(tiquet, tiquetNou, "S");
				finish();
			} else {
				idao.ordreImprimirTraspasTaula(tiquet, tiquetNou, "N");
				finish();
			}
		}
	}
	
	/**
	 * Linear search by detail id; returns null when no entry in the list has that id.
	 */
	private DetallTiquet buscar(DetallTiquet detall, List<DetallTiquet> detallsTiquet) {
		for (DetallTiquet d : detallsTiquet) {
			if (d.getId().equals(detall.getId())) {
				return d;
			}
		}
		return null;
	}
	
	/**
	 * When the selected table has no tickets, the "add to existing" option is disabled and the
	 * screen is forced into new-ticket mode.
	 */
	private void comprovarTiquet() {
		tiquetSeleccionat = (Tiquet) spTiquet.getSelectedItem();
		
		//Validar si es pot afegir al tiquet o no
		if(tiquetSeleccionat==null) {
			rbAfegirTiquet.setEnabled(false);
			rbNouTiquet.setChecked(true);
			rbAfegirTiquet.setChecked(false);
			spTiquet.setEnabled(false);
		} else {
			rbAfegirTiquet.setEnabled(true);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Leaving without accepting removes the placeholder ticket created in onCreate.
		new TiquetDAO().delete(tiquetNou, false, false, true, "TT");
		super.onBackPressed();
	}

	/**
	 * Spinner adapter that shows each item's toString in item_spinner_text. It uses the same view
	 * for the closed spinner and for its drop-down.
	 */
	public class ItemAdapter<T> extends ArrayAdapter<T> {

		private final Integer resId;
			
		private final List<T> objects;

		public ItemAdapter(Context context, int resId, List<T> objects) {
			super(context, resId, objects);
			this.objects = objects;
			this.resId = resId;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, final ViewGroup parent) {
			return getView(position, convertView, parent);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Layouts are inflated and scaled only when there is no view to reuse; a reused view
			// is just given new text.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				//Utilitzem el XML predefinit
				convertView = inflater.inflate(resId, null);
				Scaler.scaleLayout(getApplicationContext(),convertView,false);
			}
			T objecte = objects.get(position);
			if (objecte != null) {
				//Utilitzem identificador comú
				TextView text = (TextView) convertView.findViewById(R.id.item_spinner_text);
				if (text != null) {
					text.setText(objecte.toString());
				}
			}
			return convertView;
		}
	}

}
