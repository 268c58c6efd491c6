/*
 * Describes one request for APIManager: its URL, form body, HTTPS flag and type tag.
 */
package com.talnenia.plugsurfing.api;

import com.talnenia.plugsurfing.global.GlobalDefines;

public class APIObject
{
	public GlobalDefines.APIObjectType objectType;

	public boolean secureConnection;

	public String POSTString;
	public String requestURL;

	public boolean hasPOSTData;

}
