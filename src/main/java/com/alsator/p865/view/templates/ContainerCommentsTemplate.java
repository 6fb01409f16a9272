/*
 * Comments screen that reuses the messages template, changing only the input hint and the
 * navigation title.
 */
package com.alsator.p865.view.templates;

import android.content.Context;

import com.alsator.p865.valueObjects.ContainerBase;
import com.ibm.anzthink.R;

public class ContainerCommentsTemplate extends ContainerMessagesTemplate {

    // --- Lifecycle ---

    public ContainerCommentsTemplate (ContainerBase containerBase, Context context) {
        super(containerBase, context);
    }

    // --- ContainerMessagesTemplate ---

    @Override
    protected void loadView () {
        super.loadView();

        // This must run after super.loadView(), which is where _textViewMessage is expected to
        // have been created.
        _textViewMessage.setHint(R.string.CommentsYourComment);
    }

    @Override
    protected void baseTemplateSetNavigationTitle () {
        // Overrides the title setter outright, without calling super.
        _barNavigationLabelTitle.setText(R.string.CommentsNavigationTitle);
    }

}
