/*
 * Keeps this app's TLS identity and the certificates of paired peers in a keystore file in private
 * app storage. The constructor loads that file or creates and saves an empty one; callers check
 * hasLocalIdentityAlias and, when it is false, call initializeKeyStore to make a fresh RSA key
 * pair with a self-signed certificate. storeCertificate adds peer certificates, getKeyManagers and
 * getTrustManagers expose the store to SSL setup, and each change is written back to the file
 * through store.
 */
package com.brilalio.android.apps.tvremote;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.polo.ssl.SslUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public final class KeyStoreManager {
    private static final String LOG_TAG = "KeyStoreUtil";

    private static final String LOCAL_IDENTITY_ALIAS = "anymote-remote";
    /**
     * Peer aliases put the certificate's hashCode in uppercase hex into this pattern, so two
     * certificates with the same hashCode share one alias.
     */
    private static final String REMOTE_IDENTITY_ALIAS_PATTERN = "anymote-server-%X";

    private static final char[] KEYSTORE_PASSWORD = "1234567890".toCharArray();
    private static final String KEYSTORE_FILENAME = "ipremote.keystore";

    private final Context mContext;
    /**
     * Never null after construction, since load either returns a loaded store or a new one, or
     * throws.
     */
    private final KeyStore mKeyStore;

    public KeyStoreManager(Context context) {
        mContext = context;
        mKeyStore = load();
    }

    /**
     * A missing or unreadable file yields a new empty keystore, which is written at once. That
     * empty store has no local identity, so hasLocalIdentityAlias returns false until
     * initializeKeyStore runs. Failure to create it throws IllegalStateException.
     */
    private KeyStore load() {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        } catch (KeyStoreException e) {
            throw new IllegalStateException("Unable to get default instance of KeyStore", e);
        }
        FileInputStream fis = null;
        try {
            fis = mContext.openFileInput(KEYSTORE_FILENAME);
            keyStore.load(fis, KEYSTORE_PASSWORD);
        } catch (IOException e) {
            Log.v(LOG_TAG, "Unable open keystore file", e);
            // Null marks the failure so the block below replaces the store with a new empty one.
            keyStore = null;
        } catch (GeneralSecurityException e) {
            Log.v(LOG_TAG, "Unable open keystore file", e);
            keyStore = null;
        } finally {
           if(fis!=null){
	           try {
				fis.close();
	           } catch (IOException e) {
				e.printStackTrace();
	           }
        	}
        }
        if (keyStore == null) {
            try {
                keyStore = createKeyStore();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("Unable to create identity KeyStore", e);
            }
            // Saving at once means the next launch finds a readable file rather than taking this
            // path again.
            store(keyStore);
        }

        return keyStore;
    }

    /**
     * Checks the local identity alias. A KeyStoreException also returns false.
     */
    public boolean hasLocalIdentityAlias() {
        try {
            if (!mKeyStore.containsAlias(LOCAL_IDENTITY_ALIAS)) {
                Log.e(LOG_TAG, "Key store missing identity for " + LOCAL_IDENTITY_ALIAS);
                return false;
            } else {
                return true;
            }
        } catch (KeyStoreException e) {
            Log.e(LOG_TAG, "Key store exception occurred", e);
            return false;
        }
    }


    /**
     * Deletes every alias first, peer certificates included, so previously stored peers are gone
     * after this call. The new key pair and its certificate go in under the local alias and the
     * store is saved. Each failure except the handled name rejection is rethrown as
     * IllegalStateException.
     */
    public void initializeKeyStore(String uid) {
            clearKeyStore();

                Log.v(LOG_TAG, "Generating key pair ...");
    
                KeyPairGenerator kg;
				try {
					kg = KeyPairGenerator.getInstance("RSA");
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
                    throw new IllegalStateException("NoSuchAlgorithmException", e1);
				}
                KeyPair keyPair = kg.generateKeyPair();
                Log.v(LOG_TAG, "Generating certificate ...");
    
                // The name joins the Build product, device and model values with uid; for uid abc
                // it has the form CN=anymote/PRODUCT/DEVICE/MODEL/abc with the real Build values
                // in place of those words.
                String name = getCertificateName(uid);
                X509Certificate cert;
				try {
					cert = SslUtil.generateX509V3Certificate(keyPair, name);
				} catch (GeneralSecurityException e1) {
					e1.printStackTrace();
                    throw new IllegalStateException("Unable to create identity KeyStore", e1);
				} catch (IllegalArgumentException e){
		               // Retry once with a generic certificate name
		               String name1= getDefaultCertificateName();
	                    try {
	                    	Log.e(LOG_TAG, "create certificate fail , and repeat once");
		                    cert = SslUtil.generateX509V3Certificate(keyPair, name1);
						} catch (GeneralSecurityException e1) {
							e1.printStackTrace();
		                    throw new IllegalStateException("Unable to create identity KeyStore", e1);
						}
				}
                // The chain holds only the self-signed certificate.
                Certificate[] chain = new Certificate[] {cert};
    
                Log.v(LOG_TAG, "Adding key to keystore  ...");
				try {
					mKeyStore.setKeyEntry(LOCAL_IDENTITY_ALIAS, keyPair.getPrivate(), null, chain);
				} catch (KeyStoreException e) {
					e.printStackTrace();
                    throw new IllegalStateException("KeyStoreException", e);
				}
                Log.d(LOG_TAG, "Key added!");
                store(mKeyStore);
    }

    private static KeyStore createKeyStore() throws GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try {
            // Loading from a null stream initializes an empty store, which is required before
            // entries can be added or the store can be saved.
            keyStore.load(null, KEYSTORE_PASSWORD);
        } catch (IOException e) {
            throw new GeneralSecurityException("Unable to create empty keyStore", e);
        }
        return keyStore;
    }

    /**
     * Overwrites the whole file in private mode; both IO and security errors are rethrown as
     * IllegalStateException rather than ignored.
     */
    private void store(KeyStore keyStore) {
        try {
            FileOutputStream fos = mContext.openFileOutput(KEYSTORE_FILENAME,
                    Context.MODE_PRIVATE);
            keyStore.store(fos, KEYSTORE_PASSWORD);
            fos.close();
        } catch (IOException e) {
            throw new IllegalStateException("Unable to store keyStore", e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to store keyStore", e);
        }
    }

    public synchronized void store() {
        store(mKeyStore);
    }

    private static final String getCertificateName(String id) {
        return "CN=anymote" + "/" + Build.PRODUCT + "/" + Build.DEVICE + "/" + Build.MODEL + "/"
                + id;
    }

    /**
     * Fixed fallback name with the same shape but no device data, used when the device-specific
     * one is rejected.
     */
    private static final String getDefaultCertificateName() {
        return "CN=anymote" + "/" + "PRODUCT" + "/" + "DEVICE" + "/" + "MODEL" + "/"
                + "unique identifier";
    }

    public synchronized KeyManager[] getKeyManagers() throws GeneralSecurityException {
    	
         Log.v(LOG_TAG, "                         getKeyManagers 1");
        if (mKeyStore == null) {
            throw new NullPointerException("null mKeyStore");
        }

        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory
                .getDefaultAlgorithm());
        factory.init(mKeyStore, "".toCharArray());
        return factory.getKeyManagers();
    }

    public synchronized TrustManager[] getTrustManagers() throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                .getDefaultAlgorithm());
        // Trust decisions come from the certificates held in mKeyStore, such as the peer
        // certificates added by storeCertificate.
        tmf.init(mKeyStore);
        return tmf.getTrustManagers();
    }

    public synchronized void storeCertificate(Certificate peerCert) {
        try {
            // For example a hashCode of 255 gives anymote-server-FF, and a negative hashCode
            // prints as its eight-digit two's-complement hex.
            String alias = String.format(REMOTE_IDENTITY_ALIAS_PATTERN, peerCert.hashCode());
            // Deleting first makes a certificate that maps to an existing alias replace the old
            // entry.
            if (mKeyStore.containsAlias(alias)) {
                Log.w(LOG_TAG, "Deleting existing entry for " + alias);
                mKeyStore.deleteEntry(alias);
            }
            Log.i(LOG_TAG, "Adding cert to keystore: " + alias);
            mKeyStore.setCertificateEntry(alias, peerCert);

            store();
        } catch (KeyStoreException e) {
            Log.e(LOG_TAG, "Storing cert failed", e);
        }
    }

    /**
     * Removes entries while walking the alias list, logs a KeyStoreException instead of throwing,
     * and saves the result either way.
     */
    private void clearKeyStore() {
        try {
            Enumeration<String> e = mKeyStore.aliases();
            while (e.hasMoreElements()) {
                final String alias = e.nextElement();
                Log.v(LOG_TAG, "Deleting alias: " + alias);
                mKeyStore.deleteEntry(alias);
            }
        } catch (KeyStoreException e) {
            Log.e(LOG_TAG, "Clearing certificates failed", e);
        }
        store();
    }
}
