package com.nordelor.player;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About screen: shows the installed version and links to the product website.
 */
public class PadPlayerAboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefrence_about_app);

		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView versionText = (TextView) findViewById(R.id.about_version_code);
		versionText.setText(getString(R.string.about_version_code) + " " + version);

		findViewById(R.id.about_website).setOnClickListener(new WebsiteClickListener(this));
	}
}
