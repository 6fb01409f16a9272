/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, in a byte form and a string form
 * that wraps it. Strings become bytes through the platform default charset, and ciphertext travels
 * as unwrapped Base64. Both directions stretch or cut the key with getKey and use the same
 * zero-filled IV, so decrypt reverses only output made with an equal key.
 */
package aescrypt;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypt {
	
	/**
	 * An empty key passes this check and gets null from the byte overload instead.
	 */
	public static String encrypt(String data, String suggestedKey) {
		if(data == null || suggestedKey == null) {
			return null;
		}
		
		byte[] encypted = encrypt(data.getBytes(), suggestedKey);
		return (encypted != null) ? Base64.encodeToString(encypted, Base64.NO_WRAP) : null;
	}
	
	public static byte[] encrypt(byte[] data, String suggestedKey) {
		byte[] encrypted = null;
		
		if(data == null || suggestedKey == null || suggestedKey.length() == 0) {
			return null;
		}
		
		try {
			// Any failure in this block, such as key bytes that are not a valid AES key length
			// under the default charset, is caught below and turns into a null result.
			SecretKeySpec key = new SecretKeySpec(AESCrypt.getKey(suggestedKey).getBytes(), "AES");
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[c.getBlockSize()]));
		
			encrypted = c.doFinal(data);
		} catch(Exception e) {
			encrypted = null;
		}
		
		return encrypted;
	}
	
	public static String decrypt(String data, String suggestedKey) {
		if(data == null ||suggestedKey == null) {
			return null;
		}
		
		byte[] encrypted = Base64.decode(data, Base64.NO_WRAP);
		byte[] decrypted = decrypt(encrypted, suggestedKey);
		return (decrypted != null) ? new String(decrypted) : null;
	}
	
	public static byte[] decrypt(byte[] data, String suggestedKey) {
		byte[] decrypted = null;
		
		if(data == null ||suggestedKey == null || suggestedKey.length() == 0) {
			return null;
		}
		
		try {
			SecretKeySpec key = new SecretKeySpec(AESCrypt.getKey(suggestedKey).getBytes(), "AES");
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[c.getBlockSize()]));
			decrypted = c.doFinal(data);
		} catch(Exception e) {
			decrypted = null;
		}
		
		return decrypted;
	}
	
	/**
	 * Repeats the key until it has at least 16 characters, then cuts it to 16: "abc" grows to 18
	 * characters and becomes "abcabcabcabcabca", and a 20-character key loses its last 4.
	 */
	private static String getKey(String key) { 
		StringBuffer keyBuffer = new StringBuffer(key);
		 
		if(keyBuffer.length() < 16) {
			while(keyBuffer.length() < 16) {
				 keyBuffer.append(key);
			}
		}
		 
		keyBuffer.delete(16, keyBuffer.length());
		return keyBuffer.toString();
	}
}
