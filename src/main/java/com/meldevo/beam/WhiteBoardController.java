/*
 * Turns local whiteboard events into small JSON messages whose keys match the ones
 * WhiteBoardInteractiveActivity parses. Each listener callback writes one key into pendingData.
 * Touch points go in as [x, y] arrays, a background preset as [resource, layer], and there are
 * keys for colours, brush size and clear flags. The callback then runs a
 * SendWhiteBoardDataRunnable built with this controller and swaps in a fresh object. A changed
 * background bitmap skips JSON and instead runs SaveBitmapRunnable with the app cache directory.
 * pendingData is the state shared with those runnables.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.WhiteBoardViewListener;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhiteBoardController extends OblafenFragmentActivity implements WhiteBoardViewListener {

	final String sessionTag;
	/**
	 * Only logged with each send; this class never changes it.
	 */
	public int threadCounter = 0;
	final Object lock = new Object();
	/**
	 * Message being built. The runnables read it through this controller, so it must hold the
	 * current event until the send returns.
	 */
	JSONObject pendingData = new JSONObject();

	public WhiteBoardController(String sessionTag) {

		super();
		this.sessionTag = sessionTag;
	}

	/**
	 * A fresh object per event keeps each message to a single key. The receiver applies only the
	 * first key it finds, checking them in a fixed order.
	 */
	public void resetData() {
		this.pendingData = new JSONObject();
	}

	@Override
	public void onDrawStart(float x, float y) {
		try {
			final JSONArray json = new JSONArray();
			json.put(x);
			json.put(y);

			// For example, x 10.5 and y 20 go under onTouchDown as a two-element array. The
			// receiver reads each element back with Float.parseFloat.
			pendingData.put("onTouchDown", json);
			sendJsonData();
			// The send has already run by this point, because sendJsonData calls run directly on
			// the current thread.
			resetData();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDrawMove(float x, float y) {
		try {
			final JSONArray json = new JSONArray();
			json.put(x);
			json.put(y);
			pendingData.put("onTouchMove", json);
			sendJsonData();
			resetData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDrawEnd(float x, float y) {
		try {
			final JSONArray json = new JSONArray();
			json.put(x);
			json.put(y);
			pendingData.put("onTouchUp", json);
			sendJsonData();
			resetData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBaseColorChanged(int color) {
		try {
			pendingData.put("brushColor", color);
			sendJsonData();
			resetData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStrokeWidthChanged(double size) {
		try {
			pendingData.put("brushSize", size);
			sendJsonData();
			resetData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCleared() {
		try {
			pendingData.put("clearAll", true);
			sendJsonData();
			resetData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRedraw() {
		try {
			pendingData.put("clearBackground", true);
			sendJsonData();
			resetData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocalStrokesCleared() {
		try {
			pendingData.put("clearDraw", true);
			sendJsonData();
			resetData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackgroundColorChanged(int i) {
		try {
			pendingData.put("backgroundColor", i);
			sendJsonData();
			resetData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onBackgroundResourceChanged(int res, int layerId) {
		try {
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(res);
			jsonArray.put(layerId);
			pendingData.put("preset", jsonArray);
			sendJsonData();
			resetData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackgroundChanged(Bitmap background) {
		try {
			// The bitmap argument is not passed on; SaveBitmapRunnable gets only this controller
			// and the cache directory.
			sendBackgroundData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUndo() {
		try {
			pendingData.put("undo", true);
			sendJsonData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendBackgroundData() {

		Log.log("WhiteBoardController: " + "sendData: run: compteThread=",
				threadCounter);

		final File cacheDir = BeamApp.getInstance().getCacheDir();

		Thread saveBitmapThread = new Thread(new SaveBitmapRunnable(this, cacheDir));
		// run executes the runnable on the calling thread, so the save is finished when this
		// method returns.
		saveBitmapThread.run();
	}

	private void sendJsonData() {

		Log.log("WhiteBoardController: sendData: " + "compteThread=",
				threadCounter);
		Log.log("WhiteBoardController: sendData: " + "jsonObject =",
				pendingData.toString());

		Thread sendDataThread = new Thread(new SendWhiteBoardDataRunnable(this));
		// Executes on the calling thread, so pendingData is read before the caller resets it.
		sendDataThread.run();
	}
}
