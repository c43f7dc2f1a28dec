package com.quamevel.mtfruits;

import android.view.MotionEvent;

import com.badlogic.gdx.graphics.glutils.FileTextureData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: binds the wallpaper on a surface of -Dsize=WIDTHxHEIGHT (480x800), puts a finger down
 * for one second at each of -Dtouches=X,Y;X,Y... (screen pixels) in turn, and prints a line a
 * second for five seconds or one more than the touches. Run with mvn -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws InterruptedException {
		String[] size = System.getProperty("size", "480x800").split("x");
		String[] touches = System.getProperty("touches", "").split(";");
		Phone phone = new Phone(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		WaterRipples wallpaper = phone.wallpaper();
		for (int second = 1; second <= Math.max(5, touches.length + 1); second++) {
			String[] touch = second <= touches.length && !touches[second - 1].isEmpty()
					? touches[second - 1].split(",") : null;
			if (touch != null)
				phone.touch(MotionEvent.ACTION_DOWN, Float.parseFloat(touch[0]), Float.parseFloat(touch[1]));
			int frames = 0;
			for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; frames++)
				phone.frames(1);
			if (touch != null)
				phone.touch(MotionEvent.ACTION_UP, Float.parseFloat(touch[0]), Float.parseFloat(touch[1]));
			int deepestX = 0, deepestY = 0;
			for (int x = 0; x <= WaterRipples.WIDTH; x++)
				for (int y = 0; y <= WaterRipples.HEIGHT; y++)
					if (Math.abs(wallpaper.last[x][y]) > Math.abs(wallpaper.last[deepestX][deepestY])) {
						deepestX = x;
						deepestY = y;
					}
			System.out.printf("second %d: %d frames drawn, background %s %dx%d, deepest displacement %.2f at cell (%d, %d),"
					+ " first fly at (%.1f, %.1f)%n", second, frames,
					((FileTextureData) wallpaper.texture.getTextureData()).getFileHandle().name(),
					wallpaper.texture.getWidth(), wallpaper.texture.getHeight(), wallpaper.last[deepestX][deepestY],
					deepestX, deepestY, wallpaper.flyPos[0].x, wallpaper.flyPos[0].y);
		}
	}
}
