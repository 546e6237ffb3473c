/*
 * Handles an incoming notice: if both the origin tablet and message id extras are present, it
 * sends a receipt back through AvisosTablet, then closes without showing any layout.
 */
package com.calrotec.flyingfeet;

import android.app.Activity;
import android.os.Bundle;

import com.calrotec.flyingfeet.etc.AvisosTablet;

public class AvisRebutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String idTabletOrigen=(String) this.getIntent().getExtras().get("idTabletOrigen");
		String id=(String) this.getIntent().getExtras().get("id");
		//Enviar la confirmació de recepció (R) a l'origen del missatge
		if (idTabletOrigen!=null && id!=null) {
			AvisosTablet.send("R:"+idTabletOrigen+":"+id);
		}
		finish();
	}

}
