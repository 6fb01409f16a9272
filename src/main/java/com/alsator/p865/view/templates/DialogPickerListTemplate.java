/*
 * Shows a picker dialog. Each DialogPickerListItem gets a full-width button, and a Cancel button
 * follows; all are stacked in a container pinned to the bottom of the template. initialize must
 * run before loadView, because it creates the _buttons list that addButtonWithTextAndIcon fills.
 * Cancel sets the model to StateCancelled. An item button selects the item at the same position
 * and sets StateSaved.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.DialogBase;
import com.alsator.p865.valueObjects.DialogPickerList;
import com.alsator.p865.valueObjects.DialogPickerListItem;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.CustomView.Rect;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.util.ArrayList;

public class DialogPickerListTemplate extends DialogBaseTemplate {

    private DialogPickerList _listDialog;

    // Inner data
    private ArrayList<CustomButton> _buttons;

    // Auto refs
    private CustomView _viewButtons;
    private CustomButton _buttonCancel;

    public DialogPickerListTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    /*
     *
     * If any class extends this view, it is supposed to override
     * initialize method and then call super.initialize first
     * with its view model.
     *
     */

    @Override
    protected void initialize(Object data) {
        super.initialize(data);

        // View specifics
        _listDialog = (DialogPickerList) data;

        // Inner data
        _buttons = new ArrayList<>();
    }

    /*
     *
     *
     * Inner view controls
     *
     *
     */

    /*
     *
     * Children views override this method, and then
     * call super.buttonClicked with the clicked button or other
     * view
     *
     */

    @Override
    protected void buttonClicked(View button) {
        super.buttonClicked(button);

        // Custom controls
        if (button == _buttonCancel) {
            _listDialog.setState(DialogBase.StateCancelled);
        } else if (_buttons.contains(button)){
            // Answer
            int index = _buttons.indexOf(button);
            _listDialog.setSelectedItem(_listDialog.getItems().get(index));
            _listDialog.setState(DialogBase.StateSaved);
        }
    }

    /*
     *
     * Loads the view from code
     *
     */

    @Override
    protected void loadView() {
        super.loadView();

        _viewButtons = new CustomView(getContext());
        addView(_viewButtons);
        // The container is inset by the default margin on both sides; its height and y stay 0
        // until adjusted below.
        _viewButtons.setFrame(new Rect(Styles.marginDefault(), 0, getBounds().width() - Styles.marginDefault() * 2, 0));

        // Buttons
        for (DialogPickerListItem item : _listDialog.getItems()){
            addButtonWithTextAndIcon(item.getName(), item.getImageResIdIcon());
        }

        // Last one is cancel
        _buttonCancel = addButtonWithTextAndIcon(getContext().getResources().getString(R.string.Cancel), 0);
        // Shifts Cancel by marginDefault − marginSeparator, so its gap above is marginDefault
        // instead of the usual separator.
        _buttonCancel.setFrame(_buttonCancel.getFrame().offset(new CustomView.Point(0, - Styles.marginSeparator() + Styles.marginDefault())));

        // Adjust height and vertical offset
        Rect frame = _viewButtons.getFrame();
        frame.size.height = _buttonCancel.getFrame().bottom();
        frame.size.height += Styles.marginDefault();
        // Pins the container's bottom to the template's bottom. With h 100, separator 10, margin
        // 20 and two items, the items sit at y 110 and 220 and Cancel at 340, giving a height of
        // 440 + 20 = 460.
        frame.origin.y = getBounds().height() - frame.height();
        _viewButtons.setFrame(frame);
    }

    private CustomButton addButtonWithTextAndIcon(String text, int iconResId){
        CustomButton button = baseViewCreateButtonWithText(text);
        _viewButtons.addView(button);
        _buttons.add(button);
        button.setFrame(
                new Rect(
                        0,
                        ((_viewButtons.getChildCount() * (button.getFrame().height() + Styles.marginSeparator()))),
                        _viewButtons.getBounds().width(),
                        button.getFrame().height()
                )
        );
        button.setBackgroundColor(Styles.colorButtons());
        button.getTextLabel().setTextColor(Styles.colorBackgroundDefault());
        button.getTextLabel().setTypeface(Styles.fontDefault());
        button.getTextLabel().setPadding(Styles.marginDefault(), 0, Styles.marginDefault(), 0);
        // Multi-line text lets long item names wrap within the padded width.
        button.getTextLabel().setSingleLine(false);
        button.getTextLabel().setGravity(Gravity.CENTER);
        // The icon is set only for positive resource ids; Cancel passes 0, so it has none.
        if (iconResId > 0) {
            button.setIconImage(iconResId);
        }
        return (button);
    }
}
