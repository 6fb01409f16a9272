/*
 * Shows a project preview on the default template: the name as title, the location as subtitle,
 * and the start and end dates as dd.MM.yy notes joined by HTML line breaks.
 * previewDefaultTemplateGetNotes returns today's date twice, so that text always has two lines.
 * After super.loadView, any notes label is overwritten with the real dates in an alternative
 * color.
 */
package com.alsator.p865.view.templates;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerProject;
import com.alsator.p865.view.styles.Styles;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContainerPreviewProjectTemplate extends ContainerPreviewDefaultTemplate
{
	// region Properties
	private ContainerProject _projectContainer;
	// endregion

	// region Constructor
	public ContainerPreviewProjectTemplate(ContainerBase container, Context context) {
		super(container, context);
	}
	// endregion

	// region Initialization
	@Override
	protected void initialize(Object argument) {
		super.initialize(argument);

		_projectContainer = (ContainerProject)argument;
	}
	// endregion

	// region Layout
	@Override
	protected boolean previewBaseTemplateHasColoredBar() {
		return true;
	}

	private String getNotesText(boolean forLayout)
	{
		Date startsOn = _projectContainer.getStartsOn();
		Date endsOn = _projectContainer.getEndsOn();

		if (forLayout) {
			// Today's date in both slots gives two entries even when the project dates are null.
			startsOn = new Date();
			endsOn = new Date();
		}

		List<String> list = new ArrayList<>();

		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy", Styles.locale());

		if (startsOn != null)
			list.add(formatter.format(startsOn));

		if (endsOn != null)
			list.add(formatter.format(endsOn));

		// Yields an empty string when both dates are null, and a single line with no break when
		// only one is set.
		return TextUtils.join("<br>", list);
	}

	@Override
	protected void loadView()
	{
		super.loadView();

		if (_labelNotes != null) {
			// The text is parsed as HTML so the break tags become line breaks.
			_labelNotes.setText(Html.fromHtml(getNotesText(false)));
			_labelNotes.setTextColor(Styles.colorTextAlternative1());
		}
	}

	@Override
	protected String previewDefaultTemplateGetTitle() {
		return _projectContainer.getName();
	}

	@Override
	protected String previewDefaultTemplateGetSubtitle() {
		return _projectContainer.getLocation();
	}

	@Override
	protected String previewDefaultTemplateGetNotes() {
		return getNotesText(true);
	}
	// endregion
}
