/*
 * Lets the user look up a customer's invoices by series and number, then reprint one on a
 * Bluetooth printer. The fetch button checks the two fields and sends a stored-procedure CALL
 * through PostHttp. The JSON reply fills lstCariFat (display labels) and lstFatID (ids) side by
 * side. The reprint button takes the first id and runs DataGonder on an AsyncTask. DataGonder
 * posts the id to the server's yazici.php and copies the raw response bytes to the printer over an
 * RFCOMM socket. On start, Bluetooth is checked, and if the customer is flagged for e-invoice the
 * reprint button is disabled.
 */
package com.valtevel.ashizmet.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.InternetKontrol;
import com.valtevel.ashizmet.clss.Mesaj;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.PostHttp;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;
import com.valtevel.ashizmet.global.glo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaturaMenu extends AppCompatActivity {

    Context con =this;
    Button btnFatGetir;
    Button btnFatTekrarBas;
    TextView tvCariUnvan;
    ListView lviewCariFatura;
    EditText etFatSeri;
    EditText etFatNo;
    private BluetoothAdapter myBluetoothAdapter;
    String serverUrl;
    String cihazID;
    GloPreferences gloPre;
    String sirket ;
    InternetKontrol ik;
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Display labels for the list view, kept in step with lstFatID so that index i of both lists
     * refers to the same invoice; both are cleared and refilled on each fetch.
     */
    List<String>lstCariFat = new ArrayList<String>();
    List<String> lstFatID = new ArrayList<>();
    String url;
    /**
     * Fields shared by every DataGonder call; iStream is closed and set back to null in
     * DataGonder's finally block.
     */
    HttpResponse response = null;
    HttpEntity httpentity = null;
    InputStream iStream = null;
    String yaziciAdi;
    String yaziciIP;
    int yaziciPort;
    /**
     * Collects tagged error text inside DataGonder; it starts as the literal "" and is turned into
     * null on success.
     */
    String durum = "";// Bluetooth bağlantı kontrol için
    String cariUnvan = "";
    /**
     * Set to true when a reprint attempt finishes, whether it succeeded or not.
     */
    boolean faturaBasimKontrol=false;
    int tesisID;
    int cariID;
    String kontrol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fatura_getir);
        // The default handler applies to every thread, so an uncaught exception on the AsyncTask
        // below also goes to YakalanamayanHata.
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, FaturaMenu.class.getName()));

        tesisID = glo.getTesisID(con);
        cariID = glo.getCariID(con);
        ik = new InternetKontrol(con);
        cariUnvan = glo.getCariUnvan();

        tvCariUnvan = findViewById(R.id.tv_cariunvan_faturagetir);
        etFatSeri =findViewById(R.id.et_seri_faturagetir);
        etFatNo = findViewById(R.id.et_faturano_faturagetir);
        btnFatGetir = findViewById(R.id.bt_faturagetir_fatura_getir);
        btnFatTekrarBas = findViewById(R.id.fattekrarbas_btn_faturagetir);
        lviewCariFatura = findViewById(R.id.faturalistview_faturagetir);

        // Null when the device has no Bluetooth; BluetoothKontrol then disables the reprint button
        // and changes its text.
        myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Must run after the buttons are looked up, because BluetoothKontrol may change
        // btnFatTekrarBas.
        BluetoothKontrol();
        tvCariUnvan.setText(cariUnvan);

        btnFatGetir.setOnClickListener(v -> {
            // Starts at 1, and each failing check sets it to 0, so later checks and the fetch are
            // skipped after the first failure.
            int kontrol =1;
            int etFatSeriLength = etFatSeri.getText().toString().trim().length();
            // The trimmed series may have at most three characters: "ABC" passes, while "ABCD"
            // clears the field.
            if (etFatSeriLength > 3) {
                Toast.makeText(this, getString(R.string.DortHaneOlamazTekrarGirisYapin), Toast.LENGTH_LONG).show();
                etFatSeri.setText("");
                etFatSeri.requestFocus();
                kontrol=0;
            }
            // The number's length is taken without trimming, so a field of only spaces passes here
            // and an empty trimmed value is sent.
            int etFatNoLength = etFatNo.getText().toString().length();
            if (kontrol!=0&& etFatNoLength==0) {
                Toast.makeText(this, getString(R.string.FaturaNoBosOlamaz),Toast.LENGTH_LONG).show();
                etFatNo.requestFocus();
                kontrol=0;
            }
            if(kontrol!=0) {
                if(ik.InternetVarmi(true)) {
                    // Passes the customer id read again from glo, not the cariID field set in
                    // onCreate.
                    CariFaturaGetir(glo.getCariID(con));
                }
            }

        });

        btnFatTekrarBas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean durum = true;
                // When Bluetooth is off, this click only asks to enable it, and the user must
                // press again once Bluetooth is on.
                if(!myBluetoothAdapter.isEnabled()) {
                    BluetoothKontrol();
                    durum = false;
                }
                // lstCariFat stays empty until a fetch returns rows, so a reprint needs an earlier
                // successful fetch.
                if (durum&&lstCariFat.isEmpty()) {
                    Toast.makeText(FaturaMenu.this,
                            FaturaMenu.this.getString(R.string.YazdirilacakFaturaBilgisiBulunamadi),
                            Toast.LENGTH_LONG).show();
                    durum = false;
                }

                if(durum) {
                    final ProgressDialog pDialog = ProgressDialog.show(FaturaMenu.this,
                            FaturaMenu.this.getString(R.string.LutfenBekleyiniz),
                            FaturaMenu.this.getString(R.string.FaturaYazicidanAliniyor));
                    new AsyncTask<String, Void, String>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected String doInBackground(String... params) {
                            String hata =null;
                            // Prints the first invoice in the fetched list; when several rows
                            // matched, only index 0 is sent.
                            int fatId = Integer.parseInt(lstFatID.get(0));
                            // The HTTP download and the Bluetooth write run here, off the UI
                            // thread; the result is null on success or the collected error text.
                            hata= DataGonder(fatId);
                            faturaBasimKontrol=true;
                            return hata;
                        }

                        @Override
                        protected void onPostExecute(String result){
                            pDialog.dismiss();
                            // A non-null result is DataGonder's error text and is shown as an
                            // error; null means printing completed.
                            if (result != null) {
                                Mesaj.BtnHata(result, FaturaMenu.this);
                            } else {
                                Mesaj.Uyari(getString(R.string.FaturaIslemiTamamlandi), FaturaMenu.this);
                            }
                            super.onPostExecute(result);
                        };

                    }.execute();
                }

            }
        });
        // Called at the end of onCreate so that the reprint button already exists when it may be
        // disabled.
        EFaturaKontrol(cariID);
    }

   /**
    * Builds the procedure call from the customer id and the escaped series and number, posts it,
    * and parses the JSON array reply into the two parallel lists. A parse failure leaves both
    * lists empty, which shows the not-found message.
    */
   protected void CariFaturaGetir(int cariID){
       sirket =  glo.getSirket(con);
       kontrol =glo.getMobilKontrol(con);
       cihazID = glo.getCihazID(con);
       ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
       PostHttp post = new PostHttp(con);

       // Backslashes and single quotes are escaped before the values go inside the quoted SQL
       // literals.
       String fatSeri = sqlKacis(etFatSeri.getText().toString().trim());
       String fatNo = sqlKacis(etFatNo.getText().toString().trim());
           String SQL = "CALL " + sirket+".mbl64_al_cari_fatura('64','"+cariID+"','"+fatSeri+"','"+fatNo+"')";

       Log.v("FaturaGetir>CariFaturaGetir>sql= ", SQL);
       nameValuePairs.add(new BasicNameValuePair("SQL", SQL));
       String temp = null;
       try {
           // temp stays null if the post is interrupted.
           temp = post.httpPost(2, nameValuePairs);
       } catch (InterruptedException e) {
           e.printStackTrace();
       }
       // The lists are cleared after the request and before parsing, so a failed parse leaves them
       // empty rather than holding an earlier result.
       lstCariFat.clear();
       lstFatID.clear();
       try {
           JSONArray content = new JSONArray(temp);
           for (int i = 0; i < content.length(); i++) {
               JSONObject json_data = content.getJSONObject(i);
               String id = json_data.getString("FaturaId");
               String FaturaNo = json_data.getString("FaturaNo");
               String Tarih = json_data.getString("Tarih");
               Double genelToplamTutar = json_data.getDouble("GenelToplam");
               // Uses grouping, two decimals and a TL suffix; for example, 1234.5 gives "1,234.50
               // TL" in a locale with comma grouping and a dot decimal.
               DecimalFormat df = new DecimalFormat("##,##0.00 TL");
               String GenelToplam = df.format(genelToplamTutar);

               String Label = getString(R.string.Tarih)+ ": " + Tarih +"\n"+
                       "Fatura No: " + FaturaNo + " "+getString(R.string.NoluFatura) + "\n" +
                       getString(R.string.GenelToplam)+": "+ GenelToplam;

               // Added together so that lstFatID.get(i) is the id behind label i.
               lstCariFat.add(Label);
               lstFatID.add(id);
           }
       } catch (JSONException e1) {
           e1.printStackTrace();
       }
       ArrayAdapter<String> adptr = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lstCariFat);
       lviewCariFatura.setAdapter(adptr);
       // The count is zero both when no row matched and when the reply could not be parsed.
       if(lviewCariFatura.getCount()==0){
           Mesaj.BtnHata(FaturaMenu.this.getString(R.string.IstenilenFaturaBilgisiBulunamadi),FaturaMenu.this);
       }

   }

    // Kullanıcı girdisindeki ters bölü ve tek tırnakları SQL metni içinde etkisiz hale getirir
    private static String sqlKacis(String deger) {
        // Backslashes are doubled first and quotes second; for example, a'b\ becomes a''b\\.
        return deger.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Reads the whole stream as text in the given charset; MaxBytelength is the size of the char
     * buffer per read, not a limit on the total.
     */
    public static String convertStreamToString(InputStream is, int MaxBytelength, String encode) throws IOException {

        Reader reader = new BufferedReader(new InputStreamReader(is, encode));
        Writer writer = new StringWriter();
        char[] buffer = new char[MaxBytelength];
        int n;
        while ((n = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, n);
        }
        return writer.toString();
    }

    /**
     * Loads the server and printer settings, opens a Bluetooth socket to the address stored under
     * YaziciIP, posts the invoice id to yazici.php and streams the response body to the printer.
     * Each error is appended to durum with a tag, and the method returns null on success or the
     * joined text.
     */
    private String DataGonder(int fatID) {
        durum ="";
        gloPre = new GloPreferences(con);

        serverUrl = glo.getServerUrl(con);
        cihazID = glo.getCihazID(con);
        sirket =  glo.getSirket(con);

        yaziciAdi = gloPre.GetString("YaziciAdi","YaziciAdi_Bulunamadi(GLOPRE)");
        yaziciIP = gloPre.GetString("YaziciIP","YaziciIP_Bulunamadı(GLOPRE)");
        yaziciPort =gloPre.GetInt("YaziciPort",-1);

        url = "http://"+serverUrl+"/ashizmet/yazici.php";

        final List<NameValuePair> namevalue = new ArrayList<NameValuePair>();

        namevalue.add(new BasicNameValuePair("SeriNo", cihazID));
        namevalue.add(new BasicNameValuePair("Rapor", "5"));
        namevalue.add(new BasicNameValuePair("YaziciAdi", yaziciAdi));
        // Form fields sent to yazici.php: device serial number, report code, printer name and
        // invoice id.
        namevalue.add(new BasicNameValuePair("KayitId",String.valueOf(fatID)));

        BluetoothAdapter btada = BluetoothAdapter.getDefaultAdapter();
        BluetoothSocket socket = null;
        String bluetoothUUID;
        BluetoothDevice cihaz;
        try {
            bluetoothUUID = "00001101-0000-1000-8000-00805F9B34FB";
            final UUID uuid = UUID.fromString(bluetoothUUID);
            Log.w("Bluetooth", "1");
            // yaziciIP is used as the printer's Bluetooth hardware address; getRemoteDevice throws
            // IllegalArgumentException for a malformed address, which is caught below as Try-3.
            cihaz = btada.getRemoteDevice(yaziciIP);
            Log.w("Bluetooth", "2");

            ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
            // Socket'i güvenli olmayan sekilde aç. Yazıcılar gibi uygulamalarda
            socket = cihaz.createInsecureRfcommSocketToServiceRecord(uuid);
            // createRfcommSocket(int) is looked up by reflection, and when it is found, a socket
            // on channel 1 replaces the one created above, which is then closed. If the lookup or
            // the call fails, the first socket is kept, but the recorded text makes the method
            // return non-null even if printing then succeeds.
            Method m;
            try {
                m = cihaz.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
            } catch (SecurityException e) {
                durum += "Blt-1 Hata: " + e.getMessage();
                m = null;
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                durum += "Blt-2 Hata: " + e.getMessage();
                m = null;
                e.printStackTrace();
            }
            try {
                if (m != null) {
                    BluetoothSocket guvensizSocket = socket;
                    socket = (BluetoothSocket) m.invoke(cihaz, Integer.valueOf(1));
                    guvensizSocket.close();
                }
            } catch (IllegalArgumentException e) {
                durum +="Blt-3 Hata: " + e.getMessage();
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                durum +="Blt-4 Hata: " + e.getMessage();
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                durum +="Blt-5 Hata: " + e.getMessage();
                e.printStackTrace();
            }

            Log.w("Bluetooth", "3");
            // Blocks until connected or throws IOException, which is reported as Try-2.
            socket.connect();
            Log.w("Bluetooth", "4");

            HttpPost httpPost = new HttpPost(url);
            // Sent form-encoded in the US-ASCII charset.
            httpPost.setEntity(new UrlEncodedFormEntity(namevalue, "US-ASCII"));
            response = new DefaultHttpClient().execute(httpPost);
            httpentity = response.getEntity();
            // The body is copied one byte per read, without decoding, as raw printer data; a
            // missing entity is recorded as an error and nothing is written.
            if (httpentity != null) {
                DataOutputStream os = new DataOutputStream(socket.getOutputStream());
                try {
                    iStream = httpentity.getContent();
                    int b;
                    byte[] buffer = new byte[1];
                    while ((b = iStream.read(buffer, 0, buffer.length)) > 0) {
                        os.write(buffer, 0, b);
                    }
                    os.flush();
                } finally {
                    // Closing the DataOutputStream also closes the socket's output stream under
                    // it.
                    os.close();
                }
            } else {
                durum += "Http Hata: bos yanit";
            }
            socket.close();
        } catch (UnknownHostException e) {
            durum +="Try-1 Hata: " + e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            durum +="Try-2 Hata: " + e.getMessage();
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            durum +="Try-3 Hata: " + e.getMessage();
            e.printStackTrace();
        } finally {
            // iStream is a field, so it is closed and reset here so that no stream from this call
            // stays open into the next.
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                iStream = null;
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // This compares references: durum is still the "" literal only when nothing was appended,
        // because += creates a new string.
        if (durum != "") {
            Log.w("Bluetooth", "Hata : " + durum);
        } else {
            // Null tells onPostExecute that printing completed.
            durum = null;
        }
        return durum;
    }

    /**
     * With no adapter, disables reprint. When Bluetooth is off and BLUETOOTH_CONNECT is granted,
     * asks the system to enable it, and the answer arrives in onActivityResult. Without that
     * permission, nothing is requested.
     */
    private void BluetoothKontrol(){
        if(myBluetoothAdapter==null){
            btnFatTekrarBas.setEnabled(false);
            btnFatTekrarBas.setText(getString(R.string.CihazinizdaBluetoothBulunamadi));
        }
        else{
            if(!myBluetoothAdapter.isEnabled()){
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                    return;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // If the user refuses to enable Bluetooth, a dialog that cannot be cancelled appears, and
        // its button closes this screen.
        if( requestCode == REQUEST_ENABLE_BT){
            if( resultCode == RESULT_CANCELED ){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.BluetoothAcilmadi));
                builder.setMessage(getString(R.string.BluetoothAcilmadanYazdirilamaz))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Tamam), (dialog, id) -> finish());
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks MySqlAl whether the customer is flagged for e-invoice; any positive value shows a
     * notice and disables reprint. With no internet or after an interruption, kontrol stays 0 and
     * nothing changes.
     */
    private void EFaturaKontrol(int cariID) {
        MySqlAl mysql = new MySqlAl(con);
        int kontrol=0;
        if(ik.InternetVarmi(true)){
            try {
                kontrol=mysql.cariEFaturaAlKontrol(con,cariID);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (kontrol >0) {
            EFaturaUyari();
            btnFatTekrarBas.setEnabled(false);
        }
    }

    private void EFaturaUyari() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(FaturaMenu.this);
        alertDialog.setTitle(getString(R.string.hata));
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        alertDialog.setMessage(getString(R.string.EFaturaUyari));
        // The button only dismisses the dialog.
        alertDialog.setPositiveButton(getString(R.string.Tamam),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }
}
