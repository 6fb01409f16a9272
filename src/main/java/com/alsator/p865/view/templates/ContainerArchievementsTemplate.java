/*
 * Builds an achievements screen with two tabs: a two-column grid of the user's game badges, and a
 * leaderboard with the current user in the middle, up to three better-ranked users above and up to
 * three worse-ranked users below. loadView creates both tabs and both content views up front.
 * Selecting a tab switches which view is visible and reruns the layout, which places that view
 * and, the first time the leaderboard is shown, slides its entries in. Tapping a leaderboard entry
 * finds that user by id and passes it to the container's select command.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.valueObjects.ContainerArchievements;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.valueObjects.GameResult;
import com.alsator.p865.view.controls.CustomImageView;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.FrameAnimation;
import com.alsator.p865.view.controls.GameBadgeView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.io.File;

public class ContainerArchievementsTemplate extends ContainerBaseTabsTemplate {

    private ContainerArchievements _archievementsContainer;
    private TextView _buttonTabBadges;
    private TextView _buttonTabLeaderboard;
    private CustomView _viewBadges;
    /**
     * Set once the leaderboard slide-in has played and cleared only in initialize, so the
     * animation runs at most once per template.
     */
    private boolean _didAnimateLeaderboard;
    private CustomView _viewLeaderboard;

    public ContainerArchievementsTemplate(ContainerBase ValueObject, Context context) {
        super(ValueObject, context);
    }

    @Override
    protected void initialize(Object ValueObject) {
        super.initialize(ValueObject);
        _archievementsContainer = (ContainerArchievements) ValueObject;
        _didAnimateLeaderboard = false;
    }

    @Override
    protected void buttonClicked(View button) {
        super.buttonClicked(button);

        // Only views added straight to the leaderboard pass this check, and createUserView stores
        // the user id in each one's tag.
        if (_viewLeaderboard.getSubviews().contains(button)) {
            int userId = (Integer) button.getTag();
            ContainerUser userSelected = null;

            // The better list is searched first, so if an id appears in both lists the
            // better-ranked entry wins; a null list is skipped.
            if (_archievementsContainer.getUsersBetter() != null) {
                for (ContainerUser user : _archievementsContainer.getUsersBetter()) {
                    if (user.getUserId() == userId) {
                        userSelected = user;
                        break;
                    }
                }
            }

            if (userSelected == null && _archievementsContainer.getUsersWorse() != null) {
                for (ContainerUser user : _archievementsContainer.getUsersWorse()) {
                    if (user.getUserId() == userId) {
                        userSelected = user;
                        break;
                    }
                }
            }

            // The command runs only if a user was found and the command accepts that user.
            if (userSelected != null && _archievementsContainer.getCommandSelect().canExecute(userSelected)) {
                _archievementsContainer.getCommandSelect().execute(userSelected);
            }
        }
    }

    private void showLeaderboardAnimations() {
        // Runs only while the leaderboard tab is selected, and only once.
        if (_buttonTabLeaderboard.isSelected() && !_didAnimateLeaderboard) {

            _didAnimateLeaderboard = true;

            // Starts at 1 to skip child 0, the current user's view, which stays in place. Each
            // other child starts one template height lower and slides up to its laid-out frame,
            // one after another: child 1 starts after 700 ms, child 2 after 1400 ms, each taking
            // 700 ms.
            for (int index = 1; index < _viewLeaderboard.getChildCount(); index++) {
                View view = _viewLeaderboard.getChildAt(index);

                Rect frameEnd = Rect.fromLayoutParams(view.getLayoutParams());
                Rect frameStart = frameEnd.offset(0, getBounds().size.height);

                // Moves the view to its start frame first; the animation then carries it to
                // frameEnd.
                view.setLayoutParams(frameStart.toLayoutParams());

                FrameAnimation framesAnimation = new FrameAnimation(view, frameStart, frameEnd);
                framesAnimation.setDuration(700);
                framesAnimation.setStartOffset(index * 700);
                framesAnimation.setInterpolator(new OvershootInterpolator());

                view.startAnimation(framesAnimation);
            }
        }
    }

    @Override
    protected void loadView() {
        super.loadView();

        // Tabs are added in this order, badges first.
        _buttonTabBadges = baseTabsTemplateAddTabWithTitle(getContext().getResources().getString(R.string.ArchievementsTabBadges));
        _buttonTabLeaderboard = baseTabsTemplateAddTabWithTitle(getContext().getResources().getString(R.string.ArchievementsTabLeaderboard));

        loadViewBadges();
        loadViewLeaderboard();
    }

    private void loadViewBadges() {
        _viewBadges = new CustomView(getContext());
        _viewContent.addView(_viewBadges);
        // Full content width with zero height; the height is set once the badges are placed.
        _viewBadges.setFrame(new Rect(0, 0, _viewContent.getFrame().size.width, 0));

        if (_archievementsContainer.getUser().getGameResults() != null) {
            for (int index = 0; index < _archievementsContainer.getUser().getGameResults().size(); index++) {
                GameResult result = _archievementsContainer.getUser().getGameResults().get(index);
                GameBadgeView viewBadge = new GameBadgeView(getContext(), result.getGame());
                _viewBadges.addView(viewBadge);

                Rect frameViewBadge = viewBadge.getFrame();
                // Badges go in rows of two, with the row taken from index / 2. Odd indexes start
                // half a margin right of the centre and even ones are shifted one width plus
                // margin to the left. Example: width 320, margin 10, badge 100×120 gives x 165 for
                // odd indexes and 55 for even ones, a 10 px gap centred on 160; index 3 sits at y
                // 130.
                frameViewBadge.origin.y = (index / 2) * (frameViewBadge.size.height + Styles.marginDefault());
                frameViewBadge.origin.x = (_viewBadges.getBounds().size.width + Styles.marginDefault()) / 2;

                if (index % 2 == 0) {
                    frameViewBadge.origin.x -= frameViewBadge.size.width + Styles.marginDefault();
                }

                viewBadge.setFrame(frameViewBadge);
                viewBadge.setBadge(result.getBadge());
            }
        }

        Rect frameViewBadges = _viewBadges.getFrame();
        // The last badge is in the bottom row, so its bottom is the grid height; with no badges
        // only the margin remains.
        frameViewBadges.size.height = _viewBadges.getChildCount() > 0 ? ((CustomView)_viewBadges.getChildAt(_viewBadges.getChildCount() - 1)).getFrame().bottom() : 0;
        frameViewBadges.size.height += Styles.marginDefault();
        _viewBadges.setFrame(frameViewBadges);
    }

    private void loadViewLeaderboard() {
        _viewLeaderboard = new CustomView(getContext());
        _viewContent.addView(_viewLeaderboard);
        _viewLeaderboard.setFrame(new Rect(0, 0, _viewContent.getFrame().size.width, 0));

        CustomView viewUserCurrent = createUserView(_archievementsContainer.getUser());
        // The leaderboard still has zero height here, so the current user is centred on y 0 and
        // its top is negative; the offset pass below moves everything back into view.
        viewUserCurrent.setCenter(new Point(_viewLeaderboard.getBounds().size.width / 2, _viewLeaderboard.getBounds().size.height / 2));

        if (_archievementsContainer.getUsersBetter() != null) {
            for (int index = 0; index < _archievementsContainer.getUsersBetter().size(); index++) {
                ContainerUser user = _archievementsContainer.getUsersBetter().get(index);
                CustomView viewUser = createUserView(user);

                // Better users are placed above the current user: index 0 at the left quarter,
                // half its height above its top; index 1 at the right quarter, one height above;
                // index 2 centred, one and a half heights above. Example: current user 80 high
                // with top −40 gives centre y −80, −120 and −160. Any further users are created
                // but hidden.
                switch (index) {
                case 0: viewUser.setCenter(new Point(_viewLeaderboard.getBounds().size.width / 4, viewUserCurrent.getFrame().top() - viewUserCurrent.getFrame().size.height / 2)); break;
                case 1: viewUser.setCenter(new Point((_viewLeaderboard.getBounds().size.width / 4) * 3, viewUserCurrent.getFrame().top() - viewUserCurrent.getFrame().size.height)); break;
                case 2: viewUser.setCenter(new Point(_viewLeaderboard.getBounds().size.width / 2, (int)(viewUserCurrent.getFrame().top() - (viewUserCurrent.getFrame().size.height * 1.5)))); break;
                default: viewUser.setVisibility(View.GONE); break;
                }
            }
        }

        if (_archievementsContainer.getUsersWorse() != null) {
            for (int index = 0; index < _archievementsContainer.getUsersWorse().size(); index++) {
                ContainerUser user = _archievementsContainer.getUsersWorse().get(index);
                CustomView viewUser = createUserView(user);

                switch (index) {
                // Worse users mirror the better ones, below the current user's bottom.
                case 0: viewUser.setCenter(new Point(_viewLeaderboard.getBounds().size.width / 4, viewUserCurrent.getFrame().bottom() + viewUserCurrent.getFrame().size.height / 2)); break;
                case 1: viewUser.setCenter(new Point((_viewLeaderboard.getBounds().size.width / 4) * 3, viewUserCurrent.getFrame().bottom() + viewUserCurrent.getFrame().size.height)); break;
                case 2: viewUser.setCenter(new Point(_viewLeaderboard.getBounds().size.width / 2, (int)(viewUserCurrent.getFrame().bottom() + (viewUserCurrent.getFrame().size.height * 1.5)))); break;
                default: viewUser.setVisibility(View.GONE); break;
                }
            }
        }

        // Both bounds start at 0, so the extent always includes the leaderboard's own origin;
        // every subview is counted, hidden ones too.
        int top = 0;
        int bottom = 0;

        for (View view : _viewLeaderboard.getSubviews()) {
            Rect frame = ((CustomView)view).getFrame();

            top = Math.min(top, frame.top());
            bottom = Math.max(bottom, frame.bottom());
        }

        // When views reach above 0, all of them are moved down by −top and the bottom grows by the
        // same amount. Example: top −200 and bottom 160 give bottom 360 after a 200 px shift.
        if (top < 0) {
            bottom -= top;

            for (View view : _viewLeaderboard.getSubviews()) {
                CustomView viewCustom = (CustomView)view;
                viewCustom.setFrame(viewCustom.getFrame().offset(0, -top));
            }
        }

        Rect frameLeaderboard = _viewLeaderboard.getFrame();
        frameLeaderboard.size.height = bottom;
        frameLeaderboard.size.height += Styles.marginDefault();
        _viewLeaderboard.setFrame(frameLeaderboard);

        int color = Color.rgb(157, 157, 157);
        Typeface font = Styles.fontMedium();
        float fontSize = Styles.fontSize2();

        // Child 0 of the user view is its photo, the first view createUserView adds.
        Rect frameIcon = Rect.fromLayoutParams(viewUserCurrent.getChildAt(0).getLayoutParams());

        // The rank label goes left of the photo and the points label right of it, each centred
        // vertically on the photo; exactly one point uses the singular string.
        TextView labelRank = createLabelWithParentView(viewUserCurrent, String.format(getContext().getString(R.string.ArchievementsRank), _archievementsContainer.getUser().getGameRanking()), font, fontSize, color);
        Rect frameLabelRank = Rect.fromLayoutParams(labelRank.getLayoutParams());
        frameLabelRank.origin.x = frameIcon.left() - frameLabelRank.size.width - Styles.marginDefault();
        frameLabelRank.origin.y = frameIcon.top() + (frameIcon.size.height - frameLabelRank.size.height) / 2;
        labelRank.setLayoutParams(frameLabelRank.toLayoutParams());

        TextView labelPoints = createLabelWithParentView(viewUserCurrent, _archievementsContainer.getUser().getGamePoints() == 1 ? getContext().getString(R.string.ArchievementsPoint) : String.format(getContext().getString(R.string.ArchievementsPoints), _archievementsContainer.getUser().getGamePoints()), font, fontSize, color);
        Rect frameLabelPoints = Rect.fromLayoutParams(labelPoints.getLayoutParams());
        frameLabelPoints.origin.x = frameIcon.right() + Styles.marginDefault();
        frameLabelPoints.origin.y = frameIcon.top() + (frameIcon.size.height - frameLabelPoints.size.height) / 2;
        labelPoints.setLayoutParams(frameLabelPoints.toLayoutParams());

        ((ViewGroup) viewUserCurrent.getParent()).setClipChildren(false);
        // Both labels lie outside the current user's bounds, so clipping is turned off here and on
        // its parent so they still draw.
        viewUserCurrent.setClipChildren(false);
    }

    /**
     * Adds the view to the leaderboard before anything else, so the first call's view becomes
     * child 0. The photo is sized to the intrinsic size of the layer icon and loaded from the
     * user's photo path if that file exists, otherwise the default icon is used. The view is as
     * wide as the wider of photo and title, both centred, with the title below the photo.
     */
    private CustomView createUserView(ContainerUser user) {
        CustomView viewUser = new CustomView(getContext());

        _viewLeaderboard.addView(viewUser);
        viewUser.setTag(user.getUserId());
        viewUser.setOnClickListener(this);

        Drawable image = getResources().getDrawable(R.drawable.icon_layer_blue);

        CustomImageView imageViewPhoto = new CustomImageView(getContext());
        viewUser.addView(imageViewPhoto);
        Rect framePhoto = new Rect(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        imageViewPhoto.setLayoutParams(framePhoto.toLayoutParams());

        imageViewPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Photo and title are not clickable, so taps go to the user view, which carries the tag
        // and listener.
        imageViewPhoto.setClickable(false);
        imageViewPhoto.setFocusable(false);

        File file = null;

        if (user.getPhoto() != null && user.getPhoto().getValue() != null) {
            file = new File(user.getPhoto().getValue());
        }

        if (file != null && file.exists()) {
            // The bitmap is read at the photo frame's size.
            imageViewPhoto.setImageBitmap(Styles.getBitmapFromFile(file, Rect.fromLayoutParams(imageViewPhoto.getLayoutParams()).size));
        } else {
            imageViewPhoto.setImageResource(R.drawable.icon_user_default);
        }

        int color;
        Typeface font;
        float fontSize;

        // Reference comparison: only the container's own user object gets black, larger text.
        if (user == _archievementsContainer.getUser()) {
            color = Color.BLACK;
            font = Styles.fontName1();
            fontSize = Styles.fontSizeDefault();
        } else {
            color = Color.rgb(157, 157, 157);
            font = Styles.fontName3();
            fontSize = Styles.fontSize4();
        }

        TextView label = createLabelWithParentView(viewUser, user.getTitle(), font, fontSize, color);
        Rect frameLabel = Rect.fromLayoutParams(label.getLayoutParams());

        Rect frameViewUser = new Rect(0, 0, Math.max(framePhoto.size.width, frameLabel.size.width), 0);

        framePhoto.origin.x = (frameViewUser.size.width - framePhoto.size.width) / 2;
        framePhoto.origin.y = 0;
        imageViewPhoto.setLayoutParams(framePhoto.toLayoutParams());

        frameLabel.origin.x = (frameViewUser.size.width - frameLabel.size.width) / 2;
        frameLabel.origin.y = framePhoto.bottom();
        label.setLayoutParams(frameLabel.toLayoutParams());

        frameViewUser.size.height = frameLabel.bottom();
        viewUser.setFrame(frameViewUser);

        return viewUser;
    }

    /**
     * Adds a single-line label to parentView, sized in pixels, with its frame at the origin;
     * callers place it afterwards.
     */
    private TextView createLabelWithParentView(CustomView parentView, String text, Typeface font, float fontSize, int color) {
        TextView label = new TextView(getContext());
        parentView.addView(label);

        label.setClickable(false);
        label.setFocusable(false);

        label.setSingleLine();
        label.setTextColor(color);
        label.setTypeface(font);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        label.setText(text);

        // Width and height come from two separate measurements; the width is then capped at half
        // the template width.
        Rect frameLabel = new Rect(0, 0, customViewMeasureViewWithMaxWidth(label, getBounds().size.width / 2).width, customViewMeasureViewWithMaxWidth(label, 0).height);

        if (frameLabel.size.width > getBounds().size.width / 2) {
            frameLabel.size.width = getBounds().size.width / 2;
        }

        label.setLayoutParams(frameLabel.toLayoutParams());
        return label;
    }

    @Override
    protected void baseTabsTemplateUpdateLayout() {
        super.baseTabsTemplateUpdateLayout();

        CustomView viewContent = null;

        // Either tab button may still be null here, before loadView has assigned it.
        if (_buttonTabBadges != null && _buttonTabBadges.isSelected()) {
            viewContent = _viewBadges;
        } else if (_buttonTabLeaderboard != null && _buttonTabLeaderboard.isSelected()) {
            viewContent = _viewLeaderboard;
        }

        if (viewContent != null) {
            // Places the visible content view one margin below the top, keeping its x, however
            // often the layout runs.
            viewContent.setFrame(viewContent.getBounds().offset(viewContent.getFrame().origin.x, Styles.marginDefault()));

            Rect frameScroll = Rect.fromLayoutParams(_viewScroll.getLayoutParams());

            // A view shorter than the scroll area is centred in it vertically. Example: scroll
            // height 600 and content bottom 400 put its centre at y 300.
            if (frameScroll.size.height > viewContent.getFrame().bottom()) {
                viewContent.setCenter(new Point(viewContent.getCenter().x, frameScroll.size.height / 2));
            }

            // Called on every layout; the method itself checks the tab and the once-only flag.
            showLeaderboardAnimations();
        }
    }

    @Override
    protected void baseTabsTemplateTabSelected(TextView button) {
        super.baseTabsTemplateTabSelected(button);

        // Visibility is switched before the layout runs, so the layout works on the view now
        // shown.
        _viewBadges.setVisibility(_buttonTabBadges.isSelected() ? View.VISIBLE : View.GONE);
        _viewLeaderboard.setVisibility(_buttonTabLeaderboard.isSelected() ? View.VISIBLE : View.GONE);

        baseTabsTemplateUpdateLayout();
    }

    @Override
    protected void baseTemplateSetNavigationTitle() {
        _barNavigationLabelTitle.setText(R.string.ArchievementsNavigationTitle);
    }
}
