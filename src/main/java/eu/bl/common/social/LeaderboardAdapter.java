/*
 * Feeds a ListView with one of four score boards, each a ScoreListController set up with the same
 * search and its own board number, plus an optional loading row before and after the entries. List
 * positions are entry indices shifted by headerCount, and an entry's rank is taken as the first
 * entry's rank plus its index, which the scroll helpers use to convert between positions and
 * ranks. Scrolling near either end asks the controller for more entries, the controller calls back
 * through ScoreListListener, and selectBoard saves and restores each board's position.
 */
package eu.bl.common.social;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.bl.common.R;
import eu.brisarex.base.ItemAdapterBase;
import eu.bl.common.graphics.ItemView;

public class LeaderboardAdapter extends ItemAdapterBase implements AbsListView.OnScrollListener, ScoreListListener {
	protected ScoreListController[] boards;
	protected ScoreListController controller;
	protected ItemView headerView;
	protected ItemView footerView;

	/**
	 * Each is 0 or 1, set by updateHeaders from the controller's loading state.
	 */
	int headerCount;
	int footerCount;

	public LeaderboardAdapter(Context context, int search, ItemView header, ItemView footer) {
		super(context, R.attr.SocialLeaderboardLine);
		headerView = header;
		footerView = footer;
		footerCount = headerCount = 0;
		boards = new ScoreListController[4];
		for (int i = 0; i < boards.length; i++) {
			boards[i] = new ScoreListController();
			boards[i].setSearch(search, i);
		}
		// Board 0 is selected at once, so controller is set before any list callback uses it.
		selectBoard(0);
	}

	/** Return the first visible entry index (disregards header size) */
	public int getFirstVisibleIndex() {
		// The context must be a LeaderboardActivity; a visible header row at the top gives -1
		// here.
		return ((LeaderboardActivity)context).listView.getFirstVisiblePosition() - headerCount;
	}

	/** Return the last visible entry (not counting fillers) */
	public int getLastVisibleIndex() {
		ListView list = ((LeaderboardActivity)context).listView;
		int last = list.getLastVisiblePosition() - headerCount;
		int size = controller.entries.size();
		// Clamping to the last entry keeps a visible footer row out of the range.
		return last >= size ? size - 1 : last;
	}

	public void scrollToRank(int index) {
		int rank = index;
		// Index 0 means the user's own rank; a user rank of -1 or 0 ends the call without
		// scrolling.
		if (index == 0) {
			rank = controller.getUserRank();
			if (rank == -1 || rank == 0)
				return;
		}
		int screenIndex = controller.indexOfRank(rank);
		if (screenIndex >= 0) {
			ListView list = ((LeaderboardActivity)context).listView;
			// One row above the target stays visible: entry index 5 becomes position 4 plus
			// headerCount, while index 0 stays 0.
			screenIndex = (screenIndex > 0 ? screenIndex - 1 : 0) + headerCount;
			list.setSelectionFromTop(screenIndex, 0);
		}
		else {
			// The rank is not among the loaded entries, so the controller loads from 0 for the
			// user's own rank or from the requested rank, then the loading rows and list are
			// updated.
			if (index == 0)
				controller.loadFromRank(0);
			else
				controller.loadFromRank(rank);
			updateHeaders(false);
			notifyDataSetChanged();
		}
	}

	public void selectBoard(int index) {
		if (controller != boards[index]) {
			// Save screen position in old controller
			ListView list = ((LeaderboardActivity)context).listView;
			if (controller != null) {
				int i = getFirstVisibleIndex();
				if (i < 0 || i >= controller.entries.size())
					controller.setTarget(-1, 0);
				else {
					// With the first entry at rank 41 and entry index 3 on top, the old board
					// stores target rank 44 and that row's pixel top.
					i += ((ScoreEntry)controller.entries.get(0)).rank;
					controller.setTarget(i, list.getChildCount() > 0 ? list.getChildAt(0).getTop() : 0);
				}
			}
			controller = boards[index];
			controller.attachListener(this);
			updateHeaders(false);
			notifyDataSetChanged();
			// Jump to target in new controller
			if (controller.entries.size() > 0) {
				// Back on a board whose first entry is rank 41, target rank 44 selects entry index
				// 3 at the saved pixel offset.
				int i = controller.targetRank - ((ScoreEntry)controller.entries.get(0)).rank;
				if (i >= 0 && i < list.getCount())
					list.setSelectionFromTop(i + headerCount, controller.targetTop);
			}
		}
	}

	public void loadPrevious() {
		if (controller != null) {
			controller.loadPrevious();
			updateHeaders(true);
		}
	}

	public void loadNext() {
		if (controller != null) {
			controller.loadNext();
			updateHeaders(true);
		}
	}

	/* ItemView methods */

	public int getCount() {
		// Total rows: the entries plus zero or one loading row on each side.
		return controller.entries.size() + headerCount + footerCount;
	}

	public Object getItem(int index) {
		index -= headerCount;
		return index >= 0 && index < controller.entries.size() ? controller.entries.get(index) : null;
	}

