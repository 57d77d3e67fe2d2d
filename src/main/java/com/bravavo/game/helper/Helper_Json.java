package com.bravavo.game.helper;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Helper_Json
{
	/** The Bundle's entries as a JSON object; numbers stay numbers, strings stay strings. */
	static public String toJsonString(Bundle bundle)
	{
		JSONObject json = new JSONObject();
		for (String key : bundle.keySet())
		{
			try
			{
				json.put(key, JSONObject.wrap(bundle.get(key)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json.toString();
	}
}
