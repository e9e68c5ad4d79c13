/*
 * Inflates the sections menu and looks up its buttons, passing this fragment to the factory for
 * each one. onClick then compares the clicked view against the stored buttons by reference. A
 * match builds that section's level-1 fragment in R.id.fragment_content, writes the section's
 * column id string into its fragmentInfo and pushes it onto navigationFragment. When checkLogin
 * returns false, a forum click does nothing here.
 */
package com.drareno.tabs.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drareno.R;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsNormalFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.utilities.AppsUIFactory;

/**
 * The sections menu opened from the home navigation bar. Each button opens its section with the
 * column id IDMainFragment2 gives it; section 7 opens nothing and has no button, and the forum
 * (8) opens only after checkLogin.
 */
public class IDMainMenuFragment extends AppsNormalFragment {

	/**
	 * Kept as fields because onClick tells buttons apart by reference, so initView must assign
	 * every one before a click can be matched.
	 */
	private Button mainButton1, mainButton2, mainButton3, mainButton4, mainButton5, mainButton6, mainButton8;

	public IDMainMenuFragment(AppsRootFragment navigationFragment, int containerId) {
		super(navigationFragment, containerId);
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle("菜单");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// The third argument is this fragment, whose onClick below identifies which of these
		// buttons was pressed.
		mainButton1 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.mainButton1, this);
		mainButton2 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.mainButton2, this);
		mainButton3 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.mainButton3, this);
		mainButton4 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.mainButton4, this);
		mainButton5 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.mainButton5, this);
		mainButton6 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.mainButton6, this);
		mainButton8 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.mainButton8, this);
	}

	@Override
	public void onClick(View v) {
		if(v == mainButton1){
			AppsFragment f = new IDMain1Level1Fragment(navigationFragment, R.id.fragment_content);
			// The column id goes into fragmentInfo before pushNext, so the section screen already
			// has it when it is shown. Each id equals its button's number.
			f.fragmentInfo.setColumnId("1");
			navigationFragment.pushNext(f, true);
		}else if(v == mainButton2){
			AppsFragment f = new IDMain2Level1Fragment(navigationFragment, R.id.fragment_content);
			f.fragmentInfo.setColumnId("2");
			navigationFragment.pushNext(f, true);
		}else if(v == mainButton3){
			AppsFragment f = new IDMain3Level1Fragment(navigationFragment, R.id.fragment_content);
			f.fragmentInfo.setColumnId("3");
			navigationFragment.pushNext(f, true);
		}else if(v == mainButton4){
			AppsFragment f = new IDMain4Level1Fragment(navigationFragment, R.id.fragment_content);
			f.fragmentInfo.setColumnId("4");
			navigationFragment.pushNext(f, true);
		}else if(v == mainButton5){
			AppsFragment f = new IDMain5Level1Fragment(navigationFragment, R.id.fragment_content);
			f.fragmentInfo.setColumnId("5");
			navigationFragment.pushNext(f, true);
		}else if(v == mainButton6){
			AppsFragment f = new IDMain6Level1Fragment(navigationFragment, R.id.fragment_content);
			f.fragmentInfo.setColumnId("6");
			navigationFragment.pushNext(f, true);
		}else if(v == mainButton8){
			// Column 8 opens only when checkLogin returns true.
			if(checkLogin()){
				AppsFragment f = new IDMain8Level1Fragment(navigationFragment, R.id.fragment_content);
				f.fragmentInfo.setColumnId("8");
				navigationFragment.pushNext(f, true);
			}
		}
	}
}
