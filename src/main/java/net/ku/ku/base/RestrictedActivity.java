/*
 * Screen whose layout text view shows a title string followed by the client IP passed in the
 * launching Intent under Key.ClientIP. Its base context is wrapped by
 * KuConfigurationWrapper.wrapFontScale before attaching.
 */
package net.ku.ku.base;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.ku.ku.R;
import net.ku.ku.util.KuConfigurationWrapper;
import net.ku.ku.value.Key;

public class RestrictedActivity extends AppCompatActivity {
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(KuConfigurationWrapper.wrapFontScale(newBase));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restricted);
		((TextView) findViewById(R.id.tvClientIP)).setText(getString(R.string.ku_restricted_ip_title) +
				getIntent().getStringExtra(Key.ClientIP.toString()));
		
	}
}
