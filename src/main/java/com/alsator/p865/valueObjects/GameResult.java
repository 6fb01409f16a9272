/*
 * Score record for one game. The game is fixed at construction, the badge starts as BadgeNone, and
 * count and points start at zero until set. Nothing here notifies observers.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.globals.Games;

public class GameResult
{
	private int _count;
	private int _points;
	private Games.games _game;
	private Games.badges _badge;
	
	public GameResult(Games.games game)
	{
		_game = game;
		_badge = Games.badges.BadgeNone;
	}

	public Games.games getGame()
	{
		return _game;
	}
	
	public Games.badges getBadge()
	{
		return _badge;
	}
	
	public void setBadge(Games.badges badge)
	{
		_badge = badge;
	}

	public int getPoints()
	{
		return _points;
	}

	public void setPoints(int points)
	{
		_points = points;
	}

	public int getCount()
	{
		return _count;
	}

	public void setCount(int count)
	{
		_count = count;
	}
}
