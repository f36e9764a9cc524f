/*
 * Symmetric AES encryption of strings. toKey wraps raw bytes as an AES key, encrypt turns UTF-8
 * text into Base64 ciphertext, and decrypt reverses it. Both use AES in ECB mode with PKCS5
 * padding, so the same key and text always give the same output, and decrypt needs exactly the key
 * that encrypt used.
 */
package com.chinamobile.shandong.util;

import com.chinamobile.shandong.pay.alipay.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** 对称加密工具
 * 通过密码口令对敏感信息对称加解密功能
 */
public class VPcipher 
{
	/** 密钥算法 */
    private static final String KEY_ALGORITHM = "AES";
    /** 加密/解密算法 / 工作模式 / 填充方式 */
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    
    /**
     * 转换密码
     * 
     * @param key
     * @return
     */
    public static Key toKey(byte[] key) {
        //生成密钥
        return new SecretKeySpec(key, KEY_ALGORITHM);
    }
	 /**
     * 加密
     * 
     * @param data 待加密数据
     * @param key 密钥
     * @return 加密后的数据
     */
    public static String encrypt(String data, Key key) throws Exception {
    	
    	// Padding rounds the ciphertext up to the next 16-byte block: 6 bytes of text become 16,
    	// and exactly 16 become 32, before Base64 lengthens it further.
    	byte[] datanew = data.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
        // AES keys must be 16, 24 or 32 bytes long, or init throws InvalidKeyException.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        String rest =Base64.encode( cipher.doFinal(datanew));
        
        return rest;
    }
    /**
     * 解密
     * @param data 待解密数据
     * @param key 密钥
     * @return 解密后的数据
     */
    public static String decrypt(String data, Key key) throws Exception {
    	// A wrong key or altered data usually fails the padding check in doFinal and throws
    	// BadPaddingException.
    	byte[] datanew = Base64.decode(data);
        Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        String rest = new String(cipher.doFinal(datanew),"UTF-8");
        return rest;
    }
	/**
	 * Round-trips three sample strings, each under a key built from Contents.URL_HTTP: its first
	 * 24 characters, its last 24, and its first 12 joined to its last 12. Any exception is
	 * printed.
	 */
	public static void test() {
		try {
			String pa_sid = "pa_sid";
			Key k = VPcipher.toKey(Contents.URL_HTTP.substring(0, 24).getBytes("UTF-8"));
			String a =  VPcipher.encrypt(pa_sid, k) ;
			String b =  VPcipher.decrypt(a, k) ;
			String pa_sellerid = "pa_sellerid";
			 k = VPcipher.toKey(Contents.URL_HTTP.substring(Contents.URL_HTTP.length()-24).getBytes("UTF-8"));
			 a =  VPcipher.encrypt(pa_sellerid, k) ;
			 b =  VPcipher.decrypt(a, k) ;
			  
			String pa_rsa_private = "pa_rsa_private";
			 k = VPcipher.toKey((Contents.URL_HTTP.substring(0, 12)+Contents.URL_HTTP.substring(Contents.URL_HTTP.length()-12)).getBytes("UTF-8"));
			 a =  VPcipher.encrypt(pa_rsa_private, k) ;
			 b =  VPcipher.decrypt(a, k) ;
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
