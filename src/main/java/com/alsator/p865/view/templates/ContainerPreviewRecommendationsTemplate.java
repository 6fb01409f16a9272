/*
 * Shows a horizontal strip of recommendation tiles under a colored header with a view-all button.
 * loadView throws away the base content view, builds the header and a HorizontalScrollView, and
 * sizes the template from a blank measuring tile. load builds tiles from the visible
 * ContainerRecommendationsTile children and restores the saved scroll offset. unload saves the
 * offset and calls updateTiles, which removes every tile and rebuilds only if getIsLoaded still
 * reports true. Taps on tiles and on view-all go through buttonClicked to the container's select
 * command; each tile's tag is its index in the full children list.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerPDF;
import com.alsator.p865.valueObjects.ContainerRecommendations;
import com.alsator.p865.valueObjects.ContainerRecommendationsTile;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ContainerWebsite;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import content.ContentContainer;
import content.ContentResource;

import java.util.ArrayList;

public class ContainerPreviewRecommendationsTemplate extends ContainerPreviewBaseTemplate
{
	// region Properties
	private ContainerRecommendations _recommendationsContainer;
	/**
	 * Tiles currently attached; used to recognize tile taps and to detach the tiles before a
	 * rebuild.
	 */
	private ArrayList<CustomView> _viewTilesButtons;
	// endregion

	// region Controls
	private CustomView _buttonViewAll;
	/**
	 * Fixed-height scroller under the header; its width is the visible viewport used to clamp the
	 * restored scroll offset.
	 */
	private HorizontalScrollView _viewTiles;
	/**
	 * Scroll content whose width updateTiles grows to fit the tiles.
	 */
	private CustomView _viewTilesContent;
	// endregion

	// region Constructor
	public ContainerPreviewRecommendationsTemplate(ContainerBase container, Context context) {
		super(container, context);
	}
	// endregion

	// region Initialization
	@Override
	protected void initialize(Object argument) {
		super.initialize(argument);

		_recommendationsContainer = (ContainerRecommendations)argument;
		_viewTilesButtons = new ArrayList<>();
	}
	// endregion

	// region Positions
	@Override
	protected boolean previewBaseTemplateHasColoredBar() {
		return false;
	}
	// endregion

	// region User Interaction
	@Override
	protected void buttonClicked(View button)
	{
		super.buttonClicked(button);

		// View-all runs the select command on the recommendations container itself rather than on
		// a tile.
		if (button == _buttonViewAll) {
			if (_recommendationsContainer.getCommandSelect() != null && _recommendationsContainer.getCommandSelect().canExecute(_recommendationsContainer))
				_recommendationsContainer.getCommandSelect().execute(_recommendationsContainer);
		}
		else if (_viewTilesButtons.contains(button)) {
			// The tag is an index into the full children list, set with indexOf in updateTiles, so
			// hidden or non-tile children don't shift it.
			Integer index = (Integer)button.getTag();
			ContainerRecommendationsTile container = (ContainerRecommendationsTile)_recommendationsContainer.getChildren().get(index);
			if (_recommendationsContainer.getCommandSelect().canExecute(container))
				_recommendationsContainer.getCommandSelect().execute(container);
		}
	}
	// endregion

	// region Load & Dispose
	private void updateTiles() {
		// Detaching first keeps repeated load and unload calls from stacking duplicate tiles.
		for (CustomView tile : _viewTilesButtons) {
			tile.removeFromSuperview();
		}
		_viewTilesButtons.clear();

		if (getIsLoaded()) {
			int x = 0;

			@SuppressWarnings("CollectionDeclaredAsConcreteClass")
			ArrayList<ContainerRecommendationsTile> children = new ArrayList<>();
			for (int i = 0; i < _recommendationsContainer.getChildren().size(); i++) {
				ContentContainer child = _recommendationsContainer.getChildren().get(i);
				if (!child.getIsHidden() && child instanceof ContainerRecommendationsTile)
					children.add((ContainerRecommendationsTile)child);
			}

			// At most ten tiles are shown.
			int countTilesMax = 10;
			@SuppressWarnings("CollectionDeclaredAsConcreteClass")
			ArrayList<ContainerRecommendationsTile> containersSession, containersActivation, containersContent, containersSelectedSession, containersSelectedActivation, containersSelectedContent;

			// With more than ten, tiles are chosen in rounds of one session, one activation and
			// one content item. Example: 8 sessions, 1 activation and 5 content items give rounds
			// S A C, S C, S C, S C, S, which is 5 sessions, 1 activation and 4 content items.
			if (children.size() > countTilesMax) {
				containersSession = new ArrayList<>();
				containersActivation = new ArrayList<>();
				containersContent = new ArrayList<>();
				for (ContainerRecommendationsTile container : children) {
					if (container.getTarget() instanceof ContainerSession) {
						containersSession.add(container);
					}
					else
					if (container.getTarget() instanceof ContainerPDF || container.getTarget() instanceof ContainerWebsite) {
						containersContent.add(container);
					}
					else {
						containersActivation.add(container);
					}
				}

				containersSelectedSession = new ArrayList<>();
				containersSelectedActivation = new ArrayList<>();
				containersSelectedContent = new ArrayList<>();

				// Each round takes at least one tile while any pool is non-empty, and more than
				// ten children exist, so the loop reaches exactly ten.
				while (containersSelectedSession.size() + containersSelectedActivation.size() + containersSelectedContent.size() != countTilesMax) {
					if (containersSession.size() > 0) {
						containersSelectedSession.add(containersSession.get(0));
						containersSession.remove(0);
					}

					// Checked after each pick so the total stops at ten mid-round.
					if ((containersSelectedSession.size() + containersSelectedActivation.size() + containersSelectedContent.size()) == countTilesMax)
						break;

					if (containersActivation.size() > 0) {
						containersSelectedActivation.add(containersActivation.get(0));
						containersActivation.remove(0);
					}

					if ((containersSelectedSession.size() + containersSelectedActivation.size() + containersSelectedContent.size()) == countTilesMax)
						break;

					if (containersContent.size() > 0) {
						containersSelectedContent.add(containersContent.get(0));
						containersContent.remove(0);
					}
				}

				// Filtering the original list keeps the original order, not the round-robin order;
				// the decrement re-checks the element that shifted into slot i after a removal.
				for (int i = 0; i < children.size(); i++) {
					ContainerRecommendationsTile container = children.get(i);

					if (!containersSelectedSession.contains(container) && !containersSelectedActivation.contains(container) && !containersSelectedContent.contains(container)) {
						children.remove(i);
						i--;
					}
				}
			}

			for (int i = 0; i < children.size(); i++) {
				ContainerRecommendationsTile container = children.get(i);
				// Puts a gap of two margins before each tile.
				x += Styles.marginDefault() * 2;

				CustomView viewTile = createTile(container.getResource(), container.getTitle(), container.getText());
				_viewTilesContent.addView(viewTile);
				_viewTilesButtons.add(viewTile);
				viewTile.setTag(_recommendationsContainer.getChildren().indexOf(container));
				// Centers the tile vertically within the strip's content height.
				viewTile.setFrame(viewTile.getBounds().offset(x, (_viewTilesContent.getBounds().height() - viewTile.getFrame().height()) / 2));
				// Child 1 is the title label, because createTile adds the image, then the title,
				// then the text.
				TextView viewTileLabel = (TextView)viewTile.getChildAt(1);
				viewTileLabel.setGravity(Gravity.TOP);
				viewTile.setOnClickListener(this);

				x = viewTile.getFrame().right();
			}

			CustomView.Rect frame = _viewTilesContent.getFrame();
			// Content width is the last tile's right edge plus a trailing two-margin gap; with no
			// tiles it is just that gap.
			frame.size.width = x;
			frame.size.width += Styles.marginDefault() * 2;
			_viewTilesContent.setFrame(frame);
		}
	}

	@Override
	public void load() {
		super.load();

		updateTiles();

		@SuppressWarnings("NumericCastThatLosesPrecision") final int scrollX = _recommendationsContainer.getLastScrollPosition();

		int scrollXFinal;
		// Clamps the saved offset to the scrollable range. Example: viewport 1000, content 1400,
		// saved 600 gives 400; content narrower than the viewport gives a negative value, which
		// becomes 0.
		if (_viewTiles.getLayoutParams().width + scrollX > _viewTilesContent.getFrame().width())
			scrollXFinal = _viewTilesContent.getFrame().width() - _viewTiles.getLayoutParams().width;
		else
			scrollXFinal = scrollX;

		if (scrollXFinal < 0) {
			scrollXFinal = 0;
		}

		final int scrollXFinalToUse = scrollXFinal;
		// Posted to the view's message queue so the offset is applied after the pending layout of
		// the new content.
		_viewTiles.post(new Runnable() {
			@Override
			public void run() {
				_viewTiles.setScrollX(scrollXFinalToUse);
			}
		});
	}

	@Override
	public void unload() {
		super.unload();

		// Saved before updateTiles removes the tiles, which could change the scroll position.
		_recommendationsContainer.setLastScrollPosition(_viewTiles.getScrollX());

		updateTiles();
	}
	// endregion

	// region Layout
	@Override
	protected boolean previewBaseTemplateCanSelect() {
		return false;
	}

	@Override
	protected void loadView()
	{
		super.loadView();

		// The base content view is removed and both references cleared; this template builds its
		// own hierarchy directly on itself.
		_viewContent.removeFromSuperview();
		_viewScroll = null;
		_viewContent = null;

		CustomView viewHeader = new CustomView(getContext());
		addView(viewHeader);
		viewHeader.setFrame(new CustomView.Rect(0, 0, getBounds().width(), Styles.ConvertDPToPX(30)));
		viewHeader.setBackgroundColor(Styles.color1());

		// The title is held to one line at most 210dp wide and ellipsized.
		TextView viewHeaderLabel = createLabel(_recommendationsContainer.getTitle(), Styles.fontMedium(), Styles.ConvertSPToPX(12), Styles.ConvertDPToPX(210), 1);
		viewHeader.addView(viewHeaderLabel);
		//noinspection NumericCastThatLosesPrecision
		viewHeaderLabel.setLayoutParams(new CustomView.Rect(Styles.marginDefault() * 2, 0, Styles.ConvertDPToPX(210), viewHeader.getBounds().height()).toLayoutParams());
		viewHeaderLabel.setTextColor(Styles.colorWhite());

		_buttonViewAll = new CustomView(getContext());
		viewHeader.addView(_buttonViewAll);
		_buttonViewAll.setOnClickListener(this);

		TextView viewHeaderLabelViewAll = createLabel(getContext().getResources().getString(R.string.RecommendationsViewAll), Styles.fontMedium(), Styles.ConvertSPToPX(12), 0, 1);
		_buttonViewAll.addView(viewHeaderLabelViewAll);
		viewHeaderLabelViewAll.setTextColor(Styles.colorWhite());

		// Button width is the label width plus three margins; the next line moves it flush against
		// the header's right edge.
		_buttonViewAll.setFrame(new CustomView.Rect(0, 0, CustomView.Rect.fromLayoutParams(viewHeaderLabelViewAll.getLayoutParams()).width() + Styles.marginDefault() * 3, viewHeader.getBounds().height()));
		_buttonViewAll.setFrame(_buttonViewAll.getBounds().offset(viewHeader.getBounds().width() - _buttonViewAll.getFrame().width(), 0));
		CustomView.Rect rectHeaderLabelViewAll = CustomView.Rect.fromLayoutParams(viewHeaderLabelViewAll.getLayoutParams());
		rectHeaderLabelViewAll.origin.x = Styles.marginDefault();
		// Centers the view-all label vertically in the button.
		rectHeaderLabelViewAll.origin.y = (_buttonViewAll.getBounds().height() - rectHeaderLabelViewAll.height()) / 2;
		viewHeaderLabelViewAll.setLayoutParams(rectHeaderLabelViewAll.toLayoutParams());

		// A blank tile used only to measure tile height; it is never added to a parent.
		CustomView viewFirstTile = createTile(null, null, null);
		_viewTiles = new HorizontalScrollView(getContext());
		addView(_viewTiles);
		//noinspection NumericCastThatLosesPrecision
		_viewTiles.setLayoutParams(new CustomView.Rect(0, viewHeader.getFrame().bottom(), getBounds().width(), viewFirstTile.getFrame().height() + Styles.marginDefault() * 3).toLayoutParams());
		_viewTiles.setScrollbarFadingEnabled(false);
		_viewTiles.setHorizontalFadingEdgeEnabled(false);
		_viewTiles.setHorizontalScrollBarEnabled(false);
		_viewTilesContent = new CustomView(getContext());
		_viewTiles.addView(_viewTilesContent);
		// Content starts at the strip's size; updateTiles later sets its width.
		_viewTilesContent.setFrame(new CustomView.Rect(new CustomView.Point(0, 0), CustomView.Rect.fromLayoutParams(_viewTiles.getLayoutParams()).size));

		CustomView.Rect frame = getFrame();
		// The template ends at the strip's bottom edge.
		frame.size.height = CustomView.Rect.fromLayoutParams(_viewTiles.getLayoutParams()).bottom();
		setFrame(frame);
	}

	@SuppressWarnings("NumericCastThatLosesPrecision")
	private CustomView createTile(ContentResource image, String title, String text)
	{
		// Tile sizes are scaled relative to a reference width of 1242 / 2
		float multiplier = (float)getBounds().width() / ((float)Styles.ConvertDPToPX(1242) / 2);

		CustomView viewTile = new CustomView(getContext());
		// Height starts at 0 and is set at the end to the bottom of the text label.
		viewTile.setFrame(new CustomView.Rect(0, 0, (int)(Styles.ConvertDPToPX(290) * multiplier), 0));

		ImageView viewImage = new ImageView(getContext());
		viewTile.addView(viewImage);
		viewImage.setLayoutParams(new CustomView.Rect(0, 0, viewTile.getBounds().width(), (int)(Styles.ConvertDPToPX(177) * multiplier)).toLayoutParams());
		viewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		viewImage.setClickable(false);
		if (image != null)
			viewImage.setImageBitmap(Styles.getBitmapFromFile(image.getValue(), CustomView.Rect.fromLayoutParams(viewImage.getLayoutParams()).size));

		CustomView.Rect rectViewImage = CustomView.Rect.fromLayoutParams(viewImage.getLayoutParams());

		TextView labelTitle = createLabel(title, Styles.fontMedium(), Styles.ConvertSPToPX(12), rectViewImage.width(), 2);
		viewTile.addView(labelTitle);
		// The title is two lines high and sits half a margin below the image.
		labelTitle.setLayoutParams(CustomView.Rect.fromLayoutParams(labelTitle.getLayoutParams()).offset(rectViewImage.left(), rectViewImage.bottom() + Styles.marginDefault() / 2).toLayoutParams());

		TextView labelText = createLabel(text, Styles.fontName3(), Styles.ConvertSPToPX(12), rectViewImage.width(), 1);
		viewTile.addView(labelText);
		// The one-line text label sits directly under the title.
		labelText.setLayoutParams(CustomView.Rect.fromLayoutParams(labelText.getLayoutParams()).offset(rectViewImage.left(), CustomView.Rect.fromLayoutParams(labelTitle.getLayoutParams()).bottom()).toLayoutParams());

		CustomView.Rect rect = viewTile.getFrame();
		rect.size.height = CustomView.Rect.fromLayoutParams(labelText.getLayoutParams()).bottom();
		viewTile.setFrame(rect);

		return viewTile;
	}

	/**
	 * Sizes the label for a fixed number of lines, whatever its real text, by measuring
	 * placeholder lines first and setting the real text last. A maxWidth of 0 keeps the natural
	 * measured width (measured against 99999); any positive value fixes the width to maxWidth.
	 */
	private TextView createLabel(String text, Typeface font, float fontSize, int maxWidth, int numberOfLines) {
		ArrayList<String> textsMeasures = new ArrayList<>();
		for (int i = 0; i < numberOfLines; i++) {
			textsMeasures.add("MEASURE");
		}
		String textMeasure = TextUtils.join("\n", textsMeasures);

		TextView label = new TextView(getContext());
		label.setText(textMeasure);
		label.setSingleLine(numberOfLines == 1);
		label.setTypeface(font);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		label.setTextColor(Styles.colorTextDefault());
		label.setClickable(false);
		label.setGravity(Gravity.CENTER_VERTICAL);
		// Text longer than the measured space is truncated with an ellipsis at the end.
		label.setEllipsize(TextUtils.TruncateAt.END);
		CustomView.Rect rectLabel = CustomView.Rect.fromLayoutParams(label.getLayoutParams());
		// Attached only for measuring and removed right after, so the caller can add the label to
		// another parent; an Android view can have only one parent.
		addView(label);
		//noinspection NumericCastThatLosesPrecision
		rectLabel.size = customViewMeasureViewWithMaxWidth(label, maxWidth == 0 ? 99999 : maxWidth);
		removeView(label);
		if (maxWidth > 0)
			rectLabel.size.width = maxWidth;
		label.setLayoutParams(rectLabel.toLayoutParams());
		label.setText(text);
		return label;
	}
	// endregion
}
