/*
 * Manages the model's single active dialog. Every loaded container gets a dialog command that
 * opens the DialogBase passed as its parameter, and only while no dialog is open. Every loaded
 * dialog also gets a close command that works only while that dialog is the current one. When the
 * model's "dialog" property changes, the old dialog's containers are disposed and the new one's
 * are initialized. Loading a dialog also hides the soft keyboard.
 */
package com.alsator.p865.controller;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alsator.p865.MainActivity;
import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.DialogBase;

import java.beans.PropertyChangeEvent;

public class DialogHandler extends BaseHandler {

    public DialogHandler () {

        // Assigning Listeners
        _model.addPropertyChangeListener(this);

        // Loading initial values
        initializeContainerAll(_model.getDialog());

    }

    /**
     * Removes the model listener before base disposal, so no further "dialog" changes reach this
     * handler.
     */
    public void dispose () {

        // Removing Listeners
        _model.removePropertyChangeListener(this);

        super.dispose();

    }

    //region Container Methods

    private void loadDialog(DialogBase dialog) {
        if (dialog != null) {

            // Initializing commands
            dialog.setCommandClose(new RelayCommand(dialog, this));

            // Hiding Keyboard
            InputMethodManager inputManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden for the focused view's window; with no focused view nothing
            // is hidden.
            View v = MainActivity.getSharedActivity().getCurrentFocus();
            if (v != null)
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    private void unloadDialog(DialogBase dialog) {
        if (dialog != null) {

            // Disposing Commands
            commandDispose(dialog.getCommandClose());

        }
    }

    /**
     * Every container gets a dialog command here; DialogBase containers additionally get their
     * close command through loadDialog.
     */
    protected void loadContainer(ContainerBase container) {
        super.loadContainer(container);

        // Initializing commands
        container.setCommandDialog(new RelayCommand(container, this));

        // Loading Container
        if (container instanceof DialogBase) {
            loadDialog((DialogBase) container);
        }

    }

    protected void unloadContainer(ContainerBase container) {
        super.unloadContainer(container);

        // Disposing Commands
        if (container.getCommandDialog() != null) {
            // The null check covers containers whose dialog command was never set.
            container.getCommandDialog().dispose();
        }

        // Unloading Container
        if (container instanceof DialogBase) {
            unloadDialog((DialogBase) container);
        }

    }

    //endregion

    //region Commands

    public boolean relayCommandCanExecute (RelayCommand command, Object parameter) {

        // Only commands owned by a ContainerBase are handled; anything else is never executable.
        if (!(command.getObject() instanceof ContainerBase)) {
            return false;
        }

        ContainerBase container = (ContainerBase) command.getObject();

        if (command == container.getCommandDialog()) {
            // Example: with a dialog already open, any container's dialog command is disabled;
            // with none open, it is enabled only if the parameter is a DialogBase.
            return _model.getDialog() == null && parameter instanceof DialogBase;
        }

        if (!(command.getObject() instanceof DialogBase)) {
            return false;
        }

        DialogBase dialog = (DialogBase) command.getObject();

        if (command == dialog.getCommandClose()) {
            // A close command is enabled only for the dialog currently held by the model, not for
            // any other dialog.
            return _model.getDialog() == dialog;
        }

        return false;

    }

    public void relayCommandExecute (RelayCommand command, Object parameter) {

        if (!(command.getObject() instanceof ContainerBase)) {
            return;
        }

        ContainerBase container = (ContainerBase) command.getObject();

        if (command == container.getCommandDialog()) {
            // Setting the model's dialog fires the "dialog" change handled in propertyChange,
            // which initializes the new dialog's containers.
            _model.setDialog((DialogBase) parameter);
        }

        if (!(command.getObject() instanceof DialogBase)) {
           return;
        }

        DialogBase dialog = (DialogBase) command.getObject();

        if (command == dialog.getCommandClose()) {
            // Clearing the dialog fires a "dialog" change that disposes the closed dialog's
            // containers.
            _model.setDialog(null);
        }

    }

    //endregion

    public void propertyChange (PropertyChangeEvent evt) {

        if (_model == null) {
            return;
        }

        if (evt.getPropertyName().equals("dialog")) {
            // The old dialog is disposed before the new one is initialized.
            disposeContainerAll((ContainerBase) evt.getOldValue());
            initializeContainerAll((ContainerBase) evt.getNewValue());
        }

    }

}
