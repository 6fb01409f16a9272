/*
 * Extends a folder container with a user's profile data and the questionnaire that goes with it.
 * Two maps hold what the user entered: metadata values by integer id and answers by question
 * identifier. Their single-entry setters create the map on first use, drop entries set to null and
 * notify only on a real change, under PropertyMetadatas and PropertyAnswers. The inner question
 * classes describe what is asked, while the answers map holds what was given. Photo, confirmation
 * and the question list notify; the id and game fields are plain storage.
 */
package com.alsator.p865.valueObjects;

import android.annotation.SuppressLint;

import com.alsator.p865.commands.ICommand;
import com.alsator.p865.globals.Questions;

import content.ContentResource;

import java.util.ArrayList;
import java.util.HashMap;

public class ContainerUser extends ContainerFolder
{
	/**
	 * Inner, non-static classes: creating one needs an enclosing instance, as in user.new
	 * Metadata().
	 */
	public class Metadata
	{
		private Integer _id;
		
		public Integer getId()
		{
			return _id;
		}
		
		public void setId(Integer id)
		{
			_id = id;
		}
		
		private String _name;
		
		public String getName()
		{
			return _name;
		}
		
		public void setName(String name)
		{
			_name = name;
		}
	}
		
	public class QuestionBase
	{
		public static final int TypeIdSelectionSingle = 1;
		public static final int TypeIdSelectionMulti = 2;
				
		private String _identifier;
		public String getIdentifier() { return _identifier; }
		public void setIdentifier(String identifier) { _identifier = identifier; }
		
		private String _text;
		public String getText() { return _text; }		
		public void setText(String text) { _text = text; }
		
		private String _condition;
		public String getCondition() { return _condition; }		
		public void setCondition(String condition) { _condition = condition; }
		
		private boolean _isVisible;
		public boolean getIsVisible() { return _isVisible; }		
		public void setIsVisible(boolean isVisible) { _isVisible = isVisible; }
	}
	
	public class QuestionSelect extends QuestionBase
	{				
		private Questions.selectTypes _type;
		public Questions.selectTypes getType() { return _type; }		
		public void setType(Questions.selectTypes type) { _type = type; }
		
		private ArrayList<QuestionAnswer> _answers;
		public ArrayList<QuestionAnswer> getAnswers() { return _answers; }		
		public void setAnswers(ArrayList<QuestionAnswer> answers) { _answers = answers; }
	}
	
	public class QuestionText extends QuestionBase
	{
		
	}
	
	public class QuestionInput extends QuestionBase
	{
		private Questions.inputTypes _type;
		public Questions.inputTypes getType() { return _type; }		
		public void setType(Questions.inputTypes type) { _type = type; }
		
		private Questions.keyboardTypes _keyboardType;
		public Questions.keyboardTypes getKeyboardType() { return _keyboardType; }
		public void setKeyboardType(Questions.keyboardTypes keyboardType) { _keyboardType = keyboardType; }
	}
	
	public class QuestionDateTime extends QuestionBase
	{
		private Questions.dateTimeTypes _type;
		public Questions.dateTimeTypes getType() { return _type; }		
		public void setType(Questions.dateTimeTypes type) { _type = type; }
	}
	
	public class QuestionAnswer
	{
		private String _identifier;
		public String getIdentifier() { return _identifier; }
		public void setIdentifier(String identifier) { _identifier = identifier; }
		
		private String _text;
		public String getText() { return _text; }		
		public void setText(String text) { _text = text; }
	}
	
	/**
	 * Values entered by the user, keyed by metadata id. Stays null until setValueForMetadata or
	 * setMetadatasUser runs, so getValueForMetadata returns null for every id before then.
	 */
	private HashMap<Integer, String> _metadatasUser;	
	private ArrayList<Metadata> _metadatas;
	/**
	 * Id touched by the last single-value change. setMetadatas and setMetadatasUser reset it to
	 * null.
	 */
	private Integer _metadataLastChanged;
	
	public String getValueForMetadata(int metadataId)
	{
		return _metadatasUser != null ? _metadatasUser.get(metadataId) : null;
	} 
	
	/**
	 * Traces: old a, new a returns with no event; old a, new null removes the entry and notifies;
	 * old null, new b stores and notifies; old null, new null changes nothing beyond creating an
	 * empty map. A notifying change records metadataId as the last changed id before
	 * PropertyMetadatas fires, so listeners can read it.
	 */
	@SuppressLint("UseSparseArrays")
	public void setValueForMetadata(String value, Integer metadataId)
	{
		boolean didUpdate = false;
		
		if (_metadatasUser == null)
			_metadatasUser = new HashMap<Integer, String>();
		
		String valueOld = _metadatasUser.get(metadataId);
		if (valueOld != null)
		{
			if (valueOld.equals(value))
				return;
			// Removing first is what makes a null value act as a delete; for a non-null value the
			// put below would replace it anyway.
			_metadatasUser.remove(metadataId);
			didUpdate = true;
		}
		
		if (value != null)
		{
			_metadatasUser.put(metadataId, value);
			didUpdate = true;
		}
		
		if (didUpdate)
		{
			// Set before notify so a listener calling getMetadataLastChanged sees this id.
			_metadataLastChanged = metadataId;
			notify(PropertyMetadatas);
		}
	}
	
	/**
	 * Answers keyed by question identifier; created lazily like the metadata map.
	 */
	private HashMap<String, String> _answersUser;
	
