package com;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * The popup menu of a saved video's options button
 *
 */
public class OptionsPopup extends PopupMenu {

	public interface ItemClickHandler {
		boolean onItemClick(MenuItem item);
	}

	public OptionsPopup(Context context, View anchor) {
		super(context, anchor);
	}

	public MenuInflater getInflater() {
		return getMenuInflater();
	}

	public void setItemClickHandler(final ItemClickHandler handler) {
		setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return handler.onItemClick(item);
			}
		});
	}

	public void showPopup() {
		show();
	}
}
