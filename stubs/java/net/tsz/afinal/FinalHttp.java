// Small working replacement of the afinal library: FinalHttp sends real HTTP requests
// (HttpURLConnection) on a small worker pool and answers the AjaxCallBack on the main thread.
// A non-2xx status reaches onFailure with the status as errorNo; an I/O failure with errorNo 0.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {

	/** An HTTP reply whose status is not 2xx. */
	private static class HttpStatusException extends IOException {
		final int status;

		HttpStatusException(int status, String message) {
			super(message == null ? "HTTP " + status : message);
			this.status = status;
		}
	}

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Posts the params as a form (multipart when a stream was put); the reply body as a UTF-8 String. */
	public void post(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					AjaxParams p = params == null ? new AjaxParams() : params;
					conn.setRequestProperty("Content-Type", p.getContentType());
					OutputStream out = conn.getOutputStream();
					try {
						p.writeTo(out);
					} finally {
						out.close();
					}
					checkStatus(conn);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					try {
						copy(in, body);
					} finally {
						in.close();
					}
					success(callBack, body.toString("UTF-8"));
				} catch (Throwable e) {
					failure(callBack, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * Streams url into the file target. With isResume and an existing non-empty file it asks for the
	 * rest ("Range: bytes=<length>-") and appends on a 206 reply; a 416 reply reaches onFailure
	 * with errorNo 416.
	 */
	public void download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					File file = new File(target);
					long have = isResume && file.exists() ? file.length() : 0;
					conn = open(url);
					if (have > 0) {
						conn.setRequestProperty("Range", "bytes=" + have + "-");
					}
					checkStatus(conn);
					boolean append = have > 0 && conn.getResponseCode() == 206;
					File parent = file.getParentFile();
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					InputStream in = conn.getInputStream();
					try {
						OutputStream out = new FileOutputStream(file, append);
						try {
							copy(in, out);
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
					success(callBack, file);
				} catch (Throwable e) {
					failure(callBack, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private static void checkStatus(HttpURLConnection conn) throws IOException {
		int status = conn.getResponseCode();
		if (status < 200 || status >= 300) {
			throw new HttpStatusException(status, conn.getResponseMessage());
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	private <T> void success(final AjaxCallBack<T> callBack, final T result) {
		if (callBack == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(result);
			}
		});
	}

	private void failure(final AjaxCallBack<?> callBack, final Throwable e) {
		if (callBack == null) {
			return;
		}
		final int errorNo = e instanceof HttpStatusException ? ((HttpStatusException) e).status : 0;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, errorNo, e.getMessage());
			}
		});
	}
}
