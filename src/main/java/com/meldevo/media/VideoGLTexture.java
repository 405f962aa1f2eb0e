/*
 * Shows camera frames with OpenGL ES 1.0. reloadFrame runs on the caller's thread: it wraps the
 * frame bytes, copies them into the bitmap, requests a render and marks that a frame has arrived.
 * draw, on the GL thread, then rebuilds a texture from those same bytes. loadGLTexture sets GL
 * state and draws the geometry held in the vertex and texture-coordinate buffers as one triangle
 * strip. buf and isFirstFrameArrived are the state shared between the two threads.
 */
package com.meldevo.media;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class VideoGLTexture {

	private static final String TAG = "VideoGLTexture";

	/**
	 * Holds one texture name, which is deleted and generated again on every draw after the first
	 * frame.
	 */
	private int[] textures = new int[1];

	private final Bitmap bitmap;
	private boolean isFirstFrameArrived = false;

	// Our vertex buffer.
	private final FloatBuffer vertexBuffer;
	// Our texcoord buffer.
	private final FloatBuffer textureBuffer;

	// The vertex coordinates.
	static final float[] vertices = { -2.00f, -1.50f, 2.00f, 2.00f, -1.50f, 2.00f, -2.00f, 1.50f, 2.00f, 2.00f, 1.50f, 2.00f, -2.00f, -1.50f, -2.00f, -2.00f, 1.50f, -2.00f, 2.00f, -1.50f, -2.00f,
			2.00f, 1.50f, -2.00f, -2.00f, -1.50f, 2.00f, -2.00f, 1.50f, 2.00f, -2.00f, -1.50f, -2.00f, -2.00f, 1.50f, -2.00f, 2.00f, -1.50f, -2.00f, 2.00f, 1.50f, -2.00f, 2.00f, -1.50f, 2.00f,
			2.00f, 1.50f, 2.00f, -2.00f, 1.50f, 2.00f, 2.00f, 1.50f, 2.00f, -2.00f, 1.50f, -2.00f, 2.00f, 1.50f, -2.00f, -2.00f, -1.50f, 2.00f, -2.00f, -1.50f, -2.00f, 2.00f, -1.50f, 2.00f,
			2.00f, -1.50f, -2.00f };

	/**
	 * Wraps the caller's array without copying, so later writes to that array change what draw
	 * uploads.
	 */
	private ByteBuffer buf;

	/**
	 * Read two floats per vertex by glTexCoordPointer.
	 */
	static final float[] texture = { 0f, 0f, 0.9375f, 0f, 0f, 0.625f, 0.9375f, 0.625f, 0.9375f, 0f, 0.9375f, 0.625f, 0f, 0f, 0f, 0.625f, 0.9375f, 0f, 0.9375f, 0.625f, 0f, 0f, 0f,
			0.625f, 0.9375f, 0f, 0.9375f, 0.625f, 0f, 0f, 0f, 0.625f, 0f, 0f, 0.9375f, 0f, 0f, 0.625f, 0.9375f, 0.625f, 0.9375f, 0f, 0.9375f, 0.625f, 0f, 0f, 0f,
			0.625f, };
	/**
	 * Used as the alpha of the clear color in loadGLTexture.
	 */
	private final float alpha = 0.0f;

	public VideoGLTexture(Bitmap bitmap) {
		
		// GL needs direct buffers in native byte order. Four bytes per float, and position 0 so GL
		// reads from the start.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);

		byteBuf = ByteBuffer.allocateDirect(texture.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuf.asFloatBuffer();
		textureBuffer.put(texture);
		((Buffer) textureBuffer).position(0);
		this.bitmap = bitmap;

	}

	public void reloadFrame(byte[] buf, GLSurfaceView mGLView) {
		// This only logs; the array is wrapped again on every call below.
		if (this.buf == null || this.buf.capacity() != buf.length) {
			if (this.buf != null)
				Log.d(TAG, "onVideoFrame: wrapping buffer (old capacity " + this.buf.capacity() + ", length " + buf.length);
			else
				Log.d(TAG, "onVideoFrame: wrapping buffer, length " + buf.length);
		}
		this.buf = ByteBuffer.wrap(buf);
		((Buffer) this.buf).position(0);
		// copyPixelsFromBuffer needs at least as many bytes as the bitmap holds and advances the
		// position, hence the reset after it.
		bitmap.copyPixelsFromBuffer(this.buf);
		((Buffer) this.buf).position(0);
		// With no view, the frame is stored but no render is requested.
		if (mGLView == null) 
			Log.d(TAG,"reloadFrame view == null");
		else{ 
			mGLView.requestRender();
			Log.d(TAG, "reloadFrame view.requestRender image wide " + bitmap.getWidth() +" x "+ bitmap.getHeight());
		}
		// Lets draw upload a texture from now on.
		isFirstFrameArrived = true;
		Log.d(TAG, "reloadFrame isFirstFrameArrived = true");
	}

	public void loadGLTexture(GL10 gl) {
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

		// 纯黑背景
		gl.glClearColor(0.0f, 0.0f, 0.0f, this.alpha);

		// With culling on, back-facing triangles of the strip are skipped.
		gl.glEnable(GL10.GL_CULL_FACE);

		// 启用阴影平滑
		gl.glShadeModel(GL10.GL_SMOOTH);

		// 启用深度测试
		gl.glEnable(GL10.GL_DEPTH_TEST);

		// 为顶点指针指定数据
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		// 启用顶点
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); // 字面理解就是允许使用客户端状态数组的功能，即允许使用我们在使用那些OpenGL功能中可能使用到的顶点数组
		// 点数据
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		// 启用纹理
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// 绘制三角形
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

	}

	/**
	 * Recreates the texture on each call, so every render uploads the latest buf.
	 */
	public void draw(GL10 gl) {
		Log.i(TAG, "draw isFirstFrameArrived : " + isFirstFrameArrived);
		if (isFirstFrameArrived) {
			if(textures == null){
				textures = new int[1];
			} else {
				gl.glDeleteTextures(1, textures, 0); 
			}
			gl.glGenTextures(1, textures, 0); 
			Log.d(TAG, "draw image wide " + bitmap.getWidth() +" x "+ bitmap.getHeight());
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
			// Reads 256 × 256 one-byte luminance values, 65536 bytes, from buf, which must hold at
			// least that many.
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_LUMINANCE, 256, 256, 0, GL10.GL_LUMINANCE, GL10.GL_UNSIGNED_BYTE, buf);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		} else {
			// Until a frame arrives, only the clear color is changed.
			gl.glClearColor(0.0f, 0.0f, 0.0f, -0.5f);
		}
		Log.i(TAG, "draw FINSIHED");
	}

}
