/*
 * Serves buddy avatar images for the client, mostly by handing work to native code bound to this
 * object. create attaches the native side in the constructor and free releases it in terminate,
 * and initIDs runs once when the class loads. Bitmaps come from the device address book for native
 * buddies, from a file path the native side reports for the others, or from a plain HTTP GET.
 * Uploads and avatar changes go straight to native methods. Download results arrive through
 * onAvatarDownloaded and onAvatarDownloadFailed, which forward them to the single registered
 * listener.
 */
package com.meldevo.oblafen.avatars;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import oblafen.avatar.AvatarService;
import oblafen.buddylist.Buddy;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AvatarServiceImpl extends InternalService implements AvatarService {
   
    private long peer;

    public AvatarServiceImpl(OblafenClientImpl oblafenClient) {
        super(oblafenClient);
        create(oblafenClient);
        // The service is put in state 4 right after creation, and terminate sets it back to 0.
        setServiceState(4);
    }
    
    @Override
    public void onInit(OblafenClientImpl oblafenClient) {
    }
    
    @Override
    public void terminate() {
        // The listener is cleared and the state reset before free releases the native side.
        onSignOut();
        listener = null;
        setServiceState(0);
        free();
    }

    @Override
    public void onProvisioned() {
    }
    
    @Override
    public void onSignIn() {
    }

    @Override
    public void onSignOut() {
    }

    @Override
    public String getName() {
        return "avatar";
    }
    
    private native void create(Object instance);
    private synchronized native void free();
    private  native String nativeGetAvatarPath(String buddyAor);
    private  native String nativeGetMyAvatarPath();
    private  native byte[] nativeDownload(String uri, String etag);
    private  native byte[] nativeReadThroughFruitizer(String uri, String etag);
    private  native byte[] nativeFromCache(String uri, String etag);
    private native void nativeSetMyAvatarUrl(String avatarUrl, String postData, boolean defaultAvatar);
    private native void nativeUploadPhoto(byte[] photoData);
    private native void nativeRemoveAvatar();
    static private native void initIDs();
  
    /**
     * Holds a single listener: setting a new one replaces the old, and terminate sets it to null.
     */
    private AvatarServiceListenerInternal listener;
    
    public void setListener(AvatarServiceListenerInternal listener) {
        this.listener = listener;
    }
    
    @Override
    public Bitmap getAvatar(Buddy buddy) {
        Bitmap result = null;
        // Address-book buddies are decoded from the contact photo stream; other buddies from a
        // file whose path the native side returns, and a null path gives a null bitmap.
        if (buddy.isNative()) {            
            result = getNativeAvatar(buddy);
        }
        else {
            String path = nativeGetAvatarPath(buddy.getUri());
            if (path != null)
                result = BitmapFactory.decodeFile(path);
        }
        return result;
    }
    
    public byte[] getImsAvatar(String localBuddyUri) throws IOException {
        // Returns the raw file bytes rather than a decoded bitmap, or null when the native side
        // has no path for this buddy.
        String path = nativeGetAvatarPath(localBuddyUri);
        if (path != null)
            return readFile(path);
        else
            return null;
    }
    
    private byte[] readFile(String path) throws IOException {
        FileInputStream stream = null;
        try {
            File file = new File(path);  
            long length = file.length();  
            stream = new FileInputStream(file);
            // read may return fewer bytes than asked, so the loop resumes at readSoFar until
            // length bytes are in the array; for example, a 10000-byte file read as 8192 and then
            // 1808 bytes ends after two passes.
            int toRead = (int) length;
            byte[] bytes = new byte[toRead];
            long readSoFar = 0;
            do {
                int remain = (int) (length - readSoFar);
                long read = stream.read(bytes, (int)readSoFar, remain);
                readSoFar += read;
            } while (readSoFar < length);
            return bytes;
        }
        finally {
            if (stream != null)
                stream.close();
        }
    }
    
    @Override
    public byte[] getAvatarDataFromUrl(String urlString) {
        return getAvatarBytes(urlString);
    }
    
    @Override
    public String getAvatarPath(String buddyAor) {
        return nativeGetAvatarPath(buddyAor);
    }
    
    private Bitmap getNativeAvatar(Buddy buddy) {
        // Once decoding finishes, the stream is closed in every case, and a failure to close is
        // ignored.
        InputStream avatarStream = oblafenClient.getNativeAddressBookHandler().getAvatar(buddy);
        if (avatarStream == null) {
            return null;
        }
        else {
            try {
                return BitmapFactory.decodeStream(avatarStream);
            }
            finally {
                try {
                    avatarStream.close();
                } catch (IOException ex) {
                }
            }
        }
    }
    
    public byte[] getAvatarBytes(String urlString) {
        // A new client is created on each call and its connection manager is shut down in finally,
        // so no connection outlives the call.
        HttpClient client = new DefaultHttpClient();
        try {
            HttpGet get = new HttpGet(urlString);
            Log.logDebug("AvatarServiceImpl: getAvatarFromUrl",  urlString);
            HttpResponse response = client.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 is raised as an IOException, which reaches the caller
            // unchecked through sneakyThrow.
            if (statusCode != 200) {
                throw new IOException("HTTP request failed, status code: " + statusCode);
            }
            
            InputStream httpIn = response.getEntity().getContent();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte [] buf = new byte[5120];
            int bytesRead = 0;
            // read returns -1 at end of stream, which ends the loop; reads of zero bytes write
            // nothing.
            while (bytesRead > -1) {
                bytesRead = httpIn.read(buf);
                if (bytesRead > 0)
                    bos.write(buf, 0, bytesRead);
            }
            return bos.toByteArray();
        } catch (IOException ex) {
            throw sneakyThrow(ex);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
    
    @Override
    public Bitmap getAvatarFromUrl(String urlString) {
        Bitmap result = null;
        byte[] bytes = getAvatarBytes(urlString);
        // HTTP failures leave getAvatarBytes as exceptions; decodeByteArray returns null for data
        // it cannot decode as an image.
        if (bytes != null)
            result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return result;
    }

    @Override
    public void setAvatar(String avatarUrl, String postData, boolean defaultAvatar) {
        Log.log("AvatarServiceImpl: setAvatar: avatarUrl=", avatarUrl);
        nativeSetMyAvatarUrl(avatarUrl, postData, defaultAvatar);
    }

    @Override
    public void postAvatarPhoto(byte[] photoData) {
        Log.logDebug("AvatarServiceImpl: postAvatarPhoto");
        nativeUploadPhoto(photoData);
    }

    @Override
    public void removeAvatar() {
        Log.logDebug("AvatarServiceImpl: removeAvatar");
        nativeRemoveAvatar();
    }

    private void onAvatarDownloaded(String uri, String path, String etag) {
        try{
            Log.logDebug("AvatarServiceImpl: onAvatarDownloaded: uri=",  uri,  ", etag=", etag);
            // The inner catch stops a listener failure from spreading, and the outer catch also
            // covers the logging call.
            if (listener != null) 
                try {
                    listener.onAvatarDownloaded(uri, path, etag);
                }
                catch (Throwable th) {
                    th.printStackTrace();
                }
        } 
        catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private void onAvatarDownloadFailed(String uri, int responseCode) {
        try{
            Log.logDebug("AvatarServiceImpl: onAvatarDownloadFailed: code=", responseCode);
            if (listener != null) 
                try {
                    listener.onAvatarDownloadFailed(uri, responseCode);
                }
                catch (Throwable th) {
                    th.printStackTrace();
                }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception is thrown unchanged;
        // the declared RuntimeException return only lets callers write throw sneakyThrow(ex).
        throw (T) thrown;
    }
    
    static {
        // Runs once when the class is loaded, before any instance calls its native methods.
        initIDs();
    }
    
    /**
     * Decodes a local avatar file on a SafeRunnable and waits for the bitmap to report a
     * non-negative size; a null or empty path or an undecodable file ends the run early.
     */
    class DeferredAvatarLoader extends SafeRunnable {

        private final String buddyUri;
        private final String pathLocalAvatar;

        DeferredAvatarLoader(String buddyUri, String localAvatarPath) {
            this.buddyUri = buddyUri;
            this.pathLocalAvatar = localAvatarPath;
        }

        @Override
        public void doRun() {

            Log.log("DeferredAvatarLoader: pathLocalAvatar=", pathLocalAvatar);
            if (pathLocalAvatar == null || "".equals(pathLocalAvatar))
                return;

            Bitmap bmp = BitmapFactory.decodeFile(pathLocalAvatar);
            if (bmp == null)
                return;

            // Wait up to 1.5 seconds for bitmap to initialize
            long  endTime = System.currentTimeMillis() + 1500;
            // Polls every 50 ms while the width is negative and gives up at endTime; an interrupt
            // only cuts a single sleep short.
            while ((bmp.getWidth() < 0) && (System.currentTimeMillis() < endTime)) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                }

            }

            if ((bmp.getWidth() < 0) || (bmp.getHeight() < 0))
                return;
        }
    }
}
