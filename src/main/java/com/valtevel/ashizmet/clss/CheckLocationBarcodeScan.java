package com.valtevel.ashizmet.clss;

import android.location.Location;

/**
 * Verilen bir konumun belirli bir alanın içinde olup olmadığını kontrol eden yardımcı sınıf.
 */
public class CheckLocationBarcodeScan {

    /**
     * Konum parametrelerini ayrı ayrı alan yardımcı metot.
     *
     * @param barcodeLatitude Karekodun kayıtlı enlem değeri
     * @param barcodeLongitude Karekodun kayıtlı boylam değeri
     * @param barcodeMetre Karekodun izin verilen metre uzaklığı
     * @param location Kontrol edilecek konum nesnesi
     * @return Konum alan içinde ise true, değilse false
     */
    public static boolean isInsideArea(double barcodeLatitude, double barcodeLongitude, Location location, Object barcodeMetre) {
        // Konum veya parametre null ise işlem yapılamaz
        if (location == null || barcodeMetre == null) {
            return false;
        }

        // Metre değerini güvenli şekilde float'a dönüştür
        float allowedRadiusMeters = convertToMeters(barcodeMetre);

        // Geçersiz ya da sıfır yarıçap kontrolü
        if (allowedRadiusMeters <= 0) {
            return false;
        }

        // Karekod konumu için sahte bir Location nesnesi oluştur
        Location barcodeLocation = new Location("reference");
        barcodeLocation.setLatitude(barcodeLatitude);
        barcodeLocation.setLongitude(barcodeLongitude);

        // Konum arasındaki mesafeyi hesapla
        float distance = barcodeLocation.distanceTo(location);

        // Mesafe barcodeMetre eşiğinden küçük veya eşitse alan içindedir
        return distance <= allowedRadiusMeters;
    }

    /**
     * Object değerini güvenli şekilde metre cinsinden float'a çeviren özel yardımcı metot.
     * Desteklenen türler: String, Double, Integer, Float
     *
     * @param barcodeMetre Çevrilecek değer
     * @return Float olarak metre karşılığı veya -1 (geçersizse)
     */
    private static float convertToMeters(Object barcodeMetre) {
        try {
            if (barcodeMetre instanceof String) {
                return Float.parseFloat((String) barcodeMetre);
            } else if (barcodeMetre instanceof Double) {
                return ((Double) barcodeMetre).floatValue();
            } else if (barcodeMetre instanceof Integer) {
                return ((Integer) barcodeMetre).floatValue();
            } else if (barcodeMetre instanceof Float) {
                return (Float) barcodeMetre;
            }
        } catch (Exception ignored) {
            // Herhangi bir sayısal dönüşüm hatasında geçersiz değer döndür
        }
        return -1; // Dönüşüm başarısızsa -1 döner
    }
}
