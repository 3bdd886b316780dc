// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.core.SearchResult (a renderer/device service; not rebuilt).
package com.baidu.mapapi.search.core;

/**
 * The outcome of a search, with its error code.
 */
public class SearchResult {

	/**
	 * Whether a search found its result.
	 */
	public enum ERRORNO {
		/**
		 * The SDK's enum names more failures than these.
		 */
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = null;
}
