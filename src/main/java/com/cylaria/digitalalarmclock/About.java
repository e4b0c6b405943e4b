package com.cylaria.digitalalarmclock;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the version, developer and contact of the app.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
