/*
 * Forwards each GLSurfaceView renderer callback, which runs on the GL thread, to App: surface
 * creation calls App.start, a size change passes the new width and height, and every frame calls
 * App.run.
 */
package unbalance;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GLRenderer implements GLSurfaceView.Renderer {
	static void TRACE(String s, Object... parm){Util.TRACE(s, parm);}
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		App.start();
	}
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		App.setViewSize(width, height);
	}
	public void onDrawFrame(GL10 gl) {
		App.run();
	}
}
