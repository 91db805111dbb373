package it.app3.android.ut.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ImageButton that, while held down, calls onContinuousClick roughly every 60 ms after a 500 ms
 * delay, then calls onContinuousClickFinished once on release.
 */
public class ContinuousClickButton extends ImageButton {
	
	public interface OnContinuousClickListener {
		public void onContinuousClick(View v);
		public void onContinuousClickFinished(View v);
	}
	protected OnContinuousClickListener mOnContinuousClickListener;
	protected AtomicBoolean mPressed = new AtomicBoolean(), mThreadAlive = new AtomicBoolean();

	public ContinuousClickButton(Context context) {
		super(context);
	}

	public ContinuousClickButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContinuousClickButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnContinuousClickListener(OnContinuousClickListener listener) {
		this.mOnContinuousClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass still handles normal click and pressed state, and its result is returned
		// unchanged for every action.
		boolean handled = super.onTouchEvent(event); 
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPressed.set(true);
				startTouchThread();
				return handled;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPressed.set(false);
				stopTouchThread();
			default:
				break;
		}
		return handled;
	}
	
	
	
	protected synchronized void stopTouchThread() {
		mThreadAlive.set(false);
	}



	protected synchronized void startTouchThread() {
		// Starts no new thread while the flag says one is running; the flag is cleared on
		// ACTION_UP or ACTION_CANCEL. Each thread has its own flag, so one that was stopped stays
		// stopped when a new press starts the next.
		if(mThreadAlive.get()) return;
		final AtomicBoolean alive = mThreadAlive = new AtomicBoolean(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The 500 ms wait means a short tap ends before the loop and produces no
					// repeat.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				boolean performed = false;
				// repeat the click while the button is held down
				while(alive.get() && mPressed.get()) {
					if(mOnContinuousClickListener != null) {
						// The listener runs on this background thread, not the UI thread.
						mOnContinuousClickListener.onContinuousClick(ContinuousClickButton.this);
					}
					try {
						Thread.sleep(60);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					performed = true;
				}
				// Finished is reported only if at least one repeat ran.
				if(performed && mOnContinuousClickListener != null) {
					mOnContinuousClickListener.onContinuousClickFinished(ContinuousClickButton.this);
				}
			}
		}).start();
	}


}
