/*
 * Settings screen that fills the point-of-sale and terminal pickers from the local database and
 * keeps each preference summary in step with its stored value. It can also load the whole
 * configuration from a scanned QR code. Picking a point of sale clears both terminal choices and
 * refills the terminal lists with that point's terminals. Leaving is refused until a first
 * terminal is chosen. After that, the current settings are posted to the server as JSON under the
 * tablet's id, licence and full-update flags are set, and the app restarts when a tablet id is
 * set. The QR payload uses the same short keys as the posted JSON.
 */
package com.calrotec.flyingfeet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Utils;
import com.calrotec.flyingfeet.model.PuntDeVendaTerminalsDAO;
import com.calrotec.flyingfeet.model.PuntVenda;
import com.calrotec.flyingfeet.model.PuntVendaDAO;
import com.calrotec.flyingfeet.model.Terminal;
import com.calrotec.flyingfeet.model.TerminalDAO;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ParametresActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Point-of-sale picker; it must be assigned before omplirPuntsVenda runs, because that method
	 * fills it.
	 */
	ListPreference lpPVE;
	/**
	 * Terminal pickers, assigned in omplirTerminals; the point-of-sale listener and onBackPressed
	 * both use them, so omplirTerminals has to run in onCreate first.
	 */
	ListPreference lpTer1;
	ListPreference lpTer2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);
		setTitle(R.string.par_metros);

		// Summaries are looked up from stored values through the DAOs, so they can be set before
		// the lists get their entries.
		for (String key : getPreferenceScreen().getSharedPreferences().getAll().keySet()) {
			updateSummary(key);	
		}


		
		
		lpPVE = (ListPreference)findPreference("pref_aplicacio_id_puntvenda");
		omplirPuntsVenda();

		String puntVendaActual = lpPVE.getValue();
		// The terminal lists follow the stored point of sale; a missing or "0" value lists every
		// terminal.
		omplirTerminals(puntVendaActual);
		
		final Preference prefQR = findPreference("QR");
		prefQR.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				
				Intent i = new Intent(ParametresActivity.this, ScanActivity.class);
				// Request code 1001 is matched in onActivityResult to read the scanned QR text.
				startActivityForResult(i, 1001);

				return true;
			}
		});

	}

	/**
	 * Fills the point-of-sale list with one entry per stored point, plus a trailing "-" entry with
	 * value "0" meaning none. For example, two points A and B give entries A, B, - with values of
	 * their two ids and 0.
	 */
	private void omplirPuntsVenda() {
		List<PuntVenda> puntsVenda = new PuntVendaDAO().list();

		int idx=0;
		String[] entr= new String[puntsVenda.size() + 1];
		String[] vals= new String[puntsVenda.size() + 1];
		for (PuntVenda puntVenda:puntsVenda){
			entr[idx] = puntVenda.getNom();
			vals[idx] = puntVenda.getId().toString();

			idx++;
		}
		entr[idx] ="-";
		vals[idx] ="0";
		lpPVE.setEntries(entr);
		lpPVE.setEntryValues(vals);
		
		lpPVE.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				lpTer1.setValue(null);
				lpTer2.setValue(null);
				String nouPuntVenda = (String)newValue;
				omplirTerminals(nouPuntVenda);
				return true;
			}
		});

	}	
	
	/**
	 * Lists every terminal when no point of sale is chosen (null, empty or "0"); otherwise lists
	 * only that point's terminals.
	 */
	private void omplirTerminals(String puntVendaActual) {
		List<Terminal> terminals;
		if (puntVendaActual == null || puntVendaActual.equals("") || puntVendaActual.equals("0")){
			terminals =new TerminalDAO().list();
		}else{
			
			int iPuntVendaActual = 0;
			try{
				iPuntVendaActual = Integer.parseInt(puntVendaActual);
			}catch(Exception e){
				e.printStackTrace();
			}

			terminals = new PuntDeVendaTerminalsDAO().listTerminals(iPuntVendaActual);
		}		

		int idx=0;
		// Terminal 1 gets no blank option, so one of the listed terminals has to be picked.
		String[] entr1= new String[terminals.size()];
		String[] vals1= new String[terminals.size()];

		String[] entr2= new String[terminals.size() + 1];
		String[] vals2= new String[terminals.size() + 1];
		for (Terminal terminal:terminals){
			entr1[idx] = terminal.getNom();
			vals1[idx] = terminal.getId().toString();
			
			entr2[idx] = terminal.getNom();
			vals2[idx] = terminal.getId().toString();

			idx++;
		}
		// the second terminal is optional
		entr2[idx] ="-";
		// An empty value stands for no second terminal.
		vals2[idx] ="";
		
		lpTer1 = (ListPreference)findPreference("pref_aplicacio_id_terminal1");
		lpTer1.setEntries(entr1);
		lpTer1.setEntryValues(vals1);
		
		lpTer2 = (ListPreference)findPreference("pref_aplicacio_id_terminal2");
		lpTer2.setEntries(entr2);
		lpTer2.setEntryValues(vals2);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregister the listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}



	@Override
	public void onBackPressed() {
		// Blocks leaving while no first terminal is stored; "0" counts as none.
		if (lpTer1.getValue()==null || lpTer1.getValue().equals("0")) {
			Utils.missatge(this, "Tienes que asignar un terminal");
		}else {
			// llegir paràmetres


			JsonObject json = new JsonObject();
			// Values come from Params, not from the widgets; the keys match those read back from a
			// QR code in onActivityResult.
			Params params = Params.getInstance();

			json.addProperty("t1", params.getIdTerminal1());
			json.addProperty("t2", params.getIdTerminal2());
			json.addProperty("pv", params.getIdPuntVenda());
			json.addProperty("al", params.getTimeoutAutoLogin());
			json.addProperty("tl", params.getTimeoutLogin());
			json.addProperty("ic", params.getImpressioCuinaAuto());
			json.addProperty("bo", params.getBloqueigOffline());
			json.addProperty("mf", Double.valueOf(params.getMultiplicadorMidaText()));
			json.addProperty("fb", params.getMidaFontBotonera());
			json.addProperty("mi", params.getHoresMaximIntercanvi());
			json.addProperty("wf", params.getWIFI());
			json.addProperty("ht", params.getServidorHost());
			json.addProperty("pt", params.getServidorPort());

			json.addProperty("db", params.getDb());
			json.addProperty("dbh", params.getDbHost());
			json.addProperty("dbp", params.getDbPort());
			json.addProperty("dbu", params.getDbUser());
			json.addProperty("dbc", params.getDbPassword());

			JsonObject jsn = new JsonObject();
			// Stored on the server under ID_ plus the tablet id, with the settings packed as a
			// JSON string.
			jsn.addProperty("name", "ID_" + params.getIdTablet().toString());
			jsn.addProperty("conf", json.toString());

			// Asynchronous POST to port 4406 of the configured host. The callback is empty, so the
			// result is not checked and the code below runs without waiting.
			Ion.with(this).load("http://" + params.getServidorHost() + ":4406/api/v1/save").setJsonObjectBody(jsn).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject json) {
				}
			});

			Params.getInstance().setLlicencia(false);
			Params.getInstance().setForcarActualitzacioTotal(true);
			// Restart only when a tablet id is set; otherwise the activity just closes.
			if(Params.getInstance().getIdTablet()!=0) {
				Utils.resetApplication(this.getBaseContext());
			}

			super.onBackPressed();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		updateSummary(key);
	}
	
	/**
	 * Sets a preference summary from its value. Terminal keys show the terminal name, or "-" when
	 * it is not found or the value does not parse. The point-of-sale key shows "-" for "0", its
	 * name if found, and an empty summary otherwise. Text fields show their text; other types keep
	 * their summary. A key with no preference on this screen gives null, which matches neither
	 * branch.
	 */
	private void updateSummary(String key){
		Preference pref =findPreference(key);
		
		if ( pref instanceof ListPreference ){
			ListPreference ep = (ListPreference) pref;

			if (ep.getKey().equals("pref_aplicacio_id_terminal1" ) || ep.getKey().equals("pref_aplicacio_id_terminal2" )){
				try{
					Terminal ter = new TerminalDAO().find(Integer.valueOf(ep.getValue()));
					if (ter!=null){
						pref.setSummary(ter.getNom());
					}else{
						pref.setSummary("-");
					}
				}catch(Exception e){
					pref.setSummary("-");
				}
			}else if (ep.getKey().equals("pref_aplicacio_id_puntvenda" ) ){
				try{
					String idPuntVenda = ep.getValue();
					if (idPuntVenda.equals("0")){
						pref.setSummary("-");
					}else{
						PuntVenda pv = new PuntVendaDAO().find(Integer.valueOf(idPuntVenda));
						if (pv !=null){
							pref.setSummary(pv.getNom());
						}else{
							pref.setSummary("");	
						}
					}
				}catch(Exception e){
					pref.setSummary("");
				}
			}
		}
		
		if ( pref instanceof EditTextPreference ){
			EditTextPreference ep = (EditTextPreference) pref;
			pref.setSummary(ep.getText());
		}	
	}

	/**
	 * Called when an activity launched exits, giving you the requestCode you started it with,
	 * the resultCode it returned, and any additional data from it.
	 * The <var>resultCode</var> will be
	 * {@link #RESULT_CANCELED} if the activity explicitly returned that,
	 * didn't return any result, or crashed during its operation.
	 *
	 * <p>You will receive this call immediately before onResume() when your
	 * activity is re-starting.
	 *
	 * @param requestCode The integer request code originally supplied to
	 *                    startActivityForResult(), allowing you to identify who this
	 *                    result came from.
	 * @param resultCode  The integer result code returned by the child activity
	 *                    through its setResult().
	 * @param data        An Intent, which can return result data to the caller
	 *                    (various data can be attached to Intent "extras").
	 * @see #startActivityForResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every field is read before any preference is written, so a missing required string key
		// throws JSONException and leaves every setting unchanged.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				String qr = data.getStringExtra("QR");
				try {
					JSONObject json = new JSONObject(qr);
					String t1 = json.getString("t1");
					String t2 = json.getString("t2");
					String pv = json.getString("pv");
					Integer al = getInteger(json, "al");
					Integer tl = getInteger(json, "tl");
					Boolean ic = getBoolean(json, "ic");
					Boolean bo = getBoolean(json, "bo");
					// mf has no helper: it is null when absent or JSON null, and otherwise comes
					// from optDouble, which yields NaN for a value that is not a number.
					Double mf = json.isNull("mf") ? null : json.optDouble("mf");
					Integer fb = getInteger(json, "fb");
					Integer mi = getInteger(json, "mi");
					String wf = json.getString("wf");
					String ht = json.getString("ht");
					Integer pt = getInteger(json, "pt");
					String db = json.getString("db");

					Integer dbp = getInteger(json, "dbp");
					String dbh = json.getString("dbh");
					String dbu = json.getString("dbu");
					String dbc = json.getString("dbc");

					setPrefList("pref_aplicacio_id_terminal1", t1);
					setPrefList("pref_aplicacio_id_terminal2", t2);
					setPrefList("pref_aplicacio_id_puntvenda", pv);
					// Numeric settings are written only when present, so omitted ones keep their
					// current values; strings and booleans are always written, and a null boolean
					// unchecks its box.
					if (al != null) {
						setPref("pref_timeout_autologin", al.toString());
					}
					if (tl != null) {
						setPref("pref_timeout_login", tl.toString());
					}
					setPref("pref_aplicacio_impressio_cuina_auto", ic);
					setPref("pref_aplicacio_bloqueig_offline", bo);
					if (mf != null) {
						setPref("pref_multiplicador_mida_font", mf.toString());
					}
					if (fb != null) {
						setPref("pref_font_botonera", fb.toString());
					}
					if (mi != null) {
						setPref("pref_hores_max_intercanvi", mi.toString());
					}
					setPref("pref_wifi", wf);
					setPref("pref_servidor_host", ht);
					if (pt != null) {
						setPref("pref_servidor_port", pt.toString());
					}
					setPref("pref_db", db);

					setPref("pref_db_host", dbh);
					if (dbp != null) {
						setPref("pref_db_port", dbp.toString());
					}
					setPref("pref_db_user", dbu);
					setPref("pref_db_password", dbc);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Text setter; the key must name an EditTextPreference, and null becomes an empty text before
	 * the summary is refreshed.
	 */
	private void setPref(String key, String value) {
		Preference preference = findPreference(key);
		if (value==null ) {
			((EditTextPreference) preference).setText("");

		}else{
			((EditTextPreference) preference).setText(value);
		}
		updateSummary(key);
	}
	/**
	 * Checkbox setter; the key must name a CheckBoxPreference, and null unchecks it.
	 */
	private void setPref(String key, Boolean value) {
		Preference preference = findPreference(key);
		if (value==null ) {
			((CheckBoxPreference) preference).setChecked(false);

		}else{
			((CheckBoxPreference) preference).setChecked(value);
		}
		updateSummary(key);
	}
	/**
	 * List setter; the key must name a ListPreference, and null stores an empty value.
	 */
	private void setPrefList(String key, String value) {
		Preference preference = findPreference(key);
		if (value==null ) {
			((ListPreference) preference).setValue("");

		}else{
			((ListPreference) preference).setValue(value);
		}
		updateSummary(key);
	}
	/**
	 * Returns null when the key is missing, holds JSON null, or cannot be read as an int.
	 */
	private Integer getInteger(JSONObject json, String nom) {
		if (json.isNull(nom)) {
			return null;
		}else{
			try {
				return json.getInt(nom);
			} catch (JSONException e) {
			}
		}
		return null;
	}
	/**
	 * Returns null when the key is missing, holds JSON null, or cannot be read as a boolean.
	 */
	private Boolean getBoolean(JSONObject json, String nom) {
		if (json.isNull(nom)) {
			return null;
		}else{
			try {
				return json.getBoolean(nom);
			} catch (JSONException e) {
			}
		}
		return null;
	}
}
