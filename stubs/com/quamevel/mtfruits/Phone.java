package com.quamevel.mtfruits;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.badlogic.gdx.backends.android.AndroidGraphicsLiveWallpaper;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's wallpaper system: binds LiveWallpaperTemplate as Android does and shows
 * it on a visible surface; then, on the caller's thread, draws frames paced in real time, passes
 * on touches and accelerometer readings, and turns the surface.
 */
public class Phone {

	final LiveWallpaperTemplate service;
	final WallpaperService.Engine engine;
	final SensorManager sensors;
	final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	public Phone(int width, int height) {
		GdxNativesLoader.disableNativesLoading = true;
		service = Robolectric.setupService(LiveWallpaperTemplate.class);
		sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
		engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		turn(width, height);
		// Android marks the engine visible before it reports so; libGDX ignores the report otherwise.
		ReflectionHelpers.setField(engine, "mReportedVisible", true);
		engine.onVisibilityChanged(true);
	}

	public WaterRipples wallpaper() {
		return ReflectionHelpers.getField(service.getLiveWallpaper(), "listener");
	}

	public void turn(int width, int height) {
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGB_565, width, height);
	}

	public void frames(int count) throws InterruptedException {
		ShadowGLSurfaceView view = Shadow.extract(
				((AndroidGraphicsLiveWallpaper) service.getLiveWallpaper().getGraphics()).getView());
		for (int i = 0; i < count; i++) {
			// Frames come only when called, about 30 ms apart; a real device draws on its own.
			Thread.sleep(30);
			view.drawFrame();
		}
	}

	/** A finger's action (MotionEvent.ACTION_DOWN, _MOVE or _UP) at screen pixels x, y; an engine that has not
	 * enabled touch events gets none. */
	public void touch(int action, float x, float y) {
		int flags = ReflectionHelpers.getField(engine, "mWindowFlags");
		if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0)
			engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	public void tilt(float x, float y, float z) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, z}).build());
	}
}
