/*
 * Holds the parts of one REST call, each set and read through plain accessors with no checks: a
 * URL, an integer method code, a JSON request body and a Response slot.
 */
package com.teltavo;

import org.json.JSONObject;

public class RestRequest {
	private String url;
	private int method;
	private JSONObject requestObject;
	private Response response;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public JSONObject getRequestObject() {
		return requestObject;
	}

	public void setRequestObject(JSONObject requestObject) {
		this.requestObject = requestObject;
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	static class Response {
		
	}
	
}
