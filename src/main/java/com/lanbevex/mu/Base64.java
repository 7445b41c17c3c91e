/*
 * Decodes Base64 text through android.util.Base64 with the DEFAULT flags.
 */
package com.lanbevex.mu;

/**
 * Base64 text to bytes, as Decrypt reads the sign.
 */
public class Base64
{
	public byte[] decode(String str)
	{
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
