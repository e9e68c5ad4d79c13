/*
 * Inflates the map layout, then initView looks up the address label and the MapView and fills both
 * straight from fragmentInfo. The opener must therefore set address, latitude, longitude and name
 * before the view is created. onResume reuses name as the page title.
 */
package com.drareno.tabs.main.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.drareno.R;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.utilities.AppsUIFactory;

/**
 * Map of one place, from what the caller put in fragmentInfo: name as the title, address above the
 * map, and the map centred on latitude/longitude with a marker there. No request is made.
 */
public class IDMain3Level2EnterpriseDetailMapFragment extends AppsPageFragment {

	private View view;
	private TextView addressTextView;
	private MapView mapView;

	public IDMain3Level2EnterpriseDetailMapFragment(AppsRootFragment navigationFragment, int containerId) {
		super(navigationFragment, containerId);
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle(fragmentInfo.name);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main3_level2_enterprise_detail_map, container, false);
		initView();
		return view;
	}

	public void initView() {
		addressTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.addressTextView);
		// The layout element with id mapView must be a MapView, or this cast throws
		// ClassCastException.
		mapView = (MapView) AppsUIFactory.defaultFactory().findViewById(view, R.id.mapView);

		// fragmentInfo is read once, here. A later change to it shows only after the view is
		// created again.
		addressTextView.setText(fragmentInfo.address);
		mapView.setCenter(fragmentInfo.latitude, fragmentInfo.longitude);
		mapView.addMarker(fragmentInfo.name);
	}
}
