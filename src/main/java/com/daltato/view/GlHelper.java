/*
 * GL ES 1.1 helpers: uploading a bitmap as a texture with power-of-two sides, setting the current
 * colour from an ARGB int, and editing the modelview matrix in place to strip or cancel its
 * rotation.
 */
package com.daltato.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.daltato.util.stats.MathUtil;

import javax.microedition.khronos.opengles.GL11;

public final class GlHelper {
	private GlHelper() {
	}

	private static final String TAG = GlHelper.class.getSimpleName();

	/**
	 * Generates one texture name, leaves it bound with linear filtering and edge clamping, and
	 * uploads a power-of-two copy of the bitmap; the caller owns the returned name.
	 */
	public static int uploadTexture(Bitmap bitmap, GL11 gl) {
		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();

		int[] glTextureNumberArray = new int[1];
		gl.glGenTextures(1, glTextureNumberArray, 0);

		gl.glBindTexture(GL11.GL_TEXTURE_2D, glTextureNumberArray[0]);

		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);

		int newWidth = MathUtil.nextPowerOfTwo(oldWidth);
		int newHeight = MathUtil.nextPowerOfTwo(oldHeight);

		// halve both sides until the texture is below 2048 * 2048 pixels
		while (newWidth * newHeight >= 2048 * 2048) {
			Log.w(TAG, "You're loading a ridiculously large texture.  We're downscaling it.  If it's not already power-of-two-sized on the server, try doing that.");
			newWidth /= 2;
			newHeight /= 2;
		}

		Bitmap bigBitmap;

		if ((oldWidth != newWidth) || (oldHeight != newHeight)) {
			bigBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		} else {
			bigBitmap = bitmap;
		}
		GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, bigBitmap, 0);

		return glTextureNumberArray[0];
	}

	public static void setColor(GL11 gl, int argbColor) {
		// Example: 0x80FF0000 gives alpha 128/255, about 0.5, red 1, green 0 and blue 0.
		float alpha = Color.alpha(argbColor) / 255f;
		float red = Color.red(argbColor) / 255f;
		float green = Color.green(argbColor) / 255f;
		float blue = Color.blue(argbColor) / 255f;
		gl.glColor4f(red, green, blue, alpha);
	}

	public static void resetMatrix(GL11 gl) {
		float[] matrix = new float[16];
		gl.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, matrix, 0);

		// Column-major indices 0-2, 4-6 and 8-10 form the upper 3x3 block; setting it to identity
		// drops rotation and scale but keeps the translation in 12-14.
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				matrix[j + i * 4] = (i == j) ? 1f : 0f;
			}
		}

		gl.glLoadMatrixf(matrix, 0);
	}

	public static void rotateAroundPoint(GL11 gl, final float x, final float y) {
		
		float[] matrix = new float[16];
		gl.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, matrix, 0);

		Matrix.translateM(matrix, 0, x, y, 0);
		// The angle of the model x axis, read from the first column; rotating by it about -z
		// cancels it, so a map turned 90 degrees gets a -90 degree turn here.
		double heading = Math.atan2(matrix[1], matrix[0]);
		Matrix.rotateM(matrix, 0, (float) (heading * 180 / Math.PI), 0f, 0f, -1f);
		Matrix.translateM(matrix, 0, -x, -y, 0);

		gl.glLoadMatrixf(matrix, 0);
	}
}
