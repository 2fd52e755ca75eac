/*
 * Replaces Geocoder.getFromLocation for the tests registered through AppTestBase's Config, so the
 * place that answer() last set comes back for any coordinates; the Resetter sets the answer back
 * to an empty list.
 */
package com.altator.zhice;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Collections;
import java.util.List;

/** The host's geocoder for tests: every Geocoder answers with the place a test set. */
@Implements(Geocoder.class)
public class GeocoderShadow {
	private static List<Address> places = Collections.emptyList();

	static void answer(Address place) {
		places = Collections.singletonList(place);
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return places;
	}

	@Resetter
	public static void reset() {
		places = Collections.emptyList();
	}
}
