/*
 * Shows the sites with out-of-service elevators that match the search text, and files a fault
 * record for a site the user taps and confirms. Listele runs once in onCreate and again on each
 * search-button press. Its AsyncTask fetches JSON through MySqlAl on a background thread, turns
 * each element into a map in a fresh listhmap, and then on the UI thread either binds that list to
 * OzelAdapter or shows a no-record dialog. Both the list task and the fault-record task write the
 * shared pDialog and donenSonuc fields, and each one reports a non-empty error string through
 * Mesaj.BtnHata.
 */
package com.valtevel.ashizmet.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.InternetKontrol;
import com.valtevel.ashizmet.clss.Mesaj;
import com.valtevel.ashizmet.clss.MySqlAl;
import com.valtevel.ashizmet.clss.MySqlGonder;
import com.valtevel.ashizmet.clss.TarihFormat;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.GloPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServisDisiAsansorler extends AppCompatActivity
{
    ListView lv;
    EditText etAra;
    ImageButton ibtnara, ibtnTemizle;

    /**
     * hmap is replaced with a new map for every JSON row. listhmap is replaced on each Listele
     * call, filled on the background thread and read in onPostExecute.
     */
    HashMap<String, String> hmap;
    List<HashMap<String, String>> listhmap;

    /**
     * Set when the activity is constructed, so InternetKontrol is built with this activity before
     * onCreate runs.
     */
    Context con = this;
    InternetKontrol ik = new InternetKontrol(con);
    MySqlAl mySqlAl;
    ProgressDialog pDialog;
    /**
     * donenVeri keeps the raw JSON text of the last fetch. donenSonuc keeps the error message of
     * the most recent task, or null when that task had none.
     */
    String donenVeri = "";
    String donenSonuc = null;

    /**
     * The keys map to the three row TextViews in order. TesisId is not bound to a view but stays
     * in each map so the click handler can read it.
     */
    String[] from = new String[]{"Adi", "Bolge", "Adres"};
    int[] to = new int[]{R.id.tvtesisad_sec_mgrid_tesis, R.id.tvbolge_sec_mgrid_tesis, R.id.tvadres_sec_mgrid_tesis};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.servisdisi_asansor);

        // Replaces the process-wide default handler for uncaught exceptions, tagged with this
        // class name.
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, ServisDisiAsansorler.class.getName()));

        // Must exist before the first Listele call below, because the list task's background step
        // uses it.
        mySqlAl = new MySqlAl(con);

        lv = findViewById(R.id.lv_servisdisi);
        etAra = findViewById(R.id.et_ara_servisdisiasansorler);
        ibtnara = findViewById(R.id.ibtn_ara_servisdisiasansorler);
        ibtnTemizle = findViewById(R.id.ibtn_temizle_servisdisiasansorler);

        try
        {
            // The first load uses whatever text the search box holds at this point.
            Listele();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        // Each press rebuilds the list from the server using the current search text.
        ibtnara.setOnClickListener(view ->
        {
            try
            {
                Listele();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // The row is read from the adapter, which keeps the list it shows when a later
                // search replaces listhmap. TesisId must parse as an int, or this throws
                // NumberFormatException.
                final int tesisID = Integer.parseInt((String) Objects.requireNonNull(((Map<?, ?>) parent.getItemAtPosition(position)).get("TesisId")));

                AlertDialog.Builder aldbld = new AlertDialog.Builder(con);
                aldbld.setTitle(getString(R.string.OnayVeriniz));
                aldbld.setMessage(getString(R.string.ServisDisiAsansoreArizaKaydiOlusturulacak));
                aldbld.setPositiveButton(getString(R.string.ArizaKaydiOlustur), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Runs only after the user confirms, and sends one record for the tapped
                        // site.
                        AsyncTask<Void, Void, String> ArizaKaydiOlustur = new AsyncTask<Void, Void, String>()
                        {
                            @Override
                            protected void onPreExecute()
                            {
                                pDialog = ProgressDialog.show(con, getString(R.string.LutfenBekleyiniz), getString(R.string.ArizaKaydiAliniyor));
                                super.onPreExecute();
                            }

                            @Override
                            protected String doInBackground(Void... voids)
                            {
                                MySqlGonder mySqlGonder = new MySqlGonder(con);
                                GloPreferences appPrefs = new GloPreferences(con);
                                // Falls back to -1 when no PerID is stored, and the same value
                                // fills both personnel arguments.
                                int perID = appPrefs.GetInt("PerID", -1);
                                // Cleared first so that an error left by an earlier task is not
                                // returned as this task's result.
                                donenSonuc = null;
                                String Tarih = TarihFormat.Tarih(new Date());
                                String Saat = TarihFormat.Now("HH:mm");

                                try
                                {
                                    // Stamps the record with the current date and an HH:mm time,
                                    // two empty strings, and the localized text as its
                                    // description. The string returned by the call becomes the
                                    // task's result.
                                    donenSonuc = mySqlGonder.ArizaKaydi(tesisID, Tarih, Saat, "", "", getString(R.string.AsansoruDervreyeAl), perID, perID);
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                    donenSonuc = e.getMessage();
                                }

                                return donenSonuc;
                            }

                            @Override
                            protected void onPostExecute(String sonuc)
                            {
                                // The dialog is dismissed before the result is checked, so it
                                // closes on success and on failure alike.
                                pDialog.dismiss();

                                // A null or empty result means the server stored the record.
                                if (sonuc != null && !sonuc.isEmpty())
                                {
                                    Mesaj.BtnHata("ServisDisi ArizaKaydiAl Hata= " + sonuc, con);
                                }
                                else
                                    Toast.makeText(con, getString(R.string.ArizaKaydiGonderildi), Toast.LENGTH_LONG).show();
                                super.onPostExecute(sonuc);
                            }
                        }.execute();
                    }
                });
                aldbld.setNegativeButton(getString(R.string.Iptal), null);
                aldbld.show();
            }
        });

        // Only empties the box and does not reload the list. The next search then sends an empty
        // filter.
        ibtnTemizle.setOnClickListener(view -> etAra.setText(""));

        super.onCreate(savedInstanceState);
    }

    /**
     * Takes no action at all when InternetVarmi reports no connection, and the shown list stays as
     * it was.
     */
    private void Listele() throws InterruptedException
    {
        // A new list is created rather than cleared, so the adapter already on screen keeps the
        // rows it shows until it is replaced.
        listhmap = new ArrayList<>();

        // The text is captured here on the UI thread, before the task starts, and the background
        // step uses this copy.
        final String tesisAra = etAra.getText().toString();

        if (ik.InternetVarmi(true))
        {
            AsyncTask<Void, Void, String> TesisListele = new AsyncTask<Void, Void, String>()
            {
                @Override
                protected void onPreExecute()
                {
                    pDialog = ProgressDialog.show(con, getString(R.string.LutfenBekleyiniz), getString(R.string.TesislerListeleniyor));

                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(Void... voids)
                {
                    donenSonuc = null;
                    try
                    {
                        donenVeri = mySqlAl.ServisDisiTesisler(con, tesisAra);

                        // If a JSONException occurs partway through, the loop stops, the rows
                        // already added are kept, and the error message becomes the result.
                        JSONArray jsonarray = new JSONArray(donenVeri);

                        for (int i = 0; i < jsonarray.length(); i++)
                        {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            String tesisID = jsonobject.getString("TesisId");
                            String tesisAd = jsonobject.getString("TesisAdi");
                            String bolge = jsonobject.getString("Bolge");
                            String adres = jsonobject.getString("Adres");

                            hmap = new HashMap<>();
                            hmap.put("TesisId", tesisID);
                            hmap.put("Adi", tesisAd);
                            // The labels are added here, so a Bolge value of "Merkez" is displayed
                            // as "Bölge: Merkez".
                            hmap.put("Bolge", "B\u00f6lge: " + bolge);
                            hmap.put("Adres", "Adres: " + adres);
                            listhmap.add(hmap);
                        }
                    }
                    catch (JSONException | InterruptedException e)
                    {
                        e.printStackTrace();
                        donenSonuc = e.getMessage();
                    }
                    return donenSonuc;
                }

                @Override
                protected void onPostExecute(String sonuc)
                {
                    // When the result has no rows, including after a fetch or parse error, the
                    // no-record dialog appears. On an error, the error dialog below appears as
                    // well.
                    if (listhmap.size() > 0)
                    {
                        OzelAdapter adt = new OzelAdapter(con, listhmap, R.layout.tesis_sec_mgrid_tesis, from, to);
                        lv.setAdapter(adt);
                    }
                    else
                        KayitBulunamadi();

                    // Dismissed only after the adapter is set or the empty dialog is shown.
                    pDialog.dismiss();

                    if (sonuc != null && !sonuc.isEmpty())
                    {
                        Mesaj.BtnHata("ServisDisi Tesis Sorgula (MySqlAl) Hata= " + sonuc, con);
                    }
                    super.onPostExecute(sonuc);
                }
            }.execute();
        }
    }

    /**
     * The OK button finishes the activity, so an empty search result closes this screen.
     */
    private void KayitBulunamadi()
    {
        AlertDialog.Builder aldbld = new AlertDialog.Builder(this);
        aldbld.setTitle(getString(R.string.KayitBulunamadi));
        aldbld.setIcon(android.R.drawable.ic_dialog_info);
        aldbld.setMessage(getString(R.string.ServisDisiAsansorBulunamadi));
        aldbld.setPositiveButton(getString(R.string.Tamam), (dialog, which) -> finish());
        aldbld.show();
    }

    /**
     * A SimpleAdapter that gives rows alternating background colours and a minimum height.
     */
    private static class OzelAdapter extends SimpleAdapter
    {
        public OzelAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
        {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);
            // The tag holds the row position, which changes when a recycled view is reused for
            // another row.
            view.setTag(position);
            // alternate row colours
            final int color = position % 2;
            // position % 2 gives 0 or 1, so row 3 takes rowColors[1]. rowColors therefore needs at
            // least two entries.
            view.setBackgroundColor(GloPreferences.rowColors[color]);
            // View.setMinimumHeight takes pixels, so this height is not scaled by screen density.
            view.setMinimumHeight(65);
            return view;
        }
    }
}
