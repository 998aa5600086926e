/*
 * Shows the current account's open invoice lines, which come from a remote stored procedure, and
 * lets the user tick lines and send them as one invoice. Before fetching the lines, the account's
 * MobilFatura flag is read from local SQLite and a nonzero value shows a blocking dialog. The
 * adapter keeps the checked state for each row and passes the whole selection back through
 * OnFaturaSecimChanged. That callback recomputes the three totals and rewrites abDetayIdList, the
 * state that the send button's handler reads. The handler posts a second procedure call and closes
 * the screen when the returned FaturaId is positive.
 */
package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtevel.ashizmet.R;
import com.valtevel.ashizmet.clss.HttpUrlPost;
import com.valtevel.ashizmet.clss.SqlTablolar;
import com.valtevel.ashizmet.clss.YakalanamayanHata;
import com.valtevel.ashizmet.global.glo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaturaKes extends AppCompatActivity {

    private Context con = this;
    private TextView tvCariAdi, tvToplam, tvKdv, tvGenelToplam;
    private ListView lstViewFtKalem;
    /**
     * Reassigned for every parsed row, so after loading it only refers to the last row; the rows
     * themselves are kept in listHMap.
     */
    HashMap<String, String> ftrKalemHmap;
    private Button btnFaturaKes;
    List<HashMap<String, String>> listHMap;
    FaturaDetayAdapter dataAdapter = null;

    /**
     * Comma-joined AbDetayID values of the ticked rows, rebuilt on every checkbox change; an empty
     * string means nothing is ticked.
     */
    String abDetayIdList = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setter is static, so this handler replaces the default for every thread in the
        // process, not just this screen.
        Thread.setDefaultUncaughtExceptionHandler(new YakalanamayanHata(con, FaturaKes.class.getName()));
        setContentView(R.layout.fatura_kes);

        tvCariAdi = findViewById(R.id.tv_cariad_fatura_kes);
        tvToplam = findViewById(R.id.tv_toplam_faturakes);
        tvKdv = findViewById(R.id.tv_kdv_fatura_kes);
        tvGenelToplam = findViewById(R.id.tv_geneltoplam_faturakes);
        btnFaturaKes = findViewById(R.id.btn_fatura_kes_fatura_kes);
        lstViewFtKalem = findViewById(R.id.list_fatura_kes);

        tvCariAdi.setText(glo.getCariUnvan());

        // The check only queues a dialog, and that dialog finishes the activity when the user taps
        // OK, so the line fetch below still runs in the meantime.
        MobilFaturaYetkiKontrol();
        FtrKalemleriGetir();

        btnFaturaKes.setOnClickListener(v -> {
            if (abDetayIdList.isEmpty()) {
                Toast.makeText(con, "Seçili ürün bulunamadı.  Faturaya eklenecek ürün işaretleyiniz", Toast.LENGTH_SHORT).show();
                return;
            }

            CharSequence btnYazi = btnFaturaKes.getText();
            // Disabled while the request is in progress; only the empty-response branch restores
            // it, because the other outcomes end with finish().
            btnFaturaKes.setEnabled(false);
            btnFaturaKes.setText("Fatura Gönderiliyor...");

            HashMap<String, String> mblFaturaYaz = new HashMap<>();
            // The ID list is embedded inside one quoted argument, e.g. ticked rows 12 and 15 give
            // '12,15' as the last parameter.
            mblFaturaYaz.put("SQL", "CALL " + glo.getSirket(con) + ".mbl901_gonder_cari_fatura('901','" + glo.getCariID(con) + "','MBL','" + abDetayIdList + "')");
            mblFaturaYaz.put("izin", "0");
            mblFaturaYaz.put("sonuc", "2");

            // httpPost returns the response body here, and the response is parsed right away as a
            // JSON array.
            String sonuc = new HttpUrlPost(con, glo.getExecSql(con), mblFaturaYaz).httpPost();

            try {
                JsonArray json = JsonParser.parseString(sonuc).getAsJsonArray();
                if (json.size() > 0) {
                    JsonObject row = json.get(0).getAsJsonObject();
                    // Only the first row is read; a missing FaturaId makes get() return null and
                    // getAsInt throw, which lands in the catch below.
                    int faturaId = row.get("FaturaId").getAsInt();
                    if (faturaId > 0) {
                        Toast.makeText(con,"Müşteriye ait fatura kesilerek muhasebe bölümüne gönderilmiştir.",Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        // A zero or negative id shows the raw response in a dialog that cannot be
                        // dismissed except through OK, which closes the screen.
                        runOnUiThread(() -> new AlertDialog.Builder(con).setTitle("Fatura Kesilemedi")
                                .setMessage("Hata: " + sonuc + "\n\nLütfen yöneticinizle iletişime geçiniz.")
                                .setPositiveButton("Tamam", (dialog, which) -> finish())
                                .setCancelable(false)
                                .show());
                    }
                } else {
                    // An empty array is the only case that allows a retry, so the original label
                    // saved in btnYazi is put back.
                    btnFaturaKes.setEnabled(true);
                    btnFaturaKes.setText(btnYazi);
                    runOnUiThread(() -> new AlertDialog.Builder(con).setTitle("Hata").setMessage("Fatura bilgisi alınamadı!").setPositiveButton("Tamam", null).show());
                }

            } catch (Exception ex) {
                // Any parse or access failure shows the exception message together with the raw
                // data, then finishes on OK.
                runOnUiThread(() -> new AlertDialog.Builder(con).setTitle("Hata").setMessage("Geçersiz yanıt: " + ex.getMessage() + "\n\nGelen Veri:" + sonuc).setPositiveButton("Tamam", (dialog, which) -> finish()).show());
            }
        });
    }

    private void MobilFaturaYetkiKontrol() {
        int mblFatura = 0;
        SQLiteDatabase db = new SqlTablolar(con).getReadableDatabase();
        // If several rows match, the last one read wins; if none match, mblFatura stays 0 and no
        // dialog is shown.
        String selectQuery = "SELECT MobilFatura " + " FROM Cari" + " WHERE CariId = " + glo.getCariID(con);
        Cursor c = db.rawQuery(selectQuery, null);
        while (c.moveToNext()) {
            mblFatura = c.getInt(c.getColumnIndexOrThrow("MobilFatura"));
        }
        db.close();
        c.close();
        // Any nonzero MobilFatura value blocks invoicing for this account.
        if (mblFatura != 0) {
            runOnUiThread(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(con);
                builder.setTitle("Cariye'ye Fatura Kesilemez...");
                builder.setMessage("Cari'ye ait fatura kesilme işlemi Yöneticiniz tarafından kapatılmıştır.\n\nLütfen yönetici ile iletişime geçiniz.");
                builder.setPositiveButton("Tamam", (dialog, which) -> {
                    finish();
                });
                builder.setCancelable(false);
                builder.show();
            });
        }
    }

    private void FtrKalemleriGetir() {
        HashMap<String, String> mblParams = new HashMap<String, String>();
        listHMap = new ArrayList<HashMap<String, String>>();

        // Both the company schema and the account id come from glo, so the line list is always for
        // the account shown in tvCariAdi.
        String strSql = "call " + glo.getSirket(con) + ".mbl64_al_cari_faturadetay('64','" + glo.getCariID(con) + "','1');";
        Log.i("FaturaKes>FtrKalemleriGetir:", "SQL=" + strSql);

        mblParams.put("SQL", strSql);
        mblParams.put("izin", "0");
        mblParams.put("sonuc", "2");
        String mblSonuc = new HttpUrlPost(con, glo.getExecSql(con), mblParams).httpPost();
        Log.i("FaturaKes>FtrKalemleriGetir:", "Fatura Kalem Veri=" + mblSonuc);

        try {
            // getString throws on a missing key, so one malformed row drops the whole list, skips
            // the adapter and shows only the toast.
            JSONArray jsonArray = new JSONArray(mblSonuc);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String abDetayId = jsonObject.getString("AbDetayId");
                String stokAdi = jsonObject.getString("StokAdi");
                String adet = jsonObject.getString("Adet");
                String araToplamTL = jsonObject.getString("AraToplamTL");
                String kdvTutarTL = jsonObject.getString("KdvTutarTL");
                String genelToplamTL = jsonObject.getString("GenelToplamTL");

                ftrKalemHmap = new HashMap<String, String>();
                // These map keys ("AbDetayID", "GToplam") are the names the adapter and the
                // selection callback read, not the JSON field names.
                ftrKalemHmap.put("AbDetayID", abDetayId);
                ftrKalemHmap.put("StokAdi", stokAdi);
                ftrKalemHmap.put("Adet", adet);
                ftrKalemHmap.put("AraToplamTL", araToplamTL);
                ftrKalemHmap.put("KdvTutarTL", kdvTutarTL);
                ftrKalemHmap.put("GToplam", genelToplamTL);
                listHMap.add(ftrKalemHmap);
            }

            dataAdapter = new FaturaDetayAdapter(this, R.layout.fatura_detay, listHMap);
            // The callback gets the full current selection each time, so the totals are rebuilt
            // from zero rather than adjusted. For example, GToplam "1,180.00" and "590.00" give
            // 1770.0, which is shown as "1,770.00".
            dataAdapter.setOnSecimChangedListener(secilenler -> {
                StringBuilder sbIds = new StringBuilder();
                double toplam = 0.0, kdv = 0.0, genelToplam = 0.0;

                for (HashMap<String, String> item : secilenler) {
                    double araToplam = parseDoubleSafe(item.get("AraToplamTL"));
                    double kdvTutar = parseDoubleSafe(item.get("KdvTutarTL"));
                    double gToplam = parseDoubleSafe(item.get("GToplam"));

                    toplam += araToplam;
                    kdv += kdvTutar;
                    genelToplam += gToplam;

                    // ID listesi
                    String id = item.get("AbDetayID");
                    // Rows without an id still count toward the totals but are left out of the
                    // list, and a comma is written only between ids.
                    if (id != null && !id.isEmpty()) {
                        if (sbIds.length() > 0) sbIds.append(",");
                        sbIds.append(id);
                    }
                }

                // The pattern fixes two decimals with grouping; the separator characters follow
                // the device's default locale.
                DecimalFormat dFormat = new DecimalFormat("#,##0.00");
                tvToplam.setText(dFormat.format(toplam));
                tvKdv.setText(dFormat.format(kdv));
                tvGenelToplam.setText(dFormat.format(genelToplam));

                abDetayIdList = sbIds.toString();
            });

            lstViewFtKalem.setAdapter(dataAdapter);
        } catch (Exception e) {
            Log.e("FaturaKes>FtrKalemleriGetir:", "Fatura Kalem Hata", e);
            Toast.makeText(con, "Fatura kalemleri alınamadı.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Commas are stripped as group separators, so "1,234.50" becomes 1234.5; a null or unparseable
     * value throws inside the try and yields 0.0.
     */
    private double parseDoubleSafe(String value) {
        try {
            return Double.parseDouble(value.replace(",", "").trim());
        } catch (Exception e) {
            return 0.0;
        }
    }

    public class FaturaDetayAdapter extends BaseAdapter {
        private Context context;
        private int layout;
        private List<HashMap<String, String>> list;
        private LayoutInflater inflater;
        /**
         * Keyed by list position and held in the adapter, so ticks survive row recycling; unticked
         * rows stay stored as false.
         */
        private SparseBooleanArray checkedStates; // seçim durumu

        public FaturaDetayAdapter(Context context, int layout, List<HashMap<String, String>> list) {
            this.context = context;
            this.layout = layout;
            this.list = list;
            this.inflater = LayoutInflater.from(context);
            this.checkedStates = new SparseBooleanArray();
        }

        private OnFaturaSecimChanged callback;

        public void setOnSecimChangedListener(OnFaturaSecimChanged callback) {
            this.callback = callback;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because rows have no numeric key of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Views are inflated only when there is nothing to recycle; the ViewHolder in the tag
            // saves the findViewById lookups on reuse.
            if (convertView == null) {
                convertView = inflater.inflate(layout, parent, false);
                holder = new ViewHolder();
                holder.txtStokAdi = convertView.findViewById(R.id.txtStokAdi);      // String
                holder.txtAdet = convertView.findViewById(R.id.txtAdet);            // String gelecek
                holder.txtTutar = convertView.findViewById(R.id.txtTutar);          // String
                holder.checkBox = convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HashMap<String, String> item = list.get(position);

            // TextView'lere String olarak doğrudan set ediyoruz
            holder.txtStokAdi.setText(item.get("StokAdi"));
            holder.txtAdet.setText(item.get("Adet"));
            holder.txtTutar.setText(item.get("GToplam"));

            // CheckBox işlemleri
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(checkedStates.get(position, false));
            // The lambda captures this call's position, so a toggle records state for the row
            // currently bound and pushes the new selection.
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                checkedStates.put(position, isChecked);
                if (callback != null) callback.onSecimDegisti(getSelectedItems());
            });

            return convertView;
        }

        public List<HashMap<String, String>> getSelectedItems() {
            List<HashMap<String, String>> secilenler = new ArrayList<>();
            // SparseBooleanArray keeps its keys in ascending order, so selected rows, and
            // therefore the sent ids, follow list order; entries stored as false are skipped.
            for (int i = 0; i < checkedStates.size(); i++) {
                int key = checkedStates.keyAt(i);
                if (checkedStates.get(key)) {
                    secilenler.add(list.get(key));
                }
            }
            return secilenler;
        }

        // ViewHolder
        static class ViewHolder {
            TextView txtStokAdi, txtAdet, txtTutar;
            CheckBox checkBox;
        }
    }

    // Dışarıya secimleri bildirmek için basit arayüz
    public interface OnFaturaSecimChanged {
        /**
         * Receives the list of selected row maps, which getSelectedItems rebuilds for every call.
         */
        void onSecimDegisti(List<HashMap<String, String>> secilenler);
    }
}