	public String getAnswerForQuestion(String questionIdentifier)
	{
		return _answersUser != null ? _answersUser.get(questionIdentifier) : null;
	} 
	
	/**
	 * Same change rules as setValueForMetadata, but the event is PropertyAnswers and no last
	 * changed id is recorded.
	 */
	public void setAnswerForQuestion(String answer, String questionIdentifier)
	{
		boolean didUpdate = false;
		
		if (_answersUser == null)
			_answersUser = new HashMap<String, String>();
		
		String answerOld = _answersUser.get(questionIdentifier);
		if (answerOld != null)
		{
			if (answerOld.equals(answer))
				return;
			_answersUser.remove(questionIdentifier);
			didUpdate = true;
		}
		
		if (answer != null)
		{
			_answersUser.put(questionIdentifier, answer);
			didUpdate = true;
		}
		
		if (didUpdate)
		{
			notify(PropertyAnswers);
		}
	}
	
	private ICommand _commandChat;
	
	public ICommand getCommandChat()
	{
		return _commandChat;
	}

	public void setCommandChat(ICommand commandChat)
	{
		_commandChat = commandChat;
	}
	
	private int _userId;
	
	public int getUserId()
	{
		return _userId;
	}

	public void setUserId(int userId)
	{
		_userId = userId;
	}
	
	private int _roleId;
	
	public int getRoleId()
	{
		return _roleId;
	}

	public void setRoleId(int roleId)
	{
		_roleId = roleId;
	}
	
	private boolean _isConfirmed;
	public static final String PropertyIsConfirmed = "isConfirmed";
	
	public boolean getIsConfirmed()
	{
		return _isConfirmed;
	}

	public void setIsConfirmed(boolean isConfirmed)
	{
		_isConfirmed = isConfirmed;
		// Notifies on every call, even when the value is unchanged.
		notify(PropertyIsConfirmed);
	}
	
	public ArrayList<Metadata> getMetadatas()
	{
		return _metadatas;
	}
	
	/**
	 * Clears the last changed id, so getMetadataLastChanged returns null after a whole-list
	 * replace; PropertyMetadatas fires every time.
	 */
	public void setMetadatas(ArrayList<Metadata> metadatas)
	{
		_metadatas = metadatas;
		_metadataLastChanged = null;
		notify(PropertyMetadatas);
	}
	
	public HashMap<Integer, String> getMetadatasUser()
	{
		return _metadatasUser;
	}
	
	public void setMetadatasUser(HashMap<Integer, String> metadatasUser)
	{
		// Installs the caller's map as is, so later single-value changes write into that same map
		// object.
		_metadatasUser = metadatasUser;
		_metadataLastChanged = null;
		notify(PropertyMetadatas);
	}
	
	public Integer getMetadataLastChanged()
	{
		return _metadataLastChanged;
	}
	
	private ArrayList<QuestionBase> _questions;
	public static final String PropertyQuestions = "Questions";
	
	public ArrayList<QuestionBase> getQuestions()
	{
		return _questions;
	}
	
	public void setQuestions(ArrayList<QuestionBase> questions)
	{
		// Compared by reference: passing the same list object again after editing it sends no
		// event.
		if (questions != _questions)
		{
			_questions = questions;
			notify(PropertyQuestions);
		}
	}
	
	public HashMap<String, String> getAnswersUser()
	{
		return _answersUser;
	}
	
	public void setAnswersUser(HashMap<String, String> answersUser)
	{
		// Unlike setAnswerForQuestion, replacing the whole map sends no notification.
		_answersUser = answersUser;
	}
	
	/**
	 * Returns the user's photo, so a value set through the inherited setTimelineResourceIcon is
	 * not what this getter yields.
	 */
	@Override
	public ContentResource getTimelineResourceIcon()
	{
		return getPhoto();
	}
	
	private ContentResource _photo;
	public static final String PropertyPhoto = "Photo";
	
	public ContentResource getPhoto()
	{
		return _photo;
	}

	public void setPhoto(ContentResource photo)
	{
		// Reference comparison; only a different object fires PropertyPhoto.
		if (photo != _photo)
		{
			_photo = photo;
			notify(PropertyPhoto);
		}
	}
	
	/**
	 * The game fields below are plain storage with no notification; the Integer ones are null
	 * until set.
	 */
	private ArrayList<GameResult> _gameResults;
	
	public ArrayList<GameResult> getGameResults()
	{
		return _gameResults;
	}
	
	public void setGameResults(ArrayList<GameResult> gameResults)
	{
		_gameResults = gameResults;
	}
	
	private Integer _gameRanking;
	
	public Integer getGameRanking()
	{
		return _gameRanking;
	}
	
	public void setGameRanking(Integer gameRanking)
	{
		_gameRanking = gameRanking;
	}
	
	private Integer _gameNumberOfUsers;
	
	public Integer getGameNumberOfUsers()
	{
		return _gameNumberOfUsers;
	}
	
	public void setGameNumberOfUsers(Integer gameNumberOfUsers)
	{
		_gameNumberOfUsers = gameNumberOfUsers;
	}
	
	private Integer _gamePoints;
	
	public Integer getGamePoints()
	{
		return _gamePoints;
	}
	
	public void setGamePoints(Integer gamePoints)
	{
		_gamePoints = gamePoints;
	}
	
	public static final String PropertyMetadatas = "metadatas";
	public static final String PropertyAnswers = "answers";
}
