package com.alsator.p865.view.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alsator.p865.view.styles.Styles;

import java.util.ArrayList;

public class CustomTextField extends EditText {
    // Private member variables
    private ArrayList<TextWatcher> _watchers;

    //region Construction overrides
    public CustomTextField(Context context) {
        // Text watchers are tracked because setInputType can re-fire listeners on the text.
        super(context);

        // Create array to hold text watchers (so they can
        // be removed and re-applied in setInputType)
        _watchers = new ArrayList<>();

        // Set default layout parameters
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Styles.heightDefault1()));

        // Remove gray edit text background (and set background color as required)
        setBackgroundColor(Color.TRANSPARENT);
        // Called while _watchers exists, since the override below walks that list.
        setInputType(InputType.TYPE_CLASS_TEXT);
        setTextColor(Styles.colorTextDefault());
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(Styles.marginDefault(), 0, Styles.marginDefault(), 0);

        // Create a bordered background
        GradientDrawable gradient = new GradientDrawable();
        gradient.setStroke(Styles.ConvertDPToPX(1), Color.LTGRAY);
        gradient.setColor(Styles.colorBackgroundDefault());
        this.setBackgroundDrawable(gradient);
    }
    //endregion

    //region Private methods
    private void updateState() {
        if (isEnabled()) {
            setTextColor(Styles.colorTextDefault());
        } else {
            // Disabled fields are shown with a fixed mid-grey text.
            setTextColor(Color.rgb(150, 150, 150));
        }
    }
    //endregion

    //region Standard view overrides
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        _watchers.add(watcher);
    }
    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        _watchers.remove(watcher);
    }
    @Override
    public void setInputType(int type) {
        // Remove all text watchers
        ArrayList<TextWatcher> watchers = new ArrayList<>(_watchers);
        for (TextWatcher watcher : watchers) {
            removeTextChangedListener(watcher);
        }

        // Call base
        super.setInputType(type);

        // Re-add text watchers
        for (TextWatcher watcher : watchers) {
            // Re-adding puts each watcher back in _watchers in its original order.
            addTextChangedListener(watcher);
        }
    }
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateState();
    }
    //endregion
}
