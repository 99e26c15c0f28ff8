/*
 * Wraps a GLSurfaceView around a GLRenderer and turns touch events, menu and back keys, and
 * direction calls into small Runnables. queueEvent hands each Runnable to the GL rendering thread,
 * where it calls a static App method. Touch times are converted from milliseconds to seconds,
 * while key events carry -1 coordinates and time 0.
 */
package unbalance;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

class GLView extends GLSurfaceView {
	private GLRenderer mRenderer;

	public GLView(Context context) {
		super(context);

		mRenderer = new GLRenderer();
		// setRenderer starts the rendering thread, and it must run once, before any queueEvent
		// call here can deliver work.
		setRenderer(mRenderer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction is not masked, so down and up values for extra fingers carry a pointer index
		// in the upper bits and match no case; true is still returned so the gesture keeps
		// arriving.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// getEventTime is uptime in milliseconds, so 12345 ms becomes 12.345 seconds.
			setInputEvent(Input.EVT_PUSH, Input.KEY_TOUCH, event.getX(), event.getY(), event.getEventTime() / 1000.0);
			break;
		case MotionEvent.ACTION_MOVE:
			setInputEvent(Input.EVT_MOVE, Input.KEY_TOUCH, event.getX(), event.getY(), event.getEventTime() / 1000.0);
			break;
		case MotionEvent.ACTION_UP:
			setInputEvent(Input.EVT_PULL, Input.KEY_TOUCH, event.getX(), event.getY(), event.getEventTime() / 1000.0);
			break;
		case MotionEvent.ACTION_CANCEL:
			setInputEvent(Input.EVT_CNCL, Input.KEY_TOUCH, event.getX(), event.getY(), event.getEventTime() / 1000.0);
			break;
		}

		return true;
	}

	public boolean onKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MENU:
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				setInputEvent(Input.EVT_PUSH, Input.KEY_MENU, -1f, -1f, 0.0);
				break;
			case KeyEvent.ACTION_UP:
				setInputEvent(Input.EVT_PULL, Input.KEY_MENU, -1f, -1f, 0.0);
				break;
			}
			return true;

		case KeyEvent.KEYCODE_BACK:
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				setInputEvent(Input.EVT_PUSH, Input.KEY_BACK, -1f, -1f, 0.0);
				break;
			case KeyEvent.ACTION_UP:
				setInputEvent(Input.EVT_PULL, Input.KEY_BACK, -1f, -1f, 0.0);
				break;
			}
			return true;
		}
		return false;
	}

	class Input {
		static final int EVT_PUSH = 0;
		static final int EVT_MOVE = 1;
		static final int EVT_PULL = 2;
		static final int EVT_CNCL = 3;

		/**
		 * One past the highest event code above, so valid event codes run from 0 to 3.
		 */
		static final int EVT_MAX = 4;

		static final int KEY_TOUCH = 0;
		static final int KEY_BACK = 1;
		static final int KEY_MENU = 2;
	}

	/**
	 * The Runnable holds its own copies of the primitives, so the values stay fixed until the GL
	 * thread runs it later.
	 */
	void setInputEvent(int event, int key, float x, float y, double time) {
		queueEvent(new InputEventQueue(event, key, x, y, time));
	}

	void onDirectionEvent( int dir, boolean binit ) {
		setDirectionEvent(dir,binit);
	}

	/**
	 * onDirectionEvent only delegates here, so direction changes also reach App.setDirectionType
	 * on the rendering thread, in queue order with input events.
	 */
	void setDirectionEvent(int dir, boolean binit) {
		queueEvent(new DirectionEventQueue(dir, binit));
	}

	class DirectionEventQueue implements Runnable {
		int dir;
		boolean binit;

		public DirectionEventQueue(int dir, boolean binit) {
			this.dir = dir;
			this.binit = binit;
		}

		@Override
		public void run() {
			App.setDirectionType(dir, binit);
		}
	}
	class InputEventQueue implements Runnable {
		int event;
		int key;
		float x, y;
		double time;
		
		public InputEventQueue(int event, int key, float x, float y, double time) {
			this.event = event;
			this.key = key;
			this.x = x;
			this.y = y;
			this.time = time;
		}
		@Override
		public void run() {
			App.setInputEvent(event, key, x, y, time);
		}
	}
}
