/*
 * Shows a chatbot preview as a user header instead of the usual content. After the base layout
 * runs, the content view is removed and a UserHeaderView is built from a ContainerUser filled with
 * the chatbot's title, company, job and icon. The header is shown on load and hidden on unload.
 * Selecting it goes through the same select path as tapping the tile.
 */
package com.alsator.p865.view.templates;

import android.content.Context;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerChatbot;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.UserHeaderView;

import content.ContentResource;

public class ContainerPreviewChatbotTemplate
        extends ContainerPreviewBaseTemplate
        implements UserHeaderView.IUserHeaderViewListener {

    private ContainerChatbot _chatbotContainer;

    private UserHeaderView _viewUserHeader;

    public ContainerPreviewChatbotTemplate (ContainerBase container, Context context) {

        super(container, context);
    }

    @Override
    protected void initialize (Object object) {

        super.initialize(object);

        _chatbotContainer = (ContainerChatbot) object;
    }

    @Override
    public void load () {

        super.load();

        _viewUserHeader.show();
    }

    @Override
    public void unload () {

        super.unload();

        _viewUserHeader.hide();
    }

    @Override
    protected void loadView () {

        super.loadView();

        // The inherited content view is removed, and both it and the scroll reference are cleared,
        // so code in this class must not use them after loadView.
        _viewContent.removeFromSuperview();
        _viewScroll = null;
        _viewContent = null;

        ContainerUser user = new ContainerUser();
        user.setTitle(_chatbotContainer.getTitle());
        // Company and job are stored as metadata entries 6 and 8, and the icon property is cast to
        // ContentResource for the photo.
        user.setValueForMetadata(_chatbotContainer.getCompany(), 6);
        user.setValueForMetadata(_chatbotContainer.getJob(), 8);
        user.setPhoto((ContentResource)_chatbotContainer.getPropertyWithName("IconFileHash"));

        _viewUserHeader = new UserHeaderView(user, getContext());
        addView(_viewUserHeader);
        // The header is as wide as the template and starts with zero height.
        _viewUserHeader.setFrame(
                new CustomView.Rect(
                        0,
                        0,
                        getBounds().width(),
                        0
                )
        );
        _viewUserHeader.setListener(this);

        _viewUserHeader.show();
        _viewUserHeader.hide();

        CustomView.Rect frameSelf = getFrame();
        // The template's height ends at the header's bottom edge, which is read after the show and
        // hide calls above.
        frameSelf.size.height = _viewUserHeader.getFrame().bottom();
        setFrame(frameSelf);
    }

    @Override
    protected boolean previewBaseTemplateHasColoredBar () {

        return (false);
    }

    @Override
    public void userHeaderViewSelected (UserHeaderView view) {

        // Reuses the base click handling, so the select command runs just as for a tap on the
        // tile.
        buttonClicked(this);
    }
}
