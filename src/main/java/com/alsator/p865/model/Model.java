/*
 * Holds the app's shared state in one lazily created instance: request collections, the login, the
 * project, the content, a stack of opened containers, the current chatbot container and the
 * current dialog. Of its setters, only setContainerChatbot and setDialog raise events. They go
 * through notify, which wraps the old and new values in a PropertyChangeEvent and passes it to
 * propertyChange, which refires it through the PropertyChangeSupport. Because Model is itself a
 * PropertyChangeListener, it can be registered on other objects, and their events then reach its
 * listeners the same way. After dispose, the next getInstance call builds a fresh Model.
 */
package com.alsator.p865.model;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerChatbot;
import com.alsator.p865.valueObjects.ContainerContent;
import com.alsator.p865.valueObjects.ContainerLogin;
import com.alsator.p865.valueObjects.ContainerProject;
import com.alsator.p865.valueObjects.DialogBase;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.ObservableStack;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class Model implements PropertyChangeListener  {
    // Notifications
    public static final String PropertyContainerChatbot = "containerChatbot";
    public static final String PropertyDialog = "dialog";

    /**
     * Delivers events to registered listeners. dispose sets it to null, so afterwards the add and
     * remove listener methods, and any setter that changes a value, would throw
     * NullPointerException on that Model.
     */
    private PropertyChangeSupport _propertyChangeSupport;

    // Singleton
    private static Model _instance;
    /**
     * Private, so getInstance is the only way to get a Model. The null checks always pass here
     * because a new instance's fields start null, so each collection and container is created
     * exactly once per instance.
     */
    private Model() {
        _propertyChangeSupport = new PropertyChangeSupport(this);

        if ( _requests == null ) {
            _requests = new ObservableCollection<Object>();
        }
        if( _completedRequests == null) {
            _completedRequests = new ObservableCollection<Object>();
        }

        if( _user == null ) {
            _user = new ContainerLogin();
        }
        if (_project == null) {
            _project = new ContainerProject();
        }
        if (_containerContent == null) {
            _containerContent = new ContainerContent();
        }

        if( _openedContainers == null ) {
            _openedContainers = new ObservableStack<ContainerBase>();
        }
    }

    /**
     * Clears the singleton slot only while it still points to this object, so disposing an older
     * Model that was already replaced does not drop the current one.
     */
    public void dispose() {
        // Singleton
        if ( _instance == this ) {
            _instance = null;
        }

        _propertyChangeSupport = null;
    }

    /**
     * Synchronized so that concurrent first calls create a single Model. Later calls return that
     * same object until dispose clears the slot.
     */
    public static synchronized Model getInstance() {
        if( _instance == null ) {
            _instance = new Model();
        }

        return _instance;
    }

    /**
     * Makes this Model the event source and routes the event through propertyChange, so internal
     * changes and forwarded events reach listeners by one path.
     */
    protected void notify(String propertyName, Object oldValue, Object newValue) {
        propertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        _propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        _propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Fires any event it receives, keeping that event's own source. PropertyChangeSupport
        // skips the event when the old and new values are equal and both non-null.
        _propertyChangeSupport.firePropertyChange(event);
    }

    // Data
    private ObservableCollection<Object> _requests;
    /**
     * Returns the shared collection itself, not a copy, so every caller sees the same items.
     */
    public ObservableCollection<Object> getRequests() {
        return _requests;
    }
    private ObservableCollection<Object> _completedRequests;
    public ObservableCollection<Object> getCompletedRequests() {
        return _completedRequests;
    }

    // Models
    private ContainerLogin _user;
    public ContainerLogin getUser() {
        return _user;
    }

    private ContainerProject _project;
    public ContainerProject getProject() {
        return _project;
    }

    private ObservableStack<ContainerBase> _openedContainers;
    /**
     * Starts empty and lives as long as this Model. Callers push and pop containers on this one
     * instance.
     */
    public ObservableStack<ContainerBase> getOpenedContainers() {
        return _openedContainers;
    }

    private ContainerContent _containerContent;
    public ContainerContent getContainerContent() {
        return _containerContent;
    }
    
    private ContainerChatbot _containerChatbot;
    public ContainerChatbot getContainerChatbot() {
        return _containerChatbot;
    }
    public void setContainerChatbot( ContainerChatbot containerChatbot ) {
        // Compares by reference, like setDialog, so setting the same chatbot again sends no event.
        if ( containerChatbot != _containerChatbot ) {
            ContainerChatbot oldValue = _containerChatbot;
            _containerChatbot = containerChatbot;

            // Passes the previous chatbot as the old value, so setting null after a chatbot tells
            // listeners which one was removed.
            notify( Model.PropertyContainerChatbot, oldValue, _containerChatbot );
        }
    }

    private DialogBase _dialog;
    public DialogBase getDialog() {
        return _dialog;
    }
    /**
     * Setting null clears the current dialog. If a dialog was set, listeners get it as the old
     * value and null as the new value.
     */
    public void setDialog( DialogBase value ) {
        if ( value != _dialog ) {
            DialogBase oldValue = _dialog;
            _dialog = value;

            notify( Model.PropertyDialog, oldValue, _dialog );
        }
    }
}
