/*
 * Connects a web gateway service to the text read from a QR code. Scanning makes the service
 * connect to the decoded text, and the screen then swaps the camera preview for a connected area
 * with disconnect and minimize buttons. The service is fetched once in onCreate, and if that fails
 * the activity finishes before any view is looked up. The camera preview follows the lifecycle,
 * started on resume and stopped on pause, and also the connection state checked in
 * updateViewState. Scans less than one second apart are dropped.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView.OnQRCodeReadListener;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.v.ServiceListener;

public class WebGwAccessActivity extends OblafenActivity implements 
		View.OnClickListener, OnQRCodeReadListener {
	
	private View connectedArea;
	private View cameraArea;
	private QRCodeReaderView qrReaderView;
	/**
	 * Gateway service looked up by name in onCreate. Its connection state, where 0 means not
	 * connected, decides which area is visible.
	 */
	private ServiceListener webGwService;
	
	public static void start(Context context) {
		
		Intent i;
		
		i = new Intent(context, WebGwAccessActivity.class);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.webgw_access);
		
		// Any failure to get the service is printed, and the activity closes without
		// going further.
		try {
			webGwService = 
				(ServiceListener) OblafenController.getOblafenClient().getService("webgw");
		} catch(Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		
		connectedArea = findViewById(R.id.webaccess_connected_area);
		cameraArea = findViewById(R.id.webaccess_camera_area);
		
		findViewById(R.id.webaccess_disconnect_button).setOnClickListener(this);
		findViewById(R.id.webaccess_minimize_button).setOnClickListener(this);
		
		qrReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        qrReaderView.setOnQRCodeReadListener(this);
		
        updateViewState();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		qrReaderView.getCameraManager().startPreview();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		qrReaderView.getCameraManager().stopPreview();
	}
	
	/**
	 * Called from onCreate and after each accepted scan. It also starts or stops the camera
	 * preview, so the preview runs only while the camera area is shown.
	 */
	final void updateViewState() {

		// Show the camera while not connected, the connected area otherwise
		if (webGwService.getConnectionState() == 0) {
			
			connectedArea.setVisibility(View.INVISIBLE);
			cameraArea.setVisibility(View.VISIBLE);
			qrReaderView.getCameraManager().startPreview();
			
			findViewById(R.id.header_message).setVisibility(View.VISIBLE);
			
		} else {

			connectedArea.setVisibility(View.VISIBLE);
			cameraArea.setVisibility(View.INVISIBLE);
			qrReaderView.getCameraManager().stopPreview();
			
			findViewById(R.id.header_message).setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		int id;
		
		id = v.getId();
		
		if (id == R.id.webaccess_disconnect_button) {
			
			// Disconnect ends the gateway connection before closing. Minimize only closes the
			// screen and leaves the connection as it is.
			webGwService.disconnect();
			
			finish();
			
		} else if (id == R.id.webaccess_minimize_button) {
			
			finish();
		}
	}
	
	/**
	 * Milliseconds of the last accepted scan. It starts at 0, so the first read always passes the
	 * one-second check.
	 */
	private long lastScanTime;
	
	@Override
	public void onQRCodeRead(String url, PointF[] points) {
		
		try {
			long currentTime;
			
			Log.logDebug("WebGwAccessActivity: onQRCodeRead: url = ", url);

			currentTime = System.currentTimeMillis();
			
			// Ignore reads within one second of the last accepted one
			if( (currentTime - lastScanTime) > 1000 ) {

				lastScanTime = currentTime;
				
				webGwService.connect( url );
				
				// Posted on the handler inherited from the base activity, with this activity
				// passed to the runnable.
				handler.post(new GwAccessRunnable( this ));
				
				// Runs right after connect, so the view shows whatever state the service reports
				// at that moment.
				updateViewState();
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void cameraNotFound() {
	}

	@Override
	public void QRCodeNotFoundOnCamImage() {
	}
}
