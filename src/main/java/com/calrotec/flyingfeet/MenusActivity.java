/*
 * Shows the combinations of one menu, looked up by the code passed in the intent extra "codiMenu",
 * as an expandable list grouped by level. onCreate walks the list from CombinatDAO once and opens
 * a new MenuNivell group each time the level changes. Combinations with the same level therefore
 * share a group only if they come one after another. ExpadableAdapter reads that group list to
 * build the headers and rows, and child clicks are consumed with no action.
 */
package com.calrotec.flyingfeet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotec.flyingfeet.model.Combinat;
import com.calrotec.flyingfeet.model.CombinatDAO;

import java.util.ArrayList;
import java.util.List;

public class MenusActivity extends Activity {
	
	private ExpandableListView elvMenu;
	private ExpadableAdapter ea;
	private String codiMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menus);
		//-----------------------
		// Recupero el codi del menú
		//-----------------------
		codiMenu = (String)this.getIntent().getSerializableExtra("codiMenu");
		List<Combinat> combinats = new CombinatDAO().list(codiMenu);
		// Creo l'estructura per al adapter
		int nivellOld = -1;
		MenuNivell menuNivell = null;
		List<MenuNivell> menu = new ArrayList<MenuNivell>();
		for (Combinat combinat : combinats) {
			// Nou nivell ?
			if (nivellOld != combinat.getNivell()) {
				// Nou nivell
				nivellOld = combinat.getNivell();
				menuNivell = new MenuNivell();
				menuNivell.setId(combinat.getNivell());
				menuNivell.setNom(combinat.getDescripcioNivell());
				menuNivell.setCombinats(new ArrayList<Combinat>());
				// Afegir a la llista
				menu.add(menuNivell);
			}
			// Afegir combinat a la llista del nivell
			menuNivell.getCombinats().add(combinat);
		}
		//-------------------
		// Adaptadors
		//-------------------
		ea = new ExpadableAdapter(getApplicationContext(), menu);
		elvMenu = (ExpandableListView) findViewById(R.id.menus_elvMenu);
		elvMenu.setAdapter(ea);
		// Returning true marks the click as handled, so the list does nothing more with it.
		elvMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Consumeix el click sense cap acció
				return true;
			}
		});
		
	}
	
	/**
	 * Holds one level of the menu. id is the level number and also serves as the group id, nom is
	 * the header text, and combinats keeps the DAO order.
	 */
	public class MenuNivell {
		Integer id;
		String nom;
		private List<Combinat> combinats;
		public Integer getId() {
			return id;
		}
		public void setId(Integer id) {
			this.id = id;
		}
		public String getNom() {
			return nom;
		}
		public void setNom(String nom) {
			this.nom = nom;
		}
		public List<Combinat> getCombinats() {
			return combinats;
		}
		public void setCombinats(List<Combinat> combinats) {
			this.combinats = combinats;
		}
	}

	/**
	 * Adapter per la expandableListView
	 */
	private class ExpadableAdapter extends BaseExpandableListAdapter {

		private Context context; 
		private List<MenuNivell> menu;

		/**
		 * Constructor
		 */
		public ExpadableAdapter(Context context, List<MenuNivell> menu) {
			this.context = context;
			this.menu = menu;
		}

		@Override
		public Combinat getChild(int groupPosition, int childPosition) {
			return menu.get(groupPosition).getCombinats().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The combination id becomes the row id. hasStableIds tells the list that these ids
			// keep pointing to the same rows.
			return menu.get(groupPosition).getCombinats().get(childPosition).getId();
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// A recycled row is reused and a new one is inflated only when none is passed in. The
			// text is set every time so a reused row never shows an old description.
			if (convertView == null) {
				// no tens element la agregues
				convertView = LayoutInflater.from(context).inflate(R.layout.menus_item_llista, null);
			}
			Combinat combinat = getChild(groupPosition, childPosition);
			// Nom del detallArticle
			TextView tvDescripcio = (TextView)convertView.findViewById(R.id.menus_item_tvDescripcio);
			tvDescripcio.setText(combinat.getDescripcioArticle());
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return menu.get(groupPosition).getCombinats().size();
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
			// The level number is unboxed to become the group id, so each group's id is its level.
			return menu.get(groupPosition).getId();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// no tens element la agregues
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.menus_grup, null);
			}
			TextView tvNom = (TextView)convertView.findViewById(R.id.menus_grup_tvNom);
			// Indicador: mas / menys
			ImageView ivIndicador = (ImageView)convertView.findViewById(R.id.menus_grup_ivIndicador);			
			// Both branches set the icon, because a recycled header would otherwise keep the icon
			// from its previous expand state.
			if (isExpanded == true) {
				ivIndicador.setImageResource(R.drawable.icona_expansor_max);
			}
			else {
				ivIndicador.setImageResource(R.drawable.icona_expansor_min);
			}
			// Aplicar nom
			tvNom.setText(getGroup(groupPosition).getNom());
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// This is true because the row ids come from the combination and level ids, not from
			// list positions.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

}
