/*
 * Wraps a MediaScannerConnection that starts connecting as soon as it is constructed. A scan
 * requested before the connection is ready is held and sent from onMediaScannerConnected. Only the
 * latest pending path and type are kept.
 */
package com.taldevan.gbagame;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnectionClient {

	private MediaScannerConnection conn;
	private String filePath;
	private String mimeType;

	public MediaScanner(final Context context) {
		conn = new MediaScannerConnection(context, this);
		conn.connect();
	}

	public void scanFile(String path, String mime) {
		if (conn.isConnected()) {
			conn.scanFile(path, mime);
		} else {
			// Each call overwrites any earlier pending request.
			filePath = path;
			mimeType = mime;
		}
	}

	public void disconnect() {
		conn.disconnect();
	}

	@Override
	public void onMediaScannerConnected() {
		if (filePath != null) {
			conn.scanFile(filePath, mimeType);
		}
		filePath = null;
		mimeType = null;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
	}
}
