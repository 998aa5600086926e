package com.valtevel.ashizmet.clss;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

// Cihazdaki SQLite veritabanı (ASHizmet.db).
// Sunucudan gelen tablolar (MySqlAl) JSON'daki her anahtarı aynı adlı sütuna yazar; bu tabloların
// sütunları sunucunun gönderdiği anahtarlarla birebir aynıdır. "Giden..." ve JsonGonderilecek,
// GidenJSON, Dosya tabloları sunucuya gönderilmeyi bekleyen kayıtlardır.
public class SqlTablolar extends SQLiteOpenHelper {

    private static final String TAG = "SqlTablolar>";
    private static final String DB_ADI = "ASHizmet.db";
    private static final int DB_VERSIYON = 1;

    public SqlTablolar(Context con) {
        super(con, DB_ADI, null, DB_VERSIYON);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        /* Sunucudan gelen tablolar */
        db.execSQL("CREATE TABLE Cari (CariID INTEGER PRIMARY KEY, CariUnvan TEXT DEFAULT '', Yetkili TEXT DEFAULT '', " +
                "YUnvan TEXT DEFAULT '', YDepartman TEXT DEFAULT '', YKat TEXT DEFAULT '', YDaire TEXT DEFAULT '', " +
                "YTelefon TEXT DEFAULT '', YCep TEXT DEFAULT '', YFaks TEXT DEFAULT '', YEposta TEXT DEFAULT '', " +
                "MobilFatura INTEGER DEFAULT 0, MaxTarih TEXT)");
        db.execSQL("CREATE TABLE Tesis (TesisID INTEGER PRIMARY KEY, CariID INTEGER, TesisAdi TEXT DEFAULT '', " +
                "Bolge TEXT NOT NULL DEFAULT '', Adres TEXT DEFAULT '', KimlikNo TEXT DEFAULT '', TesisKodu TEXT DEFAULT '', " +
                "CE TEXT DEFAULT '0', SeriNo TEXT DEFAULT '', Kapasite TEXT DEFAULT '', Hiz TEXT DEFAULT '', " +
                "Durak INTEGER DEFAULT 0, Daire TEXT DEFAULT '', DurakList TEXT DEFAULT '', TipID INTEGER DEFAULT 0, " +
                "Sinif TEXT DEFAULT '', Standart TEXT DEFAULT '', MarkaID TEXT DEFAULT '', FiyatTipi INTEGER DEFAULT 0, " +
                "Latitude REAL DEFAULT 0, Longitude REAL DEFAULT 0, GarantiTarih TEXT, ProjeKodu TEXT DEFAULT '', " +
                "DurumServisDisi INTEGER DEFAULT 0, MaxTarih TEXT)");
        db.execSQL("CREATE TABLE TesisBarkod (BarkodID INTEGER PRIMARY KEY, TesisID INTEGER, BarkodTipi INTEGER DEFAULT 0, " +
                "BarkodNo TEXT, MaxTarih TEXT)");
        // EmirTip: A arıza, B bakım, I iş emri
        db.execSQL("CREATE TABLE ArzBkmEmr (EmirTip TEXT NOT NULL, EmirID INTEGER NOT NULL, TesisID INTEGER, " +
                "PlanTarih TEXT DEFAULT '', EmirAciklama TEXT DEFAULT '', BakimAyi INTEGER DEFAULT 0, BakimYili INTEGER DEFAULT 0, " +
                "IsEmirTip INTEGER DEFAULT 0, SyRevID INTEGER DEFAULT 0, NbKodu TEXT DEFAULT '', Arayan TEXT DEFAULT '', " +
                "Telefon TEXT DEFAULT '', KayitAlanAdi TEXT DEFAULT '', GidSnc_ID INTEGER DEFAULT -1, MaxTarih TEXT, " +
                "PRIMARY KEY (EmirTip, EmirID))");
        db.execSQL("CREATE TABLE Stok (StokID INTEGER PRIMARY KEY, StokKodu TEXT DEFAULT '', StokAdi TEXT DEFAULT '', " +
                "Marka TEXT DEFAULT '', Model TEXT DEFAULT '', Satis1 REAL DEFAULT 0, Satis2 REAL DEFAULT 0, Satis3 REAL DEFAULT 0, " +
                "Kdv INTEGER DEFAULT 0, BirimID INTEGER, Birim TEXT DEFAULT '', DovizID INTEGER, DovizTipi TEXT DEFAULT '', MaxTarih TEXT)");
        db.execSQL("CREATE TABLE Personel (PerID INTEGER PRIMARY KEY, AdiSoyadi TEXT DEFAULT '', MaxTarih TEXT)");
        db.execSQL("CREATE TABLE BakimKriterGrup (GrupID INTEGER PRIMARY KEY, GrupAdi TEXT DEFAULT '', " +
                "KatKontrol INTEGER DEFAULT 0, SiraNo INTEGER DEFAULT 0, MaxTarih TEXT)");
        // BakimGrubu: Ü kabin/durak, K kuyu, M makine dairesi
        db.execSQL("CREATE TABLE BakimKriterleri (KriterID INTEGER PRIMARY KEY, Ay INTEGER DEFAULT 1, KriterAdi TEXT DEFAULT '', " +
                "GrupID INTEGER, BakimGrubu TEXT DEFAULT '', GuvenlikSinifi INTEGER DEFAULT 0, SiraNo INTEGER DEFAULT 0, MaxTarih TEXT)");
        db.execSQL("CREATE TABLE BakimKriterAsansorTip (ID INTEGER PRIMARY KEY, KriterID INTEGER, AsansorTipi INTEGER, MaxTarih TEXT)");
        db.execSQL("CREATE TABLE BakimKriterSebep (SebepID INTEGER PRIMARY KEY, SebepAdi TEXT DEFAULT '', KriterID INTEGER, MaxTarih TEXT)");
        db.execSQL("CREATE TABLE BakimKriterStandart (KrtStdID INTEGER PRIMARY KEY, KriterID INTEGER, Standart TEXT DEFAULT '', MaxTarih TEXT)");
        db.execSQL("CREATE TABLE TeknikSorunlar (TsrID INTEGER PRIMARY KEY, TesisID INTEGER, KriterID INTEGER, Kat INTEGER, " +
                "Yil INTEGER, Ay INTEGER, Sonuc INTEGER DEFAULT 0, Diger TEXT DEFAULT '', ArzBkmID INTEGER DEFAULT 0, " +
                "IlkArzBkmID INTEGER DEFAULT 0, SebepIdList TEXT DEFAULT '', SebepAckList TEXT DEFAULT '', MaxTarih TEXT)");
        // Tipi: 0 sonuç, 1 parçasız müdahale
        db.execSQL("CREATE TABLE Sonuc (SonucID INTEGER PRIMARY KEY, Tipi INTEGER DEFAULT 0, Sonuc TEXT DEFAULT '', " +
                "FisKapanis INTEGER DEFAULT 0, YerBelirt INTEGER DEFAULT 0, MaxTarih TEXT)");
        // KodTipi: 1 asansör markası, 2 asansör sınıfı, 3 standart (görünümlere bakınız)
        db.execSQL("CREATE TABLE Kodlar (KodID INTEGER PRIMARY KEY, KodTipi INTEGER, UstID INTEGER DEFAULT 0, " +
                "KodAciklama TEXT DEFAULT '', MaxTarih TEXT)");
        db.execSQL("CREATE TABLE AsansorTip (KodID INTEGER PRIMARY KEY, AsnTipi TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE TesisOzellikMarka (MarkaID INTEGER PRIMARY KEY, MarkaAdi TEXT DEFAULT '', GrupID INTEGER, MaxTarih TEXT)");
        db.execSQL("CREATE TABLE TesisOzellikModel (ModelID INTEGER PRIMARY KEY, ModelAdi TEXT DEFAULT '', MarkaID INTEGER, MaxTarih TEXT)");
        db.execSQL("CREATE TABLE TesisOzellikKriter (KriterID INTEGER PRIMARY KEY, GrupID INTEGER, GrupAdi TEXT DEFAULT '', " +
                "KriterAdi TEXT DEFAULT '', DegerlerList TEXT DEFAULT '', Ce INTEGER DEFAULT 0, Sira INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE TesisOzellikDetay (Detay_ID INTEGER PRIMARY KEY AUTOINCREMENT, DetayID INTEGER, TesisID INTEGER, " +
                "KriterID INTEGER, MarkaID TEXT DEFAULT '0', ModelID INTEGER DEFAULT 0, Detay TEXT DEFAULT '', SeriNo TEXT DEFAULT '', " +
                "SertifikaNo TEXT DEFAULT '', IzlemeNo TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE sy_IsEmirParcaDetay (SyRevDetayID INTEGER PRIMARY KEY, SyRevID INTEGER, StokID INTEGER, " +
                "StokAdi TEXT DEFAULT '', Adet REAL DEFAULT 0)");

        /* Cihazda oluşan kayıtlar */
        db.execSQL("CREATE TABLE GidenSonuc (GidSnc_ID INTEGER PRIMARY KEY AUTOINCREMENT, EmirTip TEXT, EmirID INTEGER, " +
                "TesisID INTEGER, FisNo TEXT DEFAULT '', BaslamaSaat TEXT, BitisSaat TEXT, SonucID INTEGER DEFAULT 0, " +
                "PersonelGorus TEXT DEFAULT '', TeslimAlan TEXT DEFAULT '', ServiseAl INTEGER DEFAULT 0, " +
                "BilgileriGonder INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE GidenTakilanMlz (TklMlz_ID INTEGER PRIMARY KEY AUTOINCREMENT, GidSnc_ID INTEGER, TesisID INTEGER, " +
                "StokID INTEGER, StokKod TEXT, StokAd TEXT, BirimFiyat REAL DEFAULT 0, Adet REAL DEFAULT 0, SeriNo TEXT DEFAULT '', " +
                "TakilanYer TEXT DEFAULT '', Garanti INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE GidenParcasizMdhl (GidMud_ID INTEGER PRIMARY KEY AUTOINCREMENT, GidSnc_ID INTEGER, TesisID INTEGER, " +
                "Mudahale TEXT, MudahaleID INTEGER, TakilanYer TEXT DEFAULT '')");
        // IslemTip: 0 emir alındı, 1 görüldü, 2 operasyon başladı, 5 bitti
        db.execSQL("CREATE TABLE IslemSure (IslemSure_ID INTEGER PRIMARY KEY AUTOINCREMENT, TesisID INTEGER, EmirTip TEXT, " +
                "EmirID INTEGER, IslemTip INTEGER, BaslamaSaat TEXT, GidSnc_ID INTEGER, KapatBarkodID INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE BakimKriterKontrol (KrtKnt_ID INTEGER PRIMARY KEY AUTOINCREMENT, TesisID INTEGER, GidSnc_ID INTEGER, " +
                "TsrID INTEGER, KriterID INTEGER, Ay INTEGER, Yil INTEGER, Kat INTEGER, Sonuc INTEGER DEFAULT 0, Diger TEXT DEFAULT '', " +
                "IlkArzBkmID INTEGER DEFAULT 0, Sure TEXT, Renk INTEGER, GuvenlikSinifi INTEGER DEFAULT 0, GuvenlikSinifiRenk INTEGER, " +
                "SebepIdList TEXT DEFAULT '', SebepAckList TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE BakimGrubuKontrol (ID INTEGER PRIMARY KEY AUTOINCREMENT, GidSnc_ID INTEGER, TesisID INTEGER, " +
                "BarkodNo TEXT, TarihSaat TEXT)");
        db.execSQL("CREATE TABLE BkmKrtGrpRenk (ID INTEGER PRIMARY KEY AUTOINCREMENT, TesisID INTEGER, GrpID TEXT, Durak INTEGER, Renk INTEGER)");
        // KayitTip: 1 arıza, 2 bakım
        db.execSQL("CREATE TABLE ArzbkmPersonel (ID INTEGER PRIMARY KEY AUTOINCREMENT, KayitTip INTEGER, EmirTip TEXT, EmirID INTEGER, " +
                "PerID INTEGER, BaslamaSaat TEXT, BitisSaat TEXT)");
        db.execSQL("CREATE TABLE Dosya (Dosya_ID INTEGER PRIMARY KEY AUTOINCREMENT, ArzBkmID INTEGER, EmirID INTEGER, EmirTip TEXT, " +
                "TesisID INTEGER, DosyaTipi INTEGER, KayitTipi INTEGER, Tarih TEXT, Dosya TEXT, DosyaBlob BLOB, DosyaAciklama TEXT DEFAULT '', " +
                "Gonderilecek INTEGER DEFAULT 0, Ok INTEGER DEFAULT 0, Hata TEXT, HataSayi INTEGER NOT NULL DEFAULT 0, Cari_DosyaId INTEGER)");
        db.execSQL("CREATE TABLE JsonGonderilecek (Gonder_ID INTEGER PRIMARY KEY AUTOINCREMENT, Tip TEXT, ID TEXT, Tablo TEXT, " +
                "Hata TEXT, SPText TEXT, GidenJSON_ID INTEGER DEFAULT -1, MaxKontrolID INTEGER, MaxTarih TEXT)");
        db.execSQL("CREATE TABLE GidenJSON (GJson_ID INTEGER PRIMARY KEY AUTOINCREMENT, JsonText TEXT, Ok INTEGER DEFAULT 0, GonderZamani TEXT)");
        db.execSQL("CREATE TABLE TahsilatMakbuzu (ID INTEGER PRIMARY KEY AUTOINCREMENT, Tarih TEXT, MakbuzNo TEXT, Tutar TEXT, " +
                "Aciklama TEXT, PerID INTEGER, PersonelAdi TEXT, CariHareketID TEXT)");
        db.execSQL("CREATE TABLE sy_JsonGonder (SyID INTEGER PRIMARY KEY, GidenJSON TEXT, Ok INTEGER DEFAULT 0, GonderTarih TEXT)");
        db.execSQL("CREATE TABLE sy_ParcaTalep (SyID INTEGER PRIMARY KEY, Gonderildi INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE Hatalar (HataID INTEGER PRIMARY KEY AUTOINCREMENT, Tarih TEXT, HataYeri TEXT, HataMesaji TEXT, StackTrace TEXT)");

        /* Görünümler */
        // Bütün emirler tesis bilgisiyle; Alan = EmirTip (A, B, I)
        db.execSQL("CREATE VIEW vw_TumEmirler AS SELECT a.EmirTip, a.EmirTip AS Alan, a.EmirID, a.TesisID, t.TesisAdi, t.TipID, " +
                "a.GidSnc_ID, a.PlanTarih, a.EmirAciklama, a.Arayan, a.Telefon, a.KayitAlanAdi, a.BakimAyi AS Ay, a.BakimYili AS Yil, " +
                "a.IsEmirTip, a.NbKodu, t.DurumServisDisi " +
                "FROM ArzBkmEmr a LEFT JOIN Tesis t ON t.TesisID = a.TesisID");
        // İş listesi: tesis başına bir satır; Alan emir tiplerini birleştirir (ör. "A,B")
        db.execSQL("CREATE VIEW vw_EmirListe AS SELECT e.TesisID, e.TesisAdi, GROUP_CONCAT(DISTINCT e.EmirTip) AS Alan, " +
                "MIN(e.PlanTarih) AS PlanTarih, " +
                "CASE WHEN MAX(g.BilgileriGonder) = 1 THEN 'Gönderiliyor' ELSE '' END AS ServisGonderiyor, " +
                "CASE WHEN MAX(e.DurumServisDisi) = 3 THEN 'SERVİS DIŞI' ELSE '' END AS DurumServisDisi, " +
                "MAX(e.NbKodu) AS NbKodu " +
                "FROM vw_TumEmirler e LEFT JOIN GidenSonuc g ON g.GidSnc_ID = e.GidSnc_ID GROUP BY e.TesisID, e.TesisAdi");
        // Tesis (asansör) ve carisi
        db.execSQL("CREATE VIEW vw_Tesis AS SELECT t.TesisID, t.CariID, IFNULL(c.CariUnvan, '') AS CariUnvan, t.TesisAdi AS AsansorAd, " +
                "t.Bolge, t.Adres, t.KimlikNo, t.TesisKodu, t.CE, t.SeriNo, t.Kapasite, t.Hiz, t.Durak, t.Daire, t.DurakList, t.TipID, " +
                "t.Sinif, t.Standart, t.MarkaID, t.FiyatTipi, t.Latitude, t.Longitude, " +
                "IFNULL(c.Yetkili, '') AS Yetkili, IFNULL(c.YUnvan, '') AS YUnvan, IFNULL(c.YDepartman, '') AS YDepartman, " +
                "IFNULL(c.YKat, '') AS YKat, IFNULL(c.YDaire, '') AS YDaire, IFNULL(c.YTelefon, '') AS YTelefon, " +
                "IFNULL(c.YCep, '') AS YCep, IFNULL(c.YEposta, '') AS YEposta, IFNULL(c.YFaks, '') AS YFaks " +
                "FROM Tesis t LEFT JOIN Cari c ON c.CariID = t.CariID");
        db.execSQL("CREATE VIEW vw_AsansorTip AS SELECT KodID AS TipId, AsnTipi AS TipAdi FROM AsansorTip ORDER BY AsnTipi");
        db.execSQL("CREATE VIEW vw_AsansorMarka AS SELECT KodID AS MarkaID, KodAciklama AS Marka FROM Kodlar WHERE KodTipi = 1 ORDER BY KodAciklama");
        db.execSQL("CREATE VIEW vw_Siniflar AS SELECT KodID AS SinifID, KodAciklama AS Sinif FROM Kodlar WHERE KodTipi = 2 ORDER BY KodAciklama");
        db.execSQL("CREATE VIEW vw_Standart AS SELECT KodAciklama AS Standart FROM Kodlar WHERE KodTipi = 3 ORDER BY KodAciklama");
        db.execSQL("CREATE VIEW vw_TesisOzellikGrup AS SELECT DISTINCT GrupID, GrupAdi FROM TesisOzellikKriter ORDER BY GrupAdi");
        // Bölüm barkodları; BarkodTipi 1-3 = BakimGrubu Ü, K, M
        db.execSQL("CREATE VIEW vw_TesisBarkod AS SELECT b.BarkodID, b.TesisID, b.BarkodTipi, b.BarkodNo, " +
                "CASE b.BarkodTipi WHEN 1 THEN 'Kabin ve Durak Kapıları' WHEN 2 THEN 'Kuyu ve Kuyu Dibi' " +
                "WHEN 3 THEN 'Makine Dairesi' ELSE 'Tesis' END AS GrupAdi FROM TesisBarkod b");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int eskiVersiyon, int yeniVersiyon) {
        // Henüz tek versiyon var
    }

