package com.valtevel.ashizmet.clss;

import android.content.Context;

import com.valtevel.ashizmet.global.glo;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Synchronous form POST of Apache name/value pairs. tip 0 posts only the pairs to the URL given to
 * the constructor; any other tip posts them to that URL (default glo.getExecSql) with
 * sonuc=tip (the reply format: 1 "ok=N", 2 JSON array, 8 parts-request JSON) and izin=0.
 * Returns the body or "Hata: ...", never null.
 */
public class PostHttp {

    private Context context;
    private String url;

    public PostHttp(Context context) {
        this(context, null);
    }

    public PostHttp(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public String httpPost(int tip, List<NameValuePair> params) throws InterruptedException {
        HttpUrlPostWithPairs post = new HttpUrlPostWithPairs(context, url != null ? url : glo.getExecSql(context));
        for (NameValuePair p : params) {
            post.addParam(p.getName(), p.getValue());
        }
        if (tip != 0) {
            post.addParam("sonuc", String.valueOf(tip));
            post.addParam("izin", "0");
        }
        return HttpUrlPost.bekle(context, post);
    }
}
