package com.meldevo.oblafen.ft2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.meldevo.oblafen.ClientRig;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.standin.engine.ImsEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oblafen.ft2.FileTransferInfo;

@RunWith(RobolectricTestRunner.class)
public class FileTransferSerializedServiceImplTest {

	private final ClientRig rig = new ClientRig();
	private FileTransferSerializedServiceImpl ft;

	@Before
	public void setUp() throws Exception {
		rig.signedIn();
		ft = (FileTransferSerializedServiceImpl) rig.client.getService("ft2");
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void fileIsSentToBob() throws Exception {
		byte[] content = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
		File file = new File(rig.context.getCacheDir(), "minutes.txt");
		Files.write(file.toPath(), content);

		String ftId = ft.addFile(ClientRig.BOB, file.getPath(), false);
		ImsEngine.awaitIdle();

		assertArrayEquals(content, rig.network.find(ClientRig.BOB).files.get("minutes.txt"));
		assertEquals(FileTransferInfo.STATE_SUCCESSFUL, ft.getFileTransferInfo(ftId).state);
	}

	@Test
	public void filesWithoutGroupReachEachRecipientWhenGroupMsrpIsOn() throws Exception {
		rig.network.setServerConfig("RCS.FileTransfer.MsrpGc", "1");
		byte[] content = "agenda".getBytes(StandardCharsets.UTF_8);
		File file = new File(rig.context.getCacheDir(), "agenda.txt");
		Files.write(file.toPath(), content);

		ft.addMultiple(new String[] { ClientRig.BOB, ClientRig.CAROL }, new String[] { file.getPath() }, null);
		ImsEngine.awaitIdle();

		assertArrayEquals(content, rig.network.find(ClientRig.BOB).files.get("agenda.txt"));
		assertArrayEquals(content, rig.network.find(ClientRig.CAROL).files.get("agenda.txt"));
	}

	@Test
	public void incomingFileIsAcceptedAutomaticallyByDefault() throws Exception {
		byte[] content = "holiday photos list".getBytes(StandardCharsets.UTF_8);

		String ftId = rig.network.incomingFile(ClientRig.BOB, "list.txt", content);
		ImsEngine.awaitIdle();

		FileTransferInfo info = ft.getFileTransferInfo(ftId);
		assertEquals(FileTransferInfo.STATE_SUCCESSFUL, info.state);
		assertArrayEquals(content, Files.readAllBytes(new File(info.filepath).toPath()));
	}

	@Test
	public void incomingFileWaitsForTheUserWhenAutoAcceptIsOff() throws Exception {
		PreferencesController.setPreference(rig.context, PreferencesController.USER_PREF_AUTO_ACCEPT_FT, false);
		byte[] content = "holiday photos list".getBytes(StandardCharsets.UTF_8);
		String ftId = rig.network.incomingFile(ClientRig.BOB, "list.txt", content);
		ImsEngine.awaitIdle();
		assertEquals(FileTransferInfo.STATE_PENDING, ft.getFileTransferInfo(ftId).state);
		File target = new File(rig.context.getCacheDir(), "received-list.txt");

		ft.acceptIncoming(ftId, target.getPath());
		ImsEngine.awaitIdle();

		assertArrayEquals(content, Files.readAllBytes(target.toPath()));
		assertEquals(FileTransferInfo.STATE_SUCCESSFUL, ft.getFileTransferInfo(ftId).state);
	}
}