    /**
     * Personelin adı; bulunamazsa ""
     */
    public String PersonelAdi(int perID) {
        String adi = "";
        try (Cursor cr = getReadableDatabase().rawQuery("SELECT AdiSoyadi FROM Personel WHERE PerID = ?",
                new String[]{String.valueOf(perID)})) {
            if (cr.moveToFirst() && !cr.isNull(0)) adi = cr.getString(0);
        } catch (Exception e) {
            Log.e(TAG + "PersonelAdi", "" + e.getMessage());
        }
        return adi;
    }

    /**
     * Sunucuya gönderilecek SQL'i JsonGonderilecek tablosuna ekler; başarılıysa null, değilse hata metni.
     * Veritabanını kapatmaz: çağıran aynı veritabanında transaction içinde olabilir.
     */
    public String JsonGonderEkle(String tip, String id, String tablo, String hata, String spText) {
        // -1 gelirse ID olarak şimdiki zaman kullanılıyor
        if (id.contentEquals("-1")) id = String.valueOf(System.currentTimeMillis());
        ContentValues cv = new ContentValues();
        cv.put("Tip", tip);
        cv.put("ID", id);
        cv.put("Tablo", tablo);
        cv.put("Hata", hata);
        cv.put("SPText", spText);
        try {
            getWritableDatabase().insertOrThrow("JsonGonderilecek", null, cv);
        } catch (Exception e) {
            Log.e(TAG + "JsonGonderEkle", "" + e.getMessage());
            return "JsonGonderEkle Hata: " + e.getMessage();
        }
        return null;
    }

