/*
 * Runnable that forwards run to a FrameListener held weakly, so queuing it doesn't keep the
 * listener alive; once collected, run does nothing.
 */
package eu.bl.common.graphics;

import java.lang.ref.WeakReference;

public final class WeakListenerRunnable implements Runnable
{

  protected WeakReference listenerRef;

  public WeakListenerRunnable( FrameListener listener ) {
    listenerRef = new WeakReference( listener );
  }

  public void run()
  {
    FrameListener listener = (FrameListener) listenerRef.get();
    if( listener != null ) listener.onFrame();
  }

}
