/*
 * Builds a user's page on top of the folder template: a user header, an optional chat button, the
 * folder's own children and, for a confirmed user, a panel of achievements with ranking, points
 * and earned badges. loadView creates the header and chat button, and
 * folderTemplateGetSortedChilren orders them and rebuilds the panel, where each label, badge row
 * and separator is stacked below the panel's current last subview. load and unload show and hide
 * the header, and the margin overrides set the spacing around the header, chat button and panel.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsator.p865.globals.Games;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.valueObjects.GameResult;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.GameBadgeView;
import com.alsator.p865.view.controls.UserHeaderView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.util.ArrayList;

/**
 * This class is used as a view template for ContainerUser.<br>
 * <br>
 * It takes the respective ContainerUser as its context.
 *
 */
public class ContainerUserTemplate extends ContainerFolderTemplate {

	//
	// MARK: private variables
	//
	private ContainerUser _userContainer;

	//
	// MARK: protected variables
	//
	protected UserHeaderView _viewUserHeader;
	protected CustomButton _buttonChat;
	protected CustomView _viewQuestions;

	//
	// MARK: constructor
	//
    /**
     * Instantiates the container user template.
     *
     * @param containerBase the associated container
     * @param context the context
     */
    public ContainerUserTemplate(ContainerBase containerBase, Context context)
	{
		super(containerBase, context);

	}

	//
	// MARK: inits and loads

	@Override
	protected void initialize(Object context) {
		super.initialize(context);

		// save context
		_userContainer = (ContainerUser)context;
	}

	//
	// MARK: events
	//

	@Override
	protected void buttonClicked(View sender) {
		super.buttonClicked(sender);

		if(sender == _buttonChat) {
			// push chat
			_userContainer.getCommandChat().execute(null);
		}
		
	}
	
	//
	// MARK: load and unload
	//
	
	@Override
	public void load() {
		super.load();
		
		_viewUserHeader.show();
		
	}
	
	@Override
	public void unload() {
		super.unload();
		
		// remove user header
		_viewUserHeader.hide();
		
	}

	@Override
	protected void loadView() {
		super.loadView();

		// create user header
		_viewUserHeader = new UserHeaderView(_userContainer, getContext());
		_viewUserHeader.setFrame(new CustomView.Rect(0, 0, _viewContent.getBounds().width(),0));

		// chat
		_buttonChat = baseViewCreateButtonWithText(R.string.UserChat);

	}

	/**
	 * Each part is appended below the panel's last subview; a part that ends up empty is removed
	 * again, and the header itself is removed when nothing was added.
	 */
	private void loadViewsArchievements() {
		boolean didAddSomething = false;
		// header
		TextView labelHeader = createHeaderWithText(getContext().getString(R.string.UserArchievements));
		// current game position
		if(_userContainer.getGameRanking() != null) {
			if(_userContainer.getGameNumberOfUsers() != null) {
				// Shown as rank over total, e.g. rank 3 of 12 users gives "3/12". addValue returns
				// null when it adds nothing, so the OR only records rows that were shown.
				didAddSomething |= addValue(String.format("%d/%d", _userContainer.getGameRanking(), _userContainer.getGameNumberOfUsers()), getContext().getString(R.string.UserGameRanking), false) != null;
			}
		}
		
		// points
		if(_userContainer.getGamePoints() != null) {
			didAddSomething |= addValue(String.format("%d", _userContainer.getGamePoints()), getContext().getString(R.string.UserGamePoints), false) != null;
		}
		// badges
		if(_userContainer.getGameResults() != null && _userContainer.getGameResults().size() > 0) {
			TextView labelQuestion = createLabelWithText(getContext().getString(R.string.UserBadges), Styles.fontMedium(), Styles.fontSizeDefault(), false);
			CustomView.Rect frameQuestion = CustomView.Rect.fromLayoutParams(labelQuestion.getLayoutParams());
			labelQuestion.setLayoutParams(frameQuestion.offset(0, Styles.marginDefault()).toLayoutParams());

			int y = 0;
			if(_viewQuestions.getSubviews().size() == 0) {
				y = 0;
			} else {
				// The last subview is now the badges label just created, so the badge row starts
				// at its bottom edge.
				y = CustomView.Rect
					.fromLayoutParams(_viewQuestions.getSubviews().get(_viewQuestions.getSubviews().size() - 1).getLayoutParams())
					.bottom();
			}
			// x
			int x = Styles.marginDefault();
			// width
			int w = (_viewQuestions.getBounds().size.width - (_userContainer.getGameResults().size() + 1) * Styles.marginDefault()) / _userContainer.getGameResults().size();

			// The slot width w divides the panel among all results, including those without a
			// badge, with n + 1 margins: width 300, 4 results and margin 10 give w = (300 - 50) /
			// 4 = 62. Skipped results do not advance x, so the shown badges stay packed from the
			// left.
			boolean didAddResult = false;

			for (GameResult result : _userContainer.getGameResults()) {
				// check badge
				if(result.getBadge() != Games.badges.BadgeNone) {
					didAddResult = true;
				} else {
					continue;
				}

				// create badge view
				GameBadgeView badgeView = new GameBadgeView(getContext(), result.getGame());
				_viewQuestions.addView(badgeView);
				badgeView.setBadge(result.getBadge());

				// Badges shrink to fit their slot but never grow: a 124-pixel badge in a 62-pixel
				// slot gets 0.5, while a 40-pixel badge keeps 1.
				float scale = (float)w / (float)badgeView.getFrame().size.width;
				if (scale > 1) {
					scale = 1f;
				}
				badgeView.setFrame(badgeView.getFrame().offset(x, y));
				badgeView.scaleWithFactor(scale);
				// adjust x
				x += w;
				// separator
				x += Styles.marginDefault();
			}

			// No result carried a badge, so the badges label added above is taken out again.
			if(!didAddResult) {
				((ViewGroup)labelQuestion.getParent()).removeView(labelQuestion);
			}

			didAddSomething |= didAddResult;

		}

		// separator
		if(didAddSomething) {
			// A separator closes the section only when something was shown.
			createSeparator();
		} else {
			((ViewGroup)labelHeader.getParent()).removeView(labelHeader);
		}
	}

