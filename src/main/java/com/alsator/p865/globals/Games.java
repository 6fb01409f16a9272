package com.alsator.p865.globals;

/**
 * The games of the gamification and their badge levels. Ordinals are the game and badge ids that
 * are stored (GameResults) and exchanged with the backend, so the order must not change.
 */
public final class Games
{
	private Games()
	{
	}

	public enum games
	{
		GameWhitePaperReader,
		GameAttentInPolls,
		GameDiscoverBeacons,
		GameShareContent,
		GameCodebreaker
	}

	public enum badges
	{
		/**
		 * BadgeNone has ordinal 0, so a stored badge of 0 means no badge.
		 */
		BadgeNone,
		BadgeBronze,
		BadgeSilver,
		BadgeGold
	}
}
