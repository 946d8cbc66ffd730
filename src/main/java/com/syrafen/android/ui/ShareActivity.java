package com.syrafen.android.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.syrafen.android.R;

/**
 * Sends the url given as the extra "url" out of the app: to the Facebook or Twitter share page,
 * by mail, or to the clipboard. Each choice closes the screen.
 */
public class ShareActivity extends Activity {
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share);
		url = getIntent().getStringExtra("url");
	}

	public void facebook(View v) {
		openPage("https://www.facebook.com/sharer/sharer.php?u=");
	}

	public void twitter(View v) {
		openPage("https://twitter.com/intent/tweet?url=");
	}

	public void mail(View v) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, url);
		startActivity(Intent.createChooser(sendIntent, "Send the link"));
		finish();
	}

	public void link(View v) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("label", url));
		Toast.makeText(this, "Link copied to clipboard", Toast.LENGTH_SHORT).show();
		finish();
	}

	// The page gets the url as its query value.
	private void openPage(String page) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page + Uri.encode(url))));
		finish();
	}
}
