/*
 * Drives the app's WebView page lifecycle and link routing on behalf of MeinMainView.
 * onPageStarted arms two delayed checks on the shared checkConnection handler: a slow-internet
 * notice and a timeout that feeds into onReceivedError. onPageFinished, or the next page start,
 * cancels both. onReceivedError sets hasError so that a later onPageFinished skips its work,
 * clears the view and probes general internet reachability off the UI thread before reporting
 * through networkProblem. shouldOverrideUrlLoading sends mail, phone, download and marked external
 * links to intents or to the main view, and lets the WebView load everything else.
 */
package com.ak.meinTRAINMain;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

public class WebViewClientClass extends WebViewClient
{
	
	MeinMainView Main;
	/**
	 * Set by onReceivedError and reset at each page start; while it is true, onPageFinished
	 * returns early, so a failed load is neither treated as finished nor saved as the location.
	 */
	boolean hasError = false;
	
	public WebViewClientClass(MeinMainView m){
            Main = m;
        }  

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
		hasError = false;
		
		Main.timeout = false;
		
		// Cancels timers left from the previous load so they cannot fire against this one.
		MeinMainView.checkConnection.removeCallbacksAndMessages(null);
		
		// data:text/html pages get no timers; if Main.goBack is set when such a page starts, the
		// main view's back handling runs instead.
		if(url.startsWith("data:text/html"))
		{
			if(Main.goBack)
				Main.onBackPressed();
			return;
		}
		
		Main.goBack = false;
		// Marks the load as pending; the timeout runnable reports an error only while this stays
		// true, and onPageFinished clears it.
		Main.timeout = true;
		
		// Inform the user (after x seconds) that Internet is slow
		
		MeinMainView.checkConnection.postDelayed(new Runnable() {
			public void run() {
				MeinMainView.Main.runOnUiThread(new Runnable() {
					public void run() {
						if(Main.HasFocus())
							Main.slowInternet.show();
					}
				});
			}
		}, MeinMainView.slowSeconds * 1000);
		
		// Report an error if the page is still loading after y seconds
		
