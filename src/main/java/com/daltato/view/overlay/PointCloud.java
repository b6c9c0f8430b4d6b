/*
 * Packs x/y pairs into a native-order float buffer once, then draws them as fixed-size GL points
 * in one color. Construction rejects any NaN coordinate, so a cloud that was built holds no NaN.
 */
package com.daltato.view.overlay;

import android.util.AndroidRuntimeException;

import com.daltato.view.GlHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A class to create and draw a point cloud.
 */
public class PointCloud implements Renderable {
  private final FloatBuffer vertices;
  private final int color;
  private final double pointSize;
  private final int count;

  public PointCloud(double[] x, double[] y, double pointSizePixels, int color) {
    this.color = color;
    this.pointSize = pointSizePixels;
    // count comes from x alone, so y must hold at least as many values.
    this.count = x.length;

    // Two floats of 4 bytes per point: 100 points need 800 bytes.
    vertices = ByteBuffer.allocateDirect(x.length * 2 * 4).order(
        ByteOrder.nativeOrder()).asFloatBuffer();
    for (int i = 0; i < count; i++) {
      if (Double.isNaN(x[i]) || Double.isNaN(y[i])) {
        throw new AndroidRuntimeException("Fail fast. Prevent the localizer "
            + "from pushing NaN updates at any point in time please. "
            + "TODO(from tmorgan): The Command Line Localizer should croak if "
            + "any NaNs are ever received, so that at least the accuracy "
            + "dashboard will be able to detect when this is broken without "
            + "Android testing...");
      }

      vertices.put((float) x[i]);
      vertices.put((float) y[i]);
    }
    // The relative puts left position at the end; rewinding lets GL read from the first vertex.
    vertices.position(0);
  }

  @Override
  public void draw(GL11 gl) {
    // With no texture bound, the points show as plain color.
    gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
    GlHelper.setColor(gl, color);

    gl.glPointSize((float) pointSize);

    gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
    gl.glVertexPointer(2, GL11.GL_FLOAT, 0, vertices);
    gl.glDrawArrays(GL11.GL_POINTS, 0, count);
    gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
  }
}
