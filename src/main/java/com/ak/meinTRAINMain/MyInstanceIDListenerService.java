/*
 * Posts the device's push token to the RegisterDevice web method on the server of the main view's
 * saved location. The token goes as a JSON object with one field, and the request carries that
 * location's cookies and the app's full user agent. Any failure reaches the caller as an
 * exception.
 */
package com.ak.meinTRAINMain;

import android.util.JsonWriter;
import android.webkit.CookieManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Registers this device's push token with the server of the saved location.
 */
public class MyInstanceIDListenerService {

    public static void sendTokenToServer() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        String location = MeinMainView.Main.getLocation();
        // Drops everything from the last slash on, so a location ending in /StartKunde.aspx?SC=42
        // leaves just the server root.
        String serverUrl = location.substring(0, location.lastIndexOf("/"));

        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + "/WebService.asmx/RegisterDevice").openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(location));
        conn.setRequestProperty("User-Agent", MeinMainView.Main.user_agent_full);
        conn.setDoOutput(true);
        JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
        jsonWriter.beginObject();
        jsonWriter.name("token").value(token);
        jsonWriter.endObject();
        jsonWriter.close();
        conn.getResponseCode();
        conn.disconnect();
    }
}
