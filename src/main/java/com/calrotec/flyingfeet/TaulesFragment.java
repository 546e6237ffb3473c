/*
 * Shows the tables of one dining room at a time, either as a list backed by TaulesAdapter or as a
 * map bitmap drawn from each table's stored image, size and position, with one button per dining
 * room to switch rooms. Taps on a list row, a ticket or the map pass a chain of checks (joined
 * table, operator table assignment, ticket permission, optional password of another operator).
 * Once past them, the code either hands the table and ticket to the hosting OnTaulaListener or
 * opens AccionsTaulaActivity for the ticket. The fields taules, menjadorActual and taulesAdapter
 * are shared by all handlers and reloaded together by actualitzarMenjador, which also redraws the
 * map. Map clicks depend on the touch listener having stored relX and relY on the preceding press,
 * and on offX and offY from the last fesMapa run.
 */
package com.calrotec.flyingfeet;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrotec.flyingfeet.etc.AvisosDialog;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.PasswordDialog;
import com.calrotec.flyingfeet.etc.Scaler;
import com.calrotec.flyingfeet.etc.Sync;
import com.calrotec.flyingfeet.etc.TouchImageView;
import com.calrotec.flyingfeet.etc.Utils;
import com.calrotec.flyingfeet.model.IntercanviDAO;
import com.calrotec.flyingfeet.model.Menjador;
import com.calrotec.flyingfeet.model.MenjadorDAO;
import com.calrotec.flyingfeet.model.NoPermisDAO;
import com.calrotec.flyingfeet.model.Operari;
import com.calrotec.flyingfeet.model.OperariTaula;
import com.calrotec.flyingfeet.model.OperariTaulaDAO;
import com.calrotec.flyingfeet.model.Taula;
import com.calrotec.flyingfeet.model.TaulaDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TaulesFragment extends Fragment {
	private LinearLayout llTitol;
	private TextView tvTitol;
	private TextView tvTitolIdTablet;
	private LinearLayout llMenjadors;
	private ListView lvTaules;
	private TouchImageView tiMapa;
	/**
	 * All dining rooms, loaded once in onCreateView; their order fixes the button order and which
	 * room is the fallback (index 0).
	 */
	private List<Menjador> menjadors;
	/**
	 * Tables of menjadorActual; the list is replaced whenever the room changes or data is
	 * reloaded, and is read by fesMapa and buscarTaula.
	 */
	private List<Taula> taules;
	/**
	 * Room whose tables are shown; it stays null until onCreateView picks one after building the
	 * buttons, which happens before any button click can compare against it.
	 */
	private Menjador menjadorActual = null;
	private Menjador menjadorDefecte;
	/**
	 * Terminal setting; only a non-null positive id counts as configured, otherwise the first room
	 * in the list is used.
	 */
	private Integer idMenjadorDefecte;
	/**
	 * Button painted green for the shown room; on a room change the old one is turned white before
	 * the new one is painted.
	 */
	private Button btMenjadorActual = null;
	private Button btImprimirCuina = null;
	private Button btLlista = null;
	private Button btMapa = null;
	private TaulesAdapter taulesAdapter;
	private OnTaulaListener onTaulaListener;
	private View view =null;
	private Button btAvisos = null;
	private ImageButton btSync;
	private ProgressBar pbSync;
	/**
	 * Touch point in map bitmap pixels, written on each ACTION_DOWN by the touch listener and read
	 * afterwards by buscarTaula from the click and long-click handlers.
	 */
	int relX=0, relY=0;
	/**
	 * Shift added to table coordinates when drawing, set by fesMapa and reused by buscarTaula so
	 * hit tests line up with what was drawn.
	 */
	int offX = 0;
	int offY = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Recuperem un objecte inflater del context
		view = inflater.inflate(R.layout.fragment_taules, container, false);
		// Created once per view; it holds the fragment only weakly, so a sync finishing after the
		// fragment is gone is dropped.
		final TaulesFragment.SyncHandlerTiquets syncHandlerTiquets = new TaulesFragment.SyncHandlerTiquets(this);

		btSync = view.findViewById(R.id.taules_btSync);
		btSync.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long press only: the spinner is shown before the sync starts, and the handler
				// hides it again on end or error.
				pbSync.setVisibility(View.VISIBLE);
				Sync.tiquetsSync(syncHandlerTiquets);
				return true;
			}
		});

		pbSync = view.findViewById(R.id.taules_pbCarrega);
		pbSync.setIndeterminate(true);
		pbSync.setVisibility(ProgressBar.INVISIBLE);


		llTitol = view.findViewById(R.id.taules_llTitol);
		tvTitol = view.findViewById(R.id.taules_tvTitol);
		tvTitolIdTablet = view.findViewById(R.id.taules_tvTitolIdTablet);
		tvTitolIdTablet.setText("Id.: " + Params.getInstance().getIdTablet());

		//Obtenim el menjador per defecte configurat al terminal, si n'hi ha
		idMenjadorDefecte = Params.getInstance().getTerminalActual().getMenjadorDefecte();
		if (idMenjadorDefecte != null && idMenjadorDefecte > 0) {
			menjadorDefecte = new MenjadorDAO().find(idMenjadorDefecte);
		}

		llMenjadors = (LinearLayout)view.findViewById(R.id.taules_llMenjadors);
		//Obtenim un objecte DAO de menjadors, i fem una llista d'objectes de tipus Menjador amb tots els menjadors
		menjadors = new MenjadorDAO().list();


		//Recorrem tots els menjadors aconseguits i els mostrem a la vista
		for (int i=0; i < menjadors.size(); i++) {
			final Menjador menjador = menjadors.get(i);

			//Creem un botó per a cada menjador, l'amplada complirà el wrap_content i l'altura el match_parent,
			//el pes de cada botó farà que s'incrementi uniformement per a tots els botons
			Button bt = new Button(getActivity());
			bt.setBackgroundResource(R.drawable.sel_button);
			bt.setText(menjador.getNom());

			//Menjador per defecte, si s'ha configurat un al terminal, o el primer de la llista
			if ((menjadorDefecte == null && i == 0) || (menjadorDefecte != null && menjadorDefecte.getId().equals(menjador.getId()))) {
				bt.setTextColor(Color.rgb(114, 240, 55));
				btMenjadorActual = bt;
			} else {
				bt.setTextColor(Color.WHITE);
			}
			bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);


			//Cada vegada que cliquem sobre un botó canviem el menjador actual i mostrem les seves taules
			bt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View btn) {

					// Clicking the room already shown does nothing; otherwise the table list,
					// adapter and map are reloaded before the highlight moves to this button.
					if (!menjadorActual.getId().equals(menjador.getId())) {
						menjadorActual = menjador;
						tvTitol.setText(menjador.getNom());
						taules = new TaulaDAO().list(menjadorActual.getId());
						taulesAdapter.setTaules(taules);
						fesMapa();
						btMenjadorActual.setTextColor(Color.WHITE);
						Button bt = (Button)btn;
						bt.setTextColor(Color.rgb(114, 240, 55));
						btMenjadorActual = bt;
					}
				}
			});

			//Creem l'estructura de pes igual 1, d'aquesta forma podrem fer que cada botó tingui un increment uniforme en la seva amplada
			LinearLayout.LayoutParams btLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);

			//Distància entre els diferents botons i l'anterior
			if (i == 0) {
				btLayoutParam.setMargins(0, 0, 0, 0);
			} else {
				btLayoutParam.setMargins(5, 0, 0, 0);
			}

			//Afegim el botó al layout llMenjadors
			llMenjadors.addView(bt, btLayoutParam);
		}

		//Preparem el llistat de taules
		lvTaules = (ListView)view.findViewById(R.id.taules_lvTaules);

		//Obtenim un objecte DAO de taules, i fem una llista d'objectes de tipus Taula amb les taules del menjador actual
		if (menjadors.size() > 0) {
			// A room kept from an earlier view creation is reused; otherwise the default room wins
			// over the first one, matching the button highlighted above.
			if (menjadorActual == null) {
				if (menjadorDefecte != null) {
					menjadorActual = menjadorDefecte;
				} else {
					menjadorActual = menjadors.get(0);
				}
			}
			taules = new TaulaDAO().list(menjadorActual.getId());
			tvTitol.setText(menjadorActual.getNom());
		} else {
			taules = new ArrayList<Taula>();
			tvTitol.setText("");
		}

		//Rebem notificacions en el fragment quan cliquem sobre un tiquet
		taulesAdapter = new TaulesAdapter(getActivity(), taules);
		// Tapping a ticket inside a row runs the checks in order: a blocked ticket stops with a
		// message, then table assignment, then ticket permission, each showing its own message on
		// refusal; only then is a password asked or the action screen opened.
		taulesAdapter.setOnTiquetListener(new TaulesAdapter.OnTiquetListener() {
			@Override
			public void onTiquet(final Tiquet tiquet) {

				if (tiquet.isBloquejat()) {
					Utils.missatge(getActivity(), R.string.bloquejat);
					return;
				}

				if (!permisTaula(tiquet.getTaula())) {
					return;
				}

				if (!permisTiquet(tiquet)) {
					return;
				}

				// When another operator's password is required, the action screen opens only from
				// the dismiss callback and only if the dialog was neither cancelled nor rejected;
				// requestCode 0 brings the return back to onActivityResult.
				if (calDemanarContrasenya(tiquet)) {
					final PasswordDialog pass = new PasswordDialog(getContext());
					pass.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if ((!pass.isCanceled()) && pass.isOK()) {
								Intent intentConfirmat = new Intent(getActivity(), AccionsTaulaActivity.class);
								intentConfirmat.putExtra("idTiquet", tiquet.getId());
								startActivityForResult(intentConfirmat, 0);
							}
						}
					});
					pass.show();
				} else {
					//fem un intent cap a l'Activity 'AccionsTaulaActivity'
					Intent intent = new Intent(getActivity(), AccionsTaulaActivity.class);
					intent.putExtra("idTiquet", tiquet.getId());
					startActivityForResult(intent, 0);
				}
			}

		});


		//Rebem notificacions en el fragment quan cliquem sobre una taula
		lvTaules.setAdapter(taulesAdapter);
		lvTaules.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				final TaulesAdapter.TaulaTiquet taulaTiquet = taulesAdapter.getItem(index);
				//Executem el mètode 'onTaula' de l'objecte OnTaulaListener
				//si la taula no està ajuntada
				if (onTaulaListener != null && (taulaTiquet.getTaula().getIdTaulaAjuntada() == null || taulaTiquet.getTaula().getIdTaulaAjuntada() == 0)) {

					//Comprovem si l'operari pot accedir a aquesta taula
					if (!permisTaula(taulaTiquet.getTaula())) {
						return;
					}

					//Comprovem si l'operari pot accedir a aquest tiquet
					if (! permisTiquet(taulaTiquet.getTiquet())) {
						return;
					}

					if (calDemanarContrasenya(taulaTiquet.getTiquet())) {
						final PasswordDialog pass = new PasswordDialog(getContext());
						pass.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if ((!pass.isCanceled()) && pass.isOK()) {
									onTaulaListener.onTaula(taulaTiquet.getTaula(), taulaTiquet.getTiquet());
								}
							}
						});
						pass.show();
					} else {
						onTaulaListener.onTaula(taulaTiquet.getTaula(), taulaTiquet.getTiquet());
					}

				}
			}
		});

		// The long press skips the ticket and password checks and returns true in every case, so
		// the press is consumed even when nothing happens.
		lvTaules.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
				final TaulesAdapter.TaulaTiquet taulaTiquet = taulesAdapter.getItem(index);
				//Executem el mètode 'onTaulaLongClick' de l'objecte OnTaulaListener
				//si la taula no està ajuntada
				if (onTaulaListener != null && (taulaTiquet.getTaula().getIdTaulaAjuntada() == null || taulaTiquet.getTaula().getIdTaulaAjuntada() == 0)) {

					//Comprovem si l'operari pot accedir a aquesta taula
					if (!permisTaula(taulaTiquet.getTaula())) {
						return true;
					}

					onTaulaListener.onTaulaLongClick(taulaTiquet.getTaula(), taulaTiquet.getTiquet());
				}
				return true;
			}
		});

		tiMapa = (TouchImageView)view.findViewById(R.id.taules_tiMapa);

		btImprimirCuina = (Button)view.findViewById(R.id.taules_btImprimirCuina);
		// With automatic kitchen printing the manual button is hidden; otherwise its colour shows
		// whether any ticket is waiting to be printed.
		if (Params.getInstance().getImpressioCuinaAuto()) {
			btImprimirCuina.setVisibility(View.GONE);
		} else {
			btImprimirCuina.setVisibility(View.VISIBLE);
			actualitzarBotoImprimirCuina();
		}
		btImprimirCuina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TiquetDAO tiquetDAO = new TiquetDAO();
				// Each pending ticket gets a kitchen print order and then has its pending flag
				// cleared and saved, so a second press finds none; the button is then recoloured,
				// grey when nothing is left.
				for(Tiquet tiquet : tiquetDAO.listPendentsImpressio()) {
					new IntercanviDAO().ordreImpressioCuina(tiquet);
					tiquet.setImpressioPendent(false);
					tiquetDAO.update(tiquet);
				}
				actualitzarBotoImprimirCuina();
			}
		});


		btLlista = (Button)view.findViewById(R.id.taules_btLlista);
		btLlista.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setMode("llista");
			}
		});

		btMapa = (Button)view.findViewById(R.id.taules_btMapa);
		btMapa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setMode("mapa");
			}
		});

		btAvisos = (Button)view.findViewById(R.id.taules_btAvisos);
		btAvisos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AvisosDialog avisos = new AvisosDialog(getActivity());
				avisos.show();
			}
		});


		// The warnings button shows only when warnings are enabled for the tablet and the current
		// operator has no NoPermis record with code 403.
		if (Params.getInstance().getAvisosTablet() && new NoPermisDAO().find(Params.getInstance().getIdOperariActual(), 403) == null) {
			btAvisos.setVisibility(View.VISIBLE);
		} else {
			btAvisos.setVisibility(View.GONE);
		}


		// The map is built before switching to list mode, so tiMapa already holds a bitmap and its
		// handlers when the user first picks the map.
		fesMapa();
		setMode("llista");
		Scaler.scaleLayout(getActivity(), view, false);
		return view;
	}

	/**
	 * Only redraws rows from the adapter's current data; unlike actualitzarMenjador it neither
	 * reloads tables from the database nor redraws the map.
	 */
	public void actualitzarTotals() {
		taulesAdapter.notifyDataSetChanged();
	}

	/**
	 * Reloads the current room's tables into the adapter and rebuilds the map; does nothing while
	 * no room has been chosen, as when there are no rooms.
	 */
	public void actualitzarMenjador() {
		if (menjadorActual != null) {
			taules = new TaulaDAO().list(menjadorActual.getId());
			taulesAdapter.setTaules(taules);
			fesMapa();
		}
	}

	public OnTaulaListener getOnTaulaListener() {
		return onTaulaListener;
	}

	public void setOnTaulaListener(OnTaulaListener onTaulaListener) {
		this.onTaulaListener = onTaulaListener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//Comprovem si el tiquet actual s'ha cobrat
		Tiquet tiquetActual = Params.getInstance().getTiquetActual();
		if (tiquetActual != null) {
			Tiquet tiquet = new TiquetDAO().find(tiquetActual.getId());
			if (tiquet == null) {
				Params.getInstance().setTiquetActual(null);
				if (onTaulaListener != null) {
					onTaulaListener.onTiquetActualCobrat();
				}
			}
		}

		//Avisem que ha canviat un tiquet
		if (onTaulaListener != null) {
			onTaulaListener.onTiquetCanviat();
		}

		actualitzarMenjador();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Does nothing while the button is not yet bound or automatic kitchen printing is on; green
	 * means at least one ticket is pending print, grey means none.
	 */
	public void actualitzarBotoImprimirCuina() {
		if (btImprimirCuina != null && (!Params.getInstance().getImpressioCuinaAuto())) {
			if (new TiquetDAO().listPendentsImpressio().size() > 0) {
				btImprimirCuina.setTextColor(Color.rgb(114, 240, 55));
			} else {
				btImprimirCuina.setTextColor(Color.GRAY);
			}
		}
	}

	/**
	 * Any value other than "llista" shows the map; afterwards one of list and map is visible and
	 * the other gone.
	 */
	public void setMode(String mode) {
		if ("llista".equals(mode)) {
			lvTaules.setVisibility(View.VISIBLE);
			tiMapa.setVisibility(View.GONE);
		} else {
			lvTaules.setVisibility(View.GONE);
			tiMapa.setVisibility(View.VISIBLE);
		}
	}



	/**
	 * Renders into one bitmap each table that has an image and a positive width and height, in two
	 * passes over taules: the first finds the bounds, the second draws. Tables missing any of
	 * these are neither counted in the bounds nor drawn.
	 */
	public void fesMapa() {
		//Tamanys màxims
		Integer vora = 10;
		Integer dreta = 0;
		Integer baix = 0;
		Integer esquerra = 0;
		Integer dalt = 0;
		Bitmap imatgeRedimensionada;

		//Calcular tamanys màxims
		for(Taula taula : taules) {
			if (taula.getImatge() != null && taula.getAmplada() != null && taula.getAmplada() > 0 && taula.getAlcada() != null && taula.getAlcada() > 0) {
				imatgeRedimensionada = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(taula.getImatge(), 0, taula.getImatge().length), taula.getAmplada(), taula.getAlcada(), true);

				// Bounds start at 0, not null, so the null tests never fire and the bitmap always
				// spans the origin: one table at x=50, y=40, sized 80x60, gives dreta=130 and
				// baix=100 while esquerra and dalt stay 0.
				if (dreta == null || dreta < (taula.getX() + imatgeRedimensionada.getWidth())) {
					dreta = taula.getX() + imatgeRedimensionada.getWidth();
				}
				if (baix == null || baix < (taula.getY() + imatgeRedimensionada.getHeight())) {
					baix = taula.getY() + imatgeRedimensionada.getHeight();
				}
				if (esquerra == null || esquerra > taula.getX()) {
					esquerra = taula.getX();
				}
				if (dalt == null || dalt > taula.getY()) {
					dalt = taula.getY();
				}
			}
		}


		//Generar bitmap
		int amplada = dreta-esquerra+vora+vora;
		int alcada = baix-dalt+vora+vora;
		offX = vora-esquerra;
		offY = vora-dalt;
		Bitmap bitmap = Bitmap.createBitmap(amplada, alcada, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPaint(paint);

		List<TaulesAdapter.TaulaTiquet> taulaTiquets = null;

		//Dibuixar les imatges de les taules
		for (Taula taula : taules) {
			if (taula.getImatge() != null && taula.getAmplada() != null && taula.getAmplada() > 0 && taula.getAlcada() != null && taula.getAlcada() > 0) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inMutable = true;
				imatgeRedimensionada = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(taula.getImatge(), 0, taula.getImatge().length, options), taula.getAmplada(), taula.getAlcada(), true);
				// Each table is drawn at its stored position plus the offset, scaled to its stored
				// width and height.
				canvas.drawBitmap(imatgeRedimensionada, taula.getX()+offX, taula.getY()+offY, paint);

				// Labels are drawn only for tables with a positive number; a joined table shows
				// the description of the table it is joined to.
				if (taula.getNumTaula() > 0) {
					paint.setTextSize(12);
					Rect rect = new Rect();
					String text;
					if ((taula.getIdTaulaAjuntada() != null) &&  (taula.getIdTaulaAjuntada() > 0)) {
						//Si la taula està ajuntada, es mostra la descripció de la taula amb què està ajuntada
						TaulaDAO taulaDAO = new TaulaDAO();
						Taula taulaPrincipal;
						taulaPrincipal = taulaDAO.find(taula.getIdTaulaAjuntada());
						text = taulaPrincipal.getDescripcio();
					} else {
						if (taula.getDescripcio() != null) {
							text = taula.getDescripcio();
						} else {
							text = "";
						}
					}
					paint.getTextBounds(text, 0, text.length(), rect);
					// The label is centred in the table: with the table above, offX=offY=10 and
					// text bounds 30x12, xt=60+25=85 and the baseline yt=50+36=86.
					int xt = taula.getX()+offX + (taula.getAmplada() - rect.width())/2;
					int yt = taula.getY()+offY + (taula.getAlcada() + rect.height())/2;
					if (taulaTiquets != null) {
						taulaTiquets.clear();
					}
					taulaTiquets = buscarTiquetsTaula(taula);

					// The label background shows the ticket state: one adapter row takes its
					// colour from Utils.getColorEstat. With several rows it is the room's occupied
					// colour if the first row has a ticket, else its free colour, and joined
					// tables override it with a fixed colour.
					if (taulaTiquets.size() == 1) {
						paint.setColor(Utils.getColorEstat(menjadorActual, taulaTiquets.get(0).getTiquet()));
					} else {
						if (taulaTiquets.size() != 0 && taulaTiquets.get(0).getTiquet() != null) {
							paint.setColor(Utils.color(menjadorActual.getColorEstatOcupat()));
						} else {
							paint.setColor(Utils.color(menjadorActual.getColorEstatLliure()));
						}
						//Taula ajuntada: gris clar
						if (taulaTiquets.get(0).getTaula().getIdTaulaAjuntada() != null && taulaTiquets.get(0).getTaula().getIdTaulaAjuntada() != 0) {
							paint.setColor(Utils.color(13816530));
						}
					}
					// The background box reaches 2 pixels past the text bounds on the left and top
					// and 4 on the right and bottom; the paint is then set to black for the text.
					canvas.drawRect(xt - 2, yt - rect.height() - 2, xt + rect.width() + 4, yt + 4, paint);
					paint.setColor(Color.BLACK);
					canvas.drawText(text, xt, yt, paint);
				}
			}
		}

		tiMapa.setImageBitmap(bitmap);


		//Permetre desplaçar el mapa, fer zoom, etc.
		tiMapa.setBackgroundColor(Color.WHITE);
		tiMapa.setMaxZoom(3.5f);

		// Registered again on every rebuild, replacing the previous listener.
		tiMapa.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					//Posició del toc relativa a la imatge, tenint en compte el desplaçament i el zoom
					float[] f = new float[9];
					tiMapa.getImageMatrix().getValues(f);

					// Converts the press from view to bitmap coordinates by undoing the image
					// matrix translation and scale: with scale 2 and translation -100, a touch at
					// x=300 gives relX=(300+100)/2=200. Returning false lets the TouchImageView
					// still handle panning, zoom and clicks.
					relX = (int)((motionEvent.getX()-f[Matrix.MTRANS_X])/f[Matrix.MSCALE_X]);
					relY = (int)((motionEvent.getY()-f[Matrix.MTRANS_Y])/f[Matrix.MSCALE_Y]);
				}
				return false;
			}
		});

		tiMapa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Uses the point from the last press; a table opens from the map only when it has
				// at least one adapter row and is not joined, after the same permission and
				// password checks as the list.
				Taula taula = buscarTaula();
				if (taula != null) {
					//Comprovem si l'operari pot accedir a aquesta taula
					if (!permisTaula(taula)) {
						return;
					}

					final List<TaulesAdapter.TaulaTiquet> taulaTiquets = buscarTiquetsTaula(taula);
					if (taulaTiquets.size() != 0 && onTaulaListener != null && (taulaTiquets.get(0).getTaula().getIdTaulaAjuntada() == null || taulaTiquets.get(0).getTaula().getIdTaulaAjuntada() == 0)) {

						//Comprovem si l'operari pot accedir a aquest tiquet
						if (!permisTiquet(taulaTiquets.get(0).getTiquet())) {
							return;
						}

						if (calDemanarContrasenya(taulaTiquets.get(0).getTiquet())) {
							final PasswordDialog pass = new PasswordDialog(getContext());
							pass.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									if ((!pass.isCanceled()) && pass.isOK()) {
										onTaulaListener.onTaula(taulaTiquets.get(0).getTaula(), taulaTiquets.get(0).getTiquet());
									}
								}
							});
							pass.show();
						} else {
							onTaulaListener.onTaula(taulaTiquets.get(0).getTaula(), taulaTiquets.get(0).getTiquet());
						}
					}

				}
			}
		});

		tiMapa.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// A long press on a table whose first row has a ticket opens AccionsTaulaActivity
				// for that ticket, after the blocked, permission and password checks; other tables
				// only get the table permission check.
				Taula taula = buscarTaula();
				if (taula != null) {
					//Comprovem si l'operari pot accedir a aquesta taula
					if (!permisTaula(taula)) {
						return false;
					}

					final List<TaulesAdapter.TaulaTiquet> taulaTiquets = buscarTiquetsTaula(taula);
					//Si la taula sobre la que hem clicat té un tiquet
					if (taulaTiquets.size() != 0 && taulaTiquets.get(0).getTiquet() != null) {

						if (taulaTiquets.get(0).getTiquet().isBloquejat()) {
							Utils.missatge(getActivity(), R.string.bloquejat);
							return false;
						}

						//Comprovem si l'operari pot accedir a aquest tiquet
						if (!permisTiquet(taulaTiquets.get(0).getTiquet())) {
							return false;
						}

						if (calDemanarContrasenya(taulaTiquets.get(0).getTiquet())) {
							final PasswordDialog pass = new PasswordDialog(getContext());
							pass.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									if ((!pass.isCanceled()) && pass.isOK()) {
										Intent intentConfirmat = new Intent(getActivity(), AccionsTaulaActivity.class);
										intentConfirmat.putExtra("idTiquet", taulaTiquets.get(0).getTiquet().getId());
										startActivityForResult(intentConfirmat, 0);
									}
								}
							});
							pass.show();
						} else {
							Intent intent = new Intent(getActivity(), AccionsTaulaActivity.class);
							intent.putExtra("idTiquet", taulaTiquets.get(0).getTiquet().getId());
							startActivityForResult(intent, 0);
						}
					}
				}
				return false;
			}
		});
	}


	/**
	 * Returns the first table, in list order, whose rectangle in bitmap coordinates, edges
	 * included, contains relX and relY, so with overlapping tables the earlier one wins. With
	 * offX=10 a table at x=50 with width 80 covers 60 to 140. Tables without positive size are
	 * skipped; an image is not required here.
	 */
	private Taula buscarTaula() {
		Taula ret = null;

		for (Taula taula : taules) {
			if (taula.getAmplada() != null && taula.getAmplada() > 0 && taula.getAlcada() != null && taula.getAlcada() > 0) {
				Integer x1 = taula.getX() + offX;
				Integer y1 = taula.getY() + offY;


				Integer x2 = taula.getAmplada() + x1;
				Integer y2 = taula.getAlcada() + y1;

				if (relX >= x1 && relX <= x2 && relY >= y1 && relY <= y2) {
					ret = taula;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Collects, in adapter order, every adapter row whose table id matches; the result is empty
	 * when the adapter has no row for this table.
	 */
	private List<TaulesAdapter.TaulaTiquet> buscarTiquetsTaula(Taula taula) {
		List<TaulesAdapter.TaulaTiquet> taulaTiquets = new ArrayList<>();
		for (int i=0; i < taulesAdapter.getCount(); i++) {
			TaulesAdapter.TaulaTiquet taulaTiquet = taulesAdapter.getItem(i);

			if (taulaTiquet.getTaula().getId().equals(taula.getId())) {
				taulaTiquets.add(taulaTiquet);
			}
		}
		return taulaTiquets;
	}

	/**
	 * Only operators whose getPermisTaules is "S" are restricted: they pass only if one of their
	 * OperariTaula rows names this table, otherwise a message is shown and false returned. A null
	 * current operator passes.
	 */
	private boolean permisTaula(Taula taula) {
		Operari operari = Params.getInstance().getOperariActual();
		if (operari != null && "S".equals(operari.getPermisTaules())) {
			boolean ok = false;
			OperariTaulaDAO operariTaulaDAO = new OperariTaulaDAO();
			for (OperariTaula operariTaula : operariTaulaDAO.list(operari.getIdOperari())) {
				if (taula.getId().equals(operariTaula.getIdTaula())) {
					ok = true;
					break;
				}
			}
			if (! ok) {
				Utils.missatge(getActivity(), R.string.no_tens_assignada_aquesta_taula);
				return false;
			}
		}
		return true;
	}


	private boolean permisTiquet(Tiquet tiquet) {
		Integer idOperari = Params.getInstance().getIdOperariActual();
		// Refuses, with a message, a ticket owned by another operator when the current operator
		// has a NoPermis record with code 235; a null ticket or the operator's own ticket passes.
		if (tiquet != null && ! idOperari.equals(tiquet.getIdOperari()) && new NoPermisDAO().find(idOperari, 235) != null) {
			Utils.missatge(getActivity(), R.string.no_tens_perm_s_per_accedir_a_aquest_tiquet);
			return false;
		}
		return true;
	}

	//Cal demanar contrasenya d'un altre operari si s'ha definit un permís que ho controli
	private boolean calDemanarContrasenya(Tiquet tiquet) {
		Integer idOperari = Params.getInstance().getIdOperariActual();
		// Same test as permisTiquet but with code 449 and no message; callers run it after
		// permisTiquet, so it is only reached for tickets that check let through.
		return (tiquet != null && ! idOperari.equals(tiquet.getIdOperari()) && new NoPermisDAO().find(idOperari, 449) != null);
	}

	public void online() {
		// Online styling for the title bar; offline swaps to the offline background with white
		// text.
		llTitol.setBackgroundResource(R.drawable.fons_titol);
		tvTitol.setTextColor(Color.BLACK);
	}

	public void offline() {
		llTitol.setBackgroundResource(R.drawable.fons_titol_offline);
		tvTitol.setTextColor(Color.WHITE);
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	//Interfície
	//Interfície per interactuar amb l'Activity contenidora de TaulesFragment
	public interface OnTaulaListener {

		//Funció a executar-se quan es tria una taula, serà implementada en l'Activity contenidora
		void onTaula(Taula taula, Tiquet tiquet);

		/**
		 * Sent on a long press of a non-joined list row whose table the operator may use, with no
		 * ticket or password checks.
		 */
		void onTaulaLongClick(Taula taula, Tiquet tiquet);

		/**
		 * Sent from onActivityResult when the current ticket no longer exists in the database,
		 * before onTiquetCanviat.
		 */
		void onTiquetActualCobrat();

		/**
		 * Sent after each return from AccionsTaulaActivity, whether or not a ticket was paid.
		 */
		void onTiquetCanviat();
	}

	/**
	 * Receives the messages posted by Sync.tiquetsSync and applies them to the fragment's views on
	 * the handler's thread.
	 */
	static class SyncHandlerTiquets extends Handler {
		private final WeakReference<TaulesFragment> mTarget;

		SyncHandlerTiquets(TaulesFragment fragment) {
			mTarget = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			final TaulesFragment fragment = mTarget.get();
			// Drops messages once the fragment is collected or detached, so views of a removed
			// fragment are not touched.
			if (fragment == null || !fragment.isAdded()) {
				return;
			}
			switch (msg.what) {
				case Sync.PROGRESS:
					fragment.pbSync.setProgress((int)msg.obj);
					break;
				// End and both error kinds finish the same way: hide the spinner, enable the
				// button and reload the current room's tables and map.
				case Sync.END:
				case Sync.ERROR:
				case Sync.ERRORTPV:
					fragment.pbSync.setVisibility(View.INVISIBLE);
					fragment.btSync.setEnabled(true);
					fragment.actualitzarMenjador();
					break;
			}
			super.handleMessage(msg);
		}
	}
}
