/*
 * Drives WaterRipples through Phone, which binds the real wallpaper service on a Robolectric
 * surface and draws frames on the test thread. Each test builds a fresh Phone, feeds it touches,
 * accelerometer readings or surface turns, draws some frames, and then reads the wallpaper's
 * fields directly. The checks cover the background texture, the ripple height grid `last`, fly
 * positions and sizes, and bitmap conversion. The settings are static fields shared by all tests,
 * so they are reset after each one.
 */
package com.quamevel.mtfruits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaterRipplesTest {

	/**
	 * Works only for textures loaded from a file, whose data is a FileTextureData.
	 */
	static String picture(Texture texture) {
		return ((FileTextureData) texture.getTextureData()).getFileHandle().name();
	}

	/**
	 * Gives the largest absolute displacement in the grid, or 0 when the water is flat.
	 */
	static float strongest(float[][] heights) {
		float strongest = 0;
		for (float[] column : heights)
			for (float height : column)
				strongest = Math.max(strongest, Math.abs(height));
		return strongest;
	}

	/**
	 * The settings are static and outlive the test, so without this a setting changed in one test
	 * would carry into the next.
	 */
	@After
	public void restoreSettings() {
		WaterRipples.audio_enable = false;
		WaterRipples.acc_enable = false;
		WaterRipples.fly_enable = true;
	}

	@Test
	public void startsWithThePortraitBackgroundOnAPortraitSurface() throws Exception {
		Phone phone = new Phone(480, 800);
		phone.frames(2);
		WaterRipples wallpaper = phone.wallpaper();
		assertTrue(wallpaper.initialized);
		assertEquals("p.jpg", picture(wallpaper.texture));
		// The portrait background is expected as a 256x512 texture.
		assertEquals(256, wallpaper.texture.getWidth());
		assertEquals(512, wallpaper.texture.getHeight());
	}

	@Test
	public void touchRipplesTheWaterUnderTheFingerAndTheRipplesFade() throws Exception {
		WaterRipples.audio_enable = true;
		Phone phone = new Phone(480, 800);
		WaterRipples wallpaper = phone.wallpaper();
		// This is the centre of the 480x800 surface, and the test expects it to land on grid cell
		// (50, 50).
		phone.touch(MotionEvent.ACTION_DOWN, 240, 400);
		phone.frames(5);
		assertTrue(Math.abs(wallpaper.last[50][50]) > 1);
		// After five frames a ripple started at the centre must not yet have reached cell (20,
		// 20).
		assertEquals(0, wallpaper.last[20][20], 0);
		Set<Long> travel = new HashSet<>();
		// Six moves of 10 pixels each, from 250 to 300, with one frame after each;
		// touch_motion_length must read 100 after at least one of them.
		for (int x = 250; x <= 300; x += 10) {
			phone.touch(MotionEvent.ACTION_MOVE, x, 400);
			phone.frames(1);
			travel.add(wallpaper.touch_motion_length);
		}
		assertTrue(travel.contains(100L));
		phone.touch(MotionEvent.ACTION_UP, 300, 400);
		float lifted = strongest(wallpaper.last);
		phone.frames(60);
		// Sixty frames after lifting the finger, the peak must have fallen below a tenth of its
		// height at release.
		assertTrue(strongest(wallpaper.last) < lifted / 10);
	}

	@Test
	public void fliesDriftAndComeBackAtTheLeftPastTheRightEdge() throws Exception {
		Phone phone = new Phone(480, 800);
		WaterRipples wallpaper = phone.wallpaper();
		float x = wallpaper.flyPos[1].x;
		phone.frames(3);
		assertNotEquals(x, wallpaper.flyPos[1].x, 0);
		// Pushes the first fly 5 past the right edge, so the next frame must wrap it to x <= 0.
		wallpaper.flyPos[0].x = WaterRipples.WIDTH + 5;
		phone.frames(1);
		assertTrue(wallpaper.flyPos[0].x <= 0);
	}

	@Test
	public void aSmallShakeRipplesTheWater() throws Exception {
		WaterRipples.acc_enable = true;
		Phone phone = new Phone(480, 800);
		// Lying flat gives 9.8 on z. The next reading adds 2 on y, which is a small shake.
		phone.tilt(0, 0, 9.8f);
		phone.frames(2);
		phone.tilt(0, 2, 9.8f);
		phone.frames(2);
		assertTrue(strongest(phone.wallpaper().last) > 0);
	}

	@Test
	public void aTurnedSurfaceSwitchesTheBackgroundAndRegeneratesTheFlies() throws Exception {
		Phone phone = new Phone(480, 800);
		WaterRipples wallpaper = phone.wallpaper();
		phone.frames(1);
		float[] sizes = wallpaper.size.clone();
		int textures = Texture.getNumManagedTextures();
		phone.turn(800, 480);
		phone.frames(1);
		assertEquals("l.jpg", picture(wallpaper.texture));
		assertEquals(512, wallpaper.texture.getWidth());
		// Comparing the sum of the first three sizes shows the flies were regenerated for the new
		// shape.
		assertNotEquals(sizes[0] + sizes[1] + sizes[2], wallpaper.size[0] + wallpaper.size[1] + wallpaper.size[2], 0);
		phone.turn(480, 800);
		phone.frames(1);
		assertEquals("p.jpg", picture(wallpaper.texture));
		// Turning back must leave as many managed textures as before, so each replaced background
		// has to be released.
		assertEquals(textures, Texture.getNumManagedTextures());
	}

	@Test
	public void updateTextureComposesTheBackgroundAgainOnTheNextFrame() throws Exception {
		Phone phone = new Phone(480, 800);
		WaterRipples wallpaper = phone.wallpaper();
		phone.frames(1);
		Texture before = wallpaper.texture;
		phone.frames(1);
		// Without updateTexture, the same texture object is kept from frame to frame.
		assertSame(before, wallpaper.texture);
		wallpaper.updateTexture();
		phone.frames(1);
		assertNotSame(before, wallpaper.texture);
		assertEquals("p.jpg", picture(wallpaper.texture));
	}

	@Test
	public void bitmapToPixmapKeepsTheSizeAndPixels() {
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(0, 0, Color.RED);
		bitmap.setPixel(2, 1, Color.BLUE);
		Pixmap pixmap = WaterRipples.bitmapToPixmap(bitmap);
		assertEquals(3, pixmap.getWidth());
		assertEquals(2, pixmap.getHeight());
		for (int i = 0; i < 6; i++) {
			int argb = bitmap.getPixel(i % 3, i / 3);
			// The expected value rotates ARGB into RGBA as four bytes read big-endian. For
			// example, red 0xFFFF0000 becomes 0xFF0000FF.
			assertEquals(argb << 8 | argb >>> 24, pixmap.getPixels().getInt(i * 4));
		}
	}

	@Test
	public void aStrongShakeLeavesTheWaterFlatAndHiddenFliesStayPut() throws Exception {
		WaterRipples.acc_enable = true;
		WaterRipples.fly_enable = false;
		Phone phone = new Phone(480, 800);
		WaterRipples wallpaper = phone.wallpaper();
		float x = wallpaper.flyPos[0].x;
		// This single reading of full gravity, with no earlier reading, is the strong shake.
		// Unlike the 2-unit change above, it must leave the water flat.
		phone.tilt(0, 0, 9.8f);
		phone.frames(3);
		assertEquals(0, strongest(wallpaper.last), 0);
		// With flies disabled, frames must not move them.
		assertEquals(x, wallpaper.flyPos[0].x, 0);
	}
}
