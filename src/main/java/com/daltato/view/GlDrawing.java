/*
 * Draws textured rectangles, filled rectangles and circles in the current modelview space. Each
 * call pushes the matrix, maps a shared unit shape onto the target with a translate and a scale,
 * draws it and pops, so the caller's transform is unchanged afterwards.
 */
package com.daltato.view;

import com.daltato.datarun.model.Point2d;
import com.daltato.navigation.BoundingBox;
import com.daltato.view.overlay.CircleShape;
import com.daltato.view.overlay.UnitQuad;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Static helper functions for common opengl drawing tasks.
 */
public final class GlDrawing {
	private GlDrawing() {
	}

	public static void drawTexturedRect(GL11 gl, BoundingBox rect, TextureManager.Texture texture, double alpha) {
		gl.glPushMatrix();
		texture.bind(gl);
		// With texturing in modulate mode, this alpha fades the whole texture; the colour is reset
		// to opaque white afterwards so later draws are not faded.
		gl.glColor4f(1, 1, 1, (float) alpha);

		// Scaling from the minimum corner stretches unit coordinates to the rectangle's width and
		// height.
		gl.glTranslatef((float) rect.getMinX(), (float) rect.getMinY(), 0);
		gl.glScalef((float) rect.getWidth(), (float) rect.getHeight(), 1);

		UnitQuad.UNIT_QUAD.draw(gl);
		gl.glColor4f(1, 1, 1, 1);
		gl.glPopMatrix();
	}

	public static void drawTexturedRectRotated(GL11 gl, BoundingBox rect, TextureManager.Texture texture, double alpha) {
		gl.glPushMatrix();
		texture.bind(gl);
		gl.glColor4f(1, 1, 1, (float) alpha);

		gl.glTranslatef((float) rect.getMinX(), (float) rect.getMinY(), 0);
		gl.glScalef((float) rect.getWidth(), (float) rect.getHeight(), 1);

		// Pivots about 0.5,0.5 of the scaled unit space to cancel the rotation already in the
		// matrix.
		GlHelper.rotateAroundPoint(gl, 0.5f, 0.5f);
		UnitQuad.UNIT_QUAD.draw(gl);
		gl.glColor4f(1, 1, 1, 1);
		gl.glPopMatrix();
	}

	public static void fillRect(GL11 gl, BoundingBox rect, int color) {
		// Texturing is turned off so the quad takes the flat colour, and turned back on because
		// the renderer keeps it enabled.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glPushMatrix();
		gl.glTranslatef((float) rect.getMinX(), (float) rect.getMinY(), 0);
		gl.glScalef((float) rect.getWidth(), (float) rect.getHeight(), 1);

		GlHelper.setColor(gl, color);
		UnitQuad.UNIT_QUAD.draw(gl);
		gl.glPopMatrix();
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	public static void drawCircle(GL11 gl, CircleShape circle, Point2d center, double radius, int color) {
		gl.glPushMatrix();

		gl.glTranslatef((float) center.x, (float) center.y, 0);
		gl.glScalef((float) radius, (float) radius, 1);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		GlHelper.setColor(gl, color);
		circle.draw(gl);

		gl.glPopMatrix();
	}

}
