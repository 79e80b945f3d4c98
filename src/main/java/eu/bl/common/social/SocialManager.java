/*
 * Singleton that connects the game to a Scoreloop client session. It keeps one score record per
 * game mode and one item per achievement, saves the scores in a small binary state blob, and sends
 * pending work to the server. syncIfNeeded calls syncWithServer, which starts at most one ranking
 * load, one score submission, one achievement submission and one news-feed load at a time, each
 * guarded by a bit in pendingFlags. The observer callbacks clear that bit and call syncIfNeeded
 * again, so queued work drains one response at a time; failures are retried through the Handler
 * until errorCount reaches five. ensureInstance must run before anything else, because setup
 * creates the client and the arrays every other method reads.
 */
package eu.bl.common.social;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import com.analytics.events.EventTracker;
import com.scoreloop.client.android.core.addon.RSSFeed;
import com.scoreloop.client.android.core.addon.RSSFeed$Continuation;
import com.scoreloop.client.android.core.addon.RSSItem;
import com.scoreloop.client.android.core.controller.AchievementController;
import com.scoreloop.client.android.core.controller.AchievementsController;
import com.scoreloop.client.android.core.controller.MessageController;
import com.scoreloop.client.android.core.controller.RankingController;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoreController;
import com.scoreloop.client.android.core.controller.SocialProviderController;
import com.scoreloop.client.android.core.controller.SocialProviderControllerObserver;
import com.scoreloop.client.android.core.model.Award;
import com.scoreloop.client.android.core.model.Client;
import com.scoreloop.client.android.core.model.Range;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.SocialProvider;
import com.scoreloop.client.android.core.model.User;

import eu.bl.common.R;
import eu.brisarex.base.BaseActivity;
import eu.brisarex.base.ImageUtils;
import eu.brisarex.base.ScreenApplication;
import eu.bl.common.graphics.BitmapManager;
import eu.bl.common.graphics.ItemView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the observer for Scoreloop requests, provider logins and the RSS feed; as a Runnable its
 * run method only re-triggers a sync, which is how failed requests are retried.
 */
public class SocialManager implements RSSFeed$Continuation, RequestControllerObserver, SocialProviderControllerObserver, ProgressListener, Runnable {
	/**
	 * Assigned only by ensureInstance; the static syncIfNeeded checks it for null so it can be
	 * called before setup.
	 */
	public static SocialManager instance = null;

	/**
	 * The instance is assigned and registered as a module before setup runs, so a second call
	 * never builds a second client, even while setup is still running.
	 */
	public static void ensureInstance() {
		if (instance == null) {
			instance = new SocialManager();
			ScreenApplication.instance.modules.add(instance);
			instance.setup();
		}
	}
	
	/**
	 * Index i of this array maps to bit 1 << i in achievementFlags: index 0 is used by
	 * checkInstalledApps, index 1 after a successful provider post.
	 */
	protected static final String[] companyIds = {"company1", "company2"};
	/**
	 * Provider index used by isProviderConnected, connectProvider and setUserImageSource;
	 * sendMessageToProviders pairs postStrings[i] with providerIds[i].
	 */
	private final String[] providerIds = {"com.facebook.v1", "com.twitter.v1", "com.myspace.v1"};
	
	public SocialUserProgress localUser;
	/**
	 * One record per entry of R.array.social_scores; the array index is the game mode passed to
	 * setScore and sent with each Score.
	 */
	public ScoreRecord[] scores;
	public AchievementItem[] achievements;
	/**
	 * Holds the ToastImageLoader built for each news item accepted by withLoadedFeed.
	 */
	public ArrayList newsItems;
	/** Image for not yet achieved achievements */
	public Bitmap hiddenImage;
	protected Client client;
	protected Handler handler;
	protected AchievementController achievementController;
	protected ScoreController scoreController;
	protected RankingController rankingController;
	protected RSSFeed newsFeed;
	/**
	 * Maps a login to a SoftReference of its SocialUserProgress, so users not shown can be
	 * reclaimed under memory pressure and are rebuilt on the next lookup.
	 */
	protected HashMap userCache;

	/**
	 * Weak, so a registered activity is not kept alive by this singleton after it is destroyed.
	 */
	protected WeakReference listenerRef;
	public String unknownText;
	
