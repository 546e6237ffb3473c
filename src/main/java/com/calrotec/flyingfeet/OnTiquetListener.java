/*
 * Callbacks raised when a ticket changes, enters edit mode, is operated on or is deleted.
 */
package com.calrotec.flyingfeet;

public interface OnTiquetListener {
	
	public void OnTiquetCanviat();
	
	public void OnModeEdicio(boolean edicio);
	
	public void OnOperacioTiquet();
	public void OnTiquetEsborrat();
	
}
