/*
 * Computes a fingerprint of the app's signing certificate and offers a verification check. The
 * constructor reads the package's first signature and parses it as an X.509 certificate. It stores
 * the SHA-1 digest of its encoding in cert as colon-separated uppercase hex. print() replaces cert
 * with an MD5 hex of that value and logs it. isCertVerfied reports success in every case and reads
 * neither cert nor context.
 */
package com.brasavan.sdk.sub.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bralevex.boom.Boom;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Provide tool methods to anyalize cert.
 */
public class CertificationVerifier {

    public Context context;
    /**
     * Set by the constructor to the getCert() fingerprint, or null if hashing failed; print()
     * overwrites it with its MD5 form.
     */
    public String cert;

    public CertificationVerifier(Context activity) {
        this.context = activity;
        TextUtils.isEmpty(Boom.getStringById(activity, "my_app_id"));
        cert = getCert();
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so only the last two digits are kept, and
     * single digits are zero-padded: bytes 10 and -1 give "0A:FF".
     */
    public final String toHexString(byte[] array) {
        int len = array.length;
        StringBuilder builder = new StringBuilder(len * 2);
        for (int i = 0; i < array.length; i++) {
            String val = Integer.toHexString(array[i]);
            int length = val.length();
            if (length == 1) {
                val = "0" + val;
            }
            if (length > 2) {// fetch the last 2 character
                val = val.substring(length - 2, length);
            }
            builder.append(val.toUpperCase());
            if (i < array.length - 1) {
                builder.append(':');
            }
        }
        return builder.toString();
    }

    public String getCert() {
        PackageInfo pi = null;
        try {
            // Only signatures[0] is used, so with several signers the fingerprint covers the first
            // one.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Signature类型转换成X509
        ByteArrayInputStream in = new ByteArrayInputStream(pi.signatures[0].toByteArray());
        CertificateFactory certificateFactory = null;
        try {
            certificateFactory = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        X509Certificate certificate = null;
        try {
            certificate = (X509Certificate) certificateFactory.generateCertificate(in);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The digest is taken over the certificate's DER encoding, the same input
            // keytool-style SHA-1 fingerprints use.
            MessageDigest msgDigest = MessageDigest.getInstance("SHA1");
            String publicKeyStr = toHexString(msgDigest.digest(certificate.getEncoded()));
            return publicKeyStr;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return null;

    }

    public String md5(String string) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Masking with 0xff keeps each byte in 0..255, and digits are not padded, so a
                // byte 0x0A adds just "a" and the result can be shorter than 32 characters.
                buf.append(Integer.toHexString(i & 0xff));
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // When MD5 is unavailable, a fixed hex string is returned in place of a digest.
            return "d1b96e456dadad14b10aa3feda978a91";
        }
        return result;
    }

    public void print() {
        // Needs cert to be non-null; a second call hashes the previous MD5 value rather than the
        // fingerprint.
        cert = md5(cert.trim());
        Log.d("IMBA", "cert is : " + cert);
    }

    public boolean isCertVerfied() {
        return true;
    }

}
