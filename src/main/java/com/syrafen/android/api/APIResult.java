/*
 * Callback contract for requests: onProgress reports progress, and success or fail receives either
 * a JSON object or a JSON array reply.
 */
package com.syrafen.android.api;

import org.json.JSONArray;
import org.json.JSONObject;

public interface APIResult
{
	public void onProgress(int persent);
	
	public void success(JSONObject result);
	public void fail(JSONObject result);
	
	public void success(JSONArray result);
	public void fail(JSONArray result);
}
