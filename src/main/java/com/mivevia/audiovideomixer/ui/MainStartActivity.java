/*
 * Splash screen that hides the action bar, shows a fixed text in the dVersion view and, after 2200
 * ms, opens StartRealAppActivity and finishes itself. The delayed step is a Runnable posted to a
 * Handler.
 */
package com.mivevia.audiovideomixer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.BaseActivity;
import com.mivevia.audiovideomixer.R;
import com.mivevia.audiovideomixer.startcall.StartRealAppActivity;

/**
 * Activity to show the initial app screen for a few seconds
 *
 */
public class MainStartActivity extends BaseActivity {

	Handler handler;
	Runnable hideRunnable;


	  @Override
	  public void onBackPressed() {
		  super.onBackPressed();
		  // Removing the pending runnable keeps the next screen from opening after the user has
		  // already backed out.
		  handler.removeCallbacks(hideRunnable);
	}

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_start_main);

	  getSupportActionBar().hide();

	  TextView versionNameTv = findViewById(R.id.dVersion);
	  versionNameTv.setText("1.0.0.0.3");

      handler = new Handler();
      hideRunnable = new Runnable() {
         @Override
         public void run() {

            Intent mainIntent = new Intent(MainStartActivity.this, StartRealAppActivity.class);
            startActivity(mainIntent);
            MainStartActivity.this.finish();

         }
      };
      // The delay is in milliseconds, so the splash stays for 2.2 seconds unless back is pressed
      // first.
      handler.postDelayed(hideRunnable, 2200);

   }


}
