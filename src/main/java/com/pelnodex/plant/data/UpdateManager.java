package com.pelnodex.plant.data;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.pelnodex.plant.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Offers the newer version at url. A required update (force) offers only updating; an optional one
 * also lets the user keep this version. Updating downloads the file into the app's files with a
 * progress bar, then hands it to the installer.
 */
public class UpdateManager {

	private Context context;
	private String url;
	private boolean force;
	private ProgressBar progress;
	private Dialog downloadDialog;
	private volatile boolean cancelled;
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, String url, boolean force) {
		this.context = context;
		this.url = url;
		this.force = force;
	}

	public void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.text_update_app);
		builder.setMessage(R.string.text_update_app_hint);
		builder.setCancelable(!force);
		builder.setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		if (!force) {
			builder.setNegativeButton(R.string.text_useing, null);
		}
		builder.create().show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.soft_update, null);
		progress = (ProgressBar) view.findViewById(R.id.update_progress);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.text_updateing);
		builder.setView(view);
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelled = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	private void download() {
		final File file = new File(context.getFilesDir(), Uri.parse(url).getLastPathSegment());
		try {
			HttpURLConnection conn = HttpDoGet.open(url);
			int length = conn.getContentLength();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				int done = 0;
				int n;
				while (!cancelled && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					final int percent = length > 0 ? (int) (done * 100L / length) : 0;
					handler.post(new Runnable() {
						@Override
						public void run() {
							progress.setProgress(percent);
						}
					});
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			cancelled = true;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				downloadDialog.dismiss();
				if (!cancelled) {
					install(file);
				}
			}
		});
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