	// creates a value
	private TextView addValue(String value, String label, Boolean isHtml) {
		// Returns the value label, or null with nothing added when value is null or empty; on
		// success the panel's height is grown to cover the new pair.
		TextView labelAnswer = null;
		if(value != null && value.length() != 0) {
			// last view
			View lastView = null;
			if(_viewQuestions.getChildCount() > 0) {
				lastView = _viewQuestions.getChildAt(_viewQuestions.getChildCount() - 1);
			}

			FrameLayout.LayoutParams lastViewParams = null;
			if(lastView != null) {
				lastViewParams = (FrameLayout.LayoutParams) lastView.getLayoutParams();
			}

			int y = (lastViewParams != null ? lastViewParams.topMargin + lastViewParams.height : 0) + Styles.marginDefault();
			// createLabelWithText places the label at the last subview's bottom; it is then pushed
			// one margin lower.
			TextView labelQuestion = createLabelWithText(label, Styles.fontMedium(), Styles.fontSizeDefault(), false);

			FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams)labelQuestion.getLayoutParams();
			lParams.topMargin += Styles.marginDefault();
			labelQuestion.setLayoutParams(lParams);
			// The value is later moved to one separator margin below the label, because
			// createLabelWithText would place it directly against the label's bottom.
			y = lParams.topMargin + lParams.height;

			// separator
			y += Styles.marginSeparator();
			// answer
			labelAnswer = createLabelWithText(value, Styles.fontDefault(), Styles.fontSizeDefault(), isHtml);
			lParams = (FrameLayout.LayoutParams)labelAnswer.getLayoutParams();
			lParams.topMargin = y;
			labelAnswer.setLayoutParams(lParams);

			CustomView.Rect frame = _viewQuestions.getFrame();
			frame.size.height = lParams.topMargin + lParams.height;
			frame.size.height += Styles.marginDefault();
			_viewQuestions.setFrame(frame);

		}

