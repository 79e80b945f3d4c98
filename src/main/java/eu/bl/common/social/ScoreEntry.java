/*
 * Builds a highlighted user entry from a Scoreloop score, copying its result, level and rank.
 */
package eu.bl.common.social;

import com.scoreloop.client.android.core.model.Score;

public class ScoreEntry extends UserEntry
{
	public int result;
	public int level;
	public int rank;
	protected int imageRetries;
	
	ScoreEntry(Score score, String unknownText)
	{
		super(score.getUser());
		result = score.getResult().intValue();
		// A missing level is stored as 0.
		level = score.getLevel() != null ? score.getLevel().intValue() : 0;
		rank = score.getRank();
		highlighted = true;
	}
}
