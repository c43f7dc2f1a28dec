package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

/**
 * Stand-in for Android's EGLContext, whose EGL is native and missing here. getEGL() answers every
 * call plainly (false, 0 or null): there is no GPU behind it.
 */
public abstract class EGLContext {

	/**
	 * Each call gives a new proxy; Android's returns one shared EGL.
	 */
	public static EGL getEGL() {
		return (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(), new Class<?>[] {EGL10.class},
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false
						: method.getReturnType() == int.class ? 0 : null);
	}
}
