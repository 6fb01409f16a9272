/*
 * Shows one session as a folder whose rows are a preview of the session, at most one agenda
 * button, the parent folder's own children and then the session's speakers. Which agenda button
 * appears depends on the two agenda commands' canExecute, so load registers this template as their
 * listener and unload clears it. A change in either command's executability rebuilds the layout,
 * and an "isLoading" change on the session refreshes the busy state of both buttons.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.view.View;

import com.alsator.p865.commands.ICommand;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ContainerSpeaker;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.selectors.ContainerPreviewTemplateSelector;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public class ContainerSessionTemplate extends ContainerFolderTemplate {

    private ContainerSession _sessionContainer;
    private ContainerPreviewBaseTemplate _templateSessionPreview;
    private CustomButton _buttonAgendaAdd;
    private CustomButton _buttonAgendaRemove;

    public ContainerSessionTemplate(ContainerBase containerForTemplate, Context context) {
        super(containerForTemplate, context);
    }

    protected void initialize(Object containerForTemplate) {
        super.initialize(containerForTemplate);

        // The container must be a ContainerSession; any other type fails here with a
        // ClassCastException.
        _sessionContainer = (ContainerSession) containerForTemplate;
    }

    protected void updateState() {
        super.updateState();

        // Buttons
        _buttonAgendaAdd.setIsBusy(_sessionContainer.getIsLoading());
        _buttonAgendaRemove.setIsBusy(_sessionContainer.getIsLoading());
    }

    protected void buttonClicked(View button) {
        super.buttonClicked(button);

        // Buttons are matched by identity against the two created in loadView.
        if (button == _buttonAgendaAdd) {
            _sessionContainer.getCommandAgendaAdd().execute(null);
        }
        else if (button == _buttonAgendaRemove) {
            _sessionContainer.getCommandAgendaRemove().execute(null);
        }
    }

    public void load() {
        super.load();

        // Listeners
        _sessionContainer.getCommandAgendaAdd().setListener(this);
        _sessionContainer.getCommandAgendaRemove().setListener(this);
    }

    public void unload() {
        super.unload();

        // Listeners
        _sessionContainer.getCommandAgendaAdd().setListener(null);
        _sessionContainer.getCommandAgendaRemove().setListener(null);
    }

    @Override
    protected void loadView() {
        super.loadView();

        // Elements
        _templateSessionPreview = ContainerPreviewTemplateSelector.selectTemplateForContainer(_sessionContainer, getContext());
        _buttonAgendaAdd = baseViewCreateButtonWithText(R.string.SessionAgendaAdd);
        _buttonAgendaRemove = baseViewCreateButtonWithText(R.string.SessionAgendaRemove);
    }

    @Override
    protected ArrayList<Object> folderTemplateGetSortedChilren() {
        ArrayList<Object> sortedChilren = super.folderTemplateGetSortedChilren();

        // Elements
        sortedChilren.add(0, _templateSessionPreview);

        // Only one agenda button is shown; if both commands could execute, the add button wins.
        if (_sessionContainer.getCommandAgendaAdd().canExecute(null)) {
            sortedChilren.add(1, _buttonAgendaAdd);
        }
        else if (_sessionContainer.getCommandAgendaRemove().canExecute(null)) {
            sortedChilren.add(1, _buttonAgendaRemove);
        }

        // Speakers
        if (_sessionContainer.getSpeakers() != null) {
            for (ContainerSpeaker speakerSelected : _sessionContainer.getSpeakers()) {
                sortedChilren.add(speakerSelected);
            }
            return sortedChilren;
        }
        else {
            return sortedChilren;
        }
    }

    @Override
    protected int folderTemplateMarginAfterChild(Object forChild) {
        // Every child, including the preview and the button, gets the default margin after it.
        return Styles.marginDefault();
    }

    @Override
    protected boolean baseTemplateLoadsBarSocial() {
        return true;
    }

    @Override
    public void commandCanExecuteChanged(ICommand forCommand) {
        super.commandCanExecuteChanged(forCommand);

        // canExecute decides which button is in the list, so only these two commands need a
        // relayout.
        if (forCommand == _sessionContainer.getCommandAgendaAdd() || forCommand == _sessionContainer.getCommandAgendaRemove()) {
            folderTemplateUpdateLayout();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);

        // Other properties and other sources are left to the parent's handling.
        if (evt.getSource() == _sessionContainer && evt.getPropertyName().equals("isLoading")) {
            updateState();
        }
    }
}
