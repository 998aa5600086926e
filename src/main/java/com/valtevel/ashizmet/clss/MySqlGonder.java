package com.valtevel.ashizmet.clss;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MySqlGonder
{
    private String sirket;
    private  static final String wampwww= "/ashizmet";
    private  static final String urlGps= "/ashizmet/execsql/?sonuc=1&serino=";
    private int bakimYil;
    private String cihazID ;
    Context con;
    private GloPreferences gloPre;
    private int perID ;
    private String result="";
    private StringBuilder sBuilder = null;
    private InputStream iStream = null;
    private static final String TAG = "MySqlGonder>";


    public MySqlGonder(Context Con )
    {
        con=Con;
        gloPre = new GloPreferences(Con);
        sirket= glo.getSirket(Con);
        cihazID=glo.getCihazID(con);
        perID =glo.getPerID(con);
        bakimYil = gloPre.GetInt("BakimYil", -1);

    }

    public void TesisKoordinatGonderJSON(Context Con, int tesisID, String koor, double enlem, double boylam, double yukseklik) throws InterruptedException {

        SqlTablolar sqlTablo = new SqlTablolar(Con);

        String sql="CALL "+sirket+".mbl713_gonder_tesiskoordinat('713','" + cihazID + "','"+tesisID+"','"
                + koor + "','"+ boylam + "','" + enlem + "','" + yukseklik + "')" ;
        Log.w(TAG + "TesisKoordinatGonder>sQL= ", sql);
        sqlTablo.JsonGonderEkle("J", "-1", null,"OK", sql);
    }

    public String ArizaKaydi(int tesisID,String tarih,String saat,String arayan,String telefon,String ariza,int gonderilenPerID,int kaydedenPerID) throws InterruptedException {
        String Cevap = null;
        ArrayList<NameValuePair> arrayList = new ArrayList<>();

        String sql="CALL "+sirket+".mbl64_gonder_arzbkm_eklemobil('64','" +tesisID + "', '"+ tarih + "', '" + saat + "', '" +
                sqlKacis(arayan) + "', '"+sqlKacis(telefon) + "', '"+ sqlKacis(ariza) + "', '"+ kaydedenPerID +"', '"+ gonderilenPerID  +"')" ;
        arrayList.add(new BasicNameValuePair("SQL",  sql));
        PostHttp http = new PostHttp(con);
        String sonuc = http.httpPost(2,arrayList);
        if (sonuc.contains("Hata:")) {
            Cevap ="Mobil Ariza Ekle>Post Http "+ sonuc;
        }
        return Cevap;
    }

    public String TahsilatMakbuzu(Context Con, String Tarih,String MakbuzNo,String Tutar, String Aciklama) throws InterruptedException {

        String Cevap = null;
        ArrayList<NameValuePair> arrayList = new ArrayList<>();

        SqlTablolar sqlTablo = new SqlTablolar(Con);
        String PersonelAdi=sqlTablo.PersonelAdi(perID);
        ContentValues values = new ContentValues();
        if (!Aciklama.contains("Nolu"))
        {
            Aciklama=MakbuzNo+" Nolu Tahsilat Makbuzu ile + " + Aciklama;
        }
        String sql="SELECT "+sirket+".mbl716_gonder_tahsilat_ekle('716','" + glo.getCihazID(Con) + "', '"
                +glo.getCariID(Con) +"', '"+ Tarih + "', '" + sqlKacis(MakbuzNo)+  "', '"+
                sqlKacis(Tutar) + "', '" +sqlKacis(Aciklama)+ "', '"+ perID+"', '"+ PersonelAdi+"') AS id" ;

        arrayList.add(new BasicNameValuePair("SQL",  sql));
        PostHttp http = new PostHttp(Con);
        String sonuc = http.httpPost(2,arrayList);
        if (sonuc.contains("Hata: ")) {
            Cevap = sonuc;
        }
        else {
               int ok = VeriSplit(sonuc);
               if (ok==-1)
               {
                   Cevap ="Tahsilat Makbuz Numaras\u0131n\u0131 kontrol ederek tekrar g\u00f6nderiniz.";
               }
               if (ok==0)
               {
                   Cevap ="Tahsilat Makbuzu kaydedilemedi: " + sonuc;
               }
               if (ok>0)
               {
                   SQLiteDatabase db = sqlTablo.getWritableDatabase();
                   values.put("Tarih", TarihFormat.Now("yyyy-MM-dd"));
                   values.put("MakbuzNo", MakbuzNo);
                   values.put("Tutar", Tutar);
                   values.put("Aciklama", Aciklama);
                   values.put("PerID",perID);
                   values.put("PersonelAdi",PersonelAdi);
                   values.put("CariHareketID",ok);
                   if (MakbuzNo != null && !MakbuzNo.isEmpty()) {
                       Cevap = sqlTablo.UpdateOrInsert(values, "TahsilatMakbuzu", "MakbuzNo", "MakbuzNo = '" + MakbuzNo.replace("'", "''") + "'");
                   } else {
                       Cevap = sqlTablo.UpdateOrInsert(values, "TahsilatMakbuzu", "MakbuzNo", null);
                   }

                   sqlTablo.JsonGonderEkle("J", "-1", "TahsilatMakbuzu","OK", sql);
                   db.close();
               }

        }
        return Cevap;
    }

    private static String sqlKacis(String s) {
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
    }

    public int VeriSplit(String veri){
        try {
            String[] degerler = veri.split("=");
            return Integer.parseInt( degerler[1]);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("(Ok=##) Split Try/Catch Hata:", "" + e.getMessage());
        }
        return 0;
    }

    public static void MobilVersiyon(Context conn) throws InterruptedException {
        GloPreferences gloPre = new GloPreferences(conn);
        String apkVersiyonName=AsTool.getApkVersiyonName(conn);
        int apkVersiyonNo = AsTool.getApkVersionNo(conn);
        int apkVersiyonNoPref = gloPre.GetInt("ApkVersionNo",0);
        String marka =Build.MANUFACTURER;
        String model = Build.MODEL;
        String android = Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ") ";
        String cihaz = marka + " " + model;
        if (apkVersiyonNoPref != apkVersiyonNo) {
            gloPre.SetInt("ApkVersionNo", apkVersiyonNo); //Sharde degisence degis..
            gloPre.SetString("ApkVersionName", apkVersiyonName);
            String sql="CALL ashizmet.mbl7020_gonder_mobil_versiyon('7020', '"
                    +glo.getCihazID(conn)  +"', '"
                    + apkVersiyonName + "', '" + cihaz + " " + android + "')" ;
            try (SqlTablolar sqlTablo = new SqlTablolar(conn)) {
                sqlTablo.JsonGonderEkle("J", "-1", null,"OK", sql);
            }
            Log.v(TAG, TAG + "MobilVersiyon>Versiyon G\u00f6nderildi!! ");
        }
    }

    public static void KonumErisim(Context conn) {
    GloPreferences gloPre = new GloPreferences(conn);
    SqlTablolar sqlTablo = new SqlTablolar(conn);

    String cihazID =glo.getCihazID(conn);
    String Konum ="A\u00e7\u0131k";
    boolean konumKapali = !glo.getIsGpsEnabled() && !glo.getIsNetworkEnabled();
    if (konumKapali) {
        Konum ="Kapal\u0131";
    }
    boolean izinAlindi;
    boolean fine = ActivityCompat.checkSelfPermission(conn, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    boolean coarse= ActivityCompat.checkSelfPermission(conn, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    boolean bg=false;

    izinAlindi= fine ||coarse;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        bg= ActivityCompat.checkSelfPermission(conn, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        izinAlindi = (fine || coarse) && bg;
    }
    if (izinAlindi) {
        Konum= Konum +"/A\u00e7\u0131k" ;
    }  else {
        Konum= Konum + "/Kapal\u0131";
    }
    Log.d("KonumErisim", "Durum = "+Konum);

    String konumPre = gloPre.GetString("KonumIzin", "-");
    if (!konumPre.equals(Konum)) {
        gloPre.SetString("KonumIzin", Konum);
        String sirket = gloPre.GetString("OnEk", "");
        String sql="CALL "+sirket+"ashizmet.mbl64_gonder_mobil_gpshizmet('64', '"
                    + cihazID + "', '" + Konum + "')" ;
        Log.d("KonumErisim", "SQL G\u00d6NDER: "+ sql);

        sqlTablo.JsonGonderEkle("J", "-1", null,"OK", sql);
    }

}

    public String EmirPersonelGuncelle(String IsEmirNo,String Personeller,int Islem ) throws InterruptedException {


        ArrayList<NameValuePair> arrayList = new ArrayList<>();
        String Cevap = null;

        PostHttp http = new PostHttp(con);

        String sql="SELECT "+sirket+".mbl64_gonder_personel_degisiklik('64','" + IsEmirNo+ "','" + Personeller + "','" + Islem + "') AS id";
        arrayList.add(new BasicNameValuePair("SQL",  sql));
        String sonuc = http.httpPost(1,arrayList);
        if (sonuc.contains("Hata")) {
            Log.e("MySqlGonder>EmirPersonelGuncelle ", sonuc);
            Cevap ="Emir Personel G\u00fcncelleme " + sonuc;
        }
        if (sonuc.contentEquals("ok=0")) {
            Cevap ="Personel D\u00fczenlemesi Ger\u00e7ekle\u015fmedi. AsHizmet Yetkililerini Aray\u0131n\u0131z.\n Hata: "+ sonuc;
        }
        if (sonuc.contentEquals("ok=1"))
        {
            Cevap=null;
        }



        return Cevap;
    }



}
