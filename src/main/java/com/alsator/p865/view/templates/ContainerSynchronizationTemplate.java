/*
 * Shows a waiting screen with a looping video, a "please wait" label and a hidden progress label,
 * without a tab bar. loadView creates the video at 1 by 1 pixel and the labels at full content
 * width, and the video's prepared callback sizes the video to 100 dp, centres it and moves the
 * text label just below it. load rewinds and starts playback each time the screen is shown and
 * unload stops it. Changes to either progress count trigger updateState.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.beans.PropertyChangeEvent;

public class ContainerSynchronizationTemplate extends ContainerBaseTemplate {

    private VideoView _viewVideo;
    private TextView _labelText;
    private TextView _labelProgress;

    public ContainerSynchronizationTemplate(ContainerBase containerForTemplate, Context context) {
        super(containerForTemplate, context);
    }

    protected void initialize(Object containerForTemplate) {
        super.initialize(containerForTemplate);
    }

    protected void updateState() {
        super.updateState();
    }

    public void load() {
        super.load();

        // Rewinding before starting makes every load play the video from its beginning.
        _viewVideo.seekTo(0);
        _viewVideo.start();

        updateState();
    }

    public void unload() {
        super.unload();

        _viewVideo.stopPlayback();
    }

    @Override
    protected void loadView() {
        super.loadView();

        // Video
        Uri uriVideo = Uri.parse("android.resource://" + getContext().getPackageName() + "/2131099649");
        _viewVideo = new VideoView(getContext());
        _viewContent.addView(_viewVideo);
        // A 1 by 1 placeholder keeps the view in the layout until the video is prepared and can be
        // given its real frame.
        _viewVideo.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        _viewVideo.setVideoURI(uriVideo);
        _viewVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);

                CustomView.Rect frameVideo = CustomView.Rect.fromLayoutParams(_viewVideo.getLayoutParams());
                frameVideo.size.width = Styles.ConvertDPToPX(100);
                frameVideo.size.height = Styles.ConvertDPToPX(100);
                // Centred in the content view: with a content width of 400 px and a video width of
                // 200 px, x becomes 100, and y is worked out the same way from the heights.
                frameVideo.origin.x = (_viewContent.getBounds().size.width - frameVideo.size.width) / 2;
                frameVideo.origin.y = (_viewContent.getBounds().size.height - frameVideo.size.height) / 2;
                _viewVideo.setLayoutParams(frameVideo.toLayoutParams());

                CustomView.Rect frameText = CustomView.Rect.fromLayoutParams(_labelText.getLayoutParams());
                frameText.origin.x = (_viewContent.getBounds().size.width - frameText.size.width) / 2;
                // The text sits directly below the video, centred horizontally on its own width.
                frameText.origin.y = frameVideo.bottom();
                _labelText.setLayoutParams(frameText.toLayoutParams());
            }

        });

        _labelText = createLabelWithText(R.string.SynchronizationPleaseWait);
        _labelProgress = createLabelWithText(" ");
        // The progress label is created and laid out but stays hidden.
        _labelProgress.setVisibility(View.GONE);
    }

    /**
     * Resolves the string resource and hands the text to the String overload, so both build labels
     * the same way.
     */
    private TextView createLabelWithText(int resourceString) {
        return createLabelWithText(getContext().getString(resourceString));
    }

    private TextView createLabelWithText(String text) {
        TextView view = new TextView(getContext());
        _viewContent.addView(view);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Styles.color1());
        view.setTypeface(Styles.fontMedium());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSize2());
        view.setSingleLine();
        view.setText(text);

        // The frame spans the full content width at y 0; its height is measured for that width,
        // and the label holds a single centred line.
        CustomView.Rect frameText = new CustomView.Rect(0, 0, _viewContent.getBounds().width(), 0);
        frameText.size.height = customViewMeasureViewWithMaxWidth(view, frameText.width()).height;
        view.setLayoutParams(frameText.toLayoutParams());

        return view;
    }

    @Override
    protected boolean baseTemplateLoadsBarTab() {
        // The synchronization screen shows no tab bar.
        return false;
    }

    @Override
    protected void baseTemplateSetNavigationTitle() {
        _barNavigationLabelTitle.setText(R.string.SynchronizationNavigationTitle);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);

        // Update the progress if that changed
        if (evt.getPropertyName().equals("countItemsDone") || evt.getPropertyName().equals("countItemsTotal")) {
            updateState();
        }
    }
}
