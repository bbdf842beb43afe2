/*
 * Two NumberPickers side by side, both fed from CITIES: the left shows the first entry of each
 * row, and the right shows the rest of the chosen row. One listener serves both pickers. A
 * province change first refills the city picker at its first entry, and then the listener gets the
 * current province and city.
 */
package com.welderix.balancecar.widget.copyios;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * 省市选择器：左边选省，右边选市，选择变化时回调省和市。
 */
public class CityPicker extends LinearLayout {

	public interface testCity {
		void cityAll(String sheng, String shi);
	}

	// 每行第一个是省，其后是该省的市
	private static final String[][] CITIES = {
			{ "北京市", "北京市" },
			{ "上海市", "上海市" },
			{ "广东省", "广州市", "深圳市", "珠海市", "佛山市" },
			{ "浙江省", "杭州市", "宁波市", "温州市" },
			{ "江苏省", "南京市", "苏州市", "无锡市" },
			{ "四川省", "成都市", "绵阳市" } };

	private NumberPicker np_sheng, np_shi;
	private testCity listener;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The province labels are column 0 of each row.
		String[] sheng = new String[CITIES.length];
		for (int i = 0; i < CITIES.length; i++) {
			sheng[i] = CITIES[i][0];
		}
		np_sheng = new NumberPicker(context);
		np_sheng.setMinValue(0);
		np_sheng.setMaxValue(sheng.length - 1);
		np_sheng.setDisplayedValues(sheng);
		np_shi = new NumberPicker(context);
		np_shi.setMinValue(0);
		// The city picker starts with the first row's cities.
		showShi(0);
		addView(np_sheng, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(np_shi, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The city list is refilled before np_shi is read, so the callback never pairs a
				// new province with an index from the old list.
				if (picker == np_sheng) {
					showShi(newVal);
				}
				if (listener != null) {
					String[] row = CITIES[np_sheng.getValue()];
					// The + 1 skips the province name in column 0: province 2 with city 1 gives
					// "深圳市".
					listener.cityAll(row[0], row[np_shi.getValue() + 1]);
				}
			}
		};
		np_sheng.setOnValueChangedListener(change);
		np_shi.setOnValueChangedListener(change);
	}

	private void showShi(int sheng) {
		String[] row = CITIES[sheng];
		String[] shi = new String[row.length - 1];
		System.arraycopy(row, 1, shi, 0, shi.length);
		// The labels are cleared before the range changes and set again after it, so NumberPicker
		// never holds fewer labels than its range. It throws on a label array shorter than its
		// range.
		np_shi.setDisplayedValues(null);
		// Every province change starts at its first city.
		np_shi.setValue(0);
		np_shi.setMaxValue(shi.length - 1);
		np_shi.setDisplayedValues(shi);
	}

	public String getCity_string() {
		String[] row = CITIES[np_sheng.getValue()];
		// Province and city are joined by a space, such as "广东省 广州市".
		return row[0] + " " + row[np_shi.getValue() + 1];
	}

	public void setCity(testCity listener) {
		this.listener = listener;
	}
}
