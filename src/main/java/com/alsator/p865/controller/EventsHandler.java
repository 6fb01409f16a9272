/*
 * Keeps agenda membership of sessions in a local "Events" table, where each row records an
 * identifier, a container class name, a timestamp, an in-agenda flag and a synced flag. Agenda add
 * and remove commands write unsynced rows. synchronize then uploads unsynced rows as individual
 * RequestEvent requests, or asks for the full list with RequestEvents when none are pending.
 * Completed requests come back through the completed-requests collection: a full list replaces all
 * synced rows, and a single acknowledged event is marked synced. Dashboards are rebuilt from the
 * newest row per identifier, instantiating session containers by class name and sorting them by
 * start date.
 */
package com.alsator.p865.controller;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerContent;
import com.alsator.p865.valueObjects.ContainerDashboard;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.RequestEvent;
import com.alsator.p865.valueObjects.RequestEvents;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class EventsHandler extends BaseHandler {

    /**
     * The three listeners registered here are removed in dispose.
     */
    public EventsHandler () {

        // Assigning Listeners
        _model.getUser().addPropertyChangeListener(this);
        _model.getContainerContent().addPropertyChangeListener(this);
        _model.getCompletedRequests().addListener(this);

    }

    public void dispose()
    {

        // Removing listeners
         _model.getUser().removePropertyChangeListener(this);
        _model.getContainerContent().removePropertyChangeListener(this);
        _model.getCompletedRequests().removeListener(this);

        super.dispose();

    }

    //region Synchronization

    private void saveEvent (RequestEvent.ResponseEvent event, boolean isSynced) {

        ContentValues values = new ContentValues();
        values.put("identifier", event.getIdentifier());
        values.put("clName", event.getClassName());
        values.put("timestamp", event.getTimestamp());
        values.put("isInAgenda", event.getIsInAgenda());
        values.put("isSynced", isSynced);

        // The where clause addresses the row by its identifier and timestamp pair, so saving the
        // same event again with isSynced true targets the row written earlier.
        _database.save("Events", values, "identifier=" + DatabaseUtils.sqlEscapeString(String.valueOf(event.getIdentifier())) + " AND timestamp=" + event.getTimestamp());

    }

    private void synchronize () {

        // Nothing is synchronized for an unauthenticated user; an isAuthenticated change calls
        // this again.
        if (!_model.getUser().getIsAuthenticated()) {
            return;
        }

        // Checking running events
        for (Object request : _model.getRequests()) {
            // Returns early while any event request is still in the requests collection, so two
            // synchronization rounds never queue at the same time.
            if (request instanceof RequestEvents || request instanceof RequestEvent) {
                return;
            }
        }

        // Executing synchronization
        ArrayList<ContentValues> loadedEvents = _database.select("Events", "isSynced=0");

        // Synchronizing events if existed locally
        if (loadedEvents.size() > 0) {
            // Each unsynced row becomes its own RequestEvent; e.g. two pending rows queue two
            // requests.
            for (ContentValues loadedEvent : loadedEvents) {
                RequestEvent requestEvent = new RequestEvent();
                RequestEvent.ResponseEvent event = requestEvent.new ResponseEvent();
                event.setIdentifier(loadedEvent.getAsString("identifier"));
                event.setClassName(loadedEvent.getAsString("clName"));
                event.setTimestamp(loadedEvent.getAsInteger("timestamp"));
                event.setIsInAgenda(loadedEvent.getAsBoolean("isInAgenda"));
                requestEvent.setEvent(event);
                _model.getRequests().add(requestEvent);
            }
        }
        // Requesting all events if none are pending locally
        else {
            // With no unsynced rows, one RequestEvents request fetches the full list, handled in
            // observableCollectionDidAddObject.
            _model.getRequests().add(new RequestEvents());
        }

    }

    //endregion

    //region Container Methods

    private void loadDashboard (ContainerDashboard dashboard) {

        // Generating list of sessions
        ArrayList<ContentValues> loadedEvents = _database.select("Events");
        // Sorts ascending by timestamp so that later rows are newer.
        Collections.sort(loadedEvents, new Comparator<ContentValues>() {
            @Override
            public int compare(ContentValues event1, ContentValues event2) {
                return event1.getAsInteger("timestamp").compareTo(event2.getAsInteger("timestamp"));
            }
        });

        ArrayList<ContainerBase> events = new ArrayList<ContainerBase>();
        for (int i = 0; i < loadedEvents.size(); i++) {
            ContentValues loadedEventCurrent = loadedEvents.get(i);
            boolean isNewerEventAvailable = false;

            // Checking for newer events with similar identifier
            for (int n = i + 1; n < loadedEvents.size(); n++) {
                ContentValues loadedEventFollowing = loadedEvents.get(n);
                // Keeps only the newest row per identifier. Example: rows (A,1,in), (A,5,out),
                // (B,3,in) sort to A1, B3, A5; A1 is skipped because A5 follows it, A5 is skipped
                // as not in agenda, and only B is shown.
                if (loadedEventFollowing.getAsString("identifier").equals(loadedEventCurrent.getAsString("identifier"))) {
                    isNewerEventAvailable = true;
                    break;
                }
            }
            if (isNewerEventAvailable || !loadedEventCurrent.getAsBoolean("isInAgenda")) {
                continue;
            }

            // Creating event
            ContainerBase container;
            try {
                // The package prefix is the fully qualified name of ContainerBase with its simple
                // name removed; e.g. clName "ContainerSession" resolves to
                // com.alsator.p865.valueObjects.ContainerSession.
                final Class<? extends ContainerBase> cls = (Class<? extends ContainerBase>) Class.forName(ContainerBase.class.getName().replace(ContainerBase.class.getSimpleName(), "") + loadedEventCurrent.getAsString("clName"));
                final Constructor<?> cons = cls.getDeclaredConstructors()[0];
                container = (ContainerBase) cons.newInstance();
            } catch (Exception e) {
                // An unknown class, or a first declared constructor that cannot be called without
                // arguments, silently drops that row.
                continue;
            }

            // Adding event
            events.add(container);
            // The identifier is assigned before initialization and loading so that the container's
            // loaders see it.
            container.setIdentifier(loadedEventCurrent.getAsString("identifier"));
            initializeContainerAll(container);
            loadContainerAll(container);

        }

        // Removing invalid sessions
        for (int i = 0; i < events.size(); i++) {
            // Sessions without a start date are removed because the comparator below calls
            // compareTo on getStartsOn; i-- re-checks the element that shifted into slot i.
            ContainerSession session = (ContainerSession) events.get(i);
            if (session.getStartsOn() == null) {
                events.remove(i);
                i--;
            }
        }

        // Sorting by the starting date
        Collections.sort(events, new Comparator<ContainerBase>() {
            @Override
            public int compare(ContainerBase lhs, ContainerBase rhs) {
                ContainerSession event1 = (ContainerSession) lhs;
                ContainerSession event2 = (ContainerSession) rhs;
                return event1.getStartsOn().compareTo(event2.getStartsOn());
            }
        });

        // Passing list of sessions to the dashboard container
        dashboard.setSessions(events);

    }

    private void unloadDashboard (ContainerDashboard dashboard) {

        // Resetting sessions list
        dashboard.setSessions(null);

    }

    private void loadSession (ContainerSession session) {

        // Initializing commands
        if (session.getCommandAgendaAdd() == null) {
            // Commands are created only on the first load; loadDashboard reloads sessions
            // repeatedly, and this guard keeps the existing command objects. The remove command is
            // created together with the add command.
            session.setCommandAgendaAdd(new RelayCommand(session, this));
            session.setCommandAgendaRemove(new RelayCommand(session, this));
        }

    }

    private void unloadSession (ContainerSession session) {

    }

    protected void loadContainer (ContainerBase container) {
        super.loadContainer(container);

        if (container instanceof ContainerDashboard) {
            loadDashboard((ContainerDashboard) container);
        }
        else if (container instanceof ContainerSession) {
            loadSession((ContainerSession) container);
        }

    }

    protected void unloadContainer (ContainerBase container) {
        super.unloadContainer(container);

        if (container instanceof ContainerDashboard) {
            unloadDashboard((ContainerDashboard) container);
        }
        else if (container instanceof ContainerSession) {
            unloadSession((ContainerSession) container);
        }

    }

    //endregion

    //region Pass events

    public void applicationDidResume () {
        super.applicationDidResume();

        // Every resume retries uploading pending rows or refreshes the full list.
        synchronize();

    }

    //endregion

    //region Commands

    public boolean relayCommandCanExecute (RelayCommand command, Object parameter) {
        boolean result = super.relayCommandCanExecute(command, parameter);

        // Session
        if (command.getObject() instanceof ContainerSession) {
            ContainerSession session = (ContainerSession) command.getObject();
            // With agenda disabled, every command on the session is disabled, overriding the base
            // result.
            if (!session.getIsAgendaEnabled()) {
                return false;
            }
            ArrayList<ContentValues> loadedEvents = _database.select("Events", "identifier=" + DatabaseUtils.sqlEscapeString(String.valueOf(session.getIdentifier())));
            if (loadedEvents.size() == 0) {
                // With no rows for the session, only the add command is enabled, and any other
                // session command is disabled.
                result = command == session.getCommandAgendaAdd();
            }
            else {
                Collections.sort(loadedEvents, new Comparator<ContentValues>() {
                    @Override
                    public int compare(ContentValues event1, ContentValues event2) {
                        return event1.getAsInteger("timestamp").compareTo(event2.getAsInteger("timestamp"));
                    }
                });
                // Uses the newest row: if it is in the agenda, every command except add is
                // enabled; if not, only add is. Example: newest row in agenda, add command gives
                // true == false, so add is disabled.
                result = (loadedEvents.get(loadedEvents.size() - 1).getAsBoolean("isInAgenda")) == (command != session.getCommandAgendaAdd());
            }
        }

        return result;

    }

    public void relayCommandExecute (RelayCommand command, Object parameter) {
        super.relayCommandCanExecute(command, parameter);

        // Session
        if (command.getObject() instanceof ContainerSession) {
            ContainerSession session = (ContainerSession) command.getObject();
            if (command == session.getCommandAgendaAdd() || command == session.getCommandAgendaRemove()) {

                // Checking authentication of the user
                if (!_model.getUser().getIsAuthenticated()) {
                    // An unauthenticated user is sent to the user's select command, and nothing is
                    // saved.
                    _model.getUser().getCommandSelect().execute(_model.getUser());
                    return;
                }

                // Saving event locally
                RequestEvent.ResponseEvent event = new RequestEvent().new ResponseEvent();
                event.setIdentifier(session.getIdentifier());
                event.setClassName(session.getClass().getSimpleName());
                // Unix time in seconds; this is far above the 1..n timestamps given to server
                // rows, so a local change always sorts as the newest row.
                event.setTimestamp((int) (new Date().getTime() / 1000));
                event.setIsInAgenda((command == session.getCommandAgendaAdd()));
                saveEvent(event, false);

                // Triggering canExecute commands
                command.trigerCanExecuteChanged();

                // Synchronization
                synchronize();

                // Reloading Dashboards to reflect changes in Agenda included and excluded sessions
                ArrayList<ContainerDashboard> dashboardsVisible = getVisibleContainersOfClass(ContainerDashboard.class);
                for (ContainerDashboard dashboard : dashboardsVisible) {
                    // Visible dashboards are rebuilt so the session appears or disappears
                    // immediately, before the server acknowledges the change.
                    loadDashboard(dashboard);
                }

            }
        }

    }

    //endregion

    //region Listeners

    public void observableCollectionDidAddObject (ObservableCollection<Object> collection, Object object) {
        super.observableCollectionDidAddObject(collection, object);

        if (collection != _model.getCompletedRequests()) {
            return;
        }

        if (object instanceof RequestEvents) {
            // The request is consumed by removing it from the completed collection, even when its
            // response turns out unusable below.
            collection.remove(object);
            RequestEvents request = (RequestEvents) object;
            if (!(request.getResponse() instanceof RequestEvents.ResponseEvents)) {
                return;
            }
            RequestEvents.ResponseEvents response = (RequestEvents.ResponseEvents) request.getResponse();
            _database.beginTransaction();
            // Only synced rows are replaced; unsynced local changes survive the refresh.
            _database.remove("Events", "isSynced=1");
            int timestamp = 0;
            if (response.getEvents() != null) {
                for (RequestEvent.ResponseEvent event : response.getEvents()) {
                    // Server rows get timestamps 1, 2, 3… in response order, so the response order
                    // defines recency among them, and any unsynced local row, stamped in Unix
                    // seconds, stays newer than all of them.
                    event.setTimestamp(++timestamp);
                    saveEvent(event, true);
                }
            }
            // The delete and the inserts are grouped between beginTransaction and endTransaction.
            _database.endTransaction();

            // Reloading Dashboards to reflect changes in Sessions and Agenda included and excluded sessions
            ArrayList<ContainerDashboard> dashboardsVisible = getVisibleContainersOfClass(ContainerDashboard.class);
            for (ContainerDashboard dashboard : dashboardsVisible) {
                loadDashboard(dashboard);
            }
        }
        else if (object instanceof RequestEvent) {
            collection.remove(object);
            RequestEvent request = (RequestEvent) object;

            // Triggering synchronization
            if (request.getResponse() != null && request.getResponse().getStatusCode() == 0) {
                // On status 0 the same identifier and timestamp pair is saved with isSynced true,
                // then synchronize uploads the next pending row or refreshes the list; any other
                // outcome leaves the row unsynced for a later retry.
                saveEvent(request.getEvent(), true);
                synchronize();
            }
        }

    }

    public void propertyChange (PropertyChangeEvent evt) {
        super.propertyChange(evt);

        if (_model == null) {
            return;
        }

        if (evt.getSource() == _model.getUser()) {
            // Logging in or out triggers synchronize, which returns at once when the user is not
            // authenticated.
            if (evt.getPropertyName().equals("isAuthenticated")) {

                // Triggering synchronization
                synchronize();

            }
        }
        else if (evt.getSource() instanceof ContainerContent && evt.getPropertyName().equals("children")) {

            // Reloading dashboard
            if (_model.getOpenedContainers().peek() instanceof ContainerDashboard) {
                // Only the top opened container is rebuilt, and only when it is a dashboard.
                loadDashboard((ContainerDashboard)_model.getOpenedContainers().peek());
            }
        }

    }

    //endregion

}
