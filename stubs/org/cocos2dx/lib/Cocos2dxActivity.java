// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is not served as a package):
// only what this project calls. There is no native game and no GL thread here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Base activity of the game. onCreate installs onCreateView()'s surface as the content view and
 * remembers this activity for getContext().
 */
public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mEnableVirtualButton = false;
	protected Cocos2dxGLSurfaceView mGLSurfaceView;

	/**
	 * The activity most recently created, or null before any onCreate.
	 */
	public static Context getContext() {
		return sContext;
	}

	/**
	 * Whether the navigation buttons stay visible. Only stored: this stand-in never hides them.
	 */
	public void setEnableVirtualButton(boolean value) {
		mEnableVirtualButton = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;

		mGLSurfaceView = onCreateView();
		// The engine's activity loads its native library and wraps the surface in a layout with an
		// edit box, whereas here the surface alone is the content view.
		setContentView(mGLSurfaceView);
	}

	/**
	 * Subclasses may return their own configured surface.
	 */
	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	/**
	 * There is no GL thread here: the runnable is posted to the main looper, so it runs after the
	 * current main-thread work, in posting order (a caller observes it once the looper idles).
	 */
	public void runOnGLThread(final Runnable runnable) {
		mMainHandler.post(runnable);
	}
}
