/*
 * Background loop that takes raw byte payloads from the owner's received-data queue and decodes
 * each one as XML into a sketch action. Every directive of that action then goes into the owner's
 * source queue. Each directive is stamped with the current time as timestamp and id, and with type
 * 1. take blocks until data arrives. An interrupt ends the loop; any other failure is printed and
 * the loop goes on with the next payload.
 */
package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.model.SketchAction;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.xml.SketchXmlCodec;
import com.meldevo.utils.Log;

class SketchActionParserThread  extends Thread {

    final SketchSessionQueue owner;
    private boolean running = true;

    SketchActionParserThread(SketchSessionQueue owner) {
        super();
        this.owner = owner;
    }


    @Override
    public void run() {
        while (running) {
            try {
                byte[] data = (byte[]) owner.receivedData.take();
                // Decoded with the platform default charset.
                String sketch = new String(data);
                Log.log(owner.TAG , " run: sketch = " , sketch);
                SketchAction action = (SketchAction) SketchXmlCodec.fromXml(sketch);
                Log.log(owner.TAG , " run: sketch = " , action );
                for (SketchDirective directive : action.getDirectives()) {
                    directive.setTimestamp(System.currentTimeMillis());
                    directive.setType(1);
                    // Ids come from the clock, so directives stamped within the same millisecond
                    // share an id.
                    directive.setId(System.currentTimeMillis());
                    owner.sourceQueue.add(directive);
                }
            } catch (InterruptedException ie) {
                Log.log(owner.TAG , " run: error InterruptedException");
                running = false;
                // Restores the interrupt flag, which the thrown InterruptedException cleared, so
                // the thread's interrupted status stays visible.
                Thread.currentThread().interrupt();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

}
