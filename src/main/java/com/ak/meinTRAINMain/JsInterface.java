/*
 * Bridges page JavaScript to the hosting MeinMainView activity. Each bridge method reads state
 * from the activity, its static connection object or default shared preferences, or starts an
 * Android action such as a camera intent, a dialog or a scanner fragment. Results reach the page
 * as return values or as javascript: URLs loaded into Main. Camera actions request the permission
 * and return when it is missing, using request codes the activity defines. The QR scanner needs
 * con_prep_scanqr before con_show_scanqr, since showing hands scanFragBundle to the new fragment.
 */
package com.ak.meinTRAINMain;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// JavaScript interface exposed to the WebView.
public class JsInterface {
    /**
     * Starts at -1. Within this class only con_gethardware reads it, and nothing here writes it.
     */
    public static int hardwareid = -1;
    /**
     * Set by createImageFile to each newly created image file. A failed creation leaves the
     * previous value in place, because the catch does not clear it.
     */
    public static File mCurrentPhotoFile;
    /**
     * The activity every call goes through: it is the context for dialogs, intents and
     * preferences, and the WebView target of every loadUrl callback.
     */
    MeinMainView Main;
    /**
     * The activity's default preferences. The server ip and url are kept under the keys
     * con_getserverip and con_getserverurl.
     */
    private SharedPreferences settings;

    public JsInterface(MeinMainView MeinMain) {
        Main = MeinMain;
        settings = PreferenceManager.getDefaultSharedPreferences(Main);
    }

    // This function is called from the WebView.
    @android.webkit.JavascriptInterface
    public String getFileString() {
        return Main.fileString;
    }

    // Get the current MAC address.
    @android.webkit.JavascriptInterface
    public String getMAC() {
        // If reading myConnection throws, for example because it is null, the exception is
        // swallowed and "undefined" is returned.
        String mymac = "undefined";
        try {
            mymac = MeinMainView.myConnection.myMac;
        } catch (Exception e) {
        }
        return mymac;
    }

    // Get the current IP address.
    @android.webkit.JavascriptInterface
    public String getIP() {
        return MeinMainView.myConnection.ipaddress;
    }

