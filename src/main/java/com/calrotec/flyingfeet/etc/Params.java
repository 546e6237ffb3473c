package com.calrotec.flyingfeet.etc;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calrotec.flyingfeet.MyApplication;
import com.calrotec.flyingfeet.model.Operari;
import com.calrotec.flyingfeet.model.OperariDAO;
import com.calrotec.flyingfeet.model.ParamsPrigest;
import com.calrotec.flyingfeet.model.ParamsPrigestDAO;
import com.calrotec.flyingfeet.model.PuntVenda;
import com.calrotec.flyingfeet.model.PuntVendaDAO;
import com.calrotec.flyingfeet.model.Terminal;
import com.calrotec.flyingfeet.model.TerminalDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

/**
* Guardar informació general de l'aplicació
*/
public class Params
{
	// Constants
	public static final boolean DEMO = false;
	
	public static final int REVISIO = 0;
	
	// Variables
	private static 	Params parametres = null;
	private 		ParamsPrigest	paramsPrigest = null;
	
	private static SharedPreferences	preferences;
	private 		Tiquet				tiquetActual;
	private 		Operari				operariActual;
	
	private 		boolean				dataCorrecta = false;
	private	boolean 				dialegObert = false;
	private		boolean				wifi = false;
	
	/**
	 * Retorna una instància de la classe
	 * @return
	 */
	public static synchronized Params getInstance()
	{
		if (parametres == null)
		{
			parametres = new Params();
			preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
		}
	   
		return parametres;
	}
	
	/**
	 * Reinicialitza variables al iniciar l'aplicació
	 */
	public static void reset()
	{
		KV.putInt("p_idOperari", 0);
		KV.putBoolean("p_operariCanviat", false);
		KV.putInt("p_tiquetActual", 0);
		KV.putInt("p_pantallaActual", 0);
		KV.putInt("p_idBotoneraActual", 0);
		KV.putString("p_mySQLUltimError", "");
	}
	
	public boolean isWifi()
	{
		return wifi;
	}

	public void setWifi(boolean wifi)
	{
		this.wifi = wifi;
	}

	/**
	* Retorna el tiempo máximo conectado por defecto
	* @return
	*/
	public Integer getTimeoutAutoLogin()
	{
		// 120 es el valor por defecto
		try
		{
			return Integer.valueOf(preferences.getString("pref_timeout_autologin", "120"));
		}
		catch(Exception e)
		{
			return 120;
		}
	}
	
	/**
	* Retorna el tiempo máximo conectado por defecto
	* @return
	*/
	public Integer getTimeoutLogin()
	{
		// 240 es el valor por defecto
		try
		{
			return Integer.valueOf(preferences.getString("pref_timeout_login", "240"));
		}
		catch(Exception e)
		{
			return 240;
		}
	}		
	
		
	/**
	* Retorna si cal imprimir automaticament les comandes a la cuina
	* @return
	*/
	public Boolean getImpressioCuinaAuto()
	{
		// Per defecte, true
		return preferences.getBoolean("pref_aplicacio_impressio_cuina_auto", true);
	}	
	
	/**
	* Retorna si el bloqueig s'ha de fer encara que les tablets estiguin offline
	* @return
	*/
	public Boolean getBloqueigOffline()
	{
		// Per defecte, false
		return preferences.getBoolean("pref_aplicacio_bloqueig_offline", false);
	}	
	
	/**
	* Retorna si les tablets reben avisos
	* @return
	*/
	public Boolean getAvisosTablet()
	{
		// Per defecte, false
		return preferences.getBoolean("pref_aplicacio_avisos_tablets", false);
	}	
	
	/**
	 * Retorna el multiplicador de la mida del text
	 */
	public double getMultiplicadorMidaText()
	{
		try
		{
			return Double.valueOf(preferences.getString("pref_multiplicador_mida_font", "1.0"));
		}
		catch(Exception e)
		{
			return 1.0;
		}
	}
	
	public Integer getMidaFontBotonera()
	{
		try
		{
			return Integer.valueOf(preferences.getString("pref_font_botonera", "12"));
		}
		catch(Exception e)
		{
			return 12;
		}
	}

