/*
 * Application object that keeps a static handle to itself and hands uncaught exceptions to the
 * exchange log before the platform's default handler. It also disables the keyguard and listens
 * for screen on/off broadcasts. When the screen goes off, it records the time, raises the sync
 * flag, may wake the device and parks the open ticket through aparcar. When the screen comes back
 * on, it measures the minutes spent off and, past the configured timeouts, sets the autologin mode
 * and restarts the app. Screen state and the sync flag are static, so any code can read them
 * without a context.
 */
package com.calrotec.flyingfeet;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

import com.calrotec.flyingfeet.etc.Params;
import com.calrotec.flyingfeet.etc.Utils;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.FlyLogDAO;
import com.calrotec.flyingfeet.model.IntercanviDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class MyApplication extends Application {

	/**
	 * Set in the constructor, so getContext returns this object once the application has been
	 * built.
	 */
	private static MyApplication instance;
	/**
	 * Raised by every screen on/off broadcast and cleared by isEsperaSync, so a reader sees each
	 * burst of screen events once.
	 */
	private static boolean 		esperaSync;

	/**
	 * Handler that was installed before ours; the crash handler calls it last so normal crash
	 * handling still runs.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH;

	public MyApplication(){
		instance = this;
		
		
	}

	@Override
	public void onCreate() {
		super.onCreate();

		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();


		try {
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
			{
				@Override
				public void uncaughtException(Thread thread, Throwable e)
				{
					// Queue the full stack trace as a CRASH log order before passing the exception
					// on.
					new IntercanviDAO().ordreLogs("CRASH",ExceptionUtils.getStackTrace(e));

					defaultUEH.uncaughtException(thread, e);
				}
			});
		}
		catch (SecurityException e) {
			Log.e("UncaughtExcepHandler", "Could not set the Default Uncaught Exception Handler:" + e.getStackTrace());
		}

		// The constructor registers the receiver with the application, so creating it is enough;
		// the local reference is never read.
		@SuppressWarnings("unused")
        ScreenReceiver mReceiver =  new ScreenReceiver();

		// Disables the system keyguard through the keyguard lock API for as long as this lock
		// stays disabled.
		KeyguardManager.KeyguardLock k1;
        KeyguardManager km =(KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        k1=km.newKeyguardLock("abc");
        k1.disableKeyguard();
	}



	public static Context getContext() {
		return instance;
	}
	
	/**
	 * Read-and-clear: returns true once after a screen event raised the flag, then false until the
	 * next event.
	 */
	public static boolean isEsperaSync(){
		if (esperaSync){
			esperaSync=false;
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Time the screen last went off; stays null until the first screen-off, so a screen-on before
	 * that skips the timeout check.
	 */
	private Date data= null;

	private static boolean pantallaEngegada;

	private class ScreenReceiver extends BroadcastReceiver {
		protected ScreenReceiver() {
			// register receiver that handles screen on and screen off logic
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(this, filter);
		}
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

				data = new Date();

				Log.e("R", "Pantalla parada");
				new FlyLogDAO().log("SCREEN OFF", "",false);

				pantallaEngegada = false;
				esperaSync = true;

				// Wake the screen when a dialog is open or exchange orders are pending; each check
				// can trigger its own wake-up.
				if(Params.getInstance().isDialegObert()){
					wakeUpDevice();
				}

				if (new IntercanviDAO().list().size() > 0) {
					wakeUpDevice();
				}

				int pantallaActual = Params.getInstance().getPantallaActual();
				boolean dialegObert = Params.getInstance().isDialegObert();

				// Only when a screen other than 0 is shown and no dialog is open: park the ticket,
				// wait five seconds, then clear the current ticket and return to screen 0.
				if(pantallaActual != 0 && !dialegObert){
					aparcar();
					Utils.sleep(5000);
					Params.getInstance().setTiquetActual(null);
					Params.getInstance().setPantallaActual(0);
				}

			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.e("R", "Pantalla engegada");
				new FlyLogDAO().log("SCREEN ON", "",false);

				pantallaEngegada = true;
				esperaSync = true;
				if (data!=null){
					// Divisor for dif; at 1 the value stays in whole minutes.
					int ts = 1;
					int autologinSeg = Params.getInstance().getTimeoutAutoLogin();
					int loginSeg     = Params.getInstance().getTimeoutLogin();

					int  dif = 0;
					Date now = new Date();
					// minutes the screen has been off
					dif = (int)(now.getTime() - data.getTime())/1000/60/ts;

					Log.e("R", "dif "+dif);

					// The login timeout is checked first. For example, with login 10 and autologin
					// 5, being off 12 minutes sets N and restarts, 6 minutes sets S and restarts,
					// and 3 minutes does nothing.
					if (dif >= loginSeg){
						Params.getInstance().setAutologin("N");

						Log.e("R", "Reiniciant 1");

						Utils.resetApplication(MyApplication.this.getBaseContext());
					}else if (dif >= autologinSeg){

						Params.getInstance().setAutologin("S");

						Log.e("R", "Reiniciant 2");


						Utils.resetApplication(MyApplication.this.getBaseContext());
					}
				}
			}
		}
	}

	private void wakeUpDevice() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; releasing it
		// straight away leaves no lock held afterwards.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(
				PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "flyingfeet: wakeup");

		if (wakeLock.isHeld() ){
			wakeLock.release();
		}

		wakeLock.acquire();
		wakeLock.release();

	}

	public static boolean isPantallaEngegada() {
		return pantallaEngegada;
	}

	public static void setPantallaEngegada(boolean pantallaEngegada) {
		MyApplication.pantallaEngegada = pantallaEngegada;
	}
	
	
	/**
	 * Parks the current ticket from Params. A ticket with no details is deleted and cleared from
	 * Params. Otherwise its details are grouped and the ticket is parked. Each flagged change
	 * (diners, client, token number) is sent as an exchange order, with its flag reset and
	 * persisted, before the park order itself. Kitchen printing is then ordered at once or marked
	 * pending, depending on the automatic kitchen print setting.
	 */
	public void aparcar(){
		Tiquet tiquet = Params.getInstance().getTiquetActual();
		if (tiquet != null){

			TiquetDAO dao = new TiquetDAO();

			List<DetallTiquet> detallsTiquet = tiquet.getDetallsTiquet(false);
			if (detallsTiquet.size() == 0){
				dao.delete(tiquet, true, false, true,"");
				Params.getInstance().setTiquetActual(null);
				tiquet = null;
			}
			if (tiquet!=null){
				SwipeActivity.agrupar(tiquet,detallsTiquet);

				dao.aparcar(tiquet);

				if (detallsTiquet.size() > 0 ) {
					// When no kitchen course is set yet, use the lowest course order among the
					// details: the TreeMap sorts its keys, so orders 3, 1, 2 give 1.
					if (tiquet.getUltimPlatCuina().equals(0)) {
						TreeMap<Integer, Object> plats = new TreeMap<Integer, Object>();
						for (DetallTiquet detall : detallsTiquet) {
							plats.put(detall.getOrdrePlat(), 0);
						}

						if (plats.size() > 0) {
							tiquet.setUltimPlatCuina(plats.firstKey());
							dao.update(tiquet);
						}
					}

					if (tiquet.isCanviComensals()) {
						new IntercanviDAO().ordreComensals(tiquet);
						tiquet.setCanviComensals(false);
						new TiquetDAO().persist(tiquet);
					}

					if (tiquet.isCanviClient()) {
						new IntercanviDAO().ordreCanviarClient(tiquet);
						tiquet.setCanviClient(false);
						new TiquetDAO().persist(tiquet);
					}

					if (tiquet.isCanviNumeroFitxa() ){
						new IntercanviDAO().ordreNumeroFitxa(tiquet);
						tiquet.setCanviNumeroFitxa(false);
						new TiquetDAO().persist(tiquet);
					}

					new IntercanviDAO().ordreAparcarTiquet(tiquet);



					if (Params.getInstance().getImpressioCuinaAuto()){
						new IntercanviDAO().ordreImpressioCuina(tiquet);
					}else{
						tiquet.setImpressioPendent(true);
						new TiquetDAO().update(tiquet);
					}

				}
			}
		}
	}

}
