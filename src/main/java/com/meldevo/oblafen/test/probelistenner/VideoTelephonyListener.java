package com.meldevo.oblafen.test.probelistenner;

import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.VideoCallResults;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.oblafen.test.proberunnable.VideoCallRunnable;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Date;

import oblafen.telephony.TelephonyServiceListener;

public class VideoTelephonyListener implements TelephonyServiceListener {

	private VideoCallRunnable test;
	private boolean calling ;
	private Timestamp endTimestamp;
	
	public VideoTelephonyListener(VideoCallRunnable test){
		
		Log.log ("VideoTelephonyListener: Constructor: testUUID: " + test.getTestUUID());
		this.test = test;
		this.calling = false;
	}
	
	@Override
	public void onTelephonyStateChanged(int newState) {
		
		if (TestCase.getInstance().getCurrentTestRunning() != test){
			return;
		}
		Log.log ("VideoTelephonyListener: onTelephonyStateChanged: newState: " + newState 
				+ " testUUID: " + test.getTestUUID());
		VideoCallResults result = 
				(VideoCallResults) Results.getInstance().getTestResultsByUUID(this.test.getTestUUID());
		if (newState == 0) { //VIDEO call is on IDLE state.
			Log.log ("VideoTelephonyListener: onTelephonyStateChanged: IDLE: testUUID: " + test.getTestUUID());
			
			//change counterFailed
			if (calling) {
				Log.log ("VideoTelephonyListener: onTelephonyStateChanged: failed call");
				result.setCountFailed(result.getCountFailed() + 1);
				result.setSuccessRate();
				synchronized(test){
					test.notify();
					Log.log ("VideoTelephonyListener: onTelephonyStateChanged: failed call: notifyWait");
				}
			}
			calling = false;
			
		} else if (newState == 1)  { //VIDEO call is on In-Call state.

			if (calling){ //when we are making the VIDEO call, calling = true;
				
				Log.log ("VideoTelephonyListener: onTelephonyStateChanged: INCALL: testUUID: " + test.getTestUUID());

				//change result variables for successCounter.
				result.setCountSuccess(result.getCountSuccess() + 1);
				result.setSuccessRate();
				
				Date date = TestCase.getInstance().getCalendar().getTime();
				this.endTimestamp = new Timestamp(date.getTime());
				double temp;
				temp = (endTimestamp.getTime() - result.getStartSyncTime().getTime());
				
				if (result.getAverageTimeToEstablish()==0.0){  //when average time is 0, no calculation shall be made
					//i.e. still in the beginning
					result.setAverageTimeToEstablish(temp);
				}else{
					temp = result.getAverageTimeToEstablish() + ( temp - result.getAverageTimeToEstablish() ) / result.getCountSuccess(); //temp stores avgTime, calc. mean.
					result.setAverageTimeToEstablish(temp);
					
				}
				calling = false; // we have response for making call. Set to false.

				synchronized(test){
					test.notify();
					Log.log ("VideoTelephonyListener: onTelephonyStateChanged: notifyWait");
				}
			}
			else {
				calling = true; //first In-Call state seen: the "calling" bucket is set to true.
			}
		} else if (newState == 2) { //VIDEO call is on Ringing state.
			Log.log ("VideoTelephonyListener: onTelephonyStateChanged: RINGING: testUUID: " + test.getTestUUID());
		}

	}//END of method OnTelephonyStateChanged.

	// not implemented
	@Override
	public void onCallDiverted(String elementName, String identity, String state) {}

	// not implemented
	@Override
	public void onCallReplaced() {}

	// not implemented
	@Override
	public void onRemoteCallStateChanged() {}

}//END Class VideoTelephonyListener.
