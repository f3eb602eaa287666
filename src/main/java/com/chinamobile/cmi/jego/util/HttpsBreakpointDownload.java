/*
 * Downloads one URL into a local file on its own thread, resuming from a byte offset with an HTTP
 * Range request. It reports to the Handler by message code: 2 with the byte count after each
 * chunk, then 0 on completion, 4 when stopped, 3 on an IOException, 5 with no SD card, 6 with too
 * little space, or 1 for other failures. While run executes it sets UpgradeActivity.isDownloading
 * and isRunning, and other threads end the loop with stopDownload.
 */
package com.chinamobile.cmi.jego.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.chinamobile.cmi.jego.ui.activity.UpgradeActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class HttpsBreakpointDownload extends Thread {

	private static final String TAG = "HttpsBreakpointDownload";

	// 文件url
	private String url;
	// 文件保存路径
	private String localWay;

	private long fileLength = 0;
	// 文件下载的起始位置
	private long startPos = 0;
	// 已下载完成的大小
	private long downSize = 0;

	// 回调函数

	private Handler handler;
	/**
	 * Written by stopDownload on another thread and read by the copy loop, hence volatile.
	 */
	private volatile boolean isStop = false;

	private volatile boolean isRunning = false;
	/**
	 * Read once at the start of run, so stopThread only prevents a download that has not begun.
	 */
	private boolean shouldStop = false;

	/**
	 * downSize starts at startPos so progress includes bytes already on disk.
	 */
	public HttpsBreakpointDownload(Handler mHandler, String url1, String localWay, long startPos, String name,
			String pwd, int[] ret) {
		synchronized (this) {
			handler = mHandler;
			url = url1;

			this.localWay = localWay;
			this.startPos = startPos;
			downSize = startPos;
			setName(TAG);
		}
	}

	@Override
	public void run() {
		if (!shouldStop) {
			isRunning = true;
			UpgradeActivity.isDownloading = true;
			RandomAccessFile threadFile = null;
			InputStream inputStream = null;
			Message msg = handler.obtainMessage(1);
			HttpURLConnection urlc = null;
			try {
				Log.d(TAG, "begin url--" + url);

				URL urlcon = new URL(url);
				urlc = (HttpURLConnection) urlcon.openConnection();
				// 超时设定
				urlc.setConnectTimeout(30000);
				urlc.setRequestMethod("GET");
				// 断点续传，从已下载的位置开始请求
				if (startPos > 0) {
					urlc.setRequestProperty("Range", "bytes=" + startPos + "-");
				}

				// getResponseCode sends the request, so the Range header must be set before this
				// call.
				Log.d(TAG, "code--------" + urlc.getResponseCode());

				Log.d(TAG, "length=" + urlc.getContentLength());
				Log.d(TAG, "startPos=" + startPos);

				// A 200 instead of 206 means the server ignored the Range and is sending the whole
				// file, so the download restarts at offset 0.
				if (startPos > 0 && urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
					startPos = 0;
					downSize = 0;
				}
				// Remaining length plus the resume offset, e.g. startPos 1000 with 4000 bytes left
				// gives 5000; an unknown length of -1 gives startPos - 1.
				fileLength = urlc.getContentLength() + startPos;
				Log.d(TAG, "local file");

				if (!FileUtils.isHasSDCard()) {
					msg = handler.obtainMessage(5);
				} else if (!FileUtils.isSDCardEnoughMemory(fileLength)) {
					msg = handler.obtainMessage(6);
				} else {
					File file = new File(localWay);
					if (!file.exists()) {
						file.createNewFile();
					}
					Log.d(TAG, "file----" + file.exists());

					// 打开本地文件
					threadFile = new RandomAccessFile(file, "rw");

					if (startPos > 0) {
						threadFile.seek(startPos);
					} else {
						// A fresh download preallocates the full length; Math.max keeps an unknown
						// length from going negative.
						threadFile.setLength(Math.max(fileLength, 0));
						threadFile.seek(0);
					}

					Log.d(TAG, "http-----------输入流");
					inputStream = urlc.getInputStream();

					byte[] data = new byte[512 * 1024];
					int len = 0;

					Log.d(TAG, "http-----------开始下载");
					// isStop is checked only between reads, so a blocked read delays the stop.
					while (!isStop) {
						len = inputStream.read(data);
						if (len < 0) {
							break;
						}
						threadFile.write(data, 0, len);
						downSize = downSize + len;
						Log.d(TAG, "startPos is: " + startPos);
						msg = handler.obtainMessage(2, downSize);
						handler.sendMessage(msg);
					}
					if (isStop) {
						msg = handler.obtainMessage(4, fileLength);
					} else {
						msg = handler.obtainMessage(0);
					}
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				Log.d(TAG, "http--------IOException");
				msg = handler.obtainMessage(3, fileLength);
				e.printStackTrace();
			} catch (Exception e) {
				Log.d(TAG, "Exception");
				msg = handler.obtainMessage(1, fileLength);
				e.printStackTrace();
			} finally {
				if (urlc != null) {
					urlc.disconnect();
				}
				try {

					if (threadFile != null) {
						threadFile.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
					// Sent after both streams close; if a close throws, message 1 is sent instead.
					handler.sendMessage(msg);
					Log.d(TAG, "send");
				} catch (IOException e) {
					msg = handler.obtainMessage(1);
					handler.sendMessage(msg);
					e.printStackTrace();
				}

			}
			UpgradeActivity.isDownloading = false;
			isRunning = false;

		}
	}

	public void stopThread() {
		shouldStop = true;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void stopDownload() {
		Log.d(TAG, "...stopDownload()");
		isStop = true;
	}

	public long getFileLength() {
		return fileLength;
	}

	public long getDownSize() {
		return downSize;
	}
}
