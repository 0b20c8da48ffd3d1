/* Stand-in for the ElraVik sign-in and payment SDK: where the channel's tool bar is shown. */
package com.elravik.framework.java;

public enum ToolBarPlaceEnum {
	kToolBarTopLeft(1);

	private final int mPlace;

	ToolBarPlaceEnum(int place) {
		mPlace = place;
	}

	public int getPlace() {
		return mPlace;
	}
}