		MeinMainView.checkConnection.postDelayed(new Runnable() {
			public void run() {
				// Still pending after timeoutSeconds means a synthetic "Timeout" error with
				// ERROR_UNKNOWN is raised through onReceivedError on the UI thread; otherwise only
				// the slow notice is shown.
				if(Main.timeout)
				{
					MeinMainView.Main.runOnUiThread(new Runnable() {
						public void run() {
							onReceivedError(Main.myWebView, WebViewClient.ERROR_UNKNOWN, "Timeout", url);
						}
					});
				}
				else{
					MeinMainView.Main.runOnUiThread(new Runnable() {
						public void run() {
							if(Main.HasFocus())
								Main.slowInternet.show();
						}
					});
				}
			}
		}, MeinMainView.timeoutSeconds * 1000 );
		
	}
	

	@Override
	public void onPageFinished(WebView view,final String url_new) {
	    super.onPageFinished(view, url_new);
	    Log.d("Debug", "onPageFinished for url " + url_new);	
	    
	    if(hasError)
	    {
	    	Log.d("Debug", "onPageFinished aborted because of hasError for url " + url_new);
	    	return; 
	    }
	    
	    view.setBackgroundColor(Color.TRANSPARENT);
	    
	    Main.timeout = false;
	    // Stops both delayed checks armed in onPageStarted.
	    MeinMainView.checkConnection.removeCallbacksAndMessages(null);
	    
	    String url = url_new;
	    
	    MeinMainView.Main.runOnUiThread(new Runnable() {
	    	public void run() {
	    		Main.pageFinished(view, url_new);	
		
	    	    if(Main.splash.getVisibility() == View.VISIBLE)
	    	    {
	    	    	Main.splash.setVisibility(View.INVISIBLE);
	    	    }
	    	    
	    	    if(Main.slowInternet.isShowing())
	    	    	Main.slowInternet.dismiss();
	    	}
        });
	    
	    // Drop the fragment and all URL parameters except the SC parameter, then save the location.

	    if(url.contains("#"))
	    	url = url.substring(0, url.indexOf("#"));
	    if(url.contains("?"))
	    {
	    	String params = url.substring(url.indexOf("?") + 1, url.length());
	    	url = url.substring(0, url.indexOf("?"));
	    	List<String> paramArray = Arrays.asList( params.split("&") );
        	
        	String scParameter = "";
        	
        	// If several parameters start with SC, the last one wins; if none do, the whole query
        	// is dropped.
        	for(String s : paramArray) {
        		if(s.startsWith("SC"))
        		{
        			scParameter = "?" + s;	
        		}
        	}
        	url = url + scParameter;
	    }
	    
	    // Only trimmed URLs mentioning StartKunde or Default are remembered through saveLocation.
	    if( ( url.contains("StartKunde") || url.contains("Default") ) && !url.startsWith("data:text/html"))
	    	Main.saveLocation(url);
	}
  
    @Override
    public void onReceivedError(final WebView view,final int errorCode,final String description,final String failingUrl) {

    	super.onReceivedError(view, errorCode, description, failingUrl);	
    	hasError = true;
		Main.clearWebView();
    	
		// The probe runs on backgroundWorker, and its result is passed back to the UI thread for
		// dismissing the notice and reporting.
		MeinMainView.backgroundWorker.post(new Runnable() {

			@Override
			public void run() {
				
				boolean hasInternet; // is there Internet, just no connection to server!?
		    	Socket s;
				try {
					s = new Socket();
					
					final int TIMEOUT_IN_MS = 5000;
					
					s.setSoTimeout(TIMEOUT_IN_MS);
					// A TCP connect to google.com port 80 that succeeds within 5 seconds means the
					// device is online and the failure lies with the page's server; any exception
					// counts as no internet.
					InetSocketAddress sa = new InetSocketAddress( "google.com", 80);
				    s.connect(sa, TIMEOUT_IN_MS);
				    s.close();
				    hasInternet = true;
				} catch (Exception e) {
					e.printStackTrace();
					hasInternet = false;
				}
				
				final boolean internetReachable = hasInternet;
				
				MeinMainView.Main.runOnUiThread ( new Runnable() {
					public void run() {
						if(Main.slowInternet.isShowing())
					    	Main.slowInternet.dismiss();
						    
						Main.networkProblem(failingUrl, internetReachable);
					}
				});
					
				Log.d("WebviewDebug","hasInternet: " + hasInternet);
		    	Log.d("WebviewDebug","Errorcode: " + errorCode);
		    	Log.d("WebviewDebug","Description: " + description);
		    	Log.d("WebviewDebug","FailingUrl: " + failingUrl);
			
			}
			
		});
    	
    }
    
    /**
     * Returning true means the link was handled here and the WebView does not load it; returning
     * false lets the WebView load it.
     */
    @SuppressLint("NewApi") 
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
    	/**
    	 * Email interface
    	 * Description: Creating a send intent with the given recipient, subject and body
    	 */
    	
		if (url.startsWith("mailto:"))
		{    		
		  	if (url.endsWith("!EXTERNAL"))
		  		url = url.substring(0, url.length()-"?!EXTERNAL".length());
		  	
		  	MailTo mt = MailTo.parse(url);
		    Intent i = new Intent(Intent.ACTION_SEND);
		    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
		    i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
		    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
		    i.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
		    i.setType("message/rfc822");
		    Main.startActivity(i);
		    
		    view.reload();
			return true;
		}
		
    	/**
    	 * Phone interface
    	 * Description: Opens the dial pane with a certain number
    	 */
    	
		if (url.startsWith("tel:"))
		{
			if (url.endsWith("!EXTERNAL"))
		  		url = url.substring(0, url.length()-"?!EXTERNAL".length());
			
			Intent i = new Intent(Intent.ACTION_DIAL);
			i.setData(Uri.parse(url));
			Main.startActivity(i);
			
			return true;
		}
		
    	/**
    	 * Download interface
    	 * Description: Hands the file download to the main view
    	 */
		
    	if(url.contains("download=true"))
    	{
    		// Checked before the external rule, so a download link is handed to downloadFile with
    		// any "!EXTERNAL" suffix still attached.
    		Main.downloadFile(url);
    		return true;
    	}
		
    	/**
    	 * External Urls
    	 * Description: Opens an URL in an external web browser
    	 */
		
    	if(url.endsWith("!EXTERNAL"))
    	{
    		if(!url.startsWith("https://"))
    			if(!url.startsWith("http://"))
    				url = "http://" + url;
    		
    		url = url.substring(0, url.length()-"?!EXTERNAL".length());
    		
    		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		Main.startActivity(i);
    		return true;
    	}
    	
    	/**
    	 * Default case:
    	 * The WebView handles any other url
    	 */
    	
    	return false;
    }
}