	public int appVersion;
	/**
	 * pendingFlags bits mark requests in flight: 0x10 ranking, 0x80 score, 0x100 achievement,
	 * 0x800 news feed. loadFlags gets 0x4000 once loadResources ran and 0x800 once the feed
	 * answered.
	 */
	protected int pendingFlags, loadFlags;
	private int toastOffsetY;
	/**
	 * rankingIndex is the mode whose ranking request is in flight, read back when the response
	 * arrives; bit i of achievementFlags is set when companyIds[i] exists in the award list.
	 */
	protected int rankingIndex, achievementFlags;
	private String unlockText;
	public String progressShortText, progressFullText, hiddenText;
	/** No authenticated user */
	public Bitmap noUserImage;
    /** User image not loaded */
	public Bitmap notLoadedImage;
    /** News icon */
	public Bitmap newsImage;
	public Bitmap extraImage;
	
	/**
	 * Counts failures that happened while the network was available; at 5 syncIfNeeded stops
	 * issuing requests, and any successful response resets it to 0.
	 */
	public int errorCount;

	/**
	 * Keeps the existing reference when the same activity registers again.
	 */
	public void setActivity(BaseActivity activity) {
		if (listenerRef == null || listenerRef.get() != activity)
			listenerRef = new WeakReference(activity);
	}

	/**
	 * Clears only when the given activity is the registered one, so a closing activity cannot
	 * unregister a newer one.
	 */
	public void clearActivity(BaseActivity activity) {
		if (listenerRef != null && listenerRef.get() == activity) {
			listenerRef = null;
		}
	}

	/**
	 * Tells the registered activity, if it is still alive, that social data changed.
	 */
	public void notifyListener() {
		BaseActivity activity = listenerRef != null ? (BaseActivity)listenerRef.get() : null;
		if (activity != null) {
			activity.onSocialReady();
		}
	}

	protected SocialManager() {
	}
	
	/**
	 * Order matters: scores must exist before the saved state is read into them, and achievements
	 * must exist before achievementFlags is computed.
	 */
	protected void setup() {
		pendingFlags = 0;
		handler = new Handler();
		unknownText = ScreenApplication.instance.getResources().getString(R.string.word_unknown);
		userCache = new HashMap();
		CharSequence[] modeStrings = ScreenApplication.instance.getResources().getTextArray(R.array.social_scores);
		client = new Client(ScreenApplication.instance, ScreenApplication.instance.storeName, ScreenApplication.instance.trackingId, null);
		Session session = client.getSession();
		// The game modes declared to the client are 0 up to the number of mode strings, matching
		// the scores array indices.
		client.setGameModes(new Range(0, modeStrings.length));
		scores = new ScoreRecord[modeStrings.length];
		for (int i = 0, n = modeStrings.length; i < n; i++) {
			scores[i] = new ScoreRecord(i, modeStrings[i], 0L);
		}
		achievementController = new AchievementController(session, this);
		appVersion = ScreenApplication.instance.sessionCount;
		AchievementsController achievementsController = new AchievementsController(client.getSession(), this);
		List awards = achievementsController.getAwardList().getAwards();
		achievements = new AchievementItem[awards.size()];
		int aindex = 0;
		for (Award award : (List<Award>)awards) {
			achievements[aindex++] = new AchievementItem(award);
		}
		// Example: if only "company2" is in the award list, achievementFlags becomes 2.
		for (int i = 0, n = companyIds.length; i < n; i++) {
			if (getAchievement(companyIds[i]) != null) {
				achievementFlags |= (1 << i);
			}
		}
		localUser = new SocialUserProgress(null, true);
		scoreController = new ScoreController(session, this);
		rankingController = new RankingController(session, this);
		newsFeed = new RSSFeed(session, null);
		newsItems = new ArrayList();
		// Reads state version 1; when nothing is stored, an initial blob is written from the fresh
		// records.
		ByteBuffer buf = ImageUtils.loadState("socialState", 1);
		if (buf == null) {
			saveState();
		}
		else {
			int cn = buf.getInt();
			// The saved count is clamped to the current mode count: with 4 saved records and 3
			// modes only 3 are read; with fewer saved, the remaining records keep their defaults.
			if (cn > scores.length) {
				cn = scores.length;
			}
			for (int i = 0; i < cn; i++) {
				scores[i].read(buf);
			}
		}
	}

