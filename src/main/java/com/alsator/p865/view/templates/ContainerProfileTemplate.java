/*
 * Builds and runs the profile screen: a user header with photo buttons, one text field per listed
 * metadata entry, a list of profile questions, and save and optional logout buttons, all stacked
 * top to bottom inside _viewContent. loadView creates the controls, and load lays out the
 * questions and then copies container values into them. Button clicks and text edits are written
 * into the ContainerProfile or run its commands. propertyChange events from the container call
 * updateState, which copies values back into the controls, or updateQuestions, which lays the
 * questions out again. Select answers travel as answer identifiers joined by "###".
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsator.p865.globals.Questions;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerProfile;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomCheckbox;
import com.alsator.p865.view.controls.CustomTextField;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.UserHeaderView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//##########################################################

public class ContainerProfileTemplate extends ContainerBaseResourcesTemplate
{
	private ContainerProfile _profileContainer;
	/**
	 * One entry per container question, in container order, created in loadView; each entry's
	 * views stay null until that question is first laid out as visible.
	 */
	private ArrayList<QuestionAnswerRelation> _questionAnswerRelations;
	private UserHeaderView _viewUserHeader;
	private CustomButton _buttonPhotoCapture;
	private CustomButton _buttonPhotoGallery;
	private CustomButton _buttonPhotoLinkedIn;
	private CustomButton _buttonPhotoRemove;
	/**
	 * Each field's tag holds the metadata id it edits, which updateState and afterTextChanged use
	 * to find the container value.
	 */
	private ArrayList<CustomTextField> _metadataTextFields;
	private CustomView _viewSeparator;
	private CustomButton _buttonSave;
	private CustomButton _buttonLogout;

//##########################################################

	public ContainerProfileTemplate(ContainerBase containerBase, Context context)
	{
		super(containerBase, context);
	}

//##########################################################

	@Override
	protected void initialize(Object containerConcrete)
	{
		super.initialize(containerConcrete);
		_profileContainer = (ContainerProfile)containerConcrete;
		_metadataTextFields = new ArrayList<CustomTextField>();
		_questionAnswerRelations = new ArrayList<QuestionAnswerRelation>();
	}

	@Override
	protected void updateState()
	{
		super.updateState();
		// Every photo button is disabled and shown busy while the container is loading; import and
		// remove also need their command to allow execution.
		_viewUserHeader.setPhoto(_profileContainer.getPhotoImage());
		_buttonPhotoCapture.setEnabled(!_profileContainer.getIsLoading());
		_buttonPhotoCapture.setIsBusy(_profileContainer.getIsLoading());
		_buttonPhotoGallery.setEnabled(!_profileContainer.getIsLoading());
		_buttonPhotoGallery.setIsBusy(_profileContainer.getIsLoading());
		_buttonPhotoLinkedIn.setEnabled(!_profileContainer.getIsLoading() && _profileContainer.getCommandPhotoImport().canExecute(null));
		_buttonPhotoLinkedIn.setIsBusy(_profileContainer.getIsLoading());
		_buttonPhotoRemove.setEnabled(!_profileContainer.getIsLoading() && _profileContainer.getCommandPhotoRemove().canExecute(null));
		_buttonPhotoRemove.setIsBusy(_profileContainer.getIsLoading());

		for (CustomTextField textField : _metadataTextFields)
		{
			String text = textField.getText().toString();

			int tag = (Integer)textField.getTag();
			String textPrevious = _profileContainer.getValueForMetadata(tag);

			// Empty text and null are both turned into null, so a cleared field and a missing
			// value count as equal and the field is not rewritten.
			if (text != null && text.equals(""))
			{
				text = null;
			}

			if (textPrevious != null && textPrevious.equals(""))
			{
				textPrevious = null;
			}

			if (!TextUtils.equals(text, textPrevious))
			{
				// The watcher is detached around setText so the programmatic change does not reach
				// afterTextChanged and write the same value back into the container.
				textField.removeTextChangedListener(this);

				textField.setText(textPrevious);

				textField.addTextChangedListener(this);
			}

			textField.setEnabled(!_profileContainer.getIsLoading());
		}

		for (QuestionAnswerRelation relation : _questionAnswerRelations)
		{
			// Questions never shown as visible have no answer views yet and are skipped.
			if (relation.getViewsAnswers() != null && relation.getViewsAnswers().size() != 0)
			{
				String answerText = _profileContainer.getAnswerForQuestion(relation.getQuestion().getIdentifier());

				if (relation.getQuestion() instanceof ContainerUser.QuestionSelect)
				{
					List<String> answers = new ArrayList<String>();

					if (answerText != null)
					{
						// For example, a stored answer "a###c" becomes ["a", "c"], and each
						// checkbox is ticked when its answer identifier is in that list.
						answers = Arrays.asList(answerText.split("###"));
					}

					// The checkbox at index i belongs to answer i, because addQuestion adds one
					// checkbox per answer in the same order.
					for (int i = 0; i < relation.getViewsAnswers().size(); i++)
					{
						CustomCheckbox checkbox = (CustomCheckbox)relation.getViewsAnswers().get(i);
						ContainerUser.QuestionAnswer answer = ((ContainerUser.QuestionSelect)relation.getQuestion()).getAnswers().get(i);

						checkbox.setSelected(answers != null && answers.contains(answer.getIdentifier()));
					}
				}
				else if (relation.getQuestion() instanceof ContainerUser.QuestionDateTime)
				{
					// date/time questions have no answer view to update
				}
				else if (relation.getQuestion() instanceof ContainerUser.QuestionInput)
				{
					ContainerUser.QuestionInput question = (ContainerUser.QuestionInput)relation.getQuestion();

					if (question.getType() == Questions.inputTypes.Single || question.getType() == Questions.inputTypes.Multi)
					{
						CustomTextField textField = (CustomTextField)relation.getViewsAnswers().get(0);

						customViewSetTextToTextField(textField, answerText);
					}
				}
			}
		}

		// The logout button exists only when the container had a logout command at loadView time.
		_buttonSave.setEnabled(_profileContainer.getCommandSave().canExecute(null));
		_buttonSave.setIsBusy(_profileContainer.getIsLoading());

		if (_buttonLogout != null)
		{
			_buttonLogout.setEnabled(_profileContainer.getCommandLogout().canExecute(null));
			_buttonLogout.setIsBusy(_profileContainer.getIsLoading());
		}
	}

