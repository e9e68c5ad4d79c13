/*
 * Shows designer rows only, on top of an adapter that keeps position 0 for a header. The
 * constructor hands the superclass the caller's list with a null slot in front. getCount, getItem
 * and getView then shift every position by one before they delegate.
 */
package com.drareno.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.drareno.tabs.main.designer.IDDesignerListFragmentAdapter;

import java.util.AbstractList;
import java.util.List;

/**
 * Designer rows without the keyword header. IDDesignerListFragmentAdapter draws the rows but keeps
 * position 0 for its header, so it is handed the list behind an empty slot and asked for
 * position + 1: every position here is a designer, and dataSource stays indexed by position.
 */
public class IDMain3Level2DesignerListCellAdapter extends IDDesignerListFragmentAdapter {

	public IDMain3Level2DesignerListCellAdapter(Context context, int resource, int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, withHeaderSlot(objects));
	}

	@Override
	public int getCount() {
		// The wrapped list is one longer than objects, so subtracting one gives the caller's size,
		// and an empty objects list gives 0 rows.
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

	/**
	 * A live view of objects with null in front, so rows added to objects show after
	 * notifyDataSetChanged.
	 */
	static List withHeaderSlot(final List objects) {
		return new AbstractList() {
			@Override
			public Object get(int index) {
				// Index 0 is the null slot and every later index is moved back by one, so index 3
				// reads objects.get(2).
				return index == 0 ? null : objects.get(index - 1);
			}

			@Override
			public int size() {
				return objects.size() + 1;
			}
		};
	}
}
