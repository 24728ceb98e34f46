/*
 * Encrypts a GBK-encoded chapter title with AES/CBC/PKCS5Padding under a fixed key and IV. It then
 * checks that AESUtil.decryptAES gives the title back, and that the aes methods of both reader
 * activities return an empty string for the bad inputs given here rather than throwing.
 */
package com.drareto.skiff.Help;

import static org.junit.Assert.assertEquals;

import com.drareto.skiff.View.Activity.Img2Activity;
import com.drareto.skiff.View.Activity.ImgActivity;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESUtilTest {
    /**
     * Sixteen ASCII bytes each: AES-128 needs a key of this length, and CBC needs an IV of one
     * 16-byte block.
     */
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    @Test
    public void decryptsGbkAndGivesEmptyOnBadInput() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(IV.getBytes()));
        String gbk = Base64.getEncoder().encodeToString(cipher.doFinal("第一章".getBytes("GBK")));
        assertEquals("第一章", AESUtil.decryptAES(gbk, KEY, IV, "true"));
        // "short key" is nine bytes, which is none of the AES key lengths of 16, 24 or 32.
        assertEquals("", ImgActivity.aes(gbk, "short key", IV, "true"));
        assertEquals("", Img2Activity.aes("bm90IGNpcGhlcg==", KEY, IV, "false"));
    }
}
