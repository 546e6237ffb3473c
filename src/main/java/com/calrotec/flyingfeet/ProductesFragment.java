/*
 * Drives the product-entry screen of a point-of-sale ticket. It shows a two-level grid of button
 * groups, the current ticket's lines, a 1–9 quantity keypad, and buttons for course, seat and
 * diner count. Article button taps, and scanned barcodes routed through the same handler, become
 * ticket lines that are added to the shown list and persisted by gravar, which saves whatever line
 * the shared detallTiquet field holds at that moment. Depending on the article type, a line is
 * built directly, merged into an equal existing line, or built after a menu, text, combination or
 * complements dialog, or after a weighing activity whose result returns in onActivityResult. The
 * current ticket comes from the Params singleton through actualitzarTiquet, and the owner hears
 * about changes or a vanished ticket through OnTiquetListener. onCreateView must create the click
 * listener before actualitzarBotonera, and must create the keypad and buttons before
 * actualitzarTiquet.
 */
package com.calrotec.flyingfeet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrotec.flyingfeet.etc.BarcodeDataReceiver;
import com.calrotec.flyingfeet.etc.CombinatsDialog;
import com.calrotec.flyingfeet.etc.ComplementsDialog;
import com.calrotec.flyingfeet.etc.MenuDialog;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Scaler;
import com.calrotec.flyingfeet.etc.TexteDialog;
import com.calrotec.flyingfeet.etc.Utils;
import com.calrotec.flyingfeet.model.Article;
import com.calrotec.flyingfeet.model.ArticleDAO;
import com.calrotec.flyingfeet.model.CodiBarres;
import com.calrotec.flyingfeet.model.CodiBarresDAO;
import com.calrotec.flyingfeet.model.ComplementDAO;
import com.calrotec.flyingfeet.model.ComplementTiquetDAO;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;
import com.calrotec.flyingfeet.model.GrupTPV;
import com.calrotec.flyingfeet.model.GrupTPVDAO;
import com.calrotec.flyingfeet.model.NoPermisDAO;
import com.calrotec.flyingfeet.model.Terminal;
import com.calrotec.flyingfeet.model.TerminalDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements BarcodeListener so that onBarcodeScanned receives the codes delivered by the
 * BarcodeDataReceiver that is registered in onResume and unregistered in onPause.
 */
public class ProductesFragment extends Fragment implements BarcodeDataReceiver.BarcodeListener {

	/**
	 * Static, so it is shared by every instance. When it is 1, actualitzarTiquet(…, true) resets
	 * course and seat to 1. Any other value makes that call keep them once and set this back to 1.
	 * Line edits set it to 2 so the last course and seat survive the next full refresh.
	 */
	private static Integer editat = 1;

	/**
	 * Request codes that let onActivityResult tell an edited line (ModificarActivity) apart from a
	 * weighed article (PesActivity).
	 */
	private static final int MODIFICAR_ACTIVITY = 0;
	private static final int PES_ACTIVITY = 1;

	private Activity activity;
	private View view = null;
	private LinearLayout llTitol1;
	private LinearLayout llTitol2;
	private LinearLayout llTitol3;
	private TextView tvTitol2;
	private TextView tvTitol3;
	private TextView tvText1;
	private TextView tvText2;
	private TextView tvText3;
	private TextView tvFitxa;
	private TextView tvIdComanda;
	private TextView tvNomTaula;
	private TextView tvNomMenjador;
	/**
	 * Backing list of tiquetAdapter. actualitzarTiquet replaces it together with a new adapter.
	 * Other code appends to it in place and then calls notifyDataSetChanged, so both must always
	 * refer to the same list.
	 */
	private List<DetallTiquet> detallsTiquet;
	private TiquetAdapter tiquetAdapter;
	private ListView lvTiquet;
	private GridView gvBotoneraNivell0;
	private ProductesAdapter paBotoneraNivell0;
	private GridView gvBotonera;
	private ProductesAdapter paBotonera;
	/**
	 * A single listener instance is shared by both grids' adapters and by onBarcodeScanned, so its
	 * lock flags cover taps and scans alike.
	 */
	private ProductesAdapter.OnClickListener onClickListener;
	private Terminal terminal;
	private Tiquet tiquetActual;
	/**
	 * Line currently being built or changed. gravar persists whatever this field holds, so every
	 * path assigns it immediately before calling gravar. Dialog dismiss listeners read it again
	 * when the dialog closes.
	 */
	private DetallTiquet detallTiquet;
	/**
	 * Id of the level-0 group whose children fill gvBotonera. It is stored on each new line as its
	 * family and stays null until a group is opened.
	 */
	private Integer familiaActual = null;
	/**
	 * Tariff computed by onClickArticle. It is kept as a field because onActivityResult prices the
	 * weighed line with it after PesActivity returns.
	 */
	private String tarifa;
	private Button btPlat;
	private Button btCadira;
	private Button btComensals;
	/**
	 * Quantity picked on the lower keypad. 0 means none is pending. Each consumer posts
	 * rTimerBotonera right after using it, which clears it at once instead of waiting for the 5 s
	 * timeout.
	 */
	private Integer valorTeclatInferior = 0;
	Handler hTimerBotonera;
	Runnable rTimerBotonera;
	/**
	 * Current course and seat applied to new lines. Both start at 1 and change through the keypad,
	 * the long-press digits, the entry dialogs or a group's fixed course.
	 */
	private Integer plat = 1;
	private Integer cadira = 1;
	private Integer comensals = 0;
	private int idOperariActual;
	private NoPermisDAO noPermisDAO;
	private OnTiquetListener onTiquetListener;
	/**
	 * Button last handled by onClickArticle. The weighed-article branch of onActivityResult builds
	 * its line from it.
	 */
	GrupTPV grupTPVActual;
	Integer idBotonera;
	/**
	 * Set by online() and offline(). bloqueigOffline reads it to refuse edits on an empty ticket
	 * while offline.
	 */
	Boolean offline = false;

	private BarcodeDataReceiver barcodeReceiver;
	private IntentFilter intentFilter;

	public ProductesFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver and its action filter are created once per fragment. They are only
		// registered while the fragment is resumed.
		barcodeReceiver = new BarcodeDataReceiver(this);
		intentFilter = new IntentFilter("com.android.serial.BARCODEPORT_RECEIVEDDATA_ACTION");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, so the returned view is attached by the fragment framework
		// and not by this call.
		view = inflater.inflate(R.layout.fragment_productes, null);

		idOperariActual = Params.getInstance().getIdOperariActual();
		noPermisDAO = new NoPermisDAO();
		// Clears the Params dialog-open flag. The number-entry dialogs set this flag while they
		// are shown and clear it on OK or cancel.
		Params.getInstance().setDialegObert(false);

		activity = getActivity();
		// A missing terminal id falls back to 0 before the lookup, so the find is never called
		// with null.
		Integer idTerminal = Params.getInstance().getIdTerminalActual();
		if (idTerminal == null) {
			idTerminal = 0;
		}
		terminal = new TerminalDAO().find(idTerminal);

