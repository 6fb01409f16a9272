/*
 * Keeps a local GameResults table in step with the server and turns it into point totals,
 * rankings, achievement lists and badge dialogs for the app's containers. syncGames queues a
 * RequestGames on the model's request list. When that request appears in the completed-requests
 * collection, observableCollectionDidAddObject rewrites the table and collects the current user's
 * raised badges into _badgesNew. Those badges are shown one dialog at a time: showNextBadgeDialog
 * opens one, and propertyChange drops it from the pending map when the dialog closes and asks for
 * the next. loadGamesResultsWithDetailsForUser derives totals and a dense ranking, which
 * getUsersFromResults turns into lists of neighbouring users.
 */
package com.alsator.p865.controller;

import android.annotation.SuppressLint;
import android.content.ContentValues;

import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.globals.Games;
import com.alsator.p865.valueObjects.ContainerArchievements;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerDashboard;
import com.alsator.p865.valueObjects.ContainerProfile;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.valueObjects.DialogBadge;
import com.alsator.p865.valueObjects.GameResult;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.RequestGames;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Integer-keyed HashMaps are used throughout instead of SparseArray; the annotation silences the
 * lint warning for that.
 */
@SuppressLint("UseSparseArrays")
public class GamesHandler extends BaseHandlerLocation
{

  /**
   * (SettingsKey): Timestamp in seconds of the last games sync.
   */
  public static final String SettingsKeyLastSync = "GamesLastSync";


  // Newly earned badges of the current user, game ordinal to badge ordinal (one per game).
  private HashMap<Integer, Integer> _badgesNew;


  //region CREATION
  public GamesHandler()
  {

    // Model events drive dialog handling, user events drive login and logout, and completed
    // requests deliver sync results; dispose must undo all three registrations.
    _model.addPropertyChangeListener(this);
    _model.getUser().addPropertyChangeListener(this);
    _model.getCompletedRequests().addListener(this);

  }

  @Override
  public void dispose()
  {

    _model.removePropertyChangeListener(this);
    _model.getUser().removePropertyChangeListener(this);
    _model.getCompletedRequests().removeListener(this);

    super.dispose();

  }
  // endregion


  // region LOGIC - Main Logics
  protected void syncGames(boolean force)
  {

    // Anonymous users and projects without gamification never sync.
    if (!_model.getUser().getIsAuthenticated() || !_model.getProject().getSupportsGamification())
    {
      return;
    }

    // Check if a Request is already on the PendingRequests-list
    for (Object request : _model.getRequests())
    {
      if (request instanceof RequestGames)
      {
        return;
      }
    }

    String value;
    int syncInSecondsLast;
    if (!force)
    {
      value = baseHandlerSettingsLoad(SettingsKeyLastSync);
      // A missing setting counts as 0, so the first unforced sync always passes the throttle.
      syncInSecondsLast = value == null ? 0 : Integer.parseInt(value);
      // Throttle of 300 seconds: a last sync at 1000 and a current time of 1200 give 200, so
      // nothing is queued. The time is saved only after a non-empty response is handled, so failed
      // or empty syncs are not throttled.
      if ((int) (System.currentTimeMillis() / 1000) - syncInSecondsLast < 300)
      {
        return;
      }
    }

    // Only queues the request; results arrive later through observableCollectionDidAddObject.
    _model.getRequests().add(new RequestGames());

  }

