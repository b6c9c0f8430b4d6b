/*
 * Shows a position as a dot on the GL map, under a translucent accuracy circle and topped with a
 * heading arrow. It also serves as an Android Drawable for canvas drawing. The GL path draws
 * nothing until setPosition is given a point, and each part is skipped when a value it needs is
 * NaN. Heading and accuracy default to 0, so before they are set the arrow is drawn for heading 0
 * and the accuracy circle has zero radius.
 */
package com.daltato.view.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.daltato.datarun.model.Point2d;
import com.daltato.navigation.BoundingBox;
import com.daltato.view.GlDrawing;
import com.daltato.view.GlHelper;
import com.daltato.view.TextureManager;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A drawable to be used as a very simple map marker. For now, a dot.
 */
public class MarkerDrawable extends Drawable implements Renderable {
  private double heading;
  private double accuracyRadius;
  private String tag;
  private boolean showHeading;
  private double radius;
  private int fillColor;
  private int accuracyColor;
  private TextureManager.Texture texture;
  private Bitmap bitmap;
  private HeadingArrow arrow;
  private Point2d position;

  /**
   * A blue dot of radius 0.3 in a pale blue accuracy circle, with a heading arrow.
   */
  public MarkerDrawable() {
    tag = getClass().getSimpleName();
    radius = 0.3;
    fillColor = Color.BLUE;
    // Alpha 0x40 out of 0xFF leaves the accuracy circle about a quarter opaque.
    accuracyColor = 0x400000FF;
    arrow = new HeadingArrow();
    showHeading = true;
  }

  public void setPosition(Point2d position) {
    this.position = position;
  }

  public void setHeading(double headingRadians) {
    this.heading = headingRadians;
  }

  public void setAccuracyRadius(double accuracyRadiusMeters) {
    accuracyRadius = accuracyRadiusMeters;
  }

  public Point2d getPosition() {
    return position;
  }

  @Override
  public void draw(GL11 gl) {
    if (position != null) {
      // The accuracy circle is drawn first so the marker lands on top of it. A NaN radius or
      // position skips the circle.
      if (!Double.isNaN(accuracyRadius) && !Double.isNaN(position.x) && !Double.isNaN(position.y)) {
        GlDrawing.drawCircle(gl, CircleShape.MEDIUM, position, accuracyRadius,
            accuracyColor);
      }
      if (!Double.isNaN(position.x) && !Double.isNaN(position.y)) {
        // A texture, when present, replaces the plain dot; its square spans radius on each side of
        // position.
        if (texture != null) {
          BoundingBox rect = new BoundingBox(position.x - radius, position.y
              - radius, position.x + radius, position.y + radius);
          GlDrawing.drawTexturedRectRotated(gl, rect, texture, 1.0);
        } else {
          GlDrawing.drawCircle(gl, CircleShape.MEDIUM, position, radius,
              fillColor);
        }
      } else {
        Log.w(tag, "location=NaN passed to GL for drawing. "
            + "This has been known to break the entire GL pipeline permanently, "
            + "requiring a restart of the app. Please avoid if possible.");
      }
      if (!Double.isNaN(heading) && showHeading
          && !Double.isNaN(position.x) && !Double.isNaN(position.y)) {
        gl.glTranslatef((float) position.x, (float) position.y, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

        // Heading is in radians; a heading of 0 becomes a rotation of -90 degrees about the z
        // axis.
        float degreesFromNorth = (float) (heading * 180 / Math.PI);
        gl.glRotatef(degreesFromNorth - 90, 0, 0, 1);

        // Moves the arrow's origin out by one dot radius along the rotated y axis, then sizes it
        // 0.4 radius wide and one radius long; with radius 0.3 that is 0.12 by 0.3.
        gl.glTranslatef(0, (float) radius, 0);
        gl.glScalef((float) (0.4 * radius), (float) (1 * radius), 1);

        GlHelper.setColor(gl, Color.BLACK);
        arrow.draw(gl);
      }
    }
  }

  @Override
  public void draw(Canvas canvas) {
    // The canvas path is centered on the origin: a bitmap is scaled to 75% around its center,
    // otherwise a circle of radius 10 pixels is drawn in fillColor.
    if (bitmap != null) {
      canvas.save();
      canvas.scale(0.75f, 0.75f);
      canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2,
          -bitmap.getHeight() / 2, new Paint());
      canvas.restore();
    } else {
      Paint paint = new Paint();
      paint.setColor(fillColor);
      canvas.drawCircle(0, 0, 10, paint);
    }
  }

  @Override
  public void setAlpha(int alpha) {

  }

  @Override
  public void setColorFilter(ColorFilter cf) {

  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

}
