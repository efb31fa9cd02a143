/*
 * Runs one system DownloadManager download for a single URI and reacts when that download
 * finishes. The constructor registers a receiver for ACTION_DOWNLOAD_COMPLETE, then start()
 * enqueues the request and records the download id. The receiver looks up that id, shows the local
 * URI on success, and unregisters itself on success, failure or a missing row. start() must be
 * called after construction, since it assigns the downloadManager the receiver queries.
 */
package com.lordalin.conexion;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;

public class DescargasManager {
	private final String	logTag	= "DescargasManager";

	/**
	 * Assigned in start(); the receiver depends on it being set.
	 */
	private DownloadManager	downloadManager;
	private ParcelFileDescriptor downloadedFile;
	/**
	 * Id returned by enqueue, used by the receiver to find this download's row.
	 */
	private long			downloadId;
	Context					context;
	BroadcastReceiver		downloadReceiver;

	private Uri				uri;

	public DescargasManager(Context context, Uri uri) {
		this.context = context;
		this.uri = uri;

		// Registering before start() ensures the completion broadcast cannot arrive before the
		// receiver exists.
		registerDownloadReceiver();
	}

	private void registerDownloadReceiver() {
		downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					DownloadManager.Query query = new DownloadManager.Query();
					// The broadcast fires for any download in the system, so the query is filtered
					// by this instance's id. A row still pending or running leaves the receiver
					// registered.
					query.setFilterById(downloadId);
					Cursor c = downloadManager.query(query);
					if (c.moveToFirst()) {
						int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
						if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
							String uriString = c.getString(c
									.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
							Toast.makeText(context, uriString, Toast.LENGTH_LONG).show();
							Log.i(logTag, "uri: " + uriString);
	
							try {
								// The descriptor is opened only to log it and then closed straight
								// away.
								downloadedFile = downloadManager.openDownloadedFile(downloadId);
								Log.i(logTag, "pfd: " + downloadedFile.toString());
								downloadedFile.close();
							}
							catch (IOException e) {
								Log.e(logTag, "error: " + e.getMessage());
								e.printStackTrace();
							}
	
							context.unregisterReceiver(downloadReceiver);
						} else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
							context.unregisterReceiver(downloadReceiver);
						}
					} else {
						// If no row exists for the id, the receiver unregisters so it stops
						// listening.
						context.unregisterReceiver(downloadReceiver);
					}
					c.close();
				}
			}
		};
		context.registerReceiver(downloadReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	public void start() {

		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

		// The request uses default settings, so DownloadManager chooses the destination.
		DownloadManager.Request request = new DownloadManager.Request(uri);
		downloadId = downloadManager.enqueue(request);

		Log.i(logTag, "url+enqueue: " + uri + "-->" + String.valueOf(downloadId));

	}
}