  /**
   * Sums points for every stored user and fills per-game results for the given user only. It
   * writes results, ranking, points and visible-user count onto that user, and returns the maps
   * used for neighbour lookups.
   */
  private GamesResults loadGamesResultsWithDetailsForUser(ContainerUser user)
  {

    ArrayList<ContentValues> loadedResults = _database.select("GameResults");
    ArrayList<GameResult> resultsCurrentUser = new ArrayList<>();
    // Pre-creating the five results makes games without stored rows still appear with default
    // values.
    resultsCurrentUser.add(new GameResult(Games.games.GameWhitePaperReader));
    resultsCurrentUser.add(new GameResult(Games.games.GameAttentInPolls));
    resultsCurrentUser.add(new GameResult(Games.games.GameDiscoverBeacons));
    resultsCurrentUser.add(new GameResult(Games.games.GameShareContent));
    resultsCurrentUser.add(new GameResult(Games.games.GameCodebreaker));


    HashMap<Integer, Integer> usersWithPoints = new HashMap<>();
    for (ContentValues loadedResult : loadedResults)
    {
      // Totals are accumulated before the user filter below, so the ranking covers all users, not
      // just the given one.
      int userId = loadedResult.getAsInteger("userId");
      int points = 0;
      if (usersWithPoints.get(userId) != null)
      {
        points = usersWithPoints.get(userId);
      }
      points += loadedResult.getAsInteger("points");
      usersWithPoints.put(userId, points);

      if (userId != user.getUserId())
      {
        continue;
      }

      int gameId = loadedResult.getAsInteger("gameId");
      for (GameResult result : resultsCurrentUser)
      {
        // The stored gameId is matched against the enum ordinal; a row whose id matches none of
        // the five results is ignored.
        if (result.getGame().ordinal() == gameId)
        {
          // The badge column indexes Games.badges by ordinal; an out-of-range value throws
          // ArrayIndexOutOfBoundsException.
          result.setBadge(Games.badges.values()[loadedResult.getAsInteger("badge")]);
          result.setPoints(loadedResult.getAsInteger("points"));
          result.setCount(loadedResult.getAsInteger("count"));
          break;
        }
      }

    }

    // Inverts totals so that several users can share one total: users 1 and 2 with 50 points give
    // 50 -> [1, 2].
    HashMap<Integer, ArrayList<Integer>> pointsWithUsers = new HashMap<>();
    for (Integer userId : usersWithPoints.keySet())
    {
      int points = usersWithPoints.get(userId);

      ArrayList<Integer> usersIds = pointsWithUsers.get(points);
      if (usersIds == null)
      {
        usersIds = new ArrayList<>();
        pointsWithUsers.put(points, usersIds);
      }

      usersIds.add(userId);
    }

    // Highest points first
    ArrayList<Integer> sortedPoints = new ArrayList<>(pointsWithUsers.keySet());
    // Descending order, so index 0 is the best total.
    Collections.sort(sortedPoints, new Comparator<Integer>()
    {
      @Override
      public int compare(Integer a, Integer b)
      {
        return b.compareTo(a);
      }
    });


    int index;
    Integer pointsCurrentUser = usersWithPoints.get(user.getUserId()) != null ? usersWithPoints.get(user.getUserId()) : 0;
    // Ranking is dense: users with equal points share one position, so the index is into distinct
    // point totals, not users. Example: totals 50,50,30 give sortedPoints [50,30], and a user with
    // 30 gets index 1, ranking 2. A current user with no stored results counts as 0 points; if
    // nobody has 0, the index falls back to the number of distinct point totals, placing them
    // after everyone ranked.
    index = sortedPoints.contains(pointsCurrentUser) ? sortedPoints.indexOf(pointsCurrentUser) : sortedPoints.size();
    user.setGameResults(resultsCurrentUser);
    user.setGameRanking(index + 1);
    user.setGamePoints(pointsCurrentUser);
    // Counts visible rows in the Users table, independent of GameResults, so this can differ from
    // the number of ranked users.
    user.setGameNumberOfUsers(_database.rowCount("Users", "isVisible=1"));


    GamesResults results = new GamesResults();
    results.usersWithPoints = usersWithPoints;
    results.pointsWithUsers = pointsWithUsers;
    results.sortedPoints = sortedPoints;
    return results;

  }

  /**
   * Shows at most one badge, and only while no dialog is open; propertyChange calls this again
   * after a dialog closes. Which pending badge comes first follows HashMap iteration order.
   */
  private void showNextBadgeDialog()
  {

    if (_model.getDialog() != null || _badgesNew == null || _badgesNew.size() == 0 || !_model.getProject().getSupportsGamification())
    {
      return;
    }

    Integer gameId = _badgesNew.keySet().iterator().next();
    GameResult gameResult = new GameResult(Games.games.values()[gameId]);
    gameResult.setBadge(Games.badges.values()[_badgesNew.get(gameId).intValue()]);

    DialogBadge dialog = new DialogBadge();
    dialog.setResult(gameResult);
    _model.setDialog(dialog);

  }

  private void archievementsInitialize(ContainerArchievements archievements)
  {

    GamesResults results = loadGamesResultsWithDetailsForUser(_model.getUser());
    // Rankings are 1-based, so ranking-2 is the index of the next better distinct total and
    // ranking is the next worse. Example: ranking 3 walks indices 1, 0 for better and 3, 4… for
    // worse. A first-ranked user starts at -1 and gets an empty list.
    archievements.setUsersBetter(getUsersFromResults(results, _model.getUser().getGameRanking() - 2, -1));
    archievements.setUsersWorse(getUsersFromResults(results, _model.getUser().getGameRanking(), 1));

  }

