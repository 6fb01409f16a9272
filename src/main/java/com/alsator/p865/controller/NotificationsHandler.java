/*
 * Registers the device for Google Cloud Messaging push notifications once the user has agreed, and
 * passes the resulting token to the model as a RequestPush. Agreement is a setting written by the
 * push wizard's next command. Registration is tried at construction, after that command, and
 * whenever the user's isAuthenticated property changes, and each try is skipped while the setting
 * is absent. Registration runs on an AsyncTask, and completed push requests are dropped from the
 * completed-requests collection as soon as they arrive.
 */
package com.alsator.p865.controller;

import android.os.AsyncTask;

import com.alsator.p865.MainActivity;
import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerWizardPush;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.RequestPush;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.beans.PropertyChangeEvent;
import java.io.IOException;

public class NotificationsHandler extends UserBaseHandler
{
    //region Initialization

    private final String SettingsKeyHasAllowed = "9b1f849f-3f72-41a2-abfe-dbb1f266b8c8";

    public NotificationsHandler()
    {
        super();

        // Registering here means a setting saved earlier is acted on as soon as the handler is
        // created.
        registerForRemoteNotifications();

        // Both listeners added here are removed in dispose, before the base class is disposed.
        _model.getUser().addPropertyChangeListener(this);
        _model.getCompletedRequests().addListener(this);
    }

    @Override
    public void dispose()
    {
        _model.getUser().removePropertyChangeListener(this);
        _model.getCompletedRequests().removeListener(this);

        super.dispose();
    }

    //endregion


    //region Helpers

    private void registerForRemoteNotifications()
    {
        // Any stored value enables registration; only a missing setting blocks it.
        if (baseHandlerSettingsLoad(SettingsKeyHasAllowed) == null)
        {
            return;
        }

        new RegisterTask().execute();
    }

    public class RegisterTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... params)
        {
            // An IOException leaves regId null, and onPostExecute ignores null or empty tokens, so a
            // failed registration sends no request.
            String regId = null;

            try
            {
                // The shared activity supplies the context GoogleCloudMessaging needs; register
                // blocks, which is why it runs in doInBackground.
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(MainActivity.getSharedActivity());

                regId = gcm.register(Globals.GoogleCloudMessagingSenderId());
            }
            catch (IOException ex)
            {

            }

            return regId;
        }

        @Override
        protected void onPostExecute(String regId)
        {
            // onPostExecute runs later on the main thread, so _model is checked again before the
            // token is queued as a request.
            if (_model != null && regId != null && regId.length() > 0)
            {
                RequestPush request = new RequestPush();

                request.setToken(regId);

                _model.getRequests().add(request);
            }
        }

        public void execute()
        {
            // The three nulls only satisfy the varargs call; doInBackground ignores its
            // parameters.
            this.execute(new Void[]{null, null, null});
        }
    }

    //endregion


    //region Load & Unload

    @Override
    protected void loadContainer(ContainerBase container)
    {
        super.loadContainer(container);

        if (container instanceof ContainerWizardPush)
        {
            ((ContainerWizardPush)container).setCommandNext(new RelayCommand(container, this));
        }
    }

    @Override
    protected void unloadContainer(ContainerBase container)
    {
        super.unloadContainer(container);

        if (container instanceof ContainerWizardPush)
        {
            commandDispose(((ContainerWizardPush)container).getCommandNext());
        }
    }

    //endregion


    //region RelayCommand

    @Override
    public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
    {
        // The wizard's next command is always enabled; every other command follows the base rule.
        if (command.getObject() instanceof ContainerWizardPush && command == ((ContainerWizardPush)command.getObject()).getCommandNext())
        {
            return true;
        }
        else
        {
            return super.relayCommandCanExecute(command, parameter);
        }
    }

    @Override
    public void relayCommandExecute(RelayCommand command, Object parameter)
    {
        super.relayCommandExecute(command, parameter);

        if (command.getObject() instanceof ContainerWizardPush)
        {
            ContainerWizardPush wizard = (ContainerWizardPush)command.getObject();

            if (command == wizard.getCommandNext())
            {
                // The setting is saved before registering so the check in
                // registerForRemoteNotifications passes; the wizard's skip command then runs with
                // no parameter.
                baseHandlerSettingsSave(SettingsKeyHasAllowed, "1");

                registerForRemoteNotifications();

                wizard.getCommandSkip().execute(null);
            }
        }
    }

    //endregion

    //region ObservableCollection

    @Override
    public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object)
    {
        super.observableCollectionDidAddObject(collection, object);

        if (collection == _model.getCompletedRequests() && object instanceof RequestPush)
        {
            // Completed push requests are removed from the collection as soon as they are added;
            // other requests stay.
            collection.remove(object);
        }
    }

    //endregion


    //region PropertyChangeListener

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        super.propertyChange(event);

        if (_model != null)
        {
            // A change to the user's authentication state retries registration, which is still
            // gated by the stored setting.
            if (event.getSource() == _model.getUser() && event.getPropertyName().equals("isAuthenticated"))
            {
                registerForRemoteNotifications();
            }
        }
    }

    //endregion
}
