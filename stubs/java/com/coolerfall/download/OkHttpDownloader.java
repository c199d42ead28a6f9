// Stand-in for com.coolerfall.download.OkHttpDownloader (Android-HttpDownloadManager 1.x), which
// no registry here serves. A Downloader on top of OkHttp 3.
package com.coolerfall.download;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDownloader implements Downloader {

    private final OkHttpClient client;

    private OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    /**
     * A downloader with OkHttp's default client (redirects followed, 10 s connect/read timeouts).
     */
    public static OkHttpDownloader create() {
        return new OkHttpDownloader(new OkHttpClient());
    }

    @Override
    public Connection open(String url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        final Call call = client.newCall(request);
        final Response response = call.execute();
        return new Connection() {
            @Override
            public int code() {
                return response.code();
            }

            @Override
            public String message() {
                return response.message();
            }

            @Override
            public long contentLength() {
                return response.body().contentLength();
            }

            @Override
            public InputStream byteStream() {
                return response.body().byteStream();
            }

            @Override
            public void close() {
                response.close();
            }

            @Override
            public void cancel() {
                call.cancel();
            }
        };
    }
}
