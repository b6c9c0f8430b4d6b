/*
 * Keeps every created texture in a set so all of them can be uploaded again into a new GL context;
 * each texture holds its bitmap, uploads it lazily on first bind, and frees both on deletion.
 */
package com.daltato.view;

import android.graphics.Bitmap;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.microedition.khronos.opengles.GL11;

/**
 * Tracks all textures currently in memory; allows them to be loaded and unloaded.
 */
public class TextureManager {
	private final Set<Texture> textures = new CopyOnWriteArraySet<Texture>();

	public Texture createTexture(Bitmap bitmap) {
		Texture ret = new Texture(bitmap);
		textures.add(ret);
		return ret;
	}

	public void deleteTexture(GL11 gl, Texture texture) {
		textures.remove(texture);
		// The bitmap is recycled after this, so the texture must not be bound again.
		texture.release(gl);
	}

	public void loadAll(GL11 gl) {
		for (Texture texture : textures) {
			texture.load(gl);
		}
	}

	public class Texture {
		private final Bitmap bitmap;
		private int textureId;

		private boolean loaded;

		public void bind(GL11 gl) {
			if (!loaded) {
				load(gl);
			}
			gl.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
		}

		private Texture(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		private void load(GL11 gl) {
			// loadAll calls this even for textures already loaded, giving them a new name.
			loaded = true;
			textureId = GlHelper.uploadTexture(bitmap, gl);
		}

		private void release(GL11 gl) {
			gl.glDeleteTextures(1, new int[] { textureId }, 0);
			bitmap.recycle();
		}
	}
}