//##########################################################

	@Override
	protected void buttonClicked(View view)
	{
		super.buttonClicked(view);
		if (view == _buttonPhotoCapture)
		{
			// Capture and gallery both go through the base resource picker with different action
			// codes; the chosen file comes back in baseResourcesTemplateDidSelectResource.
			baseResourcesTemplateSelectResourceWithAction(1);
		}
		else if (view == _buttonPhotoGallery)
		{
			baseResourcesTemplateSelectResourceWithAction(2);
		}
		else if (view == _buttonPhotoLinkedIn)
		{
			_profileContainer.getCommandPhotoImport().execute(null);
		}
		else if (view == _buttonPhotoRemove)
		{
			_profileContainer.getCommandPhotoRemove().execute(null);
		}
		else if (view == _buttonSave)
		{
			_profileContainer.getCommandSave().execute(null);
		}
		else if (view == _buttonLogout)
		{
			_profileContainer.getCommandLogout().execute(null);
		}
		else
		{
			// Any other clicked view is looked up among the answer views; only checkboxes of
			// select questions change the stored answer.
			for (QuestionAnswerRelation relation : _questionAnswerRelations)
			{
				if (relation.getViewsAnswers() != null && relation.getViewsAnswers().contains(view))
				{
					if (relation.getQuestion() instanceof ContainerUser.QuestionSelect)
					{
						ContainerUser.QuestionSelect question = (ContainerUser.QuestionSelect)relation.getQuestion();
						CustomCheckbox checkbox = (CustomCheckbox)view;

						// The clicked box is toggled first, so for a single-select question it
						// keeps its new state while the loop below clears all others.
						checkbox.setSelected(!checkbox.isSelected());

						// Selected answers are collected in answer order: with boxes 0 and 2
						// ticked for identifiers "a" and "c", the stored text is "a###c", and with
						// none ticked it is null.
						ArrayList<String> answers = new ArrayList<String>();
						for (int i = 0; i < relation.getViewsAnswers().size(); i++)
						{
							CustomCheckbox answerCheckbox = (CustomCheckbox)relation.getViewsAnswers().get(i);

							if (question.getType() == Questions.selectTypes.Single && answerCheckbox != checkbox)
							{
								answerCheckbox.setSelected(false);
							}

							if (answerCheckbox.isSelected())
							{
								ContainerUser.QuestionAnswer answer = question.getAnswers().get(i);
								answers.add(answer.getIdentifier());
							}
						}

						String answerText = null;

						if (answers.size() != 0)
						{
							answerText = TextUtils.join("###", answers);
						}

						_profileContainer.setAnswerForQuestion(answerText, question.getIdentifier());
					}

					// A view belongs to one question only, so the search stops at the first match.
					break;
				}
			}
		}
	}

