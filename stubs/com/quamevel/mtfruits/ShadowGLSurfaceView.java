package com.quamevel.mtfruits;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the GL thread and the GPU: instead of starting EGL's thread, GLSurfaceView drives
 * libGDX's renderer on the caller's thread with a GL10 that draws nothing, hands out a fresh name
 * for each texture and answers everything else plainly.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

	static int textureNames;

	static final GL10 GL = (GL10) Proxy.newProxyInstance(ShadowGLSurfaceView.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, args) -> {
				if (method.getName().equals("glGenTextures") && args[1] instanceof IntBuffer)
					((IntBuffer) args[1]).put(0, ++textureNames);
				return method.getReturnType() == boolean.class ? false
						: method.getReturnType() == int.class ? 0 : null;
			});

	GLSurfaceView.Renderer renderer;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
		renderer.onSurfaceCreated(GL, null);
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		renderer.onSurfaceChanged(GL, width, height);
	}

	/**
	 * Does nothing here; on Android it asks the GL thread for a frame.
	 */
	@Implementation
	protected void requestRender() {
	}

	@Implementation
	protected void onResume() {
	}

	/** Draws one frame, as the GL thread would. */
	public void drawFrame() {
		renderer.onDrawFrame(GL);
	}
}
