/*
 * Shows the ROM download page in a WebView. Any download the page starts is fetched on a worker
 * thread into the ROM folder under external storage. The result is posted back to the UI thread,
 * which hands a finished file to the media scanner and shows a success or failure toast. The
 * scanner is created in onCreate and disconnected in onDestroy.
 */
package com.taldevan.gbagame;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dawei.utils.Constant;
import com.dawei.utils.UnpackRom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The ROM download page. Downloads land in the ROM folder; back ends the page, and MainActivity
 * rescans the folder on return.
 */
public class MyWebView extends Activity {

	private MediaScanner mediaScanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mediaScanner = new MediaScanner(this);
		WebView webView = new WebView(this);
		// The page needs JavaScript; links stay inside this view because a WebViewClient is set.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page.
		webView.setWebViewClient(new WebViewClient());
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// The WebView does not download on its own, so every download request is routed
				// here.
				download(url, mimetype);
			}
		});
		setContentView(webView);
		webView.loadUrl(getString(R.string.rom_url));
	}

	@Override
	protected void onDestroy() {
		// Disconnects the scanner before the activity is torn down.
		mediaScanner.disconnect();
		super.onDestroy();
	}

	private void download(final String url, final String mimetype) {
		new Thread() {
			@Override
			public void run() {
				final File file = new File(Environment.getExternalStorageDirectory()
						+ Constant.LOTTERY_PATH_UPDATE, Uri.parse(url).getLastPathSegment());
				boolean done = true;
				// Resources open in order, so an HTTP error thrown by openStream means the output
				// file is never created.
				try (InputStream in = new URL(url).openStream();
						OutputStream out = new FileOutputStream(file)) {
					UnpackRom.copy(in, out);
				} catch (IOException e) {
					// Removes any partial file, so a failed download never shows up in the ROM
					// folder.
					file.delete();
					done = false;
				}
				// The anonymous Runnable below can only capture an effectively final copy of done.
				final boolean finished = done;
				// Toasts and the scanner must run on the UI thread, not on this download thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (finished) {
							mediaScanner.scanFile(file.getPath(), mimetype);
						}
						Toast.makeText(MyWebView.this,
								file.getName() + (finished ? " 下载完成" : " 下载失败"),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}
}
