/*
 * downLoadFile starts a plain thread that streams the URL into a file under the app's external
 * files directory, or under its internal files when there is none. Every progress change, the
 * dismissal and the install or failure toast are posted to the main thread through one Handler.
 * The dialog's max and progress are both in KB. Any exception during the transfer clears the file
 * reference, and that is what picks the failure path.
 */
package com.selbetor.chatui.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selbetor.shared.datamodel.AppVersion;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version's package on a worker thread, showing the progress in KB on the given
 * dialog, then offers it for installation.
 */
public class UpdateInfoService {
	private final Context context;
	/**
	 * Bound to the main looper, so posts from the worker run on the UI thread whichever thread
	 * built this object.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpdateInfoService(Context context) {
		this.context = context;
	}

	public void downLoadFile(final AppVersion version, final ProgressDialog dialog) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(version.getUrl())
							.openConnection();
					conn.setConnectTimeout(10000);
					// getContentLength is -1 when the server sends no length, and the dialog's max
					// is then left as it was.
					final int total = conn.getContentLength();
					File dir = context.getExternalFilesDir(null);
					// The name is update_ plus FileUtil's name for the URL, so the same URL always
					// writes the same file.
					file = new File(dir != null ? dir : context.getFilesDir(),
							"update_" + FileUtil.getFileName(version.getUrl()));
					in = conn.getInputStream();
					out = new FileOutputStream(file);
					if (total > 0) {
						handler.post(new Runnable() {
							public void run() {
								dialog.setMax(total / 1024);
							}
						});
					}
					byte[] buf = new byte[8192];
					int n;
					int done = 0;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						done += n;
						// kb is captured in a final for each 8 KB chunk, because the posted
						// Runnable runs later and needs this moment's value.
						final int kb = done / 1024;
						handler.post(new Runnable() {
							public void run() {
								dialog.setProgress(kb);
							}
						});
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					// Nulling the reference sends the result to the failure toast instead of the
					// installer.
					file = null;
				} finally {
					// The output is closed before the install is posted, so every byte is written
					// when the installer reads the file.
					close(out);
					close(in);
				}
				final File apk = file;
				handler.post(new Runnable() {
					public void run() {
						dialog.dismiss();
						if (apk == null) {
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						} else {
							install(apk);
						}
					}
				});
			}
		}).start();
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "下载完成：" + apk.getPath(), Toast.LENGTH_LONG).show();
		}
	}
}
