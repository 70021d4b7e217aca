package javax.microedition.lcdui.game;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A full-screen surface: the subclass draws through a_3 on its own thread, which it starts in a()
 * once the surface exists, and receives keys and touches through the hooks below.
 */
public abstract class GameCanvas extends SurfaceView implements SurfaceHolder.Callback {
	/** The holder drawn through; a host without a real surface may put its own here. */
	public SurfaceHolder a_3;

	public GameCanvas( Context context ) {
		super( context );
		a_3 = getHolder();
		a_3.addCallback( this );
	}

	/** Starts the game; called when the surface is created. */
	public abstract void a();

	/** Key pressed. */
	public abstract void a(int key);

	/** Pointer dragged to x, y. */
	protected abstract void a(int x, int y);

	/** Key released. */
	protected abstract void b(int key);

	/** Pointer pressed at x, y. */
	protected abstract void b(int x, int y);

	/** Pointer released at x, y. */
	protected abstract void c(int x, int y);

	/**
	 * This takes only a key code, so it does not override View.onKeyDown(int, KeyEvent). It runs
	 * only when the host calls it.
	 */
	public void onKeyDown(int key) {
		a( key );
	}

	public void onKeyUp(int key) {
		b( key );
	}

	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// getAction() is not masked, so secondary-pointer actions match no case and are dropped.
		switch( event.getAction() ){
		case MotionEvent.ACTION_DOWN:
			b( x, y );
			break;
		case MotionEvent.ACTION_MOVE:
			a( x, y );
			break;
		case MotionEvent.ACTION_UP:
			c( x, y );
			break;
		}
		// Consuming every event, ACTION_DOWN included, is what makes Android deliver the MOVE and
		// UP that follow.
		return true;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Android calls this each time the surface is recreated, so a() can run more than once.
		a();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
