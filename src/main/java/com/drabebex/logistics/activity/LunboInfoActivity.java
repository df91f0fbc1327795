/*
 * Renders the HTML passed in the "content" extra in a WebView, under an activity-details title,
 * with a back button.
 */
package com.drabebex.logistics.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabebex.logistics.R;

/** Shows the content of a home banner. */
public class LunboInfoActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lunbo_info);
		findViewById();
		// The markup is loaded from the string as UTF-8 rather than fetched. With a null base URL,
		// relative links and images in it have nothing to resolve against.
		mWebView.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/html", "utf-8", null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("活动详情");
		mWebView = (WebView) findViewById(R.id.webView1);
	}
}
