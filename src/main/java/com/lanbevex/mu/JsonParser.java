/*
 * Turns one recogniser JSON result into plain text by joining the top candidate word of each
 * segment. Parse errors are printed and swallowed.
 */
package com.lanbevex.mu;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the text out of the recogniser's JSON results.
 */
public class JsonParser
{
	/**
	 * The words of one dictation result: the first candidate "w" of "cw" of each entry of "ws",
	 * in order. A result that is not of that form gives the words read before the fault.
	 */
	public static String parseIatResult(String json)
	{
		StringBuffer ret = new StringBuffer();
		try
		{
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++)
			{
				JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
				// Only candidate 0 is read, so {"cw":[{"w":"。"},{"w":"！"}]} contributes "。" alone.
				ret.append(candidates.getJSONObject(0).getString("w"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret.toString();
	}
}
