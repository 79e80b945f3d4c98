/*
 * Callback used to tell a view that a user's social progress changed.
 */
package eu.bl.common.social;

public interface ProgressListener {
    public void refresh();
}