		return labelAnswer;
	}

	private TextView createHeaderWithText(String txt) {
		TextView label = createLabelWithText(txt, Styles.fontName1(), Styles.fontSizeDefault(), false);
		CustomView.Rect frame = CustomView.Rect.fromLayoutParams(label.getLayoutParams());
		label.setLayoutParams(frame.offset(0, Styles.marginDefault()).toLayoutParams());

		return label;
	}

	/**
	 * Places the label at the bottom of the panel's last subview, or at 0 when the panel is empty,
	 * inset one margin on each side, with its height measured from the text at that width. Adding
	 * it to the panel first makes it the last subview that the next element stacks under.
	 */
	private TextView createLabelWithText(String txt, Typeface fontName, float fontSize, boolean isHtml){
		// get position
		int y = 0;
		if(_viewQuestions.getSubviews().size() == 0) {
			y = 0;
		} else {
			y = CustomView.Rect
				.fromLayoutParams(_viewQuestions.getSubviews().get(_viewQuestions.getSubviews().size() - 1).getLayoutParams())
				.bottom();
		}

		TextView labelAnswer = new TextView(getContext());
		_viewQuestions.addView(labelAnswer);
		labelAnswer.setTypeface(fontName);
		// size in pixels
		labelAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		labelAnswer.setTextColor(Styles.colorTextDefault());
		if(isHtml) {
			labelAnswer.setText(Html.fromHtml(txt));
		} else {
			labelAnswer.setText(txt);
		}
		// Lets links in the text respond to taps.
		labelAnswer.setMovementMethod(LinkMovementMethod.getInstance());

		CustomView.Rect frame = new CustomView.Rect(Styles.marginDefault(), y, _viewQuestions.getBounds().width() - Styles.marginDefault()*2, 0);
		frame.size.height = customViewMeasureViewWithMaxWidth(labelAnswer, frame.width()).height;

		labelAnswer.setLayoutParams(frame.toLayoutParams());

		return labelAnswer;
	}

	/**
	 * Appends a line of height marginSeparator one margin below the last subview, spanning the
	 * panel's inner width.
	 */
	private CustomView createSeparator() {
		int y = 0;
		if(_viewQuestions.getSubviews().size() == 0) {
			y = 0;
		} else {
			y = CustomView.Rect
				.fromLayoutParams(_viewQuestions.getSubviews().get(_viewQuestions.getSubviews().size() - 1).getLayoutParams())
				.bottom();
		}

		// separator
		y += Styles.marginDefault();
		CustomView viewSeparator = new CustomView(getContext());
		_viewQuestions.addView(viewSeparator);
		// create frame
		viewSeparator.setFrame(new CustomView.Rect(Styles.marginDefault(), y, _viewQuestions.getBounds().size.width - Styles.marginDefault()*2, Styles.marginSeparator()));
		viewSeparator.setBackgroundColor(Styles.colorSeparator());

		return viewSeparator;
	}
	
	//
	// MARK: templates
	//

	@Override
	protected ArrayList<Object> folderTemplateGetSortedChilren() {
		// Wraps the folder's children: header first, then the chat button if allowed, the
		// children, and the achievements panel last. Expects loadView to have created the header
		// and chat button.
		ArrayList<Object> children = super.folderTemplateGetSortedChilren();

		// Taken before the header is inserted, which would make the list non-empty.
		boolean hasCustomChildren = (children.size() > 0);

		// user header
		children.add(0, _viewUserHeader);

		if(_userContainer.getIsConfirmed()) {
			// chat
			if(_userContainer.getCommandChat().canExecute(null)) {
				children.add(1, _buttonChat);
			}

			_viewQuestions = new CustomView(getContext());
			_viewQuestions.setFrame(new CustomView.Rect(Styles.marginDefault(), 0, _viewContent.getBounds().width() - Styles.marginDefault()*2, 0));
			_viewQuestions.setBackgroundColor(Styles.colorBackgroundDefault());

			// add separator if has more children
			if(hasCustomChildren) {
				CustomView viewSeparator = createSeparator();
				// The panel is still empty, so this separator was placed at y = marginDefault;
				// shifting it by -origin.y moves it to 0, a line at the top of the panel
				// separating it from the children above.
				viewSeparator.setFrame(viewSeparator.getFrame().offset(0, -viewSeparator.getFrame().origin.y));
			}

			// archievments
			loadViewsArchievements();

			// measure last child
			if(_viewQuestions.getChildCount() > 0) {
				CustomView.Rect frame = _viewQuestions.getFrame();
				// The panel gets the last subview's bottom plus a margin as its height and is only
				// appended when it holds something.
				frame.size.height = CustomView.Rect
						.fromLayoutParams(_viewQuestions.getSubviews().get(_viewQuestions.getSubviews().size() - 1).getLayoutParams())
						.bottom();
				frame.size.height += Styles.marginDefault();
				_viewQuestions.setFrame(frame);

				children.add(_viewQuestions);
			}
		}

		return children;
	}
	
	@Override
	protected int folderTemplateMarginBeforeChild(Object child) {
		// The header sits flush at the top, the panel one margin below what precedes it.
		if(child == _viewUserHeader) {
			return 0;
		} else if(child == _viewQuestions) {
			return Styles.marginDefault();
		}
		
		return super.folderTemplateMarginBeforeChild(child);
	}

	@Override
	protected int folderTemplateMarginAfterChild(Object child) {
		if(child == _viewUserHeader) {
			return Styles.marginDefault();
        } else if(child == _buttonChat) {
            return Styles.marginDefault();
        }
		
		return super.folderTemplateMarginAfterChild(child);
	}

	@Override
	protected boolean baseTemplateLoadsBarSocial() {
		return true;
	}

	@Override
	protected void baseTemplateSetNavigationTitle() {
		_barNavigationLabelTitle.setText(R.string.UserNavigationTitle);
	}
	
}
