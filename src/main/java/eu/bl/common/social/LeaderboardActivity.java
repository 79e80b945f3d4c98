/*
 * Hosts a stack of social list adapters in one activity. It swaps the content layout as each
 * adapter is shown, and it refreshes the header and the list when social data is ready. Button and
 * row clicks push new adapters: rank rows open a mode's leaderboard, score and friend rows open a
 * player's achievements or summary, and settings rows open name or e-mail dialogs or act on image
 * providers. Dialog results come back through onDialogPrepared and go on to LeaderboardAdapter or
 * SocialManager.
 */
package eu.bl.common.social;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import eu.bl.common.R;
import eu.bl.common.dialog.InputDialog;
import eu.bl.common.dialog.ListDialog;
import eu.bl.common.graphics.ItemView;
import eu.brisarex.base.ItemAdapterBase;
import eu.brisarex.base.NavigableActivity;

/**
 * Dashboard, leaderboards, players, achievements, friends, news and settings. The layout follows
 * the adapter shown: dashboard for the ranks, leaderboard for a mode's boards, sociallist else.
 * Clickable views: 0 SocialHeader, 1..4 SocialButton0..3. Dialogs: -2 jump to, -3 name, -4 e-mail.
 */
public class LeaderboardActivity extends NavigableActivity {
	protected int layoutId;

	protected void onCreate(Bundle savedInstanceState) {
		// When redirectToSplash returns true, creation ends before super.onCreate, so none of the
		// setup below runs.
		if (redirectToSplash(savedInstanceState))
			return;
		featureFlags |= 4 | 8 | 0x10;		// social sync, social pending, network state toast
		SocialManager.instance.loadHeaderBitmaps();
		SocialManager.instance.loadHiddenImage();
		super.onCreate(savedInstanceState);
		// layoutId records the inflated layout, so onAdapterShown inflates again only when the
		// next adapter needs a different one.
		setContentView(layoutId = R.layout.dashboard);
		enterAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		exitAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		pushAdapter(new RankAdapter(this));
		addClickableView(R.id.SocialHeader);
		// The loop relies on SocialButton0..3 having consecutive resource ids; they become button
		// ids 1 to 4, after the header's 0.
		for (int i = 0; i < 4; i++)
			addClickableView(R.id.SocialButton0 + i);
	}

	public void onAdapterShown(ItemAdapterBase adapter, boolean isPush) {
		if (adapter == null)
			return;
		int layout = adapter instanceof RankAdapter ? R.layout.dashboard : adapter instanceof LeaderboardAdapter ? R.layout.leaderboard : R.layout.sociallist;
		if (layout != layoutId)
			setContentView(layoutId = layout);
		// Both listeners are set on every show. A non-leaderboard adapter clears the scroll
		// listener, and a newly inflated head line gets its click listener again.
		listView.setOnScrollListener(adapter instanceof LeaderboardAdapter ? (LeaderboardAdapter)adapter : null);
		View jump = findViewById(R.id.SocialHeadLine);
		if (jump != null)
			jump.setOnClickListener(new LeaderboardClickListener(this));
		adapter.startObserving();
		// Calling onSocialReady here fills the header and the list for the new adapter without
		// waiting for the next social update.
		onSocialReady();
	}

	public void onAdapterHidden(ItemAdapterBase adapter) {
		adapter.stopObserving();
	}

