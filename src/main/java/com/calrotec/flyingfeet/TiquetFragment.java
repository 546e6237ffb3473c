/*
 * Shows the ticket held in Params in a list, with a header for the order id, table, dining room
 * and client, plus discount and total rows and buttons for options, printing and clients.
 * actualitzarTiquet reloads the ticket from Params, rebuilds the line list and adapter, and fills
 * the header and totals. Tapping a line opens either a MenuDialog or ModificarActivity, and the
 * buttons start other activities. Every result returns through onActivityResult or the dialog's
 * dismiss listener, which refresh the view and notify OnTiquetListener. online() and offline() set
 * a flag that bloqueigOffline reads before any action, and onCreateView must run before refreshes
 * or online/offline calls do anything.
 */
package com.calrotec.flyingfeet;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrotec.flyingfeet.etc.MenuDialog;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Scaler;
import com.calrotec.flyingfeet.etc.Utils;
import com.calrotec.flyingfeet.model.Client;
import com.calrotec.flyingfeet.model.ClientDAO;
import com.calrotec.flyingfeet.model.Descompte;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;
import com.calrotec.flyingfeet.model.IntercanviDAO;
import com.calrotec.flyingfeet.model.NoPermisDAO;
import com.calrotec.flyingfeet.model.TaulaDAO;
import com.calrotec.flyingfeet.model.Terminal;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment d'edició del tiquet
 */
public class TiquetFragment extends Fragment {

    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell which activity
     * returned.
     */
    private static final int MODIFICAR_ACTIVITY = 0;
    private static final int OPCIONS_ACTIVITY = 1;
    private static final int CLIENT_ACTIVITY = 2;

    private View view = null;
	private LinearLayout llTitol;
    private TextView tvText1;
    private TextView tvText2;
    private TextView tvText3;
    private TextView tvIdComanda;
    private TextView tvNomTaula;
    private TextView tvNomMenjador;
    private TextView tvClient;
    private TextView tvTitolIdTablet;
    private ListView lvTiquet;
    private TiquetAdapter tiquetAdapter;
    private TextView tvTotal;
    private LinearLayout llDte;
    private TextView tvDescripcioDte;
    private TextView tvTotalDte;
    private Button btOpcionsTiquet;
    private Button btImprimirTiquet;
    private Button btClients;
    private Terminal terminal;

