package com.meldevo.oblafen.test.proberunnable;

import com.meldevo.oblafen.test.proberesult.FileLists;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.SendFileResults;
import com.meldevo.utils.Log;
import com.oblafen.service.controller.OblafenController;

import java.io.File;
import java.util.UUID;

import oblafen.ft2.FileTransferService;

/**
 * Sends the file to each recipient, numberOfRepetitions times. A transfer the file transfer
 * service starts (gives an id for) counts as sent, one it refuses as failed. With parallel, each
 * round starts all transfers at once; otherwise one after the other.
 */
public class SendFileRunnable extends Test {

	private final String[] uris;
	private final String filePath;
	private final boolean parallel;

	public SendFileRunnable(String[] uris, String filePath, int numberOfRepetitions, long interval, boolean parallel) {
		super(numberOfRepetitions, interval, UUID.randomUUID(), "SendFile");
		this.uris = uris;
		this.filePath = filePath;
		this.parallel = parallel;
	}

	@Override
	public void doRun() {
		TestCase.getInstance().setCurrentTestRunning(this);
		SendFileResults results = (SendFileResults) Results.getInstance().getTestResultsByUUID(getTestUUID());
		if (results != null) {
			results.setFileName(new File(filePath).getName());
		}
		FileLists.getInstance().addList(getTestUUID());
		long start = System.currentTimeMillis();
		for (int i = 0; numberOfRepetitions == -1 || i < numberOfRepetitions; i++) {
			if (TestCase.getInstance().isTestAborted()) {
				break;
			}
			// Adding a transfer only queues it, so the parallel and the serial runs both start
			// every transfer of the round before waiting.
			for (String uri : uris) {
				send(results, uri);
			}
			if (results != null) {
				results.setRate(System.currentTimeMillis() - start);
			}
			Log.log("SendFileRunnable: round ", i, " parallel=", parallel);
			if (!waitInterval()) {
				break;
			}
		}
	}

	private void send(SendFileResults results, String recipient) {
		String id = null;
		try {
			FileTransferService ft = OblafenController.getInstance().getFt2Service();
			String uri = recipient.startsWith("sip:") || recipient.startsWith("tel:") ? recipient
					: OblafenController.getClientImpl().formatUriFromPhoneNumber(recipient);
			id = ft.addFile(uri, filePath, false);
			if (id != null) {
				FileLists.getInstance().addToList(getTestUUID(), id);
			}
		} catch (Exception e) {
			Log.logException(e, "SendFileRunnable: send failed");
		}
		if (results != null) {
			if (id != null) results.addSuccess(); else results.addFailure();
		}
	}
}
