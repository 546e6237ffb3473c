package com.calrotec.flyingfeet.etc;

public class Crypto {
	
	public String encrypt(String keys, String cleartext) throws Exception {
		return new String(xor(keys, cleartext.getBytes()));
	}
	
	public String decrypt(String keys, String ciphertext) throws Exception {
		return new String(xor(keys, ciphertext.getBytes()));
	}
	
	// The key is folded into a single 7-bit byte, which is XORed with every byte of the text
	private synchronized byte[] xor(final String keys, final byte[] text) {
		
		final byte[] abyKey = keys.getBytes();
		byte bySum = 0;
		for (final byte element : abyKey) {
			bySum = (byte) (bySum ^ element);
		}
		bySum = (byte) (bySum & 0x7F);
		byte[] textXorEncrypted = new byte[text.length];
		for (int index = 0; index < text.length; index += 1) {
			byte byEncrypted = (byte) (text[index] ^ bySum);
			textXorEncrypted[index] = byEncrypted;
		}
		return textXorEncrypted;
	}

}
