/*
 * Shows the bundled server.htm asset in a WebView under a toolbar titled with the app_server
 * string. The right toolbar button is hidden and the left one just finishes the activity. The
 * static members left_btn and hideRightButton are used right after the toolbar instance is
 * constructed.
 */
package com.zallevan.officehelper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.widget.NewToolBar;

public class ServerActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_layout);
		initToolBar();
		WebView wv = (WebView) findViewById(R.id.webview);
		wv.loadUrl("file:///android_asset/server.htm");
	}
	
	private void initToolBar() {
		NewToolBar toolBar = new NewToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.app_server));
		NewToolBar.hideRightButton();
		NewToolBar.left_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ServerActivity.this.finish();
			}
		});
	}
}
