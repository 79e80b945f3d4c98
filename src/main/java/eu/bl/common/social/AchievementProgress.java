/*
 * Pairs one achievement definition with this user's current counter, which counts as reached once
 * it meets the definition's target.
 */
package eu.bl.common.social;

public class AchievementProgress {
    protected AchievementProgress(AchievementItem entry) {
        this.entry = entry;
        value = entry.initialValue;
    }
    protected boolean isReached() {
        return value >= entry.achievingValue;
    }
    
    public AchievementItem entry;
    public int value;
}
