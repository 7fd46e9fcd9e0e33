package com.evsavia.appointment.net;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an intro video (VCR) into the app's cache folder.
 */
public class VCRDownload {

	private final Context context;

	public VCRDownload(Context context) {
		this.context = context;
	}

	/**
	 * Downloads the video at url and returns the path of the local file. The file is named after
	 * the url's hash, so the same url is written to the same file each time.
	 */
	public String downloadFile(String url) throws HttpException {
		File dir = new File(context.getCacheDir(), "vcr");
		if (!dir.exists() && !dir.mkdirs()) {
			throw new HttpException("无法创建视频缓存目录");
		}
		File file = new File(dir, Integer.toHexString(url.hashCode()) + ".mp4");
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new HttpException("视频下载失败(" + connection.getResponseCode() + ")");
			}
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			file.delete();
			throw new HttpException(e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
