/*
 * Builds the plug-type list request; its POST body is only the bare json= prefix.
 */
package com.talnenia.plugsurfing.api;

public class PlugTypesAPIObject extends ErrorCodeAPIObject {

		public PlugTypesAPIObject() {
		super();
		requestURL = "https://novofleet.plugsurfing.com/api/3.1/plugs";
		POSTString = "json=";
		
		secureConnection = true;
	}
}