	public void onSocialReady() {
		// the player whose list is shown, else the local user
		SocialUserProgress user = adapter instanceof AchievementProgressAdapter ? ((AchievementProgressAdapter)adapter).socialData
				: adapter instanceof FriendSummaryAdapter ? ((FriendSummaryAdapter)adapter).socialData
				: adapter instanceof FriendsListAdapter ? ((FriendsListAdapter)adapter).socialData : SocialManager.instance.localUser;
		ItemView header = (ItemView)findViewById(R.id.SocialHeader);
		if (header != null) {
			header.setMainText0(user.displayName);
			header.setMainImage(user.getImage());
			header.setMinor1Text0(user.buildSummary(true));
		}
		if (adapter instanceof ProgressListener)
			((ProgressListener)adapter).refresh();
		else if (adapter instanceof SocialSettingsAdapter)
			((SocialSettingsAdapter)adapter).refreshLabels();
		else if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	protected void onButtonClicked(View button, int buttonId) {
		SocialUserProgress user = SocialManager.instance.localUser;
		// Button 0 is the header and opens dialog -1, which only super.onCreateDialog provides. On
		// a leaderboard, buttons 1 to 4 select boards 0 to 3; elsewhere they push achievements,
		// friends, news or settings.
		if (buttonId == 0)
			showDialog(-1);
		else if (adapter instanceof LeaderboardAdapter)
			((LeaderboardAdapter)adapter).selectBoard(buttonId - 1);
		else
			pushAdapter(buttonId == 1 ? new AchievementProgressAdapter(this, user) : buttonId == 2 ? new FriendsListAdapter(this, user)
					: buttonId == 3 ? new NewsListAdapter(this) : new SocialSettingsAdapter(this));
	}

	protected void onItemClicked(View v, int position, Object entry) {
		SocialManager social = SocialManager.instance;
		// The clicked rank row's position becomes the leaderboard's index, and each of the two
		// arguments gets its own new loading-line view.
		if (adapter instanceof RankAdapter)
			pushAdapter(new LeaderboardAdapter(this, position, loadingLine(), loadingLine()));
		else if (adapter instanceof LeaderboardAdapter || adapter instanceof FriendsListAdapter) {
			// score row or friend row: the local user gets the achievements, anyone else the player
			SocialUserProgress user = social.getUserFor((UserEntry)(adapter instanceof FriendsListAdapter ? ((FriendsListAdapter)adapter).socialData.buddies.get(position) : entry));
			pushAdapter(user == social.localUser ? new AchievementProgressAdapter(this, user) : new FriendSummaryAdapter(this, user));
		}
		else if (adapter instanceof FriendSummaryAdapter) {
			SocialUserProgress user = ((FriendSummaryAdapter)adapter).socialData;
			// Summary rows: 0 toggles friendship, 2 opens the player's friends, and any other row
			// opens achievements for a highlighted player or otherwise sends a recommendation.
			if (position == 0)
				user.updateFlags(!user.isFriend());
			else if (position == 2)
				pushAdapter(new FriendsListAdapter(this, user));
			else if (user.highlighted)
				pushAdapter(new AchievementProgressAdapter(this, user));
			else
				social.recommendToUser(user);
		}
		else if (adapter instanceof SocialSettingsAdapter) {
			// Rows 0 and 1 open dialogs -3 (name) and -4 (e-mail). Later rows map to provider
			// position - 2, so row 3 is provider 1; a connected provider becomes the image source
			// and any other provider is connected.
			if (position < 2)
				showDialog(-3 - position);
			else if (social.isProviderConnected(position - 2))
				social.setUserImageSource(position - 2);
			else
				social.connectProvider(position - 2);
		}
	}

	protected ItemView loadingLine() {
		ItemView view = new ItemView(this, null, R.attr.SocialLeaderboardLoadLine);
		view.setMainText0(getString(R.string.social_loading));
		return view;
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dlg = super.onCreateDialog(id);
		// -3 - id gives the InputDialog input type: 0 for the name and 1 for the e-mail.
		// onDialogPrepared reads that type back to choose the setter.
		if (id == -2)
			dlg = new ListDialog(this, -1, 0, R.layout.listdialog, R.array.social_jump, R.array.social_jump_images);
		else if (id < -2)
			dlg = new InputDialog(this, -1, -3 - id, id == -3 ? R.string.social_settings_name : R.string.social_settings_email, R.string.word_ok, R.string.word_cancel);
		if (dlg != null)
			dlg.setOwnerActivity(this);
		return dlg;
	}

	protected void onPrepareDialog(int id, Dialog dlg) {
		// Input dialogs get the current value again on every showing, not only when they are
		// created.
		if (id < -2)
			((InputDialog)dlg).setText(id == -3 ? SocialManager.instance.localUser.displayName : SocialManager.instance.localUser.emailAddress);
		super.onPrepareDialog(id, dlg);
	}

	// The jump list reports its row (0 the user's rank, 1 the top), an input dialog its text.
	public void onDialogPrepared(Dialog dlg, Object data) {
		// An Integer is treated as a jump row and the current adapter is cast to
		// LeaderboardAdapter. Any other result is read from the InputDialog's type and text.
		if (data instanceof Integer)
			((LeaderboardAdapter)adapter).scrollToRank(((Integer)data).intValue());
		else if (((InputDialog)dlg).inputType == 0)
			SocialManager.instance.setUserLogin(((InputDialog)dlg).text);
		else
			SocialManager.instance.setUserEmail(((InputDialog)dlg).text);
	}
}
