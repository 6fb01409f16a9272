/*
 * Shows a chat conversation as a messages screen, with a header for the chat's user placed above
 * the message list, which is shrunk to make room. Child containers are shown through preview
 * templates chosen by ContainerPreviewTemplateSelector, each preceded by the default margin.
 */
package com.alsator.p865.view.templates;

import android.content.Context;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerChat;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.UserHeaderView;
import com.alsator.p865.view.selectors.ContainerPreviewTemplateSelector;
import com.alsator.p865.view.styles.Styles;

public class ContainerChatTemplate extends ContainerMessagesTemplate
{
    private UserHeaderView _headerUser;

    private ContainerChat _chatContainer;

    public ContainerChatTemplate(ContainerBase container, Context context)
    {
        super(container, context);
    }

    @Override
    protected void initialize(Object arguments)
    {
        super.initialize(arguments);

        // The arguments must be a ContainerChat; any other type fails the cast.
        _chatContainer = (ContainerChat) arguments;
    }

    @Override
    public void load()
    {
        super.load();

        // Relies on loadView having created _headerUser before load is called.
        _headerUser.show();
    }

    @Override
    public void unload()
    {
        super.unload();

        _headerUser.hide();
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        CustomView.Rect frameViewScroll;
        frameViewScroll = CustomView.Rect.fromLayoutParams(_viewScroll.getLayoutParams());

        _headerUser = new UserHeaderView(_chatContainer.getUserChat(), getContext());
        addView(_headerUser);

        // The header starts at the scroll view's top, at full width, with zero height.
        _headerUser.setFrame(new CustomView.Rect(0, frameViewScroll.top(), getBounds().width(), 0));

        // The scroll view moves down to the header's bottom plus one margin and loses the same
        // height, so its bottom edge stays put: top 50, height 500, header height 0 and margin 10
        // give top 60 and height 490.
        frameViewScroll.origin.y = _headerUser.getFrame().bottom();
        frameViewScroll.origin.y += Styles.marginDefault();
        frameViewScroll.size.height -= frameViewScroll.origin.y - CustomView.Rect.fromLayoutParams(_viewScroll.getLayoutParams()).top();
        _viewScroll.setLayoutParams(frameViewScroll.toLayoutParams());
    }

    @Override
    protected Object folderTemplateViewForChild(Object child)
    {
        if (child instanceof ContainerBase)
        {
            ContainerBase container;
            container = (ContainerBase) child;

            // Container children are shown by the preview template the selector picks; anything
            // else falls back to the parent's view.
            return ContainerPreviewTemplateSelector.selectTemplateForContainer(container, getContext());
        }
        else
        {
            return super.folderTemplateViewForChild(child);
        }
    }

    @Override
    protected int folderTemplateMarginBeforeChild(Object child)
    {
        // The same margin goes before every child, whatever its type.
        return Styles.marginDefault();
    }
}
