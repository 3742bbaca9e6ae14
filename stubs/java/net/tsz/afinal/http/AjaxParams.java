// Small working replacement of the afinal library: the form parameters of a FinalHttp request.
// Text values only give an url-encoded form (UTF-8); once a stream is put the request is
// multipart/form-data.
package net.tsz.afinal.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

	private static class FilePart {
		final InputStream stream;
		final String fileName;

		FilePart(InputStream stream, String fileName) {
			this.stream = stream;
			this.fileName = fileName;
		}
	}

	private final String boundary = "----afinal" + System.currentTimeMillis();
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, FilePart> fileParams = new LinkedHashMap<String, FilePart>();

	/** A null key or value is left out. */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, InputStream stream, String fileName) {
		if (key != null && stream != null) {
			fileParams.put(key, new FilePart(stream, fileName));
		}
	}

	/** The Content-Type of the body written by writeTo (used by FinalHttp). */
	public String getContentType() {
		if (fileParams.isEmpty()) {
			return "application/x-www-form-urlencoded; charset=UTF-8";
		}
		return "multipart/form-data; boundary=" + boundary;
	}

	/** Writes the request body and closes the put streams (used by FinalHttp). */
	public void writeTo(OutputStream out) throws IOException {
		if (fileParams.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			out.write(sb.toString().getBytes("UTF-8"));
			return;
		}
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			write(out, "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ e.getValue() + "\r\n");
		}
		byte[] buf = new byte[8192];
		for (Map.Entry<String, FilePart> e : fileParams.entrySet()) {
			FilePart part = e.getValue();
			String fileName = part.fileName == null ? "file" : part.fileName;
			write(out, "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + fileName + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n");
			try {
				int n;
				while ((n = part.stream.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				part.stream.close();
			}
			write(out, "\r\n");
		}
		write(out, "--" + boundary + "--\r\n");
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}
}
