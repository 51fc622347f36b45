/*
 * A named device that owns a pixel buffer of width by height ints, sized and filled by initialize.
 */
package jemu.core.renderer;

import android.util.Size;

import java.util.Arrays;

import jemu.core.device.Device;

public class Renderer extends Device {
	public int width;
	public int height;

	public int[] pixels;

	public void initialize(Size size) {
		width = size.getWidth();
		height = size.getHeight();
		pixels = new int[width * height];
		// Each call builds a new array filled with 0xff000000, so earlier contents are dropped.
		Arrays.fill(pixels, 0xff000000);
		logger.i("Initialized " + width + "x" + height + " renderer " + this);
	}

	public Renderer(String name) {
		super(name);
	}
}
