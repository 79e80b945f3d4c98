/*
 * Keeps a sliding window of leaderboard rows for one mode and search list. Rows arrive in pages of
 * 25 from a ScoresController, and the user's rank and the total come from a RankingController.
 * Callers start with attachListener or loadFromRank and page with loadPrevious and loadNext. run()
 * starts the queued load when no load is running, and the response callback merges the page into
 * entries, frees the slot and calls run() again. Avatars load through ImageUtils with up to three
 * attempts, and the weakly held listener is told to redraw or scroll after changes.
 */
package eu.bl.common.social;

import android.graphics.Bitmap;

import com.scoreloop.client.android.core.controller.RankingController;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoresController;
import com.scoreloop.client.android.core.model.Ranking;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.SearchList;

import eu.brisarex.base.ImageLoadListener;
import eu.brisarex.base.ImageLoadTask;
import eu.brisarex.base.ImageUtils;
import eu.brisarex.base.ScreenApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one window of score rows for a mode and search list and pages it up and down. pendingLoad
 * is the queued load and activeLoad the running one; only one scores request runs at a time.
 */
public class ScoreListController implements RequestControllerObserver, ImageLoadListener, Runnable
{
	private ScoresController scoresController;
	/**
	 * The first rank of the initial load, where 0 means the page around the signed-in user;
	 * loadFromRank compares it to skip a repeated request.
	 */
	private int startRank;
	/**
	 * 0 lets the first page set the target from the user's own row; the value is -1 after
	 * construction.
	 */
	public int targetRank;
	public int targetTop;
	/**
	 * The mode sent with the last ranking request; the returned total is accepted only while it
	 * matches the scores controller's mode.
	 */
	private int lastMode;
	public long lastLoadTime;
	public ArrayList entries;
	/**
	 * Non-null while a ranking request is in flight, holding the search list the request was sent
	 * for.
	 */
	private SearchList lastSearchList;
	private RankingController rankingController;
	/**
	 * The total number of ranked entries for the current search, or -1 while it is unknown;
	 * loadNext and run stop paging down at this value.
	 */
	private int totalCount;
	/**
	 * Every use calls get() and checks it for null before touching the listener.
	 */
	private WeakReference listener;
	private int pendingLoad; //0=none, 1=init:target:top, 2=previous, 3=next
	private int activeLoad; //same values, 4=discard the running result
	
	public ScoreListController()
	{
		scoresController = new ScoresController(SocialManager.instance.client.getSession(), this);
		// The offsets of 20 and 5 used for paging assume this page length of 25.
		scoresController.setRangeLength(25);
		scoresController.setMode(0);
		startRank = -1;
		rankingController = new RankingController(SocialManager.instance.client.getSession(), this);
		totalCount = -1;
		lastMode = -1;
		scoresController.setSearchList(SearchList.getGlobalScoreSearchList());
		entries = new ArrayList();
		targetRank = -1;
		
	}
	
	/**
	 * searchIndex 1 to 3 select the 24-hour, country and buddies lists, and any other value
	 * selects global. The lists are compared by identity below, so this relies on each getter
	 * returning the same instance each time.
	 */
	public void setSearch(int mode, int searchIndex)
	{
		SearchList searchList;
		switch (searchIndex)
		{
			case 1: searchList = SearchList.getTwentyFourHourScoreSearchList(); break;
			case 2: searchList = SearchList.getUserCountryLocationScoreSearchList(); break;
			case 3: searchList = SearchList.getBuddiesScoreSearchList(); break;
			default: searchList = SearchList.getGlobalScoreSearchList(); break;
		}
		// totalCount < 0 forces a reload even if search and mode are unchanged, as on the first
		// call.
		if (scoresController.getMode().intValue() != mode || scoresController.getSearchList() != searchList || totalCount < 0)
		{
			scoresController.setMode(mode);
			scoresController.setSearchList(searchList);
			// The ranking reload is forced, and reset() only empties the rows, so the next page
			// load has to be started separately, for example by loadIfEmpty.
			loadRanking(true);
			reset();
		}
	}
	
