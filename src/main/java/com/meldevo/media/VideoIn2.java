/*
 * Records video with MediaRecorder as H.263 in 3GPP and streams the output through a loopback TCP
 * socket, not into a file. The port comes from the constructor, along with a native peer value.
 * open connects first, then configures the recorder in the order MediaRecorder requires: source,
 * output format, output descriptor, frame rate, size, encoder, then prepare and start. A failure
 * at the size or prepare step runs close, which closes the socket, resets and releases the
 * recorder, and closes the descriptor. initialize and terminate attach and detach native code for
 * the whole class.
 */
package com.meldevo.media;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class VideoIn2 implements MediaRecorder.OnErrorListener {
    private long nativePeer;
    private MediaRecorder mMediaRecorder;
    private int serverPort;
    private Socket clientSocket;
    private ParcelFileDescriptor mOutputPfd;
    static VideoIn2 instance;
    
    static VideoIn2 getInstance() {
    	return instance;
    }

    VideoIn2(Context context, long peer, int port) {
    	nativePeer = peer;
    	serverPort = port;
    }

    public String getResolutions() {
        return "QCIF;CIF;QVGA;VGA";
    }

    public boolean open(int width, int height, Surface surface) {
        boolean result = false;
        
        try {
        	// A connection failure returns false before any recorder is created.
        	clientSocket = new Socket(InetAddress.getByName("127.0.0.1"), serverPort);
            Log.d("VideoIn2", "Default send buffer size is " + clientSocket.getSendBufferSize());
            
        	// Only a request for 128 bytes; the system may use a different size.
        	clientSocket.setSendBufferSize(128);
            Log.d("VideoIn2", "Default linger tim is " + clientSocket.getSoLinger());
            // With linger off, closing the socket returns at once.
            clientSocket.setSoLinger(false, 0);
        } catch (Exception e) {
        	Log.e("VideoIn2", "Unable to connect to server socket on port " + serverPort);
        	return false;
        }

        Log.d("VideoIn2", "Creating recorder");
    	mMediaRecorder = new MediaRecorder();
    	
    	Log.d("VideoIn2", "Set Preview Display");
        mMediaRecorder.setPreviewDisplay(surface);
        
        Log.d("VideoIn2", "Set video source");
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT); // Set video source to the default source

        Log.d("VideoIn2", "Set output format");
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); // Set output format
        
        Log.d("VideoIn2", "Get FD");
    	// The recorder writes into this descriptor. close() closes it as well as the socket
    	// itself.
    	ParcelFileDescriptor pfd = ParcelFileDescriptor.fromSocket(clientSocket);
    	mOutputPfd = pfd;
    	
        Log.d("VideoIn2", "Set Output File");
        mMediaRecorder.setOutputFile(pfd.getFileDescriptor());
        
        Log.d("VideoIn2", "Set Frame Rate");
        mMediaRecorder.setVideoFrameRate(20);
        
        Log.d("VideoIn2", "Set Video Size");
        // Only CIF (352 × 288) and QCIF (176 × 144) are accepted. For example, 320 × 240 is
        // logged, closed and returns false.
        if(width == 352 && height == 288) {
            mMediaRecorder.setVideoSize(352, 288); // Set video size in pixels
        } else if(width == 176 && height == 144) {
            mMediaRecorder.setVideoSize(176, 144); // Set video size in pixels
        } else {
        	Log.e("VideoIn2", "Invalid resolution " + width + "x" + height);
        	close();
        	return false;
        }

        Log.d("VideoIn2", "Set Encoder");
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263); // Set video encoder to H263

        try {
            Log.d("VideoIn2", "Prepare");
            mMediaRecorder.prepare();
            Log.d("VideoIn2", "Start");
        	mMediaRecorder.start();
            result = true;
        } catch (IOException e) {
        	Log.e("VideoIn2", "prepare failed");
        	close();
        	result = false;
        }
        
        return result;
    }
    
    public boolean close() {

    	try {
    		// If the socket was never created, the exception is caught and only logged.
    		clientSocket.close();
    	} catch(Exception e) {
    		Log.e("VideoIn2", "Socket close threw exception");
    	}
        
        if (mMediaRecorder != null) {
            // reset returns the recorder to its idle state before release frees it.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        
        if (mOutputPfd != null) {
            try {
                mOutputPfd.close();
            } catch(Exception e) {
                Log.e("VideoIn2", "Descriptor close threw exception");
            }
            mOutputPfd = null;
        }
        
        // Always reports success, even when a close step failed.
        return true;
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
    	Log.e("VideoIn2",  "MediaRecorder.onError");
    }
    
    public static void initialize(Context context) {
        Log.d("wavein", "initialize");

        // Native setup for the whole class, with no instance needed.
        attach(context);
    }

    public static void terminate() {
        detach();
    }

    private static native void attach(Context context);
    private static native void detach();
}
