/*
 * Downloads articles.json from a given host and parses it into article descriptors, blocking the
 * caller until the work finishes. execute hands the HTTP request to the injected background
 * executor and waits on a latch with a count of one. The task stores its parse result in a field
 * and always releases the latch. The countDown-then-await pairing makes the task's write visible
 * to the waiting caller.
 */
package com.prirerex.Android.utils;

import com.prirerex.Android.model.vo.ArticleDescriptor;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadAndParseArticlesJsonOperation {

    @Inject HttpUtils _httpUtils;
    @Inject ArticlesJsonParser _articlesJsonParser;
    @Inject BackgroundExecutor _executor;
    /**
     * Written by the background task and read once the latch opens. It is not reset at the start
     * of execute, so on a reused instance a failed download leaves the previous call's list in
     * place.
     */
    private ArrayList<ArticleDescriptor> _articleDescriptors;

    public ArrayList<ArticleDescriptor> execute(final String server) {

        CountDownLatch _latch = new CountDownLatch(1);
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                String articlesJsonUrl = "http://" + server + "/articles.json";
                try {
                    // Create a new HTTP request.
                    Request request = _httpUtils.createRequestBuilder().url(articlesJsonUrl).build();
                    Response response = _httpUtils.getHttpClient().newCall(request).execute();
                    ResponseBody body = response.body();
                    try {
                        if (response.isSuccessful()) {
                            _articleDescriptors = _articlesJsonParser.parse(body.byteStream());
                        }
                    } finally {
                        // The body is closed even for non-success responses, so the response's
                        // resources are released whether or not parsing ran.
                        if (body != null) {
                            body.close();
                        }
                    }
                } catch (IOException e) {
                    // On a failed download the descriptors stay unset.
                } finally {
                    // Sits in finally so the latch opens on success, on IOException and on any
                    // other exception; without it, await would block forever.
                    _latch.countDown();
                }
            }
        });

        try {
            _latch.await();
        } catch (final InterruptedException e) {
            // Restores the interrupt flag for callers and returns without waiting; the task may
            // still finish later and write the field.
            Thread.currentThread().interrupt();
            return null;
        }
        return _articleDescriptors;
    }
}