	/**
	 * Must run before toasts are shown (they use toastOffsetY and unlockText) and before the news
	 * feed can load, since it sets the 0x4000 flag syncWithServer checks.
	 */
	public void loadResources() {
		Resources res = ScreenApplication.instance.getResources();
		hiddenText = res.getString(R.string.social_hidden);
		progressShortText = res.getString(R.string.social_achievement_progress_short);
		boolean anyHasReward = false;
		for (AchievementItem item: achievements) {
			if (item.rewardAmount > 0) {
				anyHasReward = true;
				break;
			}
		}
		// progressFullText stays null when no achievement carries a reward.
		if (anyHasReward) {
			progressFullText = res.getString(R.string.social_achievement_progress_full);
		}
		noUserImage = BitmapManager.instance.loadBitmap(R.drawable.sn_user_noimage, 2, false);
		notLoadedImage = BitmapManager.instance.loadBitmap(R.drawable.sn_user_notloaded, 2, false);
		newsImage = BitmapManager.instance.loadBitmap(R.drawable.sn_news, 2, false);
		for (AchievementItem item: achievements) {
			item.loadAchievedImage();
		}
		DisplayMetrics dm = res.getDisplayMetrics();
		// Example: a 480x800 screen at density 1.5 gives (1280 / 2) - 90 = 550 pixels from the
		// top.
		toastOffsetY = (int)((dm.widthPixels + dm.heightPixels) / 2 - 60f * BitmapManager.density);
		unlockText = res.getString(R.string.social_unlock);
		loadFlags |= 0x4000;
	}

	public void refresh2() {
		localUser.applyWelcome();
        syncIfNeeded();
	}

	/**
	 * A null login or the local identifier returns localUser; otherwise a cached user is reused,
	 * and a newly created one is cached and synced once.
	 */
	public SocialUserProgress getUser2(String login, boolean highlightName) {
		SocialUserProgress user;
		if (login == null || login.contentEquals(localUser.identifier)) {
			user = localUser;
		}
		else {
			SoftReference oldRef = (SoftReference)userCache.get(login);
			SocialUserProgress oldUser = oldRef != null ? (SocialUserProgress)oldRef.get() : null;
			if (oldUser != null) {
				user = oldUser;
			}
			else {
				user = new SocialUserProgress(login, highlightName);
				userCache.put(login, new SoftReference(user));
				user.sync();
			}
		}
		return user;
	}
	
	/**
	 * Unlike getUser2, every call copies the entry's data into the user and syncs it, whether or
	 * not it was cached.
	 */
	public SocialUserProgress getUserFor(UserEntry entry) {
		SocialUserProgress user;
		String login = entry.identifier;
		if (login == null || entry == localUser || login.contentEquals(localUser.identifier)) {
			user = localUser;
		}
		else {
			SoftReference oldRef = (SoftReference)userCache.get(login);
			SocialUserProgress oldUser = oldRef != null ? (SocialUserProgress)oldRef.get() : null;
			if (oldUser != null) {
				user = oldUser;
			}
			else {
				user = new SocialUserProgress(login, entry.highlighted);
				userCache.put(login, new SoftReference(user));
			}
			user.copyFrom(entry);
			user.sync();
		}		
		return user;
	}
	
	/**
	 * Each header bitmap is built only when BitmapManager has none stored; the bar combines a
	 * colour resource with a separate alpha resource.
	 */
	public void loadHeaderBitmaps() {
		BitmapManager mgr = BitmapManager.instance;
		if (mgr.getBitmap(R.drawable.sn_headerbar) == null) {
    		Bitmap rg = mgr.loadBitmapWithOptions(R.drawable.sn_headerbar, R.drawable.sn_headerbar_alpha, 2);
    		mgr.putBitmap(R.drawable.sn_headerbar, rg);
		}
		if (mgr.getBitmap(R.drawable.sn_headerbar_top) == null) {
    		Bitmap top = mgr.loadBitmap(R.drawable.sn_headerbar_top, 2, true);
    		mgr.putBitmap(R.drawable.sn_headerbar_top, top);
       }
	}

	/**
	 * Each bitmap is recycled and then removed, so the next loadHeaderBitmaps call rebuilds it.
	 */
	public void recycleHeaderBitmaps() {
		BitmapManager mgr = BitmapManager.instance;
		mgr.recycleBitmap(mgr.getCachedBitmap(R.drawable.sn_headerbar));
		mgr.removeBitmap(R.drawable.sn_headerbar);
		mgr.recycleBitmap(mgr.getCachedBitmap(R.drawable.sn_headerbar_top));
		mgr.removeBitmap(R.drawable.sn_headerbar_top);
	}
	
