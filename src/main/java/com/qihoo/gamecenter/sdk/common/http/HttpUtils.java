/*
 * Performs a blocking HTTP GET or form POST and returns the reply body as UTF-8 text. requestAsync
 * runs the same call on a background thread and hands the text to its callback on the main thread.
 * On an I/O failure that callback gets null. Any status other than 200 becomes an IOException, so
 * callers never see error bodies.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 向服务器发请求并读回应答文本。
 */
public class HttpUtils {

    /**
     * postBody 为 null 时发 GET，否则以表单 POST 发出。
     */
    public static String request(String url, String postBody) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 15-second limits for connecting and for each read wait, so a stalled server ends in
            // an IOException instead of blocking the caller indefinitely.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (postBody != null) {
                // setDoOutput turns the request into a POST; the body must be written before the
                // response code is requested, and its UTF-8 bytes match how the reply is decoded.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(postBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Every status except 200 throws, including other 2xx codes such as 204.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Reads in 4 KB chunks to end of stream and decodes only once at the end, so
                // multi-byte characters split across chunk edges still decode correctly.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on success and on every exception, releasing the connection.
            conn.disconnect();
        }
    }

    /**
     * 在后台线程请求，在主线程把应答文本交给 callback；请求失败时交 null。
     */
    public static void requestAsync(final String url, final String postBody, final IDispatcherCallback callback) {
        // Must be started on the main thread for onPostExecute to run there; execute uses
        // AsyncTask's serial executor, so overlapping calls run one after another.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return request(url, postBody);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                callback.onFinished(result);
            }
        }.execute();
    }
}