	public int getUserRank()
	{
		// -1 while the total is unknown, 0 when the user has no rank in it.
		int rank = -1;
		if (totalCount != -1)
		{
			Integer rnk = rankingController.getRanking().getRank();
			rank = rnk != null ? rnk.intValue() : 0;
		}
		return rank;
	}
	
	public void trimEntries(int firstIndex, int lastIndex)
	{
		int count = entries.size();
		// This leaves room for five times the visible range plus 80 rows, never under 60. Once
		// over that, 40 rows beyond the excess are removed.
		int keep = (lastIndex - firstIndex + 1) * 5 + 80;
		if (keep <= 60)
		{
			keep = 60;
		}
		if (count >= keep)
		{
			int delete = count - keep + 40;
			// Rows go from whichever side has more rows outside the range: the end normally, or
			// the front when more lie before it, which shifts every index down by delete. Example:
			// range 100 to 109 in 150 rows keeps 130 and deletes 60 from the front.
			if (firstIndex > count - lastIndex)
			{
				count = delete;
			}
			while (delete != 0)
			{
				entries.remove(--count);
				delete--;
			}
		}
	}
	
	public void loadImages(int first, int last)
	{
		// last is exclusive and is clamped to the row count.
		if (last >= entries.size())
		{
			last = entries.size();
		}
		// Earlier requests from this controller are dropped first, so only rows in the given range
		// compete for image loads.
		ImageUtils.clearRequests(this, false);
		boolean update = false;
		// Three passes request rows with zero, then one, then two failed attempts, so rows that
		// keep failing are requested last. Rows at three retries are skipped.
		for (int check = 0; check < 3; check++)
		{
			for (int index = first; index < last; index++)
			{
				ScoreEntry entry = (ScoreEntry)entries.get(index);
				if (entry.image == null && entry.imageRetries == check)
				{
					String url = entry.user.getImageUrl();
					if (url != null)
					{
						// A bitmap returned here is used at once. The entry passed as the tag is
						// what onImageLoaded later receives when the image arrives.
						Bitmap bitmap = ImageUtils.getRemoteImage(this, url, entry);
						if (bitmap != null)
						{
							update = true;
							entry.image = bitmap;
						}
					}
				}
			}
		}
		if (update)
		{
			ScoreListListener sender = listener != null ? (ScoreListListener)listener.get() : null;
			if (sender != null)
			{
				sender.notifyDataChanged();
			}
		}
	}
	
	public void cancelImageRequests()
	{
		ImageUtils.clearRequests(this, false);
	}
	
	public void reset()
	{
		pendingLoad = 0;
		// A request in flight is marked 4 so its response is dropped. The first visible position
		// is kept across the clear.
		activeLoad = activeLoad != 0 ? 4 : 0;
		ScoreListListener sender = listener != null ? (ScoreListListener)listener.get() : null;
		int position = sender != null ? sender.getFirstVisible() : -1;
		entries.clear();
		lastLoadTime = 0;
		if (sender != null)
		{
			sender.scrollTo(position);
		}
		cancelImageRequests();
	}
	
	private void loadRanking(boolean force)
	{
		// Without a network or an authenticated session, nothing is sent and totalCount keeps its
		// value, even when force is set.
		if (ScreenApplication.instance.isNetworkAvailable() && SocialManager.instance.client.getSession().isAuthenticated())
		{
			if (force)
			{
				totalCount = -1;
			}
			// A non-null lastSearchList marks a ranking request in flight, so only one runs at a
			// time. onRankingLoaded calls back here to reissue it if the search or mode changed
			// meanwhile.
			if (lastSearchList == null)
			{
				int mode = scoresController.getMode();
				SearchList searchList = scoresController.getSearchList();
				// The request is skipped only when the known total still equals the ranking
				// controller's total for the same list and mode.
				if (totalCount < 0 || rankingController.getSearchList() != searchList || lastMode != mode || totalCount != rankingController.getRanking().getTotal().intValue())
				{
					lastSearchList = searchList;
					rankingController.setSearchList(searchList);
					lastMode = mode;
					rankingController.loadRankingForUserInGameMode(SocialManager.instance.client.getSession().getUser(), mode);
				}
			}
		}
	}
	
