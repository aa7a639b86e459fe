/*
 * Shows a RecyclerView grid of AppInfo entries, inflating one item layout per app and setting its
 * name at once, while its icon is downloaded and decoded on a new background thread for every
 * bind. A tap on an item starts an ACTION_VIEW intent for the app's link. Recycled items can be
 * rebound before an earlier download finishes, so each ImageView carries the URL it now waits for
 * as its tag, and a finished download sets its bitmap only if that tag still matches.
 */
package com;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivevia.audiovideomixer.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The grid of promoted apps: icon (loaded from its URL) and name; a tap opens the app's link
 *
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppHolder> {

	private final ArrayList<AppInfo> apps;

	public AppListAdapter(ArrayList<AppInfo> apps, boolean grid) {
		this.apps = apps;
	}

	@Override
	public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new AppHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
	}

	@Override
	public void onBindViewHolder(AppHolder holder, int position) {
		final AppInfo app = apps.get(position);
		holder.name.setText(app.getName());
		// Clears the icon left by the app this recycled item showed before, so it is not visible
		// while the new icon loads.
		holder.icon.setImageDrawable(null);
		loadIcon(holder.icon, app.getIcon());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLink())));
			}
		});
	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	private static void loadIcon(final ImageView view, final String url) {
		// The tag records the download this view now wants; the posted runnable compares against
		// it.
		view.setTag(url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					final Bitmap icon = BitmapFactory.decodeStream(in);
					// View changes belong on the UI thread, so the decoded bitmap is posted back
					// to the view instead of being set here.
					view.post(new Runnable() {
						@Override
						public void run() {
							// A view rebound to another app meanwhile has a different tag, and
							// this stale bitmap is dropped.
							if (url.equals(view.getTag())) view.setImageBitmap(icon);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	static class AppHolder extends RecyclerView.ViewHolder {

		final ImageView icon;
		final TextView name;

		AppHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.appIcon);
			name = itemView.findViewById(R.id.appName);
		}
	}
}
