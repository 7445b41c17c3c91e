/*
 * Shows the address from the intent's url extra in a WebView, under the title from the title
 * extra, with a back image that closes the screen.
 */
package com.lanbevex.mu;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class PrivacyWebActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and views are found by name, so the host app must define privacy_web,
		// content_back, privacy_title and conent_web spelled exactly so.
		int resid = getResources().getIdentifier("privacy_web", "layout", getPackageName());
		setContentView(resid);
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");

		int btid = getResources().getIdentifier("content_back", "id", getPackageName());
		int titleid = getResources().getIdentifier("privacy_title", "id", getPackageName());
		int webid = getResources().getIdentifier("conent_web", "id", getPackageName());

		ImageView back = (ImageView) findViewById(btid);
		TextView textview = (TextView) findViewById(titleid);
		WebView web=(WebView) findViewById(webid);

		textview.setText(title);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("","");
				PrivacyWebActivity.this.finish();
			}
		});

        web.loadUrl(url);
		// Loading the link in the same view and returning true keeps every followed link inside
		// this WebView.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return  true;
			}
		});
	}
}
