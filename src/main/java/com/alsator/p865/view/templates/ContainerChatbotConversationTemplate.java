/*
 * Shows a chatbot conversation as a scrolling transcript. Messages appear as left-hand bubbles,
 * with an optional image. Given answers appear as right-aligned filled bubbles or star rows. The
 * currently available answers appear below them as tappable options, stars or a text input bar.
 * Items added to the conversation's visible-items collection are batched by a 100 ms timer, and
 * addItems then fades each one in on a staggered schedule. updateAnswers runs after the total
 * delay, so the answer controls appear once the last item has shown. Taps on answer buttons and on
 * the send button are turned back into answer objects and passed to the conversation's answer
 * command.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerChatbotAnswerBase;
import com.alsator.p865.valueObjects.ContainerChatbotAnswerInput;
import com.alsator.p865.valueObjects.ContainerChatbotAnswerOption;
import com.alsator.p865.valueObjects.ContainerChatbotAnswerStar;
import com.alsator.p865.valueObjects.ContainerChatbotConversation;
import com.alsator.p865.valueObjects.ContainerChatbotMessage;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomTextField;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.SimplifiedAnimationListener;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;

public class ContainerChatbotConversationTemplate extends ContainerBaseTemplate {

    /**
     * The conversation model, cast from the container in initialize; it supplies the visible
     * items, the available answers and the answer command.
     */
    private ContainerChatbotConversation _conversationContainer;

    /**
     * Input bar with a text field and a send button; it stays hidden until updateAnswers meets an
     * input answer, and it moves up and down with the keyboard.
     */
    private CustomView _viewInput;
    private CustomTextField _viewInputTextField;
    private CustomView _viewInputButtonSend;

    /**
     * Transcript views in display order; the bottom of the last one is where the next item or
     * answer row is placed. A message with an image adds two views here, and a star answer with an
     * empty answer adds none.
     */
    private ArrayList<View> _viewsItems;
    /**
     * Answer controls currently on screen, kept in the same order as the non-input available
     * answers, which buttonClicked relies on to map a tapped view back to its answer.
     */
    private ArrayList<CustomView> _buttonsAnswers;
    /**
     * Items received from the collection that are waiting for the batch timer to fire.
     */
    private ArrayList<Object> _itemsToAdd;
    /**
     * Non-null only while a batch is pending; propertyChange checks it to hold back the answer
     * refresh until addItems has run.
     */
    private Handler _itemsToAddTimer;

    // --- Lifecycle ---

    public ContainerChatbotConversationTemplate (ContainerBase containerBase, Context context) {
        super(containerBase, context);
    }

    @Override
    protected void initialize (Object containerBase) {
        super.initialize(containerBase);

        // Throws ClassCastException if the container is not a ContainerChatbotConversation.
        _conversationContainer = (ContainerChatbotConversation)containerBase;
        _viewsItems = new ArrayList<View>();
        _buttonsAnswers = new ArrayList<CustomView>();
        _itemsToAdd = new ArrayList<Object>();
    }

    // --- Helpers ---

    @Override
    protected void updateState () {
        super.updateState();

        // Send is enabled only while the field holds at least one character, so an empty answer
        // can't be sent.
        _viewInputButtonSend.setEnabled(_viewInputTextField.getText() != null && _viewInputTextField.getText().length() > 0);
    }

    @Override
    protected void buttonClicked (View view) {
        super.buttonClicked(view);

        if (_buttonsAnswers.contains(view)) {
            // The button's position in _buttonsAnswers is used as the index into
            // getAvailableAnswers(), so buttons must be added in the same order as the available
            // answers. Input answers have no button, so each one before it moves the index on.
            int index = _buttonsAnswers.indexOf(view);
            // The loop bound grows along with index, so later input answers are still counted.
            // Example: answers [option A, input, option B] give buttons [A, B]. Tapping B starts
            // index at 1, the input at i = 1 raises it to 2, and the answer at 2 is option B.
            for (int i = 0; i <= index; i++) {
                if (_conversationContainer.getAvailableAnswers().get(i) instanceof ContainerChatbotAnswerInput) index++;
            }
            ContainerChatbotAnswerBase answer = _conversationContainer.getAvailableAnswers().get(index);
            // The answer is handed on only when a command exists and accepts it; otherwise the tap
            // does nothing.
            if (_conversationContainer.getCommandAnswer() != null && _conversationContainer.getCommandAnswer().canExecute(answer)) {
                _conversationContainer.getCommandAnswer().execute(answer);
            }
        }
        else if (view == _viewInputButtonSend && _conversationContainer.getAvailableAnswers() != null) {
            // Only the first input answer gets the typed text, because of the break below.
            for (ContainerChatbotAnswerBase answer : _conversationContainer.getAvailableAnswers()) {
                if (answer instanceof ContainerChatbotAnswerInput) {
                    answer.setAnswer(_viewInputTextField.getText().toString());
                    if (_conversationContainer.getCommandAnswer() != null && _conversationContainer.getCommandAnswer().canExecute(answer)) {
                        _conversationContainer.getCommandAnswer().execute(answer);
                    }
                    break;
                }
            }
        }
    }

    private void addItems (ArrayList<Object> items) {
        // Returning early here also skips the updateAnswers call at the end, so an empty batch
        // leaves the answer controls untouched.
        if (items == null || items.size() == 0) return;
        // The loop runs over a copy, so changes to the caller's list, such as _itemsToAdd, can't
        // disturb the iteration.
        items = new ArrayList<Object>(items);

        ArrayList<View> viewsToAdd = new ArrayList<View>();

        // create views for items

        for (Object item : items) {

            // determine current bottom

            int currentY = getCurrentBottom(false);
            // Recomputed for each item from the last view in _viewsItems, so every new item stacks
            // one margin below the one before it, including any image added for a message.
            currentY += Styles.marginDefault();

            // add view for each item

            if (item instanceof ContainerChatbotMessage) {
                ContainerChatbotMessage itemMessage = (ContainerChatbotMessage)item;

                // add main view

                final CustomView viewMessage = new CustomView(getContext());
                _viewContent.addView(viewMessage);
                _viewsItems.add(viewMessage);
                viewsToAdd.add(viewMessage);

                // Placed at the left margin, with the width reduced by four margins, which leaves
                // room on the right. The height is 0 until the label has been measured.
                viewMessage.setFrame(new CustomView.Rect(Styles.marginDefault(), currentY, _viewContent.getBounds().width() - Styles.marginDefault() * 4, 0));

                GradientDrawable shapeBackground = new GradientDrawable();
                shapeBackground.setCornerRadius(Styles.ConvertDPToPX(5));
                shapeBackground.setColor(Styles.colorGray());
                viewMessage.setBackgroundDrawable(shapeBackground);

                // add label for text

                final TextView labelText = new TextView(getContext());
                viewMessage.addView(labelText);

                labelText.setText(itemMessage.getText());
                labelText.setSingleLine(false);
                labelText.setTextColor(Styles.colorTextDefault());
                labelText.setTypeface(Styles.fontDefault());
                labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
                // The label is inset by one margin and measured against the bubble width minus a
                // margin on each side, so long text wraps inside the bubble.
                labelText.setLayoutParams(new CustomView.Rect(new CustomView.Point(Styles.marginDefault(), Styles.marginDefault()), customViewMeasureViewWithMaxWidth(labelText, viewMessage.getBounds().width() - Styles.marginDefault() * 2)).toLayoutParams());

                CustomView.Rect frameViewMessage = viewMessage.getFrame();
                // The bubble height becomes the label's bottom plus one margin, giving equal
                // padding above and below the text.
                frameViewMessage.size.height = CustomView.Rect.fromLayoutParams(labelText.getLayoutParams()).bottom();
                frameViewMessage.size.height += Styles.marginDefault();
                viewMessage.setFrame(frameViewMessage);

                // add image

                if (itemMessage.getImage() != null) {
                    Bitmap bitmap = Styles.getBitmapFromFile(itemMessage.getImage().getValue(), new CustomView.Size(viewMessage.getBounds().width(), 99999));
                    if (bitmap != null) {

                        // add view

                        final ImageView viewImage = new ImageView(getContext());
                        _viewContent.addView(viewImage);
                        _viewsItems.add(viewImage);
                        viewsToAdd.add(viewImage);

                        // The image starts at the bubble's left edge and overlaps its bottom by 5
                        // dp. Its height keeps the bitmap's aspect ratio at the bubble's width: a
                        // 400x300 bitmap in an 800 px wide bubble gets a height of 300 * (800 /
                        // 400) = 600.
                        viewImage.setLayoutParams(new CustomView.Rect(viewMessage.getFrame().left(), viewMessage.getFrame().bottom() - Styles.ConvertDPToPX(5), viewMessage.getBounds().width(), (int) (bitmap.getHeight() * ((float) viewMessage.getBounds().width() / bitmap.getWidth()))).toLayoutParams());

                        // set bitmap

                        viewImage.setImageBitmap(bitmap);
                        viewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }
            }
            else if (item instanceof ContainerChatbotAnswerStar) {
                ContainerChatbotAnswerStar itemAnswer = (ContainerChatbotAnswerStar)item;

                // A null or empty star answer produces no view, so nothing is faded in for it.
                if (itemAnswer.getAnswer() != null &&
                        itemAnswer.getAnswer().length() > 0) {

                    // add main view

                    final CustomView viewStars = new CustomView(getContext());
                    _viewContent.addView(viewStars);
                    _viewsItems.add(viewStars);
                    viewsToAdd.add(viewStars);

                    // One star is drawn for each character of the answer string; for example, a
                    // 4-character answer gives 4 stars.
                    for (int iRatingItem = 0; iRatingItem < itemAnswer.getAnswer().length(); iRatingItem++) {
                        CustomView button = baseViewCreateButtonWithImage(R.drawable.button_rating_star_active);
                        viewStars.addView(button);

                        // Each star moves right by its own width times its index, so the stars sit
                        // edge to edge.
                        button.setFrame(button.getBounds().offset(button.getFrame().width() * iRatingItem, 0));

                        button.setClickable(false);
                    }

                    // The row container is sized from the last star's right and bottom edges,
                    // which only works because the loop above made at least one star.
                    viewStars.setFrame(new CustomView.Rect(
                            0,
                            0,
                            ((CustomView)viewStars.getChildAt(viewStars.getChildCount() - 1)).getFrame().right(),
                            ((CustomView)viewStars.getChildAt(viewStars.getChildCount() - 1)).getFrame().bottom()));

                    // The row is right-aligned one margin from the content edge, at the current
                    // bottom.
                    viewStars.setFrame(viewStars.getBounds().offset(_viewContent.getBounds().width() - viewStars.getFrame().width() - Styles.marginDefault(), currentY));
                }
            }
            else if (item instanceof ContainerChatbotAnswerBase) {
                ContainerChatbotAnswerBase itemAnswer = (ContainerChatbotAnswerBase)item;
                // Any other given answer is drawn as a filled, non-clickable bubble showing its
                // answer text, right-aligned like the star row.
                CustomView button = createButtonForAnswer(itemAnswer.getAnswer(), null, true);
                _viewContent.addView(button);
                _viewsItems.add(button);
                viewsToAdd.add(button);

                button.setFrame(button.getBounds().offset(_viewContent.getBounds().width() - button.getFrame().width() - Styles.marginDefault(), currentY));

                button.setClickable(false);
            }
        }

        // animate views

        int animationDuration = 500;
        int animationDelay = 0;

        for (int i = 0; i < viewsToAdd.size(); i++) {
            final View view = viewsToAdd.get(i);

            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(animationDuration);
            animation.setStartOffset(animationDelay);
            animation.setFillAfter(true);
            animation.setAnimationListener(new SimplifiedAnimationListener() {
                @Override
                public void onAnimationEnd (Animation animation) {
                    // Scrolling again once the fade ends keeps the view in sight if the content
                    // changed during the delay.
                    ContainerChatbotConversationTemplate.this.scrollToView(view);
                }
            });

            // Scrolling now resizes the content to this view's bottom, so it has room before the
            // delayed fade begins.
            scrollToView(view);

            view.startAnimation(animation);

            animationDelay += animationDuration;
            animationDelay += 1000;
        }

        // The total delay is passed on so the answer controls fade in only after the last
        // transcript item.
        updateAnswers(animationDelay);
    }

    private void updateAnswers (int animationDelay) {

        // remove current answers

        if (_textFieldCurrent != null) {
            // Any open keyboard is hidden before the old answers go away.
            baseTemplateKeyboardHide();
        }

        // The input bar stays hidden unless an input answer in the list below schedules it to show
        // again.
        _viewInput.setVisibility(View.GONE);

        // Old answer controls are removed and forgotten before new ones are built, so
        // _buttonsAnswers never mixes answer sets.
        for (CustomView item : _buttonsAnswers) {
            item.removeFromSuperview();
        }
        _buttonsAnswers.clear();

        if (_conversationContainer.getAvailableAnswers() != null && _conversationContainer.getAvailableAnswers().size() > 0) {
            int animationDuration = 200;

            // add buttons for answers

            int currentX = Styles.marginDefault();
            // Answers start one margin below the last transcript view.
            int currentY = getCurrentBottom(false);
            currentY += Styles.marginDefault();

            for (int i = 0; i < _conversationContainer.getAvailableAnswers().size(); i++) {
                ContainerChatbotAnswerBase item = _conversationContainer.getAvailableAnswers().get(i);

                // Stars are laid out left to right in one row; only the first star scrolls into
                // view when its fade ends.
                if (item instanceof ContainerChatbotAnswerStar) {
                    final CustomButton button = baseViewCreateButtonWithImage(R.drawable.button_rating_star);
                    _viewContent.addView(button);
                    _buttonsAnswers.add(button);

                    button.setFrame(button.getBounds().offset(currentX, currentY));

                    // animate

                    final AlphaAnimation animation = new AlphaAnimation(0, 1);
                    animation.setDuration(animationDuration);
                    animation.setStartOffset(animationDelay);
                    animation.setFillAfter(true);
                    if (i == 0) {
                        animation
                                .setAnimationListener(new SimplifiedAnimationListener() {
                                    @Override
                                    public void onAnimationEnd (
                                            Animation animation) {
                                        ContainerChatbotConversationTemplate.this.scrollToView(button);
                                    }
                                });
                    }
                    button.startAnimation(animation);

                    // update animation delay

                    animationDelay += animationDuration / 2;

                    // update position

                    currentX = button.getFrame().right();
                }
                else if (item instanceof ContainerChatbotAnswerOption) {
                    ContainerChatbotAnswerOption itemOption = (ContainerChatbotAnswerOption)item;

                    final CustomView button = createButtonForAnswer(itemOption.getText(), itemOption.getFilePathIcon(), false);
                    _viewContent.addView(button);
                    _buttonsAnswers.add(button);

                    // The button frame from createButtonForAnswer starts at the origin, so this
                    // offset moves it to the layout position.
                    button.setFrame(button.getFrame().offset(currentX, currentY));

                    // Taps arrive at buttonClicked, which maps the view back to its answer.
                    button.setOnClickListener(this);

                    // animate

                    final AlphaAnimation animation = new AlphaAnimation(0, 1);
                    animation.setDuration(animationDuration);
                    animation.setStartOffset(animationDelay);
                    animation.setFillAfter(true);
                    animation
                            .setAnimationListener(new SimplifiedAnimationListener() {
                                @Override
                                public void onAnimationEnd (Animation animation) {
                                    ContainerChatbotConversationTemplate.this.scrollToView(button);
                                }
                            });
                    button.startAnimation(animation);

                    // update animation delay

                    animationDelay += animationDuration / 2;

                    // update position

                    currentY = button.getFrame().bottom();
                    currentY += Styles.marginDefault() / 2;
                }
                else if (item instanceof ContainerChatbotAnswerInput) {

                    // show input

                    _viewInput.postDelayed(new Runnable() {
                        @Override
                        public void run () {
                            if (ContainerChatbotConversationTemplate.this.getIsVisible() &&
                                    ContainerChatbotConversationTemplate.this._viewInputTextField != null) {
                                ContainerChatbotConversationTemplate.this._viewInput.setVisibility(View.VISIBLE);

                                ContainerChatbotConversationTemplate.this.baseTemplateKeyboardShow(ContainerChatbotConversationTemplate.this._viewInputTextField);
                            }
                        }
                    }, animationDelay);

                    // update animation delay

                    animationDelay += 500;
                    // Anything after an input answer waits a further 1500 ms.
                    animationDelay += 1000;
                }
            }
        }
    }

    private void scrollToView (View view) {

        // resize content

        _viewContent.setFrame(new CustomView.Rect(0, 0, _viewScroll.getLayoutParams().width, CustomView.Rect.fromLayoutParams(view.getLayoutParams()).bottom() + Styles.marginDefault()));

        // scroll to bottom

        int scrollY = _viewContent.getBounds().height() - _viewScroll.getLayoutParams().height;
        if (scrollY < 0) scrollY = 0;

        _viewScroll.setScrollY(scrollY);
    }

    /**
     * With true and at least one answer control, this measures from the last answer button; every
     * call in this file passes false, so it uses the last transcript view. It returns 0 when there
     * is nothing to measure.
     */
    private int getCurrentBottom (boolean includeAnswersAndInput) {
        int result = 0;

        View viewBottom = null;

        if (includeAnswersAndInput && _buttonsAnswers.size() > 0) {
            viewBottom = _buttonsAnswers.get(_buttonsAnswers.size() - 1);
        }
        else if (_viewsItems.size() > 0) {
            viewBottom = _viewsItems.get(_viewsItems.size() - 1);
        }

        if (viewBottom != null) {
            result = CustomView.Rect.fromLayoutParams(viewBottom.getLayoutParams()).bottom();
        }

        return result;
    }

    // --- Template ---

    @Override
    public void load () {
        super.load();

        // remove views from super view

        for (View view : _viewsItems) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
        // After the views are removed, show finds a count mismatch and rebuilds the transcript
        // from the model.
        _viewsItems.clear();

        // Sets the send button's enabled state from the current field text.
        updateState();
    }

    @Override
    public void show () {
        super.show();

        // Views are rebuilt only when their count differs from the number of visible items. For
        // example, after load the list is empty, so any non-empty conversation is rebuilt.
        if (_viewsItems.size() != _conversationContainer.getItemsVisible().size()) {
            for (View view : _viewsItems) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            _viewsItems.clear();
            // Items still queued from before a hide are among the visible items rebuilt here.
            _itemsToAdd.clear();

            addItems(_conversationContainer.getItemsVisible());
        }

        // The listener is registered after the rebuild, so only later additions go through the
        // batching path.
        _conversationContainer.getItemsVisible().addListener(this);
    }

    @Override
    public void hide () {
        super.hide();

        // Pending batches are dropped, but queued items stay in _itemsToAdd until show clears
        // them.
        _conversationContainer.getItemsVisible().removeListener(this);

        if (_itemsToAddTimer != null) {
            _itemsToAddTimer.removeCallbacksAndMessages(null);
            _itemsToAddTimer = null;
        }
    }

    @Override
    public void unload () {
        super.unload();

        for (View view : _viewsItems) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
        _viewsItems.clear();
    }

    @Override
    protected void loadView () {
        super.loadView();

        // The input bar is built after the base view, which is where it gets its position.
        loadViewInput();
    }

    // --- Controls ---

    private void loadViewInput () {

        // main view

        int heightInput = (int)(1.5 * Styles.heightDefault1());
        _viewInput = new CustomView(getContext());
        addView(_viewInput);
        // The bar sits directly above _barTab.
        _viewInput.setFrame(new CustomView.Rect(0, _barTab.getFrame().top() - heightInput, getBounds().size.width, heightInput));
        _viewInput.setBackgroundColor(Styles.colorBackgroundDefault());
        _viewInput.setVisibility(View.GONE);

        CustomView viewSeparator = new CustomView(getContext());
        _viewInput.addView(viewSeparator);
        viewSeparator.setLayoutParams(new CustomView.Rect(0, 0, _viewInput.getBounds().size.width, Styles.marginSeparator()).toLayoutParams());
        viewSeparator.setBackgroundColor(Styles.colorSeparator());

        _viewInputButtonSend = baseViewCreateButtonWithImage(R.drawable.button_slider_right);
        _viewInput.addView(_viewInputButtonSend);
        // The send button is centred vertically, with its right edge one margin from the bar's
        // edge.
        _viewInputButtonSend.setCenter(new CustomView.Point(_viewInput.getBounds().width() - _viewInputButtonSend.getFrame().width() / 2 - Styles.marginDefault(), _viewInput.getBounds().height() / 2));

        _viewInputTextField = baseTemplateCreateTextField();
        _viewInput.addView(_viewInputTextField);
        _viewInputTextField.setSingleLine(false);
        // The text field fills the space to the left of the send button, inset by one margin on
        // each side.
        _viewInputTextField.setLayoutParams(new CustomView.Rect(Styles.marginDefault(), Styles.marginDefault(), _viewInputButtonSend.getFrame().left() - Styles.marginDefault() * 2, _viewInput.getBounds().height() - Styles.marginDefault() * 2).toLayoutParams());
        _viewInputTextField.setHint(R.string.MessagesYourMessage);
        _viewInputTextField.setGravity(Gravity.TOP);
        _viewInputTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    /**
     * Builds a rounded answer bubble with a colour-2 border. When active, it is filled with colour
     * 2 and shows white text; otherwise it is an outline with colour-2 text. It starts at the
     * maximum width and then shrinks to fit its label.
     */
    private CustomView createButtonForAnswer (String answer, String iconName, boolean active) {
        CustomView result = new CustomView(getContext());
        result.setFrame(new CustomView.Rect(0, 0, _viewContent.getBounds().width() - Styles.marginDefault() * 2, 0));
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(Styles.ConvertDPToPX(5));
        shape.setStroke(Styles.ConvertDPToPX(2), Styles.color2());
        if (active) {
            shape.setColor(Styles.color2());
        }
        result.setBackgroundDrawable(shape);

        // add icon image

        int currentX = Styles.marginDefault();

        final ImageView viewImageIcon;
        // An icon is added only when a path is given and the bitmap loads; it is a 30 dp square.
        if (iconName != null) {
            Bitmap bitmap = Styles.getBitmapFromFile(iconName, new CustomView.Size(Styles.ConvertDPToPX(30), Styles.ConvertDPToPX(30)));
            if (bitmap != null) {

                // add view

                viewImageIcon = new ImageView(getContext());
                result.addView(viewImageIcon);

                viewImageIcon.setLayoutParams(new CustomView.Rect(
                        currentX,
                        0,
                        Styles.ConvertDPToPX(30),
                        Styles.ConvertDPToPX(30)).toLayoutParams());

                // set bitmap

                viewImageIcon.setImageBitmap(bitmap);
                viewImageIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else {
                viewImageIcon = null;
            }
        }
        else {
            viewImageIcon = null;
        }

        if (viewImageIcon != null) {
            // The label starts one margin to the right of the icon, or at the left margin when
            // there is no icon.
            currentX = CustomView.Rect.fromLayoutParams(viewImageIcon.getLayoutParams()).right();
            currentX += Styles.marginDefault();
        }

        // add label title

        TextView labelText = new TextView(getContext());
        result.addView(labelText);

        labelText.setText(answer);
        labelText.setSingleLine(false);
        labelText.setTextColor(active ? Styles.colorWhite() : Styles.color2());
        labelText.setTypeface(Styles.fontDefault());
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
        // The label's maximum width is the bubble width minus its starting X minus two margins.
        labelText.setLayoutParams(new CustomView.Rect(new CustomView.Point(currentX, 0), customViewMeasureViewWithMaxWidth(labelText, result.getBounds().width() - currentX - Styles.marginDefault() * 2)).toLayoutParams());

        CustomView.Rect frameButton = result.getFrame();

        // The width shrinks to the label's right edge plus two margins.
        frameButton.size.width = CustomView.Rect.fromLayoutParams(labelText.getLayoutParams()).right() + Styles.marginDefault() * 2;
        frameButton.size.height = labelText.getLayoutParams().height;

        // The height is the larger of the label and icon heights, plus a margin above and below.
        if (viewImageIcon != null && viewImageIcon.getLayoutParams().height > frameButton.height()) {
            frameButton.size.height = viewImageIcon.getLayoutParams().height;
        }

        frameButton.size.height += Styles.marginDefault() * 2;

        result.setFrame(frameButton);

        if (viewImageIcon != null) {
            CustomView.Rect frameViewImage = CustomView.Rect.fromLayoutParams(viewImageIcon.getLayoutParams());
            // The icon and label are centred vertically: a 100 px bubble with a 60 px label puts
            // the label at y = 20.
            frameViewImage.origin.y = (result.getBounds().height() - frameViewImage.height()) / 2;
            viewImageIcon.setLayoutParams(frameViewImage.toLayoutParams());
        }

        CustomView.Rect frameLabelText = CustomView.Rect.fromLayoutParams(labelText.getLayoutParams());
        frameLabelText.origin.y = (result.getBounds().height() - frameLabelText.height()) / 2;
        labelText.setLayoutParams(frameLabelText.toLayoutParams());

        return result;
    }

    // --- CustomView ---

    @Override
    public boolean baseViewHandlesKeyboard () {
        return true;
    }

    @Override
    public void baseViewKeyboardDidShowWithHeight (int height) {
        super.baseViewKeyboardDidShowWithHeight(height);

        CustomView.Rect frameView = _viewInput.getFrame();
        // The bar moves up by the keyboard height minus the tab bar height: a 700 px keyboard with
        // a 120 px tab bar moves it up 580 px. The hide method below reverses exactly this amount.
        frameView.origin.y -= height - (_barTab != null ? _barTab.getBounds().height() : 0);
        _viewInput.setFrame(frameView);
    }

    @Override
    public void baseViewKeyboardDidHideWithHeight (int height) {
        super.baseViewKeyboardDidHideWithHeight(height);

        CustomView.Rect frameView = _viewInput.getFrame();
        frameView.origin.y += height - (_barTab != null ? _barTab.getBounds().height() : 0);
        _viewInput.setFrame(frameView);
    }

    // --- TextWatcher ---

    @Override
    public void afterTextChanged (Editable s) {
        super.afterTextChanged(s);

        // Only the chat input field updates the send button state.
        if (_textFieldCurrent == _viewInputTextField) {
            updateState();
        }
    }

    // --- ObservableCollectionDelegate ---

    @Override
    public void observableCollectionDidAddObject (ObservableCollection<Object> collection, Object value) {
        super.observableCollectionDidAddObject(collection, value);

        if (collection == _conversationContainer.getItemsVisible()) {
            // Each addition cancels the pending timer and restarts the 100 ms wait. For example,
            // three items added 50 ms apart reach addItems together, 100 ms after the last one.
            if (_itemsToAddTimer != null) {
                _itemsToAddTimer.removeCallbacksAndMessages(null);
                _itemsToAddTimer = null;
            }
            _itemsToAdd.add(value);

            _itemsToAddTimer = new Handler();
            _itemsToAddTimer.postDelayed(new Runnable() {
                @Override
                public void run () {

                    // delay already completed

                    _itemsToAddTimer = null;

                    // add items

                    ContainerChatbotConversationTemplate.this.addItems(_itemsToAdd);

                    // Cleared after addItems, which has already worked from its own copy.
                    _itemsToAdd.clear();
                }
            }, 100);
        }
    }

    // --- PropertyListener ---

    @Override
    public void propertyChange (PropertyChangeEvent event) {
        super.propertyChange(event);

        if (event.getSource() == _conversationContainer) {
            if (event.getPropertyName().equals("availableAnswers")) {
                // While a batch is pending, the refresh is skipped, because addItems calls
                // updateAnswers itself once the batch is added.
                if (_itemsToAddTimer == null) {
                    updateAnswers(0);
                }
            }
        }
    }

}
