/*
 * Static helpers over the Java crypto API: the MD5 and AES methods turn checked errors into
 * IllegalStateException, while RSADecrypt passes GeneralSecurityException to its caller.
 * encryptMD5ToString formats its digest with toHex, and toByte reverses toHex for even-length
 * input.
 */
package com.nornenix.common.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密：MD5 摘要、AES 加解密、十六进制转换、RSA 私钥解密
 */
public class RxEncryptTool {

    /**
     * The app's RSA private key (2048 bits, PKCS#8, Base64). The page encrypts with its public
     * half (src/test/resources/rsa_public.pem) using RSA/ECB/PKCS1Padding.
     */
    private static final String RSA_PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDMnn5Fk3GVW8Vp9wGraEmQTeRu4KVADxDWucUqD+bTHCrq+fQrklhF8EbsvkPTFNOKaHG0IAdsp4FfLliIjqoo6fheNCPFiPpyENscEAVOvBQjrN0ICjcc8emfLK7+fQ1ep5AFe0UJMr7H+qRjchKNS1bzJ0szGK9El6JQTjNrBx3hBRzCUW4TTAlJjr3VYg02vvM9iNWtixkEfAAaPae2MFqIjGjAJ/l/NH+c/LoixnrRna87hr8BoFo6fqjtLWAeJm0LsptdtLLibFaySq3lUt435LVyXd4AKw5TYb2LcNhSQBnyAFlLJRBhqTc7QEdEeM4t8CuYw/+kIiTVE5DJMrUHCMMQhhBISqGJdskaqgcmckvEE1l1plAQE0v7yzyB8ZZj7Suyjg5rmIX51EYhR9BDvr9bCd7LHubGkWpEa7L45ypu2qsLBFU3nn5Pz8NM3IZlI/B0dIgDO5mHwSQnn12wiBzg6doVIm73Z2u4UYLYFHT6xjGFgMAuYO+M0tRWTr6/VBkQHOatFVEZbJcSklp7MTA+IwqnD7QRDcMlEf8UjjgU9egcNYSkp23MUCqaSfqYx8rmW7PWVjTe2hpnrJxoobRdDb/3hSdGK3X3GKSM0K8McMmEcibf0a1fzpWids1xC9/20UTfEde1NoFWcfs0e5T7ARJcDNB7BApiU2IItQc/+lfi3mTGeQGvWLPm56Pn8nb5/9e0+Jee+HBC+FwldSTJyK3qgO0HqZIKRFb5YWobSBV6KqSdzr3PbcKgig4B9oADZNA/EbifBLIegvymF0VHMNt63ERjHS7DcjYeSEUwWuzLPxHqPh3aMVmf9hQUCAdWwgb3E3xBOG4viLTttAX2si2FmHtfUoZOsXExq8XyqCLL8hRKN+FTy2BkhJ8g0bFJAobBWcVhkYK5IV1RNi/jhEW+9KiwCUv4xb+uLZ7dN4DnHc3kjRSZdwiujnzfDZmDVMYjM6+PRSfHRCcd4vWcfegfXY9trvxMLLaGfbv0JJ+X/M3VdJc8DdLfhQB5zyoJWCGejyKsEJd3ddWXkDV4ILxAyLutwKmv0XhvyLto2bKoH4RdzfT1h6+CCZlLkSFhb0cSngfhclja5ADmNnNo8At+tznR59vIVYlDCdH60KM0xSpZGHbFVEchM347ChNt1u1B3VHVsf4u70WKpGXVtNc1N3A5S0i2mm2ATb5uHO4vOGlww9EbGH2M/52wqFKHsYYW4aMGO54qqtgFTXwgqXMXmHnN/NHn47nltYsYQqMYmWY378/PoXwZlJ+bfCzP1AdNqehE7kzUZok+yQCJ0PdoSMXTycz2bAH4RIHwrpofEILg9PU0IljRlFM5elykFNq45hflCU1lxa1QxLkI05H7JmscczTU2XHnfz21CuY7DfHZQXck21PN4J0blHnHUEtu6E1pTjinZNgKwKc/6C+ST7o7gY7bcKdIBNlOaq59q9i/3CmJLh+rMli+ZtS11KeVNZQCqO9yf+Ups6kDGNQxSEqRY9tvimkjAQeRNCP3LtTSuFfeas3EiCCwCIqAm6UhOqlavrT5HekiSYBkpCQLeo7=";

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String encryptMD5ToString(String data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return toHex(md5.digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so this branch is not expected to run
            // and is turned into an unchecked error.
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES/ECB/PKCS5Padding. The key is the given bytes cut or zero-padded to 16 bytes (AES-128),
     * so "AES_KEY_PLACEHOLDER" uses "AES_KEY_PLACEHOL".
     */
    public static byte[] Aesencode(byte[] data, byte[] key) {
        return aes(Cipher.ENCRYPT_MODE, data, key);
    }

    /**
     * Decrypts with the same key handling as Aesencode; with the wrong key or altered data the
     * padding check usually fails and surfaces as IllegalStateException.
     */
    public static byte[] Aesdencode(byte[] data, byte[] key) {
        return aes(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) {
        try {
            // ECB encrypts each 16-byte block on its own, and PKCS5 padding always adds 1 to 16
            // bytes, so 20 bytes become 32 and exactly 16 bytes also become 32.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // A null key throws NullPointerException from Arrays.copyOf, which the catch below
            // does not wrap.
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hex, two digits a byte.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The & 0xF masks the sign-extended high bits, e.g. byte -1 (0xFF) shifted right 4 is
            // still -1 and masks to 15, giving "ff".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * Hex of either case back to bytes.
     */
    public static byte[] toByte(String hex) {
        // An odd-length string drops its last character, e.g. "abc" gives one byte from "ab".
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt("ff", 16) is 255, which the byte cast turns into -1; a non-hex pair throws
            // NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Decrypts a Base64 RSA/ECB/PKCS1Padding cipher text with the app's private key into UTF-8
     * text.
     */
    public static String RSADecrypt(String data) throws GeneralSecurityException {
        // The key is decoded and parsed again on every call; nothing is cached between calls.
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE_KEY, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // With a 2048-bit key the decoded cipher text must be 256 bytes, and PKCS#1 padding limits
        // the plain text to 245 bytes; a bad length or padding throws BadPaddingException or
        // IllegalBlockSizeException to the caller.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
