/*
 * Callback contract for a score list: scroll position and data-change notification.
 */
package eu.bl.common.social;

public interface ScoreListListener
{
	public void scrollTo(int firstVisible);
	public int getFirstVisible();
	public void notifyDataChanged();
}
