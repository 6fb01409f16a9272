/*
 * Builds a shared screen frame around a container view model. The frame has an optional top
 * navigation bar, a scrolling content area, an optional social bar inside that content, and an
 * optional bottom tab bar with a pop-up action menu. loadView creates the bars and the scroll
 * view. load places the navigation title between the bar's side buttons and subscribes to the
 * container's property changes; unload unsubscribes. Clicks are matched by identity in
 * buttonClicked and routed to the container's commands, while property and command changes feed
 * updateState, which refreshes social titles, tab selection bars and unread badges. Subclasses
 * pick bars through the baseTemplateLoads hooks and fill _viewContent, whose bound changes re-run
 * baseTemplateUpdateLayout.
 */
package com.alsator.p865.view.templates;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.commands.ICommand;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerLogin;
import com.alsator.p865.valueObjects.DialogBase;
import com.alsator.p865.valueObjects.DialogPickerList;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.ObservableStack;
import com.alsator.p865.view.BaseView;
import com.alsator.p865.view.controls.BadgeView;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomTextField;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.FrameAnimation;
import com.alsator.p865.view.controls.IObservableScrollView;
import com.alsator.p865.view.controls.IObservableScrollViewListener;
import com.alsator.p865.view.controls.ObservableScrollView;
import com.alsator.p865.view.controls.SimplifiedAnimationListener;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Most listener methods below have empty bodies, so subclasses override only the callbacks they
 * need. The property-change, command, focus and custom-view callbacks drive the shared bar
 * behaviour.
 */
