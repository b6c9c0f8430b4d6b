package com.daltato.view.overlay;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Draws a unit arrowhead pointing along +y: base 1 wide on y = 0, tip at (0, 1). The caller
 * places, turns and scales it.
 */
public class HeadingArrow implements Renderable {
  private final FloatBuffer vertices = ByteBuffer.allocateDirect(3 * 3 * 4).order(
      ByteOrder.nativeOrder()).asFloatBuffer();

  public HeadingArrow() {
    vertices.put(new float[] { -0.5f, 0, 0, 0.5f, 0, 0, 0, 1, 0 });
    vertices.position(0);
  }

  @Override
  public void draw(GL11 gl) {
    gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
    gl.glVertexPointer(3, GL11.GL_FLOAT, 0, vertices);
    gl.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
    gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
  }
}
