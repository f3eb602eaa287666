/*
 * Downloads a bitmap from a URL on an AsyncTask and hands it to a Processor, allowing at most
 * three requests in flight per ImageManager instance. Each call gives the processor one result:
 * the decoded bitmap, or null when opening, reading or decoding fails. When the limit is reached,
 * the processor gets null at once, on the calling thread.
 */
package com.chinamobile.cmi.jego.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.closure.Processor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用来从URL下载图片
 */
public class ImageManager {

    private static final String TAG = "ImageManager";

    /**
     * Raised on the calling thread when a request is let through, lowered after its result is
     * delivered.
     */
    private int requestNumber = 0;// 正在进行的图片下载请求数

    /**
     * With three requests pending, a fourth gets null straight away without any network access.
     */
    private final int MAX_REQUEST_NUMBER = 3;// 同时进行的图片下载请求的最大数

    /**
     * @param imageUrl  网络或本地图片的绝对路径
     * @param processor 处理图片的处理器
     */
    public void downloadFromUrl(final String imageUrl, final Processor<Bitmap, Void> processor) {
        LoggerUtil.d("Location", TAG, "downloadFromUrl", "imageUrl=" + imageUrl + ",requestNumber=" + requestNumber);
        if (requestNumber < MAX_REQUEST_NUMBER) {
            requestNumber++; // 开始请求，请求次数加1
            AsyncTask<String, Void, Bitmap> loadImageTask = new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    Bitmap bitmap = null;
                    InputStream inputStream = null;
                    HttpURLConnection connection = null;
                    try {
                        // Uses the captured imageUrl rather than params, though the same value is
                        // passed to execute.
                        URL url = new URL(imageUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        inputStream = connection.getInputStream();
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } catch (Error e) {
                        LoggerUtil.e("Location", TAG, "doInBackground", e.toString());
                    } catch (Exception e) {
                        LoggerUtil.e("Location", TAG, "doInBackground", e.toString());
                    } finally {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The connection is released in the inner finally, so it is
                            // disconnected whether or not closing the stream threw.
                            if (connection != null)
                                connection.disconnect();
                        }
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // The processor runs before the counter drops, so a new request made from
                    // inside process still counts this one.
                    processor.process(bitmap);// 将下载好的图片传给处理器Processor处理
                    // The count never goes below zero.
                    if (requestNumber > 0)
                        requestNumber--;// 请求回来后，请求次数减1
                    else
                        requestNumber = 0;
                }
            };
            loadImageTask.execute(imageUrl);// 将图片Url路径传进AsyncTask中下载图片
        } else {
            processor.process(null);// 超过最大请求次数，不再请求服务端，给处理器Processor的参数传null
        }
    }
}
