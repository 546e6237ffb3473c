/*
 * Unbound service that runs SyncAvisos.proces with this service on one low-priority background
 * thread.
 */
package com.calrotec.flyingfeet.etc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncServiceAvisos extends Service {

	public static String TAG = "SyncServiceAvisos";
	
	private Thread workingThread = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A new thread starts only when no earlier run is alive, so repeated start requests cannot
		// stack runs inside this instance.
		if (workingThread == null || !workingThread.isAlive()) {
			workingThread = new Thread(new Runnable() {				
				public void run() {
					SyncAvisos.proces(SyncServiceAvisos.this);
				}
			});
			workingThread.setPriority(Thread.MIN_PRIORITY);
			workingThread.start();
		}
		return START_NOT_STICKY;
	}
	
}
