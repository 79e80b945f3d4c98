/*
 * Lists the achievements of a SocialUserProgress, one ItemView row each, with a percentage bar for
 * incremental achievements not yet reached and masked text for hidden ones until achieved. While
 * observing, it registers itself as the progress observer, and each refresh redraws the rows and
 * also rewrites the summary line in the activity's SocialHeader view.
 */
package eu.bl.common.social;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import eu.bl.common.R;
import eu.brisarex.base.BaseActivity;
import eu.brisarex.base.ItemAdapterBase;
import eu.bl.common.graphics.ItemView;

public class AchievementProgressAdapter extends ItemAdapterBase implements ProgressListener {
	protected SocialUserProgress socialData;
	protected String progressFormat;

	public AchievementProgressAdapter(Context context, SocialUserProgress target) {
		super(context, R.attr.SocialAchievementLine);
		socialData = target;
		progressFormat = context.getResources().getString(R.string.social_achievement_progress_point);
	}

	/* listener methods */
	public void refresh() {
		notifyDataSetChanged();
		// The context must be a BaseActivity; when no header view is found only the rows are
		// redrawn.
		ItemView header = (ItemView)((BaseActivity)context).findViewById(R.id.SocialHeader);
		if (header != null)
			header.setMinor1Text0(socialData.buildSummary(true));
	}

	/* observer methods */

	public void startObserving() {
		socialData.setObserver(this);
		super.startObserving();
	}

	public void stopObserving() {
		socialData.removeObserver(this);
		super.stopObserving();
	}
	
	/* ItemView methods */

	public int getCount() {
		return socialData.achievements.length;
	}

	public Object getItem(int index) {
		return socialData.achievements[index];
	}

	public View getView(int index, View child, ViewGroup parent) {
		ItemView view = (ItemView)child;
		if (view == null) 
			view = new ItemView(context, null, R.attr.SocialAchievementLine);

		AchievementProgress achievement = socialData.achievements[index];
		AchievementItem entry = achievement.entry;

		// Update achievement data
		if (entry.achievingValue == 1 || achievement.value >= entry.achievingValue) {
			// Non-incremental achievement or already achieved, don't show progress
			view.setMinor2Text0(null);
			view.setProgress(-1.0f);
		}
		else {
			// Incremental achievement, show progress
			int range = entry.achievingValue - entry.initialValue;
			int progress = achievement.value - entry.initialValue; 
			// Progress is measured from the initial value: initial 0, target 10 and value 3 give
			// 30, shown as "30%" and a progress of 0.3.
			int percent = (progress * 100) / range;
			view.setMinor2Text0(percent + "%");
			view.setProgress(percent / 100.0f);
		}
		
		// A hidden achievement shows the shared hidden text and "..." with no reward line until it
		// is reached.
		if (achievement.value < entry.achievingValue && entry.hidden) {
			view.setMainText0(SocialManager.instance.hiddenText);
			view.setMinor1Text0("...");
			view.setMainText1(null);
		}
		else {
			view.setMainText0(entry.title);
			view.setMinor1Text0(entry.description);
			// The reward line appears only for positive rewards, filled into the progress format
			// string.
			view.setMainText1(entry.rewardAmount > 0 ? String.format(progressFormat, entry.rewardAmount) : null);
		}
		// Unreached rows use the unachieved image and reached ones the achieved image; either may
		// still be null if its loader has not run.
		view.setMainImage(achievement.value < entry.achievingValue ? entry.image : entry.achievedImage);
		
		return view;
	}
}