	private void onRankingLoaded()
	{
		// The total is kept only if it belongs to the current search and mode.
		if (lastSearchList == scoresController.getSearchList() && lastMode == scoresController.getMode().intValue())
		{
			Ranking ranking = rankingController.getRanking();
			if (ranking != null && ranking.getTotal() != null)
			{
				totalCount = ranking.getTotal().intValue();
			}
		}
		lastSearchList = null;
		loadRanking(false);
	}
	
	public void attachListener(ScoreListListener newListener)
	{
		setListener(newListener);
		// A controller with no rows loads the page around the user first; after that, a stale
		// buddies list is refreshed.
		if (entries.size() == 0)
		{
			loadFromRank(0);
		}
		reloadBuddies();
	}
	
	public void reloadBuddies()
	{
		// A loaded buddy list is reloaded from the user's rank only when buddies were synced after
		// that load.
		if (ScreenApplication.instance.isNetworkAvailable() && SocialManager.instance.client.getSession().isAuthenticated() && entries.size() > 0 && scoresController.getSearchList() == SearchList.getBuddiesScoreSearchList() && lastLoadTime < SocialManager.instance.localUser.lastBuddySync)
		{
			reset();
			loadFromRank(0);
		}
	}

	public void loadIfEmpty()
	{
		if (entries.size() == 0)
		{
			loadFromRank(0);
		}
	}
	
	/**
	 * Cancels any queued load and drops the listener; a running load still finishes.
	 */
	public void setTarget(int rank, int top)
	{
		targetRank = rank;
		targetTop = top;
		pendingLoad = 0;
		cancelImageRequests();
		setListener(null);
	}
	
	public int findHighlightedIndex()
	{
		int count = entries.size();
		for (int index = 0; index < count; index++)
		{
			ScoreEntry entry = (ScoreEntry)entries.get(index);
			if (entry.isCurrentUser)
			{
				return index;
			}
		}
		return -1;
	}
	
	public int indexOfRank(int rank)
	{
		int count = entries.size();
		if (count == 0)
		{
			return -1;
		}
		// Rows hold consecutive ranks from the first row. Example: first rank 21 and rank 25 give
		// index 4.
		rank -= ((ScoreEntry)entries.get(0)).rank;
		return rank >= 0 && rank < count ? rank : -1;
	}
	
	public void setListener(ScoreListListener newListener)
	{
		// A null listener is wrapped as well, so the field is never null after the first call, and
		// get() then returns null.
		listener = new WeakReference(newListener);
	}
	
	public void loadFromRank(int rank)
	{
		// A second call for the same rank while that initial load is running is ignored.
		if (activeLoad != 1 || startRank != rank)
		{
			if (ScreenApplication.instance.isNetworkAvailable() && SocialManager.instance.client.getSession().isAuthenticated())
			{
				pendingLoad = 1;
				startRank = rank;
				// The rows are cleared now, before the request is sent, not when the page arrives.
				entries.clear();
				targetTop = 0;
				targetRank = 0;
				if (rank > 0)
				{
					// Loading starts nine ranks above the requested one, never below 1, and that
					// rank becomes the target. Example: rank 30 loads from 21; rank 5 loads from
					// 1.
					startRank = rank - 9;
					startRank = startRank > 0 ? startRank : 1;
					targetRank = rank;
				}
				// run() does nothing while another load is running; pendingLoad 1 then waits until
				// that response calls run() again.
				run();
			}
		}
	}
	
	public boolean isLoading()
	{
		// Initial and upward loads count here; downward ones are reported separately.
		return pendingLoad == 1 || activeLoad == 1 || pendingLoad == 2 || activeLoad == 2;
	}
	
	public boolean isLoadingDown()
	{
		return pendingLoad == 3 || activeLoad == 3;
	}
	
	public void loadPrevious()
	{
		// A queued initial load or a running upward load blocks another upward request, and so
		// does a list whose top row is already rank 1.
		if (pendingLoad != 1 && activeLoad != 2)
		{
			if (entries.size() <= 0 || ((ScoreEntry)entries.get(0)).rank > 1)
			{
				if (ScreenApplication.instance.isNetworkAvailable() && SocialManager.instance.client.getSession().isAuthenticated())
				{
					pendingLoad = 2;
					run();
				}
			}
		}
	}
	
