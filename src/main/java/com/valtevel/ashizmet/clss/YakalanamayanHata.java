package com.valtevel.ashizmet.clss;

import android.content.Context;
import android.util.Log;

// Global + yerel kontekst alan yakalanmayan hata işlayıcısı
public class YakalanamayanHata implements Thread.UncaughtExceptionHandler {

    private final Context context; // Uygulama context'i (sızıntı riskine karşı applicationContext)
    private final Thread.UncaughtExceptionHandler defaultHandler; // Varsayılan handler (zincirleme için)
    private final String hataYeri; // Hata yeri açıklaması

    // Constructor: context ve hata yeri mesajı parametreleri alır
    public YakalanamayanHata(Context context, String hataYeri) {
        this.context = context.getApplicationContext(); // Context sızıntısını önlemek için
        this.hataYeri = hataYeri;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler(); // Varsayılan handler'ı al
    }

    // Yakalanmamış bir exception oluştuğunda çağrılır
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            SqlTablolar db = new SqlTablolar(context); // Veritabanı erişimi
            String hataMesaji = e.getMessage(); // Hatanın mesajı
            String stacktrace = Log.getStackTraceString(e); // Tam stacktrace bilgisi
            db.HataEkle(hataYeri, hataMesaji, stacktrace); // Hataları DB'ye ekle
            Log.e("CrashHandler", "Yakalanamayan Hata: " + hataMesaji); // Loglama
        } catch (Exception ex) {
            // Loglama sırasında olası bir istisna da kaydedilir
            Log.e("CrashHandler", "Hata veritabanına yazılamadı: " + ex.getMessage());
        }

        // Zincirde varsayılan handler varsa ona devredilir
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            // Varsayılan handler yoksa uygulama kapatılır (güvenli çıkış)
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Uygulamada varsayılan hata yakalayıcıdır. Yakalanamayan hataları loglamak şartıyla ekstra hata yeri mesajı alır.
     * Bu metodu main sınıfta çağır.
     * Örn: YakalanamayanHata.kur(this, "UrunDetay Sınıfı");
     *
     * @param context  Uygulamanın context'i
     * @param hataYeri Hatanın olabileceği yer
     */
    public static void kur(Context context, String hataYeri) {
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(context, hataYeri));
    }
}
