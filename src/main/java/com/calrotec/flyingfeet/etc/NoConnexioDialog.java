/*
 * Dialog with yes and no buttons that carries the last database error text stored in Params. A
 * short tap on yes or no reports onSi or onNo to the listener, a long press on either reports
 * onConfigurar, and each of these then dismisses the dialog. The error text is loaded into a
 * hidden label that becomes visible only after a long press on the message.
 */
package com.calrotec.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotec.flyingfeet.R;

public class NoConnexioDialog extends Dialog
{

    public interface OnDialogListener
    {
        void onSi();
        void onNo();
        void onConfigurar();
    }

    private Context  context;

    private LinearLayout llMain;
    private TextView tvMissatge;
    private Button btSi;
    private TextView tvError;
    private Button btNo;

    /**
     * May be null, in which case the buttons only dismiss the dialog.
     */
    private OnDialogListener onDialogListener;

    public NoConnexioDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Must be called before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_no_connexio);

        setCanceledOnTouchOutside(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        llMain = (LinearLayout) findViewById(R.id.dialog_no_connexio_llMain);

        tvError = (TextView) findViewById(R.id.dialog_no_connexio_tvError);
        // Read once when the dialog is created, so an error stored later is not shown.
        tvError.setText(Params.getInstance().getMySQLUltimError());

        tvMissatge = (TextView) findViewById(R.id.dialog_no_connexio_tvMissatge);
        tvMissatge.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tvError.setVisibility(View.VISIBLE);
                return false;
            }
        });

        btSi = (Button) findViewById(R.id.dialog_no_connexio_btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogListener != null)
                    onDialogListener.onSi();
                dismiss();
            }
        });
        btSi.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onDialogListener != null)
                    onDialogListener.onConfigurar();
                dismiss();
                // Returning true consumes the long press, so the button's click listener does not
                // also fire onSi.
                return true;
            }
        });

        btNo = (Button) findViewById(R.id.dialog_no_connexio_btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogListener != null)
                    onDialogListener.onNo();
                dismiss();
            }
        });
        btNo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onDialogListener != null)
                    onDialogListener.onConfigurar();
                dismiss();
                // Same as on yes: consuming the long press keeps onNo from firing as well.
                return true;
            }
        });

        Scaler.scaleLayout(context, llMain, false);
    }

    public OnDialogListener getOnDialogListener() {
        return onDialogListener;
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }
}
