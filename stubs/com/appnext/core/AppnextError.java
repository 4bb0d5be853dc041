// Stand-in for the Appnext SDK's error.
package com.appnext.core;

public class AppnextError {
	final String message;

	public AppnextError(String message) {
		this.message = message;
	}
}