    /**
     * where'e uyan kayıt varsa günceller, yoksa (veya where null ise) ekler; başarılıysa null, değilse hata metni
     */
    public String UpdateOrInsert(ContentValues cv, String tablo, String pkAdi, String where) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (where == null || db.update(tablo, cv, where, null) == 0) {
                db.insertOrThrow(tablo, null, cv);
            }
        } catch (Exception e) {
            Log.e(TAG + "UpdateOrInsert", tablo + " " + pkAdi + ": " + e.getMessage());
            return "UpdateOrInsert " + tablo + " Hata: " + e.getMessage();
        }
        return null;
    }

    /**
     * where'e uyan kayıtları siler (where null ise hepsini); başarılıysa null, değilse hata metni
     */
    public String TabloKaydiSil(String tablo, String where) {
        try {
            getWritableDatabase().delete(tablo, where, null);
        } catch (Exception e) {
            Log.e(TAG + "TabloKaydiSil", tablo + ": " + e.getMessage());
            return "DELETE Hata: " + tablo + " " + e.getMessage();
        }
        return null;
    }

    /**
     * Sorgunun satır sayısı; hata olursa -1
     */
    public int TabloKontrolEtSorgu(String sql) {
        try (Cursor cr = getReadableDatabase().rawQuery(sql, null)) {
            return cr.getCount();
        } catch (Exception e) {
            Log.e(TAG + "TabloKontrolEtSorgu", sql + ": " + e.getMessage());
            return -1;
        }
    }

    public void HataEkle(String hataYeri, String hataMesaji, String stackTrace) {
        ContentValues cv = new ContentValues();
        cv.put("Tarih", TarihFormat.Now("yyyy-MM-dd HH:mm:ss"));
        cv.put("HataYeri", hataYeri);
        cv.put("HataMesaji", hataMesaji);
        cv.put("StackTrace", stackTrace);
        try {
            getWritableDatabase().insertOrThrow("Hatalar", null, cv);
        } catch (Exception e) {
            Log.e(TAG + "HataEkle", "" + e.getMessage());
        }
    }

    public void BakimGrupRenkEkle(int tesisID, String grupID, int durak, int renk) {
        ContentValues cv = new ContentValues();
        cv.put("TesisID", tesisID);
        cv.put("GrpID", grupID);
        cv.put("Durak", durak);
        cv.put("Renk", renk);
        try {
            getWritableDatabase().insertOrThrow("BkmKrtGrpRenk", null, cv);
        } catch (Exception e) {
            Log.e(TAG + "BakimGrupRenkEkle", "" + e.getMessage());
        }
    }
}