//##########################################################

	private void updateQuestions()
	{
		int top = _viewSeparator.getFrame().top();

		if (_viewSeparator != null)
		{
			// The separator is hidden when the container has no questions.
			_viewSeparator.setVisibility(_questionAnswerRelations.size() == 0 ? View.GONE : View.VISIBLE);

			if (_viewSeparator.getVisibility() != View.GONE)
			{
				_viewSeparator.setFrame(_viewSeparator.getBounds().offset(_viewSeparator.getFrame().left(), top));
				top = _viewSeparator.getFrame().bottom();
			}
		}

		// From here top is the running y offset: each visible question, then the save button and
		// the logout button, is moved to top, and top advances to its bottom plus a default
		// margin.
		top += Styles.marginDefault();

		for (QuestionAnswerRelation relation : _questionAnswerRelations)
		{
			if (relation.getViewQuestion() != null)
			{
				relation.getViewQuestion().setVisibility(relation.getQuestion().getIsVisible() ? View.VISIBLE : View.GONE);
			}

			if (relation.getQuestion().getIsVisible())
			{
				if (relation.getViewQuestion() == null)
				{
					// The question's views are built on first visibility; a question later hidden
					// keeps its views but is set to GONE and takes no vertical space.
					addQuestion(relation);
				}

				relation.getViewQuestion().setFrame(relation.getViewQuestion().getBounds().offset(relation.getViewQuestion().getFrame().left(), top));
				top = relation.getViewQuestion().getFrame().bottom();
				top += Styles.marginDefault();
			}
		}

		_buttonSave.setFrame(_buttonSave.getBounds().offset(_buttonSave.getFrame().left(), top));
		top = _buttonSave.getFrame().bottom();

		if (_buttonLogout != null)
		{
			top += Styles.marginDefault();
			_buttonLogout.setFrame(_buttonLogout.getBounds().offset(_buttonLogout.getFrame().left(), top));
			top = _buttonLogout.getFrame().bottom();
		}

		// The content height becomes the bottom of the last placed button plus one margin, so the
		// scroll range matches the stacked controls.
		CustomView.Rect rect = _viewContent.getFrame();
		rect.size.height = top;
		rect.size.height += Styles.marginDefault();
		_viewContent.setFrame(rect);
	}

//##########################################################

	@Override
	public void load()
	{
		// updateQuestions runs before updateState so that visible questions already have answer
		// views when their values are copied in.
		super.load();
		_viewUserHeader.show();
		// The template listens to the save command only while loaded; unload removes it again.
		_profileContainer.getCommandSave().setListener(this);
		updateQuestions();
		updateState();
	}

	@Override
	public void unload()
	{
		super.unload();
		_viewUserHeader.hide();
		_profileContainer.getCommandSave().setListener(null);
	}

