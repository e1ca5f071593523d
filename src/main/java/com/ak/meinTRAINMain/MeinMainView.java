/*
 * Runs the app's single full-screen activity, which hosts a WebView and connects it to native
 * features: file picking, photo and video capture, QR scanning, downloads, notifications and crash
 * reporting. onCreate installs a crash handler and requests permissions. onPostCreate configures
 * the WebView and calls startup, which picks a start URL by appKind and isMOP and loads it.
 * Notification taps come back through onNewIntent into the same startup path. Results of native
 * requests arrive in onActivityResult or onRequestPermissionsResult and reach the page as calls to
 * window functions through javascript: URLs. Two static handler threads keep network work off the
 * UI thread, and the static Main reference lets static methods reach the live activity.
 */
package com.ak.meinTRAINMain;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.JsonWriter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ak.meinTRAINMain.util.SystemUiHider;
import com.ak.mobilepoint.SettingActivity;
import com.ak.mobilepoint.akconnect;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class MeinMainView extends FragmentActivity {
    /**
     * Name of the private internal file that saveCheckURL writes and getCheckURL reads back.
     */
    public static String FILENAMECURL = "checkurl";
    /**
     * Makes the next onResume finish the activity; onResume clears it first, so one setting causes
     * exactly one finish.
     */
    public static boolean exit = false;
    public static int slowSeconds = 5;
    public static int timeoutSeconds = 30;
    public String fileString;
    /**
     * Set to the current activity in onCreate. Static methods such as sendClientInfo, and the
     * download and QR layout code, reach the activity only through it, so it is null before the
     * first onCreate.
     */
    public static MeinMainView Main = null;
    /**
     * Non-null while the QR scanner fragment is in use; updateQrScannerLayout returns early when
     * it is null and reads its colours and margins from scanFragBundle.
     */
    ScanFragment scanFrag = null;
    Bundle scanFragBundle = null;
    AsyncTask stopQRScanner = null;
    /**
     * Holds the URL while WRITE_EXTERNAL_STORAGE is being requested, so onRequestPermissionsResult
     * can restart downloadFile with it after a grant.
     */
    public String downloadUrl;

    /**
     * Static, so networkProblem shows at most one error dialog at a time; each dialog button
     * clears it again.
     */
    public static boolean networkProblemPopupOpen = false;
    /**
     * Connection data used on the MOP path. startupMOP creates it lazily, and onActivityResult
     * stores the settings screen's result into it.
     */
    public static akconnect myConnection = null;

    /**
     * Private internal files: LOGFILE grows through Log, FILENAMESC holds the shortcut read by
     * getShortcut, and FILENAMELOC holds the location written by saveLocation and read by
     * getLocation.
     */
    public String LOGFILE = "log.txt";
    public String FILENAMESC = "shortcut";
    public String FILENAMELOC = "extlocation";

    /**
     * Both threads are started in the static block near the end of the class, so these handlers
     * exist before any instance runs. onPause removes every pending task on checkConnection.
     */
    static HandlerThread checkConnectionThread = new HandlerThread("checkConnection");
    static Handler checkConnection;

    /**
     * A single looper thread, so posted tasks run one at a time in posting order; the crash
     * handler relies on this so that its report is sent before the app ends.
     */
    static HandlerThread backgroundWorkerThread = new HandlerThread("backgroundWorker");
    static Handler backgroundWorker;
    // The system's handler, which ends the app after a crash; the app's crash handler hands on to it.
    public static Thread.UncaughtExceptionHandler systemCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
    public static boolean isMOP = false;

    /**
     * The instance registered with the WebView under two JavaScript names; permission grants
     * re-run its actions through this reference.
     */
    public JsInterface jsInterface;
    /**
     * user_agent is the base string. user_agent_full adds "/" and the app version, and background
     * HTTP requests send it too so they look like the WebView's own requests.
     */
    public String user_agent;
    public String user_agent_full;

    /**
     * Request codes shared by startActivityForResult, requestPermissions and both result
     * callbacks. REQUEST_PERMISSION_AT_STARTUP has no case of its own, so a denial under it only
     * shows the generic dialog.
     */
    public static final int REQUEST_SETTINGS = 0;
    public static final int REQUEST_CHOOSE_FILE = 1;
    public static final int REQUEST_QR_SCAN = 2;
    public static final int REQUEST_IMAGE_CAPTURE = 3;
    public static final int REQUEST_VIDEO_CAPTURE = 4;
    public static final int REQUEST_PERMISSION_AT_STARTUP = 6;
    public static final int REQUEST_DOWNLOAD = 7;

    public static String CallText = "A customer is calling!";
    public static String CallTitle = "TRAINERCALL";

    /**
     * Request code passed to the Play services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // Flags passed to the SystemUiHider
    private static final int HIDER_FLAGS = 6;

    // A delayed hide
    Handler mHideHandler = new Handler();

    // run if activity is CREATED
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide default handler for all later uncaught exceptions.
        // systemCrashHandler was captured at class loading, so creating the activity again never
        // wraps the app's own handler in itself.
        Thread.setDefaultUncaughtExceptionHandler( new java.lang.Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The full stack trace is printed into a string so that it can travel in the
                // report text.
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
                // sendClientInfo only queues the upload on backgroundWorker. The system handler is
                // queued after it on the same single thread, so it runs only once the report
                // request has finished or failed.
                sendClientInfo("Crash!!!: " + e.getMessage() + "\n" + stringWriter.toString());
                // once the report is sent, the system's handler ends the app as after any crash
                backgroundWorker.post(new Runnable() {
                    @Override
                    public void run() {
                        if (systemCrashHandler != null) systemCrashHandler.uncaughtException(t, e);
                    }
                });
            }
        });

        setContentView(R.layout.activity_mein_main_view);
        // Set Activity reference
        Main = this;

        // Use the SystemUiHider class to hide the system UI's
        mSystemUiHider = SystemUiHider.getInstance(this, findViewById(R.id.webView1),
                HIDER_FLAGS);

        // get a reference to the splash screen image
        splash = findViewById(R.id.Splash);
        // prepare the slow-internet-Message
        slowInternet = new ProgressDialog(this);
        // The dialog is built here but kept hidden until other code shows it when loading is slow;
        // setCancelable(false) keeps the user from dismissing it.
        slowInternet.setMessage(getString(R.string.slowInternet));
        slowInternet.setIndeterminate(true);
        slowInternet.setCancelable(false);
        slowInternet.dismiss();

        // When Play services cannot be fixed by the user, this finishes the activity; the
        // permission requests below still run.
        checkPlayServices();
        // Runtime permission checks exist only from API 23 on. Each missing permission is
        // requested on its own under REQUEST_PERMISSION_AT_STARTUP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Here, thisActivity is the current activity
            if (checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, REQUEST_PERMISSION_AT_STARTUP);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, REQUEST_PERMISSION_AT_STARTUP);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_WIFI_STATE}, REQUEST_PERMISSION_AT_STARTUP);
            }
            if (checkSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED}, REQUEST_PERMISSION_AT_STARTUP);
            }
            if (checkSelfPermission(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WAKE_LOCK}, REQUEST_PERMISSION_AT_STARTUP);
            }
            if (checkSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.VIBRATE}, REQUEST_PERMISSION_AT_STARTUP);
            }
        }
    }

    //Get the status bar height for different devices.
    public int getStatusBarHeight() {
        // Returns 0 when the platform has no status_bar_height dimension, so updateQrScannerLayout
        // then divides the full screen height.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public boolean hasCameraFlash() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    protected void onResume() {
        // onPostCreate runs before the first onResume, so myWebView is already set here.
        super.onResume();
        // Set user agent on every resume as it may get reset
        myWebView.getSettings().setUserAgentString(user_agent_full);
        // exit finishes the activity once; the page's onresume call below still runs after
        // finish().
        if (exit) {
            exit=false;
            finish();
        }
        // call the Javascript method - we can assume it is present, no harm anyway
        loadUrl("javascript:(function() { window.onresume(); })()");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // If the QR-Scanner is open, adapt its layout to the new orientation.
        updateQrScannerLayout();
    }

    /**
     * Lays out the scanner in two passes. First it sizes the placeholder from the screen size and
     * the dp margins in scanFragBundle, multiplied by the display density. Once that layout has
     * been applied, it sizes the camera frame to the preview's aspect ratio.
     */
    public void updateQrScannerLayout() {
        if (scanFrag == null) return;

        // The capture is paused while its container changes size and resumed afterwards, so the
        // camera restarts with the new layout.
        scanFrag.barcodeCapture.onPause();

        scanFrag.getView().setBackgroundColor(Color.parseColor(scanFragBundle.getString("bgColor")));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        Main.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int h = displaymetrics.heightPixels;
        int w = displaymetrics.widthPixels;

        FrameLayout placeholder = Main.findViewById(R.id.scan_placeholder);
        ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams)placeholder.getLayoutParams();
        ViewGroup.LayoutParams lp = placeholder.getLayoutParams();

        // In landscape the placeholder takes a third of the width and the full height, e.g.
        // 640x1080 on a 1920x1080 screen. In portrait it takes the full width and a third of the
        // height left below the status bar, e.g. (1920 - 72) / 3 = 616 on a 1080x1920 screen with
        // a 72-pixel bar.
        if (Main.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            marginLp.setMargins(0, (int)(scanFragBundle.getFloat("lsMarginTop") * displaymetrics.density), 0, (int)(scanFragBundle.getFloat("lsMarginBottom") * displaymetrics.density));
            placeholder.setLayoutParams(marginLp);
            lp.width = w/3;
            lp.height = h;
        } else { // Portrait mode
            marginLp.setMargins(0, (int)(scanFragBundle.getFloat("pmMarginTop") * displaymetrics.density), 0, (int)(scanFragBundle.getFloat("pmMarginBottom") * displaymetrics.density));
            placeholder.setLayoutParams(marginLp);
            lp.width = w;
            lp.height = (h - Main.getStatusBarHeight())/3;
        }

        scanFrag.barcodeCapture.onResume();

        // Posting delays the camera sizing until the new placeholder layout is in effect and the
        // resumed camera reports its preview size.
        placeholder.post(new Runnable() {
            @Override
            public void run() {
                Camera.Size ps = Main.scanFrag.barcodeCapture.retrieveCamera().getParameters().getPreviewSize();
                // For example, a 1280x720 preview gives a ratio of about 1.78.
                float previewRatio = (float)ps.width / ps.height;

                FrameLayout placeholder = Main.findViewById(R.id.scan_placeholder);
                FrameLayout fl = Main.findViewById(R.id.flScanner);
                ViewGroup.LayoutParams camlp = fl.getLayoutParams();

                camlp.width = placeholder.getLayoutParams().width;
                // The height follows the placeholder width: 1080 / 1.78 gives about 607 pixels. In
                // portrait that is raised to the 616-pixel placeholder so no gap is left; in
                // landscape the frame keeps the preview ratio.
                camlp.height = (int)(camlp.width / previewRatio);

                if (camlp.height < placeholder.getLayoutParams().height
                    && Main.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    // in portrait mode, fill at least the placeholder
                    camlp.height = placeholder.getLayoutParams().height;
                }
                fl.setLayoutParams(camlp);
            }
        });

        // The placeholder becomes visible only after its size has been set.
        placeholder.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the placeholder; it does not change scanFrag or the camera.
     */
    public void hideQrScanner() {
        FrameLayout placeholder = Main.findViewById(R.id.scan_placeholder);
        placeholder.setVisibility(View.GONE);
    }

    // Sends client information (e.g. crash reports) to the server's web service in the background.
    public static void sendClientInfo(final String info) {
        // Runs on backgroundWorker because network access is not allowed on the UI thread. The
        // caller never waits for the request and never learns its result.
        backgroundWorker.post(new Runnable() {
            @Override
            public void run() {

                try {
                    String action = "TransmitClientInfo";

                    URL url;
                    String baseUrl;

                    if (Main.isPremium) baseUrl = Main.MainURL; else baseUrl = Main.getLocation();
                    String serverUrl = baseUrl.substring(0, baseUrl.lastIndexOf("/"));
                    url = new URL(serverUrl + "/WebService.asmx/" + action);

                    HttpURLConnection conn= (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // The WebView's cookies and user agent are sent so the server sees the same
                    // session as the page.
                    conn.setRequestProperty("Cookie",CookieManager.getInstance().getCookie(baseUrl));
                    conn.setRequestProperty("User-Agent",Main.user_agent_full);
                    conn.setDoOutput(true);
                    OutputStreamWriter wr= new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                    JsonWriter jsonWriter = new JsonWriter(wr);
                    // The body is the JSON object {"info": text, "kind": 0}. Closing the writer
                    // completes the request body before the response code is read.
                    jsonWriter.beginObject();
                    jsonWriter.name("info");
                    jsonWriter.value(info);
                    jsonWriter.name("kind");
                    jsonWriter.value(0);
                    jsonWriter.endObject();
                    jsonWriter.close();
                    conn.connect();

                    // Reading the response code waits for the server's answer; the code is only
                    // printed.
                    System.out.println(conn.getResponseCode());
                    conn.disconnect();
                } catch(Exception e) {
                    // Any failure is printed and dropped, so the report may never reach the
                    // server.
                    e.printStackTrace();
                }
            }
        });
    }

    // this is called if the app is called again : if it was in the background, prevent to load over and over: do the check here
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes the new extras visible to startupMT or startupMOP. Passing false keeps
        // the current page unless the intent carries a notification action.
        setIntent(intent);
        startup(false);
    }

    /**
     * Overwrites the file with the URL. Any I/O error is swallowed, so the caller never learns
     * that a save failed.
     */
    public void saveCheckURL(String url) {
        // Save to internal storage
        FileOutputStream fos; try { fos = openFileOutput(FILENAMECURL, Context.MODE_PRIVATE); PrintWriter pw = new PrintWriter(fos);
            pw.print(url);
            pw.flush(); pw.close(); fos.close(); } catch (Exception e) {}
    }
    /**
     * openWithNewCall is set by setOpenWithNewCall and cleared on every focus change, so it stays
     * true only until the window next gains or loses focus. iHaveFocus holds the latest value from
     * onWindowFocusChanged.
     */
    boolean openWithNewCall = false;
    boolean iHaveFocus;
    @Override
    protected void onPause() {
        super.onPause();

        // Clearing the timeout flag and every pending checkConnection task stops connection checks
        // from firing while the activity is in the background.
        timeout = false;
        checkConnection.removeCallbacksAndMessages(null);
        loadUrl("javascript:(function() { window.onpause(); })()");
    }

    /**
     * Reads back what saveCheckURL wrote. Lines are joined without separators, and a missing or
     * unreadable file gives "" instead of an exception.
     */
    protected String getCheckURL() {
        try
        {
            FileInputStream fis = openFileInput(FILENAMECURL);
            InputStreamReader inputStreamReader = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            // read file
            return sb.toString();
        }
        catch(Exception e) { return ""; }
    }

    // Appends a message to the internal log file
    public void Log(String message) {
        // Appends with MODE_APPEND and adds no newline, so callers must supply their own
        // separators; failures are only printed.
        FileOutputStream fos; try { fos = openFileOutput(LOGFILE, Context.MODE_APPEND); PrintWriter pw = new PrintWriter(fos);
            pw.print(message);
            pw.flush(); pw.close(); fos.close(); } catch (Exception e) {
            e.printStackTrace(); }
    }

    /**
     * Reads the same way as getCheckURL. It returns "" when there is no shortcut file, which
     * gotoStart treats as no shortcut.
     */
    protected String getShortcut() {
        try
        {
            FileInputStream fis = openFileInput(FILENAMESC);
            InputStreamReader inputStreamReader = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            // read file
            return sb.toString();
        }
        catch(Exception e) { return ""; }
    }

    /**
     * Returns "" when no location has been saved. gotoStart and sendClientInfo build their URLs
     * from this result.
     */
    protected String getLocation() {
        try
        {
            FileInputStream fis = openFileInput(FILENAMELOC);
            InputStreamReader inputStreamReader = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            // read file
            return sb.toString();
        }
        catch(Exception e) { return ""; }
    }
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // myWebView is assigned only here, so onResume, loadUrl and the back button all depend on
        // onPostCreate having run.
        myWebView = findViewById(R.id.webView1);
        myWebView.getSettings().setJavaScriptEnabled(true);    // enable javascript
        myWebView.getSettings().setDomStorageEnabled(true);    // enable local storage
        // LOAD_NO_CACHE makes every navigation fetch fresh content from the network.
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        myWebView.getSettings().getAllowFileAccess();

        // Before KitKat the WebView needs an explicit path for its database storage; later
        // versions manage it themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            myWebView.getSettings().setDatabasePath(databasePath);
        }

        myWebView.getSettings().setTextZoom(100);
        // When the app on the smartphone is in debug mode, log the webview URL to chrome
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo appInfo = getApplicationInfo();
            // Remote debugging of page content is switched on only in debuggable builds.
            if ((0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        myWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

                // Grants twice the size the page estimated, so the next small growth does not
                // trigger another quota request at once.
                quotaUpdater.updateQuota(estimatedSize * 2);
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if(newProgress > 0) {
                    Log.i("Progress", Integer.toString(newProgress)); } }
        });

        myWebView.setWebViewClient(new WebViewClientClass(this));  // enable the client with all necessary behavior
        jsInterface = new JsInterface(this);
        // Both names point to one object, so pages written against either name share the same
        // state.
        myWebView.addJavascriptInterface(jsInterface, "AKApp");
        myWebView.addJavascriptInterface(jsInterface, "androidWOP");
        myWebView.getSettings().setDefaultFontSize (16);

        // append the app version to the user agent
        String currentVersion;
        try {
            // If the package lookup fails, the version is empty and the agent then ends in "/".
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            currentVersion = "";
            e1.printStackTrace();
        }

        // For example, a base agent "App" and version "2.1" give "App/2.1"; onResume applies this
        // string again each time.
        user_agent_full = user_agent + "/" + currentVersion;
        myWebView.getSettings().setUserAgentString(user_agent_full);

        // The channel must exist before setNotification posts to "all" on API 26 and later.
        createNotificationChannel();
        mHideHandler.post(mHideRunnable);

        // Runs last because startup loads URLs into the WebView configured above.
        startup(true);
    }

    /**
     * The as6gym, as6trainer and as6user kinds load a container page through
     * loadWebpageWopContainer. Every other kind goes through the MOP or MT start path, and both of
     * those read notification extras from the current intent.
     */
    private void startup(boolean gotoStartPage) {
        if(!appKind.equals("as6gym") && !appKind.equals("as6trainer") && !appKind.equals("as6user")) {
            if(isMOP) {
                startupMOP(gotoStartPage);
            } else {
                startupMT(gotoStartPage);
            }
        }
        else {
            switch(appKind) {
                case "as6user":
                    // The static JsInterface.hardwareid is set per app kind before the container
                    // page is loaded.
                    JsInterface.hardwareid = 100;
                    break;
                case "as6gym":
                case "as6trainer":
                    JsInterface.hardwareid = 110;
                    break;
            }
            loadWebpageWopContainer();
        }
    }

    /**
     * Notification extras are read only once MainURL is known. setIntent(null) then keeps a later
     * startup from replaying the same action.
     */
    private void startupMT(boolean gotoStartPage) {
        String actionid = "";
        String action = "";
        // if we clicked a notification, we retrieved the intent with a key -get it
        Bundle extras = null;

        if (MainURL != null && getIntent() != null) {
            extras = getIntent().getExtras();
            setIntent(null);
            if (extras != null) {
                for (String key : extras.keySet())
                {
                    Object value = extras.get(key);
                    Log.d("IntentExtras", key + " " + value.getClass().toString() + " " + value.toString());
                }

                // For example, actionid "42" and action "open" give
                // gotoStart("ActionID=42&Action=open"), which appends that query to the start URL.
                if (extras.containsKey("actionid")) {
                    actionid = extras.getString("actionid");
                    action = extras.getString("action");
                    gotoStart("ActionID=" + actionid + "&Action=" + action);
                    return;
                }
            }
        }
        // Without extras, gotoStartPage false leaves the current page as it is.
        if (gotoStartPage) gotoStart("");
    }

    /**
     * load() reports whether stored connection data exists. Without it the settings screen opens,
     * and its result reaches onActivityResult, which stores the data and calls startup(true)
     * again.
     */
    private void startupMOP(boolean gotoStartPage) {
        if (myConnection==null) {
            myConnection= new akconnect();
        }
        if (myConnection.load()) // load stored connection info
        {
            Bundle extras = null;
            // if we clicked a notification, we retrieved the intent with a key -get it
            if (getIntent() != null) extras = getIntent().getExtras();
            setIntent(null);

            if (extras != null && extras.containsKey("actionid")) {
                String actionid = extras.getString("actionid"); String action = extras.getString("action");
                // A notification with an actionid but a blank action opens KundenCalls.aspx on the
                // connection instead of the start page.
                if (action == null || action.trim().equals("")) {
                    loadUrl(myConnection.getUrl("KundenCalls.aspx"));
                    return;
                }
                gotoStart("ActionID=" + actionid + "&Action=" + action);
                return;
            }

            if (gotoStartPage) gotoStart("");
            // from now on, connect to the server
            myConnection.ConnectToAK();
        } else {
            // no stored connection info yet: let the user define the connection details
            openSettings();
        }
    }

    public boolean HasFocus() {
        return iHaveFocus;
    }

    public boolean OpenWithNewCall() {
        return openWithNewCall;
    }

    public void setOpenWithNewCall() {
        openWithNewCall = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("Focus", "Focus change: " + hasFocus);
        // Every focus change also resets openWithNewCall.
        iHaveFocus = hasFocus;
        openWithNewCall = false;
    }

    /**
     * Set just before the page's goBack() is invoked, for other code to read.
     */
    boolean goBack=false;
    @Override
    public void onBackPressed() {
        // Container apps step back through WebView history and finish the activity once it is
        // empty.
        if(appKind.equals("as6gym") || appKind.equals("as6trainer") || appKind.equals("as6user")) {
            if(myWebView.canGoBack()) {
                myWebView.goBack();
            } else {
                finish();
            }
        } else if(appKind.equals("pa")) {
            String url = myWebView.getUrl();
            // count the slashes of the current URL
            int start = url.indexOf("/");
            int i = 0;
            // Each pass counts one slash, and the loop stops once indexOf finds no further slash.
            while(start > -1) {
                i++;
                if(start < url.length()) {
                    start = url.indexOf("/", start + 1);
                } else {
                    start = -1;
                }
            }
            // if we are in a subfolder
            if(i < 4) {
                finish();
            } else {
                myWebView.goBack();
            }
        } else if(isMOP) {
            try {
                // On MOP pages, Default.aspx counts as the start page and closes the activity;
                // everywhere else the page's own goBack() decides. A null URL throws and is
                // caught, so the press then does nothing.
                if (myWebView.getUrl().contains("Default.aspx")) {
                    finish(); return;
                }
                goBack = true;
                loadUrl("javascript:goBack();");
            } catch (Throwable e) {
                e.printStackTrace(); return;
            }
        } else {
            // On MT, StartKunde.aspx plays the same role as Default.aspx does on MOP.
            try {
                // on MT: if we are on the start-page, really exit -if not, go back
                if (myWebView.getUrl().contains("StartKunde.aspx")) {
                    finish(); return;
                }
                goBack = true;
                loadUrl("javascript:goBack();");
            } catch (Throwable e) {
                e.printStackTrace(); return;
            }
        }
    }

    /**
     * The result returns to onActivityResult under REQUEST_SETTINGS.
     */
    public void openSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivityForResult(intent, REQUEST_SETTINGS);
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // API Level 23 is needed in order to check permission
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Only the first entry of grantResults is checked, since each request asks for a
            // single permission. On a grant, the action that needed the permission is started
            // again through the same JsInterface call or downloadFile.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                switch (requestCode) {
                    case REQUEST_QR_SCAN:
                        jsInterface.con_show_scanqr();
                        break;
                    case REQUEST_CHOOSE_FILE:
                        jsInterface.chooseFile();
                        break;
                    case REQUEST_IMAGE_CAPTURE:
                        jsInterface.getPhoto();
                        break;
                    case REQUEST_VIDEO_CAPTURE:
                        jsInterface.getVideo();
                        break;
                    case REQUEST_DOWNLOAD:
                        downloadFile(downloadUrl);
                        break;
                }
            } else {
                // A refused QR scan permission is reported to the page instead of through the
                // dialog.
                if (requestCode == REQUEST_QR_SCAN) {
                    Main.loadUrl("javascript:(function() { window.qrScanNoPermission(); })()");
                    return;
                }
                // Every other denial, including the startup requests, shows an information dialog
                // whose OK button only closes it.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                // set dialog message
                alertDialogBuilder
                        .setMessage(getString(R.string.no_permission))
                        .setTitle(getString(R.string.no_permission_header))
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        }
    }

    /**
     * Content URIs give the provider's display name. Other URIs, or a query that returns no row,
     * fall back to the last path segment, e.g. "/storage/emulated/0/DCIM/IMG_1.jpg" gives
     * "IMG_1.jpg".
     */
    public String getFileName(Uri uri) throws UnsupportedEncodingException {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // The cursor is closed in finally, even when reading the column throws.
                if (cursor != null) cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * File, image and video results are base64-encoded and handed to the page. QR results are
     * passed on and confirmed by vibration. Settings results update the connection and restart the
     * start flow.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        InputStream inputStream = null;
        Uri uri = null;
        switch (requestCode) {
            case REQUEST_CHOOSE_FILE:
            case REQUEST_IMAGE_CAPTURE:
            case REQUEST_VIDEO_CAPTURE: {
                if (resultCode == RESULT_OK) {
                    try {
                        if (data != null && resultCode == RESULT_OK) {
                            uri = data.getData();
                        }
                        // The camera writes to JsInterface.mCurrentPhotoFile, so for photos that
                        // file replaces any URI in the result intent.
                        if (requestCode == REQUEST_IMAGE_CAPTURE) {
                            uri = Uri.fromFile(JsInterface.mCurrentPhotoFile);
                        }
                        //get and encode the chosen/taken file
                        inputStream = getContentResolver().openInputStream(uri);
                        // The base64 text is kept in fileString instead of being written into the
                        // script, and the page fetches it through AKApp.getFileString(). NO_WRAP
                        // keeps it on a single line.
                        fileString = Base64.encodeToString(IOUtils.toByteArray(inputStream), Base64.NO_WRAP);
                        String fileName = getFileName(uri);
                        inputStream.close();

                        // JSONObject.quote turns the file name into a JavaScript string literal. %
                        // becomes %25 because the javascript: URL is percent-decoded before it
                        // runs, so "50%.pdf" reaches the page unchanged instead of as a broken
                        // escape.
                        loadUrl("javascript:(function() { window.fileString = AKApp.getFileString(); window.setFile(" + JSONObject.quote(fileName).replace("%", "%25") + ", window.fileString); })()"); } catch (Throwable e) {
                        // Any failure, such as a missing URI or an unreadable stream, shows the
                        // fileError text as an alert in the page.
                        loadUrl("javascript:alert('" + getString(R.string.fileError) + "')");
                        e.printStackTrace();
                    }
                }
            } break;
            case REQUEST_QR_SCAN: {
                // as a script string, its % kept from the decoding of the javascript: URL
                String myQR = resultCode == RESULT_OK ? JSONObject.quote(data.getStringExtra("result")).replace("%", "%25") : null;
                // A cancelled scan calls gotqr(null), so the page hears about both outcomes; the
                // vibration below runs in either case.
                loadUrl("javascript:(function() { window.gotqr(" + myQR + "); })()");
                // provide feedback to user: vibrate
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if(v.hasVibrator()) {
                    // Vibrates for 250 ms; from API 26 on this goes through a one-shot effect with
                    // the default amplitude.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {    // only works on API Level >= 26
                        v.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else { v.vibrate(250); }
                }
                break;
            }
            case REQUEST_SETTINGS: {
                // get the IP we just must have set ...
                if (resultCode == RESULT_OK) {
                    // An ipport value that begins with "http" is stored whole as urlonly; anything
                    // else goes to setIPandPort. Both branches clear trynewconnect and save before
                    // startup(true) reloads with the new data.
                    String ipport = data.getStringExtra("ipport");

                    String serverport = data.getStringExtra("serverport");
                    myConnection.setServerport(serverport);
                    if (ipport.startsWith("http")) {
                        myConnection.urlonly = ipport;
                        myConnection.trynewconnect = false;
                        myConnection.save();
                    } else {
                        myConnection.setIPandPort(ipport);
                        myConnection.trynewconnect = false;
                        myConnection.save();
                    }
                    startup(true);
                }
                break;
            }
        }
    }

    /**
     * Maps an app kind to a path name; any other kind gives null.
     */
    public static String getPathForAppType(String appKind) {
        String path = null;
        switch(appKind) {
            case "as6user":
                path = "start"; break;
            case "as6trainer":
                path = "mp"; break;
            case "as6gym":
                path = "mt"; break;
        }
        return path;
    }

    protected void loadWebpageWopContainer()
    {
        // Trainer and user apps take the server URL from shared preferences under
        // con_getserverurl. When it is empty they call changeConfig and load nothing. The gym kind
        // loads MainURL as it stands.
        if(Main.appKind.equals("as6trainer") || Main.appKind.equals("as6user"))
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            String serverUrl = prefs.getString("con_getserverurl", "");

            if(serverUrl == null || serverUrl.equals(""))
            {
                Main.jsInterface.changeConfig();
                return;
            }
            MainURL = serverUrl;
        }
        // Nothing is loaded while MainURL is null or empty.
        if (MainURL == null || MainURL.equals("")) return;
        Main.loadUrl(MainURL);
    }

    public void gotoStart(String actionid) {
        String URLToLoad;

        // URL to load: from data-business layer
        if (isMOP) {
            // On MOP the connection's URL is also stored through saveLocation, which may send the
            // push token again.
            URLToLoad = myConnection.getUrl();
            saveLocation(URLToLoad);
        }
        else {
            // MT: Check if we have our own extLocation-File or if we just take the shortcut ...
            URLToLoad = MainURL;

            // isPremium means: allows external Locations, only used for MT
            URLToLoad = getLocation();
            if (URLToLoad.equals("")) { String sc = getShortcut(); if (sc.equals("")) URLToLoad = MainURL;
                else if (MainURL.contains("?")) URLToLoad = MainURL + "&SC=" + sc;
                else URLToLoad = MainURL + "?SC=" + sc; }
            else if (isPremium == true) URLToLoad = MainURL;
        }
        // Redirects match the whole URL exactly and are applied before the action query is
        // appended.
        if(redirects.containsKey(URLToLoad)) URLToLoad = redirects.get(URLToLoad);
        if(!actionid.equals("")) {
            if(URLToLoad.contains("?")) {
                URLToLoad += "&" + actionid;
            } else {
                URLToLoad += "?" + actionid;
            }
        }
        // An empty result loads nothing.
        if(URLToLoad != null && !URLToLoad.equals("")) loadUrl(URLToLoad);
    }

    // SystemUiHider to hide the system ui
    private SystemUiHider mSystemUiHider;
    public WebView myWebView;
    public PendingIntent pendingIntent;
    public String MainURL;
    public String MainConfig;
    public boolean isChecking = false;
    public int checkMinutes = 0;
    public String checkURL = "";
    public boolean ignoreOnFinishedOnce = false;
    // splash image
    public ImageView splash;
    /**
     * Defaults to true, which makes gotoStart ignore a saved location and makes networkProblem
     * leave out its abort button.
     */
    public boolean isPremium = true;
    public ProgressDialog slowInternet;
    /**
     * Empty until set elsewhere. startup, onBackPressed, pageFinished and loadWebpageWopContainer
     * all branch on it.
     */
    public String appKind = "";
    /**
     * Keys are full URLs compared exactly; in gotoStart a matching key is replaced by its value.
     */
    public HashMap<String, String> redirects = new HashMap<String, String>();

    /**
     * Kept in memory only, so the first saveLocation of each process sends the token even when the
     * location has not changed.
     */
    boolean hasRegisteredToken = false;

    /**
     * Replaces the page with an inline notice and a retry link to the failing URL. The message
     * depends on whether the server or the internet could not be reached.
     */
    private void hideErrorPage(WebView view, String failingUrl, boolean isServer) {
        // %23 stands for "#" in the CSS colours, because loadData treats its content as a data
        // URL, where a raw "#" would end the content.
        String data = "<html><head><meta charset=\"utf-8\"></head>" +
                "<style> .btn { -webkit-border-radius: 28; -moz-border-radius: 28; border-radius: 28px; font-family: Arial; color: %23ffffff; font-size: 16px; background: %23083d61; padding: 10px 20px 10px 20px; text-decoration: none;} .btn:hover {  background: %233cb0fd; } </style>" +
                "<body style=\"background: white;\">" +
                "<table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td>" +
                "<div style=\"text-align:center\">" +
                "<span style=\"font-family: Calibri; color: red; font-size: 16pt;\">" + (isServer ? getString(R.string.no_gym_server) : getString(R.string.no_internet)) + "</span>" +
                "<br><br>" +
                "<a href=\"" + failingUrl + "\" class=\"btn\">" + getString(R.string.try_again) + "</a>" +
                "</div></td></tr></table></body></html>";
        // A literal ü in the message text is replaced by its HTML entity.
        data = data.replace("\u00fc", "&uuml;");

        // The resulting data:text/html page is skipped by pageFinished, so loading it does not
        // call networkProblem again.
        view.loadData(data, "text/html", null);
    }

    /**
     * Shows the error page first, then a dialog. Retry reloads the failing URL; abort, offered
     * only to non-premium apps, opens the configuration through changeConfig.
     */
    public void networkProblem(final String failingUrl, final boolean isServer){
        hideErrorPage(myWebView, failingUrl, isServer);

        AlertDialog.Builder alert = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert);
        alert.setTitle(getString(R.string.no_internet));
        alert.setMessage(getString(R.string.error_message_no_internet));
        alert.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                networkProblemPopupOpen = false;
                loadUrl(failingUrl);
            }
        });
        if(!isPremium) {
            alert.setNegativeButton(isMOP ? getString(R.string.abort) : getString(R.string.abortMT), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    networkProblemPopupOpen = false;
                    jsInterface.changeConfig();
                }
            });
        }
        // For server failures the title and message switch to the server texts, unless the full
        // user agent contains one of the two listed product names.
        if(isServer && (!user_agent_full.contains("milaLio Products") && !user_agent_full.contains("gym80 Software Products"))) {
            alert.setTitle(getString(R.string.no_gym_server));
            alert.setMessage(getString(R.string.error_message));
        }

        // Not cancelable, so the dialog can only close through a button, and the buttons are where
        // networkProblemPopupOpen is cleared.
        alert.setCancelable(false);

        // A second failure while the dialog is open still replaces the page but shows no second
        // dialog.
        if (!networkProblemPopupOpen) {
            networkProblemPopupOpen = true;
            alert.show();
        }
    }

    /**
     * Posts to the UI thread, so it may be called from any thread.
     */
    public void clearWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myWebView.loadData("<html><head></head><body></body></html>", "text/html", null);
            }
        });
    }

    /**
     * WebView calls must run on the UI thread. runOnUiThread runs at once when already on it and
     * posts otherwise, so background threads and the JavaScript bridge can call this; javascript:
     * calls into the page use it too.
     */
    public void loadUrl(final String url) {
        Log.d("LoadUrl", url);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myWebView.loadUrl(url);
            }
        });
    }

    /**
     * Cleared in onPause.
     */
    boolean timeout = false;

    public void pageFinished(WebView view, String url)
    {
        if(appKind.equals("pa")) return;

        // fallback check: a loaded page without the "akok" title means the server could not be reached
        if (url != null && view != null && view.getTitle() != null && !view.getTitle().contains("akok") && !url.startsWith("data:text/html") && !url.startsWith("file://"))
        {
            networkProblem(url, true);
        }
    }

    /**
     * Creates a new JsInterface on every call; it is not the instance registered with the WebView
     * in jsInterface.
     */
    public JsInterface getJsInterface(){
        return new JsInterface(this);
    }

    /**
     * Starts both worker threads when the class loads, so their handlers exist before onCreate and
     * before any static method posts to them.
     */
    static
    {
        checkConnectionThread.start();
        checkConnection = new Handler(checkConnectionThread.getLooper());

        backgroundWorkerThread.start();
        backgroundWorker = new Handler(backgroundWorkerThread.getLooper());
    }

    // Hides the system UI
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mSystemUiHider.hide();
        }
    };

    /**
     * Shows a resolution dialog when the user can fix the problem and otherwise finishes the
     * activity. Returns true only when Play services are available.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("MeinMainView", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            // The channel id "all" must match the id setNotification sets on API 26 and later.
            NotificationChannel channel = new NotificationChannel("all", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts a notification whose tap relaunches the app with actionid and action extras, which
     * startupMT or startupMOP turn into an ActionID/Action query. Blank content posts nothing, and
     * any failure is only printed.
     */
    @SuppressLint("NewApi")
    public static void setNotification(Context context, String title, String content, int id, int actionid, String action) {
        if(content == null || content.trim().equals("")) {
            return;
        }
        try {
            String packageName = context.getPackageName();
            Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

            notificationIntent.putExtra("StartUp", 1);
            notificationIntent.putExtra("actionid", Integer.toString(actionid));
            notificationIntent.putExtra("action", action);
            PendingIntent pendingIntent;
            // A random request code keeps each PendingIntent separate. Otherwise it would match an
            // earlier one for the same launch intent and deliver that one's old extras.
            int requestID = new Random().nextInt();
            Log.i("RequestCode", Integer.toString(requestID));

            pendingIntent = PendingIntent.getActivity(context, requestID, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

            Notification.Builder builder = new Notification.Builder(context);

            builder.setContentTitle(title);
            builder.setContentText(content);

            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);

            // The icon and colour come from the Firebase messaging default entries in the app's
            // manifest metadata; a missing colour entry makes parseColor throw, which the catch
            // below absorbs.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metadata = info.metaData;

            builder.setSmallIcon(metadata.getInt("com.google.firebase.messaging.default_notification_icon"));

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(Color.parseColor(metadata.getString("com.google.firebase.messaging.default_notification_color")));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("all");
            }

            // getNotification() is only needed before API 16
            Notification note = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? builder.getNotification() : builder.build());

            // DEFAULT_ALL turns on the default sound, vibration and lights.
            note.defaults = Notification.DEFAULT_ALL;

            NotificationManager nM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A repeated id replaces the earlier notification that has the same id.
            nM.notify(id, note);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts a lowercase file extension: the query is dropped, the text after the last dot is
     * kept and cut at any "%" or "/". For example, "/Download/Report.PDF?x=1" gives "pdf"; a name
     * with no dot gives null.
     */
    @SuppressLint("DefaultLocale")
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();

        }
    }

    // Downloads the file into the public downloads folder and opens it with a matching app
    void downloadFile(final String url) {
        // Without storage permission the URL is stored and the permission requested;
        // onRequestPermissionsResult calls this method again after a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Main.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED) {
                Main.downloadUrl = url;
                ActivityCompat.requestPermissions(Main,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_DOWNLOAD);
                return;
            }
        }

        MeinMainView.backgroundWorker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // The WebView's cookies go with the request, so downloads that need the page's
                    // session work.
                    conn.setRequestProperty("Cookie",CookieManager.getInstance().getCookie(url));
                    conn.setRequestMethod("GET");
                    conn.connect();

                    // The name comes from the server's Filename header, URL-decoded, with "/"
                    // replaced so that it cannot name a subfolder: "Q1%2FReport.pdf" becomes
                    // "Q1-Report.pdf". A missing header makes decode throw and ends in the catch.
                    String filename = URLDecoder.decode(conn.getHeaderField("Filename"), "UTF-8").replace("/", "-");
                    File outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + filename);
                    // An existing file with the same name in the downloads folder is overwritten.
                    FileUtils.copyInputStreamToFile(conn.getInputStream(), outputFile);
                    conn.disconnect();

                    // The authority must match the FileProvider declared for this package.
                    Uri fileURI = FileProvider.getUriForFile(
                            MeinMainView.Main,
                            MeinMainView.this.getPackageName() + ".fileprovider",
                            outputFile);

                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String ext = fileExt(outputFile.getAbsolutePath());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String type = mime.getMimeTypeFromExtension(ext);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(fileURI, type != null ? type : "*/*");
                    ComponentName component = intent.resolveActivity(MeinMainView.Main.getPackageManager());
                    if (component == null) {
                        intent.setDataAndType(fileURI, "*/*");
                        component = intent.resolveActivity(MeinMainView.Main.getPackageManager());
                    }
                    DownloadManager dm = (DownloadManager)MeinMainView.Main.getSystemService(Context.DOWNLOAD_SERVICE);
                    // Registered with DownloadManager so the file appears in the system downloads
                    // list, with a completion notification.
                    dm.addCompletedDownload(filename, filename, true, type != null ? type : "*/*", outputFile.getAbsolutePath(), outputFile.length(),true);
                    // The file is opened only when some app resolves the intent; otherwise it just
                    // stays in the downloads folder.
                    if (component != null) {
                        MeinMainView.Main.grantUriPermission(component.getPackageName(), fileURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        MeinMainView.this.startActivity(intent);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    return;
                }
            }
        });
    }

    /**
     * Stores loc as the location that getLocation returns and, when needed, sends the push token
     * again on backgroundWorker.
     */
    public void saveLocation(String loc) {
        try {
            String oldLoc = getLocation();
            boolean forceReregister = false;
            boolean useLoc = true;
            // An empty loc, or one starting with "/", is neither saved nor causes a token send.
            if(loc.equals("") || loc.startsWith("/")) {
                // this is the check-'homepage'
                useLoc = false;
            }
            // The token is sent again when none has been sent in this process yet or when the
            // location has changed.
            if (!hasRegisteredToken || !oldLoc.equals(loc)) {
                forceReregister = true;
            }
            if(useLoc)
            {
                // Save to internal storage
                FileOutputStream fos; fos = openFileOutput(FILENAMELOC, Context.MODE_PRIVATE); PrintWriter pw = new PrintWriter(fos);
                pw.print(loc);
                pw.flush(); pw.close(); fos.close();

                if (forceReregister) {
                    // Set before the send is queued, so a failed send is not retried until the
                    // location changes or the process restarts.
                    hasRegisteredToken = true;
                    backgroundWorker.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MyInstanceIDListenerService.sendTokenToServer();
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // A failed file write is only printed, and the previous location stays in place.
            e.printStackTrace();
        }
    }
}
