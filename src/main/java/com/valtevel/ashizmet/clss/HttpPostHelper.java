package com.valtevel.ashizmet.clss;

import android.content.Context;

import java.io.IOException;

/**
 * Asynchronous form POST (through HttpUrlPostWithPairs on a HelperExecutor worker); the callback
 * runs on the main thread, onError for a "Hata: ..." answer.
 */
public class HttpPostHelper {

    public interface PostCallback {
        void onSuccess(String response);
        void onError(Exception e);
    }

    private Context context;
    private HttpUrlPostWithPairs post;

    public HttpPostHelper(Context context, String url) {
        this.context = context;
        post = new HttpUrlPostWithPairs(context, url);
    }

    public void addParam(String name, String value) {
        post.addParam(name, value);
    }

    public void sendPost(PostCallback callback) {
        HelperExecutor.runOnIo(() -> {
            String cevap;
            try {
                cevap = HttpUrlPost.bekle(context, post);
            } catch (InterruptedException e) {
                cevap = "Hata: InterruptedException";
            }
            final String sonuc = cevap;
            HelperExecutor.runOnUi(() -> {
                if (sonuc.startsWith("Hata:")) {
                    callback.onError(new IOException(sonuc));
                } else {
                    callback.onSuccess(sonuc);
                }
            });
        });
    }
}
