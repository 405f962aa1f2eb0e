/*
 * Timer task that randomly drifts a heart-rate and blood-pressure pair on each run and sends it to
 * the given address as an application/med payload through the session service.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.Random;
import java.util.TimerTask;

class DemoMedicalDataTask extends TimerTask {
	int heartRate = 60;
	int bloodPressure = 66;
	String address;
	
	public DemoMedicalDataTask(Activity activity, String address){
		this.address = address;
	}

	@Override
	public void run() {
		
		try {
			Log.log("VideoCallActivity: DemoMedicalBluetooth: run: ");
			
			// nextInt(2) picks the direction, then the values move by 0-4 and 0-9; for example 60
			// and 66 may become 63 and 71, sent as "63#71".
			int sign = new Random().nextInt(2);
			
			if (sign == 0) {  
				heartRate += new Random().nextInt(5);
				bloodPressure +=new Random().nextInt(10);
			} else {
				heartRate -= new Random().nextInt(5);
				bloodPressure -=new Random().nextInt(10);
			}
		
			OblafenController.getInstance().getSessionService().sendData(
					address, "application/med", new String(heartRate
							+ "#" + bloodPressure).getBytes());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