	/**
	 * Backs the adapter and is replaced on every refresh; list click positions index into this
	 * list.
	 */
	private List<DetallTiquet> detallsTiquet;
	/**
	 * Read once per onCreateView, so an operator change in Params only shows after the view is
	 * recreated; each permission lookup uses it.
	 */
	private int idOperariActual;
	private NoPermisDAO noPermisDAO;
    /**
     * Reloaded from Params by actualitzarTiquet; it is null when Params holds no ticket.
     */
    private Tiquet tiquetActual;
    private OnTiquetListener onTiquetListener;
    /**
     * Set by online() and offline(), and read only by bloqueigOffline.
     */
    private boolean offline = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	/**
	 * Mètode per crear la vista
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tiquet, container, false);
		
		// The operator, DAO and terminal are captured here, and the listeners and refreshes below
		// depend on them.
		idOperariActual = Params.getInstance().getIdOperariActual();
        noPermisDAO = new NoPermisDAO();
        terminal = Params.getInstance().getTerminalActual();

        llTitol = (LinearLayout) view.findViewById(R.id.tiquet_llTitol);
        tvText1 = (TextView) view.findViewById(R.id.tiquet_tvText1);
        tvText2 = (TextView) view.findViewById(R.id.tiquet_tvText2);
        tvText3 = (TextView) view.findViewById(R.id.tiquet_tvText3);
        tvTitolIdTablet = (TextView) view.findViewById(R.id.tiquet_tvTitolIdTablet);
		tvIdComanda = (TextView) view.findViewById(R.id.tiquet_tvIdComanda);
		tvNomTaula = (TextView) view.findViewById(R.id.tiquet_tvNomTaula);
		tvNomMenjador = (TextView) view.findViewById(R.id.tiquet_tvNomMenjador);
        tvClient = (TextView) view.findViewById(R.id.tiquet_tvClient);
		lvTiquet = (ListView) view.findViewById(R.id.tiquet_lvTiquet);
		llDte = (LinearLayout) view.findViewById(R.id.tiquet_llDte);
		tvDescripcioDte = (TextView) view.findViewById(R.id.tiquet_tvDescripcioDte);
		tvTotalDte = (TextView) view.findViewById(R.id.tiquet_tvTotalDte);
		tvTotal = (TextView) view.findViewById(R.id.tiquet_tvTotal);
        btOpcionsTiquet = (Button) view.findViewById(R.id.tiquet_btOpcions);
        btImprimirTiquet = (Button) view.findViewById(R.id.tiquet_btImprimir);
        btClients = (Button) view.findViewById(R.id.tiquet_btClients);

        tvTitolIdTablet = (TextView) view.findViewById(R.id.tiquet_tvTitolIdTablet);
        // Puts the tablet id from Params in the header.
        tvTitolIdTablet.setText("Id.: " + Params.getInstance().getIdTablet());

        // Scales the button icons to 40 by 40 through Scaler before attaching them to the left of
        // the text.
        btOpcionsTiquet.setCompoundDrawablesWithIntrinsicBounds(Scaler.scaleImage(getActivity(), R.drawable.icona_menu, 40, 40), null, null, null);
        btImprimirTiquet.setCompoundDrawablesWithIntrinsicBounds(Scaler.scaleImage(getActivity(), R.drawable.icona_impressora1, 40, 40), null, null, null);
		lvTiquet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int pos, long arg3) {
                // Each action checks the offline lock first, then the ticket's locked state.
                if (bloqueigOffline()) return;
				// Si està bloquejat
				if (tiquetActual.isBloquejat()) {
					Utils.missatge(getActivity(), R.string.bloquejat);
					return;
				}
				// En funció del tipus de producte, obrir una activitat o un altre
                if ((getDetallsTiquet().get(pos).isAparcat() && noPermisDAO.find(idOperariActual, 325) != null)
                    || (getDetallsTiquet().get(pos).getIdOperari().intValue() != idOperariActual && noPermisDAO.find(idOperariActual, 238) != null)
                    || (getDetallsTiquet().get(pos).isComprovantImpres() && noPermisDAO.find(idOperariActual, 316) != null)) {
                    // The line is refused if any of three conditions holds: it is parked, it
                    // belongs to another operator, or its receipt was printed. Each is paired with
                    // a NoPermisDAO lookup, and a non-null result means the current operator has
                    // that restriction.
                    Utils.missatge(getActivity(), R.string.no_tens_perm_s_per_modificar_aquesta_l_nia);
                } else if (getDetallsTiquet().get(pos).getArticle().getTipus().equals("A11")) {
                    // Lines whose article type is "A11" are edited in a MenuDialog, with the
                    // line's quantity truncated to int by intValue; the menu is loaded from the
                    // line after show().
                    final MenuDialog menu = new MenuDialog(getActivity(), getDetallsTiquet().get(pos).getArticle(), getDetallsTiquet().get(pos).getQuantitat().intValue(), false, 0);
					menu.show();
                    menu.carregarMenu(getDetallsTiquet().get(pos));
					menu.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Acts only when the dialog was confirmed or the line was deleted. A
							// delete removes the line through DetallTiquetDAO, anything else saves
							// the menu, and then the same refresh sequence as onActivityResult
							// runs, without scrolling.
							if (!menu.isCanceled() || menu.isEsborrat()) {
								if (menu.isEsborrat()) {
									new DetallTiquetDAO().delete(tiquetActual, getDetallsTiquet().get(pos), true, true, "", "", null);
								} else {
									menu.guardarMenu(tiquetActual, getDetallsTiquet().get(pos));
								}
                                ProductesFragment.setEditat(2);
								if (onTiquetListener != null) {
									onTiquetListener.OnTiquetCanviat();
									onTiquetListener.OnModeEdicio(false);
								}
								actualitzarTiquet(false);
							}
						}
					});
				} else {
					// Any other line is edited in ModificarActivity by its id; the
					// MODIFICAR_ACTIVITY branch handles the return.
					Intent intent = new Intent(getActivity(), ModificarActivity.class);
					intent.putExtra("idDetallTiquet", getDetallsTiquet().get(pos).getId());
					startActivityForResult(intent, MODIFICAR_ACTIVITY);
				}
			}
		}); 

		btOpcionsTiquet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (bloqueigOffline()) return;

                // Si està bloquejat
				if (tiquetActual.isBloquejat()) {
					Utils.missatge(getActivity(), R.string.bloquejat);
					return;
				}

                // Si el tiquet encara existeix
                Tiquet tiquet = new TiquetDAO().find(tiquetActual.getId());
                // Re-reads the ticket and its table from storage and goes on only if both still
                // exist, since the cached tiquetActual may be stale.
                if (tiquet != null && new TaulaDAO().find(tiquet.getIdTaula()) != null) {
                    // Cridar la funció aparcar
                    ((SwipeActivity) getActivity()).aparcar(false, false);
                    // The host activity is cast to SwipeActivity and aparcar(false, false) is
                    // called on it before the table actions open.
                    Intent intent = new Intent(getActivity(), AccionsTaulaActivity.class);
                    intent.putExtra("idTiquet", tiquetActual.getId());
                    startActivityForResult(intent, OPCIONS_ACTIVITY);
                }
			}
		});

        btImprimirTiquet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bloqueigOffline()) return;

                // Si està bloquejat
                if (tiquetActual.isBloquejat()) {
                    Utils.missatge(getActivity(), R.string.bloquejat);
                    return;
                }

                // Si el tiquet encara existeix
                Tiquet tiquet = new TiquetDAO().find(tiquetActual.getId());
                if (tiquet != null && new TaulaDAO().find(tiquet.getIdTaula()) != null) {
                    // Printing runs only if operator restriction 384 is absent. It sends the print
                    // order, marks the receipt printed in storage, and flags each in-memory line
                    // too.
                    if (noPermisDAO.find(idOperariActual, 384) == null) {
                        new IntercanviDAO().ordreImpressioTiquet(tiquetActual);
                        new TiquetDAO().comprovantImpres(tiquetActual);
                        // Updating the cached lines lets the printed-receipt permission check on
                        // line taps take effect without a reload.
                        for (DetallTiquet dtq: getDetallsTiquet()) dtq.setComprovantImpres(true);
                        if (onTiquetListener != null) {
                            onTiquetListener.OnTiquetCanviat();
                        }
                        Utils.missatge(getActivity(), R.string.ordre_d_impressi_enviada);
                    } else {
                        Utils.missatge(getActivity(), R.string.no_tens_perm_s_per_realitzar_aquesta_operaci_);
                    }
                }
            }
        });

        // The Clients button is shown only when a terminal exists and its clients flag is "S".
        if (terminal != null && "S".equals(terminal.getClientsFlyingFeet())) btClients.setVisibility(View.VISIBLE); else btClients.setVisibility(View.GONE);
        btClients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bloqueigOffline()) return;

                // Si està bloquejat
                if (tiquetActual.isBloquejat()) {
                    Utils.missatge(getActivity(), R.string.bloquejat);
                    return;
                }

                // Si el tiquet encara existeix
                Tiquet tiquet = new TiquetDAO().find(tiquetActual.getId());
                // Unlike the other buttons, this one needs only the ticket to exist, not its
                // table.
                if (tiquet != null) {
                    Intent intent = new Intent(getActivity(), ClientsActivity.class);
                    intent.putExtra("idTiquet", tiquetActual.getId());
                    startActivityForResult(intent, CLIENT_ACTIVITY);
                }
            }
        });

		// The first fill scrolls the list to the last line.
		actualitzarTiquet(true);
		Scaler.scaleLayout(getActivity(), view, false);
		return view;
	}

	/**
	 * Actualitzar la vista del tiquet
	 */
    public void actualitzarTiquet(boolean scroll) {
        // Si no hi ha vista carregada no es fa res
        if (tvIdComanda != null) {
            // Does nothing until onCreateView has set the views, because tvIdComanda is null
            // before that.
            tiquetActual = Params.getInstance().getTiquetActual();
            if (tiquetActual != null) {
                if (terminal != null && "S".equals(terminal.getClientsFlyingFeet())) {
                    // The client name shows only when the ticket has a client id that differs from
                    // Params.getClientTiquets() and ClientDAO finds that client; every other case
                    // hides and clears the label.
                    if (tiquetActual.getIdClient() != null && !tiquetActual.getIdClient().equals(Params.getInstance().getClientTiquets())) {
                        Client client = new ClientDAO().find(tiquetActual.getIdClient());
                        if (client != null) {
                            tvClient.setVisibility(View.VISIBLE);
                            tvClient.setText(client.getNom());
                        } else {
                            tvClient.setVisibility(View.GONE);
                            tvClient.setText("");
                        }
                    } else {
                        tvClient.setVisibility(View.GONE);
                        tvClient.setText("");
                    }
                } else {
                    tvClient.setVisibility(View.GONE);
                    tvClient.setText("");
                }

                tvIdComanda.setText(tiquetActual.getIdTiquet().toString());
                // Table labels change only when a table is set, and the dining room label keeps
                // its old text when the table has no dining room.
                if (tiquetActual.getTaula() != null) {
                    tvNomTaula.setText(tiquetActual.getTaula().getDescripcio());
                    if (tiquetActual.getTaula().getMenjador() != null)
                        tvNomMenjador.setText(tiquetActual.getTaula().getMenjador().getNom());
                }
                setDetallsTiquet(tiquetActual.getDetallsTiquet(false));
            } else {
                // With no ticket the header shows dashes, the list empties, and the listener hears
                // OnTiquetEsborrat.
                tvIdComanda.setText("-");
                tvNomTaula.setText("-");
                tvNomMenjador.setText("-");
                setDetallsTiquet(new ArrayList<DetallTiquet>());
                if (getOnTiquetListener() != null) getOnTiquetListener().OnTiquetEsborrat();
            }
            // Builds a new adapter from the current list on every refresh.
            setTiquetAdapter(new TiquetAdapter(getActivity(), getDetallsTiquet()));
            lvTiquet.setAdapter(getTiquetAdapter());
            if (scroll) Utils.scrollToEnd(lvTiquet);

            if (tiquetActual != null) {
                Descompte dte = tiquetActual.getDescompte();
                String descDte;
                // The label is the generic discount text, or the discount description, formatted
                // value, "%" and that text when both the id and the Descompte are present.
                if (tiquetActual.getIdDte() == null || dte == null) descDte = getString1(R.string.dte_); else descDte = dte.getDescripcio() + " " + dte.getFmtValor() + "% " + getString1(R.string.dte_);

                // compareTo ignores scale, so a total of 0.00 counts as zero here, where equals
                // with 0.0 would not.
                if (tiquetActual.getTotalDte(true).compareTo(new BigDecimal("0.0")) != 0) {
                    llDte.setVisibility(View.VISIBLE);
                    tvDescripcioDte.setText(descDte);
                    tvTotalDte.setText(tiquetActual.getFmtTotalDte(true));
                } else {
                    llDte.setVisibility(View.GONE);
                }
                tvTotal.setText(tiquetActual.getFmtTotal(true));
                // Printing is disabled while the ticket is a pre-order.
                btImprimirTiquet.setEnabled(tiquetActual == null || !tiquetActual.isPrecomanda());
            }
        }
	}