	public void loadNext()
	{
		if (pendingLoad != 1 && activeLoad != 3)
		{
			// Paging down is allowed while the list or the total is unknown; otherwise it is
			// allowed only while the last row's rank is below totalCount.
			if (entries.size() <= 0 || totalCount <= 0 || ((ScoreEntry)entries.get(entries.size() - 1)).rank + 1 <= totalCount)
			{
				if (ScreenApplication.instance.isNetworkAvailable() && SocialManager.instance.client.getSession().isAuthenticated())
				{
					pendingLoad = 3;
					run();
				}
			}
		}
	}

	public void run()
	{
		// A non-zero activeLoad means a request is in flight, so the pending load waits.
		if (activeLoad == 0 && ScreenApplication.instance.isNetworkAvailable())
		{
			activeLoad = pendingLoad;
			pendingLoad = 0;
			// When nothing was pending, activeLoad stays 0 and no request is sent.
			if (activeLoad == 1)
			{
				// Start rank 0 loads the page around the signed-in user.
				if (startRank == 0)
				{
					scoresController.loadRangeForUser(SocialManager.instance.client.getSession().getUser());
				}
				else
				{
					scoresController.loadRangeAtRank(startRank);
				}
			}
			else if (activeLoad == 2)
			{
				int rank = entries.size() > 0 ? ((ScoreEntry)entries.get(0)).rank : 0;
				if (rank > 1)
				{
					// Previous pages start 20 above the top row, never below rank 1, so with a
					// length of 25 the last five overlap held rows. Example: top 50 loads from 30;
					// top 15 loads from 1.
					scoresController.loadRangeAtRank(rank > 20 ? rank - 20 : 1);
				}
				else
				{
					activeLoad = 0;
				}
			}
			if (activeLoad == 3)
			{
				int rank = entries.size() > 0 ? ((ScoreEntry)entries.get(entries.size() - 1)).rank + 1 : 0;
				// With the total unknown (-1) paging continues. An empty list gives rank 0 and
				// loads from rank 1.
				if (totalCount < 0 || rank <= totalCount)
				{
					// Next pages start five ranks before the first missing one, giving 20 new rows
					// with a length of 25.
					scoresController.loadRangeAtRank(rank > 5 ? rank - 5 : 1);
				}
				else
				{
					activeLoad = 0;
				}
			}
		}
	}
	
	@Override
	public void requestControllerDidFail(RequestController c, Exception exception)
	{
		// A failed ranking request still goes through onRankingLoaded, which clears lastSearchList
		// so later ranking requests are not blocked.
		if (rankingController == c)
		{
			onRankingLoaded();
		}
		else if (scoresController == c)
		{
			if (ScreenApplication.instance.isNetworkAvailable() && SocialManager.instance.client.getSession().isAuthenticated())
			{
				// A failed load is retried through the handler, unless another queued load takes
				// its place or the running result was marked for discard.
				pendingLoad = pendingLoad == 0 && activeLoad != 4 ? activeLoad : pendingLoad;
				activeLoad = 0;
				// The retry is posted to the handler rather than run at once inside the callback.
				SocialManager.instance.postOnHandler(this);
			}
			else
			{
				// Offline or signed out, all loads are dropped and the listener is scrolled to its
				// own first visible row.
				activeLoad = 0;
				pendingLoad = 0;
				ScoreListListener sender = listener != null ? (ScoreListListener)listener.get() : null;
				if (sender != null)
				{
					sender.scrollTo(sender.getFirstVisible());
				}
			}
		}
	}

