/*
 * Common contract for overlays that draw themselves with a GL11 context.
 */
package com.daltato.view.overlay;

import javax.microedition.khronos.opengles.GL11;

public interface Renderable {
  void draw(GL11 gl);
}