    public OnTiquetListener getOnTiquetListener() {
        return onTiquetListener;
    }

    public void setOnTiquetListener(OnTiquetListener onTiquetListener) {
        this.onTiquetListener = onTiquetListener;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch runs whatever resultCode the activity returned.
        switch (requestCode) {
        case MODIFICAR_ACTIVITY:
            ProductesFragment.setEditat(2);
            if (onTiquetListener != null) {
				onTiquetListener.OnTiquetCanviat();
				onTiquetListener.OnModeEdicio(false);
			}
            actualitzarTiquet(false);
            break;
        // After table options no local refresh runs; the listener's OnOperacioTiquet handles what
        // follows.
        case OPCIONS_ACTIVITY:
        	ProductesFragment.setEditat(2);
            getOnTiquetListener().OnOperacioTiquet();
            break;
        case CLIENT_ACTIVITY:
            actualitzarTiquet(false);
            break;
        } 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    /**
     * Returns an empty string when the fragment is detached, because Fragment.getString throws
     * IllegalStateException then.
     */
    protected String getString1(int id) {
		return isAdded() ? getString(id) : "";
	}

	// Adaptador de la ListView
	public TiquetAdapter getTiquetAdapter() {
		return tiquetAdapter;
	}

	public void setTiquetAdapter(TiquetAdapter tiquetAdapter) {
		this.tiquetAdapter = tiquetAdapter;
	}

	public List<DetallTiquet> getDetallsTiquet() {
		return detallsTiquet;
	}

	public void setDetallsTiquet(List<DetallTiquet> detallsTiquet) {
		this.detallsTiquet = detallsTiquet;
	}

    /**
     * Clears the offline flag and restores the normal header background with black text.
     */
    public void online() {
        offline = false;
        llTitol.setBackgroundResource(R.drawable.fons_titol);
        tvIdComanda.setTextColor(Color.BLACK);
        tvNomMenjador.setTextColor(Color.BLACK);
        tvNomTaula.setTextColor(Color.BLACK);
        tvText1.setTextColor(Color.BLACK);
        tvText2.setTextColor(Color.BLACK);
        tvText3.setTextColor(Color.BLACK);
    }

    /**
     * Sets the offline flag and switches the header to the offline background with white text, for
     * contrast.
     */
    public void offline() {
        offline = true;
        llTitol.setBackgroundResource(R.drawable.fons_titol_offline);
        tvIdComanda.setTextColor(Color.WHITE);
        tvNomTaula.setTextColor(Color.WHITE);
        tvNomMenjador.setTextColor(Color.WHITE);
        tvText1.setTextColor(Color.WHITE);
        tvText2.setTextColor(Color.WHITE);
        tvText3.setTextColor(Color.WHITE);
    }

    /**
     * Blocks actions only when all three hold: offline, a ticket with no lines, and the Params
     * lock enabled. For example, offline with 3 lines returns false and actions go ahead.
     */
    private boolean bloqueigOffline() {
        return (offline && tiquetActual.getDetallsTiquet().size() == 0 && Params.getInstance().getBloqueigOffline());
    }
}
