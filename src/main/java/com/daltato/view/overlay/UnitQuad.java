/*
 * Holds a width-by-height rectangle as four vertices with matching texture coordinates, drawn as
 * one triangle strip. Callers bind the texture and set the matrix before draw.
 */
package com.daltato.view.overlay;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * A textured rectangle of the given size; {@link #UNIT_QUAD} is the unit square.
 */
public class UnitQuad implements Renderable {
  public static final UnitQuad UNIT_QUAD = new UnitQuad(1, 1);

  /**
   * Room for four vertices of three 4-byte floats each.
   */
  private final FloatBuffer vertices = ByteBuffer.allocateDirect(4 * 4 * 3).order(
      ByteOrder.nativeOrder()).asFloatBuffer();
  private final FloatBuffer texCoords = ByteBuffer.allocateDirect(4 * 4 * 2).order(
      ByteOrder.nativeOrder()).asFloatBuffer();

  public UnitQuad(float width, float height) {
    // The corner order (0,0), (0,1), (1,0), (1,1) makes the strip's two triangles cover the
    // rectangle.
    int[] dx = new int[] { 0, 0, 1, 1 };
    int[] dy = new int[] { 0, 1, 0, 1 };

    for (int i = 0; i < 4; i++) {
      float x = width * dx[i];
      float y = height * dy[i];

      vertices.put(0 + i * 3, x);
      vertices.put(1 + i * 3, y);
      vertices.put(2 + i * 3, 0);

      texCoords.put(0 + i * 2, dx[i]);
      // v is flipped so the bitmap's top row, at v=0, lands on the quad's top edge at y=height.
      texCoords.put(1 + i * 2, 1 - dy[i]);
    }
    vertices.position(0);
    texCoords.position(0);
  }

  @Override
  public void draw(GL11 gl) {
    gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

    gl.glVertexPointer(3, GL11.GL_FLOAT, 0, vertices);
    gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, texCoords);
    gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);

    gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
    gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
  }
}
