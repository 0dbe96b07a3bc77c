package com.google.android.gms.ads;

/**
 * Stand-in for the ad library's AdRequest (no ad service is reached here): an empty request.
 */
public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
