package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;

/** Stand-in for Android's EGLContextImpl, whose constructor starts native GL; EGL10 makes one for EGL_NO_CONTEXT. */
public class EGLContextImpl extends EGLContext {

	/**
	 * Ignores the handle, unlike Android's, which keeps it.
	 */
	public EGLContextImpl(long context) {
	}
}