//##########################################################

	@Override
	protected void loadView()
	{
		super.loadView();

		_viewUserHeader = new UserHeaderView(_profileContainer, getContext());
		_viewContent.addView(_viewUserHeader);
		// Every control below is stacked under the previous child of _viewContent, so the order of
		// creation here is the order on screen.
		_viewUserHeader.setFrame(new CustomView.Rect(0, 0, _viewContent.getBounds().width(), 0));

		_buttonPhotoCapture = baseViewCreateButtonWithText(R.string.ProfilePhotoCapture);
		_buttonPhotoGallery = baseViewCreateButtonWithText(R.string.ProfilePhotoGallery);
		_buttonPhotoLinkedIn = baseViewCreateButtonWithText(R.string.ProfilePhotoLinkedIn);
		_buttonPhotoRemove = baseViewCreateButtonWithText(R.string.ProfilePhotoRemove);

		// metadata ids shown as text fields, in display order
		Integer[] arrayMetadatas = {1, 2, 8, 6};
		for (int metadata : arrayMetadatas)
		{
			for (ContainerUser.Metadata metaTemp : _profileContainer.getMetadatas())
			{
				if (metaTemp.getId() == metadata)
				{
					createTextFieldWithMetadata(metaTemp);
				}
			}
		}

		// The separator is placed one default margin below the last metadata text field.
		int top = CustomView.Rect.fromLayoutParams(_metadataTextFields.get(_metadataTextFields.size() - 1).getLayoutParams()).bottom();

		_viewSeparator = new CustomView(getContext());
		_viewContent.addView(_viewSeparator);
		_viewSeparator.setFrame(new CustomView.Rect(Styles.marginDefault(), top + Styles.marginDefault(), _viewContent.getBounds().size.width - Styles.marginDefault() * 2, Styles.marginSeparator()));
		_viewSeparator.setBackgroundColor(Styles.colorSeparator());

		for (ContainerUser.QuestionBase questionSource : _profileContainer.getQuestions())
		{
			// Only the relation objects are created here; their views are built later by
			// addQuestion when updateQuestions finds the question visible.
			QuestionAnswerRelation relation = new QuestionAnswerRelation();
			_questionAnswerRelations.add(relation);
			relation.setQuestion(questionSource);
		}

		_buttonSave = baseViewCreateButtonWithText(R.string.ProfileSave);

		if (_profileContainer.getCommandLogout() != null)
		{
			_buttonLogout = baseViewCreateButtonWithText(R.string.ProfileLogout);
		}
	}

//##########################################################

	private TextView createLabelWithText(String text)
	{
		// The current last child is read before the label is created, so the label is placed one
		// default margin below it and then sized to its text within its width.
		View viewTemp = _viewContent.getChildAt(_viewContent.getChildCount() - 1);
		int top = CustomView.Rect.fromLayoutParams(viewTemp.getLayoutParams()).bottom();
		top += Styles.marginDefault();

		TextView label = baseTemplateCreateLabelHTML(_viewContent, text);
		CustomView.Rect rect = CustomView.Rect.fromLayoutParams(label.getLayoutParams());
		rect = rect.offset(0, top);
		rect.size = customViewMeasureViewWithMaxWidth(label, rect.width());
		label.setLayoutParams(rect.toLayoutParams());

		return label;
	}

	private CustomTextField createTextFieldWithMetadata(ContainerUser.Metadata metadata)
	{
		TextView label = createLabelWithText(metadata.getName());

		CustomTextField textField = super.baseTemplateCreateTextField();
		_viewContent.addView(textField);

		FrameLayout.LayoutParams paramsLabel = (FrameLayout.LayoutParams)label.getLayoutParams();
		FrameLayout.LayoutParams paramsTemp = (FrameLayout.LayoutParams)textField.getLayoutParams();
		// The field sits half a margin below its label: with label topMargin 100, height 20 and a
		// default margin of 16, topMargin becomes 100 + 20 + 8 = 128.
		paramsTemp.topMargin = paramsLabel.topMargin + paramsLabel.height + Styles.marginDefault() / 2;
		textField.setLayoutParams(paramsTemp);

		textField.setTag(metadata.getId());
		// Metadata fields take text with each word capitalized.
		textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

		_metadataTextFields.add(textField);

		return textField;
	}