    @SuppressLint("SimpleDateFormat")
    private File createImageFile() {
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = new File(Main.getFilesDir().getAbsolutePath() + "/images/");
            // mkdirs creates the folder on first use, since createTempFile fails in a missing
            // directory. Its false result when the folder already exists is ignored.
            storageDir.mkdirs();
            mCurrentPhotoFile = File.createTempFile(imageFileName, ".jpg", storageDir);
            return mCurrentPhotoFile;
        } catch (Throwable t) {
            // On any failure the full stack trace is sent through sendClientInfo and null is
            // returned, which getPhoto treats as "no photo".
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            MeinMainView.sendClientInfo("Error creating img file for camera!!!: " + t.getMessage() + "\n" + sw.toString());
        }
        return null;
    }

    @android.webkit.JavascriptInterface
    public void getPhoto() {
        // On API 23 and later, a missing CAMERA grant only opens the permission dialog and ends
        // the call. The request code REQUEST_IMAGE_CAPTURE lets the permission result be matched
        // to the photo action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Main.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(Main, new String[]{Manifest.permission.CAMERA}, MeinMainView.REQUEST_IMAGE_CAPTURE);
                return;
            }
        }
        Intent getPhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Resolving the intent shows whether any camera app exists. Its component is also needed
        // to grant that app access to the URI.
        ComponentName cn = getPhotoIntent.resolveActivity(Main.getPackageManager());
        File file = createImageFile();
        // without a camera app or an image file, no photo can be taken
        if (cn == null || file == null) return;
        // The file is exposed as a content URI from the provider whose authority is the package
        // name plus ".fileprovider", because a camera app cannot write into this app's private
        // files directory by path.
        Uri imageUri = FileProvider.getUriForFile(Main, Main.getApplicationContext().getPackageName() + ".fileprovider", file);
        getPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        getPhotoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The explicit grant to the resolved package adds to the intent flags, so the camera app
        // can write the image to the URI.
        Main.grantUriPermission(cn.getPackageName(), imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Main.startActivityForResult(getPhotoIntent, MeinMainView.REQUEST_IMAGE_CAPTURE);
    }

    @android.webkit.JavascriptInterface
    public void getVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Main.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(Main, new String[]{Manifest.permission.CAMERA}, MeinMainView.REQUEST_VIDEO_CAPTURE);
                return;
            }
        }
        // No output URI is supplied, so the camera app decides where the video is stored. The
        // result comes back to the activity under REQUEST_VIDEO_CAPTURE.
        Intent getVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        Main.startActivityForResult(getVideoIntent, MeinMainView.REQUEST_VIDEO_CAPTURE);
    }

    @android.webkit.JavascriptInterface
    public void chooseFile() {
        Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
        chooseFile.setType("*/*");
        chooseFile = Intent.createChooser(chooseFile, Main.getString(R.string.chooseFile));
        Main.startActivityForResult(chooseFile, MeinMainView.REQUEST_CHOOSE_FILE);
    }

    @android.webkit.JavascriptInterface
    public void getFile() {
        // The photo and video buttons are added only when an app resolves for that action. Each
        // button calls the matching method above and then closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(Main);
        Intent TakePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (TakePhotoIntent.resolveActivity(Main.getPackageManager()) != null) {
            builder.setPositiveButton(Main.getString(R.string.takePhoto), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getPhoto();
                    dialog.cancel();
                }
            }
            );
        }
        Intent TakeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (TakeVideoIntent.resolveActivity(Main.getPackageManager()) != null) {
            builder.setNeutralButton(Main.getString(R.string.recordVideo), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getVideo();
                    dialog.cancel();
                }
            }
            );
        }
        // File choice sits on the negative button and is always added, so it remains the one
        // option on devices with no camera app.
        builder.setNegativeButton(Main.getString(R.string.chooseFile), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                chooseFile();
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Load the config site.
    // This function is called from the WebView.
    @android.webkit.JavascriptInterface
    public void changeConfig() {
        // as6gym has no config page and returns at once. as6trainer and as6user open the bundled
        // settings.html.
        if (Main.appKind.equals("as6gym")) {
            return;
        }

        if (Main.appKind.equals("as6trainer") || Main.appKind.equals("as6user")) {
            Main.loadUrl("file:///android_asset/settings.html");
            return;
        }

        // For other kinds, MOP builds open native settings. Otherwise MainConfig is loaded, with
        // any stored shortcut as the V parameter; for example, shortcut "abc" gives
        // MainConfig?V=abc.
        if(MeinMainView.isMOP) {
            Main.openSettings();
        } else {
            String shortcut = Main.getShortcut();
            if ("".equals(shortcut)) {
                Main.loadUrl(Main.MainConfig);
            } else {
                Main.loadUrl(Main.MainConfig + "?V=" + shortcut);
            }

        }

    }

    // Get the device name.
    // This function is called from the WebView.
    // Example: Samsung - SM-G531F
    @android.webkit.JavascriptInterface
    public String getDeviceName() {
        String devicename = "undefined";
        try {
            devicename = Build.MANUFACTURER + " - " + Build.MODEL;
        } catch (Exception ignored) {
        }
        return devicename;
    }

    @android.webkit.JavascriptInterface
    public void ExitApp() {
        // The static exit flag is set before finish, so it is already true when the activity's
        // shutdown callbacks run.
        MeinMainView.exit = true;
        Main.finish();
    }

    // Handle the alert dialog.
    // A dialog with an "OK" PositiveButton.
    // This function is called from the WebView.
    @android.webkit.JavascriptInterface
    public void alert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Main);
        // Because the dialog is not cancelable, back presses and outside taps do not close it; OK
        // is the only way out, and the page gets no callback.
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Handle the confirm dialog.
    // Has two buttons.
    @android.webkit.JavascriptInterface
    public void confirm(String title, String msg, String option1, final String callback1, String option2, final String callback2) {
        // Each button runs its callback string as JavaScript in Main's page. For example,
        // callback1 "onYes()" loads javascript:onYes(). An empty callback makes that button only
        // close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(Main);
        builder.setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(option1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (!callback1.equals("")) {
                            Main.runOnUiThread(new Runnable() {
                                public void run() {
                                    Main.loadUrl("javascript:" + callback1);
                                }
                            });
                        }
                        dialog.cancel();
                    }
                })
                .setNegativeButton(option2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (!callback2.equals("")) {
                            Main.runOnUiThread(new Runnable() {
                                public void run() {
                                    Main.loadUrl("javascript:" + callback2);
                                }
                            });
                        }
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @android.webkit.JavascriptInterface
    public void setNotification(String title, String msg, int collaps_num, int actionid, String action) {
        // Forwards to the same static MeinMainView.setNotification that MyFcmListenerService uses,
        // so page-made and push notifications follow one path.
        MeinMainView.setNotification(Main, title, msg, collaps_num, actionid, action);
    }

    // Handle the vibration.
    // This function is called from the WebView.
    @android.webkit.JavascriptInterface
    public void vibrate() {
        // Two 500 ms vibrations are started 100 ms apart. The sleep blocks only the bridge thread
        // the call arrives on. Any failure, such as a null vibrator service, is ignored.
        try {
            Vibrator v = (Vibrator) Main.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
            Thread.sleep(100);
            v.vibrate(500);
        } catch (Exception ignored) {
        }
    }

    @android.webkit.JavascriptInterface
    public void saveShortcut(String kind) {
        try {
            FileOutputStream outputStream;
            // MODE_PRIVATE truncates the file, so Main.FILENAMESC holds only the last kind saved.
            // Failures only print a stack trace.
            outputStream = Main.openFileOutput(Main.FILENAMESC, Context.MODE_PRIVATE);
            PrintWriter pw = new PrintWriter(outputStream);
            pw.print(kind);
            pw.flush();
            pw.close();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @android.webkit.JavascriptInterface
    public String getVersion() {
        // Returns versionName, or "" if the package lookup fails. con_getversion repeats this same
        // logic.
        String version = null;
        try {
            PackageInfo pInfo = Main.getPackageManager().getPackageInfo(Main.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }
        return version;
    }

    @android.webkit.JavascriptInterface
    public String getStoreURL() {
        return "https://play.google.com/store/apps/details?id=" + Main.getApplicationContext().getPackageName() + "&!EXTERNAL";
    }

    @android.webkit.JavascriptInterface
    public void activateScreenStayOn() {
        // activateScreenStayOn and con_disable_displaytimeout are aliases, as are
        // deactivateScreenStayOn and con_enable_displaytimeout.
        con_disable_displaytimeout();
    }

    @android.webkit.JavascriptInterface
    public void con_disable_displaytimeout() {
        // Window flags must be changed on the UI thread, while bridge calls arrive on another
        // thread; hence runOnUiThread.
        Main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Main.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void deactivateScreenStayOn() {
        con_enable_displaytimeout();
    }

    @android.webkit.JavascriptInterface
    public void con_enable_displaytimeout() {
        // Clearing FLAG_KEEP_SCREEN_ON returns the window to the system display timeout. Like
        // setting it, this must happen on the UI thread.
        Main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Main.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    @android.webkit.JavascriptInterface
    public int getAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    @android.webkit.JavascriptInterface
    public String getDebug() {
        String debug = "";
        debug += "DeviceName: " + getDeviceName() + "\n";
        debug += "Android Version: " + getAndroidApiVersion() + "\n";
        debug += "App Version: " + getVersion() + "\n";
        if(MeinMainView.isMOP && MeinMainView.myConnection != null) {
            debug += "Urlonly: " + MeinMainView.myConnection.urlonly + "\n";
            debug += "IP: " + MeinMainView.myConnection.ipaddress + "\n";
            debug += "Port: " + MeinMainView.myConnection.port + "\n";
        } else {
            debug += "Location: " + Main.getLocation() + "\n";
        }
        final String SEPARATOR = "\n";
        String Logcat;
        try {
            // -d dumps the buffer and exits, so readLine reaches end of stream instead of
            // following new output. *:V with -v long gives every tag at verbose level in
            // multi-line form.
            Process process = Runtime.getRuntime().exec("logcat -d -v long *:V");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line).append(SEPARATOR);
            }
            bufferedReader.close();
            process.destroy();
            Logcat = "Logcat: " + log.toString();
        } catch (IOException e) {
            // A failed exec is reported inside the text instead of thrown, so the device part of
            // the report still reaches the caller.
            Logcat = "Logcat failed: " + e.toString();
        }

        debug += Logcat;
        return debug;
    }

    @android.webkit.JavascriptInterface
    public void sendDebug() {
        // The whole report, logcat included, goes to sendClientInfo in one string.
        MeinMainView.sendClientInfo(getDebug());
    }

    @android.webkit.JavascriptInterface
    public void check_camera_permission() {
        // Below API 23 permissions are granted at install, so granted is true there. The answer
        // goes back as check_camera_permission_callback(true) or (false) in the page, not as a
        // return value.
        boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Main.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        Main.loadUrl("javascript:(function() { check_camera_permission_callback(" + granted + "); })()");
    }

    @android.webkit.JavascriptInterface
    public void saveLocation(String locCordinates) {
    }

    @android.webkit.JavascriptInterface
    public void con_nw_set(String ip, String subnetmask, String geteway) {

    }

    @android.webkit.JavascriptInterface
    public void con_nw_setdhcp() {

    }

    @android.webkit.JavascriptInterface
    public String con_nw_getsubnet() {
        return "";
    }

    @android.webkit.JavascriptInterface
    public String con_nw_getgateway() {
        return "";
    }


    @android.webkit.JavascriptInterface
    public void con_reboot() {

    }

    @android.webkit.JavascriptInterface
    public void con_settime(String year, String month, String day, String strHour, String strMin, String strSec) {

    }

    @android.webkit.JavascriptInterface
    public void con_poti1_getraw() {

    }

    @android.webkit.JavascriptInterface
    public void con_poti1_setrange(int pon0, int ponm) {

    }

    @android.webkit.JavascriptInterface
    public void con_poti1_getperc() {

    }

    @android.webkit.JavascriptInterface
    public void con_poti1_setubconfig(String onbwdth) {

    }

    @android.webkit.JavascriptInterface
    public void con_poti1_setgeconfig(String gwdth) {

    }

    @android.webkit.JavascriptInterface
    public void con_poti1_setwomode(boolean enabled) {

    }

    @android.webkit.JavascriptInterface
    public void con_poti1_getdir() {

    }

    @android.webkit.JavascriptInterface
    public void con_poti1_getp0byn0(int pon0, int ponm) {

    }

    @android.webkit.JavascriptInterface
    public void con_poti1_getgewidx() {
    }

    @android.webkit.JavascriptInterface
    public void con_poti1_getn0byp0(int pon0, int ponm) {
    }

    @android.webkit.JavascriptInterface
    public void con_poti1_getn0() {
    }

    @android.webkit.JavascriptInterface
    public void con_poti_start() {
    }


    @android.webkit.JavascriptInterface
    public void con_rfid_getnum() {
    }

    @android.webkit.JavascriptInterface
    synchronized public int con_gethardware() {
        return hardwareid;
    }

    @android.webkit.JavascriptInterface
    public boolean con_nw_getcabled() {
        return true;
    }

    @android.webkit.JavascriptInterface
    public boolean con_nw_getdhcp() {
        return true;
    }

    @android.webkit.JavascriptInterface
    public void con_nw_save() {
    }

    @android.webkit.JavascriptInterface
    public void close() {
    }

    @android.webkit.JavascriptInterface
    public String con_getversion() {
        String version = null;
        try {
            PackageInfo pInfo = Main.getPackageManager().getPackageInfo(Main.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }
        return version;
    }

    @android.webkit.JavascriptInterface
    public String con_nw_getmac() {
        try {
            // Only the interface named wlan0 counts, compared case-insensitively. A missing wlan0,
            // a null hardware address or an exception during enumeration all give "".
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac==null)
                    continue;

                StringBuilder buf = new StringBuilder();
                // %02X prints a byte as two upper-case unsigned hex digits, so bytes 0x0A and -1
                // give "0A:FF:" before the trailing colon is removed.
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) { } // for now eat exceptions
        return "";
    }

    @android.webkit.JavascriptInterface
    public String con_getdeviceid() {
        String str = Settings.Secure.getString(Main.getContentResolver(), Settings.Secure.ANDROID_ID); // 16 hex digits
        StringBuilder sb = new StringBuilder();
        // An id longer than 16 characters gives a negative count, so the loop adds nothing and the
        // id is returned unchanged. A 15-character id gains one leading 0.
        int upTo = 16 - str.length();
        while (upTo-- > 0) sb.append('0'); // left pad to 16 hex digits
        sb.append(str);
        return sb.toString();
    }


    @android.webkit.JavascriptInterface
    public String con_getserverip() {
        if (Main.appKind.equals("as6gym")) {
            String ipRegex = "https?://(.*?):";
            Pattern ipPattern = Pattern.compile(ipRegex);
            Matcher ipMatcher = ipPattern.matcher(Main.MainURL);
            if (ipMatcher.find()) {
                return ipMatcher.group(1);
            } else {
                return "";
            }
        } else {
            // Non-gym kinds read the value stored by con_setserverip, defaulting to "".
            return settings.getString("con_getserverip","");
        }
    }

    @android.webkit.JavascriptInterface
    public void con_setserverip(String serverip) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("con_getserverip", serverip);
        // commit writes synchronously, so a following read sees the new value.
        editor.commit();
    }

    @android.webkit.JavascriptInterface
    public String con_getserverurl() {
        // For as6gym the live MainURL is returned, not the stored preference. con_setserverurl
        // still writes the preference for as6gym but does not copy it into MainURL, so the two can
        // differ.
        if (Main.appKind.equals("as6gym")) {
            return Main.MainURL;
        } else {
            return settings.getString("con_getserverurl","");
        }
    }

    @android.webkit.JavascriptInterface
    public void con_setserverurl(String serverurl) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("con_getserverurl", serverurl);
        editor.commit();
        // set main url as well
        if (Main.appKind.equals("as6trainer") || Main.appKind.equals("as6user")) {
            Main.MainURL = serverurl;
        }
    }

    @android.webkit.JavascriptInterface
    public String con_getapppath() {
       return MeinMainView.getPathForAppType(Main.appKind);
    }

    @android.webkit.JavascriptInterface
    public String con_nw_getip() {
        // Returns the first non-loopback address in enumeration order, from any interface. A
        // string without ':' is taken as IPv4. IPv6 loses its %zone suffix and is upper-cased; for
        // example, fe80::1%wlan0 gives FE80::1.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':')<0;
                        if (isIPv4) {
                             return sAddr;
                        } else {
                            int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                            sAddr = delim<0 ? sAddr : sAddr.substring(0, delim);
                            return sAddr.toUpperCase();
                        }
                    }
                }
            }
        } catch (Exception ex) { } // for now eat exceptions
        return "";
    }


    @android.webkit.JavascriptInterface
    public void setNotitimer(String msg, int timerid) {
        // do nothing here

    }

    @android.webkit.JavascriptInterface
    public void con_prep_scanqr(String de_MSG, float de_LSMarginTop, float de_LSMarginBottom, float de_PMMarginTop, float de_PMMarginBottom, String strBgColor) {
        // store stuff for later use by the scan fragment
        Main.scanFragBundle = new Bundle();

        Main.scanFragBundle.putString("infoText", de_MSG);

        Main.scanFragBundle.putFloat("lsMarginTop", de_LSMarginTop);
        Main.scanFragBundle.putFloat("lsMarginBottom", de_LSMarginBottom);
        Main.scanFragBundle.putFloat("pmMarginTop", de_PMMarginTop);
        Main.scanFragBundle.putFloat("pmMarginBottom", de_PMMarginBottom);
        Main.scanFragBundle.putString("bgColor", strBgColor);

    }
    @android.webkit.JavascriptInterface
    public boolean con_can_toggle_scanqr_flash() {
        return Main.hasCameraFlash();
    }
    @android.webkit.JavascriptInterface
    public void con_toggle_scanqr_flash() {
        // Reading scanFrag once into a local means a clear by HideQRScanBackground between the
        // null check and the call cannot cause a null dereference.
        ScanFragment scanFrag = Main.scanFrag;
        if (scanFrag == null) return;
        scanFrag.toggleFlash();
    }
    @android.webkit.JavascriptInterface
    public void con_show_scanqr() {
        final FrameLayout fl = Main.findViewById(R.id.scan_placeholder);
        // Nothing happens while the placeholder is already visible, so repeated calls do not stack
        // scanner fragments.
        if (fl.getVisibility() != View.VISIBLE) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(Main.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // permission is not granted yet, ask for it
                    ActivityCompat.requestPermissions(Main, new String[]{android.Manifest.permission.CAMERA}, MeinMainView.REQUEST_QR_SCAN);
                    return;
                }
            }
            // The new fragment is stored on Main before the transaction, so
            // con_toggle_scanqr_flash and the hide task can reach it.
            Main.scanFrag = new ScanFragment();
            Main.scanFrag.setArguments(Main.scanFragBundle);

            Main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentManager fm = Main.getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.scan_placeholder, Main.scanFrag);
                    transaction.commit();
                    // Running pending transactions right away makes the fragment already added
                    // when updateQrScannerLayout runs and the page is told qrScanActive(true).
                    fm.executePendingTransactions();
                    Main.updateQrScannerLayout();
                    Main.loadUrl("javascript:(function() { window.qrScanActive(true); })()");
                }
            });
        }
    }

    @android.webkit.JavascriptInterface
    public void con_hide_scanqr() {
        final FrameLayout fl = Main.findViewById(R.id.scan_placeholder);
        // Only acts while the placeholder is visible. Hiding and notifying the page run on the UI
        // thread, while stopping the camera is left to a background task kept in
        // Main.stopQRScanner.
        if (fl.getVisibility() == View.VISIBLE) {
            Main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Main.hideQrScanner();
                    Main.loadUrl("javascript:(function() { window.qrScanActive(false); })()");

                }
            });
            // The task is constructed here, so its scanFrag field captures the fragment current at
            // this call.
            Main.stopQRScanner = new HideQRScanBackground().execute();
        }
    }

    /**
     * doInBackground always returns null, so the Long result carries nothing. Its parameters are
     * not used.
     */
    public class HideQRScanBackground extends AsyncTask<String, Integer, Long> {
        // the scanner being hidden, not one that the page shows after
        final ScanFragment scanFrag = Main.scanFrag;

        @Override
        protected Long doInBackground(String... strings) {
            // Stop the barcode scanner off the UI thread
            scanFrag.barcodeCapture.onPause();
            scanFrag.barcodeCapture.stopScanning();
            // The identity check leaves Main.scanFrag untouched if con_show_scanqr has installed a
            // new fragment meanwhile.
            if (Main.scanFrag == scanFrag) Main.scanFrag = null;
            return null;
        }

    }

}
