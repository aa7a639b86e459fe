package com;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: gives them their action bar through {@link #getAppBar()}
 *
 */
public class BaseActivity extends AppCompatActivity {

	public AppBar getAppBar() {
		return new AppBar(getSupportActionBar());
	}

	public static class AppBar {

		private final ActionBar actionBar;

		AppBar(ActionBar actionBar) {
			this.actionBar = actionBar;
		}

		public void hideBar() {
			actionBar.hide();
		}

		public void showHomeAsUp(boolean show) {
			actionBar.setDisplayHomeAsUpEnabled(show);
		}

		public void setBarElevation(float elevation) {
			actionBar.setElevation(elevation);
		}
	}
}
