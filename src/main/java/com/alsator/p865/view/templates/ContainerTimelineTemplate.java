/*
 * Lists timeline entries as a folder. Each child gets a template chosen by the timeline selector,
 * with one default margin after it. The navigation bar gets a Post button on the right that shows
 * busy while the folder loads; otherwise it is enabled according to the post command's canExecute.
 * Clicking it runs the post command with a target identifier when the folder is a
 * ContainerMessages, and null otherwise. From show until hide, a Handler re-runs updateState on
 * every visible child template every 5000 ms so their relative dates keep advancing.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerMessages;
import com.alsator.p865.view.controls.CustomActivityIndicatorView;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.selectors.ContainerTimelineTemplateSelector;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.beans.PropertyChangeEvent;

public class ContainerTimelineTemplate extends ContainerFolderTemplate
{
    private CustomButton _buttonPost;

    /**
     * Non-null only between show and hide.
     */
    private Handler _timerUpdateState;

    public ContainerTimelineTemplate(ContainerBase container, Context context)
    {
        super(container, context);
    }

    @Override
    protected void updateState()
    {
        super.updateState();

        _buttonPost.setIsBusy(_folderContainer.getIsLoading());
        // Enablement is checked again only when not busy, so a busy button keeps its earlier
        // enabled state.
        if (!_buttonPost.getIsBusy())
        {
            _buttonPost.setEnabled(_folderContainer.getCommandPost().canExecute(null));
        }
    }

    @Override
    public void onClick(View button)
    {
        super.onClick(button);

        if (button == _buttonPost)
        {
            // Other folder types post with a null target.
            String targetIdentifier = null;

            if (_folderContainer instanceof ContainerMessages)
            {
                targetIdentifier = ((ContainerMessages)_folderContainer).getTargetIdentifier();
            }

            _folderContainer.getCommandPost().execute(targetIdentifier);
        }
    }

    private void updateTemplates()
    {
        for (Object childVisible : _childrenVisible)
        {
            // Only ContainerBaseTemplate children are refreshed; other visible objects are
            // skipped.
            if (childVisible instanceof ContainerBaseTemplate)
            {
                ContainerBaseTemplate baseTemplate = (ContainerBaseTemplate)childVisible;
                baseTemplate.updateState();
            }
        }
    }

    @Override
    public void show()
    {
        super.show();

        updateTemplates();

        startTimerUpdateState();
    }

    // refreshes the visible templates every five seconds while shown
    private void startTimerUpdateState()
    {
        _timerUpdateState = new Handler();
        final ContainerTimelineTemplate instance = this;
        _timerUpdateState.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Refreshes every visible child, for example moving a timeline date from "now" to
                // a minute count.
                instance.updateTemplates();

                // Clears anything still queued on the current handler before startTimerUpdateState
                // replaces it with a new handler and a new 5000 ms delay.
                _timerUpdateState.removeCallbacksAndMessages(null);

                instance.startTimerUpdateState();
            }
        }, 5000);
    }

    @Override
    public void hide()
    {
        super.hide();

        // Cancels the pending refresh so it stops after hide.
        _timerUpdateState.removeCallbacksAndMessages(null);
        _timerUpdateState = null;
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        setBackgroundColor(Styles.colorGray());
    }

    @Override
    protected Object folderTemplateViewForChild(Object child)
    {
        // The selector picks the card template for each child container.
        return ContainerTimelineTemplateSelector.selectTemplateForContainer((ContainerBase)child, this.getContext());
    }

    @Override
    protected int folderTemplateMarginAfterChild(Object child)
    {
        return Styles.marginDefault();
    }

    @Override
    protected void baseTemplateSetNavigationTitle()
    {
        super.baseTemplateSetNavigationTitle();

        // An empty or null folder title is replaced by the generic timeline title.
        if (_folderContainer.getTitle() == null || _folderContainer.getTitle().isEmpty())
        {
            _barNavigationLabelTitle.setText(R.string.TimelineNavigationTitle);
        }
    }

    @Override
    protected void baseTemplateLoadBarNavigation()
    {
        super.baseTemplateLoadBarNavigation();

        _buttonPost = baseViewCreateButtonWithText(R.string.MessagesPost);
        _barNavigation.addView(_buttonPost);
        _buttonPost.getBusyIndicator().setStyle(CustomActivityIndicatorView.StyleSmallDark);
        _buttonPost.setBackgroundColor(Color.TRANSPARENT);
        _buttonPost.getTextLabel().setTextColor(Styles.colorWhite());
        _buttonPost.getTextLabel().setTypeface(Styles.fontName1());
        _buttonPost.sizeToFit();
        // Centers the button vertically and keeps its right edge one default margin from the bar's
        // edge. For example, a bar 360 wide, a button 80 wide and a margin of 10 give a center x
        // of 360 - 40 - 10 = 310.
        _buttonPost.setCenter(new CustomView.Point(_barNavigation.getBounds().width() - _buttonPost.getFrame().width() / 2 - Styles.marginDefault(), _barNavigation.getFrame().height() / 2));
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // Only the folder's own isLoading change is handled, and it refreshes the Post button's
        // busy and enabled state.
        if (event.getSource() == _folderContainer && event.getPropertyName().equals("isLoading"))
        {
            updateState();
        }
    }
}
