package com.valtevel.ashizmet.clss;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Tarih/saat metinleri; rakamlar cihaz dili ne olursa olsun ASCII (Locale.US)
public class TarihFormat {

    // Şimdiki zaman verilen kalıpta
    public static String Now(String kalip) {
        return new SimpleDateFormat(kalip, Locale.US).format(new Date());
    }

    // "5-1-2024" + "dd-MM-yyyy" -> "05-01-2024"; çözülemezse değerin kendisi
    public static String FormatStrToStr(String deger, String kalip) {
        SimpleDateFormat sdf = new SimpleDateFormat(kalip, Locale.US);
        try {
            return sdf.format(sdf.parse(deger));
        } catch (ParseException e) {
            return deger;
        }
    }

    // Ekrandaki gün-ay-yıl ("dd/MM/yyyy", "dd-MM-yyyy", "dd.MM.yyyy") -> MySQL "yyyy-MM-dd"; çözülemezse değerin kendisi
    public static String MySqlTarih(String tarih) {
        try {
            Date d = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(tarih.replace('/', '-').replace('.', '-'));
            return Tarih(d);
        } catch (ParseException e) {
            return tarih;
        }
    }

    // Tarih -> "yyyy-MM-dd"
    public static String Tarih(Date tarih) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tarih);
    }
}
