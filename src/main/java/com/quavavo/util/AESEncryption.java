/*
 * Encrypts strings with AES in CBC mode without cipher padding and returns them as MIME Base64
 * text. Each instance builds its cipher in a field initializer, and the constructor puts it into
 * encrypt mode with the given key and IV; the AESKey constructor passes on the key and IV that
 * object holds. The main method runs the reverse path: it decodes MIME Base64, decrypts with a
 * separate cipher in decrypt mode and trims the text.
 */
package com.quavavo.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import java.util.Base64;

public class AESEncryption {
	
	/**
	 * The initializer runs before either constructor body, so the cipher exists when init is
	 * called; its checked exceptions are why the constructors declare NoSuchAlgorithmException and
	 * NoSuchPaddingException.
	 */
	Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

	public Cipher getCipher()
	{
		return cipher;
	}
	
	/**
	 * encrypt uses a replacement cipher as it is and never calls init on it.
	 */
	public void setCipher(Cipher cipher)
	{
		this.cipher = cipher;
	}
	
	public AESEncryption(AESKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, 
		InvalidKeyException, InvalidAlgorithmParameterException 
	{
		this(key.getKey(), key.getIvspec());
	}
	public AESEncryption(Key keyspec , AlgorithmParameterSpec ivspec) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException
	{
		cipher.init(Cipher.ENCRYPT_MODE, keyspec,ivspec);
	}

	public String encrypt(String text) throws IllegalBlockSizeException, BadPaddingException 
	{
		// With NoPadding, the bytes of the padded text must fill whole 16-byte blocks, or doFinal
		// throws IllegalBlockSizeException. getBytes uses the platform charset.
		byte[] encrypted = cipher.doFinal(CommonUtil.padString(text).getBytes());
		// The MIME encoder breaks output into 76-character lines, which the MIME decoder in main
		// skips.
		Base64.Encoder encoder = Base64.getMimeEncoder();
		return encoder.encodeToString(encrypted);
	}


	public static void main(String[] args) 
	{
	      try 
	      {
             // Create key and cipher
			  String secretKey = "1234567890abcdef";
	          String ivKey = "fedcba9876543210";
        		  
			  SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(),"AES");
	          IvParameterSpec ivSpec = new IvParameterSpec(ivKey.getBytes());
	          Cipher cipherDc = Cipher.getInstance("AES/CBC/NoPadding");

	          // decrypt the text
	          cipherDc.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
	          String message = "p/2xqeweYo9h0nPx7kgT7FkvS3vYvWNMhd/vuwAjRrLFj19Otv9C0Xe+do+NCTSK";
        		Base64.Decoder decoder = Base64.getMimeDecoder();
        		byte[] decodedMessage = decoder.decode(message);
	          byte[] outText = cipherDc.doFinal(decodedMessage);
	          // trim strips characters at or below U+0020 from both ends of the block-aligned
	          // plaintext.
	          System.out.println(new String(outText).trim());
			} 
	      catch (Exception e)
	      {
	             e.printStackTrace();
	      }
	}

}
