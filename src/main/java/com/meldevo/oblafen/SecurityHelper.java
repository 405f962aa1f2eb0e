/*
 * Collects CA certificates for native TLS code. readPreloadedCertsFromResFolder, or the deprecated
 * readPreloadedCerts that reads from assets, fills the shared static s_preloaded list with X.509
 * certificates. loadCaCerts is later given an opaque native pointer and passes each certificate
 * back as a byte array through callbackCaCert: preloaded ones first, then the system trust store.
 * Each read method clears the list first, so only the latest load is kept. The list is a plain
 * ArrayList with no locking.
 */
package com.meldevo.oblafen;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public class SecurityHelper {

    /**
     * Shared by both read methods and loadCaCerts; because each read method clears it first, it
     * holds only the certificates of the most recent load.
     */
    private static final ArrayList<Certificate> s_preloaded = new ArrayList<Certificate>(5);
    private static final CertificateFactory CERT_FACTORY;
    static {
        try {
            CERT_FACTORY = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            // A failure here means the platform has no X.509 factory, so it is turned into an
            // AssertionError during class initialization.
            throw new AssertionError(e);
        }
    }

    static native private void setAndroidObjects();


    public static void init() {

        setAndroidObjects();

    }

    /**
     * Receives one encoded certificate for the native context at sslData; more tells the native
     * side whether further certificates follow, and a false return makes loadCaCerts stop sending.
     */
    static native private boolean callbackCaCert(long sslData, byte[] cert, boolean more);

    @Deprecated
    public static void readPreloadedCerts(Context context) {

        // Cleared up front so that repeated calls do not pile up duplicates.
        s_preloaded.clear();
        try
        {
            AssetManager assetManager = context.getAssets();
            // Certificates shipped in the "certs" assets folder
            for (String asset : assetManager.list("certs")) {
                InputStream assetStream = null;
                try {
                    assetStream = assetManager.open("certs/" + asset);
                    // A certificate that fails to parse is logged and skipped, and the loop moves
                    // on to the next asset.
                    Certificate cert = CERT_FACTORY.generateCertificate(assetStream);
                    if (cert != null && cert instanceof X509Certificate) {
                        s_preloaded.add(cert);
                    }
                } catch (Throwable tr) {
                    tr.printStackTrace();
                } finally {
                    if (assetStream != null) {
                        try {
                            assetStream.close();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
            Log.logDebug("readPreloadedCerts: Loaded " + s_preloaded.size() + " certificates");
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.logDebug("readPreloadedCerts: Exception while reading preloaded directory");
        }
    }

    public static void readPreloadedCertsFromResFolder(OblafenClientImpl oblafen, Context context) {

        s_preloaded.clear();
        try {
            // Read the server TLS certificate from the raw resource named in the configuration
            String rawCertUrl = oblafen.getConfig("TLS.Cert.Server");
            if (!TextUtils.isEmpty(rawCertUrl)) {
                // Only a positive resource id is opened; otherwise the list stays empty.
                int certResId = oblafen.getRawResForName(context, rawCertUrl, 0);
                if (certResId > 0) {
                    InputStream inStream = null;
                    try {
                        inStream = context.getResources().openRawResource(certResId);
                        // generateCertificate reads a single certificate from the stream, so at
                        // most one certificate comes from this method.
                        Certificate cert = CERT_FACTORY.generateCertificate(inStream);
                        Log.logDebug("SecurityHelper: name: ", rawCertUrl, ", cert=", cert);
                        if (cert != null && cert instanceof X509Certificate) {
                            s_preloaded.add(cert);
                        }
                    }
                    finally {
                        if (inStream != null) {
                            try {
                                inStream.close();
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }
        } catch (Throwable tr) {
            // Any failure leaves the list empty, because it was cleared before the try and the add
            // is the last step.
            tr.printStackTrace();
        }
        Log.logDebug("SecurityHelper: readPreloadedCertsFromResFolder: Loaded " + s_preloaded.size() + " certificates");
    }

    // Called from native code; hands the preloaded and system CA certificates to callbackCaCert
    private static boolean loadCaCerts(long dataPointer) {
        try {
            // Preloaded certificates go first, each flagged as having more to follow, since the
            // system store comes after them.
            Log.logDebug("loadCaCerts: System KeyStore contains " + s_preloaded.size() + " preloaded certs");
            for (Iterator<Certificate> it = s_preloaded.iterator(); it.hasNext();) {
                Certificate cert = it.next();
                // If the native side declines more, the method returns true and reports success
                // without touching the system store.
                if (!callbackCaCert(dataPointer, cert.getEncoded(), true))
                    return true;
            }
            // Before API 14 the system CA certs are kept in a BKS keystore, later in a directory of single certificate files
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                KeyStore caKeyStore = KeyStore.getInstance("BKS");

                // The path and password come from the standard javax.net.ssl trust store
                // properties, with the cacerts.bks file as the default path.
                FileInputStream keyInFile = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "/etc/security/cacerts.bks"));
                try {
                    String keyPassword = System.getProperty("javax.net.ssl.trustStorePassword");
                    // For this one product name with no password set, the store is not loaded
                    // through KeyStore.load but read by hand below.
                    if (android.os.Build.PRODUCT.compareTo("SGH-I717M") == 0 && keyPassword == null) {

                        // Loading with null initializes an empty keystore, so its implementation
                        // object exists before loadStore fills it.
                        caKeyStore.load(null, null);

                        // Skip the header, then let the keystore implementation read the store through reflection
                        DataInputStream dataStream = new DataInputStream(keyInFile);
                        // The stream is moved past an int version, a length-prefixed byte block
                        // and one more int before loadStore reads the rest.
                        int version = dataStream.readInt();
                        byte[] inBytes = new byte[dataStream.readInt()];
                        dataStream.readFully(inBytes);
                        dataStream.readInt();
                        Log.logDebug("loadCaCerts: Manually reading keystore with reflection - version=", version);

                        // implSpi and loadStore are looked up by name through reflection; if
                        // either is absent, the exception reaches the outer catch and the method
                        // returns false.
                        Field implField = caKeyStore.getClass().getDeclaredField("implSpi");
                        AccessibleObject.setAccessible(new AccessibleObject[] {implField}, true);
                        Object implSpi = implField.get(caKeyStore);

                        Method loadStoreMethod = implSpi.getClass().getDeclaredMethod("loadStore", InputStream.class);
                        AccessibleObject.setAccessible(new AccessibleObject[] {loadStoreMethod}, true);
                        loadStoreMethod.invoke(implSpi, dataStream);
                    }
                    else {
                        char[] charPassword = null;
                        if (keyPassword != null)
                            charPassword = keyPassword.toCharArray();
                        caKeyStore.load(keyInFile, charPassword);
                    }
                } finally {
                    keyInFile.close();
                }
                Log.logDebug("loadCaCerts: System KeyStore contains " + caKeyStore.size() + " entries");
                for (Enumeration<String> aliases = caKeyStore.aliases(); aliases.hasMoreElements();) {
                    Certificate cert = caKeyStore.getCertificate(aliases.nextElement());
                    if (cert instanceof X509Certificate) {
                        // Here more is true only while aliases remain, so the last certificate
                        // tells the native side the list is complete; a false return ends the
                        // loop.
                        if (!callbackCaCert(dataPointer, cert.getEncoded(), aliases.hasMoreElements()))
                            break;
                    }
                }
            } else {
                String certsDir = "/etc/security/cacerts/";

                InputStream in = null;
                // File.list returns null when the directory cannot be read, and that case is
                // reported as failure.
                String listFiles[] = (new File(certsDir)).list();
                if (listFiles != null) {
                    for (String cert : listFiles) {
                        File file = new File (certsDir + cert);
                        if (file.isFile()) {
                            try {
                                Log.logDebug("SecurityHelper: loadCaCerts: Loading " + " " + certsDir + "/" + cert);
                                in = new BufferedInputStream(new FileInputStream(certsDir + cert));

                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                // The file is copied into memory one byte at a time, because
                                // callbackCaCert takes the whole certificate as one array of the
                                // file's bytes.
                                for(int temp = in.read(); temp != -1; temp = in.read())
                                    out.write(temp);
                                // Unlike the keystore branch, every file is sent with more set to
                                // true, so the native side is not told which certificate is last.
                                boolean more = callbackCaCert(dataPointer, out.toByteArray(), true);
                                in.close();
                                in = null;
                                // A false return stops the scan but still counts as success.
                                if (!more)
                                    return true;
                            } catch (Exception ex) {
                                // An unreadable file is skipped; its stream is closed and set to
                                // null here so the finally block does not close it a second time.
                                ex.printStackTrace();
                                if (in != null) {
                                    in.close();
                                    in = null;
                                }
                            } finally {
                                if (in != null) {
                                    in.close();
                                }
                            }
                        }
                    }
                } else {
                    return false;
                }
            }
            return true;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        // false means the system certificates could not be loaded, although preloaded ones may
        // already have been sent.
        return false;
    }

}