  /**
   * Walks distinct totals from start by step, within index bounds, and collects up to three users
   * in total.
   */
  private ArrayList<ContainerUser> getUsersFromResults(GamesResults results, int start, int step)
  {

    ArrayList<ContainerUser> usersFound = new ArrayList<ContainerUser>();

    ContainerUser user;
    ArrayList<Integer> users;
    int points;

    for (int i = start; i >= 0 && i < results.sortedPoints.size(); i = i + step)
    {
      points = results.sortedPoints.get(i);
      users = results.pointsWithUsers.get(points);
      for (Integer userId : users)
      {
        user = new ContainerUser();
        user.setUserId(userId);
        initializeContainerAll(user);
        // Each user is loaded through its own load command; users still without a title are
        // disposed and skipped.
        if (user.getCommandLoad().canExecute(null))
        {
          user.getCommandLoad().execute(null);
        }
        if (user.getTitle() == null)
        {
          disposeContainerAll(user);
          continue;
        }
        user.setGamePoints(points);
        // Users sharing a total get the same dense ranking.
        user.setGameRanking(results.sortedPoints.indexOf(points) + 1); // Starts with position 1
        usersFound.add(user);
        if (usersFound.size() >= 3)
        {
          break;
        }
      }
      // The inner break only leaves one total's user list; this one stops the whole walk at three
      // users.
      if (usersFound.size() >= 3)
      {
        break;
      }
    }

    return usersFound;

  }
  //endregion


  //region MVVM - Command
  @Override
  public void loadContainer(ContainerBase container)
  {

    super.loadContainer(container);

    // Dashboard and badge dialog get a command executed by this class; it is disposed again in
    // unloadContainer.
    if (container instanceof ContainerDashboard)
    {
      ((ContainerDashboard) container).setCommandArchievements(new RelayCommand(container, this));
    }
    else if (container instanceof ContainerArchievements)
    {
      archievementsInitialize((ContainerArchievements) container);
    }
    else if (container instanceof ContainerProfile)
    {
      // Opening the profile triggers a throttled sync.
      syncGames(false);
    }
    else if (container instanceof ContainerUser)
    {
      // Only the topmost opened user container gets its game details filled.
      if (_model.getProject().getSupportsGamification() && _model.getOpenedContainers().peek() == container)
      {
        loadGamesResultsWithDetailsForUser((ContainerUser) container);
      }
    }
    else if (container instanceof DialogBadge)
    {
      ((DialogBadge) container).setCommandArchievements(new RelayCommand(container, this));
    }

  }

  @Override
  public void unloadContainer(ContainerBase container)
  {

    super.unloadContainer(container);

    if (container instanceof ContainerDashboard)
    {
      commandDispose(((ContainerDashboard) container).getCommandArchievements());
    }
    else if (container instanceof DialogBadge)
    {
      commandDispose(((DialogBadge) container).getCommandArchievements());
    }

  }

  @Override
  public void applicationDidResume()
  {

    super.applicationDidResume();
    // Resume bypasses the 300-second throttle but not the pending-request check.
    syncGames(true);

  }

  @Override
  public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
  {

    if (command.getObject() instanceof ContainerDashboard)
    {
      if (command == ((ContainerDashboard) command.getObject()).getCommandArchievements())
      {
        // The dashboard entry follows the gamification flag; the badge dialog's command is always
        // enabled.
        return _model.getProject().getSupportsGamification();
      }
    }
    else if (command.getObject() instanceof DialogBadge)
    {
      if (command == ((DialogBadge) command.getObject()).getCommandArchievements())
      {
        return true;
      }
    }

    return super.relayCommandCanExecute(command, parameter);

  }

  @Override
  public void relayCommandExecute(RelayCommand command, Object parameter)
  {

    super.relayCommandExecute(command, parameter);

    if (command.getObject() instanceof ContainerDashboard)
    {
      if (command == ((ContainerDashboard) command.getObject()).getCommandArchievements())
      {
        _model.getOpenedContainers().push(initializeContainerAll(new ContainerArchievements()));
      }
    }
    else if (command.getObject() instanceof DialogBadge)
    {
      if (command == ((DialogBadge) command.getObject()).getCommandArchievements())
      {
        // Clearing the dialog lets propertyChange drop this badge from the pending map.
        // Achievements are pushed only if they are not already on top, avoiding a duplicate
        // screen.
        _model.setDialog(null);
        if (!(_model.getOpenedContainers().peek() instanceof ContainerArchievements))
        {
          _model.getOpenedContainers().push(initializeContainerAll(new ContainerArchievements()));
        }
      }
    }

  }

