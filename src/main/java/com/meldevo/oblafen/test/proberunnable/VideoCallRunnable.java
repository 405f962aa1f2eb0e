package com.meldevo.oblafen.test.proberunnable;

import com.meldevo.oblafen.test.probelistenner.VideoTelephonyListener;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.VideoCallResults;
import com.meldevo.utils.Log;
import com.oblafen.service.controller.OblafenController;

import java.sql.Timestamp;
import java.util.UUID;

import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyService;

/**
 * Places a video call to the recipient, numberOfRepetitions times. Its VideoTelephonyListener
 * counts each call that gets in call as a success (with the time it took) and each that ends
 * before as a failure, and wakes this test; the call is held for duration seconds, then hung up.
 */
public class VideoCallRunnable extends Test {

	private static final long MAX_WAIT = 30000L;

	private final long duration;
	private final String uri;

	public VideoCallRunnable(long duration, String uri, int numberOfRepetitions, long interval) {
		super(numberOfRepetitions, interval, UUID.randomUUID(), "VideoCall");
		this.duration = duration;
		this.uri = uri;
	}

	@Override
	public void doRun() {
		TestCase.getInstance().setCurrentTestRunning(this);
		TelephonyService service = OblafenController.getInstance().getTelephonyService();
		VideoTelephonyListener listener = new VideoTelephonyListener(this);
		service.addTelephonyServiceListener(listener);
		try {
			for (int i = 0; numberOfRepetitions == -1 || i < numberOfRepetitions; i++) {
				if (TestCase.getInstance().isTestAborted()) {
					break;
				}
				call(service);
				if (!waitInterval()) {
					break;
				}
			}
		} finally {
			service.removeTelephonyServiceListener(listener);
		}
	}

	private void call(TelephonyService service) {
		VideoCallResults results = (VideoCallResults) Results.getInstance().getTestResultsByUUID(getTestUUID());
		MMtelSession session = null;
		try {
			String callToUri = uri.startsWith("sip:") || uri.startsWith("tel:") ? uri
					: OblafenController.getClientImpl().formatUriFromPhoneNumber(uri);
			if (results != null) {
				results.setStartSyncTime(new Timestamp(System.currentTimeMillis()));
			}
			synchronized (this) {
				session = service.makeVideoCall(callToUri, null);
				this.wait(MAX_WAIT);
			}
			if (service.getCallState() == 1) {
				Thread.sleep(Math.max(1, duration) * 1000L);
			}
		} catch (Exception e) {
			Log.logException(e, "VideoCallRunnable: call failed");
		} finally {
			if (session != null && session.getState() != MMtelSession.STATE_TERMINATED) {
				service.hangUpCallWithId(session.getSessionId());
			}
		}
	}
}
