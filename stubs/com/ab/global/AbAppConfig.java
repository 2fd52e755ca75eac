// Stand-in for the AndBase framework's AbAppConfig (not served by any registry): only what the app reads.
package com.ab.global;

public class AbAppConfig {
	/** The one SharedPreferences file of the app. */
	public static String SHARED_PATH = "zhice_shared";
}