		llTitol1 = (LinearLayout) view.findViewById(R.id.productes_llTitol1);
		llTitol2 = (LinearLayout) view.findViewById(R.id.productes_llTitol2);
		llTitol3 = (LinearLayout) view.findViewById(R.id.productes_llTitol3);
		tvTitol2 = (TextView) view.findViewById(R.id.productes_tvTitol2);
		tvTitol3 = (TextView) view.findViewById(R.id.productes_tvTitol3);
		tvText1 = (TextView) view.findViewById(R.id.productes_tvText1);
		tvText2 = (TextView) view.findViewById(R.id.productes_tvText2);
		tvText3 = (TextView) view.findViewById(R.id.productes_tvText3);
		tvIdComanda = (TextView) view.findViewById(R.id.productes_tvIdComanda);
		tvFitxa = (TextView) view.findViewById(R.id.productes_tvFitxa);
		// Tapping the order-number field opens the number dialog, unless offline blocking applies
		// or the ticket is locked.
		tvFitxa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bloqueigOffline()) {
					return;
				}
				if (tiquetActual.isBloquejat()) {
					Utils.missatge(getActivity(), R.string.bloquejat);
				} else {
					entrarNumeroFitxa(tiquetActual);
				}
			}
		});
		tvNomTaula = (TextView) view.findViewById(R.id.productes_tvNomTaula);
		tvNomMenjador = (TextView) view.findViewById(R.id.productes_tvNomMenjador);
		lvTiquet = (ListView) view.findViewById(R.id.productes_lvTiquet);
		gvBotoneraNivell0 = (GridView) view.findViewById(R.id.productes_gvBotoneraNivell0);
		gvBotonera = (GridView) view.findViewById(R.id.productes_gvBotonera);

		// Two per-listener flags guard against re-entry. bloqueig is set while a tap is being
		// handled. bloqueigd is set while a dialog opened by a tap is still open. Every early
		// return must clear them, or article buttons stay unresponsive.
		onClickListener = new ProductesAdapter.OnClickListener() {
			Boolean bloqueig = false;
			Boolean bloqueigd = false; // Bloquejar mentre tenim un diàleg obert

			@Override
			public void onClickGrup(GrupTPV grupTPVMare) {
				if (!bloqueig) {
					bloqueig = true;
					paBotonera = new ProductesAdapter(getActivity(), idBotonera, grupTPVMare.getId());
					paBotonera.setOnClickListener(onClickListener);
					gvBotonera.setAdapter(paBotonera);
					familiaActual = grupTPVMare.getId();
					bloqueig = false;
					Params.getInstance().setDialegObert(false);
				}
			}

			@Override
			public void onClickArticle(GrupTPV grupTPV) {
				if (bloqueigOffline()) {
					return;
				}
				if (!bloqueig && !bloqueigd) {
					bloqueig = true;
					Params.getInstance().setDialegObert(false);
					if (tiquetActual.isBloquejat()) {
						Utils.missatge(getActivity(), R.string.bloquejat);
						bloqueig = bloqueigd = false;
						return;
					}
					if (grupTPV.getArticle() == null) {
						Utils.missatge(getActivity(), R.string.article_inexistent_);
						bloqueig = bloqueigd = false;
						return;
					}
					grupTPVActual = grupTPV;
					// Re-reads the ticket from the database. If it no longer exists, the owner is
					// told through OnTiquetEsborrat and nothing is added.
					Tiquet tiquet = new TiquetDAO().find(tiquetActual.getId());
					if (tiquet == null) {
						if (getOnTiquetListener() != null) {
							getOnTiquetListener().OnTiquetEsborrat();
						}
						bloqueig = bloqueigd = false;
						return;
					}

					// The group's fixed course overwrites the fragment's plat field itself, not
					// just this line. For example, a fixed course of 2 leaves the course button's
					// value at 2 for later taps until it is changed.
					tarifa = Article.getTarifa(tiquetActual);
					if (grupTPV.getPlatFix() != null && grupTPV.getPlatFix().intValue() > 0) {
						plat = grupTPV.getPlatFix();
					}

					// Weighed articles leave this method right away. The line is built in
					// onActivityResult from grupTPVActual and tarifa, which is why both are
					// assigned above, before this branch.
					if (grupTPV.getArticle().getArticlePes().equals("S")) {
						// El producte es pesa a través de la pantalla intermèdia de la balança
						Intent modificarIntent = new Intent(getActivity(), PesActivity.class);
						modificarIntent.putExtra("tiquet", tiquetActual);
						startActivityForResult(modificarIntent, PES_ACTIVITY);
						bloqueig = bloqueigd = false;
						return;
					}

					// Type A11 goes through MenuDialog with the keypad quantity, or 1 if none is
					// pending. When the dialog reports it is fully automatic, the menu is saved
					// without being shown. Otherwise gravarMenu runs on a dismiss that was not
					// cancelled.
					if (grupTPV.getArticle().getTipus().equals("A11")) {
						Integer quantitat = 1;
						if (valorTeclatInferior > 0) {
							quantitat = valorTeclatInferior;
							hTimerBotonera.post(rTimerBotonera);
						}

						MenuDialog md = new MenuDialog(getActivity(), grupTPV.getArticle(), quantitat, true, cadira);
						if (md.isTotAutomatic()) {
							gravarMenu(grupTPV, md);
						} else {
							bloqueigd = true;
							md.show();
							md.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									if (!md.isCanceled()) {
										gravarMenu(grupTPV, md);
									}
									bloqueigd = false;
								}
							});
						}

					} else if (grupTPV.getArticle().getTipus().equals("A09")) {
						final TexteDialog td;
						if (grupTPV.getArticle().getDemanarPreu().equals("S")) {
							td = new TexteDialog(getActivity(), grupTPV.getPreu(tarifa));
						} else {
							td = new TexteDialog(getActivity(), null);
						}
						bloqueigd = true;
						td.show();

						td.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (!td.isCanceled()) {
									detallTiquet = new DetallTiquet();
									detallTiquet.setIdTiquet(tiquetActual.getId());
									detallTiquet.setIdArticle(grupTPV.getIdArticle());
									detallTiquet.setIdGrupTPV(grupTPV.getId());
									detallTiquet.setDescripcio(td.getDescripcio());
									// The pending keypad value is read when the dialog closes, not
									// when the button was tapped. If the 5 s reset timer fired in
									// between, the quantity falls back to 1.
									if (valorTeclatInferior > 0) {
										detallTiquet.setQuantitat(new BigDecimal(valorTeclatInferior));
										hTimerBotonera.post(rTimerBotonera);
									} else {
										detallTiquet.setQuantitat(new BigDecimal(1));
									}
									detallTiquet.setPreu(td.getPreu());
									detallTiquet.setNTarifa(tarifa);
									detallTiquet.setIdFamilia(familiaActual);
									if (grupTPV.getPlatFix() != null && grupTPV.getPlatFix().intValue() > 0) {
										detallTiquet.setOrdrePlat(grupTPV.getPlatFix());
									} else {
										detallTiquet.setOrdrePlat(plat);
									}
									detallTiquet.setIdOperari(Params.getInstance().getIdOperariActual());
									detallTiquet.setAparcat(false);

									getDetallsTiquet().add(detallTiquet);
									getTiquetAdapter().notifyDataSetChanged();
									Utils.scrollToEnd(lvTiquet);
									gravar(true, "NL");
									if (onTiquetListener != null) {
										onTiquetListener.OnTiquetCanviat();
									}
								}
								bloqueigd = false;
							}
						});

					} else if (grupTPV.getArticle().getTipus().equals("A12")) {
						// Assignem el valor a la variable detallTiquet del Fragment per després
						// cridar CombinatsDialog amb aquest objecte concret
						// i el resultat del diàleg ho gravem al tiquet
						detallTiquet = new DetallTiquet();
						detallTiquet.setIdTiquet(tiquetActual.getId());
						detallTiquet.setIdArticle(grupTPV.getIdArticle());
						detallTiquet.setIdGrupTPV(grupTPV.getId());
						if (valorTeclatInferior > 0) {
							detallTiquet.setQuantitat(new BigDecimal(valorTeclatInferior));
							hTimerBotonera.post(rTimerBotonera);
						} else {
							detallTiquet.setQuantitat(new BigDecimal(1));
						}
						detallTiquet.setPreu(grupTPV.getPreu(tarifa));
						detallTiquet.setNTarifa(tarifa);
						detallTiquet.setIdFamilia(familiaActual);
						if (grupTPV.getPlatFix() != null && grupTPV.getPlatFix().intValue() > 0) {
							detallTiquet.setOrdrePlat(grupTPV.getPlatFix());
						} else {
							detallTiquet.setOrdrePlat(plat);
						}
						detallTiquet.setIdOperari(Params.getInstance().getIdOperariActual());
						detallTiquet.setAparcat(false);
						gravar(false, "NL");

						final CombinatsDialog cd = new CombinatsDialog(getActivity(), tiquetActual, detallTiquet);
						bloqueigd = true;
						cd.show();
						cd.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (!cd.isCancelled()) {
									getTiquetAdapter().notifyDataSetChanged();
									Utils.scrollToEnd(lvTiquet);
									getDetallsTiquet().add(detallTiquet);
									getTiquetAdapter().notifyDataSetChanged();
									Utils.scrollToEnd(lvTiquet);
									gravar(true, "NL");
									if (onTiquetListener != null) {
										onTiquetListener.OnTiquetCanviat();
									}
								} else {
									// Si cancel·lem no desem res (s'esborra la línia que ja s'havia gravat abans)
									new DetallTiquetDAO().delete(tiquetActual, detallTiquet, false, false, "", "", null);
									Utils.scrollToEnd(lvTiquet);
								}
								bloqueigd = false;
							}
						});
					} else {
						// *** Article normal
						boolean obligatOMostrar = new ComplementDAO().obligatOMostrar(grupTPV.getArticle().getIdComplement());

						// Si ja hi ha una línia igual, hi sumem la quantitat
						if (grupTPV.getArticle().getIdComplement().equals(0) && !grupTPV.getArticle().getArticlePes().equals("S")) { // només els que no tenen complements ni són de pes
							for (int i = getDetallsTiquet().size() - 1; i >= 0; i--) {
								detallTiquet = getDetallsTiquet().get(i);
								// A line matches only if all of these hold: not parked, same
								// article, not an invitation, same course and seat, no
								// complements, equal price, zero discount, and a kitchen printer
								// that is unset or equal to the button's.
								if (!detallTiquet.isAparcat()
										&& detallTiquet.getIdArticle().equals(grupTPV.getIdArticle())
										&& !detallTiquet.isInvitacio()
										&& detallTiquet.getOrdrePlat().equals(plat)
										&& detallTiquet.getOrdreCadira().equals(cadira)
										&& !detallTiquet.teComplements(0)
										&& detallTiquet.getPreu().compareTo(grupTPV.getPreu(tarifa)) == 0
										&& detallTiquet.getDescompte().compareTo(BigDecimal.ZERO) == 0
										&& (detallTiquet.getGrupTPV().getImpressoraCuina() == null || detallTiquet.getGrupTPV().getImpressoraCuina().equals(grupTPV.getImpressoraCuina()))
										) {

									// Si la línia existeix i és aparcada, deixem mirar si l'operari té permisos
									if (!(detallTiquet.isAparcat() && noPermisDAO.find(idOperariActual, 325) != null)) {

										// Si la línia existeix i NO és meva, deixem mirar si l'operari té permisos
										if (!(detallTiquet.getIdOperari() != idOperariActual && noPermisDAO.find(idOperariActual, 238) != null) ) {

											// Si la línia existeix i el comprovant s'ha imprès, deixem mirar si l'operari té permisos
											if (!(detallTiquet.isComprovantImpres() && noPermisDAO.find(idOperariActual, 316) != null)) {
												// The pending keypad value adds to the existing
												// quantity. For example, an existing quantity of 2
												// with 3 pending becomes 5. Without a pending value,
												// 1 is added.
												if (valorTeclatInferior > 0) {
													detallTiquet.setQuantitat(detallTiquet.getQuantitat().add(new BigDecimal(valorTeclatInferior)));
													hTimerBotonera.post(rTimerBotonera);
												} else {
													detallTiquet.setQuantitat(detallTiquet.getQuantitat().add(new BigDecimal(1)));
												}
												// Merged lines are saved with "ML" and new lines
												// with "NL". This is the only difference in how
												// gravar is called for the two cases.
												gravar(true, "ML");
												getTiquetAdapter().notifyDataSetChanged();
												Utils.scrollTo(lvTiquet, i);
												if (onTiquetListener != null) {
													onTiquetListener.OnTiquetCanviat();
												}
												bloqueig = false;
												return;
											}
										}
									}
									// Sense permisos per modificar la línia: en creem una de nova
									break;
								}
							}
						}

						// No hi ha cap línia on sumar-ho: en creem una de nova
						detallTiquet = new DetallTiquet();
						detallTiquet.setIdTiquet(tiquetActual.getId());
						detallTiquet.setIdArticle(grupTPV.getIdArticle());
						detallTiquet.setIdGrupTPV(grupTPV.getId());
						if (valorTeclatInferior > 0) {
							detallTiquet.setQuantitat(new BigDecimal(valorTeclatInferior));
							hTimerBotonera.post(rTimerBotonera);
						} else {
							detallTiquet.setQuantitat(new BigDecimal(1));
						}
						detallTiquet.setPreu(grupTPV.getPreu(tarifa));
						detallTiquet.setNTarifa(tarifa);
						detallTiquet.setIdFamilia(familiaActual);
						detallTiquet.setOrdrePlat(plat);
						detallTiquet.setOrdreCadira(cadira);
						detallTiquet.setIdOperari(Params.getInstance().getIdOperariActual());
						detallTiquet.setAparcat(false);
						getDetallsTiquet().add(detallTiquet);
						getTiquetAdapter().notifyDataSetChanged();
						Utils.scrollToEnd(lvTiquet);

						// When complements are required or must be shown, the line is first saved
						// as non-billable so the dialog works on a stored line. On confirmation it
						// is saved as billable. On cancel it is deleted and the ticket is
						// reloaded.
						if (obligatOMostrar) {
							gravar(false, "NL");
							final ComplementsDialog complementsDialog = new ComplementsDialog(getActivity(), detallTiquet);
							bloqueigd = true;
							complementsDialog.show();
							complementsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									getTiquetAdapter().notifyDataSetChanged();
									Utils.scrollToEnd(lvTiquet);
									if (complementsDialog.isCancelat()) {
										// Si cancel·lem no desem res (s'esborra la línia que ja s'havia gravat abans)
										new DetallTiquetDAO().delete(tiquetActual, detallTiquet, false, false, "", "", null);
										actualitzarTiquet(false, false);
									} else {
										gravar(true, "NL");
									}
									if (onTiquetListener != null) {
										onTiquetListener.OnTiquetCanviat();
									}
									bloqueigd = false;
								}
							});
						} else {
							// Without complements to choose, the line is saved as billable
							// immediately.
							gravar(true, "NL");
						}
						// Fires as soon as the tap is handled, even while a complements dialog is
						// still open. That dialog's dismiss listener fires it again.
						if (onTiquetListener != null) {
							onTiquetListener.OnTiquetCanviat();
						}
					}
					bloqueig = false;
				}
			}

			@Override
			public void onLongClickArticle(GrupTPV grupTPV) {
				if (bloqueigOffline()) {
					return;
				}
				if (tiquetActual.isBloquejat()) {
					Utils.missatge(getActivity(), R.string.bloquejat);
					return;
				}
				String tarifa = Article.getTarifa(tiquetActual);
				if (grupTPV.getArticle().getIdComplement().equals(0) || grupTPV.getArticle().getTipus().equals("A12") || grupTPV.getArticle().getTipus().equals("A11") ) {
				} else {
					// Només si la darrera línia té complements en creem una de nova i obrim el diàleg de complements
					if (detallTiquet != null && new ComplementTiquetDAO().list(detallTiquet.getId(), 0).size() > 0) {
						detallTiquet = new DetallTiquet();
						detallTiquet.setIdTiquet(tiquetActual.getId());
						detallTiquet.setIdArticle(grupTPV.getIdArticle());
						detallTiquet.setIdGrupTPV(grupTPV.getId());
						if (valorTeclatInferior > 0) {
							detallTiquet.setQuantitat(new BigDecimal(valorTeclatInferior));
							hTimerBotonera.post(rTimerBotonera);
						} else {
							detallTiquet.setQuantitat(new BigDecimal(1));
						}
						detallTiquet.setPreu(grupTPV.getPreu(tarifa));
						detallTiquet.setNTarifa(tarifa);
						detallTiquet.setIdFamilia(familiaActual);
						if (grupTPV.getPlatFix() != null && grupTPV.getPlatFix().intValue() > 0) {
							detallTiquet.setOrdrePlat(grupTPV.getPlatFix());
						} else {
							detallTiquet.setOrdrePlat(plat);
						}
						detallTiquet.setIdOperari(Params.getInstance().getIdOperariActual());
						detallTiquet.setAparcat(false);
						getDetallsTiquet().add(detallTiquet);
						getTiquetAdapter().notifyDataSetChanged();
						Utils.scrollToEnd(lvTiquet);
						gravar(false, "NL");
						final ComplementsDialog complementsDialog = new ComplementsDialog(getActivity(), detallTiquet);
						bloqueigd = true;
						complementsDialog.show();
						complementsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								getTiquetAdapter().notifyDataSetChanged();
								Utils.scrollToEnd(lvTiquet);
								if (complementsDialog.isCancelat()) {
									// Si cancel·lem no desem res (s'esborra la línia que ja s'havia gravat abans)
									new DetallTiquetDAO().delete(tiquetActual, detallTiquet, false, false, "", "", null);
									actualitzarTiquet(false, false);
								} else {
									gravar(true, "NL");
								}
								if (onTiquetListener != null) {
									onTiquetListener.OnTiquetCanviat();
								}
								bloqueigd = false;
							}
						});
					}
				}
			}
		};

		// Must run after onClickListener is assigned, because the level-0 adapter and the first
		// group's adapter both receive this listener.
		actualitzarBotonera(true);

		// Tapping a ticket line opens it for editing. A11 menu lines skip the permission checks.
		// Any other line is refused when one of the three NoPermisDAO codes applies, in the same
		// way as in the merge check.
		lvTiquet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (bloqueigOffline()) {
					return;
				}
				if (tiquetActual.isBloquejat()) {
					Utils.missatge(getActivity(), R.string.bloquejat);
				} else {

					String tipus = getDetallsTiquet().get(position).getArticle().getTipus();

					boolean aparcat = getDetallsTiquet().get(position).isAparcat();
					if (tipus.equals("A11")
							|| ( !(aparcat && noPermisDAO.find(idOperariActual, 325) != null) &&
							    !(getDetallsTiquet().get(position).getIdOperari() != idOperariActual && noPermisDAO.find(idOperariActual, 238) != null) &&
							    !(getDetallsTiquet().get(position).isComprovantImpres() && noPermisDAO.find(idOperariActual, 316) != null) ) ) {
						// Re-reads the ticket from the database. If it is gone, the owner is told
						// through OnTiquetEsborrat and no editor opens.
						Tiquet tiquet = new TiquetDAO().find(tiquetActual.getId());
						if (tiquet != null) {
							if (tipus.equals("A11")) {
								// The menu editor gets the line's quantity truncated to an int, so
								// 2.5 is passed as 2, and it is loaded with the line's current
								// menu before the user edits it.
								final MenuDialog md = new MenuDialog(getActivity(), getDetallsTiquet().get(position).getArticle(), getDetallsTiquet().get(position).getQuantitat().intValue(), false, 0);
								md.show();
								md.carregarMenu(getDetallsTiquet().get(position));
								md.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										// Acts when the dialog was confirmed or deletion was
										// requested. Deletion failures are only logged, and the
										// listeners and the refresh still run afterwards.
										if (!md.isCanceled() || md.isEsborrat()) {
											if (md.isEsborrat()) {
												try {
													new DetallTiquetDAO().delete(tiquetActual, getDetallsTiquet().get(position), true, true, "", "", null);
												} catch (Exception e) {
													e.printStackTrace();
												}
											} else {
												md.guardarMenu(tiquetActual, getDetallsTiquet().get(position));
											}
											if (onTiquetListener != null) {
												onTiquetListener.OnTiquetCanviat();
												onTiquetListener.OnModeEdicio(false);
											}
											editat = 2; // per no treure l'últim plat i cadira introduïts
											// The refresh uses false for course and seat, so
											// editat stays 2 until the next full refresh consumes
											// it.
											actualitzarTiquet(false, false);
										}
									}
								});
							} else {
								// Other line types are edited in ModificarActivity by line id.
								// onActivityResult refreshes the ticket whatever result code it
								// returns.
								Intent modificarIntent = new Intent(getActivity(), ModificarActivity.class);
								modificarIntent.putExtra("idDetallTiquet", getDetallsTiquet().get(position).getId());
								startActivityForResult(modificarIntent, MODIFICAR_ACTIVITY);
							}
						} else {
							if (getOnTiquetListener() != null) {
								getOnTiquetListener().OnTiquetEsborrat();
							}
						}
					} else {
						Utils.missatge(getActivity(), R.string.no_tens_perm_s_per_modificar_aquesta_l_nia);
					}
				}
			}
		});

		// Creates hTimerBotonera and rTimerBotonera. The course, seat and diner handlers below
		// post to them, so this call must come first.
		teclatInferior(view);

		btPlat = (Button) view.findViewById(R.id.productes_btPlat);
		// A pending keypad value sets the course directly and is then cleared. Without a pending
		// value, the entry dialog opens.
		btPlat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bloqueigOffline()) {
					return;
				}
				if (tiquetActual.isBloquejat()) {
					Utils.missatge(getActivity(), R.string.bloquejat);
				} else {
					if (valorTeclatInferior != 0) {
						plat = valorTeclatInferior;
						btPlat.setText(getString1(R.string.plat) + " " + plat.toString());
						hTimerBotonera.post(rTimerBotonera);
					} else {
						entrarPlat();
					}
				}
			}
		});

		btCadira = (Button) view.findViewById(R.id.productes_btCadira);
		btCadira.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bloqueigOffline()) {
					return;
				}
				if (tiquetActual.isBloquejat()) {
					Utils.missatge(getActivity(), R.string.bloquejat);
				} else {
					if (valorTeclatInferior != 0) {
						cadira = valorTeclatInferior;
						btCadira.setText(getString1(R.string.cadira) + " " + cadira.toString());
						hTimerBotonera.post(rTimerBotonera);
					} else {
						entrarCadira();
					}
				}
			}
		});

		btComensals = (Button) view.findViewById(R.id.productes_btComensals);
		btComensals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bloqueigOffline()) {
					return;
				}
				if (tiquetActual.isBloquejat()) {
					Utils.missatge(getActivity(), R.string.bloquejat);
				} else {
					// A pending keypad value becomes the diner count. It is written to the ticket
					// in the database and in Params, and the automatic article's quantity is set
					// to it.
					if (valorTeclatInferior != 0) {
						comensals = valorTeclatInferior;
						if (comensals == 0 || comensals == null) {
							btComensals.setText(getString1(R.string.comensals));
						} else {
							btComensals.setText(String.valueOf(comensals) + " " + getString1(R.string.comensals));
						}
						tiquetActual.setComensals(comensals);
						tiquetActual.setCanviComensals(true);
						new TiquetDAO().update(tiquetActual);
						Params.getInstance().setTiquetActual(tiquetActual);
						articleAutomatic(comensals); // Article Automàtic
						hTimerBotonera.post(rTimerBotonera);
					} else {
						entrarComensals(tiquetActual);
					}
				}
			}
		});

		// Scales the inflated layout to the screen before it is returned.
		Scaler.scaleLayout(getActivity(), view, false);

		// Fills the ticket list only when Params holds a current ticket. It needs the course, seat
		// and diner buttons found above.
		if (Params.getInstance().getTiquetActual() != null) {
			actualitzarTiquet(true, true);
		}

		return view;
	}

	/*******************************************************************
	 * Actualitza la botonera.
	 *******************************************************************/
	public boolean actualitzarBotonera(boolean forçar) {
		idBotonera = Utils.buscarIdBotonera();
		if (!forçar) {
			if (idBotonera.equals(Params.getInstance().getIdBotoneraActual())) {
				return false;
			}
		}
		Params.getInstance().setIdBotoneraActual(idBotonera);
		paBotoneraNivell0 = new ProductesAdapter(getActivity(), idBotonera, 0);
		paBotoneraNivell0.setOnClickListener(onClickListener);
		gvBotoneraNivell0.setAdapter(paBotoneraNivell0);
		paBotoneraNivell0.notifyDataSetInvalidated();
		anarAlPrimerBoto();
		return true;
	}

	/*******************************************************************
	 * Actualitza el tiquet.
	 *******************************************************************/
	public void actualitzarTiquet(boolean scrollToEnd, boolean actualitzarPlatCadira) {
		tiquetActual = Params.getInstance().getTiquetActual();
		// A ticket without an id is treated like no ticket. The header shows placeholders, the
		// list is emptied, and the owner gets OnTiquetEsborrat.
		if (tiquetActual != null && tiquetActual.getIdTiquet() != null) {
			tvIdComanda.setText(tiquetActual.getIdTiquet().toString());
			if (tiquetActual.getNumeroFitxa() != null) {
				tvFitxa.setText(tiquetActual.getNumeroFitxa().toString());
			}
			if (tiquetActual.getTaula() != null) {
				tvNomTaula.setText(tiquetActual.getTaula().getDescripcio());
				if (tiquetActual.getTaula().getMenjador() != null) {
					tvNomMenjador.setText(tiquetActual.getTaula().getMenjador().getNom());
				}
			}
			comensals = tiquetActual.getComensals();
			// A null or zero diner count shows the bare label. For example, 4 shows "4 " followed
			// by the label.
			if (comensals == null || comensals == 0) {
				btComensals.setText(getString1(R.string.comensals));
			} else {
				btComensals.setText(comensals + " " + getString1(R.string.comensals));
			}
			setDetallsTiquet(tiquetActual.getDetallsTiquet(false));
		} else {
			tvIdComanda.setText("-");
			tvFitxa.setText("");
			tvNomTaula.setText("-");
			tvNomMenjador.setText("-");
			setDetallsTiquet(new ArrayList<DetallTiquet>());
			if (getOnTiquetListener() != null) {
				getOnTiquetListener().OnTiquetEsborrat();
			}
		}
		// A new adapter is built on every refresh, so it always wraps the list that was just set.
		setTiquetAdapter(new TiquetAdapter(getActivity(), getDetallsTiquet()));
		lvTiquet.setAdapter(getTiquetAdapter());
		if (scrollToEnd) {
			Utils.scrollToEnd(lvTiquet);
		}
		// With editat at 1, course and seat go back to 1. With editat at 2, they are kept and
		// editat returns to 1. A refresh after an edit therefore keeps them once, and the
		// following one resets them.
		if (actualitzarPlatCadira) {
			if (editat == 1) {
				plat = cadira = 1;
			} else {
				editat = 1;
			}
		}
		btPlat.setText(getString1(R.string.plat) + " " + plat.toString());
		// The course and seat buttons are visible only when the corresponding Prigest parameter
		// equals "S". The comparison is written so that a null value counts as hidden.
		if ("S".equals(Params.getInstance().getParamsPrigest().getUtilitzarPlats())) {
			btPlat.setVisibility(View.VISIBLE);
		} else {
			btPlat.setVisibility(View.GONE);
		}
		btCadira.setText(getString1(R.string.cadira) + " " + cadira.toString());
		if ("S".equals(Params.getInstance().getParamsPrigest().getUtilitzarCadires())) {
			btCadira.setVisibility(View.VISIBLE);
		} else {
			btCadira.setVisibility(View.GONE);
		}
	}

	/**************************************************************************
	 *  onTiquetListener
	 **************************************************************************/
	public OnTiquetListener getOnTiquetListener() {
		return onTiquetListener;
	}

	public void setOnTiquetListener(OnTiquetListener onTiquetListener) {
		this.onTiquetListener = onTiquetListener;
	}

	/**
	 * Enables or disables taps on both grids, skipping any adapter that has not been created yet.
	 */
	public void botoneraHabilitada(boolean habilitada) {
		if (paBotoneraNivell0 != null) {
			paBotoneraNivell0.setClickDisabled(!habilitada);
		}
		if (paBotonera != null) {
			paBotonera.setClickDisabled(!habilitada);
		}
	}

	/**************************************************************************
	 *  Teclat inferior 1..9
	 *************************************************************************/
	private void teclatInferior(View view) {
		final Button bt1 = (Button) view.findViewById(R.id.productes_btTeclat_inferior_num1);
		final Button bt2 = (Button) view.findViewById(R.id.productes_btTeclat_inferior_num2);
		final Button bt3 = (Button) view.findViewById(R.id.productes_btTeclat_inferior_num3);
		final Button bt4 = (Button) view.findViewById(R.id.productes_btTeclat_inferior_num4);
		final Button bt5 = (Button) view.findViewById(R.id.productes_btTeclat_inferior_num5);
		final Button bt6 = (Button) view.findViewById(R.id.productes_btTeclat_inferior_num6);
		final Button bt7 = (Button) view.findViewById(R.id.productes_btTeclat_inferior_num7);
		final Button bt8 = (Button) view.findViewById(R.id.productes_btTeclat_inferior_num8);
		final Button bt9 = (Button) view.findViewById(R.id.productes_btTeclat_inferior_num9);
		final Button btMes = (Button) view.findViewById(R.id.productes_btTeclat_inferior_mes);

		// Created on the thread running onCreateView, so the posted runnables run there and can
		// change the key colours.
		hTimerBotonera = new Handler();

		// Clears the pending quantity and turns every key white again. Both the 5 s timeout and
		// each consumer of the value run it.
		rTimerBotonera = new Runnable() {
			@Override
			public void run() {
				bt1.setTextColor(Color.WHITE);
				bt2.setTextColor(Color.WHITE);
				bt3.setTextColor(Color.WHITE);
				bt4.setTextColor(Color.WHITE);
				bt5.setTextColor(Color.WHITE);
				bt6.setTextColor(Color.WHITE);
				bt7.setTextColor(Color.WHITE);
				bt8.setTextColor(Color.WHITE);
				bt9.setTextColor(Color.WHITE);
				valorTeclatInferior = 0;
			}
		};

		View.OnClickListener clickTecla = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Cancels the pending reset so that choosing a new digit restarts the full 5 s
				// window.
				hTimerBotonera.removeCallbacks(rTimerBotonera); // s'atura perquè no s'esborri el número abans d'hora
				bt1.setTextColor(Color.WHITE);
				bt2.setTextColor(Color.WHITE);
				bt3.setTextColor(Color.WHITE);
				bt4.setTextColor(Color.WHITE);
				bt5.setTextColor(Color.WHITE);
				bt6.setTextColor(Color.WHITE);
				bt7.setTextColor(Color.WHITE);
				bt8.setTextColor(Color.WHITE);
				bt9.setTextColor(Color.WHITE);
				switch (v.getId()) {
					case R.id.productes_btTeclat_inferior_num1:
						valorTeclatInferior = 1;
						bt1.setTextColor(Color.RED);
						break;
					case R.id.productes_btTeclat_inferior_num2:
						valorTeclatInferior = 2;
						bt2.setTextColor(Color.RED);
						break;
					case R.id.productes_btTeclat_inferior_num3:
						valorTeclatInferior = 3;
						bt3.setTextColor(Color.RED);
						break;
					case R.id.productes_btTeclat_inferior_num4:
						valorTeclatInferior = 4;
						bt4.setTextColor(Color.RED);
						break;
					case R.id.productes_btTeclat_inferior_num5:
						valorTeclatInferior = 5;
						bt5.setTextColor(Color.RED);
						break;
					case R.id.productes_btTeclat_inferior_num6:
						valorTeclatInferior = 6;
						bt6.setTextColor(Color.RED);
						break;
					case R.id.productes_btTeclat_inferior_num7:
						valorTeclatInferior = 7;
						bt7.setTextColor(Color.RED);
						break;
					case R.id.productes_btTeclat_inferior_num8:
						valorTeclatInferior = 8;
						bt8.setTextColor(Color.RED);
						break;
					case R.id.productes_btTeclat_inferior_num9:
						valorTeclatInferior = 9;
						bt9.setTextColor(Color.RED);
						break;
				}

				// The popup is placed relative to the key's window position. For a key at (400,
				// 900) that is 80 px tall, it goes to x = 400 − 20 = 380 and y = 900 − 160 = 740,
				// just above the key.
				int[] location = new int[2];
				v.getLocationInWindow(location);

				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.toast_boto);

				Button btTCL = (Button) dialog.findViewById(R.id.toast_productes_btTeclat_inferior_num);
				btTCL.setText(valorTeclatInferior.toString());

				Window window = dialog.getWindow();
				window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				window.setGravity(Gravity.TOP | Gravity.LEFT);
				WindowManager.LayoutParams attr = window.getAttributes();
				attr.x = location[0] - (v.getHeight() / 4);
				attr.y = location[1] - (v.getHeight() * 2);
				dialog.show();

				final Handler handler = new Handler();
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						dialog.cancel();
						dialog.dismiss();
					}
				};
				// The popup closes itself after 300 ms. The pending value stays until the 5 s
				// reset.
				handler.postDelayed(runnable, 300);

				// If nothing uses the digit within 5 s, rTimerBotonera clears it.
				hTimerBotonera.postDelayed(rTimerBotonera, 5000);
			}
		};

		// Sets the course from the pressed digit and returns true, which consumes the event so the
		// short-tap handler does not also store a quantity.
		View.OnLongClickListener llargTecla = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				switch (v.getId()) {
					case R.id.productes_btTeclat_inferior_num1:
						plat = 1;
						break;
					case R.id.productes_btTeclat_inferior_num2:
						plat = 2;
						break;
					case R.id.productes_btTeclat_inferior_num3:
						plat = 3;
						break;
					case R.id.productes_btTeclat_inferior_num4:
						plat = 4;
						break;
					case R.id.productes_btTeclat_inferior_num5:
						plat = 5;
						break;
					case R.id.productes_btTeclat_inferior_num6:
						plat = 6;
						break;
					case R.id.productes_btTeclat_inferior_num7:
						plat = 7;
						break;
					case R.id.productes_btTeclat_inferior_num8:
						plat = 8;
						break;
					case R.id.productes_btTeclat_inferior_num9:
						plat = 9;
						break;
				}
				btPlat.setText(getString1(R.string.plat) + " " + plat.toString());
				return true;
			}
		};

		// Lets the user type any quantity. Text that does not parse, including a value beyond int
		// range such as 99999999999, gives 0. No reset timer is scheduled here, so the value stays
		// until something uses it or a digit key is tapped.
		View.OnClickListener clickMes = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				hTimerBotonera.removeCallbacks(rTimerBotonera);
				bt1.setTextColor(Color.WHITE);
				bt2.setTextColor(Color.WHITE);
				bt3.setTextColor(Color.WHITE);
				bt4.setTextColor(Color.WHITE);
				bt5.setTextColor(Color.WHITE);
				bt6.setTextColor(Color.WHITE);
				bt7.setTextColor(Color.WHITE);
				bt8.setTextColor(Color.WHITE);
				bt9.setTextColor(Color.WHITE);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				final EditText input = new EditText(activity);
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				builder.setView(input);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							valorTeclatInferior = Integer.valueOf(input.getText().toString());
						} catch (Exception e) {
							valorTeclatInferior = 0;
						}
					}
				});
				builder.setNegativeButton(R.string.cancel_lar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			}
		};

		bt1.setOnClickListener(clickTecla);
		bt2.setOnClickListener(clickTecla);
		bt3.setOnClickListener(clickTecla);
		bt4.setOnClickListener(clickTecla);
		bt5.setOnClickListener(clickTecla);
		bt6.setOnClickListener(clickTecla);
		bt7.setOnClickListener(clickTecla);
		bt8.setOnClickListener(clickTecla);
		bt9.setOnClickListener(clickTecla);

		btMes.setOnClickListener(clickMes);
		bt1.setOnLongClickListener(llargTecla);
		bt2.setOnLongClickListener(llargTecla);
		bt3.setOnLongClickListener(llargTecla);
		bt4.setOnLongClickListener(llargTecla);
		bt5.setOnLongClickListener(llargTecla);
		bt6.setOnLongClickListener(llargTecla);
		bt7.setOnLongClickListener(llargTecla);
		bt8.setOnLongClickListener(llargTecla);
		bt9.setOnLongClickListener(llargTecla);
	}

	/**************************************************************************
	 *  Entrar Número Fitxa
	 **************************************************************************/
	public void entrarNumeroFitxa(final Tiquet tiquetActual) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.numeroFitxa);
		builder.setMessage(R.string.entri_el_numero_de_fitxa);
		final EditText input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setView(input);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Params.getInstance().setDialegObert(false);
				// An empty or unparseable entry is saved as order number 0.
				int numeroFitxa = 0;
				try {
					numeroFitxa = Integer.valueOf(input.getText().toString());
				} catch (Exception e) {
				}
				tiquetActual.setNumeroFitxa(numeroFitxa);
				tiquetActual.setCanviNumeroFitxa(true);
				new TiquetDAO().update(tiquetActual);
				Params.getInstance().setTiquetActual(tiquetActual);
				ProductesFragment.this.tiquetActual = tiquetActual;
				tvFitxa.setText(tiquetActual.getNumeroFitxa().toString());
			}
		});
		builder.setNegativeButton(R.string.cancel_lar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Params.getInstance().setDialegObert(false);
			}
		});
		// Marks a dialog as open in Params until OK or cancel clears the flag again.
		Params.getInstance().setDialegObert(true);
		AlertDialog alert = builder.create();
		// Asks for the soft keyboard to show as soon as the dialog appears, so the number can be
		// typed immediately.
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		alert.show();
	}

	/**************************************************************************
	 * Entrar Comensals
	 **************************************************************************/
	public void entrarComensals(final Tiquet tiquetActual) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.comensals);
		builder.setMessage(R.string.entri_el_n_mero_de_comensals);
		final EditText input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setView(input);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Params.getInstance().setDialegObert(false);
				int comensals = 0;
				try {
					comensals = Integer.valueOf(input.getText().toString());
				} catch (Exception e) {
				}
				tiquetActual.setComensals(comensals);
				tiquetActual.setCanviComensals(true);
				new TiquetDAO().update(tiquetActual);
				Params.getInstance().setTiquetActual(tiquetActual);
				ProductesFragment.this.tiquetActual = tiquetActual;
				if (comensals != 0) {
					articleAutomatic(comensals); // Article Automàtic
				}
				actualitzarTiquet(true, true);
			}
		});
		builder.setNegativeButton(R.string.cancel_lar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Params.getInstance().setDialegObert(false);
			}
		});
		Params.getInstance().setDialegObert(true);
		AlertDialog alert = builder.create();
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		alert.show();
	}

	/**************************************************************************
	 * Entrar Cadira
	 **************************************************************************/
	public void entrarCadira() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.cadira);
		builder.setMessage(R.string.entri_la_cadira);
		final EditText input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setView(input);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Params.getInstance().setDialegObert(false);
				try {
					cadira = Integer.valueOf(input.getText().toString());
				} catch (Exception e) {
					cadira = 0;
				}
				btCadira.setText(getString1(R.string.cadira) + " " + cadira.toString());
			}
		});
		builder.setNegativeButton(R.string.cancel_lar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Params.getInstance().setDialegObert(false);
			}
		});
		Params.getInstance().setDialegObert(true);
		builder.show();
	}

	/**************************************************************************
	 * Entrar Plat
	 **************************************************************************/
	public void entrarPlat() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.plat);
		builder.setMessage(R.string.entri_el_plat);
		final EditText input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setView(input);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Params.getInstance().setDialegObert(false);
				try {
					plat = Integer.valueOf(input.getText().toString());
				} catch (Exception e) {
					plat = 0;
				}
				btPlat.setText(getString1(R.string.plat) + " " + plat.toString());
			}
		});
		builder.setNegativeButton(R.string.cancel_lar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Params.getInstance().setDialegObert(false);
			}
		});
		Params.getInstance().setDialegObert(true);
		builder.show();
	}

	/**************************************************************************
	 * Llegeix un string local; retorna "" si el fragment no està afegit
	 **************************************************************************/
	protected String getString1(int resId) {
		// getString throws IllegalStateException when the fragment is not attached, so labels set
		// from late dialog or timer callbacks fall back to an empty string.
		if (isAdded()) {
			return getString(resId);
		} else {
			return "";
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent i) {
		switch (requestCode) {
			case MODIFICAR_ACTIVITY:
				if (onTiquetListener != null) {
					onTiquetListener.OnTiquetCanviat();
					onTiquetListener.OnModeEdicio(false);
				}
				editat = 2; // per no treure l'últim plat i cadira introduïts
				actualitzarTiquet(false, false);
				break;
			case PES_ACTIVITY:
				if (i != null) {
					if (i.getStringExtra("pes") != null) {
						// The weight string becomes the line quantity as is, so "0.350" gives
						// quantity 0.350. A non-numeric value would make the BigDecimal
						// constructor throw.
						BigDecimal quantitat = new BigDecimal(i.getStringExtra("pes"));
						detallTiquet = new DetallTiquet();
						detallTiquet.setIdTiquet(tiquetActual.getId());
						detallTiquet.setIdArticle(grupTPVActual.getIdArticle());
						detallTiquet.setIdGrupTPV(grupTPVActual.getId());
						detallTiquet.setQuantitat(quantitat);
						detallTiquet.setPreu(grupTPVActual.getPreu(tarifa));
						detallTiquet.setNTarifa(tarifa);
						detallTiquet.setIdFamilia(familiaActual);
						// A group's fixed course applies only to this line, and the current seat
						// is also stored.
						if (grupTPVActual.getPlatFix() != null && grupTPVActual.getPlatFix().intValue() > 0) {
							detallTiquet.setOrdrePlat(grupTPVActual.getPlatFix());
						} else {
							detallTiquet.setOrdrePlat(plat);
						}
						detallTiquet.setOrdreCadira(cadira);
						detallTiquet.setIdOperari(Params.getInstance().getIdOperariActual());
						detallTiquet.setAparcat(false);
						getDetallsTiquet().add(detallTiquet);
						getTiquetAdapter().notifyDataSetChanged();
						Utils.scrollToEnd(lvTiquet);
						// Si l'article té complements obligatoris o a mostrar, s'han de poder escollir abans de gravar el tiquet
						boolean obligatOMostrar = new ComplementDAO().obligatOMostrar(grupTPVActual.getArticle().getIdComplement());
						if (obligatOMostrar) {
							gravar(false, "NL");
							final ComplementsDialog complementsDialog = new ComplementsDialog(getActivity(), detallTiquet);
							complementsDialog.show();
							complementsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									getTiquetAdapter().notifyDataSetChanged();
									Utils.scrollToEnd(lvTiquet);
									if (complementsDialog.isCancelat()) {
										// Si cancel·lem no desem res (s'esborra la línia que ja s'havia gravat abans)
										new DetallTiquetDAO().delete(tiquetActual, detallTiquet, false, false, "", "", null);
										actualitzarTiquet(false, false);
									} else {
										gravar(true, "NL");
									}
									if (onTiquetListener != null) {
										onTiquetListener.OnTiquetCanviat();
									}
								}
							});
						} else {
							gravar(true, "NL");
						}
						if (onTiquetListener != null) {
							onTiquetListener.OnTiquetCanviat();
						}
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, i);
	}

	/**************************************************************************
	 * Gravar tiquet
	 **************************************************************************/
	private void gravar(boolean facturable, String imprimible) {
		Tiquet tiquet = new TiquetDAO().find(tiquetActual.getId());
		if (tiquet != null) {
			new DetallTiquetDAO().persist(tiquetActual, detallTiquet, facturable, true, imprimible, "", null, 0, 0);
		} else {
			if (getOnTiquetListener() != null) {
				getOnTiquetListener().OnTiquetEsborrat();
			}
		}
	}

	/**************************************************************************
	 * (Get i Set)
	 **************************************************************************/
	public List<DetallTiquet> getDetallsTiquet() {
		return detallsTiquet;
	}

	public void setDetallsTiquet(List<DetallTiquet> detallsTiquet) {
		this.detallsTiquet = detallsTiquet;
	}

	public TiquetAdapter getTiquetAdapter() {
		return tiquetAdapter;
	}

	public void setTiquetAdapter(TiquetAdapter tiquetAdapter) {
		this.tiquetAdapter = tiquetAdapter;
	}

	public static Integer getEditat() {
		return editat;
	}

	public static void setEditat(Integer editat) {
		ProductesFragment.editat = editat;
	}

	/*******************************************************************
	 * Primer botó
	 *******************************************************************/
	public void anarAlPrimerBoto() {
		GrupTPVDAO grupTPVDAO = new GrupTPVDAO();
		List<GrupTPV> llistatGrupTPV = grupTPVDAO.list(idBotonera, 0);
		if (llistatGrupTPV != null && llistatGrupTPV.size() > 0) {
			GrupTPV grupTPVMare = llistatGrupTPV.get(0);
			paBotonera = new ProductesAdapter(getActivity(), idBotonera, grupTPVMare.getId());
			paBotonera.setOnClickListener(onClickListener);
			gvBotonera.setAdapter(paBotonera);
			familiaActual = grupTPVMare.getId();
			if (paBotoneraNivell0 != null) {
				paBotoneraNivell0.seleccionaPrimer();
			}
		}
	}

	/*******************************************************************
	 * Article automàtic
	 *******************************************************************/
	public void articleAutomatic(int quantitat) {
		if (terminal.getIdArticleAuto() != null && terminal.getIdArticleAuto().length() > 0) {
			if (tiquetActual.getTaula() != null && tiquetActual.getTaula().getArticleAutomatic().equals("S")) {
				Boolean trobat = false;
				String idArticle = terminal.getIdArticleAuto();
				Article article = new ArticleDAO().find(idArticle);
				if (article != null) {
					String tarifa = Article.getTarifa(tiquetActual);
					// The scan does not stop at the first match. Every line of the automatic
					// article is set and saved, so with 4 diners each such line ends up with
					// quantity 4.
					for (int i = getDetallsTiquet().size() - 1; i >= 0; i--) {
						detallTiquet = getDetallsTiquet().get(i);
						if (detallTiquet.getIdArticle().equals(idArticle)) {
							trobat = true;
							detallTiquet.setQuantitat(new BigDecimal(quantitat));
							getTiquetAdapter().notifyDataSetChanged();
							Utils.scrollTo(lvTiquet, i);
							gravar(true, "ML");
						}
					}
					if (trobat == false) {
						// The new line has no button group and no family (both 0), and it takes
						// the current course but not the seat.
						detallTiquet = new DetallTiquet();
						detallTiquet.setIdTiquet(tiquetActual.getId());
						detallTiquet.setIdArticle(idArticle);
						detallTiquet.setIdGrupTPV(0);
						detallTiquet.setQuantitat(new BigDecimal(quantitat));
						detallTiquet.setPreu(article.getPreu(tarifa));
						detallTiquet.setNTarifa(tarifa);
						detallTiquet.setIdFamilia(0);
						detallTiquet.setOrdrePlat(plat);
						detallTiquet.setIdOperari(Params.getInstance().getIdOperariActual());
						detallTiquet.setAparcat(false);
						getDetallsTiquet().add(detallTiquet);
						getTiquetAdapter().notifyDataSetChanged();
						Utils.scrollToEnd(lvTiquet);
						gravar(true, "NL");
					}
				}
			}
		}
	}

	/*******************************************************************
	 * Gravem un tiquet de tipus menú
	 *******************************************************************/
	private void gravarMenu(GrupTPV grupTPV, MenuDialog md) {
		detallTiquet = new DetallTiquet();
		detallTiquet.setIdTiquet(tiquetActual.getId());
		detallTiquet.setIdArticle(grupTPV.getIdArticle());
		detallTiquet.setIdGrupTPV(grupTPV.getId());
		detallTiquet.setDescripcio(grupTPV.getArticle().getDescripcio());
		detallTiquet.setQuantitat(new BigDecimal(md.getQuantitat()));
		String tarifa = Article.getTarifa(tiquetActual);
		detallTiquet.setPreu(grupTPV.getPreu(tarifa));
		detallTiquet.setNTarifa(tarifa);
		detallTiquet.setIdFamilia(familiaActual);
		if (grupTPV.getPlatFix() != null && grupTPV.getPlatFix().intValue() > 0) {
			detallTiquet.setOrdrePlat(grupTPV.getPlatFix());
		} else {
			detallTiquet.setOrdrePlat(plat);
		}
		detallTiquet.setIdOperari(Params.getInstance().getIdOperariActual());
		detallTiquet.setAparcat(false);
		getDetallsTiquet().add(detallTiquet);
		getTiquetAdapter().notifyDataSetChanged();
		Utils.scrollToEnd(lvTiquet);
		gravar(true, "NL");
		md.guardarMenu(tiquetActual, detallTiquet);
		if (onTiquetListener != null) {
			onTiquetListener.OnTiquetCanviat();
		}
	}

	/*******************************************************************
	 * Estat Online
	 *******************************************************************/
	public void online() {
		offline = false;
		llTitol1.setBackgroundResource(R.drawable.fons_titol);
		llTitol2.setBackgroundResource(R.drawable.fons_titol);
		llTitol3.setBackgroundResource(R.drawable.fons_titol);
		tvTitol2.setText(R.string.families_articles);
		tvTitol2.setTextColor(Color.BLACK);
		tvTitol3.setText(R.string.articles);
		tvTitol3.setTextColor(Color.BLACK);
		tvText1.setTextColor(Color.BLACK);
		tvText2.setTextColor(Color.BLACK);
		tvText3.setTextColor(Color.BLACK);
		tvIdComanda.setTextColor(Color.BLACK);
		tvFitxa.setTextColor(Color.BLACK);
		tvNomMenjador.setTextColor(Color.BLACK);
		tvNomTaula.setTextColor(Color.BLACK);
		tvTitol2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		tvTitol3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/*******************************************************************
	 * Estat Offline
	 *******************************************************************/
	public void offline() {
		offline = true;
		llTitol1.setBackgroundResource(R.drawable.fons_titol_offline);
		llTitol2.setBackgroundResource(R.drawable.fons_titol_offline);
		llTitol3.setBackgroundResource(R.drawable.fons_titol_offline);
		tvTitol2.setText("****** OFFLINE ******");
		tvTitol2.setTextColor(Color.WHITE);
		tvTitol3.setText("****** OFFLINE ******");
		tvTitol3.setTextColor(Color.WHITE);
		tvText1.setTextColor(Color.WHITE);
		tvText2.setTextColor(Color.WHITE);
		tvText3.setTextColor(Color.WHITE);
		tvIdComanda.setTextColor(Color.WHITE);
		tvFitxa.setTextColor(Color.WHITE);
		tvNomMenjador.setTextColor(Color.WHITE);
		tvNomTaula.setTextColor(Color.WHITE);
		tvTitol2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
						.setTitle("OFFLINE")
						.setMessage(Params.getInstance().getMySQLUltimError())
						.setPositiveButton(android.R.string.yes, null)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			}
		});
		tvTitol3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
						.setTitle("OFFLINE")
						.setMessage(Params.getInstance().getMySQLUltimError())
						.setPositiveButton(android.R.string.yes, null)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			}
		});
	}

	/**
	 * Blocks editing only when all three hold: the fragment is offline, the ticket's own line list
	 * (not the shown list) is empty, and the offline-block option in Params is on.
	 */
	private boolean bloqueigOffline() {
		if (offline && tiquetActual.getDetallsTiquet().size() == 0 && Params.getInstance().getBloqueigOffline()) {
			return true;
		}
		return false;
	}

	// Mètodes per gestionar el receptor de codis de barres
	@Override
	public void onResume() {
		super.onResume();

		// Registra el receptor de codi de barres amb el Context del Fragment
		if (barcodeReceiver != null) {
			Log.d("BARCODE", "Registrant el receiver manualment...");
			// From API 33 the overload that takes flags is used, and the receiver is marked
			// exported so that broadcasts sent by other apps reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				Log.d("BARCODE", "Utilitzant registerReceiver amb flags (API 33+)");
				requireContext().registerReceiver(barcodeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
			} else {
				Log.d("BARCODE", "Utilitzant registerReceiver sense flags (< API 33)");
				requireContext().registerReceiver(barcodeReceiver, intentFilter);
			}
			Log.d("BARCODE", "onResume: BarcodeDataReceiver registrat (manualment).");
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Es desregistra el receiver amb l'activity guardada a onCreateView
		try {
			activity.unregisterReceiver(barcodeReceiver);
			Log.d("MainActivity", "BarcodeDataReceiver desregistrat.");
		} catch (IllegalArgumentException e) {
			// Captura l'excepció si el receptor no estava registrat
			Log.w("MainActivity", "El receptor no estava registrat?", e);
		}
	}

	@Override
	public void onBarcodeScanned(String codiBarres) {
		Log.i("XBARCODE", "Codi de barres escanejat: " + codiBarres);

		CodiBarresDAO codiBarresDAO = new CodiBarresDAO();
		CodiBarres codiBarres1 = codiBarresDAO.find(codiBarres);
		if (codiBarres1 == null) {
			Utils.missatge(getActivity(), getString1(R.string.codi_barres_no_trobat));
			return;
		}

		GrupTPVDAO grupTPVDAO = new GrupTPVDAO();
		GrupTPV grupBarres = grupTPVDAO.find(codiBarres1.getCodiArticle(), terminal.getIdBotonera());

		if (grupBarres != null) {
			// Simula el mateix efecte que si es fes un onClick als articles
			onClickListener.onClickArticle(grupBarres);
		}
	}
}
