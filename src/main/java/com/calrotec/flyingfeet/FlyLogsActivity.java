/*
 * Shows the stored log entries in a list. They are read once in onCreate into flylog, which the
 * inner adapter reads directly. Each row shows the date/time and the tag, with the tag in red when
 * it ends with "!", plus the message, which is hidden when empty. The exit button finishes with
 * RESULT_CANCELED.
 */
package com.calrotec.flyingfeet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotec.flyingfeet.model.FlyLog;
import com.calrotec.flyingfeet.model.FlyLogDAO;

import java.util.List;

public class FlyLogsActivity extends Activity {
    Button btCancelar;
    ListView lvFlyLogs;
    Adapter flyLogsAdapter;

    List<FlyLog> flylog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flylogs);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        lvFlyLogs = (ListView) this.findViewById(R.id.despeses_lvDespeses);
        // Loaded once here, before the adapter is attached; entries logged later appear only when
        // the screen is opened again.
        flylog = new FlyLogDAO().list();
        flyLogsAdapter = new Adapter(getApplicationContext());
        lvFlyLogs.setAdapter(flyLogsAdapter);
        
        btCancelar = (Button) this.findViewById(R.id.despeses_btSortir);
        btCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Reads the outer flylog field for count, items and ids, so the list and the adapter must stay
     * in step.
     */
    private class Adapter extends BaseAdapter {

		private Context context;

	      public Adapter(Context context){
	            this.context = context;
	      }         

	      public int getCount() {
	            return flylog.size();
	      }

	      public FlyLog getItem(int position) {
	            return flylog.get(position);
	      }

	      /**
	       * The entry's Id is narrowed to int and then widened to long as the row id.
	       */
	      public long getItemId(int position) {
	            return flylog.get(position).getId().intValue();
	      }

	      public View getView(int position, View convertView, ViewGroup parent) {
	            // Recycled row views are reused. Since the color and the visibility are set on
	            // every call, a reused row keeps no state from an earlier entry.
	            if (convertView == null) {
	                  convertView = LayoutInflater.from(context).inflate(R.layout.flylog_item_llista, null);
	            }
	             
                String data = flylog.get(position).getDataHora();
                String tag = flylog.get(position).getTag();
                String missatge = flylog.get(position).getMsg();

                TextView tvData = (TextView) convertView.findViewById(R.id.flylog_item_tvData);
                TextView tvTag = (TextView) convertView.findViewById(R.id.flylog_item_tvTag);
                TextView tvMsg = (TextView) convertView.findViewById(R.id.flylog_item_tvMsg);

                tvData.setText(data);
                
                if (tag.endsWith("!")) {
                	tvTag.setTextColor(Color.RED);
                } else {
                	tvTag.setTextColor(Color.BLACK);
                }
                tvTag.setText(tag); 
                // An empty message hides the view so the row collapses; otherwise it is made
                // visible again in case a recycled row had it hidden.
                if (flylog.get(position).getMsg().equals("")) {
                	tvMsg.setVisibility(View.GONE);
                } else {
                	tvMsg.setVisibility(View.VISIBLE);
                	tvMsg.setText(missatge); 
                }

                return convertView;
	      }                  

	}


}