	public Integer getHoresMaximIntercanvi()
	{
		// 4 es el valor por defecto
		try
		{
			return Integer.valueOf(preferences.getString("pref_hores_max_intercanvi", "4"));
		}
		catch(Exception e)
		{
			return 4;
		}
	}		
	
	/**
	* Retorna el codi de la tablet
	* @return
	*/
	public Integer getIdTablet()
	{
		Integer idTablet;
		
		// Retornem el valor demanat
		try
		{
			idTablet = Integer.valueOf(preferences.getString("pref_aplicacio_id_tablet", "9999"));
		}
		catch(Exception e)
		{
			idTablet = 9999;
		}
		
		if (idTablet.equals(9999))
		{
			// Generem un número aleatori
			idTablet = new Random().nextInt(998)+1;
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("pref_aplicacio_id_tablet", idTablet.toString());
			editor.commit();
		}
		
		return idTablet;
	}	
	
	/**
	* Retorna el id del terminal actual
	* @return
	*/
	public Integer getIdTerminalActual()
	{
		// Retornem el valor demanat
		try
		{
			return Integer.valueOf(preferences.getString("pref_codi_terminal_actual", "-1"));
		}
		catch(Exception e)
		{
			return -1;
		}
	}	
	
	/**
	* Ajusta el valor del terminal actual
	* @param idTerminal
	*/	
	public void setIdTerminalActual(Integer idTerminal)
	{		
		try
		{
  			SharedPreferences.Editor editor = preferences.edit();
  			if (idTerminal == null)
  				editor.putString("pref_codi_terminal_actual", "-1");
  			else
  				editor.putString("pref_codi_terminal_actual", idTerminal.toString());
  			editor.commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
	
	/**
	* Retorna el terminal actual
	* @return
	*/
	public Terminal getTerminalActual()
	{
		return new TerminalDAO().find(getIdTerminalActual());
	}	
	
	/**
	* Retorna el id del primer terminal assignat a la tablet
	* @return
	*/
	public Integer getIdTerminal1()
	{
		// Retornem el valor demanat
		try
		{
			return Integer.valueOf(preferences.getString("pref_aplicacio_id_terminal1", ""));
		}
		catch(Exception e)
		{
			return null;
		}
	}	
	
	/**
	* Retorna el id del segon terminal assignat a la tablet
	* @return
	*/
	public Integer getIdTerminal2()
	{
		// Retornem el valor demanat
		try
		{
			return Integer.valueOf(preferences.getString("pref_aplicacio_id_terminal2", ""));
		}
		catch(Exception e)
		{
			return null;
		}
	}	

	/**
	* Retorna el id del punt de venda assignat a la tablet
	* @return
	*/
	public Integer getIdPuntVenda()
	{
		// Retornem el valor demanat
		String valor = preferences.getString("pref_aplicacio_id_puntvenda", "");
		if (valor.trim().isEmpty())
			return null;
		else
		{
			try
			{
				return Integer.valueOf(valor);
			}
			catch(Exception e)
			{
				return 0;
			}
		}
	}	
	

	
	/**
	* Retorna el wifi al qual s'havia de connectar
	* @return
	*/
	public String getWIFI()
	{
		return preferences.getString("pref_wifi", "FlyingFeet");
	}	

	/**
	* Retorna si s'han d'utilitzar els drivers myBridge o els Intercanvis
	* @return
	*/
	public Boolean getUtilitzarMyBridge()
	{
		return true;
	}	
	
	/**
	* Retorna el host del servidor
	* @return
	*/
	public String getServidorHost()
	{
		return preferences.getString("pref_servidor_host", ""); 
	}		
	
	public void setServidorHost(String host)
	{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("pref_servidor_host", host);
			editor.commit();		
	}
	
	/**
	* Retorna el port del servidor
	* @return
	*/
	public Integer getServidorPort()
	{
		try
		{
			return Integer.valueOf(preferences.getString("pref_servidor_port", "4407")); 
		}
		catch(Exception e)
		{
			return 4407;
		}
	}		
	
	public void setServidorPort(String port)
	{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("pref_servidor_port", port);
			editor.commit();		
	}	
	
	/**
	* Retorna el nom de la base de dades mysql
	* @return
	*/
	public String getDb()
	{
		return preferences.getString("pref_db", "PRIGEST"); 
	}		
	
	public void setDb(String db)
	{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("pref_db", db);
			editor.commit();		
	}		
	
	public String getDbHost()
	{
		return preferences.getString("pref_db_host", "localhost"); 
	}	
	
	public void setDbHost(String host)
	{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("pref_db_host", host);
			editor.commit();		
	}		
	
	public Integer getDbPort()
	{
		try
		{
			return Integer.valueOf(preferences.getString("pref_db_port", "7707")); 
		}
		catch(Exception e)
		{
			return 7707;
		}
	}	
	
	public void setDbPort(String port)
	{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("pref_db_port", port);
			editor.commit();		
	}		
	
	public String getDbUser()
	{
		return preferences.getString("pref_db_user", "root"); 
	}	
	
	public void setDbUser(String user)
	{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("pref_db_user", user);
			editor.commit();		
	}		
	
	public String getDbPassword()
	{
		return preferences.getString("pref_db_password", ""); 
	}	
	
	
	public void setDbPassword(String password)
	{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("pref_db_password", password);
			editor.commit();		
	}	
	
	/**
	 * Descarrega la informació de parametres generals
	 */
	public ParamsPrigest getParamsPrigest()
	{
		paramsPrigest = new ParamsPrigestDAO().find();
		return paramsPrigest;
	}	
	
	/**
	 * retorna el tiquet actual
	 * @return
	 */
	public Tiquet getTiquetActual()
	{	
		if (tiquetActual == null)
		{
			Integer idTiquet = KV.getInt("p_tiquetActual", 0);
			tiquetActual = new TiquetDAO().find(idTiquet);
		}
			
		return tiquetActual;
	}
	
	public void setTiquetActual(Tiquet tiquetActual)
	{
		// Sistema KeyValue
		if (tiquetActual == null)
			KV.putInt("p_tiquetActual", 0);
		else
		{
			if (tiquetActual.getId() == null)
				KV.putInt("p_tiquetActual", 0);
			else
				KV.putInt("p_tiquetActual", tiquetActual.getId());	
		}
		
		this.tiquetActual = tiquetActual;
	}	
	
	
	/**
	* Retorna l'operari actual
	* @return
	*/
	public Operari getOperariActual()
	{
		if (operariActual == null)
		{
			Integer idOperari = KV.getInt("p_idOperari", 0);
			operariActual = new OperariDAO().find(idOperari);
		}
		
		return operariActual;		
	}
	
	public void setOperariActual(Operari operariActual)
	{
		// Sistema KeyValue
		if (operariActual == null)
			KV.putInt("p_idOperari", 0);
		else
		{
			if (operariActual.getIdOperari() == null)
				KV.putInt("p_idOperari", 0);
			else
				KV.putInt("p_idOperari", operariActual.getIdOperari());	
		}
		
		this.operariActual = operariActual;	
	}	

	/**
	 * retorna si l'operari ha canviat
	 * @return
	 */
	public boolean isOperariCanviat()
	{
		return KV.getBoolean("p_operariCanviat", false);
	}
	
	public void setOperariCanviat(boolean operariCanviat)
	{
		// Sistema KeyValue
		KV.putBoolean("p_operariCanviat", operariCanviat);
	}	
	
	
	/**
	* Retorna la data de la darrera actualitzacio
	* @return
	*/
	public String getUltimaActualitzacio(String dataServidor)
	{
	  	String dataGuardada = KV.getString("pref_ultima_actualitzacio", "");
	  	
	  	if (dataServidor != null)
	  	{
	  		try
	  		{
	  			SimpleDateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	  			Calendar dataTreballValidesa = Calendar.getInstance();
	  			dataTreballValidesa.setTime(fmt1.parse(dataServidor));		
	  			
	  			// Demanarem 24 hores menys d'actualització
	  			dataTreballValidesa.add(Calendar.HOUR, -24);
	  			String dataTreballValidesaString = fmt1.format(dataTreballValidesa.getTime());
	  			
	  			if (dataGuardada.length() == 0 || dataGuardada.compareTo(dataTreballValidesaString) < 0)
	  				dataGuardada = dataTreballValidesaString;
	  			
	  		}
  			catch(Exception exc)
  			{
  				exc.printStackTrace();
  			}
	  	}
	  	
	  	return dataGuardada;
	}	

	public void setUltimaActualitzacio(String dataUltimaActualitzacio)
	{
		KV.putString("pref_ultima_actualitzacio", dataUltimaActualitzacio);
	}
	
	/**
	* Retorna la data de la darrera actualitzacio completa
	* @return
	*/
	public String getUltimaActualitzacioTotal()
	{
	  	return KV.getString("pref_ultima_act_total", "");
	}		

	public void setUltimaActualitzacioTotal(String dataUltimaActualitzacioTotal)
	{
		KV.putString("pref_ultima_act_total", dataUltimaActualitzacioTotal);
	}	
	
	/**
	* Retorna si s'ha de forçar un reinici de l'app
	* @return
	*/
	public String getForcarReinici()
	{
	  	return KV.getString("pref_forcar_reinici", "");
	}		

	public void setForcarReinici(String forcarReinici)
	{
		KV.putString("pref_forcar_reinici", forcarReinici);
	}		
	
	/**
	* Retorna si s'ha de forçar una actualitzacio completa de totes les taules
	* @return
	*/
	public boolean getForcarActualitzacioTotal()
	{
	  	return KV.getBoolean("pref_forcar_sync_total", false);
	}		

	public void setForcarActualitzacioTotal(boolean forcarActualitzacioTotal)
	{
		KV.putBoolean("pref_forcar_sync_total", forcarActualitzacioTotal);
	}		
	
	/**
	* Retorna l'ultim canvi obtingut per Flyingfeet
	* @return
	*/
	public String getUltimCanviPerFlyingFeet()
	{
	  	return KV.getString("pref_ultim_canvi_flyingfeet", "");
	}		

	public void setUltimCanviPerFlyingFeet(String ultimCanvi)
	{
		KV.putString("pref_ultim_canvi_flyingfeet", ultimCanvi);
	}	
	
	/**
	* Retorna la ordre de l'ultim intercanvi
	* @return
	*/
	public Integer getUltimIntercanvi()
	{
	  	String ultimIntercanvi = KV.getString("pref_ultim_intercanvi", "");
	  	Integer num = 0;
	  	try
	  	{
	  		num = Integer.valueOf(ultimIntercanvi);
	  	}
	  	catch (Exception exc)
	  	{
	  		num = -1;
	  	}
	  	
	  	return num;
	}		

	public void setUltimIntercanvi(Integer ultimIntercanvi)
	{
		KV.putString("pref_ultim_intercanvi", ultimIntercanvi.toString());
	}		
	
	/**
	* Retorna l'ordre de l'ultim intercanvi inicial
	* @return
	*/
	public Integer getUltimIntercanviInicial()
	{
	  	String ultimIntercanvi = KV.getString("pref_ultim_intercanvi_inicial", "");
	  	Integer num = 0;
	  	
	  	try
	  	{
	  		num = Integer.valueOf(ultimIntercanvi);
	  	}
	  	catch (Exception exc)
	  	{
	  		num = -1;
	  	}
	  	
	  	return num;
	}		
	
	public void setUltimIntercanviInicial(Integer ultimIntercanvi)
	{
		KV.putString("pref_ultim_intercanvi_inicial", ultimIntercanvi.toString());
	}		
	
	/**
	* Retorna un número aleatori de sincronitzacio
	* @return
	*/
	public Integer getNewIdSync()
	{
		// Generem un número aleatori
		Integer idSync = new Random().nextInt(99998)+1;
		
		KV.putString("pref_aplicacio_id_sync", idSync.toString());
		
		return idSync;
	}	
	
	public Integer getIdSync()
	{
		try
		{
			String idSync = KV.getString("pref_aplicacio_id_sync", "0");
			return Integer.valueOf(idSync);

		}
		catch(Exception e)
		{

			return null;
		}
	}	
	
	/**
	* Retorna si cal autologinar-se de serie
	* @return
	*/
	public String getAutologin()
	{
	  	return KV.getString("pref_autologin", "N");
	}		

	public void setAutologin(String autologin)
	{
		KV.putString("pref_autologin", autologin);
	}			
	
	/**
	* Retorna el codi del usuari actual
	* @return
	*/
	public Integer getIdOperariActual()
	{
		String usuari = KV.getString("pref_codi_usuari_actual", "-1");
		return Integer.valueOf(usuari);
	}

	public void setCodiOperariActual(Integer codiOperariNou)
	{
		if (!getIdOperariActual().equals(codiOperariNou))
		{
			KV.putString("pref_codi_usuari_actual", codiOperariNou.toString());
			setOperariCanviat(true);
		}
		else
			setOperariCanviat(false);
	}		
	
	/**
	* Retorna el codi de l'estat del panell info
	* @return
	*/
	public boolean getEstatPanellInfo()
	{
	  	return KV.getBoolean("pref_estat_panell_info", false);
	}		

	public void setEstatPanellInfo(boolean estatPanelInfo)
	{
		if (getEstatPanellInfo() != estatPanelInfo)
			KV.putBoolean("pref_estat_panell_info", estatPanelInfo);
	}		
	
	/**
	 * retorna el número de pantalla actual
	 * @return
	 */
	public int getPantallaActual()
	{
		return KV.getInt("p_pantallaActual", 0);
	}
	
	public void setPantallaActual(int pantalla)
	{
		// Sistema KeyValue
		KV.putInt("p_pantallaActual", pantalla);
	}	
	
	public boolean isLlicencia()
	{
		// Devolvem si tenim una llicencia vàlida
		boolean llicencia = KV.getBoolean("p_llicencia", false);
		Long dataCaducitat = Long.parseLong(KV.getString("p_llicencia_cad", "0"));

		// Comparem amb la data i hora actuals
		java.util.Calendar calendar = Calendar.getInstance();

		return llicencia && dataCaducitat > calendar.getTimeInMillis();
	}
	
	/**
	 * Estableix una llicencia
	 * 
	 * ATENCIO: llicencia 24 hores
	 */
	public void setLlicencia(boolean llicencia)
	{	
		KV.putBoolean("p_llicencia", llicencia);
		
		if (llicencia)
		{
			// Afegim 24 hores a l'hora actual
			java.util.Calendar calendar = Calendar.getInstance();

			calendar.add(Calendar.HOUR, 24);
			KV.putString("p_llicencia_cad", String.valueOf(calendar.getTimeInMillis()));
		}
	}
	
	/**
	 * retorna l'id de la botonera actual
	 * @return
	 */
	public Integer getIdBotoneraActual()
	{
		return KV.getInt("p_idBotoneraActual", 0);
	}
	
	public void setIdBotoneraActual(int idBotoneraActual)
	{
		KV.putInt("p_idBotoneraActual", idBotoneraActual);
	}		
	
	public String getMySQLUltimError()
	{
		return KV.getString("p_mySQLUltimError", "");
	}
	
	public void setMySQLUltimError(String mySQLUltimError)
	{
		if (mySQLUltimError == null)
			KV.putString("p_mySQLUltimError", "");
		else
			KV.putString("p_mySQLUltimError", mySQLUltimError);
	}		

	public boolean isDataCorrecta() 
	{
		return dataCorrecta;
	}

	public void setDataCorrecta(boolean dataCorrecta) 
	{
		this.dataCorrecta = dataCorrecta;
	}	
	
	/**
	 * Retorna si hi ha un dialeg obert
	 */
	public boolean isDialegObert()
	{
		return dialegObert;
	}
	
	public void setDialegObert(boolean dialegObert)
	{
		this.dialegObert = dialegObert;
	}	
	
	public boolean isNouTiquetEnTraspas()
	{
		return KV.getBoolean("p_nouTiquetEnTraspas", false);
	}
	
	public void setNouTiquetEnTraspas(boolean nouTiquetEnTraspas)
	{
		KV.putBoolean("p_nouTiquetEnTraspas", nouTiquetEnTraspas);
	}

	public Integer getClientTiquets()
	{
		Integer idPuntVenda = getIdPuntVenda();
		if (idPuntVenda != null && idPuntVenda != 0)
		{
			// Retornem el punt de venda associat a aquesta tablet
			PuntVenda puntVenda = new PuntVendaDAO().find(idPuntVenda);
			if (puntVenda != null)
				return puntVenda.getClientTiquets();
		}
		else
		{
			// Retornem els paràmetres generals
			ParamsPrigest paramsPrigest = getParamsPrigest();
			if (paramsPrigest != null)
				return paramsPrigest.getClientTiquets();
		}
		
		return 0;
	}	
}
