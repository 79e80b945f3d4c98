/*
 * Callback that TextPathBanner calls once when its banner animation ends.
 */
package eu.bl.swipe;

public interface AnimationListener
{
  public void onFinished();
}
