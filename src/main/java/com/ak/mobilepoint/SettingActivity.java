/*
 * Lets the user enter how to reach the counterpart: either an IP address and port or, with the
 * cbNoCall box checked, a single URL, plus a server port. The form is prefilled from
 * MeinMainView.myConnection in onPostCreate. Pressing OK returns the values to the caller as
 * "serverport" and "ipport" extras with RESULT_OK. When the static cannot_connect flag is set, an
 * error dialog appears on creation or on a new intent, and the flag is then cleared. Back sets
 * MeinMainView.exit and finishes without a result.
 */
package com.ak.mobilepoint;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ak.meinTRAINMain.JsInterface;
import com.ak.meinTRAINMain.MeinMainView;
import com.ak.meinTRAINMain.R;
import com.ak.meinTRAINMain.util.SystemUiHider;

public class SettingActivity extends Activity {

	private static final int HIDER_FLAGS = 6;

	private SystemUiHider mSystemUiHider;
	
	/**
	 * One-shot request to show the cannot_connect dialog; it is read and reset in onCreate and
	 * onNewIntent.
	 */
	public static boolean cannot_connect = false;
	
	@Override
	public void onBackPressed(){
		// Finishes without setResult, so the caller receives the default cancelled result code.
		MeinMainView.exit = true;
		this.finish();
	}
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setting);
		
		final View contentView = findViewById(R.id.fullscreen_content_controls);
		
		mSystemUiHider = SystemUiHider.getInstance(this, contentView,
				HIDER_FLAGS);
		mSystemUiHider.setup();
		mSystemUiHider
				.setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
					@Override
					@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
					public void onVisibilityChange(boolean visible) {
						// The controls stay visible whether the system UI is shown or hidden.
						contentView.setVisibility(View.VISIBLE);
							
					}
				});

		mSystemUiHider.hide();

		// Before API 17 the checkbox gets 30 dp of left padding, converted to pixels for the
		// screen density, e.g. 60 px at density 2.0.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			int padding_in_dp = 30;
			int padding_in_px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, getResources().getDisplayMetrics()));

			CheckBox box = findViewById(R.id.cbNoCall);
			box.setPadding(padding_in_px, 0, 0, 0);
			box.setPaddingRelative(padding_in_px, 0, 0, 0);

		}
		
		if(cannot_connect)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	
	    	builder.setMessage(getString(R.string.cannot_connect))
	    	.setTitle(getString(R.string.error))
	    	.setPositiveButton("OK", null);
	    	AlertDialog dialog = builder.create();
	    	dialog.show();
	    	// Cleared after showing, so each request shows the dialog only once.
	    	cannot_connect = false;
		}
	}

	@Override 
	protected void onNewIntent(Intent intent){
		
		// Stores the new intent so that getIntent returns it rather than the one that first
		// started the activity.
		setIntent(intent);
		
		if(cannot_connect)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	
	    	builder.setMessage(getString(R.string.cannot_connect))
	    	.setTitle(getString(R.string.error))
	    	.setPositiveButton("OK", null);
	    	AlertDialog dialog = builder.create();
	    	dialog.show();
	    	cannot_connect = false;
		}
	}
	
	@SuppressLint("ClickableViewAccessibility") @Override
	protected void onPostCreate(Bundle savedInstanceState) {
		
		super.onPostCreate(savedInstanceState);

		findViewById(R.id.ok_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						

						boolean noCall = ((CheckBox)findViewById(R.id.cbNoCall)).isChecked();
						
						String serverport = ((EditText)findViewById(R.id.serverPort)).getText().toString().trim(); 
						
						// A blank server port falls back to 8003; any other text is passed on as
						// typed.
						intent.putExtra("serverport", (serverport.equals("") ? "8003" : serverport));
						
						if(!noCall)
						{
							String ip = ((EditText)findViewById(R.id.ip)).getText().toString().trim();
							String port = ((EditText)findViewById(R.id.port)).getText().toString().trim();
							
							// An empty IP shows error_empty and returns without finishing, leaving
							// the form open for correction.
							if(ip.equals("")){
						    	AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
						    	
						    	builder.setMessage(getString(R.string.error_empty))
						    	.setTitle(getString(R.string.error))
						    	.setPositiveButton("OK", null);
						    	AlertDialog dialog = builder.create();
						    	dialog.show();
						    	
								return;
							}
								
							intent.putExtra("ipport", ip + ":" + (port.equals("")? "2304" : port));
							
							setResult(RESULT_OK, intent);
							finish();
						}
						else
						{
							String urlonly = ((EditText)findViewById(R.id.url)).getText().toString().trim();
							
							if(urlonly.equals("")){
						    	AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
						    	
						    	builder.setMessage(getString(R.string.error_empty))
						    	.setTitle(getString(R.string.error))
						    	.setPositiveButton("OK", null);
						    	AlertDialog dialog = builder.create();
						    	dialog.show();
								return;
							}
							
							// In URL mode, "ipport" carries the URL itself with no port appended.
							intent.putExtra("ipport", urlonly);
							
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
		
		CheckBox nocall = findViewById(R.id.cbNoCall);
	    // Each click swaps the IP and port fields and their labels for the URL field and its
	    // label, according to the new checked state.
	    nocall.setOnClickListener(
	    		new View.OnClickListener(){
	    			@Override
	    			public void onClick(View view){
	    				EditText ip = findViewById(R.id.ip);
	    				EditText port = findViewById(R.id.port);
	    				EditText url = findViewById(R.id.url);
	    				TextView ipt = findViewById(R.id.textView1);
	    				TextView portt = findViewById(R.id.textView2);
	    				TextView urlt = findViewById(R.id.textView3);
	    				
	    				boolean nocall = ((CheckBox)view).isChecked();
	    				
	    				ip.setVisibility(nocall ? View.GONE : View.VISIBLE);
	    				port.setVisibility(nocall ? View.GONE : View.VISIBLE);
	    				ipt.setVisibility(nocall ? View.GONE : View.VISIBLE);
	    				portt.setVisibility(nocall ? View.GONE : View.VISIBLE);
	    				url.setVisibility(nocall ? View.VISIBLE : View.GONE);
	    				urlt.setVisibility(nocall ? View.VISIBLE : View.GONE);
	    			}
	    		}
	    );
		
		EditText ip = findViewById(R.id.ip);
		EditText port = findViewById(R.id.port);
		EditText url = findViewById(R.id.url);
		TextView ipt = findViewById(R.id.textView1);
		TextView portt = findViewById(R.id.textView2);
		TextView urlt = findViewById(R.id.textView3);
		EditText serverport = findViewById(R.id.serverPort); 
		
		serverport.setText(Integer.toString(MeinMainView.myConnection.serverport));

		String urlonlyData = MeinMainView.myConnection.urlonly;
		CheckBox nocallData = findViewById(R.id.cbNoCall);
		
		// An empty stored URL means IP mode, in which IP and port are filled only when an IP is
		// stored; otherwise the URL is restored and the box is checked.
		if (urlonlyData.equals("")){
			if (!MeinMainView.myConnection.ipaddress.equals("")){
				ip.setText(MeinMainView.myConnection.ipaddress);
				port.setText(MeinMainView.myConnection.port);
			}
		} else {
			url.setText(urlonlyData);
			nocallData.setChecked(true);
		}
		
		// Shows "ID: " with the MAC and "Device: " with the device name on two lines, both taken
		// from the main view's JS interface.
		JsInterface jsi = MeinMainView.Main.getJsInterface();
		
		((TextView)findViewById(R.id.infotext)).setText("ID: " + jsi.getMAC() + "\nDevice: " + jsi.getDeviceName());
		
		// setChecked above does not fire the click listener, so the field visibility is applied
		// here from the restored state.
		boolean checked = nocall.isChecked();
		
		ip.setVisibility(checked ? View.GONE : View.VISIBLE);
		port.setVisibility(checked ? View.GONE : View.VISIBLE);
		ipt.setVisibility(checked ? View.GONE : View.VISIBLE);
		portt.setVisibility(checked ? View.GONE : View.VISIBLE);
		url.setVisibility(checked ? View.VISIBLE : View.GONE);
		urlt.setVisibility(checked ? View.VISIBLE : View.GONE);
		
	}

	/**
	 * Consumes every touch it receives by returning true.
	 */
	View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility") @Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			return true;
		}
	};

	Handler mHideHandler = new Handler();
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			mSystemUiHider.hide();
		}
	};

	/**
	 * Removing the pending runnable first means repeated calls postpone the hide instead of
	 * queuing several hides.
	 */
	private void delayedHide(int delayMillis) {
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

}
