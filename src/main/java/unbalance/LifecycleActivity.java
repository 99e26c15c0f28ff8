/*
 * Makes the activity a LifecycleOwner by forwarding each of its six lifecycle callbacks to a
 * LifecycleRegistry. Observers registered through getLifecycle() therefore see the matching
 * events.
 */
package unbalance;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public abstract class LifecycleActivity extends AdAmazonActivity implements LifecycleOwner {
	private static final String TAG = "Billing:" + LifecycleActivity.class.getSimpleName();
	final LifecycleRegistry m_lifecycleRegistry;
	
	public LifecycleActivity(){
		// The registry is built in the constructor, before onCreate, so getLifecycle() never
		// returns null once the object exists.
		m_lifecycleRegistry = new LifecycleRegistry(this);
	}
	@Override
	public Lifecycle getLifecycle() {
		return m_lifecycleRegistry;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TRACE( "onCreate:");
		super.onCreate(savedInstanceState);
		// The registry is told only after super returns, so observers run after the parent class
		// has handled the callback; the other five callbacks follow the same order.
		m_lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
	}
	
	@Override
	protected void onDestroy() {
		TRACE( "onDestroy:");
		super.onDestroy();
		m_lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
	}
	
	@Override
	protected void onResume() {
		TRACE( "onResume:");
		super.onResume();
		m_lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
	}
	@Override
	protected void onPause() {
		TRACE( "onPause:");
		super.onPause();
		m_lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
	}
	@Override
	protected void onStart() {
		TRACE( "onStart:");
		super.onStart();
		m_lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
	}
	@Override
	protected void onStop() {
		TRACE( "onStop:");
		super.onStop();
		m_lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
	}
	/**
	 * The body is empty, so TRACE calls log nothing, though their arguments are still evaluated.
	 */
	static void TRACE( String format, Object... args ){
	}
}
