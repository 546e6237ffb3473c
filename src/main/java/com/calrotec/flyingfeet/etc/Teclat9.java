/*
 * Builds a nine-button digit pad from the teclat9 layout, scaled through Scaler, and keeps the
 * last digit pressed. Each press replaces the stored digit rather than appending to it, so
 * pressing 4 then 7 leaves 7. Callers place getView in their own layout, may preset the value with
 * setVal, and read it back with getVal as a BigDecimal.
 */
package com.calrotec.flyingfeet.etc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.calrotec.flyingfeet.R;

import java.math.BigDecimal;

public class Teclat9 {

	private View view;
	/**
	 * Stays 0 until a key is pressed or setVal is called, so getVal gives 0 by default.
	 */
	private int val = 0;

	public Teclat9(Context context) {
		// The layout is inflated without a parent, so it only appears once the caller adds getView
		// to a container.
		view = LayoutInflater.from(context).inflate(R.layout.teclat9, null);
		Scaler.scaleLayout(context, view, false);
		
		Button bnum1 = (Button) view.findViewById(R.id.teclat9_num1);
		Button bnum2 = (Button) view.findViewById(R.id.teclat9_num2);
		Button bnum3 = (Button) view.findViewById(R.id.teclat9_num3);
		Button bnum4 = (Button) view.findViewById(R.id.teclat9_num4);
		Button bnum5 = (Button) view.findViewById(R.id.teclat9_num5);
		Button bnum6 = (Button) view.findViewById(R.id.teclat9_num6);
		Button bnum7 = (Button) view.findViewById(R.id.teclat9_num7);
		Button bnum8 = (Button) view.findViewById(R.id.teclat9_num8);
		Button bnum9 = (Button) view.findViewById(R.id.teclat9_num9);
		

		// One listener serves all nine buttons and maps the clicked view's id to its digit. Any
		// other id leaves val unchanged.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.teclat9_num1:
					val = 1;
					break;
				case R.id.teclat9_num2:
					val = 2;
					break;
				case R.id.teclat9_num3:
					val = 3;
					break;
				case R.id.teclat9_num4:
					val = 4;
					break;
				case R.id.teclat9_num5:
					val = 5;
					break;
				case R.id.teclat9_num6:
					val = 6;
					break;
				case R.id.teclat9_num7:
					val = 7;
					break;
				case R.id.teclat9_num8:
					val = 8;
					break;
				case R.id.teclat9_num9:
					val = 9;
					break;
				default:
					break;
				}
			}
		};

		bnum1.setOnClickListener(listener);
		bnum2.setOnClickListener(listener);
		bnum3.setOnClickListener(listener);
		bnum4.setOnClickListener(listener);
		bnum5.setOnClickListener(listener);
		bnum6.setOnClickListener(listener);
		bnum7.setOnClickListener(listener);
		bnum8.setOnClickListener(listener);
		bnum9.setOnClickListener(listener);
	}

	public View getView() {
		return view;
	}

	public BigDecimal getVal() {
		return new BigDecimal(val);
	}

	/**
	 * There is no range check: a value such as 12 is returned by getVal as 12.
	 */
	public void setVal(int val) {
		this.val = val;
	}

}
