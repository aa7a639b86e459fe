/*
 * Base for ListView adapters: a subclass supplies bindRow to fill a row from its item and
 * onRowClick to react to a tap on the whole row. getView inflates the row layout only when the
 * ListView offers no recycled row, then always rebinds it, and item ids are simply the positions.
 */
package com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A ListView adapter whose rows are inflated from one layout and tapped as a whole
 *
 */
public abstract class MediaListAdapter<T> extends BaseAdapter {

	/**
	 * Shared by reference with the caller, so changes to the caller's list show up after
	 * notifyDataSetChanged.
	 */
	final ArrayList<T> items;
	private final Context context;
	private final int rowLayout;

	MediaListAdapter(Context context, ArrayList<T> items, int rowLayout) {
		this.context = context;
		this.items = items;
		this.rowLayout = rowLayout;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		if (row == null) {
			row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
		}
		// A recycled row still shows its previous item, so it is bound again on every call.
		bindRow(row, items.get(position), position);
		// The listener is replaced on every call so a reused row reports its new position, not the
		// one it had before.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRowClick(position);
			}
		});
		return row;
	}

	static void setText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}

	abstract void bindRow(View row, T item, int position);

	abstract void onRowClick(int position);
}
