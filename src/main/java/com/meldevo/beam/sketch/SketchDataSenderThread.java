/*
 * Worker loop that takes each directive from the sender's queue, serialises it to XML and sends it
 * over the session. When the cache helper writes the payload to a file, it goes through
 * sendBigData by file path; otherwise the XML bytes go directly through sendData. cancel clears
 * the running flag, interrupts the blocking take and waits for the loop to end.
 */
package com.meldevo.beam.sketch;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.xml.SketchXmlCodec;
import com.meldevo.utils.ImageUtils;
import com.meldevo.utils.Log;

import java.io.File;

class SketchDataSenderThread extends Thread {

    final SketchDataSender sender;
    private boolean running = true;

    SketchDataSenderThread(SketchDataSender sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        while (running) {
            try {
                SketchDirective sketchDirective  = (SketchDirective) sender.queue.take();
                Log.log(sender.tag , " run: sketchDirective = " , sketchDirective);
                if (sketchDirective != null) {
                    String data = SketchXmlCodec.directiveToXml(sketchDirective);
                    // A null file means the helper did not cache the data, which selects the
                    // direct byte send below.
                    File cacheFile = ImageUtils.cacheIfLarge(BeamApp.getInstance(), data);
                    Log.log(sender.tag , " run: data = " , data , " file = " , cacheFile);
                    if (cacheFile != null) {
                        try {
                            sender.session.sendBigData(sender.sessionId, null , cacheFile.getPath());
                        } finally {
                            // The file is deleted as soon as sendBigData returns or throws.
                            cacheFile.delete();
                        }
                    } else {
                        // getBytes encodes with the platform default charset.
                        sender.session.sendData(sender.sessionId, null, data.getBytes());
                    }
                }

            } catch (InterruptedException ie) {
                // An interrupt without cancel only logs and goes back to waiting; the loop ends
                // once running is false.
                Log.log(sender.tag, " error handled. ", ie.getMessage());
            } catch (Throwable ex) {
                // A failed encode or send drops that directive and the loop moves on.
                ex.printStackTrace();
            }
        }
    }


    final void cancel() {
        try {
            Log.log(sender.tag, " cancel:");
            running = false;
            interrupt();
            join();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
