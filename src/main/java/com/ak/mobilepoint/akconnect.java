/*
 * Keeps the call mode's settings in the default shared preferences and builds page URLs from them.
 * It holds at most one TCP link to the call server at ipaddress and serverport. Callers change
 * fields through the setters, store them with save() and apply them with ConnectToAK(). A message
 * on the current link raises the call notification. A broken link is retried after five seconds
 * once a message has ever arrived; otherwise cannot_connect is set and the settings screen
 * reopens. The instance lock decides which link is current.
 */
package com.ak.mobilepoint;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ak.meinTRAINMain.MeinMainView;

/**
 * The call mode's connection: the stored settings, the URLs built from them and the TCP link
 * to the call server, whose messages become call notifications.
 */
public class akconnect {

    /**
     * When not empty, this full page URL replaces address and port, and no TCP link is opened.
     */
    public String urlonly = "";
    public String ipaddress = "";
    public String port = "2304";
    public int serverport = 8003;
    /**
     * Turned on and stored at the first message. From then on a broken link is retried instead of
     * sending the user to the settings.
     */
    public boolean trynewconnect = false;
    public String myMac = "";

    private Tcpclient client = null;
    /**
     * The "ip:serverport" of the current link, used to skip reconnecting to the same target.
     */
    private String linkedTo = "";

    public akconnect() {
        WifiManager wifi = (WifiManager) MeinMainView.Main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Read once at construction, so MeinMainView.Main must already exist.
        myMac = wifi.getConnectionInfo().getMacAddress();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MeinMainView.Main);
    }

    public boolean load() {
        SharedPreferences prefs = prefs();
        urlonly = prefs.getString("urlonly", "");
        ipaddress = prefs.getString("ipaddress", "");
        port = prefs.getString("port", "2304");
        serverport = prefs.getInt("serverport", 8003);
        trynewconnect = prefs.getBoolean("trynewconnect", false);
        // True when a URL or an address was stored, i.e. the settings were filled in before.
        return !urlonly.equals("") || !ipaddress.equals("");
    }

    public void save() {
        prefs().edit()
                .putString("urlonly", urlonly)
                .putString("ipaddress", ipaddress)
                .putString("port", port)
                .putInt("serverport", serverport)
                .putBoolean("trynewconnect", trynewconnect)
                .commit();
    }

    public String getUrl() {
        if (!urlonly.equals("")) return urlonly;
        // With address localhost and the default port this gives the Default.aspx page on
        // localhost:2304.
        return "http://" + ipaddress + ":" + port + "/Default.aspx";
    }

    public String getUrl(String page) {
        String url = getUrl();
        int slash = url.lastIndexOf('/');
        // Replaces the last path segment with page unless the only slash left is the scheme's
        // "//". So Default.aspx on localhost:2304 becomes KundenCalls.aspx there, while a bare
        // host just gets "/" and the page appended.
        return (slash > url.indexOf("//") + 1 ? url.substring(0, slash) : url) + "/" + page;
    }

    public void setServerport(String serverport) {
        try {
            this.serverport = Integer.parseInt(serverport.trim());
        } catch (NumberFormatException e) {
            // Blank or non-numeric text falls back to the default 8003.
            this.serverport = 8003;
        }
    }

    public void setIPandPort(String ipport) {
        int colon = ipport.lastIndexOf(':');
        urlonly = "";
        // Splits at the last colon, so "localhost:2304" gives address localhost and port 2304.
        // Text without a colon keeps port 2304. Setting an address always clears urlonly.
        ipaddress = colon < 0 ? ipport : ipport.substring(0, colon);
        port = colon < 0 ? "2304" : ipport.substring(colon + 1);
    }

    // Keeps the one link while the stored target is the linked one; new settings end the old link
    // and, unless only a URL is set, open one to the new target.
    public synchronized void ConnectToAK() {
        String target = ipaddress + ":" + serverport;
        if (client != null && urlonly.equals("") && target.equals(linkedTo)) return;
        if (client != null) client.stopClient();
        client = null;
        // A URL-only setup or an empty address ends here with no link open.
        if (ipaddress.equals("") || !urlonly.equals("")) return;
        linkedTo = target;
        client = new Link().tcp;
        client.startClient();
    }

    // The listener of one link: once its link is no longer the current one, its messages and its
    // break are dropped.
    private class Link implements Tcpclient.OnMessageReceived {
        final Tcpclient tcp = new Tcpclient(ipaddress, serverport, this);

        @Override
        public void messageReceived(String message) {
            synchronized (akconnect.this) {
                // Checked under the lock ConnectToAK holds, so a message racing with a reconnect
                // is dropped once its link has been replaced.
                if (client != tcp) return;
            }
            MeinMainView.setNotification(MeinMainView.Main, MeinMainView.CallTitle, MeinMainView.CallText, 0, 0, "");
            if (!trynewconnect) {
                trynewconnect = true;
                save();
            }
        }

        @Override
        public void tcpbreak() {
            synchronized (akconnect.this) {
                if (client != tcp) return;
                // Clearing client here makes the retried ConnectToAK open a fresh link instead of
                // returning early.
                client = null;
            }
            if (trynewconnect) {
                // The retry runs on the main looper and goes through ConnectToAK, so settings
                // changed in the meantime decide the target.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConnectToAK();
                    }
                }, 5000);
            } else {
                // Read by the settings screen, which shows its cannot-connect message once.
                SettingActivity.cannot_connect = true;
                MeinMainView.Main.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MeinMainView.Main.openSettings();
                    }
                });
            }
        }
    }
}
