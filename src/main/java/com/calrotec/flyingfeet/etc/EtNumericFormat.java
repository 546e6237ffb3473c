package com.calrotec.flyingfeet.etc;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Clase para formatear numeros en un EditText
 *
 */
public class EtNumericFormat implements View.OnFocusChangeListener, TextView.OnEditorActionListener {

    /**
     * A null mask means the default "#,##0.00" is used when focus is lost.
     */
    String mask;
    /**
     * Both separators are read from the default locale when the object is built, so later locale
     * changes are not picked up.
     */
    char gs;
    char ds;
    private OnChangeListener onChangeListener = null;

    /**
     * Constructor
     */
    public EtNumericFormat() {

        // Assign a null format
        mask = null;

        // Get the separators
        gs = new DecimalFormatSymbols(Locale.getDefault()).getGroupingSeparator();
        ds = new DecimalFormatSymbols(Locale.getDefault()).getDecimalSeparator();
    }

    /**
     * Constructor amb format específic
     *
     * @param mask Format aplicat al resultat, p.e.: "#0.000000"
     */
    public EtNumericFormat(String mask) {

        // Store the format string
        this.mask = mask;

        // Get the separators
        gs = new DecimalFormatSymbols(Locale.getDefault()).getGroupingSeparator();
        ds = new DecimalFormatSymbols(Locale.getDefault()).getDecimalSeparator();

    }

    /**
     * On gaining focus the text is turned into a plain number that Double.valueOf can parse. On
     * losing focus it is formatted again with locale separators. For example, with '.' grouping
     * and ',' decimal, "1.234,50" becomes "1234.50" for editing and is shown again as "1.234,50".
     * Empty text is left alone and does not fire the listener.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        EditText et = (EditText) v;

        // Get the value of the view
        String val = et.getText().toString();
        if (val != null && val.length() > 0) {

            if (hasFocus) {

                // Remove the group separator
                val = val.replaceAll("\\" + gs, "");

                // Colocate the decimal separator
                val = val.replace(ds, '.');

                // Set the new value
                et.setText(val);
                et.selectAll();

            } else {

                // Parse and format the value
                try {
                    if (mask != null) {
                        DecimalFormat fmt = new DecimalFormat(mask);
                        // If the text does not parse, the exception is swallowed and the typed
                        // text is written back unchanged.
                        val = fmt.format(Double.valueOf(val));
                    } else {
                        DecimalFormat fmt = new DecimalFormat("#,##0.00");
                        val = fmt.format(Double.valueOf(val));
                    }
                } catch (Exception e) {
                    // Nothing to do
                }
                et.setText(val);

            }

            // Call the on change
            if (onChangeListener != null) {
                // Fires on both focus gain and focus loss.
                onChangeListener.onChange(v);
            }

        }

    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Clearing focus triggers onFocusChange, which formats the value. Returning false lets
            // the default editor action still run.
            textView.clearFocus();
        }
        return false;
    }

    public OnChangeListener getOnChangeListener() {
        return onChangeListener;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public interface OnChangeListener {
        void onChange(View v);
    }
}
