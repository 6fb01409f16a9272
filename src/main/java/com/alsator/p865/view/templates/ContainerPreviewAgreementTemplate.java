/*
 * Shows an agreement row inside a preview tile: an optional left label, a checkbox and an optional
 * right label laid out left to right. All of them are centred vertically in a content view as tall
 * as the tallest child. The checkbox and the container's hasAgreed flag are kept in step both
 * ways: ticking the box sets the flag, and a hasAgreed change from the container is read back into
 * the box. No coloured bar is drawn above the row.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alsator.p865.valueObjects.ContainerAgreement;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;

public class ContainerPreviewAgreementTemplate
        extends ContainerPreviewBaseTemplate
        implements CompoundButton.OnCheckedChangeListener {

    private ContainerAgreement _agreementContainer;

    private CheckBox _checkboxAgreement;

    public ContainerPreviewAgreementTemplate (ContainerBase container, Context context) {

        super(container, context);
    }

    @Override
    protected void initialize (Object object) {

        super.initialize(object);

        _agreementContainer = (ContainerAgreement) object;
    }

    @Override
    protected void updateState () {

        super.updateState();

        // The listener is detached while the box is set from the container, so this programmatic
        // change does not trigger onCheckedChanged and write the same value back through
        // setHasAgreed.
        _checkboxAgreement.setOnCheckedChangeListener(null);
        _checkboxAgreement.setChecked(_agreementContainer.getHasAgreed());
        _checkboxAgreement.setOnCheckedChangeListener(this);
    }

    @Override
    public void load () {

        super.load();

        updateState();
    }

    @Override
    protected void loadView () {

        super.loadView();

        // Running horizontal position. The row starts two default margins in, and each element
        // starts one margin after the previous element's right edge.
        int x = Styles.marginDefault() * 2;

        // A null or empty left text adds no label and leaves x unchanged, so the checkbox starts
        // at the row's left inset.
        if((_agreementContainer.getTextLeft() != null)
                && (_agreementContainer.getTextLeft().length() > 0)) {

            TextView label = baseTemplateCreateLabelHTML(_viewContent, _agreementContainer.getTextLeft());

            CustomView.Rect frameLabel = CustomView.Rect.fromLayoutParams(label.getLayoutParams());
            frameLabel.origin.x = x;
            label.setLayoutParams(
                    frameLabel.toLayoutParams()
            );

            x = frameLabel.right();
            x += Styles.marginDefault();
        }

        _checkboxAgreement = new CheckBox(getContext());
        _viewContent.addView(_checkboxAgreement);
        _checkboxAgreement.setOnCheckedChangeListener(this);

        // Measured with no width limit, so the checkbox takes its natural size.
        CustomView.Size size = customViewMeasureViewWithMaxWidth(_checkboxAgreement, Integer.MAX_VALUE);

        CustomView.Rect frameCheckbox = new CustomView.Rect();
        frameCheckbox.size = size;
        frameCheckbox.origin.x = x;
        _checkboxAgreement.setLayoutParams(frameCheckbox.toLayoutParams());

        x = frameCheckbox.right();
        x += Styles.marginDefault();

        // A null or empty right text adds nothing, leaving the checkbox as the last element.
        if((_agreementContainer.getTextRight() != null)
                && (_agreementContainer.getTextRight().length() > 0)) {

            TextView label = baseTemplateCreateLabelHTML(_viewContent, _agreementContainer.getTextRight());

            CustomView.Rect frameLabel = CustomView.Rect.fromLayoutParams(label.getLayoutParams());
            frameLabel.origin.x = x;
            label.setLayoutParams(
                    frameLabel.toLayoutParams()
            );
        }

        // Row height restarts at zero and becomes the largest layout height among the content
        // view's children.
        CustomView.Rect frameViewContent = _viewContent.getFrame();
        frameViewContent.size.height = 0;

        int i;
        for(i = 0; i < _viewContent.getChildCount(); i++) {

            frameViewContent.size.height = Math.max(
                    frameViewContent.size.height,
                    _viewContent.getChildAt(i).getLayoutParams().height
            );
        }

        for(i = 0; i < _viewContent.getChildCount(); i++) {

            View view = _viewContent.getChildAt(i);

            CustomView.Rect frameView = CustomView.Rect.fromLayoutParams(view.getLayoutParams());
            // Centres each child vertically. In a 40-pixel row, a 24-pixel child gets y = (40 -
            // 24) / 2 = 8; integer division drops an odd remainder.
            frameView.origin.y = (frameViewContent.height() - frameView.height()) / 2;
            view.setLayoutParams(frameView.toLayoutParams());
        }

        _viewContent.setFrame(frameViewContent);

        CustomView.Rect frameView = getFrame();
        // The template's own height is set to end at the content view's bottom edge.
        frameView.size.height = _viewContent.getFrame().bottom();
        setFrame(frameView);
    }

    @Override
    protected boolean previewBaseTemplateHasColoredBar () {

        return (false);
    }

    @Override
    public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {

        // Only this row's checkbox updates the container's agreement flag.
        if(buttonView == _checkboxAgreement) {

            _agreementContainer.setHasAgreed(isChecked);
        }
    }

    @Override
    public void propertyChange (PropertyChangeEvent event) {

        super.propertyChange(event);

        if((event.getSource() == _agreementContainer)
                && event.getPropertyName().equals("hasAgreed")) {

            updateState();
        }
    }
}
