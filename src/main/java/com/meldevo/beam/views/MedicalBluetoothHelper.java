/*
 * Talks to an oximeter over an input and output stream on a dedicated thread. OxymeterSocketThread
 * writes one fixed command, then reads replies in a loop while running is set. Each read of at
 * least three bytes becomes a text reading for its Callback. An I/O exception ends the loop and
 * the thread.
 */
package com.meldevo.beam.views;

import android.bluetooth.BluetoothAdapter;

import com.meldevo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MedicalBluetoothHelper
{
    /**
     * getDefaultAdapter returns null on devices without Bluetooth.
     */
    private final BluetoothAdapter bluetoothAdapter    = BluetoothAdapter.getDefaultAdapter();

    public static class OxymeterSocketThread extends Thread
    {
        private InputStream inputStream;
        private OutputStream outputStream;
        private OxymeterSocketThread.Callback callback;
        private boolean running;

        /**
         * Write failures are logged and swallowed, so run() still enters the read loop after a
         * failed send.
         */
        private void sendCommand()
        {
            try
            {
                Log.log("OxymeterSocketThread: run: Oxymeter thread: sending commmand...");

                byte[] command = new byte[]{0x02, 0x70, 0x02, 0x02, 0x08, 0x03};
                outputStream.write(command);
                outputStream.flush();

                Log.log("OxymeterSocketThread: run: Oxymeter thread: commmand sent");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void run()
        {
            Log.log("OxymeterSocketThread: run:Oxymeter thread started");

            ByteArrayOutputStream baos  = new ByteArrayOutputStream ();
            byte[]                buffer = new byte[1024];


            sendCommand();

            try
            {

                while (running)
                {
                    // Blocks until data arrives; only the first cnt bytes of buffer hold data from
                    // this read.
                    int cnt = inputStream.read(buffer);
                    Log.log("OxymeterSocketThread: run: thread: read: " + cnt);

                    logBytes(buffer, cnt);

                    if (cnt>=3)
                    {
                        byte lsb, sp02;

                        lsb  = buffer[1];
                        sp02 = buffer[2];

                        Log.log("OxymeterSocketThread: run: thread: read: SP02=" + sp02 + ", LSB=" + lsb);

                        // Byte 0 is ignored. The values are Java signed bytes, so bytes 0x40 and
                        // 0x62 give "64#98", while 0x90 would appear as -112.
                        callback.onReading(lsb + "#" + sp02);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            Log.log("OxymeterSocketThread: run: Input thread: terminated");
        }

        public static void logBytes(byte[] buffer, int count)
        {
            int    i = 0;
            String s = "";

            for (Byte b: buffer)
            {
                s += Byte.toString(b) + " ";

                i++;
                if (i>= count)
                    break;
            }

            Log.log("OxymeterSocketThread: run: Simulation Thread: read from watch, cnt=" + count);
        }

        public interface Callback
        {
            void onReading(String sp02Bpm);
        }
    }

}
