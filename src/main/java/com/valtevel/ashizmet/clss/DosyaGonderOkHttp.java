package com.valtevel.ashizmet.clss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valtevel.ashizmet.global.glo;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DosyaGonderOkHttp {
    static String TAG="DosyaGonderOkHttp>";

    public static void gonderDosya(Context con, int tesisID, int kayitID, String aciklama, String sirket, File khFile, int dosyaTipi, MySqlGonder_v64.UploadCallback callback) {
        String urlWeb = glo.getResimEkleUrl(con);

        // OkHttpClient ile zaman aşımı süreleri 30 saniye olarak ayarlandı
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        // Dosya gövdesi belirleniyor
        RequestBody rbKhFile = RequestBody.create(khFile, MediaType.parse("image/*"));

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("tesisid", String.valueOf(tesisID))
                .addFormDataPart("kayitid", String.valueOf(kayitID))
                .addFormDataPart("sirket", sirket)
                .addFormDataPart("dosyatipi", String.valueOf(dosyaTipi))
                .addFormDataPart("dosyaAciklama", aciklama)
                .addFormDataPart("dosya", khFile.getName(), rbKhFile);
        RequestBody multipartRequest = multipartBuilder.build();

        Request request = new Request.Builder()
                .url(urlWeb)
                .post(multipartRequest)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailure("Bağlantı hatası: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString;
                try {
                    responseString = response.body().string();
                } catch (IOException e) {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onFailure("Bağlantı hatası: " + e.getMessage()));
                    return;
                }
                Log.i(TAG,TAG+"Response: " + responseString);
                if (response.isSuccessful()) {

                    try {
                        JSONObject jObject = new JSONObject(responseString);
                        String message = jObject.optString("message", "");
                        int id = jObject.optInt("id", -1);
                        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(message, id));
                    } catch (JSONException e) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure("JSON parse Hata Kod:" + response.code()));
                    }

                } else {

                    JSONObject jObject = null;
                    try {
                        jObject = new JSONObject(responseString);
                    } catch (JSONException e) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure("JSON parse Hata: " + response.code()));
                        return;
                    }
                    String message = jObject.optString("message", "");
                    new Handler(Looper.getMainLooper()).post(() -> callback.onFailure("HTTP Hata: " + response.code() + " - " + message));
                }
            }
        });
    }
}
