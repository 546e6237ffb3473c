package com.calrotec.flyingfeet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.calrotec.flyingfeet.model.NoPermisDAO;
import com.calrotec.flyingfeet.model.Taula;
import com.calrotec.flyingfeet.model.TaulaDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * TIQUET:
 * Activity per fraccionar el tiquet.
 */
public class FraccionarActivity extends Activity {
	
	private Integer idTiquet;
	private List<DetallTiquet> detallsTiquet;
	private List<DetallTiquet> detallsTiquetNou;
	private TiquetAdapter tiquetAdapter;
	private TiquetAdapter tiquetNouAdapter;
	private Tiquet tiquet;
	private Taula taula;
	private Tiquet tiquetNou;
	private Teclat9 t9;
	
	private TextView tvNomTaula;
	private TextView tvNomMenjador;
	private TextView tvIdComanda;
	private ListView lvTiquet;
	private ListView lvTiquetNou;
	private EditText etReferencia;
	private TextView tvTotalTiquetNou;
	private LinearLayout llT9;

	private Button btCancelar;
	private Button btImprimirComanda;
	private Button btCobrar;
	private Button btAcceptar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fraccionar);
		Scaler.scaleLayout(getApplicationContext(), findViewById(R.id.fraccionar_llMain), false);
		//-----------------------
		// Recupero el tiquet pare
		//-----------------------
		idTiquet = (Integer)this.getIntent().getSerializableExtra("idTiquet");
		tiquet = new TiquetDAO().find(idTiquet);
		taula = new TaulaDAO().find(tiquet.getIdTaula());
		//----------------
		// Unifico vistes
		//----------------
		tvNomTaula = (TextView)findViewById(R.id.fraccionar_tvNomTaula);
		tvNomMenjador = (TextView)findViewById(R.id.fraccionar_tvNomMenjador);
		tvIdComanda = (TextView)findViewById(R.id.fraccionar_tvIdComanda);
		lvTiquet = (ListView)findViewById(R.id.fraccionar_lvTiquet);
		lvTiquetNou = (ListView)findViewById(R.id.fraccionar_lvTiquet1);
		etReferencia = (EditText)findViewById(R.id.fraccionar_etReferencia);
		tvTotalTiquetNou = (TextView)findViewById(R.id.fraccionar_tvTotal1);
		llT9 = (LinearLayout) this.findViewById(R.id.fraccionar_llT9);
	    btCancelar = (Button)findViewById(R.id.fraccionar_btCancelar);
		btImprimirComanda = (Button)findViewById(R.id.fraccionar_btImprimirComanda);
		btCobrar = (Button)findViewById(R.id.fraccionar_btCobrar);
		btAcceptar = (Button)findViewById(R.id.fraccionar_btAcceptar);
		//--------------------
		// Listeners botons 
		//--------------------
		
		// Cancelar
		btCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the new ticket that onCreate stored, so cancelling leaves no empty split
				// ticket behind.
				new TiquetDAO().delete(tiquetNou, false, false, true, "FT");
				FraccionarActivity.this.finish();
			}
		});
		
		// Imprimir comanda
		btImprimirComanda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled at once so a double tap cannot save twice. It is turned
				// back on when nothing has been saved.
				btImprimirComanda.setEnabled(false);
				NoPermisDAO npDao = new NoPermisDAO();
				Integer idOperariActual = Params.getInstance().getIdOperariActual();
				if (detallsTiquetNou.size() != 0) {
					// imprimir ordre del tique (comanda)
					if (npDao.find(idOperariActual, 439) == null) {
						guardar();
						IntercanviDAO intercanviDAO = new IntercanviDAO();
						intercanviDAO.ordreImpressioTiquet(tiquet);
						finish();
					}
					else {
						Utils.missatge(FraccionarActivity.this, R.string.no_tens_perm_s_per_realitzar_aquesta_operaci_);
						btImprimirComanda.setEnabled(true);
					}
				}
				else {
					btImprimirComanda.setEnabled(true);
				}
			}
		});

		// Cobrar
		btCobrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btCobrar.setEnabled(false);
				if (detallsTiquetNou.size() != 0) {
					guardar();
					// cridar a cobrar
					Intent intent = new Intent(FraccionarActivity.this, CobrarActivity.class);
					// Payment opens on the new ticket's id, not the original's.
					intent.putExtra("idTiquet", tiquetNou.getId());
					FraccionarActivity.this.startActivityForResult(intent, 0);
					finish();
				}
				else {
					btCobrar.setEnabled(true);
				}
			}
		});
		
		// Acceptar
		btAcceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btAcceptar.setEnabled(false);
				// With no moved lines the screen stays open. Otherwise guardar runs before the
				// activity closes.
				if (detallsTiquetNou.size() != 0) {
					guardar();
					finish();
				}
				else {
					btAcceptar.setEnabled(true);
				}
			}
		});
		
		//-------------------------------
		// Adapters i inicialitzar dades
		//-------------------------------
		if (taula != null) {
			tvNomTaula.setText(taula.getDescripcio());
			Menjador menjador = taula.getMenjador();
			if (menjador != null) {
				tvNomMenjador.setText(menjador.getNom());
			}
		}
		if (tiquet != null) {
			tvIdComanda.setText(tiquet.getId().toString());
		}

		// Mostro el detall complet del tiquet original
		detallsTiquet = tiquet.getDetallsTiquet(true);
		tiquetAdapter = new TiquetAdapter(this, detallsTiquet);
		tiquetAdapter.setVeureComplements(true);
		tiquetAdapter.setVeureDesglosMenu(false);
		lvTiquet.setAdapter(tiquetAdapter);

		// Crear nou tiquet
		tiquetNou = new Tiquet();
		tiquetNou.setMultitiquet(true);
		tiquetNou.setIdTaula(tiquet.getIdTaula());
		tiquetNou.setEstat("O");
		tiquetNou.setIdOperari(tiquet.getIdOperari());
		tiquetNou.setIdTablet(Params.getInstance().getIdTablet());
		new TiquetDAO().persist(tiquetNou);
		detallsTiquetNou = new ArrayList<DetallTiquet>();
		tiquetNouAdapter = new TiquetAdapter(this, detallsTiquetNou);
		tiquetNouAdapter.setVeureComplements(true);
		tiquetNouAdapter.setVeureDesglosMenu(false);
		lvTiquetNou.setAdapter(tiquetNouAdapter);
		
		// Mostrar total
		if (tiquetNou != null) {
			tvTotalTiquetNou.setText(tiquetNou.getFmtTotal(detallsTiquetNou, false));
		}
		
		// Inicialitzo el t9 (teclat)
		t9 = new Teclat9(this);
		llT9.addView(t9.getView());
		
		//-----------------------------------
		// Listener clicks de l'item del lv
		//-----------------------------------
		
		// Moure a la dreta (llista) click llista tiquet original
		lvTiquet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mou returns -1 when nothing moved. Otherwise it returns the destination row to
				// scroll to.
				int posicioScroll = mou(detallsTiquet, detallsTiquetNou, position, true);
				if (posicioScroll >= 0) {
					Utils.scrollTo(lvTiquetNou, posicioScroll);
				}
			}
		});
		
		// Moure a l'esquerra (llista) click de la llista tiquet nou
		lvTiquetNou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int posicioScroll = mou(detallsTiquetNou, detallsTiquet, position, false);
				if (posicioScroll >= 0) {
					Utils.scrollTo(lvTiquet, posicioScroll);
				}
			}
		});
	}
	
	
	/**
	 * Moure detall d'una llista a l'altra.
	 * @param llistaOrigen Llista d'origen de detalls
	 * @param llistaDesti Llista de destí
	 * @param posicio	Indica la posició de l'item a moure
	 * @param dreta 		Indica si es mou cap a la dreta o a l'esquerra
	 * @return	Retorno posició scroll
	 */
	private int mou(List<DetallTiquet> llistaOrigen, List<DetallTiquet> llistaDesti, int posicio, boolean dreta) {
		// Obtinc el detall i la quantitat
		DetallTiquet detall = llistaOrigen.get(posicio);
		// Tinc una quant. a fraccionar ?
		BigDecimal quantitat;
		// Only a keypad value strictly between zero and the line's quantity splits the line. Zero,
		// or a value equal to or above it, moves the whole line. For example, with a line of 3, a
		// keypad value of 1 moves 1 and leaves 2, while 5 moves all 3.
		if (t9.getVal().compareTo(new BigDecimal("0.0")) != 0 && t9.getVal().compareTo(detall.getQuantitat()) < 0) {
			quantitat = t9.getVal();
		}
		else {
			quantitat = detall.getQuantitat();
		}
		
		// Si es mou cap a la dreta l'unic detall sencer, no canvio res
		if (dreta == true && llistaOrigen.size() == 1 && quantitat == detall.getQuantitat()) {
			return -1;
		}
		
		// Cerco coincidencia per id a la llista de destí
		int posicioScroll = 0;
		boolean trobat = false;
		for (DetallTiquet detallCerca : llistaDesti) {
			// Rows match by id, and two null ids count as equal. Repeated partial moves of one
			// line therefore add up in a single destination row instead of duplicating it.
			if (detallCerca.getId() == null ? detall.getId() == null : detallCerca.getId().equals(detall.getId())) {
				// S'ha trobat el detall per identificador (ID)
				detallCerca.setQuantitat(detallCerca.getQuantitat().add(quantitat));
				// Mostro el element a la llista
				posicioScroll = llistaDesti.indexOf(detallCerca);
				trobat = true;
				break;
			}
		}
		if (trobat == false) {
			// Afegir detall original a la llista de destí (el mateix identificador)
			DetallTiquet detallNou = detall.clone();
			detallNou.setQuantitat(quantitat);
			llistaDesti.add(detallNou);
			// Mostro el element a la llista
			posicioScroll = llistaDesti.size()-1;
		}
		
		// Actualitzar quantitat del detall a la llista d'origen
		if (quantitat == detall.getQuantitat()) {
			llistaOrigen.remove(posicio);
		}
		else {
			detall.setQuantitat(detall.getQuantitat().subtract(quantitat));
		}
		
		// Notificar adapters que les dades s'han canviat
		tiquetAdapter.notifyDataSetChanged();
		tiquetNouAdapter.notifyDataSetChanged();
		
		// Actualitzo totals
		tvTotalTiquetNou.setText(tiquetNou.getFmtTotal(detallsTiquetNou, false));
		
		// Reseteig 't9'
		t9.setVal(0);
		
		return posicioScroll;
	}
	
	
	/**
	 * Guardar
	 */
	private void guardar() {
		// Detalls del tiquet original tal com estan guardats
		List<DetallTiquet> detallsInicial = tiquet.getDetallsTiquet(true);
		List<DetallTiquet> detallsTiquetOriginal = detallsTiquet;
		
		// Inicialitzo DAOs
    	DetallTiquetDAO dtDao = new DetallTiquetDAO();
    	ComplementTiquetDAO ctDao = new ComplementTiquetDAO();
    	CombinatTiquetDAO clDao = new CombinatTiquetDAO();
 	    IntercanviDAO intercanviDAO = new IntercanviDAO();

		// 1) Per tots els detalls del tiquet nou (els moguts a la finestra)
		for (DetallTiquet detall : detallsTiquetNou) {
			
			// Obtenir clon del detall del tiquet important que no hi hagi identificador
			DetallTiquet detallNou = detall.clone();
			// The clone is stored as a new row of the new ticket. Ids and menu-parent links are
			// cleared here, while the original tablet id and detail id travel as separate persist
			// arguments.
			detallNou.setId(null);
			detallNou.setIdGestio(0);
			detallNou.setIdDetallTiquet(null);
	    	detallNou.setIdTiquet(tiquetNou.getId());
			detallNou.setIdLiniaMenuPare(null);
			detallNou.setIdMenuPareTablet(null);
			
			// Persistir detall
			dtDao.persist(tiquetNou, detallNou, false, false, "FT", "", tiquet, detall.getIdTablet(), detall.getIdDetallTiquet());
	    	
	    	// insereixo els combinats del plat
	    	if (!detallNou.getArticle().getTipus().equals("A11")) {
		    	// For lines that are not of type "A11", every combination is copied to the new row
		    	// together with its complements.
		    	List<CombinatTiquet> polCombinat = clDao.list(detall.getId());
		    	for (CombinatTiquet plat : polCombinat) {
		    		// The original combination id is kept before it is nulled, because the
		    		// complements are looked up by that id.
		    		Integer platId = plat.getId();
		    		plat.setId(null);
		    		plat.setIdTiquet(tiquetNou.getId());
		    		plat.setIdDetallTiquet(detallNou.getId());
		    		clDao.persist(plat);
		    		// Acabo de guardar el plat combinat, ara guardo els seus complements
		    		List<ComplementTiquet> complements = ctDao.list(detall.getId(), platId); // platId = id combinat
		    		for (ComplementTiquet complement : complements) {
		    			complement.setId(null);
		    			complement.setIdTiquet(tiquetNou.getId());
		    			complement.setIdDetallTiquet(detallNou.getId());
		    			complement.setIdCombinatTiquet(plat.getId());
		    			ctDao.persist(complement);
		    		}
		    	}
	    	}
	    	else {
	    		// Nomes afegeixo el polcombinat si el detall s'ha mogut sencer
	    		// (ja no es troba a la llista del tiquet original)
	    		DetallTiquet detallOriginal = buscar(detall, detallsTiquetOriginal);
	    		if (detallOriginal == null) {
	    	    	List<CombinatTiquet> polCombinat = clDao.list(detall.getId());
	    	    	for (CombinatTiquet plat : polCombinat) {
	    	    		plat.setId(null);
	    	    		plat.setIdTiquet(tiquetNou.getId());
	    	    		plat.setIdDetallTiquet(detallNou.getId());
	    	    		// Sempre i quan el plat tingui zero de variació de preu
	    	    		if (plat.getVariacioPreu().equals(BigDecimal.ZERO)) {
	    	    			clDao.persist(plat);
	    	    		}
	    	    	}
	    		}
	    	}
	    	
	    	// Passo els complements del detall
	    	if (!detallNou.getArticle().getTipus().equals("A11")) {
		    	List<ComplementTiquet> polComplement = ctDao.list3(detall.getId());
		    	for (ComplementTiquet complement : polComplement) {
		    		complement.setId(null);
		    		complement.setIdTiquet(tiquetNou.getId());
		    		complement.setIdDetallTiquet(detallNou.getId());
		    		ctDao.persist(complement);
		    	}
	    	}
	    	
	    	// Ordre de canvi del tiquet
	    	intercanviDAO.ordreCanviarTiquet(tiquetNou, detallNou, false, "FT", "", tiquet, detall.getIdTablet(), detall.getIdDetallTiquet());
	    	
	    	// Es un menu: desglossar les linies
	    	if (detallNou.getArticle().getTipus().equals("A11")) {
	    		// "A11" lines get their sub-lines rebuilt here instead of through the complement
	    		// copy above.
	    		UtilsMenu.fesLinies(tiquetNou, detallNou, true, false, "FT");
	    	}

		}
		
		
		// 2) Per tots els detalls guardats del tiquet original
        for (DetallTiquet detall : detallsInicial) { 
        	// Buscar si esta a la llista actual del tiquet original (id)
        	DetallTiquet detallCerca = buscar(detall, detallsTiquetOriginal);
        	// A stored line missing from the edited list moved whole, so it is deleted with its
        	// custom group. A changed quantity means a partial move, so the stored quantity is
        	// updated.
        	if (detallCerca == null) {
        		dtDao.delete(tiquet, detall, true, false, "FT", "", tiquetNou);
    			// Elimino si es esta el grup custom
    			if (detall.getIdCombinatTiquet() != null && detall.getIdCombinatTiquet() != 0) {
    				clDao.delete(detall.getIdCombinatTiquet());
    			}
        	}
        	else if (detall.getQuantitat().equals(detallCerca.getQuantitat())) {
        		// Si NO hi ha canvis
        	}
        	else {
        		// Actualitzar quant. detall original
        		detall.setQuantitat(detallCerca.getQuantitat());
        		dtDao.persist(tiquet, detall, true, false, "FT", "", tiquetNou, detall.getIdTablet(), detall.getIdDetallTiquet());
        		if (detall.getIdCombinatTiquet() != null && detall.getIdCombinatTiquet() != 0) {
        			CombinatTiquet ct = clDao.find(detall.getIdCombinatTiquet());
        			// intValue truncates, so a remaining quantity of 2.5 stores 2.
        			ct.setQuantitatMenu(detallCerca.getQuantitat().intValue());
        			clDao.persist(ct);
        		}
        	}
        }
	    
        
        // 3) Si algun detall del tiquet original s'ha quedat sense la linia de menu pare
        for (DetallTiquet detall : detallsTiquetOriginal) {
        		// Buscar si el pare encara existeix
        		if (detall.getIdLiniaMenuPare() != null && detall.getIdLiniaMenuPare() != 0 && detall.getPreu().compareTo(BigDecimal.ZERO) != 0) {
        			// Si no es troba eliminar referencia id pare
        			DetallTiquet detallCerca = dtDao.find(detall.getIdLiniaMenuPare());
        			if (detallCerca == null) {
        				detall.setIdLiniaMenuPare(null);
        				detall.setIdMenuPareTablet(null);
                		dtDao.persist(tiquet, detall, true, false, "FT", "", tiquetNou, detall.getIdTablet(), detall.getIdDetallTiquet());
        			}
        		}
        }

        
		// Si hi ha una referncia (text) la guardo
		if (etReferencia.getText() != null) {
			tiquetNou.setIdText(etReferencia.getText().toString());
			new TiquetDAO().persist(tiquetNou);
		}
        
	}
	
	
	/**
	 * Buscar detall i retornarlo
	 * @param detall	Detall al que es preten buscar el seu id a la llista
	 * @param detalls	Llista de detalls on es preten buscar un determinat id.
	 * @return DEtall trobat
	 */
	private DetallTiquet buscar(DetallTiquet detall, List<DetallTiquet> detalls) {
		// Every line in the list must have a non-null id. A null result means the line is no
		// longer in the list.
		for (DetallTiquet detallCerca : detalls) {
			if (detallCerca.getId().equals(detall.getId())) {
				return detallCerca;
			}
		}
		return null;
	}

	/**
	 * Si es fa BACK el que es l'element que no s'ha fet servir l'elimino
	 */
	@Override
	public void onBackPressed() {
		// si es fa back el que es l'element que no s'ha fet servir l'elimino
		new TiquetDAO().delete(tiquetNou, false, false, true, "FT");
		super.onBackPressed();
	}

}
