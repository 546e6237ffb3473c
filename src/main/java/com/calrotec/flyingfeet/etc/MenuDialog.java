/*
 * Runs the dish-selection dialog for a set-menu article: the constructor groups the article's
 * combinations by level into two parallel lists, the options (menu) and the choices (menuTriat).
 * Tapping an option adds it to or updates it in the matching choice level, within a per-level
 * limit of quantitat × maximArticles. Tapping a choice opens ModificarMenuDialog to change or
 * remove it. After carregarMenu has loaded an existing line, changes to stored choices are written
 * at once through modificarLinia and fesLiniaMenuTiquet, while new choices stay in memory until
 * guardarMenu saves them. acceptar closes the dialog and sets the canceled and esborrat flags that
 * callers read back.
 */
package com.calrotec.flyingfeet.etc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotec.flyingfeet.R;
import com.calrotec.flyingfeet.model.Article;
import com.calrotec.flyingfeet.model.ArticleDAO;
import com.calrotec.flyingfeet.model.Combinat;
import com.calrotec.flyingfeet.model.CombinatDAO;
import com.calrotec.flyingfeet.model.CombinatTiquet;
import com.calrotec.flyingfeet.model.CombinatTiquetDAO;
import com.calrotec.flyingfeet.model.ComplementDAO;
import com.calrotec.flyingfeet.model.ComplementTiquet;
import com.calrotec.flyingfeet.model.ComplementTiquetDAO;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;
import com.calrotec.flyingfeet.model.GrupTPVDAO;
import com.calrotec.flyingfeet.model.NoPermisDAO;
import com.calrotec.flyingfeet.model.ParamsPrigest;
import com.calrotec.flyingfeet.model.ParamsPrigestDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends Dialog {

	/**
	 * Selectable options per level, one MenuArticle per combination, shown in elvMenu; automatic
	 * levels are removed from this list by the adapter constructor.
	 */
	private final List<MenuNivell> menu;
	/**
	 * Chosen articles per level, with the same level ids as menu but starting empty; the limits,
	 * the edits, acceptar and guardarMenu all work from this list.
	 */
	private final List<MenuNivell> menuTriat;
	private ExpandableListView elvMenu;
	private ExpandableListView elvMenuTriat;
	/**
	 * Level id picked by tapping a group in elvMenu; the next option tap is placed in that level
	 * instead of the combination's own level, and the value is then cleared.
	 */
	private Integer forcarPlat;
	/**
	 * Set only by carregarMenu; while it is null, quantity changes are not written and choices
	 * stay in memory.
	 */
	private DetallTiquet detallTiquetPare;
	private Tiquet tiquet;

	private final Context context;

	private boolean canceled;
	/**
	 * True after a confirmed delete, or when an edited menu is accepted with nothing chosen.
	 */
	private boolean esborrat;
	private Integer quantitat;
	/**
	 * True once carregarMenu has loaded an existing line; acceptar then treats an empty selection
	 * as a delete.
	 */
	private boolean edicio;
	private ExpadableAdapter ea;
	private ExpadableAdapter eat;
	private boolean totAutomatic;
	/**
	 * Set by fesLiniaMenuTiquet; it forces the extra persist of the parent line at the end of
	 * guardarMenu.
	 */
	private boolean menuCanviat;
	/**
	 * While a complements dialog is open, an automatic exit cannot close this dialog yet.
	 */
	private boolean dialegComplementsObert;
	/**
	 * Records an automatic exit that was deferred while complements were open; the complements
	 * dismiss listener runs acceptar when it is set.
	 */
	private boolean sortir;

	// Elements de pantalla
	private LinearLayout llMain;
	private LinearLayout llForcar;
	private ImageView ivForcatPlat;
	private TextView tvForcatNom;
	private Button btMenus;
	private Button btEsborrar;
	private Button btCadira;
	private Button btAcceptar;
	private LinearLayout llT9;
	private Teclat9 t9;

	private String titol;
	private int nivells;
	/**
	 * When true, guardarMenu also writes a CombinatTiquet for every automatic combination in lm.
	 */
	private final boolean nou;
	private final ParamsPrigest paramsPrigest;

	/**
	 * Every combination of the article; guardarMenu reads it again for the automatic ones, which
	 * are no longer in menuTriat.
	 */
	List<Combinat> lm;

	public MenuDialog(Context context, Article article, Integer quantitat, boolean nou, int tipus) {
		super(context);
		this.forcarPlat = null;
		this.detallTiquetPare = null;
		this.tiquet = null;
		this.edicio = false;
		this.totAutomatic = false;
		this.menuCanviat = false;
		this.dialegComplementsObert = false;
		this.sortir = false;

		this.context = context;
		this.quantitat = quantitat;
		this.nou = nou;

		// Levels are built from runs of consecutive rows with the same nivell, so a level that
		// shows up again later in lm starts a second group with the same id.
		lm = new CombinatDAO().list(article.getIdArticle());

		menu = new ArrayList<MenuNivell>();
		menuTriat = new ArrayList<MenuNivell>();

		nivells = 0;
		int ultim = -1;
		MenuNivell mn = null;

		int numautomatics = 0;
		int numtotal = 0;

		for (Combinat c : lm) {
			numtotal++;
			if ("S".equals(c.getAutomatic())) {
				numautomatics++;
			}
			// ultim starts at -1, so the first row always opens a level; mn is therefore set
			// before the add at the end of the loop.
			if (ultim != c.getNivell()) {
				nivells++;
				ultim = c.getNivell();
				mn = new MenuNivell();
				mn.setId(c.getNivell());
				mn.setNom(c.getDescripcioNivell());
				mn.setMenuArticles(new ArrayList<MenuArticle>());
				mn.setNivell(c.getNivell());
				// A level's automatic flag, maximum and exit mode come from its first combination
				// only.
				mn.setAutomatic("S".equals(c.getAutomatic()));
				mn.setMaximArticles(c.getMaximArticles());
				mn.setSortidaAutomatica("D".equals(c.getSortidaAutomatica()));
				menu.add(mn);

				MenuNivell mnTriat = new MenuNivell();
				mnTriat.setId(c.getNivell());
				mnTriat.setNom(c.getDescripcioNivell());
				mnTriat.setMenuArticles(new ArrayList<MenuArticle>());
				mnTriat.setAutomatic("S".equals(c.getAutomatic()));
				mnTriat.setNivell(c.getNivell());
				mnTriat.setMaximArticles(c.getMaximArticles());
				mnTriat.setSortidaAutomatica("D".equals(c.getSortidaAutomatica()));
				menuTriat.add(mnTriat);
			}
			// Only the options list receives articles here; each one starts with quantity 1 and an
			// empty complement list, and the matching menuTriat level stays empty.
			final MenuArticle ma = new MenuArticle();
			ma.setCombinat(c);
			ma.setComplementsTiquet(new ArrayList<ComplementTiquet>());

			mn.getMenuArticles().add(ma);
		}
		paramsPrigest = new ParamsPrigestDAO().find();
		// True when every combination is automatic, which also holds for an empty lm (0 == 0);
		// acceptar then accepts even with nothing chosen.
		setTotAutomatic(numautomatics == numtotal ? true : false);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set here and cleared on the back, delete and accept paths before the dialog closes.
		Params.getInstance().setDialegObert(true);

		// Component GUI
		if (quantitat > 1) {
			// Plural label only above 1, so 0 and 1 both use the singular form.
			this.titol = String.format("%d %s", quantitat, context.getString(R.string.menus));
		} else {
			this.titol = String.format("%d %s", quantitat, context.getString(R.string.menu));
		}
		this.setTitle(titol);
		this.setContentView(R.layout.dialog_menus);
		this.setCanceledOnTouchOutside(false);

		llMain = (LinearLayout) this.findViewById(R.id.dialog_menus_llMain);

		llForcar = (LinearLayout) this.findViewById(R.id.dialog_menus_llForcar);
		llForcar.setVisibility(View.INVISIBLE);
		ivForcatPlat = (ImageView) this.findViewById(R.id.dialog_menus_ivForcarPlat);
		tvForcatNom = (TextView) this.findViewById(R.id.dialog_menus_tvForcarNom);

		btMenus = (Button) this.findViewById(R.id.dialog_menus_btMenus);
		btMenus.setText(titol);
		btMenus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A stored NoPermisDAO record for the current operator with code 325 blocks any
				// change to a parked parent line.
				Integer i = Params.getInstance().getIdOperariActual().intValue();
				NoPermisDAO npD = new NoPermisDAO();
				if (detallTiquetPare != null && detallTiquetPare.isAparcat() != null && detallTiquetPare.isAparcat()
						&& npD.find(i, 325) != null) {
					Utils.missatge(context, R.string.no_tens_perm_s_per_realitzar_aquesta_operaci_);
					return;
				}
				// A non-zero value held in t9 becomes the new menu count at once, with no prompt,
				// and t9 is reset to 0; otherwise a numeric prompt opens.
				if (!t9.getVal().equals(BigDecimal.ZERO)) {
					quantitat = t9.getVal().intValue();
					t9.setVal(0);
					if (quantitat > 1) {
						titol = String.format("%d %s", quantitat, context.getString(R.string.menus));
					} else {
						titol = String.format("%d %s", quantitat, context.getString(R.string.menu));
					}
					setTitle(titol);
					btMenus.setText(titol);
					// Only when an existing line is being edited: the parent quantity is saved and
					// the automatic lines are rescaled to the new count.
					if (detallTiquetPare != null) {
						detallTiquetPare.setQuantitat(new BigDecimal(quantitat));
						DetallTiquetDAO dao = new DetallTiquetDAO();
						dao.persist(tiquet, detallTiquetPare, true, true, "ML", "", null, 0, 0);
						actualitzarAutomatics();
					}
				} else {
					entrarQuantitat();
				}

			}

		});

		btEsborrar = (Button) this.findViewById(R.id.dialog_menus_btEsborrar);
		btEsborrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Integer i = Params.getInstance().getIdOperariActual().intValue();
				NoPermisDAO npD = new NoPermisDAO();
				if (detallTiquetPare != null && detallTiquetPare.isAparcat() != null && detallTiquetPare.isAparcat()
						&& npD.find(i, 325) != null) {
					Utils.missatge(context, R.string.no_tens_perm_s_per_realitzar_aquesta_operaci_);
					return;
				}
				AlertDialog.Builder alert = new AlertDialog.Builder(MenuDialog.this.getContext());
				alert.setMessage(R.string.esborrar_menu);
				alert.setPositiveButton(R.string.s_, new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Flags are set before cancel() so that anything reacting to the cancel
						// already sees a deleted menu.
						MenuDialog.this.setCanceled(true);
						MenuDialog.this.setEsborrat(true);
						Params.getInstance().setDialegObert(false);
						MenuDialog.this.cancel();
					}
				});
				alert.setNegativeButton(R.string.cancel_lar, null);
				alert.create().show();
			}
		});

		btCadira = (Button) this.findViewById(R.id.dialog_menus_btCadira);
		btCadira.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!t9.getVal().equals(BigDecimal.ZERO)) {
					// detallTiquetPare is non-null here because the button is only made visible by
					// carregarMenu.
					detallTiquetPare.setOrdreCadira(t9.getVal().intValue());
					t9.setVal(0);
					btCadira.setText(context.getString(R.string.cadira) + " " + detallTiquetPare.getOrdreCadira());
					DetallTiquetDAO dao = new DetallTiquetDAO();
					dao.persist(tiquet, detallTiquetPare, true, true, "ML", "", null, 0, 0);
				} else {
					entrarCadira();
				}

			}
		});
		// Stays hidden for new menus; carregarMenu shows it when chairs are in use.
		btCadira.setVisibility(View.GONE);

		btAcceptar = (Button) this.findViewById(R.id.dialog_menus_btAcceptar);
		btAcceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				acceptar();
			}
		});

		// The adapter constructor strips the automatic levels from menu itself, so elvMenu only
		// lists the levels the user chooses from.
		ea = new ExpadableAdapter(context, menu, false);
		elvMenu = (ExpandableListView) this.findViewById(R.id.dialog_menus_elvMenu);
		elvMenu.setAdapter(ea);
		for (int i = 0; i < ea.getGroupCount(); i++) {
			elvMenu.expandGroup(i);
		}

		elvMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				final Combinat c = ea.getChild(groupPosition, childPosition).getCombinat();
				// A value taken from t9 sets the quantity outright; with no value (0) a single
				// unit is added instead, which is the suma case.
				int unitats = t9.getVal().intValue();
				boolean suma = false;
				t9.setVal(0);
				if (unitats == 0) {
					unitats = 1;
					suma = true;
				}
				// A forced level overrides the combination's level, so a dish can be placed in
				// another course; forcing lasts for one tap only.
				int nivellPare = forcarPlat != null ? forcarPlat : c.getNivell();
				forcarPlat(-1);
				boolean trobat = false;
				for (final MenuNivell mn : menuTriat) {
					if (mn.getId().equals(nivellPare)) {
						final List<MenuArticle> lma = mn.getMenuArticles();
						final int totals = unitatsNivell(lma);
						final String gran = String.format(context.getString(R.string.limit_nivell), mn.getMaximArticles(), mn.getNom());
						final String limit = context.getString(R.string.limit_nivell_segur);
						for (final MenuArticle ma : lma) {
							// Only an entry without complements is reused; the same dish with
							// complements is never merged and always gets a separate entry.
							if (ma.getCombinat().getId().equals(c.getId())) {
								if (ma.getComplementsTiquet().size() == 0) {
									trobat = true;
									if (suma) {
										// A maximum of 0 means the level has no limit.
										if (mn.getMaximArticles() == 0) {
											ma.setQuantitat(ma.getQuantitat() + unitats);
											if (!ma.isNou()) {
												modificarLinia(ma.getQuantitat(), ma);
											}
										} else {
											// Example: 2 menus with maximum 1 give a limit of 2;
											// with 2 units already chosen, adding 1 gives 3 > 2
											// and the warning opens.
											if (totals + unitats <= quantitat * mn.getMaximArticles()) {
												ma.setQuantitat(ma.getQuantitat() + unitats);
												if (!ma.isNou()) {
													modificarLinia(ma.getQuantitat(), ma);
												}
											} else {

												final int uni = unitats;
												final AlertDialog.Builder missatge = new AlertDialog.Builder(context);
												// With bloqueigNivells "S" the message only informs
												// and its button does nothing; otherwise "Sí"
												// applies the change anyway.
												if (paramsPrigest.getBloqueigNivells().equals("S")) {

													missatge.setMessage(gran);
													missatge.setPositiveButton("Sí", null);
												} else {
													missatge.setMessage(gran + " " + limit);
													missatge.setPositiveButton("Sí",
															new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface arg0, int arg1) {
															// Runs only on confirmation, so the update is
															// applied later; the list refresh is repeated here
															// for that reason.
															ma.setQuantitat(ma.getQuantitat() + uni);
															if (!ma.isNou()) {
																modificarLinia(ma.getQuantitat(), ma);
															}
															eat.notifyDataSetChanged();
														}
													});
													missatge.setNegativeButton("No", null);
												}
												missatge.show();
											}
										}
									} else {
										if (mn.getMaximArticles() == 0) {
											ma.setQuantitat(unitats);
											if (!ma.isNou()) {
												modificarLinia(ma.getQuantitat(), ma);
											}
										} else {

											// The entry's current units are swapped for the new
											// ones. Example: 3 menus, maximum 1, this entry 2 and
											// the level total 3; typing 2 gives 3 - 2 + 2 = 3 ≤ 3,
											// so it is accepted.
											if ((totals - ma.getQuantitat() + unitats) <= quantitat
													* mn.getMaximArticles()) {
												ma.setQuantitat(unitats);
												if (!ma.isNou()) {
													modificarLinia(ma.getQuantitat(), ma);
												}
											} else {

												final int uni = unitats;
												final AlertDialog.Builder missatge = new AlertDialog.Builder(context);
												if (paramsPrigest.getBloqueigNivells().equals("S")) {

													missatge.setMessage(gran);
													missatge.setPositiveButton("Sí", null);
												} else {
													missatge.setMessage(gran + " " + limit);
													missatge.setPositiveButton("Sí",
															new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface arg0, int arg1) {
															ma.setQuantitat(uni);
															if (!ma.isNou()) {
																modificarLinia(ma.getQuantitat(), ma);
															}
															eat.notifyDataSetChanged();
														}
													});
													missatge.setNegativeButton("No", null);
												}
												missatge.show();
											}
										}
									}
								}
							}
						}
						// No reusable entry was found, so a new one (nou = true, not yet stored)
						// is added under the current operator and may ask for complements.
						if (!trobat) {
							if (mn.getMaximArticles() == 0) {
								final MenuArticle ma = new MenuArticle();
								ma.setCombinat(c);
								ma.setQuantitat(unitats);
								ma.setIdOperari(Params.getInstance().getIdOperariActual());
								ma.setComplementsTiquet(new ArrayList<ComplementTiquet>());
								mn.getMenuArticles().add(ma);
								demanarComplements(ma);
							} else {
								if (totals + unitats <= quantitat * mn.getMaximArticles()) {
									final MenuArticle ma = new MenuArticle();
									ma.setCombinat(c);
									ma.setQuantitat(unitats);
									ma.setIdOperari(Params.getInstance().getIdOperariActual());
									ma.setComplementsTiquet(new ArrayList<ComplementTiquet>());
									mn.getMenuArticles().add(ma);
									demanarComplements(ma);
								} else {

									final int uni = unitats;
									final AlertDialog.Builder missatge = new AlertDialog.Builder(context);
									if (paramsPrigest.getBloqueigNivells().equals("S")) {

										missatge.setMessage(gran);
										missatge.setPositiveButton("Sí", null);
									} else {
										missatge.setMessage(gran + " " + limit);
										missatge.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												final MenuArticle ma = new MenuArticle();
												ma.setCombinat(c);
												ma.setQuantitat(uni);
												ma.setIdOperari(Params.getInstance().getIdOperariActual());
												ma.setComplementsTiquet(new ArrayList<ComplementTiquet>());
												mn.getMenuArticles().add(ma);
												demanarComplements(ma);
												eat.notifyDataSetChanged();
											}
										});
										missatge.setNegativeButton("No", null);
									}
									missatge.show();
								}
							}
						}
						// Example: 2 menus, maximum 1 and automatic exit; once the level holds 2
						// units the dialog accepts. If complements are still open, the exit is
						// deferred through sortir.
						if (mn.isSortidaAutomatica()
								&& unitatsNivell(lma) == quantitat * mn.getMaximArticles()) {
							if (dialegComplementsObert) {
								sortir = true;
							} else {
								acceptar();
							}
						}
						// Only the first level with a matching id is handled.
						break;
					}
				}
				eat.notifyDataSetChanged();
				return true;
			}
		});

		elvMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
				// Consumes the group tap so groups do not collapse, and forces the next dish into
				// this level.
				forcarPlat(arg2);
				return true;
			}
		});

		eat = new ExpadableAdapter(context, menuTriat, true);

		elvMenuTriat = (ExpandableListView) this.findViewById(R.id.dialog_menus_elvMenuTriat);
		elvMenuTriat.setAdapter(eat);
		for (int i = 0; i < eat.getGroupCount(); i++) {
			// Automatic levels were already removed by the adapter, so every remaining group is
			// expanded.
			if (!eat.getGroup(i).isAutomatic()) {
				elvMenuTriat.expandGroup(i);
			}
		}
		elvMenuTriat.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition,
					final int childPosition, long id) {
				final MenuArticle ma = eat.getChild(groupPosition, childPosition);

				// Sense permís si la línia és aparcada, és d'un altre operari o ja s'ha imprès el comprovant
				Integer i = Params.getInstance().getIdOperariActual().intValue();
				int op = i.intValue();
				NoPermisDAO npD = new NoPermisDAO();

				// Java binds && before ||, so each NoPermisDAO check applies only to its own case:
				// parked line, another operator's line, or printed receipt.
				if (ma.isAparcat() && npD.find(i, 325) != null || ma.getIdOperari().intValue() != op && npD.find(i, 238) != null || ma.isComprovantImpres() && npD.find(i, 316) != null) {
					Utils.missatge(context, R.string.no_tens_perm_s_per_modificar_aquesta_l_nia);
				} else {
					MenuNivell mn = eat.getGroup(groupPosition);
					List<MenuArticle> lma = mn.getMenuArticles();
					int unitats = unitatsNivell(lma);
					int unitatsLliures = 0;
					if (mn.getMaximArticles() != 0) {
						// Units still free for this entry. Example: 2 menus with maximum 2 give 4;
						// a level total of 3, of which this entry has 1, gives 4 - 3 + 1 = 2. It
						// stays 0 for unlimited levels.
						unitatsLliures = quantitat * mn.getMaximArticles() - unitats + ma.getQuantitat();
					}
					final ModificarMenuDialog mmd = new ModificarMenuDialog(context, ma, mn.getMaximArticles(),
							mn.getNom(), unitatsLliures, paramsPrigest.getBloqueigNivells().equals("S"));
					mmd.show();
					mmd.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							// The entry is looked up again by position when the edit dialog
							// closes, so the list must not change while that dialog is open.
							MenuArticle mas = eat.getGroup(groupPosition).getMenuArticles().get(childPosition);
							if (mmd.isEsborrar()) {
								// Stored entries are removed from storage first; deleteLiniaMenu
								// must come before the complement delete, because its returned
								// line supplies the id. The parent is then saved again.
								if (!mas.isNou()) {
									CombinatTiquetDAO ctD = new CombinatTiquetDAO();
									ComplementTiquetDAO ctiqD = new ComplementTiquetDAO();
									DetallTiquetDAO dtD = new DetallTiquetDAO();
									DetallTiquet dt = dtD.deleteLiniaMenu(mas.getIdCombinatTiquet(), true, true, null);
									ctD.delete(mas.getIdCombinatTiquet());
									ctiqD.delete(dt.getId(), mas.getIdCombinatTiquet());
									dtD.persist(tiquet, detallTiquetPare, true, true, "ML", "", null, 0, 0);

								}
								eat.getGroup(groupPosition).getMenuArticles().remove(childPosition);
							} else {
								if (!mas.isNou()) {
									// Stored entries are written through modificarLinia; new ones
									// only change in memory.
									modificarLinia(mmd.getQuantitat(), mas);
								}
								eat.getGroup(groupPosition).getMenuArticles().get(childPosition)
										.setQuantitat(mmd.getQuantitat());
							}
							eat.notifyDataSetChanged();
						}
					});
				}
				return true;
			}
		});

		// Consumes group taps so the chosen levels cannot be collapsed.
		elvMenuTriat.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
				return true;
			}
		});

		// Scales the layout before t9's view is added, so that view is not covered by this call.
		Scaler.scaleLayout(context, 600, 1024, llMain, false, 0.97f);

		llT9 = (LinearLayout) this.findViewById(R.id.dialog_menus_llT9);
		// Created last, after the listeners that read it; they only run on later taps.
		t9 = new Teclat9(context);
		llT9.addView(t9.getView());

		btEsborrar.setCompoundDrawablesWithIntrinsicBounds(
				Scaler.scaleImage(this.getContext(), R.drawable.icona_paperera1, 30, 30), null, null, null);
	}

	@Override
	public void onBackPressed() {
		// Back counts as a cancel but not as a delete, so esborrat keeps its value.
		setCanceled(true);
		Params.getInstance().setDialegObert(false);
		super.onBackPressed();
	}

	private void demanarComplements(final MenuArticle ma) {
		if (ma != null) {
			// The article for the combination's secondary id decides, through its complement
			// group, whether the complements dialog opens.
			Article a = new ArticleDAO().find(ma.getCombinat().getIdArticleSecundari());

			ComplementDAO cD = new ComplementDAO();
			if (cD.obligatOMostrar(a.getIdComplement())) {
				// Blocks an automatic exit until the dismiss listener below clears the flag and,
				// if sortir was set, calls acceptar.
				dialegComplementsObert = true;
				ComplementsMenuDialog cmd = new ComplementsMenuDialog(context, ma.getCombinat(),
						ma.getComplementsTiquet());
				cmd.show();
				cmd.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						eat.notifyDataSetChanged();
						dialegComplementsObert = false;
						if (sortir) {
							acceptar();
						}
					}
				});
			}
		}
	}

	public boolean isTotAutomatic() {
		return totAutomatic;
	}

	public void setTotAutomatic(boolean totAutomatic) {
		this.totAutomatic = totAutomatic;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public boolean isEsborrat() {
		return esborrat;
	}

	public void setEsborrat(boolean esborrat) {
		this.esborrat = esborrat;
	}

	public Integer getQuantitat() {
		return quantitat;
	}

	private void forcarPlat(int position) {
		// -1 clears forcing and hides the banner; any other value is a group position in ea.
		if (position == -1) {
			forcarPlat = null;
			llForcar.setVisibility(View.INVISIBLE);
		} else {
			forcarPlat = ea.getGroup(position).getId();
			// Levels are numbered from 1 and icon indices from 0, so level 3 uses index 2.
			ivForcatPlat.setImageResource(triarImatgePlat(ea.getGroup(position).getNivell() - 1));
			tvForcatNom.setText(ea.getGroup(position).getNom());
			llForcar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes the selection for an existing parent line: automatic combinations (only when nou),
	 * then every new choice with its complements, then the parent price. Stored choices only add
	 * their complement prices.
	 */
	public void guardarMenu(Tiquet tiquet, DetallTiquet detallTiquetPare) {
		CombinatTiquetDAO ctD = new CombinatTiquetDAO();
		ComplementTiquetDAO cDAO = new ComplementTiquetDAO();
		// Sum of the prices of the active complements of every choice, added to the parent's base
		// price.
		BigDecimal increment = new BigDecimal("0.0");
		if (nou) {
			for (final Combinat c : lm) {
				// Automatic levels were removed from menuTriat, so they are taken from lm and
				// saved with the full menu count.
				if ("S".equals(c.getAutomatic())) {
					final CombinatTiquet ct = new CombinatTiquet();
					ct.setIdTiquet(detallTiquetPare.getIdTiquet());
					ct.setIdDetallTiquet(detallTiquetPare.getId());
					ct.setIdCombinat(c.getId());
					ct.setSeleccionat(true);
					ct.setVariacioPreu(c.getVariacioPreu());
					ct.setQuantitatMenu(quantitat);
					ct.setNivellMenu(c.getNivell());

					ctD.persist(ct);

					fesLiniaMenuTiquet(tiquet, detallTiquetPare, ct, null, "NL");
				}
			}

		}
		if (eat != null) {
			// eat.getMenu() is the same list object as menuTriat.
			for (final MenuNivell mn : eat.getMenu()) {
				for (final MenuArticle ma : mn.getMenuArticles()) {
					if (ma.isNou()) {
						final int p = ma.getQuantitat();
						final Combinat c = ma.getCombinat();

						final CombinatTiquet ct = new CombinatTiquet();
						ct.setIdTiquet(detallTiquetPare.getIdTiquet());
						ct.setIdDetallTiquet(detallTiquetPare.getId());
						ct.setIdCombinat(c.getId());
						ct.setSeleccionat(true);
						ct.setVariacioPreu(c.getVariacioPreu());
						ct.setQuantitatMenu(p);
						// The group id is used instead of the combination's level, so a forced
						// level is the one that gets stored.
						ct.setNivellMenu(mn.getId());
						ctD.persist(ct);

						// Clears any complements already stored for this combination before the
						// current ones are written under ct's id.
						cDAO.delete(detallTiquetPare.getId(), ct.getId());
						BigDecimal importMenjar = new BigDecimal("0.0");
						for (final ComplementTiquet cti : ma.getComplementsTiquet()) {
							cti.setIdTiquet(detallTiquetPare.getIdTiquet());
							cti.setIdDetallTiquet(detallTiquetPare.getId());
							cti.setIdCombinatTiquet(ct.getId());
							if (cti.isEstat()) {
								importMenjar = importMenjar.add(cti.getVariacioPreu());
							}
							cDAO.persist(cti);
						}

						// Saved again after the complements have been linked; the child line is
						// built from it next.
						ctD.persist(ct);
						increment = increment.add(importMenjar);

						fesLiniaMenuTiquet(tiquet, detallTiquetPare, ct, null, "NL");
					} else {
						// A stored choice is not written again here; only its active complements
						// count toward the price.
						BigDecimal importMenjar = new BigDecimal("0.0");
						for (final ComplementTiquet cti : ma.getComplementsTiquet()) {
							if (cti.isEstat()) {
								importMenjar = importMenjar.add(cti.getVariacioPreu());
							}
						}
						increment = increment.add(importMenjar);
					}
				}

			}
		}
		String tarifa = Article.getTarifa(tiquet);
		// Example: base price 12.00 for the ticket's tariff and active complements of 1.50 and
		// 0.50 give 14.00. Combination price variations go on the child lines, not here.
		detallTiquetPare.setPreu(detallTiquetPare.getGrupTPV().getPreu(tarifa).add(increment));
		DetallTiquetDAO dao = new DetallTiquetDAO();
		dao.persist(tiquet, detallTiquetPare, true, true, "ML", "", null, 0, 0);
		// A second persist runs only when the menu count differs from the line's quantity or
		// fesLiniaMenuTiquet has run.
		if (!detallTiquetPare.getQuantitat().equals(new BigDecimal(quantitat)) || menuCanviat) {
			DetallTiquetDAO dao2 = new DetallTiquetDAO();
			dao2.persist(tiquet, detallTiquetPare, true, true, "ML", "", null, 0, 0);
		}
	}

	/**
	 * Must be called after onCreate, because it uses eat, elvMenuTriat and btCadira. It fills
	 * menuTriat from the stored combinations of the given line and switches to edit mode.
	 */
	public void carregarMenu(DetallTiquet detallTiquet) {
		CombinatTiquetDAO ctD = new CombinatTiquetDAO();
		ComplementTiquetDAO cDAO = new ComplementTiquetDAO();
		CombinatDAO cD = new CombinatDAO();
		this.detallTiquetPare = detallTiquet;
		this.tiquet = new TiquetDAO().find(detallTiquet.getIdTiquet());
		List<CombinatTiquet> lct = ctD.list(detallTiquet.getId());
		edicio = true;
		for (final CombinatTiquet ct : lct) {
			for (final MenuNivell mn : menuTriat) {
				// Stored combinations whose level is not in menuTriat, such as automatic ones, are
				// skipped and not shown.
				if (mn.getId().equals(ct.getNivellMenu())) {
					final MenuArticle ma = new MenuArticle();
					ma.setCombinat(cD.find(ct.getIdCombinat()));
					ma.setQuantitat(ct.getQuantitatMenu());
					ma.setComplementsTiquet(cDAO.list(detallTiquet.getId(), ct.getId()));
					ma.setIdCombinatTiquet(ct.getId());
					// Marks the entry as stored, so later edits go through modificarLinia and
					// guardarMenu leaves it alone.
					ma.setNou(false);
					ma.setIdOperari(detallTiquet.getIdOperari());
					ma.setAparcat(ct.isAparcat());
					ma.setComprovantImpres(detallTiquet.isComprovantImpres());

					mn.getMenuArticles().add(ma);
					break;
				}
			}

		}
		eat.notifyDataSetChanged();
		for (int i = 0; i < eat.getGroupCount(); i++) {
			if (!eat.getGroup(i).isAutomatic()) {
				elvMenuTriat.expandGroup(i);
			}
		}
		// The chair button is shown only when the ParamsPrigest setting is "S".
		if ("S".equals(Params.getInstance().getParamsPrigest().getUtilitzarCadires())) {
			btCadira.setVisibility(View.VISIBLE);
			btCadira.setText(context.getString(R.string.cadira) + " " + detallTiquetPare.getOrdreCadira());
		} else {
			btCadira.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds or refreshes the ticket line for one chosen combination; when dt is null a new line
	 * linked to the parent is created. If the combination is not found, nothing happens.
	 */
	public void fesLiniaMenuTiquet(Tiquet tiquet, DetallTiquet detallTiquetPare, CombinatTiquet ct, DetallTiquet dt,
			String canal) {
		menuCanviat = true;
		CombinatDAO cD = new CombinatDAO();
		GrupTPVDAO gD = new GrupTPVDAO();
		TiquetDAO tD = new TiquetDAO();
		DetallTiquetDAO dD = new DetallTiquetDAO();
		ComplementTiquetDAO cTD = new ComplementTiquetDAO();
		Combinat c = cD.find(ct.getIdCombinat());
		if (c != null) {
			// Si es un nou article
			if (dt == null) {
				dt = new DetallTiquet();
				dt.setIdTiquet(tiquet.getId());
				dt.setIdLiniaMenuPare(detallTiquetPare.getIdDetallTiquet());
				dt.setIdMenuPareTablet(detallTiquetPare.getIdTablet());
			}
			dt.setIdArticle(c.getIdArticleSecundari());
			dt.setIdGrupTPV(gD.findIDGrupTPV(c.getIdArticleSecundari(),
					Params.getInstance().getTerminalActual().getIdBotonera()));
			// The child line carries the combination's quantity and price variation, and its level
			// as ordrePlat.
			dt.setQuantitat(new BigDecimal(ct.getQuantitatMenu()));
			dt.setPreu(c.getVariacioPreu());
			dt.setIdFamilia(detallTiquetPare.getIdFamilia());
			dt.setOrdrePlat(ct.getNivellMenu());
			dt.setIdOperari(Params.getInstance().getIdOperariActual());
			dt.setAparcat(false);
			dt.setIdCombinatTiquet(ct.getId());

			// Lines are written only when the ticket itself can be found.
			if (tD.find(tiquet.getId()) != null) {
				dD.persist(tiquet, dt, false, false, "", "", null, 0, 0);
			}

			// The combination's complements are copied to the child line: the id is cleared, the
			// combination link set to 0, and the child's id applied before each persist.
			final List<ComplementTiquet> lc = cTD.list(detallTiquetPare.getId(), ct.getId());
			for (final ComplementTiquet cl : lc) {
				cl.setId(null);
				cl.setIdCombinatTiquet(0);
				cl.setIdDetallTiquet(dt.getId());
				cTD.persist(cl);
			}
			// Saved a second time with the caller's channel once its complements are attached.
			if (tD.find(tiquet.getId()) != null) {
				dD.persist(tiquet, dt, true, true, canal, "", null, 0, 0);
			}
		}
	}

	/**
	 * Writes a quantity change for a stored choice: updates its CombinatTiquet, replaces its
	 * complements, recomputes the parent price and rebuilds its child line.
	 */
	private void modificarLinia(final Integer quantitat, final MenuArticle ma) {
		CombinatTiquetDAO ctD = new CombinatTiquetDAO();
		CombinatDAO cD = new CombinatDAO();
		ComplementTiquetDAO ctiqD = new ComplementTiquetDAO();

		CombinatTiquet ctOrig = ctD.find(ma.getIdCombinatTiquet());
		Combinat c = cD.find(ctOrig.getIdCombinat());
		ctOrig.setQuantitatMenu(quantitat);
		// The price variation is refreshed from the current combination, not kept from the stored
		// value.
		ctOrig.setVariacioPreu(c.getVariacioPreu());
		ctD.persist(ctOrig);
		ctiqD.delete(detallTiquetPare.getId(), ctOrig.getId());
		BigDecimal importMenjar = new BigDecimal("0.0");
		for (final ComplementTiquet cti : ma.getComplementsTiquet()) {
			cti.setIdTiquet(detallTiquetPare.getIdTiquet());
			cti.setIdDetallTiquet(detallTiquetPare.getId());
			cti.setIdCombinatTiquet(ctOrig.getId());
			if (cti.isEstat()) {
				importMenjar = importMenjar.add(cti.getVariacioPreu());
			}
			ctiqD.persist(cti);
		}
		ctD.persist(ctOrig);
		DetallTiquetDAO dD = new DetallTiquetDAO();
		// Removes the old child line and returns it, so fesLiniaMenuTiquet reuses that object
		// instead of creating a new one.
		DetallTiquet dtOrig = dD.deleteLiniaMenu(ma.getIdCombinatTiquet(), false, false, null);
		String tarifa = Article.getTarifa(tiquet);
		// The parent price is the base price plus this entry's active complements only.
		detallTiquetPare.setPreu(detallTiquetPare.getGrupTPV().getPreu(tarifa).add(importMenjar));
		dD.persist(tiquet, detallTiquetPare, false, false, "ML", "", null, 0, 0);
		fesLiniaMenuTiquet(tiquet, detallTiquetPare, ctOrig, dtOrig, "ML");
	}

	/**
	 * Sets every stored automatic combination of the parent to the current menu count and rebuilds
	 * its child line; it needs detallTiquetPare and tiquet from carregarMenu.
	 */
	private void actualitzarAutomatics() {
		CombinatTiquetDAO ctD = new CombinatTiquetDAO();
		List<CombinatTiquet> lct = ctD.list(detallTiquetPare.getId());
		for (final CombinatTiquet ct : lct) {
			Combinat c = new CombinatDAO().find(ct.getIdCombinat());
			if (c != null && "S".equals(c.getAutomatic())) {
				ct.setQuantitatMenu(quantitat);
				ctD.persist(ct);
				DetallTiquetDAO dD = new DetallTiquetDAO();
				DetallTiquet dtOrig = dD.deleteLiniaMenu(ct.getId(), false, false, null);
				fesLiniaMenuTiquet(tiquet, detallTiquetPare, ct, dtOrig, "ML");
			}
		}
	}

	/**
	 * Shows levels as groups and MenuArticles as children. complet = false shows the options with
	 * their price variation; complet = true shows the choices with units, complements and a status
	 * icon per level.
	 */
	protected class ExpadableAdapter extends BaseExpandableListAdapter {
		private final Context context;
		private List<MenuNivell> menu;
		private final boolean complet;

		public ExpadableAdapter(Context context, List<MenuNivell> menu, boolean complet) {
			this.context = context;
			this.menu = menu;
			this.complet = complet;
			// Removes automatic levels from the list it is given, which is the dialog's own list;
			// i-- keeps the index right after a removal.
			for (int i = 0; i < menu.size(); i++) {
				if (menu.get(i).isAutomatic()) {
					menu.remove(i);
					i--;
				}
			}

		}

		@Override
		public MenuArticle getChild(int groupPosition, int childPosition) {
			return menu.get(groupPosition).getMenuArticles().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids come from the combination id.
			return menu.get(groupPosition).getMenuArticles().get(childPosition).getCombinat().getId();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// Rows are recycled, so every field is set on each call; llComplements is cleared
			// below for the same reason.
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.menus_item_llista, null);
				Scaler.scaleLayout(context, 600, 1024, view, false, 0.97f);
			}
			final Combinat combinat = getChild(groupPosition, childPosition).getCombinat();
			final TextView tvDescripcio = (TextView) view.findViewById(R.id.menus_item_tvDescripcio);
			final TextView tvIncrement = (TextView) view.findViewById(R.id.menus_item_tvIncrement);
			final LinearLayout llComplements = (LinearLayout) view.findViewById(R.id.menus_item_llComplements);

			final String descripcio = combinat.getDescripcioArticle();
			Integer unitat = getChild(groupPosition, childPosition).getQuantitat();

			if (!complet) {
				tvDescripcio.setText(descripcio);
				// A price variation is shown only when it is above zero.
				if (combinat.getVariacioPreu().compareTo(new BigDecimal("0.0")) > 0) {
					tvIncrement.setText(combinat.getFmtVariacioPreu());
				} else {
					tvIncrement.setText("");
				}
			} else {
				tvDescripcio.setText(String.format("%d x %s", unitat, descripcio));
				tvIncrement.setText("");

				llComplements.removeAllViews();
				for (final ComplementTiquet complement : getChild(groupPosition, childPosition).getComplementsTiquet()) {
					if (complement.isEstat()) {
						LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(
								R.layout.item_tiquet_complement, null);
						Scaler.scaleLayout(context, 600, 1024, ll, false, 0.97f);
						TextView tvTextComplement = (TextView) ll.findViewById(R.id.item_tiquet_complement_tvText);
						TextView tvIncrementComplement = (TextView) ll
								.findViewById(R.id.item_tiquet_complement_tvIncrement);
						tvTextComplement.setText(complement.getTextComplement());
						if (complement.getVariacioPreu().doubleValue() > 0.0) {
							// The complement's extra price is formatted together with the entry's
							// units.
							tvIncrementComplement.setText(complement.getFmtVariacioPreu(new BigDecimal(unitat)));
						}
						llComplements.addView(ll);
					}
				}
			}
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return menu.get(groupPosition).getMenuArticles().size();
		}

		@Override
		public MenuNivell getGroup(int groupPosition) {
			return menu.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return menu.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return menu.get(groupPosition).getId();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.menus_grup, null);
				Scaler.scaleLayout(context, 600, 1024, view, false, 0.97f);
			}
			final ImageView ivIndicador = (ImageView) view.findViewById(R.id.menus_grup_ivIndicador);
			final TextView tvNom = (TextView) view.findViewById(R.id.menus_grup_tvNom);
			final ImageView ivOK = (ImageView) view.findViewById(R.id.menus_grup_ivOK);
			ivIndicador.setImageResource(triarImatgePlat(getGroup(groupPosition).getNivell() - 1));
			tvNom.setText(getGroup(groupPosition).getNom());
			// Compares the level total with quantitat × maximArticles. Example: 2 menus with
			// maximum 1 show green at 2, plus at 3 and minus at 1; with maximum 0, any units show
			// plus.
			if (complet) {
				ivOK.setVisibility(View.VISIBLE);
				final int lp = getChildrenCount(groupPosition);
				int unitats = 0;
				for (int i = 0; i < lp; i++) {
					unitats += getChild(groupPosition, i).getQuantitat();
				}
				if (unitats == quantitat * getGroup(groupPosition).getMaximArticles()) {
					ivOK.setImageResource(R.drawable.icona_ok_verd);
				} else if (unitats > quantitat * getGroup(groupPosition).getMaximArticles()) {
					ivOK.setImageResource(R.drawable.icona_mes);
				} else {
					ivOK.setImageResource(R.drawable.icona_menys);
				}
			} else {
				ivOK.setVisibility(View.INVISIBLE);
			}

			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public List<MenuNivell> getMenu() {
			return this.menu;
		}

		public void setMenu(List<MenuNivell> menu) {
			this.menu = menu;
		}
	}

	/**
	 * One menu level; id and nivell are both set from the combination's level, and a maximArticles
	 * of 0 means no limit.
	 */
	public class MenuNivell {
		private Integer id;
		private Integer nivell;
		private String nom;
		private List<MenuArticle> menuArticles;
		private boolean automatic;
		private Integer maximArticles;
		private boolean sortidaAutomatica;

		public Integer getId() {
			return id;
		}

		public void setId(Integer id) {
			this.id = id;
		}

		public Integer getNivell() {
			return nivell;
		}

		public void setNivell(Integer nivell) {
			this.nivell = nivell;
		}

		public String getNom() {
			return nom;
		}

		public void setNom(String nom) {
			this.nom = nom;
		}

		public List<MenuArticle> getMenuArticles() {
			return menuArticles;
		}

		public void setMenuArticles(List<MenuArticle> menuArticles) {
			this.menuArticles = menuArticles;
		}

		public boolean isAutomatic() {
			return automatic;
		}

		public void setAutomatic(boolean automatic) {
			this.automatic = automatic;
		}

		public Integer getMaximArticles() {
			return maximArticles;
		}

		public void setMaximArticles(Integer maximArticles) {
			this.maximArticles = maximArticles;
		}

		public boolean isSortidaAutomatica() {
			return sortidaAutomatica;
		}

		public void setSortidaAutomatica(boolean sortidaAutomatica) {
			this.sortidaAutomatica = sortidaAutomatica;
		}
	}

	/**
	 * One chosen or offered dish with its units and complements; nou stays true until carregarMenu
	 * loads it from storage.
	 */
	public class MenuArticle {
		private Integer quantitat;
		private Combinat combinat;
		private List<ComplementTiquet> complementsTiquet;
		private Integer idCombinatTiquet;
		private boolean aparcat;
		private boolean comprovantImpres;
		private Integer idOperari;
		private boolean nou;

		public MenuArticle() {
			// New entries start with 1 unit and operator 0; the tap handler sets the current
			// operator.
			setQuantitat(1);
			setCombinat(null);
			setComplementsTiquet(null);
			setIdCombinatTiquet(null);
			setIdOperari(0);
			setAparcat(false);
			setComprovantImpres(false);
			setNou(true);
		}

		public Integer getQuantitat() {
			return quantitat;
		}

		public void setQuantitat(Integer quantitat) {
			this.quantitat = quantitat;
		}

		public Combinat getCombinat() {
			return combinat;
		}

		public void setCombinat(Combinat combinat) {
			this.combinat = combinat;
		}

		public List<ComplementTiquet> getComplementsTiquet() {
			return complementsTiquet;
		}

		public void setComplementsTiquet(List<ComplementTiquet> complementsTiquet) {
			this.complementsTiquet = complementsTiquet;
		}

		public Integer getIdCombinatTiquet() {
			return idCombinatTiquet;
		}

		public void setIdCombinatTiquet(Integer idCombinatTiquet) {
			this.idCombinatTiquet = idCombinatTiquet;
		}

		public Integer getIdOperari() {
			return idOperari;
		}

		public void setIdOperari(Integer idOperari) {
			this.idOperari = idOperari;
		}

		public boolean isAparcat() {
			return aparcat;
		}

		public void setAparcat(boolean aparcat) {
			this.aparcat = aparcat;
		}

		public boolean isComprovantImpres() {
			return comprovantImpres;
		}

		public void setComprovantImpres(boolean comprovantImpres) {
			this.comprovantImpres = comprovantImpres;
		}

		public boolean isNou() {
			return nou;
		}

		public void setNou(boolean nou) {
			this.nou = nou;
		}
	}

	public void entrarCadira() {
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.cadira);
		alert.setMessage(R.string.entri_la_cadira);

		// Set an EditText view to get user input
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);

		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				int cadira = 0;
				// Empty or non-numeric input leaves the chair at 0, and that value is still saved.
				try {
					cadira = Integer.valueOf(input.getText().toString());
				} catch (Exception e) {

				}
				detallTiquetPare.setOrdreCadira(cadira);
				btCadira.setText(context.getString(R.string.cadira) + " " + detallTiquetPare.getOrdreCadira());
				DetallTiquetDAO dao = new DetallTiquetDAO();
				dao.persist(tiquet, detallTiquetPare, true, true, "ML", "", null, 0, 0);
			}
		});

		alert.setNegativeButton(R.string.cancel_lar, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
	}

	public void entrarQuantitat() {
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.menu);
		alert.setMessage(R.string.entri_la_quantitat_de_menus);

		// Set an EditText view to get user input
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);

		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Empty or non-numeric input sets the menu count to 0, which then makes every
				// level limit 0.
				try {
					quantitat = Integer.valueOf(input.getText().toString());
				} catch (Exception e) {
					quantitat = 0;
				}
				if (quantitat > 1) {
					titol = String.format("%d %s", quantitat, context.getString(R.string.menus));
				} else {
					titol = String.format("%d %s", quantitat, context.getString(R.string.menu));
				}
				setTitle(titol);
				btMenus.setText(titol);
				if (detallTiquetPare != null) {
					detallTiquetPare.setQuantitat(new BigDecimal(quantitat));
					DetallTiquetDAO dao = new DetallTiquetDAO();
					dao.persist(tiquet, detallTiquetPare, true, true, "ML", "", null, 0, 0);
					actualitzarAutomatics();

				}
			}
		});

		alert.setNegativeButton(R.string.cancel_lar, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
	}

	/**
	 * Closes the dialog: with nothing chosen it cancels, and when editing it also marks the menu
	 * deleted. Otherwise too many units of a globally controlled dish trigger a warning; if not,
	 * it dismisses with canceled = false.
	 */
	private void acceptar() {
		int cont = 0;
		boolean pendents = false;
		for (final MenuNivell n : menuTriat) {
			final List<MenuArticle> articles = n.getMenuArticles();
			for (final MenuArticle m : articles) {
				cont += m.getQuantitat();
				// Example: 2 menus and an entry of 3 units whose combination has control "S"
				// counts as pending.
				if (m.getQuantitat() > quantitat && m.getCombinat().getControlGlobal().equals("S")) {
					pendents = true;
				}
			}
		}
		// An all-automatic menu can be accepted with nothing chosen.
		if (cont <= 0 && !totAutomatic) {
			if (edicio) {
				setEsborrat(true);
			}
			setCanceled(true);
			Params.getInstance().setDialegObert(false);
			cancel();
		} else {
			if (pendents) {
				// With bloqueigMenus "N" the user may confirm and close; otherwise the message
				// only informs and the dialog stays open.
				if (paramsPrigest.getBloqueigMenus().equals("N")) {
					missatgeMassaPlats();
				} else {
					missatgeMassaPlatsBloquejant();
				}
			} else {
				setCanceled(false);
				Params.getInstance().setDialegObert(false);
				dismiss();
			}
		}
	}

	/**
	 * Total units of a level; an empty list gives 0.
	 */
	private int unitatsNivell(List<MenuArticle> lma) {
		int unitats = 0;
		for (final MenuArticle ma : lma) {
			unitats += ma.getQuantitat();
		}
		return unitats;
	}

	private void missatgeMassaPlats() {
		// "Sí" accepts and closes the dialog; "No" keeps it open for changes.
		final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						setCanceled(false);
						Params.getInstance().setDialegObert(false);
						dismiss();
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(
				context.getString(R.string.massa_plats) + " " + context.getString(R.string.limit_nivell_segur))
				.setPositiveButton("Sí", dialogClickListener)
				.setNegativeButton("No", dialogClickListener).show();
	}

	/**
	 * Only informs; its button does nothing, so the dialog stays open until the pending quantities
	 * are lowered.
	 */
	private void missatgeMassaPlatsBloquejant() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.massa_plats)
				.setPositiveButton("Sí", null)
				.show();
	}

	/**
	 * Tria la icona del plat segons l'índex del nivell (0 a 8); per a la resta
	 * retorna la icona genèrica.
	 */
	private int triarImatgePlat(int i) {
		// Callers pass nivell - 1, so level 1 uses case 0, and levels from 10 up or below 1 use
		// the generic icon.
		int imatgePlat = R.drawable.icona_platp;
		switch (i) {
			case 0:
				imatgePlat = R.drawable.icona_plat1p;
				break;
			case 1:
				imatgePlat = R.drawable.icona_plat2p;
				break;
			case 2:
				imatgePlat = R.drawable.icona_plat3p;
				break;
			case 3:
				imatgePlat = R.drawable.icona_plat4p;
				break;
			case 4:
				imatgePlat = R.drawable.icona_plat5p;
				break;
			case 5:
				imatgePlat = R.drawable.icona_plat6p;
				break;
			case 6:
				imatgePlat = R.drawable.icona_plat7p;
				break;
			case 7:
				imatgePlat = R.drawable.icona_plat8p;
				break;
			case 8:
				imatgePlat = R.drawable.icona_plat9p;
				break;
		}

		return imatgePlat;
	}
}