	/**
	 * Pairs with recycleHiddenImage; the shared hidden image is loaded once, while each
	 * achievement loads its own unachieved image.
	 */
	public void loadHiddenImage() {
		if (hiddenImage == null) {
			hiddenImage = BitmapManager.instance.loadAsset("achievements/hidden_u.png", 2, false);
		}
		for (AchievementItem item: achievements) {
			item.loadUnachievedImage();
		}
	}
	
	public void recycleHiddenImage() {
		if (hiddenImage != null && !hiddenImage.isRecycled()) {
			hiddenImage.recycle();
		}
		hiddenImage = null;
		for (AchievementItem item: achievements) {
			item.recycleImages();
		}
	}
	
	/**
	 * Layout is the version, the record count, then each record; everything must fit in the fixed
	 * 256-byte buffer.
	 */
	public void saveState() {
		ByteBuffer buf;
		buf = ByteBuffer.allocate(256);
		ImageUtils.writeVersion(buf, 1);
		buf.putInt(scores.length);
		for (ScoreRecord score: scores) {
			score.write(buf);
		}
		ImageUtils.saveState("socialState", buf);
	}

	/**
	 * Runs only when the first company achievement exists and is not yet achieved; it grants
	 * progress 1 when another package has the form eu.bl.<name>.
	 */
	public void checkInstalledApps() {
		if ((achievementFlags & 1) != 0) {
			AchievementItem companyItem = getAchievement(companyIds[0]);
			if (companyItem.achievement == null || companyItem.achievement.isAchieved()) {
				return;
			}
			boolean hasApps = false;
			String packageName = ScreenApplication.instance.getPackageName();
			PackageManager packageManager = ScreenApplication.instance.getPackageManager();
			for (ApplicationInfo info: packageManager.getInstalledApplications(0)) {
				String other = info.packageName;
				if (other != null && !other.contentEquals(packageName)) {
					// The last dot at index 5 means one segment after "eu.bl.": "eu.bl.game"
					// matches, "eu.bl.game.free" does not.
					if (other.startsWith("eu.bl.") && other.lastIndexOf('.') == 5) {
						hasApps = true;
						break;
					}
				}
			}
			if (hasApps) {
				addAchievementProgress(companyItem, 1);
			}
		}
	}
	
	/**
	 * Linear search by identifier; a null or unknown key gives null.
	 */
	public AchievementItem getAchievement(String achievementKey) {
		if (achievementKey == null) {
			return null;
		}
		for (int i = 0, n = achievements.length; i < n; i++) {
			if (achievements[i].identifier.contentEquals(achievementKey)) {
				return achievements[i];
			}
		}
		return null;
	}
	
	/**
	 * Unknown keys count as reached. The value is the server value plus local unused progress:
	 * achievingValue 10, server 7, unused 3 is reached.
	 */
	public boolean isAchievementReached(String achievementKey) {
		AchievementItem tempAchievement = getAchievement(achievementKey);
		if (tempAchievement == null) {
			return true;
		}
		int achValue = (tempAchievement.achievement != null ? tempAchievement.achievement.getValue() : 0) + tempAchievement.unused;
		return tempAchievement.achievingValue <= achValue;
	}

