/*
 * Shows a dialog for a ticket with one button for each distinct plate order found among the
 * ticket's detail lines. Pressing a button asks IntercanviDAO to pass that plate and closes the
 * dialog. The detail lines are loaded once in the constructor, and onCreate builds the rows from
 * that list. A green tick marks each order at or below the ticket's last plate sent to the
 * kitchen.
 */
package com.calrotec.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrotec.flyingfeet.R;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;
import com.calrotec.flyingfeet.model.IntercanviDAO;
import com.calrotec.flyingfeet.model.Tiquet;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PassarPlatDialog extends Dialog 
{
	DetallTiquetDAO					dtDAO = new DetallTiquetDAO();
	List<DetallTiquet>				detallsTiquet;
	Context 						context;
	LinearLayout					llPlats;
	Tiquet							tiquet;
	Drawable						ok;
	
	public PassarPlatDialog(Context context, Tiquet tiquet)
	{
		super(context);
		
		this.context = context;
		this.tiquet = tiquet;
		
		// Loaded at construction, so the buttons reflect the ticket's lines at that moment and not
		// at the time the dialog is shown.
		detallsTiquet = dtDAO.list(tiquet.getId());
		
		ok = getContext().getResources().getDrawable(R.drawable.icona_ok_verd); 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.dialog_passar_plat);
		setTitle(R.string.passar_plat);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		llPlats = (LinearLayout)findViewById(R.id.dialog_passar_plat_llPlats);
		
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = Scaler.scalePx(context,300);
		getWindow().setAttributes(layoutParams);
		
		composarPantalla();
		
		// Runs after composarPantalla so the rows added in code are already inside llPlats when
		// the layout is scaled.
		Scaler.scaleLayout(context, llPlats, false);
		
	}
	
	private void composarPantalla()
	{
		// Creem un objecte per agrupar ordres i no repetir-les mai
		Map<Integer, Integer> ordres = new TreeMap<Integer, Integer>();
	
		// Omplim l'objecte
		for (DetallTiquet detallTiquet : detallsTiquet)
		{
			// The TreeMap serves as a sorted set; only the keys matter. For lines with orders 2,
			// 1, 2, 3 the keys become 1, 2, 3, giving three buttons in ascending order.
			ordres.put(detallTiquet.getOrdrePlat(), 0);
		}

		// Per cadascun dels elements de l'objecte
		Set<Integer> setOrdres = ordres.keySet();
		Iterator<Integer> iterator = setOrdres.iterator();
		while (iterator.hasNext()) 
		{
			Integer ordrePlat = iterator.next();
			
			LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			paramsRow.setMargins(0,5,0,5);
			LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			paramsText.weight = 1;	
			
			LinearLayout.LayoutParams paramsImatge = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsImatge.setMargins(5, 0, 0, 0);
			paramsImatge.gravity = Gravity.CENTER_VERTICAL;
			
			// Row
			LinearLayout llRow = new LinearLayout(getContext());
			llRow.setOrientation(LinearLayout.HORIZONTAL);
			
			Button btPlat = new Button(getContext());
			// The size is given in raw pixels, so it is not adjusted for screen density here.
			btPlat.setTextSize(TypedValue.COMPLEX_UNIT_PX,20);
			btPlat.setTypeface(null, Typeface.BOLD);
			btPlat.setText(ordrePlat.toString() + " " + getContext().getString(R.string.plat));
			// The order travels on the tag so the shared listener knows which plate the button
			// stands for.
			btPlat.setTag(ordrePlat);
			btPlat.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					Integer ordrePlat = (Integer) v.getTag();
					
					if (v.getTag() != null)
					{
						// Traspassem el plat
						IntercanviDAO	intercanviDAO = new IntercanviDAO();						
						intercanviDAO.ordrePassarPlat(tiquet, ordrePlat, true);
						
						// Tanquem la finestra
						cancel();
					}
				}
			});
			
			ImageView imImatge = new ImageView(getContext());
			imImatge.setImageDrawable(Scaler.scaleImage(getContext(), R.drawable.icona_ok_verd,30,30));
	
			// With getUltimPlatCuina() at 2, rows 1 and 2 show the tick and row 3 does not.
			// INVISIBLE rather than GONE keeps the space, so every button has the same width.
			if (ordrePlat.intValue() <= tiquet.getUltimPlatCuina().intValue())
				imImatge.setVisibility(View.VISIBLE);
			else
				imImatge.setVisibility(View.INVISIBLE);
			
			llRow.addView(btPlat, paramsText);
			llRow.addView(imImatge, paramsImatge);
			
			llPlats.addView(llRow, paramsRow);
		}
	}
}
