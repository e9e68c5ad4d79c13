/*
 * Applies the same position shift as the designer adapter to the enterprise adapter. The list is
 * wrapped by IDMain3Level2DesignerListCellAdapter.withHeaderSlot, and each position asked of the
 * superclass is one higher.
 */
package com.drareno.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.drareno.main.department.IDEnterPriseListFragmentAdapter;

import java.util.List;

/**
 * Enterprise rows without the keyword row. IDEnterPriseListFragmentAdapter draws the rows but keeps
 * position 0 for its header, so it is handed the list behind an empty slot and asked for
 * position + 1: every position here is an enterprise, and dataSource stays indexed by position.
 */
public class IDMain3Level2EnterpriseListCellAdapter extends IDEnterPriseListFragmentAdapter {

	public IDMain3Level2EnterpriseListCellAdapter(Context context, int resource, int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, IDMain3Level2DesignerListCellAdapter.withHeaderSlot(objects));
	}

	@Override
	public int getCount() {
		// The null slot adds one to the superclass count, so an empty objects list gives 0 rows
		// here.
		return super.getCount() - 1;
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position + 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position + 1, convertView, parent);
	}
}
