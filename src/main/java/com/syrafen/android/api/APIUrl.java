/*
 * Shared string constants: a base address, endpoint path segments and key names; as interface
 * fields, each is implicitly public, static and final.
 */
package com.syrafen.android.api;

public interface APIUrl {
	final static String server_ip = "https://api.audiofeed.example/api/v1/";
	final static String AUTHENTICATE = "authenticate";
	final static String ACCESS_TOKEN_KEY = "ACCESS_TOKEN";
	final static String ACCESS_SECRET_KEY = "ACCESS_SECRET";
	final static String ACCESS_TOKEN = "TOKEN";
	final static String ACCESS_SECRET = "SECRET";
	final static String LIST_VOICE = "voices/";
	final static String FILTERS_LIST = "config/filters/";
	final static String FILTERS = "filters/";
}