  @Override
  public void observableCollectionDidAddObject(ObservableCollection<Object> list, Object object)
  {

    if (list == _model.getCompletedRequests() && object instanceof RequestGames)
    {
      // Removed before the response is checked, so even a failed request leaves the completed
      // list.
      list.remove(object);
      RequestGames request = (RequestGames) object;
      if (request.getResponse() == null || !(request.getResponse() instanceof RequestGames.ResponseGames))
      {
        return;
      }

      RequestGames.ResponseGames response = (RequestGames.ResponseGames) request.getResponse();
      // The current user's old rows are read before the table is wiped; they are the baseline for
      // detecting new badges.
      ArrayList<ContentValues> loadedResultsOld = _database.select("GameResults", "userId=" + _model.getUser().getUserId());

      // Start loading the GameResults into the database
      _badgesNew = null;
      HashMap<Integer, Integer> badgesNew = new HashMap<>();
      // The table is cleared before results are checked, so an empty response leaves it empty and
      // returns without saving the sync time.
      _database.remove("GameResults");

      if (response.getResults() == null || response.getResults().size() == 0)
      {
        return;
      }

      _database.beginTransaction();
      HashMap<String, RequestGames.ResponseResult> resultsUser;
      RequestGames.ResponseResult result;
      ContentValues values;
      int userId;
      for (String keyUserId : response.getResults().keySet())
      {

        // Results are keyed by user id string, then by game id string; parsing either key throws
        // NumberFormatException on non-numeric text.
        resultsUser = (HashMap<String, RequestGames.ResponseResult>) response.getResults().get(keyUserId);
        if (resultsUser == null || resultsUser.size() == 0)
        {
          continue;
        }

        userId = Integer.parseInt(keyUserId);
        for (String keyGameId : resultsUser.keySet())
        {
          result = resultsUser.get(keyGameId);
          values = new ContentValues();
          values.put("userId", userId);
          values.put("gameId", Integer.parseInt(keyGameId));
          // Missing count, badge or points are stored as 0.
          values.put("count", result.getCount() == null ? 0 : result.getCount());
          values.put("badge", result.getBadge() == null ? 0 : result.getBadge());
          values.put("points", result.getPoints() == null ? 0 : result.getPoints());
          _database.save("GameResults", values);

          // What badges are "New", compare with old values of the current user
          if (userId != _model.getUser().getUserId())
          {
            continue;
          }

          for (ContentValues loadedResultOld : loadedResultsOld)
          {
            // A badge counts as new only if an earlier row for the same game exists with a lower
            // badge; a game without an earlier row yields nothing.
            if (loadedResultOld.getAsInteger("gameId") == values.getAsInteger("gameId") && values.getAsInteger("badge") > loadedResultOld.getAsInteger("badge"))
            {
              badgesNew.put(values.getAsInteger("gameId"), values.getAsInteger("badge"));
            }
          }

        }

      }
      _database.endTransaction();

      if (badgesNew.size() > 0)
      {
        // _badgesNew is already null from above, so it only changes when something is new.
        _badgesNew = badgesNew;
        showNextBadgeDialog();
      }

      // Stores the current epoch second that syncGames compares against.
      baseHandlerSettingsSave(SettingsKeyLastSync, String.format("%d", (int) (System.currentTimeMillis() / 1000)));

    }

  }

  @Override
  public void propertyChange(PropertyChangeEvent event)
  {

    super.propertyChange(event);
    if (_model == null)
    {
      return;
    }

    if (event.getSource() == _model)
    {
      // When a badge dialog is replaced or closed, its badge leaves the pending map, but only if
      // the same badge is still pending. A copy is edited and an empty map becomes null, matching
      // the checks in showNextBadgeDialog.
      if (event.getOldValue() instanceof DialogBadge)
      {
        DialogBadge dialog = (DialogBadge) event.getOldValue();
        if (_badgesNew != null && _badgesNew.size() > 0)
        {
          Integer gameId = dialog.getResult().getGame().ordinal();
          Integer badge = _badgesNew.get(gameId);
          if (badge != null && badge == dialog.getResult().getBadge().ordinal())
          {
            HashMap<Integer, Integer> badgesNew = new HashMap<>(_badgesNew);
            badgesNew.remove(gameId);
            _badgesNew = badgesNew.size() == 0 ? null : badgesNew;
          }
        }
      }

      // Any dialog closing, not just a badge dialog, lets the next pending badge show.
      if (event.getNewValue() == null)
      {
        showNextBadgeDialog();
      }
    }
    else if (event.getSource() == _model.getUser() && event.getPropertyName().equals("isAuthenticated"))
    {
      if (_model.getUser().getIsAuthenticated())
      {
        // Login forces a sync; logout removes all stored results.
        syncGames(true);
      }
      else
      {
        // TODO: At the moment we delete all games and ranking data, but maybe we have to delete only the part of the logged out user
        _database.remove("GameResults");
      }
    }

  }
  //endregion


  public class GamesResults
  {

    /**
     * Filled by loadGamesResultsWithDetailsForUser and read by getUsersFromResults: totals per
     * user id, user ids per total, and distinct totals from highest to lowest.
     */
    public HashMap<Integer, Integer> usersWithPoints;
    public HashMap<Integer, ArrayList<Integer>> pointsWithUsers;
    public ArrayList<Integer> sortedPoints;

  }


}
