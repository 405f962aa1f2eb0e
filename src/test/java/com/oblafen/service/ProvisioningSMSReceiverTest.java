package com.oblafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.standin.engine.Local;
import com.oblafen.service.controller.OblafenController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An SMS carrying the provisioning code reaches the running service's SMS receiver, which hands
 * the code to the client's provisioning; the network then accepts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningSMSReceiverTest {

    private RunningService running;

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    /** Starts the service as a new user does and gives the phone number: the SMS code is awaited. */
    private OblafenClientImpl numberGiven() throws Exception {
        running = new RunningService().bindMain();
        assertTrue(running.waitFor(() -> RunningService.provisioning() != null
                && RunningService.provisioning().getSMSProvisioningStep() == 1));
        final OblafenClientImpl client = OblafenController.getClientImpl();
        RunningService.provisioning().supplySMSProvisioningNumber("33", "612345678");
        assertTrue(running.waitFor(() -> client.getProvisioningStep() == 2));
        return client;
    }

    @Test
    public void wrongCodeKeepsProvisioningPendingUntilTheRightOne() throws Exception {
        final OblafenClientImpl client = numberGiven();

        RunningService.deliverProvisioningSms("000000");
        running.waitFor(() -> false, 1000);
        assertFalse(client.isProvisioned());
        assertEquals(2, OblafenApiController.getInstance().getServiceState());

        RunningService.deliverProvisioningSms(Local.otpFor("33612345678"));
        assertEquals(4, running.waitForState(4));
        assertTrue(client.isProvisioned());
    }

    @Test
    public void textSmsCountsOnlyFromProvisioningSender() throws Exception {
        final OblafenClientImpl client = numberGiven();
        String code = Local.otpFor("33612345678");

        running.service.sendOrderedBroadcast(textSms("+33699999999", code), null);
        running.waitFor(() -> false, 1000);
        assertFalse(client.isProvisioned());

        // the config names 5550100000 as the provisioning sender
        running.service.sendOrderedBroadcast(textSms("5550100000", code), null);
        assertEquals(4, running.waitForState(4));
    }

    /** Another installed app's simulation broadcast, with the right code, does not sign the user in. */
    @Test
    public void simulatedSmsFromAnotherAppIsIgnored() throws Exception {
        final OblafenClientImpl client = numberGiven();

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(running.service.getPackageManager()).installPackage(other);
        Intent sms = new Intent("com.meldevo.beam.mock.DATA_SMS");
        sms.putExtra("smsContents", Local.otpFor("33612345678"));
        running.service.createPackageContext("com.example.other", 0).sendBroadcast(sms);
        running.waitFor(() -> false, 1000);
        assertFalse(client.isProvisioned());
    }

    /** A received text SMS as the radio hands it on: one GSM deliver PDU, GSM 7-bit text. */
    public static Intent textSms(String from, String text) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        String digits = from.replace("+", "");
        pdu.write(digits.length());
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int lo = digits.charAt(i) - '0';
            int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(hi << 4 | lo);
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x00); // GSM 7-bit
        byte[] stamp = { 0x62, 0x21, 0x41, 0x21, 0x00, 0x00, 0x00 };
        pdu.write(stamp, 0, stamp.length);
        pdu.write(text.length());
        int bits = 0;
        int acc = 0;
        for (int i = 0; i < text.length(); i++) {
            acc |= (text.charAt(i) & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xFF);
                acc >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(acc & 0xFF);
        }
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
        sms.putExtra("format", "3gpp");
        return sms;
    }
}
