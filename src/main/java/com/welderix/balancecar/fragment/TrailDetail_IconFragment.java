/*
 * Shows the fastest and average speed and the highest and lowest altitude of a ride. It copies
 * four preformatted strings from the fragment arguments into text views.
 */
package com.welderix.balancecar.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welderix.balancecar.R;

/**
 * 轨迹详情的图表页: 最快和平均时速, 最高和最低海拔
 */
public class TrailDetail_IconFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_traildetail_icon, container, false);
		// Values are shown as given, so the caller must put all four keys into the arguments
		// before the fragment is displayed.
		Bundle bun = getArguments();
		((TextView) view.findViewById(R.id.tv_icon_fast_speed)).setText(bun.getString("fast_speed"));
		((TextView) view.findViewById(R.id.tv_icon_average_speed)).setText(bun.getString("average_speed"));
		((TextView) view.findViewById(R.id.tv_icon_high_altitude)).setText(bun.getString("high_altitude"));
		((TextView) view.findViewById(R.id.tv_icon_low_altitude)).setText(bun.getString("low_altitude"));
		return view;
	}
}
