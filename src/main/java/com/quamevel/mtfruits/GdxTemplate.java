package com.quamevel.mtfruits;

import com.badlogic.gdx.ApplicationListener;

/** The libGDX listener that WaterRipples fills in; it says whether it needs GL 2.0. */
public abstract class GdxTemplate implements ApplicationListener {

	/**
	 * Read before initialize, to choose GLES 2.0 in the configuration.
	 */
	public abstract boolean needsGL20();

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
