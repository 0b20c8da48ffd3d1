/* Stand-in for the ElraVik sign-in and payment SDK: a value handed to a plugin function. */
package com.elravik.framework.java;

import java.util.Map;

public class ElraVikParam {
	final Object mValue;

	public ElraVikParam(Map<String, String> value) {
		mValue = value;
	}

	public ElraVikParam(int value) {
		mValue = value;
	}
}
