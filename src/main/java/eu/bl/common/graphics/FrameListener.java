/*
 * Per-frame callback; WeakListenerRunnable calls onFrame while the listener stays reachable.
 */
package eu.bl.common.graphics;

public interface FrameListener {

  public void onFrame();

}