//##########################################################

	private void addQuestion(QuestionAnswerRelation relation)
	{
		CustomView viewQuestion = new CustomView(getContext());
		_viewContent.addView(viewQuestion);
		relation.setViewQuestion(viewQuestion);
		// The question view spans the content width and starts at height 0; its height is set at
		// the end from the bottom of its last child.
		viewQuestion.setFrame(new CustomView.Rect(0, 0, _viewContent.getBounds().width(), 0));

		ArrayList<View> arrayViews = new ArrayList<View>();
		relation.setViewsAnswers(arrayViews);

		TextView viewLabel = createLabelWithText(relation.getQuestion().getText());
		((ViewGroup)viewLabel.getParent()).removeView(viewLabel);
		viewQuestion.addView(viewLabel);
		CustomView.Rect rectLabel = CustomView.Rect.fromLayoutParams(viewLabel.getLayoutParams());
		rectLabel.origin.y = 0;
		viewLabel.setLayoutParams(rectLabel.toLayoutParams());

		int top = rectLabel.bottom();
		top += Styles.marginDefault() / 2;

		if (relation.getQuestion() instanceof ContainerUser.QuestionSelect)
		{
			ContainerUser.QuestionSelect question = (ContainerUser.QuestionSelect)relation.getQuestion();

			for (int i = 0; i < question.getAnswers().size(); i++)
			{
				ContainerUser.QuestionAnswer answer = question.getAnswers().get(i);

				// Checkboxes are spaced by the separator size both after each box and before every
				// box but the first, so adjacent boxes end up two separator sizes apart.
				if (i > 0)
				{
					top += Styles.marginSeparator();
				}

				CustomCheckbox checkbox = new CustomCheckbox(getContext());
				viewQuestion.addView(checkbox);
				arrayViews.add(checkbox);
				checkbox.setText(answer.getText());
				checkbox.setOnClickListener(this);

				// The checkbox width is taken from this template's bounds, not from _viewContent's
				// bounds.
				checkbox.setFrame(new CustomView.Rect(Styles.marginDefault(), top, getBounds().width() - Styles.marginDefault() * 2, 0));
				checkbox.sizeToFit();
				top = checkbox.getFrame().bottom();
				top += Styles.marginSeparator();
			}
		}
		else if (relation.getQuestion() instanceof ContainerUser.QuestionDateTime)
		{
			// date/time questions get no answer view
		}
		else if (relation.getQuestion() instanceof ContainerUser.QuestionInput)
		{
			ContainerUser.QuestionInput question = (ContainerUser.QuestionInput)relation.getQuestion();

			if (question.getType() == Questions.inputTypes.Single)
			{
				CustomTextField viewTextField = baseTemplateCreateTextField();
				viewQuestion.addView(viewTextField);
				arrayViews.add(viewTextField);

				CustomView.Rect rect = CustomView.Rect.fromLayoutParams(viewTextField.getLayoutParams());
				rect = rect.offset(0, top);
				viewTextField.setLayoutParams(rect.toLayoutParams());

				viewTextField.setInputType(getKeyboardType(question));

				top = rect.bottom();
			}
			else
			{
				CustomTextField viewTextField = baseTemplateCreateTextField();
				viewQuestion.addView(viewTextField);
				arrayViews.add(viewTextField);
				viewTextField.setSingleLine(false);
				viewTextField.setGravity(Gravity.TOP);

				CustomView.Rect rect = CustomView.Rect.fromLayoutParams(viewTextField.getLayoutParams());
				rect = rect.offset(0, top);
				// Multi-line input is two default heights tall and keeps its text at the top.
				rect.size.height = Styles.heightDefault1() * 2;
				viewTextField.setLayoutParams(rect.toLayoutParams());

				viewTextField.setInputType(getKeyboardType(question) | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

				top = rect.bottom();
			}
		}
		else if (relation.getQuestion() instanceof ContainerUser.QuestionText)
		{
			// A text-only question ends at its label bottom, dropping the half margin added below
			// the label.
			top = rectLabel.bottom();
		}

		CustomView.Rect rectQuestion = viewQuestion.getFrame();
		rectQuestion.size.height = top;
		viewQuestion.setFrame(rectQuestion);
	}

//##########################################################

	private int getKeyboardType(ContainerUser.QuestionInput question)
	{
		// Any keyboard type not listed in the cases keeps plain text input.
		int type = InputType.TYPE_CLASS_TEXT;

		switch (question.getKeyboardType())
		{
			case Default:
			case Unknown:
				type = InputType.TYPE_CLASS_TEXT;
				break;
			case Numbers:
				type = InputType.TYPE_CLASS_NUMBER;
				break;
			case Phone:
				type = InputType.TYPE_CLASS_PHONE;
				break;
			case Mail:
				type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;
		}

		return type;
	}

//##########################################################

	@Override
	protected void baseResourcesTemplateDidSelectResource(File resource)
	{
		// The photo is cleared before the newly chosen file is set.
		_profileContainer.setPhotoImage(null);
		_profileContainer.setPhotoImage(resource);
	}

//##########################################################

	@Override
	protected boolean baseTemplateLoadsBarTab()
	{
		// The tab bar is loaded only when the container has a logout command.
		return _profileContainer.getCommandLogout() != null;
	}

	@Override
	protected void baseTemplateSetNavigationTitle()
	{
		super.baseTemplateSetNavigationTitle();
		_barNavigationLabelTitle.setText(R.string.ProfileNavigationTitle);
	}

	@Override
	public boolean baseViewHandlesKeyboard()
	{
		return true;
	}

	//##########################################################

	@Override
	protected CustomButton baseViewCreateButtonWithText(String text)
	{
		CustomButton newButton = super.baseViewCreateButtonWithText(text);
		// The new button is placed one default margin below the current last child of
		// _viewContent, then added, so the next button stacks below it in turn.
		View viewTemp = _viewContent.getChildAt(_viewContent.getChildCount() - 1);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)viewTemp.getLayoutParams();
		newButton.setFrame(newButton.getFrame().offset(new CustomView.Point(0, layoutParams.topMargin + layoutParams.height + Styles.marginDefault())));
		_viewContent.addView(newButton);
		return newButton;
	}

