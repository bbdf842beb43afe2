/*
 * Shows a ride's statistics in a fragment. onCreateView inflates the layout and copies six strings
 * from the arguments bundle into its text views, with no formatting or computation.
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
 * 轨迹详情的数据页: 行程时间, 上坡/平路/下坡里程, 累计上坡和下坡高度
 */
public class TrailDetail_DataFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_traildetail_data, container, false);
		// The arguments must be set before the view is created, because getArguments is read
		// without a null check. A missing key gives null from getString, which TextView shows as
		// empty text.
		Bundle bun = getArguments();
		((TextView) view.findViewById(R.id.tv_data_total_time)).setText(bun.getString("total_time"));
		((TextView) view.findViewById(R.id.tv_data_upper_distance)).setText(bun.getString("upper_distance"));
		((TextView) view.findViewById(R.id.tv_data_flat_distance)).setText(bun.getString("flat_distance"));
		((TextView) view.findViewById(R.id.tv_data_lower_distance)).setText(bun.getString("lower_distance"));
		((TextView) view.findViewById(R.id.tv_data_total_rise)).setText(bun.getString("total_rise"));
		((TextView) view.findViewById(R.id.tv_data_total_decline)).setText(bun.getString("total_decline"));
		return view;
	}
}
