// Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView: a GLSurfaceView with no renderer,
// so no GL render thread is ever started (there is no native game to draw).
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView sInstance = null;

	public Cocos2dxGLSurfaceView(Context context) {
		// Unlike the engine's view, this stub sets up no EGL version, focus or touch handling.
		super(context);
		sInstance = this;
	}

	/**
	 * The view made last, or null before any.
	 */
	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}

	// With no renderer GLSurfaceView has no GL thread to tell about its surface, so these
	// callbacks do nothing.
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
