package com.talnenia.plugsurfing.global;

import com.talnenia.plugsurfing.api.APIObject;

public class GlobalDefines {

	/** Preference key: the station collections were set up for this process. */
	public static final String MARKERS_LOADED = "markers-loaded";

	public enum APIObjectType {
		APIObjectTypeErrorCode
	}

	/** Receives an APIManager result on the UI thread, with the request object it answers. */
	public interface TaskDelegate {
		void taskCompletionResult(Object result, APIObject objectType);
	}
}
