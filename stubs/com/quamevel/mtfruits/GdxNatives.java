/*
 * Java versions of libGDX's native matrix, buffer and picture-decoding routines, run on the JVM in
 * their place.
 */
package com.quamevel.mtfruits;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-ins, in Java, for the native methods of libGDX 0.9.9 that the wallpaper reaches: the
 * library ships no native code for arm64 JVMs. Registered in robolectric.properties.
 */
public class GdxNatives {

	@Implements(value = Matrix4.class, isInAndroidSdk = false)
	public static class Matrices {

		/** a = a * b, both column-major. */
		@Implementation
		protected static void mul(float[] a, float[] b) {
			float[] product = new float[16];
			for (int i = 0; i < 16; i++)
				for (int k = 0; k < 4; k++)
					product[i] += a[k * 4 + i % 4] * b[i / 4 * 4 + k];
			System.arraycopy(product, 0, a, 0, 16);
		}

		@Implementation
		protected static boolean inv(float[] values) {
			Matrix4 matrix = new Matrix4(values);
			if (matrix.det() == 0)
				return false;
			System.arraycopy(matrix.inv().val, 0, values, 0, 16);
			return true;
		}

		@Implementation
		protected static void prj(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
			Matrix4 matrix = new Matrix4(mat);
			Vector3 vec = new Vector3();
			for (int i = offset; i < offset + numVecs * stride; i += stride) {
				vec.set(vecs[i], vecs[i + 1], vecs[i + 2]).prj(matrix);
				vecs[i] = vec.x;
				vecs[i + 1] = vec.y;
				vecs[i + 2] = vec.z;
			}
		}
	}

	@Implements(value = BufferUtils.class, isInAndroidSdk = false)
	public static class Buffers {

		@Implementation
		protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
			return ByteBuffer.allocateDirect(numBytes);
		}

		@Implementation
		protected static void copyJni(float[] src, Buffer dst, int numFloats, int offset) {
			dst.clear();
			(dst instanceof ByteBuffer ? ((ByteBuffer) dst).asFloatBuffer() : (FloatBuffer) dst).put(src, offset, numFloats);
		}
	}

	@Implements(value = Gdx2DPixmap.class, isInAndroidSdk = false)
	public static class Pixmaps {

		static long address = 0;

		/** Decodes a picture into RGBA8888 (format 4). */
		@Implementation
		protected static ByteBuffer load(long[] nativeData, byte[] buffer, int offset, int len, int requestedFormat)
				throws IOException {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(buffer, offset, len));
			ByteBuffer pixels = ByteBuffer.allocateDirect(image.getWidth() * image.getHeight() * 4);
			for (int y = 0; y < image.getHeight(); y++)
				for (int x = 0; x < image.getWidth(); x++) {
					int argb = image.getRGB(x, y);
					pixels.putInt(argb << 8 | argb >>> 24);
				}
			pixels.flip();
			// The handle is a counter, not a memory address as in libGDX. It only keeps pixmaps
			// apart.
			nativeData[0] = ++address;
			nativeData[1] = image.getWidth();
			nativeData[2] = image.getHeight();
			nativeData[3] = 4;
			return pixels;
		}
	}
}
