package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Color;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.DialogBase;

/**
 * Base for dialogs: no tab or navigation bar, with a dark backdrop only while shown.
 */
public class DialogBaseTemplate extends ContainerBaseTemplate {

    private DialogBase _dialog;

    public DialogBaseTemplate(ContainerBase container, Context context){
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
    protected void initialize(Object data){
        super.initialize(data);

        // View specifics
        _dialog = (DialogBase) data;
    }

    /*
     *
     * Dialog animations
     *
     */

    @Override
    public void load(){
        super.load();

        // Reset the dialog itself instead the content
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void show(){
        super.show();

        // Partially transparent black background
        setBackgroundColor(Color.argb(178, 0, 0, 0));
    }

    /**
     * Hook for subclasses once the show has finished; the badge dialog starts its fades here.
     */
    public void showCompleted(boolean animated){
        // Nothing to do here
    }

    @Override
    public void hide(){
        super.hide();

        // Force transparent
        setBackgroundColor(Color.TRANSPARENT);
    }

    /*
     *
     *
     * Convenience methods
     *
     *
     */

    public long getDefaultAnimationDuration(){
        // Subclasses may override this; the badge dialog uses a longer duration.
        return (300);
    }

    @Override
    protected boolean baseTemplateLoadsBarTab() {
        return false;
    }

    @Override
    protected boolean baseTemplateLoadsBarNavigation() {
        return false;
    }

    public DialogBase getDialog() {
        return _dialog;
    }
}
