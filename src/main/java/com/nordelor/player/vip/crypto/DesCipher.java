/*
 * Encrypts text with DES in CBC mode and PKCS5 padding, returning the ciphertext as Base64 text,
 * and reverses that. Both methods build the cipher the same way from the shared iv and the key
 * string's bytes, so decrypt recovers only what encrypt produced under the same key.
 */
package com.nordelor.player.vip.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
	/**
	 * CBC needs a one-block (8-byte) IV, and decrypt must use the same one encrypt used.
	 */
	private static byte[] iv = {(byte)0x01,(byte)0x02, (byte)0x03, 
        (byte)0x04,(byte)0x05, (byte)0x06, (byte)0x07, (byte)0x08};  
	  
	public static String decrypt(String data, String key) 
										throws InvalidAlgorithmParameterException, 
												InvalidKeyException, 
												NoSuchAlgorithmException, 
												BadPaddingException, 
												IllegalBlockSizeException, 
												NoSuchPaddingException{
	    Base64 decoder = new Base64();
	    byte[] encrypted = decoder.decode(data);  
	      
	    IvParameterSpec zeroIv = new IvParameterSpec(iv);  
	    SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(),"DES");  
	      
	    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
	    cipher.init(Cipher.DECRYPT_MODE, keyspec,zeroIv);  
	      
	    // doFinal removes the padding; a wrong key or altered input usually throws
	    // BadPaddingException here.
	    byte[] original = cipher.doFinal(encrypted);  
	                  
	    return new String(original);     
	}

	public static String encrypt(String data, String key) 
											throws InvalidAlgorithmParameterException, 
													InvalidKeyException, 
													NoSuchAlgorithmException, 
													BadPaddingException, 
													IllegalBlockSizeException, 
													NoSuchPaddingException{
	    IvParameterSpec zeroIv = new IvParameterSpec(iv);  
	    SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "DES");  
	      
	    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
	    cipher.init(Cipher.ENCRYPT_MODE, keyspec,zeroIv);  
	      
	    // Padding always adds 1 to 8 bytes: 5 data bytes become 8, which Base64 turns into 12
	    // characters; 8 bytes become 16, giving 24.
	    byte[] encrypted = cipher.doFinal(data.getBytes());  
	          
	    return Base64.encode(encrypted);  
	}  
}
