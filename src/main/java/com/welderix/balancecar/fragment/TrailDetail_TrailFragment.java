/*
 * Shows a ride's start, end and distance by reading strings from the fragment arguments into three
 * text views.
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
 * 轨迹详情的轨迹页: 起止日期和时间, 里程
 */
public class TrailDetail_TrailFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_traildetail_trail, container, false);
		// Each date and time pair is joined with a single space. Because this is string
		// concatenation, a missing key appears as the literal text null rather than as a blank.
		Bundle bun = getArguments();
		((TextView) view.findViewById(R.id.tv_trail_start)).setText(bun.getString("start_date") + " " + bun.getString("start_time"));
		((TextView) view.findViewById(R.id.tv_trail_end)).setText(bun.getString("end_date") + " " + bun.getString("end_time"));
		((TextView) view.findViewById(R.id.tv_trail_distance)).setText(bun.getString("distance"));
		return view;
	}
}
