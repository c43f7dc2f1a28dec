/*
 * Creates the WaterRipples listener when Android binds the wallpaper and starts libGDX on it,
 * keeping the default display in a static field.
 */
package com.quamevel.mtfruits;

import android.view.Display;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

/** The wallpaper service that Android binds: it runs WaterRipples on the wallpaper's surface. */
public class LiveWallpaperTemplate extends AndroidLiveWallpaperService {

	public static Display display;

	@Override
	public void onCreateApplication() {
		super.onCreateApplication();
		display = getWindowManager().getDefaultDisplay();
		WaterRipples listener = new WaterRipples();
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// GL 2.0 is requested only when the listener says it needs it.
		config.useGL20 = listener.needsGL20();
		// Without this flag libGDX passes no touches to a live wallpaper's listener.
		config.getTouchEventsForLiveWallpaper = true;
		initialize(listener, config);
	}
}
