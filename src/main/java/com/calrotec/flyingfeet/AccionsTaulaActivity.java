/*
 * Shows the action menu for one order, loaded from its id extra. It loads the ticket and its
 * table, fills the header labels and wires each button to a dialog, a child activity or a direct
 * DAO call. Most actions first ask NoPermisDAO about the current operator and a numeric code, and
 * refuse with a message if a record is found. Cancelling a dialog, completing a direct action, or
 * returning from any child activity closes this screen. fraccionarPerAgrupacions splits the order
 * by chair into new tickets, copying each line with its combinats and complements and trimming the
 * original.
 */
package com.calrotec.flyingfeet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.calrotec.flyingfeet.etc.AjuntarTaulesDialog;
import com.calrotec.flyingfeet.etc.CanviarUsuariDialog;
import com.calrotec.flyingfeet.etc.DescomptesDialog;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.PassarPlatDialog;
import com.calrotec.flyingfeet.etc.Scaler;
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
import com.calrotec.flyingfeet.model.ParamsPrigest;
import com.calrotec.flyingfeet.model.Taula;
import com.calrotec.flyingfeet.model.TaulaDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AccionsTaulaActivity extends Activity {
	
	/**
	 * Loaded once in onCreate and shared by every click handler; the handlers read these objects
	 * without reloading them.
	 */
	private Taula taula;
	private Tiquet tiquet;
	private Integer idTiquet;
	private Button btTornar;
	private Button btPassarPlat;
	private Button btImprimirTiquet;
	private Button btFraccionarComanda;
	private Button btFraccionarComandaAgrupacions;
	private Button btCanviarTaula;
	private Button btCobrar;
	private Button btDte;
	private Button btEsborrar;
	private Button btAjuntarTaula;
	private Button btCanviarOperari;
	private Button btReimprimir;
	
	private TextView tvNomTaula;
	private TextView tvNomMenjador;
	private TextView tvIdComanda;
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_accions_taula);
        
        Scaler.scaleLayout(getApplicationContext(), findViewById(R.id.accions_taula_llMain), false);
    
        // The idTiquet extra must be an Integer; the table is then found through the ticket's
        // table id, so the ticket lookup has to succeed first.
        idTiquet=(Integer)getIntent().getSerializableExtra("idTiquet");
    	tiquet=new TiquetDAO().find(idTiquet);
    	taula=new TaulaDAO().find(tiquet.getIdTaula());
    	
    	tvNomTaula=(TextView) findViewById(R.id.accions_taula_tvNomTaula);
    	tvNomMenjador=(TextView) findViewById(R.id.accions_taula_tvNomMenjador);
    	tvIdComanda=(TextView) findViewById(R.id.accions_taula_tvIdComanda);

        btTornar=(Button) findViewById(R.id.accions_taula_btTornar);
        btPassarPlat=(Button) findViewById(R.id.accions_taula_btPassarPlat);
        btImprimirTiquet=(Button) findViewById(R.id.accions_taula_btImprimirTiquet);
        btFraccionarComanda=(Button) findViewById(R.id.accions_taula_btFraccionarComanda);
        btFraccionarComandaAgrupacions=(Button) findViewById(R.id.accions_taula_btFraccionarComandaAgrupacions);
        btCanviarTaula=(Button) findViewById(R.id.accions_taula_btCanviarTaula);
        btCobrar=(Button) findViewById(R.id.accions_taula_btCobrar);
        btDte=(Button) findViewById(R.id.accions_taula_btDte);
        btEsborrar=(Button) findViewById(R.id.accions_taula_btEsborrarTiquet);
        btAjuntarTaula=(Button) findViewById(R.id.accions_taula_btAjuntarTaula);
        btCanviarOperari=(Button) findViewById(R.id.accions_taula_btCanviarUsuari);
        btReimprimir=(Button) findViewById(R.id.accions_taula_btReimprimir);
        
		btTornar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}	        
		});
		

        btPassarPlat.setOnClickListener(new OnClickListener() {
    	  	@Override
    		public void onClick(View v) {
    	  		PassarPlatDialog d=new PassarPlatDialog(AccionsTaulaActivity.this,tiquet);
    	  		d.show();
    	  		// The listener is attached after show(); any cancel of the dialog closes this
    	  		// screen as well.
    	  		d.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
    		}
        });
       	// Disabled for tickets flagged as precomanda; printing, charging and reprinting use the
       	// same rule.
       	btPassarPlat.setEnabled(tiquet==null || !tiquet.isPrecomanda());
        
        btImprimirTiquet.setOnClickListener(new OnClickListener() {       
    	  	@Override
    		public void onClick(View v) {
    	  		NoPermisDAO noPermisDAO=new NoPermisDAO();
    	  		// A null result means the operator has no record for code 384, so printing goes
    	  		// ahead and the screen closes; otherwise a no-permission message is shown and the
    	  		// screen stays open.
    	  		if (noPermisDAO.find(Params.getInstance().getIdOperariActual(), 384)==null) {
		    	  	IntercanviDAO d=new IntercanviDAO();
		    	  	d.ordreImpressioTiquet(tiquet);
		    	  	finish();
    	  		}
    	    	else {
    	    		Utils.missatge(AccionsTaulaActivity.this, R.string.no_tens_perm_s_per_realitzar_aquesta_operaci_);
    	    	}
    		}
        });
   	  	btImprimirTiquet.setEnabled(tiquet==null || !tiquet.isPrecomanda());
        
        btFraccionarComanda.setOnClickListener(new OnClickListener() {
      		@Override
    		public void onClick(View v) {
      			Intent i=new Intent(AccionsTaulaActivity.this,FraccionarActivity.class);
      			// Only the ticket id is passed; returning from this activity reaches
      			// onActivityResult, which closes this screen.
      			i.putExtra("idTiquet",tiquet.getId());
      			AccionsTaulaActivity.this.startActivityForResult(i, 0);
      		}
        });
        
        btFraccionarComandaAgrupacions.setOnClickListener(new OnClickListener() {
      		@Override
    		public void onClick(View v) {
      			// The split runs synchronously on the UI thread, and the screen closes whether or
      			// not any ticket was created.
      			fraccionarPerAgrupacions();
      			finish();
      		}
        });
        
        btCanviarTaula.setOnClickListener(new OnClickListener() {
      		@Override
    		public void onClick(View v) {
      			//Si el tiquet a migrar té taules ajuntades, no es pot traspassar
      			boolean teTaulesAjuntades=new TaulaDAO().teTaulesAjuntades(tiquet.getTaula());
      			if (teTaulesAjuntades) {
      				Utils.missatge(AccionsTaulaActivity.this, R.string.no_es_pot_traspassar_una_taula_amb_altres_taules_ajuntades);
      				return;
      			}
      			NoPermisDAO noPermisDAO=new NoPermisDAO();
      			// Checked only after the joined-tables test passes; code 356 controls access to
      			// the table change.
      			if (noPermisDAO.find(Params.getInstance().getIdOperariActual(), 356)==null) {
	      			Intent i=new Intent(AccionsTaulaActivity.this,CanviarTaulaActivity.class);
	      			i.putExtra("idTiquet",tiquet.getId());
	      			AccionsTaulaActivity.this.startActivityForResult(i, 0);
      			}
		    	else {
		    		Utils.missatge(AccionsTaulaActivity.this, R.string.no_tens_perm_s_per_realitzar_aquesta_operaci_);
		    	}
      		}
        });
        
        btEsborrar.setOnClickListener(new OnClickListener() {
      		@Override
    		public void onClick(View v) {
      			boolean eliminar=false;
      			NoPermisDAO noPermisDAO=new NoPermisDAO();
    	    	Integer idOperari=Params.getInstance().getIdOperariActual();	        	
    	    	List<DetallTiquet>detalls=tiquet.getDetallsTiquet(false);
    	    	boolean teNp325=noPermisDAO.find(idOperari, 325)!=null;
    	    	boolean teNp316=noPermisDAO.find(idOperari, 316)!=null;
    	    	boolean teNp442=noPermisDAO.find(idOperari, 442)!=null;
    	    	//Comprovar permisos
				boolean teDetalls=detalls.size()>0;
    	    	// An order with no lines can always be deleted. With lines, deletion is refused if
    	    	// the operator has a 442 record, or has both 325 and 316, or has 316 while the
    	    	// ticket state is "C". For example, an operator with only a 325 record may delete.
    	    	if ((teDetalls && teNp442) || (teDetalls && teNp325 && teNp316) || (teDetalls && teNp316 && tiquet.getEstat().equals("C"))) {
    	    		Utils.missatge(AccionsTaulaActivity.this,R.string.no_tens_perm_s_per_realitzar_aquesta_operaci_);
    	    	} else {
    	    		eliminar=true;
    	    	}
    	    	if (eliminar) {
		            AlertDialog.Builder builder = new AlertDialog.Builder(AccionsTaulaActivity.this);
		            builder.setMessage(R.string.vol_esborrar_aquesta_comanda_);
		            builder.setPositiveButton(R.string.s_, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog,int id) {
		                	TiquetDAO tiquetDAO=new TiquetDAO();
		                	tiquetDAO.delete(tiquet,true,true,true,"");
		                    // The in-memory line list is cleared so the shared ticket object no
		                    // longer holds the removed lines before the screen closes.
		                    tiquet.setDetallsTiquet(null);
		                    finish();
		                }
		            });
		            // A null listener means the negative button only dismisses the dialog, leaving
		            // this screen open.
		            builder.setNegativeButton(R.string.cancel_lar, null);
		            AlertDialog dialog = builder.create();
		            dialog.show();

    	    	}
      		}
        });
        
        btCobrar.setOnClickListener(new OnClickListener() {
    		@Override
  			public void onClick(View v) {
    			boolean res=false;
    	  		NoPermisDAO noPermisDAO=new NoPermisDAO();
    	      	Integer idOperari=Params.getInstance().getIdOperariActual();	        	
    	    	// res becomes true only without a 394 record; the amount limit below is checked
    	    	// only after this passes.
    	    	if (noPermisDAO.find(idOperari, 394)==null) {
					res=true;
    	    	}
    	    	else {
    	    		Utils.missatge(AccionsTaulaActivity.this, R.string.no_tens_perm_s_per_realitzar_aquesta_operaci_);
    	    	}
    	    	if (res) {
					// Comprovació de l'import màxim del tiquet (PRIGEST)
					ParamsPrigest p=Params.getInstance().getParamsPrigest();
					if (p!=null) {
						if (p.getTiquetMaxImport()!=null) {
							// The limit applies only when it is positive. With a limit of 100 and
							// a total of 120.50, charging is refused; a null or zero limit skips
							// the check.
							if (p.getTiquetMaxImport().compareTo(BigDecimal.ZERO)>0 && p.getTiquetMaxImport().doubleValue()<tiquet.getTotal(true)) {
								res=false;
								Utils.missatge(AccionsTaulaActivity.this,R.string.import_tiquet_superior_a_parametre);
							}
						}
					}
    	    	}
    	    	if (res) {
    				Intent i=new Intent(AccionsTaulaActivity.this,CobrarActivity.class);
    	      		i.putExtra("idTiquet",tiquet.getId());
    	      		AccionsTaulaActivity.this.startActivityForResult(i, 0);
    	    	}
  			}
        });
        btCobrar.setEnabled(tiquet==null || !tiquet.isPrecomanda());
        
        btDte.setOnClickListener(new OnClickListener() {
    		@Override
  			public void onClick(View v) {
    			boolean res=true;
    			NoPermisDAO noPermisDAO=new NoPermisDAO();
    	    	Integer idOperari=Params.getInstance().getIdOperariActual();	        	
    	    	List<DetallTiquet>detalls=tiquet.getDetallsTiquet(false);
    	    	
    	    	
    	    	boolean teNp325=noPermisDAO.find(idOperari, 325)!=null;
    	    	boolean teNp316=noPermisDAO.find(idOperari, 316)!=null;
    	    	boolean teNp386=noPermisDAO.find(idOperari, 386)!=null;    		
    	    	//Comprovar permisos
				boolean teDetalls=detalls.size()>0;
    	    	// Same rule as deletion, with code 386 in place of 442; res starts true, so an
    	    	// empty order always reaches the discount dialog.
    	    	if ((teDetalls && teNp386) || (teDetalls && teNp325 && teNp316) || (teDetalls && teNp316 && tiquet.getEstat().equals("C"))) {
    	    		Utils.missatge(AccionsTaulaActivity.this,R.string.no_tens_perm_s_per_realitzar_aquesta_operaci_);
    	    		res=false;
    	    	}
    	    	if (res) {
		        	DescomptesDialog d=new DescomptesDialog(AccionsTaulaActivity.this, tiquet);
		    	  	d.show();
		    	  	d.setOnCancelListener(new OnCancelListener() {
	    	  			@Override
	    				public void onCancel(DialogInterface dialog) {
	    					finish();
	    				}
		    	  	});
    	    	}
  			}
        });
        
        btAjuntarTaula.setOnClickListener(new OnClickListener() {
        	@Override
  			public void onClick(View v) {
	        	// Joining is refused when the ticket's table already holds more than one ticket.
	        	if (tiquet.getTaula().getTiquetsTaula().size()>1) {
	        		Utils.missatge(AccionsTaulaActivity.this, R.string.no_es_pot_realitzar_per_tenir_varis_tiquets);
	        		return;
	        	}
	        	AjuntarTaulesDialog d=new AjuntarTaulesDialog(AccionsTaulaActivity.this,tiquet);
		  		d.show();
		  		d.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();						
					}
				});
        	}
        });
        
        btCanviarOperari.setOnClickListener(new OnClickListener() {
        	@Override
  			public void onClick(View v) {
        		CanviarUsuariDialog d=new CanviarUsuariDialog(AccionsTaulaActivity.this,tiquet);
        		d.show();
        		d.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();						
					}
				});
        	}
        });
        
        btReimprimir.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	NoPermisDAO noPermisDAO=new NoPermisDAO();
	        	// Code 438 controls the kitchen reprint order; on success the screen closes at
	        	// once.
	        	if (noPermisDAO.find(Params.getInstance().getIdOperariActual(), 438)==null) {
		        	IntercanviDAO i=new IntercanviDAO();
		        	i.ordreReimpressioCuina(tiquet);
		        	finish();
	        	}
	    	    else {
	    	    	Utils.missatge(AccionsTaulaActivity.this, R.string.no_tens_perm_s_per_realitzar_aquesta_operaci_);
	    	    }
	        }
        });
        btReimprimir.setEnabled(tiquet==null || !tiquet.isPrecomanda());
        
      	// Labels are filled only for a table, dining room and ticket that were found; otherwise
      	// they keep their layout text.
      	if (taula!=null) {
      		tvNomTaula.setText(taula.getDescripcio());
      		Menjador m=taula.getMenjador();
      		if (m!=null) {
      			tvNomMenjador.setText(m.getNom());
      		}
      	}
      	if (tiquet!=null) {
      		tvIdComanda.setText(tiquet.getId().toString());
      	}
        
 	}
	
	/**
	 * Gives every chair after the first chair that has lines its own new ticket. Chairs are
	 * scanned from 1 up to the highest ordreCadira, and the first chair found with lines stays on
	 * the original. For each later chair with lines, an open multi-ticket named after the chair is
	 * persisted and the chair's lines are copied into it. The original is then trimmed to the
	 * lines of the other chairs.
	 */
	private void fraccionarPerAgrupacions() {
		if (tiquet!=null) {
			boolean primer=true;
			Tiquet tiquetNou=null;
			List<DetallTiquet> detallsOriginals=tiquet.getDetallsTiquet(true);
			// nombreComensals counts how often the running maximum rises as lines are read in
			// order. Chairs 1,3,2 give ordreComensalMax 3 and nombreComensals 2, so the split
			// runs; chairs 3,1,2 give a count of 1, so it does not.
			int nombreComensals=0;
			int ordreComensalMax=0;
			for (DetallTiquet dt:tiquet.getDetallsTiquet()) {
				if (dt.getOrdreCadira()>ordreComensalMax) {
					ordreComensalMax=dt.getOrdreCadira();
					nombreComensals++;
				}
			}
			
			if (nombreComensals>1) {
				//Per cada comensal...
				List<DetallTiquet> detallsPrimerComensal=null;
				
				// A chair number with no lines still gets an iteration, but ok stays false, so no
				// ticket is created for it.
				for (int i=1;i<=ordreComensalMax;i++) {
					List<DetallTiquet> detallsNouComensal=new ArrayList<DetallTiquet>();
					List<DetallTiquet> auxDetalls=new ArrayList<DetallTiquet>();
					
					DetallTiquetDAO detallTiquetDAO=new DetallTiquetDAO();
					CombinatTiquetDAO combinatTiquetDAO=new CombinatTiquetDAO();
					ComplementTiquetDAO complementTiquetDAO=new ComplementTiquetDAO();
					IntercanviDAO intercanviDAO=new IntercanviDAO();
	
					boolean ok=false;
					//Separar els detalls d'aquest comensal de la resta
					
					for (DetallTiquet dt:tiquet.getDetallsTiquet()) {
						Log.d("Agrupacions",dt.getArticle().getDescripcio()+" - "+dt.getOrdreCadira());
						// The first chair match ever seen sets primer to false and breaks, so that
						// chair's lines stay on the original. For later chairs, matching lines go
						// to detallsNouComensal, and all other lines go to auxDetalls, the set the
						// original keeps.
						if (dt.getOrdreCadira()==i) {
							if (!primer) {
								ok=true;
								detallsNouComensal.add(dt);
							}
							else {
								primer=false;
								break;
							}							
						}
						else {
							auxDetalls.add(dt);
						}
					}
					
					
					if (ok) {

						// Table, operator and last kitchen course come from the original, and the
						// tablet id from the current params. The label is the cadira string plus
						// the chair number, e.g. the text followed by " 2" for chair 2.
						tiquetNou=new Tiquet();
						tiquetNou.setMultitiquet(true);
						tiquetNou.setIdTaula(tiquet.getIdTaula());
						tiquetNou.setEstat("O");
						tiquetNou.setIdOperari(tiquet.getIdOperari());
						tiquetNou.setIdTablet(Params.getInstance().getIdTablet());
						tiquetNou.setIdText(getString(R.string.cadira)+" "+i);
						tiquetNou.setUltimPlatCuina(tiquet.getUltimPlatCuina());
						
						// Persisted before any line, because the new ticket's id is written into
						// every copied line, combinat and complement.
						new TiquetDAO().persist(tiquetNou);
						
						//Afegir els detalls del comensal a la comanda nova
						
						for (DetallTiquet dt:detallsNouComensal) {
							
							// The clone's identifiers and menu-parent links are cleared so it is
							// stored as a new line of the new ticket; the source ticket, tablet
							// and detail id are still passed to persist.
							DetallTiquet dtAux=dt.clone();
							dtAux.setId(null);
							dtAux.setIdGestio(0);
							dtAux.setIdDetallTiquet(null);
							dtAux.setIdTiquet(tiquetNou.getId());
							dtAux.setIdLiniaMenuPare(null);
							dtAux.setIdMenuPareTablet(null);
							
	
							detallTiquetDAO.persist(tiquetNou, dtAux, false, false, 
									"FT", "", tiquet, dt.getIdTablet(), dt.getIdDetallTiquet());
							
							//Copiar el detall i els combinats
							if (!dtAux.getArticle().getTipus().equals("A11")) {
								// Combinats are listed by the source line's id, re-pointed at the
								// new ticket and at the copied line, which was persisted just
								// above, and saved as new rows.
								List<CombinatTiquet> combinats=combinatTiquetDAO.list(dt.getId());
								for (CombinatTiquet c:combinats) {
									// The old id is kept because setId(null) clears it before the
									// combinat's complements are listed; those complements are
									// then linked to the id the combinat has after persist.
									Integer idCombinatAnt=c.getId();
									c.setId(null);
									c.setIdTiquet(tiquetNou.getId());
									c.setIdDetallTiquet(dtAux.getId());
									combinatTiquetDAO.persist(c);
									List<ComplementTiquet> complements=complementTiquetDAO.list(dt.getId(), idCombinatAnt);	
									
									//Copiar els complements del combinat
									for (ComplementTiquet ct:complements) {
										ct.setId(null);
										ct.setIdTiquet(tiquetNou.getId());
										ct.setIdDetallTiquet(dtAux.getId());
										ct.setIdCombinatTiquet(c.getId());
										complementTiquetDAO.persist(ct);
									}
								}
								
							}
							else {
								//Cas especial: oferta, només es copien els combinats
								List<CombinatTiquet> combinats=combinatTiquetDAO.list(dt.getId());
								for (CombinatTiquet c:combinats) {
									c.setId(null);
									c.setIdTiquet(tiquetNou.getId());
									c.setIdDetallTiquet(dtAux.getId());
									combinatTiquetDAO.persist(c);
								}
								
							}
							
							//Copiar els complements del detall (excepte ofertes)
							if (!dtAux.getArticle().getTipus().equals("A11")) {
								// list3 on the source line's id gives the line's own complements;
								// these are copied like the combinat ones but without a combinat
								// link.
								List<ComplementTiquet> complements=complementTiquetDAO.list3(dt.getId());
								
								
								for (ComplementTiquet ct:complements) {
									ct.setId(null);
									ct.setIdTiquet(tiquetNou.getId());
									ct.setIdDetallTiquet(dtAux.getId());
									complementTiquetDAO.persist(ct);
								}								
							}
	
							//Crear la línia de l'ordre
							intercanviDAO.ordreCanviarTiquet(tiquetNou, dtAux, false, "FT", "", tiquet, dt.getIdTablet(
									), dt.getIdDetallTiquet());
	
							//Cas especial: les ofertes afegeixen el detall del menú
							if (dtAux.getArticle().getTipus().equals("A11")) {					
								// For A11 articles, the menu lines are built on the new ticket
								// after the order line has been recorded.
								UtilsMenu.fesLinies(tiquetNou, dtAux, true, false, "FG");
							}
							
						}
						
						//Treure de la comanda original els detalls traspassats i actualitzar les quantitats
						
						for (DetallTiquet dt:detallsOriginals) {
							// A line missing from auxDetalls has moved to the new ticket and is
							// deleted from the original, with tiquetNou passed as the other
							// ticket. A line still present but with a different quantity is saved
							// with that quantity.
							DetallTiquet dtaux=buscar(dt,auxDetalls);	
							if (dtaux==null) {
								detallTiquetDAO.delete(tiquet, dt, true, false, "FT", "", tiquetNou);	
							}
							else {
								if (!dt.getQuantitat().equals(dtaux.getQuantitat())) {
									dt.setQuantitat(dtaux.getQuantitat());
									detallTiquetDAO.persist(tiquet, dt, true, false, "FT", "", tiquetNou,dt.getIdTablet(), dt.getIdDetallTiquet());
									//Canviar la quantitat de menús del menú de combinats
									if (dt.getIdCombinatTiquet()!=null && dt.getIdCombinatTiquet()!=0) {
										CombinatTiquet ct=combinatTiquetDAO.find(dt.getIdCombinatTiquet());
										ct.setQuantitatMenu(dtaux.getQuantitat().intValue());
										combinatTiquetDAO.persist(ct);
									}
								}
							}
						}
						
						if (detallsPrimerComensal==null) {
							detallsPrimerComensal=auxDetalls;
						}
					}
				}
			}		
		}
	}

	/**
	 * Linear search by id that returns the list's own element, not the argument, or null when no
	 * id matches; each list element needs a non-null id because equals is called on it.
	 */
	private DetallTiquet buscar(DetallTiquet detall, List<DetallTiquet> detalls) {
		for (DetallTiquet dt:detalls) {
			if (dt.getId().equals(detall.getId())) {
				return dt;
			}
		}
		return null;
	}


	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result from a child activity, whatever the request or result code, closes this
		// screen too.
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