	public int countReachedAchievements() {
		int count = 0;
		for (AchievementItem item: achievements) {
			int achValue = (item.achievement != null ? item.achievement.getValue() : 0) + item.unused;
			if (item.achievingValue <= achValue) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Modes beyond the array are ignored. A result is stored only when it beats the current one or
	 * the record is disabled; the date is refreshed only for records that already have a date or a
	 * known best result.
	 */
	public void setScore(int mode, int result, int level) {
		if (mode >= scores.length) {
			return;
		}
		ScoreRecord sc = scores[mode];
		if (result > sc.result || !sc.enabled) {
			sc.result = result;
			sc.level = level;
			if (sc.date != 0 || sc.bestResult != -1) {
				sc.date = System.currentTimeMillis();
			}
			saveState();
			notifyListener();
		}
	}
	
	/**
	 * Folds local unused progress into each achievement, capped at achievingValue, while the local
	 * user keeps the uncapped sum: value 8, unused 5, target 10 sets the achievement to 10 and
	 * shows 13. It syncs only if something needs sending.
	 */
	public void submitPending() {
		boolean any = false;
		for (int i = 0, n = achievements.length; i < n; i++) {
			AchievementItem item = achievements[i];
			if (item.unused != 0 && item.achievement != null) {
				int achValue = item.achievement.getValue() + item.unused;
				item.achievement.setValue(achValue < item.achievingValue ? achValue : item.achievingValue);
				item.unused = 0;
				// localUser.achievements is indexed in parallel with achievements.
				localUser.achievements[i].value = achValue;
				any |= item.achievement.needsSubmit();
			}
		}
		for (ScoreRecord score: scores) {
			// A score counts as pending only once its best result is known (not -1) and differs
			// from the current result.
			any |= score.result != score.bestResult && score.bestResult != -1;
		}
		// any campaign progress changed?
		if (localUser.campaignProgress != null && !any) {
			int[] prog = localUser.campaignProgress, saved = localUser.campaignSaved;
			for (int i = 0, n = prog.length; i < n; i++) {
				if (prog[i] != saved[i]) {
					any = true;
					break;
				}
			}
		}
		if (any) {
			syncIfNeeded();
		}
	}
	
	/**
	 * Setting rank to -3 makes rank differ from lastRank, so syncWithServer reloads that mode's
	 * ranking; -1 resets every mode and other out-of-range values do nothing.
	 */
	public void resetScoreMode(int mode) {
		if (mode >= 0 && mode < scores.length) {
			scores[mode].rank = -3;
			syncIfNeeded();
		}
		else if (mode == -1) {
			for (int i = 0, n = scores.length; i < n; i++) {
				scores[i].rank = -3;
			}
			syncIfNeeded();
		}
	}
	
	/**
	 * Without an achievement model the progress is only stored in unused. Otherwise progress is
	 * added only while the target is unmet, and the unlock toast shows on the crossing step:
	 * target 5, server 3, unused 1, adding 1 reaches 5 and toasts.
	 */
	public void addAchievementProgress(AchievementItem item, int value) {
		if (item == null) {
			return;
		}
		if (item.achievement == null) {
			EventTracker.logEvent("DebugUserAch");
			item.unused += value;
			return;
		}
		int achValue = item.achievement.getValue();
		if (item != null && item.achievingValue > achValue + item.unused) {
			item.unused += value;
			if (item.achievingValue <= achValue + item.unused) {
				showToast(item.title, unlockText, item.achievedImage, R.attr.SocialAchievementToast, -11, true);
			}
		}
	}

	/**
	 * Shows a custom ItemView inside a Toast placed from the top at toastOffsetY, so loadResources
	 * must have run.
	 */
	public void showToast(String main, String minor0, Bitmap bmp, int templateId, int soundId, boolean longDuration) {
		ItemView itemView = new ItemView(ScreenApplication.instance, null, templateId);
		itemView.setMainText0(main);
		itemView.setMinor1Text0(minor0);
		itemView.setMainImage(bmp);
		itemView.soundResId = soundId;
		itemView.scale = 0.98f;

		Toast toast = new Toast(ScreenApplication.instance);
		toast.setGravity(Gravity.TOP, 0, toastOffsetY);
		toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setView(itemView);
		toast.show();
	}
	
	public void showResToast(int stringId, Bitmap bmp, int templateId, int soundId, boolean longDuration) {
		Resources res = ScreenApplication.instance.getResources();
		showToast(res.getString(stringId), null, bmp, templateId, soundId, longDuration);
	}
	
	/**
	 * Uses the shared provider icon and always a long duration.
	 */
	public void showProviderToast(int stringId, int templateId) {
		showResToast(stringId, BitmapManager.instance.loadBitmap(R.drawable.sn_provider, 2, false), templateId, 0, true);
	}
	
	public void addAchievementProgressByName(String key, int value) {
		addAchievementProgress(getAchievement(key), value);
	}
	
	/**
	 * A negative index asks whether the session user is connected to any provider; an index past
	 * the list gives false.
	 */
	public boolean isProviderConnected(int providerIndex) {
		if (providerIndex >= providerIds.length) {
			return false;
		}
		User user = client.getSession().getUser();
		if (providerIndex < 0) {
			for (String providerId : providerIds) {
				if (SocialProvider.getSocialProviderForIdentifier(providerId).isUserConnected(user)) {
					return true;
				}
			}
			return false;
		}
		return SocialProvider.getSocialProviderForIdentifier(providerIds[providerIndex]).isUserConnected(user);
	}
	
	/**
	 * An unauthenticated session gets a toast, and invalid or already connected providers are
	 * ignored; otherwise the login runs on the current activity and its result arrives through the
	 * socialProviderController callbacks.
	 */
	public void connectProvider(int providerIndex) {
		if (!client.getSession().isAuthenticated()) {
			showProviderToast(R.string.social_authenticated, R.attr.SocialImageAndLongTextToast);
		}
		else if (providerIndex < 0 || providerIndex >= providerIds.length || isProviderConnected(providerIndex)) ;
		else {
			String pid = providerIds[providerIndex];
			SocialProviderController controller = SocialProviderController.getSocialProviderController(pid, this);
			controller.connect((Activity)ScreenApplication.instance.currentActivityRef.get());
		}
	}

	/**
	 * Provider i is selected when postStrings[i] contains every bit of testBit. One message
	 * controller collects all selected providers; false means none was selected and nothing was
	 * sent.
	 */
	public boolean sendMessageToProviders(int[] postStrings, int testBit, String text) {
		MessageController messageController = null;
		for (int i = 0, n = postStrings.length; i < n; i++) {
			if ((postStrings[i] & testBit) == testBit) {
				if (messageController == null) {
					messageController = new MessageController(client.getSession(), this);
					messageController.setTarget(client.getSession().getGame());
				}
				messageController.addReceiverWithUsers(SocialProvider.getSocialProviderForIdentifier(providerIds[i]));
			}
		}
		if (messageController == null) {
			return false;
		}
		messageController.setText(text);
		messageController.submitMessage();
		return true;
	}
	
	/**
	 * Highlighted entries are skipped; other users get a recommendation whose result is reported
	 * by the request callbacks.
	 */
	public void recommendToUser(UserEntry entry) {
		if (entry.highlighted);
		else {
			MessageController controller = new MessageController(client.getSession(), this);
			controller.setTarget(client.getSession().getGame());
			controller.setMessageType(MessageController.TYPE_RECOMMENDATION);
			controller.addReceiverWithUsers(MessageController.RECEIVER_USER, entry.user);
			controller.submitMessage();
		}
	}
	
	/**
	 * Needs an authenticated session. The new login is compared with the display name, and only a
	 * change marks the user for update and syncs it.
	 */
	public void setUserLogin(String login) {
		if (!client.getSession().isAuthenticated()) {
			showResToast(R.string.social_authenticated, noUserImage, R.attr.SocialImageAndLongTextToast, 0, true);
			return;
		}
		User user = localUser.user;
		String loginCur = user.getDisplayName();
		if (loginCur != null && login.contentEquals(loginCur)) {
			return;
		}
		user.setLogin(login);
		localUser.stateFlags |= SocialUserProgress.STATE_UPDATEUSER;
		localUser.sync();
	}
	
	public void setUserEmail(String email) {
		if (!client.getSession().isAuthenticated()) {
			showResToast(R.string.social_authenticated, noUserImage, R.attr.SocialImageAndLongTextToast, 0, true);
			return;
		}
		User user = localUser.user;
		String curEmail = user.getEmailAddress();
		if (curEmail != null && email.contentEquals(curEmail)) {
			return;
		}
		if (!email.matches(".+@.+\\.[a-z]+")) {
			showResToast(R.string.social_userdata_email, noUserImage, R.attr.SocialImageAndLongTextToast, 0, true);
			return;
		}
		user.setEmailAddress(email);
		localUser.stateFlags |= SocialUserProgress.STATE_UPDATEUSER;
		localUser.sync();
	}
	
	/**
	 * Clearing the MIME type and image data leaves the chosen provider as the only image source.
	 */
	public void setUserImageSource(int providerIndex) {
		User user = localUser.user;
		user.setImageSource(SocialProvider.getSocialProviderForIdentifier(providerIds[providerIndex]));
		user.setImageMimeType(null);
		user.setImageData(null);
		localUser.stateFlags |= SocialUserProgress.STATE_UPDATEUSER;
		localUser.sync();
	}

	/**
	 * Runs only with a live instance, available network and fewer than 5 consecutive errors; the
	 * local user's next request is queued before server work starts.
	 */
	public static void syncIfNeeded() {
		if (instance != null && ScreenApplication.instance.isNetworkAvailable() && instance.errorCount < 5) {
			instance.localUser.requestNext();
			instance.syncWithServer();
		}
	}
	
	/**
	 * Nothing is sent without an authenticated session.
	 */
	protected void syncWithServer() {
		Session session = client.getSession();
		if (session == null || !session.isAuthenticated()) {
			return;
		}
		submitAchievements();
		// The mask test means resources are loaded but the feed has not answered yet; since
		// withLoadedFeed sets 0x800 even on error, the feed is requested once per instance.
		if ((loadFlags & 0x4800) == 0x4000 && (pendingFlags & 0x800) == 0) {
			pendingFlags |= 0x800;
			newsFeed.reloadOnNextRequest();
			newsFeed.requestAllItems(this, false, null);
		}
		// load the ranking for the first score that needs it
		if ((pendingFlags & 0x10) == 0) {
			for (int i = 0, n = scores.length; i < n; i++) {
				ScoreRecord rec = scores[i];
				// A mode with unknown best (-1) always gets a ranking request; otherwise only when
				// result equals best and rank changed: best 100, result 100, rank -3, lastRank 12
				// is requested.
				if (rec.bestResult != -1 && (rec.bestResult != rec.result || rec.lastRank == rec.rank)) {
					continue;
				}
				pendingFlags |= 0x10;
				// rankingIndex is assigned inline so the response handler knows which record the
				// ranking belongs to.
				rankingController.loadRankingForUserInGameMode(session.getUser(), rankingIndex = i);
				break;
			}
		}
		// submit the first score that differs from the best result, stop
		if ((pendingFlags & 0x80) == 0) {
			for (int i = 0, n = scores.length; i < n; i++) {
				ScoreRecord rec = scores[i];
				// Only the first differing score is submitted; the next one goes out when the
				// response calls syncIfNeeded again.
				if (rec.result != rec.bestResult && rec.bestResult != -1) {
					pendingFlags |= 0x80;
					HashMap data = new HashMap();
					data.put("date", rec.date);
					Score score = new Score(Double.valueOf(rec.result), data);
					score.setLevel(rec.level);
					score.setMode(i);
        			scoreController.submitScore(score);
        			return;
				}
			}
		}
	}
	
	/**
	 * Waits until the local user has the server's achievements, and skips items whose unused
	 * progress has not yet been folded in by submitPending.
	 */
	private void submitAchievements() {
    	if ((localUser.stateFlags & SocialUserProgress.STATE_GOTACHIEVEMENTS) != 0 && 0 == (pendingFlags & 0x100)) {
    		for (AchievementItem achItem: achievements) {
    			if (achItem.achievement == null || !achItem.achievement.needsSubmit()) {
    				continue;
    			}
    			if (achItem.unused != 0) {
    				continue;
    			}
    			pendingFlags |= 0x100;
    			achievementController.setAchievement(achItem.achievement);
    			achievementController.submitAchievement();
    			break;
    		}
    	}		
	}

	/**
	 * Each known controller releases its own pending bit; message and other controllers clear
	 * nothing.
	 */
	protected void clearPendingRequest(RequestController controller) {
		if (rankingController == controller) {
			pendingFlags &= ~0x10;
		}
		if (scoreController == controller) {
			pendingFlags &= ~0x80;
		}
		if (achievementController == controller) {
			pendingFlags &= ~0x100;
		}
	}

	@Override
	public void requestControllerDidFail(RequestController controller, Exception error) {
		if (controller instanceof MessageController) {
			MessageController controller2 = (MessageController)controller;
			if (controller2.getMessageType() == MessageController.TYPE_TARGET_INFERRED) {
				showProviderToast(R.string.social_provider_post_failed, R.attr.SocialImageToast);
			}
			else if (controller2.getMessageType() == MessageController.TYPE_RECOMMENDATION) {
				showResToast(R.string.social_recommendation_failed, BitmapManager.instance.loadBitmap(R.drawable.icon, 0, false), R.attr.SocialImageToast, 0, true);
			}
			return;
		}
		if (ScreenApplication.instance.isNetworkAvailable()) {
			errorCount++;
		}
		clearPendingRequest(controller);
		postOnHandler(this);
	}

	@Override
	public void requestControllerDidReceiveResponse(RequestController controller) {
		boolean changedScores = false;
		errorCount = 0;
		if (controller instanceof MessageController) {
			MessageController controller2 = (MessageController)controller;
			if (controller2.getMessageType() == MessageController.TYPE_TARGET_INFERRED) {
				showProviderToast(R.string.social_provider_post_success, R.attr.SocialImageToast);
				if ((achievementFlags & 2) != 0) { 
					addAchievementProgressByName(companyIds[1], 1);
				}
				EventTracker.logEvent("SocialPost");
			}
			else if (controller2.getMessageType() == MessageController.TYPE_RECOMMENDATION) {
				showResToast(R.string.social_recommendation_success, BitmapManager.instance.loadBitmap(R.drawable.icon, 0, false), R.attr.SocialImageToast, 0, true);
				EventTracker.logEvent("SocialRecommend");
			}
			return;
		}
		if (rankingController == controller) {
			ScoreRecord rec = scores[rankingIndex];
			Score sc = rankingController.getRanking().getScore();
			if (rec.bestResult < 0) {
				changedScores = rec.updateFromScore(sc, false);
			}
			else if (sc != null && sc.getRank() != null) {
    			int rank = sc.getRank().intValue();
    			if (rank > 0) {
    				rec.rank = rank;
    				if (rec.lastRank != rank) {
    					rec.lastRank = rank;
    					changedScores = true;
    				}
    			}
			}
            if (changedScores) {
            	saveState();
            }
		}
		if (scoreController == controller) {
    		Score sc = scoreController.getScore();
       		// The submitted score's mode selects the record to update from the server reply.
       		scores[sc.getMode().intValue()].updateFromScore(sc, true);
		}
		clearPendingRequest(controller);
		// Starts the next queued request now that this one's bit is cleared.
		syncIfNeeded();
		if (changedScores) {
			notifyListener();
		}
	}

	@Override
	public void socialProviderControllerDidFail(SocialProviderController controller, Throwable error) {
		showProviderToast(R.string.social_login_fail_server, R.attr.SocialImageAndLongTextToast);
        notifyListener();
	}

	@Override
	public void socialProviderControllerDidEnterInvalidCredentials(SocialProviderController controller) {
		showProviderToast(R.string.social_login_fail_user, R.attr.SocialImageAndLongTextToast);
        notifyListener();
	}

	@Override
	public void socialProviderControllerDidSucceed(SocialProviderController controller) {
		showProviderToast(R.string.social_login_success, R.attr.SocialImageAndLongTextToast);
		notifyListener();
	}

	@Override
	public void socialProviderControllerDidCancel(SocialProviderController controller) {
		showProviderToast(R.string.social_login_fail_cancel, R.attr.SocialImageAndLongTextToast);
	}

	@Override
	public void withLoadedFeed(List list, Exception error) {
		loadFlags |= 0x800;
		pendingFlags &= ~0x800;
		if (list != null) {
        	for (Iterator it = list.iterator(); it.hasNext();) {
        		RSSItem item = (RSSItem)it.next();
        		
        		String title, message, imageUrl;
        		
        		boolean persistentFlag = item.hasPersistentReadFlag();
        		title = item.getTitle();
        		message = item.getDescription();
        		imageUrl = item.getImageUrlString();

        		if (title.startsWith("wp7:") || title.startsWith("ios:") || title.startsWith("bada:")) {
    				continue;
    			}
    			Bitmap bmp = null;
    			if (title.startsWith("android:")) {
    				title = title.substring("android:".length());
    			}
    			// A VERSION item shows only when its message parses to a number above the app's
    			// version: "1.5" against 1.4 is shown, and unparsable text becomes 0 and is
    			// skipped.
    			if (title.contentEquals("VERSION")) {
    	    		float version = 0f;
    	    		try {
    	    			version = Float.parseFloat(message);
    	    		}
    	    		catch (Throwable th) {}
    	    		if (version <= ScreenApplication.instance.versionNumber) {
    	    			continue;
    	    		}
					Resources res = ScreenApplication.instance.getResources();
					title = res.getString(R.string.social_news_version_title);
					message = res.getString(R.string.social_news_version_description, message);
					bmp = BitmapManager.instance.loadBitmap(R.drawable.icon, 0, false);
					imageUrl = null;
					persistentFlag = false;
    			}
                else {
					String titleLower = title.toLowerCase();
					// When christmasMode is 1, version items mentioning xmas or christmas are
					// dropped.
					if (titleLower.contains("version") && ScreenApplication.instance.christmasMode == 1) {
						if (titleLower.contains("xmas") || titleLower.contains("christmas")) {
							continue;
						}
					}
                }
				ToastImageLoader loader = new ToastImageLoader(title, message, persistentFlag, imageUrl, bmp, item.getLinkUrlString());
    			loader.showWhenReady();
   	    		newsItems.add(loader);
        		item.setHasPersistentReadFlag(true);
        	}
		}
        notifyListener();
	}
	
	@Override
	public void refresh() {
		notifyListener();
		syncIfNeeded();
	}
	
	@Override
	public void run() {
		syncIfNeeded();
	}

	/**
	 * Removing r before posting keeps at most one pending run of it; before setup creates the
	 * handler nothing is posted.
	 */
	public void postOnHandler(Runnable r) {
		if (handler != null) {
			handler.removeCallbacks(r);
			handler.post(r);
		}
	}
}
