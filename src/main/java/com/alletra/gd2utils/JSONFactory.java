/*
 * Copies a string-to-string map into an org.json JSONObject, one key per entry.
 */
package com.alletra.gd2utils;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONFactory
{
	
	/**
	 * Returns null for a null map and an empty object for an empty map. If put throws, the error
	 * is logged and the entries added so far are returned.
	 */
	public static JSONObject getJSON(Map<String,String> dataMap)
	{	
		JSONObject holder = null;
		
		if (dataMap == null)
			return holder;
		
		Iterator<Map.Entry<String, String>> it = dataMap.entrySet().iterator();
		
		holder = new JSONObject();
		
		try
		{
			while(it.hasNext())
			{
				Map.Entry<String, String> pairs = it.next();
			 	String key = pairs.getKey();
			 	String value = pairs.getValue();
	            	holder.put(key, value);
			}
		} 
		catch (JSONException e)
		{
			Log.e("Transforming", "There was an error packaging JSON", e);
		}
		
		return holder;
	}

}
