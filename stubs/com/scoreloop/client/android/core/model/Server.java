// Stand-in for the social service's server (the real client library and service are not
// available): one in-memory state for the whole process, shared by every Client, that the stand-in
// controllers answer from. It holds only what the app itself submits.
package com.scoreloop.client.android.core.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class Server {
	static Context context;
	static Session current;
	static final Game game = new Game();
	static final Map<String, User> users = new HashMap<>();
	private static final List<Score> scores = new ArrayList<>();
	private static List<Award> awards;
	/** Higher result first; an equal result submitted earlier comes first. */
	private static final Comparator<Score> ORDER = Comparator.comparingDouble((Score s) -> -s.getResult().doubleValue()).thenComparingLong(s -> s.time);

	private Server() {
	}

	/** The session of the most recently created Client. */
	public static Session currentSession() {
		return current;
	}

	/** Stores the user's score and gives it its rank among the best scores of the other users. */
	public static void submitScore(Score score, User user) {
		score.user = user;
		score.time = System.currentTimeMillis();
		scores.add(score);
		int rank = 1;
		for (Score best : board(score.getMode(), SearchList.getGlobalScoreSearchList(), user)) {
			if (best.user != user && ORDER.compare(best, score) < 0) {
				rank++;
			}
		}
		score.rank = rank;
	}

	/**
	 * The best score of every user in the mode among the scores the search list shows to the
	 * viewer, best first, as copies carrying their rank (1, 2, ...).
	 */
	public static List<Score> board(Integer mode, SearchList list, User viewer) {
		Map<User, Score> best = new LinkedHashMap<>();
		for (Score s : scores) {
			if (Objects.equals(s.getMode(), mode) && shows(list, s, viewer)) {
				best.merge(s.user, s, (a, b) -> ORDER.compare(a, b) <= 0 ? a : b);
			}
		}
		List<Score> board = new ArrayList<>(best.values());
		board.sort(ORDER);
		for (int i = 0; i < board.size(); i++) {
			board.set(i, new Score(board.get(i), i + 1));
		}
		return board;
	}

	private static boolean shows(SearchList list, Score s, User viewer) {
		if (list == SearchList.getTwentyFourHourScoreSearchList()) {
			return System.currentTimeMillis() - s.time < 24 * 3600 * 1000L;
		}
		if (list == SearchList.getBuddiesScoreSearchList()) {
			return s.user == viewer || viewer.getBuddyUsers().contains(s.user);
		}
		// global; users have no country here, so the country list shows everyone too
		return true;
	}

	/** The user's rank (null without a score), the number of users listed and the user's best score. */
	public static Ranking ranking(Integer mode, SearchList list, User user, User viewer) {
		List<Score> board = board(mode, list, viewer);
		for (Score s : board) {
			if (s.user == user) {
				return new Ranking(s.getRank(), board.size(), s);
			}
		}
		return new Ranking(null, board.size(), null);
	}

	/** A user has played the game once it has a score or a context stored. */
	public static boolean hasPlayed(User user) {
		if (user.getContext() != null && !user.getContext().isEmpty()) {
			return true;
		}
		for (Score s : scores) {
			if (s.user == user) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The game's awards, read once from the app's asset scoreloop/awards.txt: one award a line,
	 * "identifier initialValue achievingValue rewardAmount"; '#' starts a comment line.
	 */
	public static List<Award> awards() {
		if (awards == null) {
			List<Award> list = new ArrayList<>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("scoreloop/awards.txt"), "UTF-8"))) {
				for (String line; (line = in.readLine()) != null; ) {
					String[] f = line.trim().split("\\s+");
					if (!f[0].isEmpty() && !f[0].startsWith("#")) {
						list.add(new Award(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]), new Money(new BigDecimal(f[3]))));
					}
				}
			}
			catch (IOException e) {
				throw new IllegalStateException("scoreloop/awards.txt", e);
			}
			awards = list;
		}
		return awards;
	}

	/** One achievement per award with the value stored for the user, or the award's initial value. */
	public static List<Achievement> achievements(User user) {
		List<Achievement> list = new ArrayList<>();
		for (Award award : awards()) {
			Integer value = user.awardValues.get(award.getIdentifier());
			list.add(new Achievement(award, user, value != null ? value : award.getInitialValue()));
		}
		return list;
	}

	public static void submitAchievement(Achievement achievement) {
		achievement.submitted = achievement.getValue();
		achievement.user.awardValues.put(achievement.getAward().getIdentifier(), achievement.submitted);
	}
}
