/*
 * Broadcasts integer notifications to one static list of observers shared by the whole process.
 * addObserver ignores an observer that is already registered. sendNotification calls each observer
 * in the order it was registered, on the caller's thread.
 */
package com.alsator.p865.notificationCenter;

import java.util.ArrayList;

public class NotificationCenter {
    private static ArrayList<INotificationCenterObserver> _observers = new ArrayList<INotificationCenterObserver>();

    public static void addObserver( INotificationCenterObserver observer ) {
        if( !_observers.contains( observer ) ) {
            _observers.add( observer );
        }
    }

    public static void removeObserver( INotificationCenterObserver observer ) {
        if( _observers.contains( observer ) ) {
            _observers.remove( observer );
        }
    }

    public static void sendNotification( int notification ) {
        // Iterates the live list, so an observer that adds or removes observers inside
        // notificationReceived may cause a ConcurrentModificationException.
        for( INotificationCenterObserver observer : _observers ) {
            observer.notificationReceived( notification );
        }
    }

    public interface INotificationCenterObserver {
        public void notificationReceived( int notification );
    }
}
