/*
 * Verifies a store-signed purchase by checking an RSA signature over the purchase data against the
 * app's public key. Callers get only a yes or a no.
 */
package com.weldania.chesstime.billing2;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature on a purchase.
 */
public class PurchaseVerifier {

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under the Base64
     * X.509 RSA public key. Empty input, a bad key or signature, or any other failure gives false.
     */
    public static boolean verifyPurchase(String sku, String base64PublicKey, String signedData, String signature) {
        // sku is only checked for being empty; it is not part of the data that gets verified.
        if (TextUtils.isEmpty(sku) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the exact UTF-8 bytes of signedData, so any change to the text,
            // even in whitespace, makes verification fail.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
