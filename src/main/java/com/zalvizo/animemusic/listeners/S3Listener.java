/*
 * Callback interface with a start notice and an end notice carrying a URL.
 */
package com.zalvizo.animemusic.listeners;

import java.net.URL;

public interface S3Listener {
	void onStart();
	void onEnd(URL value);
}
