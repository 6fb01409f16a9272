/*
 * Supplies one wizard page's content to ContainerWizardBaseTemplate. Index 0 yields the
 * onboarding_1 drawable and any other index yields null. The Next button label is given as a
 * string resource id.
 */
package com.alsator.p865.view.templates;

import android.content.Context;

import com.alsator.p865.valueObjects.ContainerBase;
import com.ibm.anzthink.R;

public class ContainerWizardPushTemplate extends ContainerWizardBaseTemplate {

    public ContainerWizardPushTemplate(ContainerBase container, Context context){
        super(container, context);
    }

    // Wizard base template methods

    @Override
    protected Object wizardBaseTemplateGetContextAtIndex(int index) {
        Object data = null;
        // Only index 0 has content; every other index returns null.
        switch (index) {
            case 0:
                data = getContext().getResources().getDrawable(R.drawable.onboarding_1);
                break;
            default:
                break;
        }
        return (data);
    }

    @Override
    protected int wizardBaseTemplateGetButtonTextNext() {
        return (R.string.WizardPushButtonNext);
    }

}