//##########################################################

	@Override
	public void afterTextChanged(Editable text)
	{
		super.afterTextChanged(text);
		// Only edits in the focused field are stored: metadata fields by their tag id, answer
		// fields under the identifier of the question owning that view.
		if (_textFieldCurrent != null)
		{
			if (_metadataTextFields.contains(_textFieldCurrent))
			{
				_profileContainer.setValueForMetadata(text.toString(), (Integer)_textFieldCurrent.getTag());
			}
			else
			{
				for (QuestionAnswerRelation relation : _questionAnswerRelations)
				{
					if (relation.getViewsAnswers() != null && relation.getViewsAnswers().contains(_textFieldCurrent))
					{
						_profileContainer.setAnswerForQuestion(_textFieldCurrent.getText().toString(), relation.getQuestion().getIdentifier());
					}
				}
			}
		}
	}

//##########################################################

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		super.propertyChange(event);

		if (event.getSource() == _profileContainer)
		{
			// Property names are matched case-sensitively; only "Questions" triggers relayout, and
			// the other listed names only copy values into the controls.
			if (event.getPropertyName().equals("metadatas") || event.getPropertyName().equals("answers"))
			{
				updateState();
			}
			else if (event.getPropertyName().equals("Questions"))
			{
				updateQuestions();
			}
			else if (event.getPropertyName().equals("PhotoImage"))
			{
				updateState();
			}
			else if (event.getPropertyName().equals("isConfirmed"))
			{
				updateState();
			}
		}
	}

//##########################################################

	private class QuestionAnswerRelation
	{
		/**
		 * The question this entry shows, its container view, and its answer views: checkboxes for
		 * select questions, a single text field for input questions, and none otherwise.
		 */
		private ContainerUser.QuestionBase _question;
		private CustomView _viewQuestion;
		private ArrayList<View> _viewsAnswers;

		public ContainerUser.QuestionBase getQuestion()
		{
			return _question;
		}

		public void setQuestion(ContainerUser.QuestionBase value)
		{
			_question = value;
		}

		public CustomView getViewQuestion()
		{
			return _viewQuestion;
		}

		public void setViewQuestion(CustomView value)
		{
			_viewQuestion = value;
		}

		public ArrayList<View> getViewsAnswers()
		{
			return _viewsAnswers;
		}

		public void setViewsAnswers(ArrayList<View> value)
		{
			_viewsAnswers = value;
		}
	}

//##########################################################
}
