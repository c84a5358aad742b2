package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for cocos2d-x's Cocos2dxGLSurfaceView. No renderer and no GL thread run here, so a
 * queued event runs later on the main thread, in the order queued.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void queueEvent(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
