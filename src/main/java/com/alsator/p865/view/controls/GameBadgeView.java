/*
 * A badge tile showing an image above a two-line centred caption. The game comes from the
 * construction tag and the badge level is set later. Construction runs initialize, which stores
 * the game and sets no badge, then loadView, which builds and sizes the subviews and sets the
 * frame; afterwards the two-argument constructor sets the scale to 1. setBadge leads to
 * updateState, which builds a drawable name and a caption and looks the drawable up by name. show
 * reapplies the stored scale.
 */
package com.alsator.p865.view.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.globals.Games;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

public class GameBadgeView extends CustomView
{

    /**
     * Set by initialize by casting the tag, so the tag must be a Games.games value or null.
     */
    private Games.games _game;
    private Games.badges _badge;
    private ImageView _viewImage;
    private TextView _labelText;

    public GameBadgeView(Context context)
    {
        // The super constructor passes a null tag to initialize here, and _scale keeps the Java
        // default of 0f.
        super(context);
    }

    public GameBadgeView(Context context, Object tag)
    {
        super(context, tag);
        // Runs only after the super constructor has finished every load hook.
        _scale = 1f;
    }

    @Override
    protected void initialize(Object tag)
    {
        super.initialize(tag);

        _game = (Games.games) tag;
        _badge = Games.badges.BadgeNone;
    }

    /**
     * The drawable name is the base name plus a suffix from _0 to _3 for the badge level. For
     * example, GameCodebreaker with BadgeSilver gives "badge_qrcode_2" and a caption of the game
     * name, a newline, then the silver string. BadgeNone clears the caption.
     */
    private void updateState()
    {
        String imageName = null;
        String labelIndicator = null;

        // Name and caption settings
        switch (_game)
        {
            case GameWhitePaperReader:
                imageName = "badge_bookworm";
                labelIndicator = getContext().getString(R.string.GamesNameWhitePaperReader);
                break;

            case GameAttentInPolls:
                imageName = "badge_pollattender";
                labelIndicator = getContext().getString(R.string.GamesNameAttendInPolls);
                break;

            case GameDiscoverBeacons:
                imageName = "badge_beacondiscoverer";
                labelIndicator = getContext().getString(R.string.GamesNameDiscoverBeacons);
                break;

            case GameShareContent:
                imageName = "badge_socialsharer";
                labelIndicator = getContext().getString(R.string.GamesNameShareContent);
                break;

            case GameCodebreaker:
                imageName = "badge_qrcode";
                labelIndicator = getContext().getString(R.string.GamesNameCodebreaker);
                break;

            default:
                break;
        }

        // Choices of attributes
        switch (_badge)
        {
            case BadgeNone:
                imageName = imageName + "_0";
                labelIndicator = null;
                break;

            case BadgeBronze:
                imageName = imageName + "_1";
                labelIndicator = labelIndicator + String.format("\n%s", getContext().getString(R.string
                        .GamesBadgeBronze));
                break;

            case BadgeSilver:
                imageName = imageName + "_2";
                labelIndicator = labelIndicator + String.format("\n%s", getContext().getString(R.string
                        .GamesBadgeSilver));
                break;

            case BadgeGold:
                imageName = imageName + "_3";
                labelIndicator = labelIndicator + String.format("\n%s", getContext().getString(R.string
                        .GamesBadgeGold));
                break;

            default:
                break;
        }

        // Apply state to view
        int imageId = getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
        _viewImage.setImageResource(imageId);
        _labelText.setText(labelIndicator);
    }

    private float _scale;

    public void scaleWithFactor(float scale)
    {
        _scale = scale;

        // The pivot is the view's top-left corner. The scale runs from 1 each time, so a new call
        // replaces the last scale rather than multiplying it.
        ScaleAnimation scaleAnim = new ScaleAnimation(1f, _scale, 1f, _scale, Animation.RELATIVE_TO_SELF, 0f,
                Animation
                        .RELATIVE_TO_SELF, 0f);
        // A zero duration with fillAfter applies the scale at once and keeps it after the
        // animation ends.
        scaleAnim.setFillAfter(true);
        scaleAnim.setDuration(0);
        startAnimation(scaleAnim);
    }

    @Override
    public void show()
    {
        super.show();

        scaleWithFactor(_scale);
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        // The badge is 140dp wide. Its height is worked out below from the image and the caption.
        Rect frameSelf = new Rect(0, 0, Styles.ConvertDPToPX(140.0F), 0);
        setClickable(false);

        // Image badge view
        Rect frameImage = new Rect(0, 0, frameSelf.width(), frameSelf.width());
        _viewImage = new ImageView(getContext());
        addView(_viewImage);
        _viewImage.setLayoutParams(frameImage.toLayoutParams());

        // Text view
        _labelText = new TextView(getContext());
        addView(_labelText);
        _labelText.setLines(2);
        _labelText.setTextColor(Color.BLACK);
        _labelText.setTypeface(Styles.fontName1());
        _labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
        _labelText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Two sample lines are measured to get the caption height for two lines at this font and
        // width, and the text is then cleared.
        _labelText.setText("Measure\nMeasure");
        int heightText = customViewMeasureViewWithMaxWidth(_labelText, frameSelf.width()).height;
        _labelText.setText(null);
        // The caption sits below the image with the default margin between them.
        Rect frameText = new Rect(0, frameImage.bottom() + Styles.marginDefault(), frameSelf.width(),
                heightText);
        _labelText.setLayoutParams(frameText.toLayoutParams());

        // The badge ends at the caption's bottom. Being the first frame, this setFrame also calls
        // customViewUpdateLayout.
        frameSelf.size.height = frameText.bottom();
        setFrame(frameSelf);
    }

    public void setBadge(Games.badges value)
    {
        _badge = value;
        updateState();
    }

    public ImageView getViewImage()
    {
        return _viewImage;
    }

    public TextView getLabelText()
    {
        return _labelText;
    }
}
