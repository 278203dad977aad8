package com.nornenix.common.tools;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RxEncryptToolTest {

    /** The phone check: the app sends hex AES, the server (plain javax.crypto) answers the same way. */
    @Test
    public void phoneCheckAesRoundTripsWithAPlainJavaServer() throws Exception {
        String pass = "AES_KEY_PLACEHOLDER";
        String params = "{\"time\":\"20240131120000\",\"useraccount\":\"张三\"}";
        String sent = RxEncryptTool.toHex(RxEncryptTool.Aesencode(params.getBytes(StandardCharsets.UTF_8), pass.getBytes()));

        Cipher server = Cipher.getInstance("AES/ECB/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(pass.getBytes(StandardCharsets.UTF_8), 16), "AES");
        server.init(Cipher.DECRYPT_MODE, key);
        assertEquals(params, new String(server.doFinal(RxEncryptTool.toByte(sent)), StandardCharsets.UTF_8));

        server.init(Cipher.ENCRYPT_MODE, key);
        String answer = RxEncryptTool.toHex(server.doFinal("{\"result\":\"0\",\"totalcount\":\"3\"}".getBytes(StandardCharsets.UTF_8)))
                .toUpperCase();
        byte[] b = RxEncryptTool.Aesdencode(RxEncryptTool.toByte(answer), pass.getBytes("UTF-8"));
        assertEquals("{\"result\":\"0\",\"totalcount\":\"3\"}", new String(b, "utf-8"));
    }

    /** ADD_CABINET: the page sends ip, port and alias encrypted with the app's public key. */
    @Test
    public void cabinetParamsEncryptedWithThePublicKeyAreDecrypted() throws Exception {
        String pem;
        try (InputStream in = getClass().getResourceAsStream("/rsa_public.pem")) {
            pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        String ip = Base64.getEncoder().encodeToString(cipher.doFinal("127.0.0.1".getBytes(StandardCharsets.UTF_8)));
        assertEquals("127.0.0.1", RxEncryptTool.RSADecrypt(ip));
    }
}
