package com.valtevel.ashizmet.clss;

import android.content.Context;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Synchronous form POST of a map of fields; the body comes back as one string, a failure as
 * "Hata: ...", never null. The request itself is HttpUrlPostWithPairs (which also appends the
 * common sirket/cihazid/perid/mblkontrol fields).
 */
public class HttpUrlPost {

    private Context context;
    private String url;
    private HashMap<String, String> params;

    public HttpUrlPost(Context context, String url, HashMap<String, String> params) {
        this.context = context;
        this.url = url;
        this.params = params;
    }

    public String httpPost() {
        HttpUrlPostWithPairs post = new HttpUrlPostWithPairs(context, url);
        for (Map.Entry<String, String> e : params.entrySet()) {
            post.addParam(e.getKey(), e.getValue());
        }
        try {
            return bekle(context, post);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "Hata: InterruptedException";
        }
    }

    /**
     * Runs the request; called on the main thread it runs on a HelperExecutor worker and waits for
     * it, elsewhere on the calling thread (a pool task waiting on the same pool could starve it).
     */
    static String bekle(Context context, HttpUrlPostWithPairs post) throws InterruptedException {
        // Offline answers at once, without a worker.
        if (!new InternetKontrol(context).InternetVarmi(false)) {
            return "Hata: İnternet bağlantısı yok";
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return post.execute();
        }
        try {
            return HelperExecutor.ioExecutor.submit(post::execute).get();
        } catch (ExecutionException e) {
            Throwable t = e.getCause() != null ? e.getCause() : e;
            return "Hata: " + t.getClass().getSimpleName() + (t.getMessage() != null ? ": " + t.getMessage() : "");
        }
    }
}
