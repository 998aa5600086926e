/*
 * Sends a form-encoded HTTP POST to one URL and returns the response body as a string, or a string
 * starting with "Hata:" on failure. Callers add pairs with addParam and then call execute. execute
 * appends four device and session pairs from glo, checks connectivity through InternetKontrol, and
 * writes the body built by getQuery. Connect timeouts, read timeouts and refused connections are
 * retried up to three attempts with a doubling pause and logged network diagnostics, while any
 * other exception or a non-200 status ends the call at once. A successful body passes through
 * replaceBareNulls before it is returned.
 */
package com.valtevel.ashizmet.clss;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.util.Log;

import com.valtevel.ashizmet.global.glo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HttpUrlPostWithPairs {

    private Context context;
    private String url;
    /**
     * Pairs are kept in insertion order and getQuery sends them in that order; a repeated name is
     * sent as a repeated field.
     */
    private List<NameValuePair> params;

    /**
     * Starts with an empty pair list; url is the full endpoint, used both for the request and for
     * the diagnostic port probe.
     */
    public HttpUrlPostWithPairs(Context context, String url) {
        this.context = context;
        this.url = url;
        params = new ArrayList<>();
    }

    public void addParam(String name, String value) {
        params.add(new NameValuePair(name, value));
    }

    /**
     * Blocks for up to three attempts, each allowed 5 s to connect and 15 s per read, with pauses
     * between them. Errors inside the request loop come back as "Hata:" messages rather than as
     * exceptions.
     */
    public String execute() {
        // Appends the common pairs on every call, so calling execute twice on one instance sends
        // them twice.
        addCommonParams();

        InternetKontrol internetKontrol = new InternetKontrol(context);
        // This check only asks whether any active network exists and whether a server URL is
        // stored; the request itself goes to this.url. Passing false keeps it from showing a
        // dialog, since this runs off the main thread.
        if (!internetKontrol.InternetVarmi(false) || glo.getServerUrl(context) == null
                || glo.getServerUrl(context).isEmpty()) {
            return "Hata: İnternet bağlantısı yok veya sunucu URL tanımlı değil";
        }

        // With three attempts and a starting delay of 600 ms, the pauses are 600 ms and then 1200
        // ms; the doubled 2400 is never slept because the third failure returns first.
        int maxRetries = 3;
        int retryCount = 0;
        long delay = 600;
        // Taken once before the loop, so the logged Elapsed time includes earlier failed attempts
        // and their pauses.
        long startTime = System.currentTimeMillis();

        while (retryCount < maxRetries) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            StringBuilder stringBuilder = new StringBuilder();

            // Set only for a timeout or a refused connection, the retriable cases; it carries the
            // failure past the finally block so that diagnostics and the retry decision run after
            // the resources are closed.
            IOException requestException = null;

            try {
                URL urlObj = new URL(this.url);
                connection = (HttpURLConnection) urlObj.openConnection();
                connection.setRequestMethod("POST");
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(5000);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                // Writing the body is what sends the request; the writer is flushed and closed
                // before the status is read so that the whole form body has gone out.
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                writer.write(getQuery());
                writer.flush();
                writer.close();
                outputStream.close();

                int responseCode = connection.getResponseCode(); // <-- ÖNEMLİ: HTTP durumu
                // Any status other than 200, including other 2xx codes such as 201 or 204, returns
                // at once without a retry; the finally block still disconnects.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine drops line breaks, so a multi-line body is returned joined into
                        // a single line.
                        stringBuilder.append(line);
                    }
                } else {
                    // HTTP hatasını açık mesaj veriyoruz
                    return "Hata: HTTP " + responseCode;
                }

                long endTime = System.currentTimeMillis();

                // Builds a log-only view of the unencoded pairs, for example {a=1,\n b=2}; this is
                // not what was sent on the wire.
                StringBuilder sb = new StringBuilder("{");
                for (int i = 0; i < params.size(); i++) {
                    NameValuePair param = params.get(i);
                    sb.append(param.getName()).append("=").append(param.getValue());
                    if (i < params.size() - 1) {
                        sb.append(",\n ");
                    }
                }
                sb.append("}");

                // Cevabı kırp
                String resp = stringBuilder.toString();
                // Only the logged copy is cut to 400 characters plus an ellipsis; the returned
                // body and the logged length both use the full text.
                if (resp.length() > 400) {
                    resp = stringBuilder.substring(0, 400) + "…";
                }

                Log.i("HTTP_POST", "URL: " + this.url);
                Log.i("HTTP_POST", "Params: " + sb.toString());
                Log.i("HTTP_POST", "Response(" + stringBuilder.length() + "): " + resp);
                Log.i("HTTP_POST", "Elapsed: " + (endTime - startTime) + "ms");

                // Bare null tokens outside quoted text become two quote characters.
                return replaceBareNulls(stringBuilder.toString());

            } catch (SocketTimeoutException | ConnectException e) {
                // Not returned here, so the loop can log diagnostics and try again.
                requestException = e;
            } catch (Exception e) {
                // Hatayı görünür yap ve döndür
                String errMsg = "Hata: " + e.getClass().getSimpleName() +
                        (e.getMessage() != null ? ": " + e.getMessage() : "");
                // Any other failure, such as a malformed URL, an unknown host or a reset
                // connection, ends the request without a retry.
                Log.e("HTTP_ERROR", "Type=" + e.getClass().getName() + ", msg=" + e.getMessage());
                Log.e("HTTP_ERROR", Log.getStackTraceString(e));
                return errMsg;
            } finally {
                try {
                    if (reader != null) reader.close();
                    // Runs on every path, including the early returns above, so each attempt opens
                    // a fresh connection.
                    if (connection != null) connection.disconnect();
                } catch (Exception e) {
                    Log.e("HTTP_ERROR", "Error closing resources: " + e.getMessage());
                }
            }

            if (requestException != null) {
                Log.e("HTTP_ERROR", "Type=" + requestException.getClass().getName() + ", msg=" + requestException.getMessage());
                Log.e("HTTP_ERROR", Log.getStackTraceString(requestException));

                // Ek tanı: aktif ağ, ConnectivityManager bilgileri ve TCP erişim testi
                try {
                    // Diagnostics only: reads the active network's interface and DNS servers, and
                    // any failure here is swallowed so it cannot replace the original error.
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    Network network = cm.getActiveNetwork();
                    LinkProperties lp = (network != null) ? cm.getLinkProperties(network) : null;
                    String iface = (lp != null && lp.getInterfaceName() != null) ? lp.getInterfaceName() : "";
                    String dnsServers = "";
                    if (lp != null && lp.getDnsServers() != null && !lp.getDnsServers().isEmpty()) {
                        dnsServers = lp.getDnsServers().toString();
                    }
                    Log.e("HTTP_ERROR", "[Diag] LinkProperties if=" + iface + " dns=" + dnsServers + " lp=" + (lp != null ? lp.toString() : "null"));
                } catch (Throwable ignore) {}

                // Basit TCP erişim testi (örn. 80/443)
                try {
                    URL u = new URL(this.url);
                    String host = u.getHost();
                    // With no explicit port, the scheme's default is probed: 80 for http and 443
                    // for https.
                    int port = (u.getPort() == -1) ? (u.getDefaultPort()) : u.getPort();
                    Socket s = new Socket();
                    long t0 = System.currentTimeMillis();
                    try {
                        // A 500 ms connect probe tells an unreachable host or port apart from a
                        // server that accepts TCP but is slow to answer HTTP.
                        s.connect(new InetSocketAddress(host, port), 500);
                        Log.e("HTTP_ERROR", "[Diag] Port probe SUCCESS in " + (System.currentTimeMillis() - t0) + "ms local=" + s.getLocalAddress());
                    } catch (Throwable t) {
                        Log.e("HTTP_ERROR", "[Diag] Port probe FAIL in " + (System.currentTimeMillis() - t0) + "ms host=" + host + " port=" + port + " msg=" + t.getMessage());
                    } finally {
                        try { s.close(); } catch (Throwable ignore) {}
                    }
                } catch (Throwable t) {
                    // URL ayrıştırma hatası veya erişim testi hatası loglanmadı
                }
            }

            retryCount++;
            if (retryCount >= maxRetries) {
                // requestException is non-null here because only the retriable catch reaches this
                // point; every other path has already returned inside the try.
                String errMsg = "Hata: " + requestException.getClass().getSimpleName();
                if (requestException.getMessage() != null) {
                    errMsg += ": " + requestException.getMessage();
                }
                return errMsg;
            }

            try {
                // An interrupt cuts the pause short, and the loop goes on to the next attempt.
                Thread.sleep(delay);
            } catch (InterruptedException ignored) {}

            delay *= 2;
        }

        return "Hata: Beklenmeyen durum";
    }

    /**
     * Walks the text once and tracks whether it is inside a double-quoted string. Outside strings,
     * the word null with no letter or digit on either side is replaced. Inside strings, a
     * backslash and the character after it are copied as a pair, so \" does not end the string.
     * Example: {"a":null,"b":"null","c":nullx} becomes {"a":"","b":"null","c":nullx}.
     */
    private static String replaceBareNulls(String s) {
        StringBuilder out = new StringBuilder(s.length());
        boolean inString = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (inString) {
                out.append(c);
                if (c == '\\' && i + 1 < s.length()) {
                    out.append(s.charAt(++i));
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
                out.append(c);
            } else if (s.startsWith("null", i)
                    && (i == 0 || !Character.isLetterOrDigit(s.charAt(i - 1)))
                    && (i + 4 >= s.length() || !Character.isLetterOrDigit(s.charAt(i + 4)))) {
                out.append("\"\"");
                // Skips the remaining three letters, and the loop's i++ passes the fourth.
                i += 3;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Values come from glo; getQuery sends a null value as an empty string.
     */
    private void addCommonParams() {
        params.add(new NameValuePair("sirket", glo.getSirket(context)));
        params.add(new NameValuePair("cihazid", glo.getCihazID(context)));
        params.add(new NameValuePair("perid", String.valueOf(glo.getPerID(context))));
        params.add(new NameValuePair("mblkontrol", glo.getMobilKontrol(context)));
    }

    /**
     * Form-encodes each pair as UTF-8 and joins the pairs with &; for example, name "a b" with a
     * null value gives a+b=. If encoding throws, the pairs built so far are returned.
     */
    private String getQuery() {
        StringBuilder result = new StringBuilder();
        try {
            boolean first = true;
            for (NameValuePair pair : params) {
                if (first) first = false;
                else result.append("&");
                result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            Log.e("HTTP_ERROR", "Encoding error: " + e.getMessage());
        }
        return result.toString();
    }
}