	@Override
	public void requestControllerDidReceiveResponse(RequestController c)
	{
		if (rankingController == c)
		{
			onRankingLoaded();
		}
		else if (scoresController == c)
		{
			// A result marked discarded (4) is dropped, and any queued load is started.
			if (activeLoad == 4 || activeLoad == 0)
			{
				activeLoad = 0;
				run();
			}
			else
			{
				ScoreListListener sender = listener != null ? (ScoreListListener)listener.get() : null;
				// A fresh list is built for an initial load, or for any load into an empty list
				// unless a new initial load is queued. activeLoad is then treated as 1, so the
				// previous/next merging below is skipped.
				boolean clear = activeLoad == 1 || entries.size() == 0 && pendingLoad != 1;
				boolean update = clear;
				int position = -1;
				if (clear)
				{
					activeLoad = 1;
					// lastLoadTime records when this list was built; reloadBuddies compares it
					// with the last buddy sync.
					lastLoadTime = System.currentTimeMillis();
					position = sender != null ? sender.getFirstVisible() : -1;
					entries.clear();
					String hiddenText = SocialManager.instance.hiddenText;
					for (Object object : scoresController.getScores())
					{
						entries.add(new ScoreEntry((Score)object, hiddenText));
					}
					// With target 0, the user's own row sets the target: the first rank plus its
					// index.
					if (targetRank == 0 && entries.size() > 0)
					{
						int target = findHighlightedIndex();
						if (target >= 0)
						{
							// Example: first rank 41 with the user at index 7 sets targetRank 48.
							targetRank = ((ScoreEntry)entries.get(0)).rank + target;
							targetTop = 0;
						}
					}
				}
				// When a new initial load is queued, this page is not merged, and update keeps the
				// value of clear.
				if (pendingLoad != 1)
				{
					if (activeLoad == 2)
					{
						String hiddenText = SocialManager.instance.hiddenText;
						List list = scoresController.getScores();
						// entries is not empty here, because an empty list takes the clear path
						// above and becomes activeLoad 1.
						int top = ((ScoreEntry)entries.get(0)).rank;
						int rank = list.size() > 0 ? ((Score)list.get(0)).getRank() : 0;
						position = sender != null ? sender.getFirstVisible() : position;
						if (rank < top)
						{
							// The page must reach the current top rank. Rows are inserted in order
							// until the first rank already held. Example: top 50, a page from 30
							// inserts 30 to 49.
							if (list.size() + rank >= top)
							{
								int index = 0;
								for (Object item : list)
								{
									if (top != rank + index)
									{
										entries.add(index, new ScoreEntry((Score)item, hiddenText));
										index++;
									}
									else
									{
										break;
									}
								}
							}
						}
						else	
						{
							// A page that does not start above the current top adds no rows but
							// still triggers a scroll.
							update = true;
						}
					}
					if (activeLoad == 3)
					{
						String hiddenText = SocialManager.instance.hiddenText;
						List list = scoresController.getScores();
						int top = ((ScoreEntry)entries.get(entries.size() - 1)).rank;
						int rank = list.size() > 0 ? ((Score)list.get(0)).getRank() : top + 2;
						position = sender != null ? sender.getFirstVisible() : position;
						// Next pages overlap the held rows, so a page starting at or before last +
						// 1 has no gap, and only ranks above the last held one are appended.
						// Example: last 100, page 96 to 120 appends 101 to 120. An empty page
						// gives top + 2 and appends nothing.
						if (top + 1 >= rank)
						{
							int index = 0;
							for (Object item : list)
							{
								if (top < rank + index)
								{
									entries.add(new ScoreEntry((Score)item, hiddenText));
								}
								index++;
							}
						}
						update = true;
					}
					else
					{
						update = true;
					}
				}
				// The slot is freed and any queued load started before the listener scrolls.
				activeLoad = 0;
				run();
				if (update && sender != null)
				{
					sender.scrollTo(position);
				}
			}
		}
	}
  
	@Override
	public void onImageLoaded(ImageLoadTask task, Object bitmap)
	{
		// The tag is the ScoreEntry that was passed to getRemoteImage in loadImages or in the
		// retry below.
		ScoreEntry entry = (ScoreEntry)task.tag;
		if (entry != null)
		{
			Bitmap image = (Bitmap)bitmap;
			if (image == null)
			{
				//give up after the third failed attempt and show the placeholder
				if (++entry.imageRetries == 3)
				{
					image = SocialManager.instance.noUserImage;
				}
				else
				{
					// A retry may return the bitmap at once. Otherwise its result comes back here
					// with imageRetries already raised.
					image = ImageUtils.getRemoteImage(this, entry.user.getImageUrl(), entry);
				}
			}
			if (image != null)
			{
				entry.image = image;
				ScoreListListener sender = listener != null ? (ScoreListListener)listener.get() : null;
				if (sender != null)
				{
					sender.notifyDataChanged();
				}
			}
		}
	}
}
