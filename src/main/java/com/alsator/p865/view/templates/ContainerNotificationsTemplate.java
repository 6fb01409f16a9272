/*
 * Reuses the messages screen unchanged except that the post button is removed, no bar functions
 * are loaded, messages sort descending, its own title is shown and keyboard handling is turned
 * off.
 */
package com.alsator.p865.view.templates;

import android.content.Context;

import com.alsator.p865.valueObjects.ContainerBase;
import com.ibm.anzthink.R;

public class ContainerNotificationsTemplate extends ContainerMessagesTemplate
{
    public ContainerNotificationsTemplate(ContainerBase container, Context context)
    {
        super(container, context);
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        // remove post button
        _buttonPost.removeFromSuperview();
        // Cleared after removal so later code in this class sees no post button.
        _buttonPost = null;
    }

    @Override
    protected void messagesTemplateLoadBarFunctions()
    {
        // do nothing
    }

    @Override
    protected boolean messagesTemplateIsSortedASC()
    {
        // false selects descending order in the parent's sort.
        return false;
    }

    @Override
    protected void baseTemplateSetNavigationTitle()
    {
        _barNavigationLabelTitle.setText(R.string.NotificationsNavigationTitle);
    }

    @Override
    public boolean baseViewHandlesKeyboard()
    {
        // Returns false to the base view's keyboard hook.
        return false;
    }
}