public class ContainerBaseTemplate
		extends BaseView
		implements PropertyChangeListener, ICommand.ICommandListener, ObservableCollection.IObservableCollectionListener<Object>, IObservableScrollViewListener, ObservableStack.IObservableStackListener<ContainerBase>, View.OnFocusChangeListener, TextWatcher, CustomView.ICustomViewListener
{
	/**
	 * A 100dp-wide column with a centred title above a 20dp icon. Its height is fixed in the
	 * constructor from the label measured with placeholder text, and setTitle does not measure the
	 * label again.
	 */
	private class SocialButton
			extends CustomView
	{
		public SocialButton(Context context, int imageResIdDefault, int imageResIdActive)
		{
			super(context);

			// The height starts at 0 and is set once the label and icon have been laid out below.
			setFrame(new Rect(0, 0, Styles.ConvertDPToPX(100), 0));

			_imageResIdDefault = imageResIdDefault;
			_imageResIdActive = imageResIdActive;

			_labelTitle = new TextView(getContext());
			addView(_labelTitle);
			_labelTitle.setText("MEASURE");
			_labelTitle.setTypeface(Styles.fontDefault());
			_labelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSize4());
			_labelTitle.setTextColor(Styles.colorWhite());
			_labelTitle.setGravity(Gravity.CENTER);
			// The label is inset by one margin and is two margins narrower than the button. For
			// example, with a 300px button and a 15px margin, the label starts at x 15 and is
			// 270px wide.
			Rect frameTitle = new Rect(Styles.marginDefault(), 0, getBounds().size.width - (Styles.marginDefault() * 2), 0);
			frameTitle.size.height = customViewMeasureViewWithMaxWidth(_labelTitle, frameTitle.size.width).height;
			_labelTitle.setLayoutParams(frameTitle.toLayoutParams());

			_viewImage = new ImageView(getContext());
			addView(_viewImage);
			// The icon is centred horizontally and starts at the label's bottom edge, so the
			// button's total height is the label height plus 20dp.
			Rect frameViewImage = new Rect((getBounds().width() - Styles.ConvertDPToPX(20)) / 2, frameTitle.bottom(), Styles.ConvertDPToPX(20), Styles.ConvertDPToPX(20));
			_viewImage.setLayoutParams(frameViewImage.toLayoutParams());

			Rect frame = getFrame();
			frame.size.height = frameViewImage.bottom();
			setFrame(frame);

			// Sets the initial icon from the inactive state, because _isActive starts false.
			updateState();
		}

		public void updateState()
		{
			// The title colour is the same in both states; only the icon changes with _isActive.
			_labelTitle.setTextColor(Styles.color2());

			// Picks the active or default drawable resource; if none is returned, the previous
			// image stays in place.
			Drawable image = getContext().getResources().getDrawable(_isActive ? _imageResIdActive : _imageResIdDefault);
			if (image != null)
			{
				_viewImage.setImageDrawable(image);
			}
		}

		public void setIsActive(boolean isActive)
		{
			// Reloads the drawable only when the flag actually flips.
			if (isActive != _isActive)
			{
				_isActive = isActive;
				updateState();
			}
		}

		public void setTitle(String title)
		{
			String text = _labelTitle.getText().toString();
			// Replaces the text only when it differs from what is shown. TextUtils.equals compares
			// content and treats null as equal only to null.
			if (title == null && text != null || title != null && text == null || !TextUtils.equals(text, title))
			{
				_labelTitle.setText(title);
				updateState();
			}
		}

		private TextView _labelTitle;
		private ImageView _viewImage;
		private int _imageResIdDefault;
		private int _imageResIdActive;
		private boolean _isActive;
	}

	/**
	 * A tab cell showing an icon above a single-line, ellipsized title, with the pair centred
	 * vertically in the given frame. A button built as selected gets a gray background and a 4dp
	 * bar along its bottom edge.
	 */
	private class TabButton
			extends CustomButton
	{
		public TabButton(Context context)
		{
			super(context);
		}

		public TabButton(Context context, Rect frame, int titleResId, String imageName, boolean isSelected)
		{
			super(context);

			_isSelected = isSelected;

			setFrame(frame);

			setBackgroundColor(Color.TRANSPARENT);

			// The image is looked up by name in this package's drawable resources, so imageName
			// must match a drawable resource name.
			int resIdImage = -1;
			try
			{
				resIdImage = getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
			}
			catch (Exception e)
			{
			}

			// The cast requires a bitmap drawable, and its intrinsic size becomes the icon frame.
			BitmapDrawable image = (BitmapDrawable)getContext().getResources().getDrawable(resIdImage);
			_viewImage = new ImageView(getContext());
			addView(_viewImage);
			_viewImage.setImageDrawable(image);
			Rect frameImage = new Rect(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());

			_lableTitle = new TextView(getContext());
			addView(_lableTitle);
			_lableTitle.setText(titleResId);
			_lableTitle.setTypeface(Styles.fontName2());
			_lableTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSize4());
			_lableTitle.setGravity(Gravity.CENTER);
			_lableTitle.setTextColor(Styles.colorWhite());
			_lableTitle.setSingleLine();
			_lableTitle.setEllipsize(TextUtils.TruncateAt.END);
			Rect frameTitle = new Rect(0, 0, getBounds().size.width, 0);
			frameTitle.size.height = customViewMeasureViewWithMaxWidth(_lableTitle, frameTitle.size.width).height;

			// Centres the icon and title as one block. For example, in a 135px-tall cell with a
			// 60px icon and a 40px title, the total is 100 and y is (135 - 100) / 2 = 17 after
			// integer division.
			int heightTotal = frameImage.size.height + frameTitle.size.height;
			int y = (getBounds().size.height - heightTotal) / 2;

			frameImage.origin.x = (getBounds().size.width - frameImage.size.width) / 2;
			frameImage.origin.y = y;
			_viewImage.setLayoutParams(frameImage.toLayoutParams());

			// The title frame is as wide as the cell, so its x always comes out as 0.
			frameTitle.origin.x = (getBounds().size.width - frameTitle.size.width) / 2;
			frameTitle.origin.y = frameImage.bottom();
			_lableTitle.setLayoutParams(frameTitle.toLayoutParams());

			if (isSelected)
			{
				// Only selected buttons get the darker background and the indicator bar;
				// unselected ones keep the transparent background set above.
				setBackgroundColor(Color.rgb(149, 159, 159));
				_viewBar = new CustomView(context);
				addView(_viewBar);
				_viewBar.setFrame(new Rect(0, 0, getBounds().size.width, Styles.ConvertDPToPX(4)));
				// Moves the 4dp bar down so that its bottom meets the cell's bottom, an offset of
				// the cell height minus 4dp.
				_viewBar.setFrame(_viewBar.getFrame().offset(0, getBounds().size.height - _viewBar.getBounds().size.height));
			}
		}

		public void updateState()
		{
			// Only buttons constructed as selected have a bar, so updateState does nothing for the
			// others.
			if (_viewBar != null)
			{
				_viewBar.setBackgroundColor(_isSelected ? Styles.color2() : Color.TRANSPARENT);
			}
		}

		public ImageView getImageView()
		{
			return _viewImage;
		}

		private ImageView _viewImage;
		private TextView _lableTitle;
		private CustomView _viewBar;
		/**
		 * Set once in the constructor; nothing in this class changes it afterwards.
		 */
		private Boolean _isSelected;
	}

	/**
	 * Consecutive action ids 1 to 4. propertyChange compares them with the integer value of the
	 * item selected in the picker dialog tagged TagTabMenuDialog.
	 */
	private final int MenuActionPost = 1;
	private final int MenuActionStartChat = MenuActionPost + 1;
	private final int MenuActionPolling = MenuActionStartChat + 1;
	private final int MenuActionQAndA = MenuActionPolling + 1;
	/**
	 * Marks the picker dialog whose save or cancel results propertyChange handles.
	 */
	private final String TagTabMenuDialog = "TagTabMenuDialog";

	/**
	 * The view model assigned in initialize. It supplies every command, count, title and unread
	 * value this frame shows.
	 */
	protected ContainerBase _container;
	protected CustomView _barNavigation;
	protected CustomButton _barNavigationButtonBack;
	protected TextView _barNavigationLabelTitle;
	protected EditText _barNavigationTextFieldSearch;
	protected CustomButton _barNavigationButtonNotifications;
	protected BadgeView _barNavigationButtonNotificationsBadge;
	protected CustomView _viewContent;
	protected ObservableScrollView _viewScroll;
	protected CustomView _barSocial;
	protected SocialButton _barSocialButtonLike;
	protected SocialButton _barSocialButtonComment;
	protected SocialButton _barSocialButtonReply;
	protected SocialButton _barSocialButtonShare;
	protected CustomView _barTab;
	protected CustomButton _barTabButtonOverview;
	protected CustomButton _barTabButtonFeed;
	protected CustomButton _barTabButtonMenu;
	protected CustomButton _barTabButtonProfile;
	protected CustomButton _barTabButtonInbox;
	protected BadgeView _barTabButtonInboxBadge;
	protected CustomView _barTabMenu;
	protected TextView _barTabMenuLabelTitle;
	protected CustomButton _barTabMenuButtonPolling;
	protected CustomButton _barTabMenuButtonQAndA;
	protected CustomButton _barTabMenuButtonChat;
	protected CustomButton _barTabMenuButtonPost;
	protected CustomButton _barTabMenuButtonMoments;
	protected CustomButton _barTabMenuButtonChatbot;
	protected CustomButton _barTabMenuButtonScan;
	/**
	 * The text field that currently has focus, kept by onFocusChange. When it is null,
	 * baseTemplateKeyboardHide does nothing.
	 */
	protected CustomTextField _textFieldCurrent;
	/**
	 * Keeps the scroll view resize in the keyboard callbacks from running twice when a show or
	 * hide event repeats.
	 */
	private boolean _isKeyboardVisible;

	public ContainerBaseTemplate(ContainerBase container, Context context)
	{
		super(context, container);
	}

	@Override
	protected void initialize(Object state)
	{
		super.initialize(state);
		// The state passed to the base view must be a ContainerBase, or this cast fails.
		this._container = (ContainerBase)state;
		// Runs the container's load command once during initialization, but only if the command
		// exists and can execute.
		if (_container.getCommandLoad() != null)
		{
			if (_container.getCommandLoad().canExecute(null))
			{
				_container.getCommandLoad().execute(null);
			}
		}
	}

	@Override
	public void dispose()
	{
		// Mirrors initialize: the unload command runs before the base class disposes the view.
		if (_container.getCommandUnload() != null)
		{
			if (_container.getCommandUnload().canExecute(null))
			{
				_container.getCommandUnload().execute(null);
			}
		}

		super.dispose();
	}

	@Override
	protected void updateState()
	{
		super.updateState();

		// Each social block runs only if baseTemplateLoadBarSocial built that button. A count of 0
		// picks the zero string, 1 picks the singular string, and anything else formats the plural
		// string with the count; for example, 5 likes fills SocialLikesPlural with 5.
		if (_barSocialButtonLike != null)
		{
			String titleLike;
			if (_container.getLikesCount() == 0)
			{
				titleLike = getContext().getString(R.string.SocialLikeZero);
			}
			else if (_container.getLikesCount() == 1)
			{
				titleLike = getContext().getString(R.string.SocialLikeSingular);
			}
			else
			{
				titleLike = String.format(getContext().getString(R.string.SocialLikesPlural), _container.getLikesCount());
			}

			_barSocialButtonLike.setTitle(titleLike);
			// The like icon follows the liked flag, while the comment and share icons become
			// active whenever their count is above zero.
			_barSocialButtonLike.setIsActive(_container.getLikesIsLiked());
		}

		if (_barSocialButtonComment != null)
		{
			String titleComment;
			if (_container.getCommentsCount() == 0)
			{
				titleComment = getContext().getString(R.string.SocialCommentZero);
			}
			else if (_container.getCommentsCount() == 1)
			{
				titleComment = getContext().getString(R.string.SocialCommentSingular);
			}
			else
			{
				titleComment = String.format(getContext().getString(R.string.SocialCommentPlural), _container.getCommentsCount());
			}

			_barSocialButtonComment.setTitle(titleComment);
			_barSocialButtonComment.setIsActive(_container.getCommentsCount() > 0);
		}

		if (_barSocialButtonShare != null)
		{
			String titleShare;
			if (_container.getSharesCount() == 0)
			{
				titleShare = getContext().getString(R.string.SocialShareZero);
			}
			else if (_container.getSharesCount() == 1)
			{
				titleShare = getContext().getString(R.string.SocialShareSingular);
			}
			else
			{
				titleShare = String.format(getContext().getString(R.string.SocialSharePlural), _container.getSharesCount());
			}

			_barSocialButtonShare.setTitle(titleShare);
			_barSocialButtonShare.setIsActive(_container.getSharesCount() > 0);
		}

		if (_barTab != null)
		{
			// Refreshes only TabButton children, so the menu button and the inbox badge in the
			// same bar are skipped.
			for (int i = 0; i < _barTab.getChildCount(); i++)
			{
				View view = _barTab.getChildAt(i);
				if (view instanceof TabButton)
				{
					((TabButton)view).updateState();
				}
			}
		}

		if (_barNavigationButtonNotificationsBadge != null)
		{
			// Both badges show the container's current unread counts, and updateState runs again
			// when those properties change.
			_barNavigationButtonNotificationsBadge.setCount(_container.getNotificationsUnread());
		}

		if (_barTabButtonInboxBadge != null)
		{
			_barTabButtonInboxBadge.setCount(_container.getMessagesUnread());
		}
	}

	@Override
	protected void buttonClicked(View button)
	{
		super.buttonClicked(button);

		if (_textFieldCurrent != null)
		{
			// Any click closes the soft keyboard when a text field has focus.
			baseTemplateKeyboardHide();
		}

		//workaround for android clickable textview links not triggering parent layout clicks
		if (button instanceof TextView)
		{
			TextView label = (TextView)button;

			// A label with a movement method and no text selection is treated as a plain tap on a
			// link label. The click is then passed, through a recursive call, to every clickable
			// ancestor up to the view root, so each of them is handled as if clicked.
			if (label.getMovementMethod() != null && label.getSelectionStart() == -1 && label.getSelectionEnd() == -1)
			{
				View parent = label;
				// Stops at the first parent that is not a View, which is the top of the view
				// hierarchy.
				while (parent != null && parent.getParent() instanceof View)
				{
					parent = (View)parent.getParent();
					if (parent.isClickable())
					{
						buttonClicked(parent);
					}
				}
			}
		}

		// Controls that were never built stay null, so they cannot match the clicked view. Back,
		// title, home, feed and social clicks call execute directly, while the other branches go
		// through executeCommand's null and canExecute check.
		if (button == _barNavigationButtonBack)
		{
			_container.getCommandBack().execute(null);
		}
		else if (button == _barNavigationButtonNotifications)
		{
			executeCommand(_container.getCommandNotifications(), null);
		}
		else if (button == _barNavigationLabelTitle)
		{
			_container.getCommandHome().execute(null);
		}
		else if (button == _barTabButtonOverview)
		{
			_container.getCommandHome().execute(null);
		}
		else if (button == _barTabButtonFeed)
		{
			_container.getCommandFeed().execute(null);
		}
		else if (button == _barTabButtonMenu)
		{
			menuToggle();
		}
		else if (button == _barTabButtonProfile)
		{
			executeCommand(_container.getCommandProfile(), null);
		}
		else if (button == _barTabButtonInbox)
		{
			executeCommand(_container.getCommandInbox(), null);
		}
		else if (button == _barTabMenuButtonPost)
		{
			executeCommand(_container.getCommandPost(), null);
		}
		else if (button == _barTabMenuButtonPolling)
		{
			executeCommand(_container.getCommandPolling(), null);
		}
		else if (button == _barTabMenuButtonQAndA)
		{
			executeCommand(_container.getCommandQAndA(), null);
		}
		else if (button == _barTabMenuButtonMoments)
		{
			executeCommand(_container.getCommandMoments(), null);
		}
		else if (button == _barTabMenuButtonChat)
		{
			executeCommand(_container.getCommandStartChat(), null);
		}
		else if (button == _barTabMenuButtonScan)
		{
			executeCommand(_container.getCommandScan(), null);
		}
		else if (button == _barTabMenuButtonChatbot)
		{
			executeCommand(_container.getCommandChatbot(), null);
		}
		else if (button == _barSocialButtonLike)
		{
			_container.getCommandLike().execute(null);
		}
		else if (button == _barSocialButtonComment)
		{
			_container.getCommandComment().execute(null);
		}
		else if (button == _barSocialButtonReply)
		{
			_container.getCommandReply().execute(null);
		}
		else if (button == _barSocialButtonShare)
		{
			_container.getCommandShare().execute(null);
		}

		// Every click except the menu button closes an open menu with animation; the menu button
		// toggles the menu instead.
		if (button != _barTabButtonMenu)
		{
			menuHideAnimated(true);
		}
	}

	/**
	 * Runs the command only if it exists and reports that it can execute with this parameter;
	 * otherwise it returns without doing anything.
	 */
	protected void executeCommand(ICommand command, Object parameter)
	{
		if (command != null)
		{
			if (command.canExecute(parameter))
			{
				command.execute(parameter);
			}
		}
	}

	private void menuToggle()
	{
		// A non-null _barTabMenu means the menu is open or still fading out, because the field is
		// cleared only when the hide animation ends.
		if (_barTabMenu == null)
		{
			menuShow();
		}
		else
		{
			menuHideAnimated(true);
		}
	}

	private void menuShow()
	{
		// Disables the whole view until menuShowAnimateStep2 finishes its fade, so clicks cannot
		// arrive mid-animation.
		setEnabled(false);

		_barTabMenu = new CustomView(getContext());
		// Inserting the overlay at the tab bar's index places it just below the tab bar, so the
		// tab bar stays on top and tappable. The overlay covers the full bounds.
		addView(_barTabMenu, indexOfChild(_barTab));
		_barTabMenu.setFrame(getBounds());

		ArrayList<CustomButton> buttons = new ArrayList<CustomButton>();


		// Each executable command adds a row, and every new row is stacked above the previous one.
		// Polling therefore ends up nearest the tab bar and Scan on top, and buttons.get(size - 1)
		// is the topmost row.
		if (_container.getCommandPolling() != null && _container.getCommandPolling().canExecute(null))
		{
			_barTabMenuButtonPolling = baseTemplateLoadBarTabMenuButtonWithTitle(R.string.TabBarMenuPolling, R.drawable.menu_icon_polling);
			buttons.add(_barTabMenuButtonPolling);
		}

		if (_container.getCommandQAndA() != null && _container.getCommandQAndA().canExecute(null))
		{
			_barTabMenuButtonQAndA = baseTemplateLoadBarTabMenuButtonWithTitle(R.string.TabBarMenuQAndA, R.drawable.menu_icon_qanda);
			buttons.add(_barTabMenuButtonQAndA);
		}

		if (_container.getCommandStartChat() != null && _container.getCommandStartChat().canExecute(null))
		{
			_barTabMenuButtonChat = baseTemplateLoadBarTabMenuButtonWithTitle(R.string.TabBarMenuChat, R.drawable.menu_icon_message_send);
			buttons.add(_barTabMenuButtonChat);
		}

		if (_container.getCommandPost() != null && _container.getCommandPost().canExecute(null))
		{
			_barTabMenuButtonPost = baseTemplateLoadBarTabMenuButtonWithTitle(R.string.TabBarMenuPost, R.drawable.menu_icon_timeline_post);
			buttons.add(_barTabMenuButtonPost);
		}

		if (_container.getCommandMoments() != null && _container.getCommandMoments().canExecute(null))
		{
			_barTabMenuButtonMoments = baseTemplateLoadBarTabMenuButtonWithTitle(R.string.TabBarMenuMoments, R.drawable.menu_icon_photobooth);
			buttons.add(_barTabMenuButtonMoments);
		}

		if (_container.getCommandChatbot() != null && _container.getCommandChatbot().canExecute(null))
		{
			_barTabMenuButtonChatbot = baseTemplateLoadBarTabMenuButtonWithTitle(R.string.TabBarMenuChatbot, R.drawable.menu_icon_chatbot);
			buttons.add(_barTabMenuButtonChatbot);
		}

		if (_container.getCommandScan() != null && _container.getCommandScan().canExecute(null))
		{
			_barTabMenuButtonScan = baseTemplateLoadBarTabMenuButtonWithTitle(R.string.TabBarMenuScan, R.drawable.menu_icon_qrcode);
			buttons.add(_barTabMenuButtonScan);
		}

		_barTabMenuLabelTitle = new TextView(getContext());
		_barTabMenu.addView(_barTabMenuLabelTitle);
		_barTabMenuLabelTitle.setTypeface(Styles.fontName1());
		_barTabMenuLabelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSize1());
		_barTabMenuLabelTitle.setGravity(Gravity.CENTER);
		_barTabMenuLabelTitle.setTextColor(Styles.colorWhite());
		_barTabMenuLabelTitle.setText(R.string.TabBarMenuWhatToDo);
		Rect frameLabelTitle = new Rect(0, 0, _barTabMenu.getBounds().width(), 0);
		frameLabelTitle.size.height = customViewMeasureViewWithMaxWidth(_barTabMenuLabelTitle, frameLabelTitle.size.width).height;
		// The title sits three margins above the last button added, which is the topmost one, or
		// above the tab bar when no menu command is executable.
		frameLabelTitle.origin.y = (buttons.isEmpty() ? _barTab.getFrame().top() : buttons.get(buttons.size() - 1).getFrame().top()) - frameLabelTitle.size.height - Styles.marginDefault() * 3;
		_barTabMenuLabelTitle.setLayoutParams(frameLabelTitle.toLayoutParams());

		// The title and the rows start fully transparent and are revealed by the animations that
		// follow.
		_barTabMenuLabelTitle.setAlpha(0);
		for (CustomButton button : buttons)
		{
			button.setAlpha(0);
		}

		// Rotates the menu button 45 degrees about its centre over 500ms; setFillAfter keeps it
		// rotated until menuHideAnimated turns it back.
		Animation animation = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		animation.setFillAfter(true);
		_barTabButtonMenu.startAnimation(animation);

		_barTabMenu.setBackgroundColor(Color.BLACK);
		// A black overlay at alpha 178 of 255, about 70 percent opaque, dims the screen behind the
		// menu.
		_barTabMenu.getBackground().setAlpha(178);

		menuShowAnimateStep1(buttons);
	}

	/**
	 * Each row is moved to the bottom of the overlay and then slides up to its laid-out place,
	 * with start times staggered by 100ms per index. For example, with an overlay 1800 tall and a
	 * 120-tall row at y 1400, offsetY is 1800 - 120 - 1400 = 280: the row starts at y 1680 and
	 * animates back up to 1400.
	 */
	private void menuShowAnimateStep1(ArrayList<CustomButton> buttons)
	{
		for (int i = 0; i < buttons.size(); i++)
		{
			CustomView button = buttons.get(i);
			Rect frameStart = button.getFrame();

			int offsetY = _barTabMenu.getBounds().size.height - button.getFrame().height() - frameStart.origin.y;
			frameStart.origin.y = _barTabMenu.getBounds().size.height - button.getFrame().height();
			button.setFrame(frameStart);

			AnimationSet animationSet = new AnimationSet(false);
			animationSet.setFillEnabled(true);

			FrameAnimation animationFrame = new FrameAnimation(button, frameStart.offset(0, -offsetY));
			animationSet.addAnimation(animationFrame);
			animationFrame.setDuration(1000);
			animationFrame.setStartOffset(i * 100);
			animationFrame.setInterpolator(new OvershootInterpolator(0.8f));
			// Only the last row, which has the largest start offset and so finishes last, triggers
			// the title fade.
			if (i == buttons.size() - 1)
			{
				animationFrame.setAnimationListener(new SimplifiedAnimationListener()
				{
					@Override
					public void onAnimationEnd(Animation animation)
					{
						menuShowAnimateStep2();
					}
				});
			}

			AlphaAnimation animationAlpha = new AlphaAnimation(0, 1);
			animationSet.addAnimation(animationAlpha);
			animationAlpha.setDuration(1000);
			animationAlpha.setStartOffset(0);
			animationAlpha.setFillAfter(true);
			button.startAnimation(animationSet);
			// The view's own alpha is set to 1 so that the row stays visible after the animation
			// set, which controls its alpha while running, has finished.
			button.setAlpha(1);
		}
	}

	private void menuShowAnimateStep2()
	{
		// Fades the menu title in over 200ms, then re-enables the frame that menuShow disabled.
		Animation animation = new AlphaAnimation(0, 1);
		animation.setDuration(200);
		animation.setFillAfter(true);
		animation.setAnimationListener(
				new SimplifiedAnimationListener()
				{
					@Override
					public void onAnimationEnd(Animation animation)
					{
						ContainerBaseTemplate.this.setEnabled(true);
					}
				});
		_barTabMenuLabelTitle.startAnimation(animation);
		_barTabMenuLabelTitle.setAlpha(1);
	}

	private void menuHideAnimated(boolean animated)
	{
		// Does nothing when the menu is closed. With animated false, both animations run with zero
		// duration, so the menu closes at once but still through the end listener.
		if (_barTabMenu != null)
		{
			setEnabled(false);

			Animation animationRotate = new RotateAnimation(45, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animationRotate.setDuration(animated ? 300 : 0);
			animationRotate.setFillAfter(true);
			// Turns the menu button back from 45 to 0 degrees, undoing the rotation from menuShow.
			_barTabButtonMenu.startAnimation(animationRotate);

			Animation animation = new AlphaAnimation(1, 0);
			animation.setDuration(animated ? 300 : 0);
			animation.setFillAfter(true);
			animation.setAnimationListener(
					new SimplifiedAnimationListener()
					{
						@Override
						public void onAnimationEnd(Animation animation)
						{
							// Removing the overlay and clearing the field lets menuToggle open the
							// menu again, and re-enabling restores clicks.
							_barTabMenu.removeFromSuperview();
							_barTabMenu = null;
							ContainerBaseTemplate.this.setEnabled(true);
						}
					});
			_barTabMenu.startAnimation(animation);
		}
	}

	/**
	 * Places a visible social bar at the bottom of the content and then grows the content so that
	 * it includes the bar. For example, with content 900 tall and a bar 150 tall, the bar moves to
	 * y 900, y becomes 1050, and the content height is set to 1050.
	 */
	protected void baseTemplateUpdateLayout()
	{
		if (_viewContent != null)
		{
			// y starts at the content bottom, but it is used only in the social-bar case below.
			int y = _viewContent.getFrame().bottom();
			if (_barSocial != null && _barSocial.getVisibility() == View.VISIBLE)
			{
				Rect frame = _barSocial.getFrame();
				// The bar's frame is in the content view's coordinates, so its top is the
				// content's height rather than its bottom.
				frame.origin.y = _viewContent.getFrame().height();
				_barSocial.setFrame(frame);

				y = frame.bottom();
			}

			// A visible social bar still inside the content view makes the content grow to the
			// bar's bottom.
			if (_barSocial != null && _barSocial.getVisibility() == View.VISIBLE)
			{
				if (_viewContent != null)
				{
					if (_viewContent.indexOfChild(_barSocial) >= 0)
					{
						Rect frame = _viewContent.getFrame();
						frame.size.height = y;

						//disable listener to prevent infinite stack loop
						_viewContent.setListener(null);
						_viewContent.setFrame(frame);
						_viewContent.setListener(this);
					}
				}
			}
		}
	}

	@Override
	public void load()
	{
		super.load();

		if (_barNavigation != null)
		{
			// Gives the navigation bar the primary style colour before its title is laid out.
			_barNavigation.setBackgroundColor(Styles.color1());
		}

		if (_barNavigation != null)
		{
			if (_barNavigationLabelTitle != null)
			{
				baseTemplateSetNavigationTitle();
			}

			// x1 tracks the rightmost edge of controls in the left half of the bar and x2 the
			// leftmost edge of controls in the right half. They start at the bar's two edges.
			int x1 = 0;
			int x2 = _barNavigation.getBounds().size.width;
			for (int i = 0; i < _barNavigation.getChildCount(); i++)
			{
				View view = _barNavigation.getChildAt(i);

				//skip frame checks on these views
				if (view == _barNavigationLabelTitle || view == _barNavigationTextFieldSearch)
				{
					continue;
				}

				if (view instanceof CustomView)
				{
					CustomView customView = (CustomView)view;
					// Children exactly marginSeparator wide or tall count as separator lines and
					// do not narrow the title area.
					if (customView.getFrame().width() == Styles.marginSeparator() || customView.getFrame().height() == Styles.marginSeparator())
					{
						//skip separators
						continue;
					}
				}

				// This cast requires every remaining navigation child to be a CustomView.
				int left = ((CustomView)view).getFrame().left();
				int right = ((CustomView)view).getFrame().right();

				// A control whose right edge lies left of the bar's centre counts as left-side;
				// any other control narrows the area from the right.
				if (right < _barNavigation.getBounds().width() / 2)
				{
					if (right > x1)
					{
						x1 = right;
					}
				}
				else
				{
					if (left < x2)
					{
						x2 = left;
					}
				}

				// The layout is applied inside the loop, once per non-skipped child, with one
				// margin kept from the running edges (which themselves stay free of margins).
				int x1Margin = x1 + Styles.marginDefault();
				int x2Margin = x2 - Styles.marginDefault();

				// x is the inset from the right edge. The larger of the two insets is applied to
				// both sides, so the title or search field stays centred on the bar. For example,
				// on a 1080px bar with x1Margin = 150 and x2Margin = 980, the insets are 150 and
				// 100, so margin = 150 and the width is 780.
				int x = _barNavigation.getBounds().size.width - x2Margin;
				int margin = x1Margin > x ? x1Margin : x;

				// When the left and right controls leave no room between the margins, the title or
				// search field is hidden instead of being squeezed.
				if (x1Margin > x2Margin)
				{
					if (_barNavigationLabelTitle != null)
					{
						_barNavigationLabelTitle.setVisibility(View.GONE);
					}

					if (_barNavigationTextFieldSearch != null)
					{
						_barNavigationTextFieldSearch.setVisibility(View.GONE);
					}
				}
				else
				{
					// Only one of the title or search field exists, depending on
					// baseTemplateLoadsBarNavigationSearch. The title gets the bar's full height,
					// while the search field keeps its own height and is centred vertically.
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(_barNavigation.getBounds().size.width - margin * 2, _barNavigation.getBounds().size.height);
					layoutParams.leftMargin = margin;
					if (_barNavigationLabelTitle != null)
					{
						_barNavigationLabelTitle.setLayoutParams(layoutParams);
					}

					if (_barNavigationTextFieldSearch != null)
					{
						layoutParams.height = _barNavigationTextFieldSearch.getLayoutParams().height;
						layoutParams.topMargin = (_barNavigation.getBounds().size.height - layoutParams.height) / 2;
						_barNavigationTextFieldSearch.setLayoutParams(layoutParams);
					}
				}
			}
		}

		// Subscribes to container changes; unload removes this same listener.
		_container.addPropertyChangeListener(this);

		// Places the social bar once the navigation layout is done.
		baseTemplateUpdateLayout();
	}

	@Override
	public void hide()
	{
		super.hide();
		// Closes the soft keyboard whenever this screen is hidden.
		baseTemplateKeyboardHide();
	}

	@Override
	public void unload()
	{
		super.unload();

		_container.removePropertyChangeListener(this);
	}

	@Override
	protected void loadView()
	{
		super.loadView();

		// The bars are built before the scroll view because its frame is cut from the space
		// between them.
		if (baseTemplateLoadsBarNavigation())
		{
			baseTemplateLoadBarNavigation();
		}

		if (baseTemplateLoadsBarTab())
		{
			baseTemplateLoadBarTab();
		}

		Rect frameViewScroll = getBounds();
		if (_barTab != null)
		{
			// The scroll view ends at the tab bar's top; without a tab bar it keeps the full
			// height. For example, in a 1920-tall view with a 150-tall navigation bar and a
			// 135-tall tab bar, the height is first 1785, the origin is 150, and the final height
			// below is 1635.
			frameViewScroll.size.height = _barTab.getFrame().top();
		}
		if (_barNavigation != null)
		{
			frameViewScroll.origin.y = _barNavigation.getFrame().bottom();
		}
		else if (_barTab != null)
		{
			// Without a navigation bar the scroll view starts at the top, as the tab bar lies at
			// the bottom.
			frameViewScroll.origin.y = 0;
		}

		// Subtracting the origin keeps the scroll view's bottom at the tab bar's top, or at the
		// view's bottom.
		frameViewScroll.size.height -= frameViewScroll.origin.y;

		_viewScroll = new ObservableScrollView(getContext());
		// Index 0 puts the scroll view behind the bars, which are drawn on top of it.
		addView(_viewScroll, 0);
		_viewScroll.setLayoutParams(frameViewScroll.toLayoutParams());
		_viewScroll.setScrollbarFadingEnabled(false);
		_viewScroll.setVerticalFadingEdgeEnabled(false);
		_viewScroll.setVerticalScrollBarEnabled(false);
		_viewScroll.setHorizontalFadingEdgeEnabled(false);
		_viewScroll.setHorizontalScrollBarEnabled(false);

		_viewContent = new CustomView(getContext());
		_viewScroll.addView(_viewContent);
		// The content starts exactly as large as the scroll viewport, and subclasses grow it by
		// adding views.
		_viewContent.setFrame(new Rect(0, 0, _viewScroll.getLayoutParams().width, _viewScroll.getLayoutParams().height));

		_viewContent.setPadding(0, 0, 0, Styles.marginDefault());
		// Registering this view makes customViewDidUpdateBounds re-run baseTemplateUpdateLayout
		// whenever the content's bounds change.
		_viewContent.setListener(this);

		// The social bar is built last because it lives inside _viewContent and takes its width
		// from the scroll view.
		if (baseTemplateLoadsBarSocial())
		{
			baseTemplateLoadBarSocial();
		}
	}

	@Override
	protected void loadViewCompleted()
	{
		super.loadViewCompleted();

		if (_barTab != null)
		{
			// Keeps the tab bar, and the raised menu button that extends above it, drawn over
			// everything added while the view was loading.
			bringChildToFront(_barTab);
		}
	}

	/**
	 * The navigation bar holds either a search field or a title label, and on its left either a
	 * notifications button, when that command can execute, or otherwise a back button, when back
	 * can execute.
	 */
	protected void baseTemplateLoadBarNavigation()
	{
		_barNavigation = new CustomView(getContext());
		addView(_barNavigation);
		_barNavigation.setFrame(new Rect(0, 0, getBounds().width(), Styles.heightDefault1()));

		if (baseTemplateLoadsBarNavigationSearch())
		{
			_barNavigationTextFieldSearch = baseTemplateCreateTextField();
			_barNavigation.addView(_barNavigationTextFieldSearch);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)_barNavigationTextFieldSearch.getLayoutParams();
			layoutParams.height = Styles.ConvertDPToPX(30);
			_barNavigationTextFieldSearch.setLayoutParams(layoutParams);
		}
		else
		{
			_barNavigationLabelTitle = new TextView(getContext());
			_barNavigation.addView(_barNavigationLabelTitle);
			_barNavigationLabelTitle.setSingleLine();
			_barNavigationLabelTitle.setTextColor(Styles.colorWhite());
			_barNavigationLabelTitle.setGravity(Gravity.CENTER);
			_barNavigationLabelTitle.setTypeface(Styles.fontName1());
			_barNavigationLabelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSize3());
		}

		// The title is tappable only when the home command can execute, and tapping it runs that
		// command in buttonClicked.
		if (_container.getCommandHome().canExecute(null))
		{
			if (_barNavigationLabelTitle != null)
			{
				_barNavigationLabelTitle.setClickable(true);
				_barNavigationLabelTitle.setOnClickListener(this);
			}
		}

		if (_container.getCommandNotifications() != null && _container.getCommandNotifications().canExecute(null))
		{
			_barNavigationButtonNotifications = baseViewCreateButtonWithImage(R.drawable.nav_notification);
			_barNavigation.addView(_barNavigationButtonNotifications);
			// Centring at one margin plus half the button's width puts the button's left edge
			// exactly one margin from the bar's left edge.
			_barNavigationButtonNotifications.setCenter(new Point(Styles.marginDefault() + _barNavigationButtonNotifications.getFrame().width() / 2, _barNavigation.getBounds().height() / 2));

			_barNavigationButtonNotificationsBadge = new BadgeView(getContext());
			// The badge is added to this view rather than the bar. Because the bar sits at 0,0,
			// the button's frame coordinates also hold here, placing the badge in the button's
			// top-right corner.
			addView(_barNavigationButtonNotificationsBadge);
			_barNavigationButtonNotificationsBadge.setCenter(new Point(_barNavigationButtonNotifications.getFrame().right() - (_barNavigationButtonNotificationsBadge.getFrame().width() / 2), _barNavigationButtonNotifications.getFrame().top() + (_barNavigationButtonNotificationsBadge.getFrame().height() / 2)));
		}
		else if (_container.getCommandBack().canExecute(null))
		{
			_barNavigationButtonBack = baseViewCreateButtonWithImage(R.drawable.button_back);
			_barNavigation.addView(_barNavigationButtonBack);
			// The back button sits flush against the bar's left edge and is centred vertically.
			_barNavigationButtonBack.setCenter(new Point(_barNavigationButtonBack.getFrame().width() / 2, _barNavigation.getBounds().height() / 2));
		}
	}

	protected void baseTemplateLoadBarTab()
	{
		_barTab = new CustomView(getContext());
		addView(_barTab);
		// A 45dp bar moved down so that its bottom meets the view's bottom.
		_barTab.setFrame(new Rect(0, 0, getBounds().width(), Styles.ConvertDPToPX(45)));
		_barTab.setFrame(_barTab.getFrame().offset(0, getBounds().size.height - _barTab.getBounds().size.height));
		_barTab.setBackgroundColor(Color.rgb(90, 100, 100));
		// Clipping is switched off on both the bar and this view so that the menu button, raised
		// 10dp above the bar, can draw outside it.
		_barTab.setClipChildren(false);
		setClipChildren(false);

		// The initial cell width is one sixth of the bar, for example 1080 / 6 = 180. The loop
		// below re-centres every child anyway.
		int countButtons = 6;
		int widthButton = _barTab.getBounds().size.width / countButtons;
		Rect frameButton = new Rect(0, 0, widthButton, _barTab.getBounds().size.height);

		// A tab is drawn as selected when its command exists but cannot execute, which marks the
		// tab for the current screen.
		_barTabButtonOverview = baseTemplateLoadBarTabButtonWithFrame(frameButton, R.string.TabBarOverview, "nav_bottom_home", _container.getCommandHome() != null && !_container.getCommandHome().canExecute(null));
		_barTabButtonFeed = baseTemplateLoadBarTabButtonWithFrame(frameButton, R.string.TabBarFeed, "nav_bottom_feed", _container.getCommandFeed() != null && !_container.getCommandFeed().canExecute(null));

		_barTabButtonMenu = baseViewCreateButtonWithImage(R.drawable.nav_bottom_interaction);
		_barTab.addView(_barTabButtonMenu);
		_barTabButtonMenu.setFrame(_barTabButtonMenu.getBounds().offset(0, -Styles.ConvertDPToPX(10)));

		_barTabButtonProfile = baseTemplateLoadBarTabButtonWithFrame(frameButton, R.string.TabBarProfile, "nav_bottom_profile", _container.getCommandProfile() != null && !_container.getCommandProfile().canExecute(null));
		_barTabButtonInbox = baseTemplateLoadBarTabButtonWithFrame(frameButton, R.string.TabBarInbox, "nav_bottom_messages", _container.getCommandInbox() != null && !_container.getCommandInbox().canExecute(null));

		// At this point the bar holds five children in the order overview, feed, menu, profile and
		// inbox, so the menu lands in the middle. For example, on a 1080-wide bar each slot is 216
		// wide, with centres at 108, 324, 540, 756 and 972.
		int widthPerButton = _barTab.getBounds().width() / _barTab.getChildCount();
		int x = 0;
		for (int i = 0; i < _barTab.getChildCount(); i++)
		{
			CustomView view = (CustomView)_barTab.getChildAt(i);
			view.setCenter(new Point((widthPerButton / 2) + x, view.getCenter().y));
			x += widthPerButton;
		}

		// Relies on the inbox button having been built as a TabButton by
		// baseTemplateLoadBarTabButtonWithFrame.
		TabButton button = (TabButton)_barTabButtonInbox;
		_barTabButtonInboxBadge = new BadgeView(getContext());
		_barTab.addView(_barTabButtonInboxBadge);
		// Subtracting the gap between the icon's right edge and the cell's right edge puts the
		// badge's centre on the inbox icon's right edge. Its top sits 4dp below the bar's top.
		_barTabButtonInboxBadge.setCenter(new Point(_barTabButtonInbox.getFrame().right() - (button.getBounds().width() - CustomView.Rect.fromLayoutParams(button.getImageView().getLayoutParams()).right()), Styles.ConvertDPToPX(4) + (_barTabButtonInboxBadge.getFrame().height() / 2)));
	}

	private CustomButton baseTemplateLoadBarTabButtonWithFrame(Rect frame, int titleResId, String imageName, boolean isSelected)
	{
		// Tab buttons share one frame, added to the tab bar and reporting clicks to this view;
		// load later re-centres them.
		TabButton button = new TabButton(getContext(), frame, titleResId, imageName, isSelected);
		_barTab.addView(button);
		button.setOnClickListener(this);
		return button;
	}

	@SuppressLint("RtlHardcoded")
	private CustomButton baseTemplateLoadBarTabMenuButtonWithTitle(int titleResId, int imageResId)
	{
		int bottom;
		// The first row sits one margin above the tab bar. Later rows sit on the top edge of the
		// previous row, which is always child 0 because rows are inserted at index 0.
		if (_barTabMenu.getChildCount() == 0)
		{
			bottom = _barTab.getFrame().top();
			bottom -= Styles.marginDefault();
		}
		else
		{
			bottom = Rect.fromLayoutParams(_barTabMenu.getChildAt(0).getLayoutParams()).top();
		}

		Drawable image = getContext().getResources().getDrawable(imageResId);

		CustomButton button = new CustomButton(getContext());
		// Inserting at index 0 lets the next call find this row as the lowest-index child.
		_barTabMenu.addView(button, 0);

		ImageView viewImage = new ImageView(getContext());
		button.addView(viewImage);
		viewImage.setImageDrawable(image);
		viewImage.setFocusable(false);

		TextView titleLabel = new TextView(getContext());
		button.addView(titleLabel);
		titleLabel.setTypeface(Styles.fontName1());
		titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSize4());
		titleLabel.setGravity(Gravity.LEFT);
		titleLabel.setTextColor(Styles.colorWhite());
		titleLabel.setText(titleResId);
		titleLabel.setFocusable(false);

		button.setOnClickListener(this);
		button.getBackground().setAlpha(0);

		// The row's icon column starts under the tab menu button, so the icon's centre lines up
		// with the button's centre.
		int xOffsetButton = _barTabButtonMenu.getCenter().x - image.getIntrinsicWidth() / 2;
		int maxWidthLabel = getBounds().width() - xOffsetButton - image.getIntrinsicWidth();
		int heightLabel = customViewMeasureViewWithMaxWidth(titleLabel, maxWidthLabel).height;
		// The row is as tall as the larger of icon and label, and the smaller one is centred. For
		// example, a 72px icon with a 50px label gives a 72px row with the label at y 11.
		int heightRow = image.getIntrinsicHeight() > heightLabel ? image.getIntrinsicHeight() : heightLabel;
		titleLabel.setLayoutParams(new Rect(image.getIntrinsicWidth(), (heightRow - heightLabel) / 2, maxWidthLabel, heightLabel).toLayoutParams());
		viewImage.setLayoutParams(new Rect(0, (heightRow - image.getIntrinsicHeight()) / 2, image.getIntrinsicWidth(), image.getIntrinsicHeight()).toLayoutParams());
		button.setFrame(new Rect(xOffsetButton, bottom - heightRow, getBounds().width() - xOffsetButton, heightRow));

		CustomView viewIconBackground = new CustomView(getContext());
		// Inserting the circle at the icon's child index draws it behind the icon.
		button.addView(viewIconBackground, button.indexOfChild(viewImage));
		viewIconBackground.setFrame(new Rect(0, 0, Styles.ConvertDPToPX(36), Styles.ConvertDPToPX(36)));

		// A corner radius of half the 36dp width turns the rounded rectangle into a circle.
		int cornerRadius = viewIconBackground.getBounds().size.width / 2;
		float[] outerRadi = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerRadi, null, null));

		drawable.getPaint().setColor(Styles.color2());
		viewIconBackground.setBackground(drawable);
		Rect imageFrame = Rect.fromLayoutParams(viewImage.getLayoutParams());
		// Centres the circle on the icon's frame, measured in the row button's coordinates.
		viewIconBackground.setCenter(new Point(imageFrame.origin.x + (imageFrame.size.width / 2), imageFrame.origin.y + (imageFrame.size.height / 2)));
		viewIconBackground.setFocusable(false);

		return button;
	}

	protected void baseTemplateLoadBarSocial()
	{
		// The social bar lives inside the scrolling content rather than on the frame, so it
		// scrolls with the content.
		_barSocial = new CustomView(getContext());
		_viewContent.addView(_barSocial);
		_barSocial.setBackgroundColor(Styles.colorWhite());

		// Each button is built only when its command can execute at load time. Later changes to
		// that state refresh titles but never add or remove buttons.
		if (_container.getCommandLike() != null && _container.getCommandLike().canExecute(null))
		{
			_barSocialButtonLike = baseTemplateLoadBarSocialButton(R.drawable.sharing_bookmark, R.drawable.sharing_bookmark_active);
		}

		if (_container.getCommandComment() != null && _container.getCommandComment().canExecute(null))
		{
			_barSocialButtonComment = baseTemplateLoadBarSocialButton(R.drawable.sharing_comment, R.drawable.sharing_comment_active);
		}

		if (_container.getCommandShare() != null && _container.getCommandShare().canExecute(null))
		{
			_barSocialButtonShare = baseTemplateLoadBarSocialButton(R.drawable.sharing_social, R.drawable.sharing_social);
		}

		// With no buttons, the bar is detached and the field cleared, so updateState and
		// baseTemplateUpdateLayout skip it.
		if (_barSocial.getChildCount() == 0)
		{
			((ViewGroup)_barSocial.getParent()).removeView(_barSocial);
			_barSocial = null;
			return;
		}

		//extract all the buttons and then perform internal formatting and movement in a single shot
		ArrayList<SocialButton> buttons = new ArrayList<SocialButton>();
		for (int i = 0; i < _barSocial.getChildCount(); i++)
		{
			buttons.add((SocialButton)_barSocial.getChildAt(i));
		}

		if (buttons.size() == 0)
		{
			_barSocial.setVisibility(View.GONE);
			_barSocial.setFrame(new Rect(0, 0, 0, 0));
			return;
		}

		_barSocial.setVisibility(View.VISIBLE);

		// The bar is as wide as the scroll view, or this view before the scroll view exists, minus
		// one margin.
		Rect frameBarSocial = new Rect(0, 0, Rect.fromLayoutParams((_viewScroll != null ? _viewScroll : this).getLayoutParams()).width() - Styles.marginDefault(), 0);
		// The buttons are spread evenly in n + 1 gaps. For example, a 1060-wide bar with 3 buttons
		// has an offset of 265, centring the buttons at x 265, 530 and 795.
		int offset = frameBarSocial.width() / (buttons.size() + 1);
		for (int i = 0; i < buttons.size(); i++)
		{
			CustomView button = buttons.get(i);
			// Shifts each button from x 0 to its centre minus half its width, and down by one
			// margin.
			button.setFrame(button.getFrame().offset(((i + 1) * offset) - button.getFrame().width() / 2, Styles.marginDefault()));
		}

		Rect frameButton = buttons.get(buttons.size() - 1).getFrame();
		// Adding the top to the bottom gives equal space above and below the buttons. For example,
		// buttons spanning y 30 to 130 give a bar 160 tall.
		frameBarSocial.size.height = frameButton.bottom() + frameButton.top();
		_barSocial.setFrame(frameBarSocial);

		CustomView viewSeparator = new CustomView(getContext());
		_barSocial.addView(viewSeparator);
		// A 1dp gray separator along the top, inset by one margin on the left. It is added after
		// the button list was collected, so it is not counted among the buttons.
		viewSeparator.setFrame(new Rect(Styles.marginDefault(), 0, _barSocial.getFrame().width() - Styles.marginDefault(), Styles.ConvertDPToPX(1)));
		viewSeparator.setBackgroundColor(Styles.colorGray());
	}

	protected SocialButton baseTemplateLoadBarSocialButton(int imageResIdDefault, int imageResIdActive)
	{
		SocialButton button = new SocialButton(getContext(), imageResIdDefault, imageResIdActive);
		_barSocial.addView(button);
		button.setOnClickListener(this);
		return button;
	}

	protected void baseTemplateKeyboardHide()
	{
		if (_textFieldCurrent != null)
		{
			// Closes the soft keyboard for the focused field's window.
			InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(_textFieldCurrent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			setFocusable(true);
			setFocusableInTouchMode(true);
			// Moves focus to this view, so the field receives a focus-loss event and onFocusChange
			// clears _textFieldCurrent.
			requestFocus();
		}
	}

	protected void baseTemplateKeyboardShow(final EditText editText)
	{
		// After a 100ms delay, sends the field a synthetic down and up touch at its 0,0 corner, so
		// it takes focus the way it would from a real tap.
		editText.postDelayed(new Runnable()
		{
			@SuppressLint("Recycle")
			@Override
			public void run()
			{
				editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
				editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
			}
		}, 100);
	}

	/**
	 * Subclass hook: the navigation bar is built by default.
	 */
	protected boolean baseTemplateLoadsBarNavigation()
	{
		return true;
	}

	/**
	 * Subclass hook: returning true replaces the navigation title with a search field.
	 */
	protected boolean baseTemplateLoadsBarNavigationSearch()
	{
		return false;
	}

	protected boolean baseTemplateLoadsBarTab()
	{
		// The tab bar appears only when the container has a user whose state is
		// ContainerLogin.StateCompleted.
		return _container.getUser() != null && _container.getUser().getState() == ContainerLogin.StateCompleted;
	}

	protected boolean baseTemplateLoadsBarSocial()
	{
		// Subclass hook: the social bar is off by default.
		return false;
	}

	protected void baseTemplateSetNavigationTitle()
	{
		if (_barNavigationLabelTitle != null)
		{
			// A null title is shown as empty text.
			_barNavigationLabelTitle.setText(_container.getTitle() != null ? _container.getTitle() : "");
		}
	}

	protected CustomTextField baseTemplateCreateTextField()
	{
		CustomTextField textField = new CustomTextField(getContext());
		// The field sits one margin in and is two margins narrower than the content. Before
		// _viewContent exists, as when the navigation search field is created, this view's bounds
		// are used instead; the height keeps the field's own default.
		textField.setLayoutParams(new Rect(Styles.marginDefault(), 0, (_viewContent != null ? _viewContent : this).getBounds().width() - Styles.marginDefault() * 2, textField.getLayoutParams().height).toLayoutParams());
		textField.setOnFocusChangeListener(this);
		// This view receives the field's focus changes, which track _textFieldCurrent, and its
		// text-change callbacks.
		textField.addTextChangedListener(this);

		return textField;
	}

	protected TextView baseTemplateCreateLabelHTML(ViewGroup viewParent, String text)
	{
		// Uses the default margin on both sides.
		return baseTemplateCreateLabelHTML(viewParent, text, Styles.marginDefault());
	}

	@SuppressWarnings("UnusedReturnValue")
	protected TextView baseTemplateCreateLabelHTML(ViewGroup viewParent, String text, int margin)
	{
		TextView label = new TextView(getContext());
		viewParent.addView(label);
		label.setTypeface(Styles.fontDefault());
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
		label.setTextColor(Styles.colorTextDefault());
		label.setLinkTextColor(Styles.color2());
		label.setMovementMethod(LinkMovementMethod.getInstance());
		//include space to support oddity when selecting links and copying text from label..
		label.setText(Html.fromHtml(text.replace("\n", "<br/>").replace("\t", "").replace("<li>", "• ").replace("</li>", "<br/>") + " "));
		// Clicks on the label go to buttonClicked, which forwards them to the label's clickable
		// ancestors.
		label.setOnClickListener(this);

		// The width comes from viewParent's layout params, so the parent must already have them
		// set.
		CustomView.Size size = customViewMeasureViewWithMaxWidth(label, Rect.fromLayoutParams(viewParent.getLayoutParams()).size.width - margin * 2);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size.width, size.height);
		layoutParams.topMargin = 0;
		layoutParams.leftMargin = margin;
		label.setLayoutParams(layoutParams);

		return label;
	}

	// Shrinks the scroll view by the part of the keyboard that covers it
	@Override
	public void baseViewKeyboardDidShowWithHeight(int keyboardHeight)
	{
		super.baseViewKeyboardDidShowWithHeight(keyboardHeight);

		// Reacts only to the first show event until a hide event arrives, so the scroll view is
		// never shrunk twice.
		if (!_isKeyboardVisible)
		{
			_isKeyboardVisible = true;

			if (baseViewHandlesKeyboard())
			{
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)_viewScroll.getLayoutParams();
				// The keyboard covers the tab bar before it reaches the scroll view, so only the
				// remainder is taken off. For example, with a height of 1635, an 800px keyboard
				// and a 135px tab bar, the height shrinks by 665 to 970.
				layoutParams.height = layoutParams.height - (keyboardHeight - (_barTab != null ? _barTab.getBounds().height() : 0));
				_viewScroll.setLayoutParams(layoutParams);
			}
		}
	}

	@Override
	public void baseViewKeyboardDidHideWithHeight(int keyboardHeight)
	{
		super.baseViewKeyboardDidHideWithHeight(keyboardHeight);

		if (_isKeyboardVisible)
		{
			_isKeyboardVisible = false;

			if (baseViewHandlesKeyboard())
			{
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)_viewScroll.getLayoutParams();
				int height = layoutParams.height;
				// Adds back the same amount that the show handler removed, given the same keyboard
				// height; in the example above, 970 returns to 1635.
				layoutParams.height = (keyboardHeight - (_barTab != null ? _barTab.getBounds().height() : 0)) + height;
				_viewScroll.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * Collection, scroll, stack and text callbacks are empty here so that subclasses can override
	 * only what they need.
	 */
	@Override
	public void observableCollectionDidAddObject(ObservableCollection<Object> observableCollection, Object item)
	{

	}

	@Override
	public void observableCollectionDidAddObjects(ObservableCollection<Object> observableCollection, Collection<? extends Object> items)
	{

	}

	@Override
	public void observableCollectionDidRemoveObject(ObservableCollection<Object> observableCollection, Object item)
	{

	}

	@Override
	public void observableCollectionDidReplaceObjects(ObservableCollection<Object> observableCollection, Collection<? extends Object> oldItems, Collection<? extends Object> newItems)
	{

	}

	@Override
	public void observableCollectionDidClear(ObservableCollection<Object> observableCollection)
	{

	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if (event.getSource() == _container)
		{
			// A title change updates only the navigation label. Changes to liked state, counts or
			// unread values trigger a full updateState, and other property names are ignored.
			if (event.getPropertyName().equals("title"))
			{
				baseTemplateSetNavigationTitle();
			}
			else if (event.getPropertyName().equals("likesIsLiked"))
			{
				updateState();
			}
			else if (event.getPropertyName().equals("sharesCount"))
			{
				updateState();
			}
			else if (event.getPropertyName().equals("likesCount"))
			{
				updateState();
			}
			else if (event.getPropertyName().equals("commentsCount"))
			{
				updateState();
			}
			else if (event.getPropertyName().equals("messagesUnread") || event.getPropertyName().equals("notificationsUnread"))
			{
				updateState();
			}
		}

		if (event.getSource() instanceof DialogPickerList)
		{
			DialogPickerList dialog = (DialogPickerList)event.getSource();
			if (dialog.getContext() == TagTabMenuDialog)
			{
				if (dialog.getState() == DialogBase.StateSaved)
				{
					// The selected item's value must be an Integer holding one of the MenuAction
					// ids; any other number falls through to default and runs nothing.
					int value = (Integer)dialog.getSelectedItem().getValue();
					switch (value)
					{
						case MenuActionPost:
							executeCommand(_container.getCommandPost(), null);
							break;

						case MenuActionStartChat:
							executeCommand(_container.getCommandStartChat(), null);
							break;

						case MenuActionPolling:
							executeCommand(_container.getCommandPolling(), null);
							break;

						case MenuActionQAndA:
							executeCommand(_container.getCommandQAndA(), null);
							break;

						default:
							break;
					}
				}

				if ((dialog.getState() == DialogBase.StateSaved || dialog.getState() == DialogBase.StateCancelled) && dialog.getCommandClose().canExecute(null))
				{
					dialog.getCommandClose().execute(null);
				}
			}
		}
	}

	@Override
	public void commandCanExecuteChanged(ICommand command)
	{
		// A change in whether any observed command can execute triggers a full refresh of titles,
		// tabs and badges.
		updateState();
	}

	@Override
	public void scrollChanged(IObservableScrollView scrollViewer, int x, int y)
	{

	}

	@Override
	public void scrollEnded(IObservableScrollView scrollViewer, boolean animated)
	{

	}

	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object)
	{

	}

	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object)
	{

	}

	@Override
	public void stackDidPopToObject(ObservableStack<ContainerBase> stack, ContainerBase object, ArrayList<ContainerBase> removedObjects)
	{

	}

	@Override
	public void stackDidClear(ObservableStack<ContainerBase> stack)
	{

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Any focus loss clears the current field, whichever view lost focus. Gaining focus
		// records the view only when it is a CustomTextField or null.
		if (!hasFocus)
		{
			_textFieldCurrent = null;
		}
		else if (v == null || v instanceof CustomTextField)
		{
			_textFieldCurrent = (CustomTextField)v;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}

	@Override
	public void customViewDidUpdateBounds(CustomView customView)
	{
		// Only bound changes of the content view re-run the layout, which keeps the social bar at
		// the content's bottom.
		if (customView == _viewContent)
		{
			baseTemplateUpdateLayout();
		}
	}

	public ContainerBase getContainer()
	{
		// Returns the view model assigned in initialize.
		return _container;
	}
}