	/**
	 * Ids stay distinct: header rows get negative ids, entries their rank, footer rows -128 and
	 * below.
	 */
	public long getItemId(int index) {
		index -= headerCount;
		if (index < 0)
			return index;
		else if (index < controller.entries.size())
			return ((ScoreEntry)controller.entries.get(index)).rank; // Entry rank
		else
			return (index - controller.entries.size()) - 128;
	}

	public int getItemViewType(int index) {
		index -= headerCount;
		return index >= 0 && index < controller.entries.size() ? 0 : AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER; 
	}

	public boolean hasStableIds() {
		return true;
	}

	/* ScoreListListener methods */

	public int getFirstVisible() {
		// Returns -1 for an empty board, 0 while a row is selected, otherwise the rank of the
		// first visible entry; for a non-empty board with a list, entries outside the visible
		// range are also trimmed.
		int entry = controller.entries.size() == 0 ? -1 : 0;
		ListView listView = ((LeaderboardActivity)context).listView;
		if (listView != null && entry == 0) {
			if (listView.getSelectedItemPosition() == -1) {
				// Nothing selected: use the rank of the first visible entry
				entry = ((ScoreEntry)controller.entries.get(0)).rank + getFirstVisibleIndex();
			}
			controller.trimEntries(getFirstVisibleIndex(), getLastVisibleIndex());
		}
		return entry;
	}

	public void scrollTo(int offset) {
		updateHeaders(false);
		notifyDataSetChanged();
		if (controller.entries.size() != 0) {
			ListView listView = ((LeaderboardActivity)context).listView;
			// A positive offset is a rank kept at the first child's current top; -1 jumps one row
			// above the stored target rank, as scrollToRank does; 0 only refreshes.
			if (offset > 0)
				listView.setSelectionFromTop(headerCount + offset - ((ScoreEntry)controller.entries.get(0)).rank, listView.getChildAt(0).getTop());
			else if (offset == -1) {
				offset = controller.targetRank - ((ScoreEntry)controller.entries.get(0)).rank;
				if (offset >= 0)
					listView.setSelectionFromTop((offset > 0 ? offset - 1 : 0) + headerCount, 0);
			}
		}
	}

	public void notifyDataChanged() {
		notifyDataSetChanged();
	}

	/* ListView-specific methods */

	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isEnabled(int index) {
		// Only entry rows are enabled; the loading rows cannot be clicked.
		return index >= headerCount && index < controller.entries.size() + headerCount;
	}

	public void updateHeaders(boolean notify) {
		boolean loading = controller.isLoading();
		boolean update = false;
		// The header row counts while the controller is loading, the footer while it is loading
		// downward; a redraw follows only when notify is set and a count changed.
		if (headerView != null && headerCount != (loading ? 1 : 0)) {
			headerCount = loading ? 1 : 0;
			headerView.setVisibility(headerCount > 0 ? View.VISIBLE : View.INVISIBLE);
			update = true;
		}
		loading = controller.isLoadingDown();
		if (footerView != null && footerCount != (loading ? 1 : 0)) {
			footerCount = loading ? 1 : 0;
			footerView.setVisibility(footerCount > 0 ? View.VISIBLE : View.INVISIBLE);
			update = true;
		}
		if (notify && update)
			notifyDataSetChanged();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	/* AbsListView.OnScrollListener methods */

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int fullHeaderCount = headerCount;
		int fullFooterCount = footerCount;

		// Positions become entry indices: with one header row and first position 0 the index is
		// -1, so the visible count drops by one and the index is reset to 0.
		firstVisibleItem -= fullHeaderCount;
		if (firstVisibleItem < 0) {
			visibleItemCount += firstVisibleItem;
			firstVisibleItem = 0;
		}
		totalItemCount -= fullHeaderCount + fullFooterCount;

		final int threshold = 7;
		int lastVisibleItem = firstVisibleItem + visibleItemCount;
		// Within 7 entries of the top earlier entries are requested, otherwise within 7 of the end
		// later ones: first 40, 5 visible and 50 entries give 45 + 7 > 50, so loadNext runs.
		if (firstVisibleItem < threshold) {
			controller.loadPrevious();
			updateHeaders(true);
		}
		else if (lastVisibleItem + threshold > totalItemCount) {
			controller.loadNext();
			updateHeaders(true);
		}

		// Load images on demand
		controller.loadImages(firstVisibleItem, lastVisibleItem);
	}

	public View getView(int index, View child, ViewGroup parent) {
		// Loading rows return the single header or footer view instead of the recycled child.
		if (index < headerCount)
			child = headerView;
		else if (index - headerCount >= controller.entries.size())
			child = footerView;
		else {
			ItemView view = (ItemView)child;
			if (view == null)
				view = new ItemView(context, null, R.attr.SocialLeaderboardLine);

			ScoreEntry entry = (ScoreEntry)controller.entries.get(index - headerCount);

			view.setMainText0(entry.displayName);
			view.setMainImage(entry.getImage());
			view.setMinor1Text0(entry.rank + ".");
			view.setMinor1Text1(String.valueOf(entry.result));
			view.setHighlight(entry.isCurrentUser);

			child = view;
		}

		return child;
	}
}
