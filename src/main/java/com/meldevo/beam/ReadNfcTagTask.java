/*
 * Reads a MIFARE Ultralight NFC tag and passes its text, or null, to the video call screen.
 */
package com.meldevo.beam;

import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.io.IOException;
import java.nio.charset.Charset;

class ReadNfcTagTask extends SafeRunnable {
  final VideoCallActivity activity;
  final Tag tag;
  
  ReadNfcTagTask(VideoCallActivity activity, Tag tag) {
    this.activity = activity;
    this.tag = tag;
  }

  @Override
  public void doRun() {
    Log.logDebug("VideoCallActivity: doRun: read NFC tag");
    MifareUltralight mifareUlTag = MifareUltralight.get(tag);
    String value = null;
    // A tag without Ultralight support is reported as null at once.
    if (mifareUlTag == null) {
      activity.handleNfcMessage(value);
      return;
    }
    try {
      mifareUlTag.connect();
      // readPages(4) returns 16 bytes, which are the four pages starting at page 4, and they are
      // decoded as US-ASCII.
      byte[] payload = mifareUlTag.readPages(4);
      value = "" + new String(payload, Charset.forName("US-ASCII"));
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // On an IOException, value stays null. The tag is closed in every case before the result is
      // delivered.
      if (mifareUlTag != null) {
        try {
          mifareUlTag.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    activity.handleNfcMessage(value);
  }
}
