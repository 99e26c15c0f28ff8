/*
 * Checks a purchase's signed data against its signature using an RSA public key embedded as a
 * Base64 X.509 string. verifyPurchase rejects empty inputs, builds the key with generatePublicKey
 * and passes it to verify. verify decodes the signature and runs SHA1withRSA verification. Decode,
 * key and signature failures are logged and reported as false, while a missing algorithm is
 * rethrown unchecked.
 */
package com.sample.android.trivialdrivesample.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    private static final String TAG = "IABUtil/Security";
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAis/mn+tILCDrYuEEYeS0HLHBi8iq2fsrX4hrxss2/7GD27wx5eha1NXi7OSPQ1bdgo5jHC26QIXNdgKTWDQpKPn1i2j5iMHGLg7qGZK1Gk2/2ZBwme/Q7dXRo/GopC8mMiiuzgFUUyGF28I4wXWV7Bu0mkKhvGIAIa7MS0HG2awQ17ShFxGSGO/T00tIGclrwumeHVlXjA+FRLuwH4qP4lsEY/p2TbTSqo4xM1roFNJbIaENWcLWO9w6M69HihEtKJo9vV3es9sVuNHX/Qr881ZuU1hZFWPZ6C3cuZx7FlNzODE00RGcvdoLxYfVeB0jvOb6p9Ms4cH56JisNkMp6QIDAQAB";

    /**
     * Returns true only when all three strings are non-empty, the key parses and the signature
     * matches. An IOException from key parsing yields false.
     */
    public static boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(BASE_64_ENCODED_PUBLIC_KEY) ||
                TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.");

            return false;
        }

        String base64EncodedPublicKey = BASE_64_ENCODED_PUBLIC_KEY;
        try {
            PublicKey key = Security.generatePublicKey(base64EncodedPublicKey);
            return Security.verify(key, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Error generating PublicKey from encoded key: " + e.getMessage());

            return false;
        }
    }

    /**
     * Decodes the Base64 string and parses it as an X.509 key spec. A malformed key becomes an
     * IOException so verifyPurchase can return false, while a missing RSA provider is treated as
     * fatal.
     */
    private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            Log.w(TAG, msg);
            throw new IOException(msg);
        }
    }

    /**
     * Returns a boxed Boolean that is never null, since every path returns true or false or
     * throws.
     */
    private static Boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Base64 decoding failed.");

            return false;
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
            signatureAlgorithm.initVerify(publicKey);
            // getBytes uses the platform default charset, so signedData must encode to exactly the
            // bytes that were signed.
            signatureAlgorithm.update(signedData.getBytes());
            if (!signatureAlgorithm.verify(signatureBytes)) {
                Log.w(TAG, "Signature verification failed...");

                return false;
            }

            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        }

        return false;
    }
}
