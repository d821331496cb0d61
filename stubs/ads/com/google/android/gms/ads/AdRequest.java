/*
 * Stand-in for the ad library's AdRequest (not served on Maven Central; an ad service is not
 * rebuilt here). It only carries the location that mecca gives it.
 */
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {

	final Location location;

	AdRequest(Location location) {
		this.location = location;
	}

	public static class Builder {
		private Location location;

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(location);
		}
	}
}
