/*
 * Shows one row per score record in SocialManager with its sequence text, result and, when known,
 * last rank, reading the shared scores array directly on every call.
 */
package eu.bl.common.social;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import eu.bl.common.R;
import eu.brisarex.base.ItemAdapterBase;
import eu.brisarex.base.ScreenApplication;
import eu.bl.common.graphics.ItemView;

public class RankAdapter extends ItemAdapterBase {
	public String rankFormat;

	public RankAdapter(Context context) {
		super(context, 0);
		rankFormat = ScreenApplication.instance.getResources().getString(R.string.social_rank);
		notifyDataSetChanged();
	}

	public int getCount() {
		return SocialManager.instance.scores.length;
	}

	public Object getItem(int index) {
		return SocialManager.instance.scores[index];
	}
 
	public View getView(int index, View child, ViewGroup parent) {
		ItemView view = (ItemView)child;
		if (view == null)
			view = new ItemView(context, null, R.attr.SocialDashboardLine);

		ScoreRecord entry = SocialManager.instance.scores[index];
		
		view.setMainText0(entry.sequence);
		view.setMainText1(Integer.toString(entry.result));
		// Ranks of 0 or below leave the rank text empty; others are filled into the social_rank
		// format string.
		view.setMinor1Text1(entry.lastRank > 0 ? String.format(rankFormat, entry.lastRank) : "");
		
		return view;
	}
}
