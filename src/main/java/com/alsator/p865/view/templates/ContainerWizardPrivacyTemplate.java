/*
 * Fills a privacy wizard page and restyles its Skip button. Index 0 yields the header_login
 * drawable, index 1 yields the privacy text as a String, and any other index yields null. The Next
 * and Skip labels and the navigation title come from string resource ids.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Color;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

public class ContainerWizardPrivacyTemplate extends ContainerWizardBaseTemplate {

    public ContainerWizardPrivacyTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    @Override
    protected void loadView() {
        // The colors below are set after super.loadView, so they override any set while the base
        // view loads.
        super.loadView();

        // Brand styling
        _buttonSkip.setTitleColor(Color.WHITE);
        _buttonSkip.setBackgroundColor(Styles.colorDisagree());
    }

    // Wizard base template methods

    @Override
    protected Object wizardBaseTemplateGetContextAtIndex(int index) {
        Object data = null;
        switch (index) {
            case 0:
                data = getContext().getResources().getDrawable(R.drawable.header_login);
                break;
            // Index 1 yields a String while index 0 yields a Drawable, so the type of the returned
            // Object depends on the index.
            case 1:
                data = getContext().getResources().getString(R.string.WizardPrivacyText);
                break;
            default:
                break;
        }
        return data;
    }

    @Override
    protected int wizardBaseTemplateGetButtonTextNext() {
        return (R.string.WizardPrivacyButtonNext);
    }

    @Override
    protected int wizardBaseTemplateGetButtonTextSkip() {
        return (R.string.WizardPrivacyButtonSkip);
    }

    @Override
    protected void baseTemplateSetNavigationTitle() {
        // When the title label is null, no title is set.
        if (_barNavigationLabelTitle != null) {
            _barNavigationLabelTitle.setText(R.string.WizardPrivacyNavigationTitle);
        }
    }
}
