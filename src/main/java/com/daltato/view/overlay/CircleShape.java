package com.daltato.view.overlay;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Draws a filled unit circle as a triangle fan.
 */
public class CircleShape implements Renderable {
  public static final CircleShape SMALL = new CircleShape(8);
  public static final CircleShape MEDIUM = new CircleShape(32);
  public static final CircleShape LARGE = new CircleShape(128);

  private final FloatBuffer vertices;
  private final int slices;

  /**
   * Builds a circle with the indicated number of slices.
   * 
   * @param slices number of vertices around the circle; the first and last
   *        coincide.
   */
  public CircleShape(int slices) {
    this.slices = slices;
    // Three floats of 4 bytes per vertex.
    vertices = ByteBuffer.allocateDirect(3 * 4 * slices).order(
        ByteOrder.nativeOrder()).asFloatBuffer();

    for (int i = 0; i < slices; i++) {
      // Dividing by slices-1 puts the last vertex at 2*PI, on top of the first, which closes the
      // fan. So SMALL has 7 distinct rim points, and slices must be at least 2. The fan pivots on
      // a rim vertex, which still fills the convex outline.
      float x = (float) Math.cos(i * 2 * Math.PI / (slices - 1));
      float y = (float) Math.sin(i * 2 * Math.PI / (slices - 1));
      vertices.put(0 + i * 3, x);
      vertices.put(1 + i * 3, y);
      vertices.put(2 + i * 3, 0);
    }
    vertices.position(0);
  }

  @Override
  public void draw(GL11 gl) {
    gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
    gl.glVertexPointer(3, GL11.GL_FLOAT, 0, vertices);
    gl.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, slices);
    gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
  }
}
