/*
 * Runs a scripted chatbot. It picks a conversation the user may still see and walks its chain of
 * messages, replaying answers already stored for the current session. It saves new sessions and
 * answers in a local database and sends unsynced rows to a server. A conversation pushed onto the
 * opened-container stack gets a new session identifier, loading it rebuilds its visible items
 * through showNextMessage, and the answer command saves a row and walks on. Finishing a
 * conversation stamps its session as ended and calls synchronize. A completed request marks the
 * rows it carried as synced, and synchronize never queues a second chatbot request while one is
 * pending.
 */
package com.alsator.p865.controller;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerChatbot;
import com.alsator.p865.valueObjects.ContainerChatbotAnswerBase;
import com.alsator.p865.valueObjects.ContainerChatbotAnswerInput;
import com.alsator.p865.valueObjects.ContainerChatbotAnswerOption;
import com.alsator.p865.valueObjects.ContainerChatbotConversation;
import com.alsator.p865.valueObjects.ContainerChatbotMessage;
import com.alsator.p865.valueObjects.ContainerLink;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.ObservableStack;
import com.alsator.p865.valueObjects.RequestChatbot;
import com.alsator.p865.valueObjects.RequestChatbotUpdate;

import content.ContentContainer;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class ChatbotHandler extends BaseHandler
{
	// CONSTRUCTORS

	public ChatbotHandler()
	{
		super();

		// Three registrations, on user property changes, on the opened-container stack and on the
		// completed-request collection; dispose removes the same three, so any listener added here
		// needs a matching removal there.
		_model.getUser().addPropertyChangeListener(this);

		_model.getOpenedContainers().addListener(this);

		_model.getCompletedRequests().addListener(this);
	}

	public void dispose()
	{
		// Listeners are removed before the base dispose so no event reaches this handler after its
		// base state is torn down.
		_model.getUser().removePropertyChangeListener(this);

		_model.getOpenedContainers().removeListener(this);

		_model.getCompletedRequests().removeListener(this);

		super.dispose();
	}

	// PRIVATE METHODS

	private static String sqlLiteral(String value)
	{
		// String.valueOf turns a null argument into the text "null", so a missing identifier
		// becomes the quoted literal 'null' and never a SQL NULL; sqlEscapeString wraps the value
		// in single quotes and doubles inner quotes, so it's becomes 'it''s'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Uploads unsynced rows, or when none exist and continueOnFinish is false, asks the server for
	 * sessions; callers pass true after an upload or a conversation end, so those paths never
	 * start a fetch.
	 */
	private void synchronize(boolean continueOnFinish)
	{
		// CHECK USER IS AUTHENTICATED
		
		if (!_model.getUser().getIsAuthenticated()) return;
		
		// CHECK UPDATES OR REQUESTS ARE PENDING

		for (Object requestPending : _model.getRequests())
		{
			// Any queued chatbot request of either kind stops the method, so the same unsynced
			// rows are never put into two requests at once.
			if (requestPending instanceof RequestChatbot || requestPending instanceof RequestChatbotUpdate)
			{
				return;
			}
		}
		
		// LOAD UPDATES

		ArrayList<ContentValues> updateListSessions = _database.select("ChatbotSessions", "isSynced=0");
		ArrayList<ContentValues> updateListAnswers = _database.select("ChatbotAnswers", "isSynced=0");

		// Example: on resume with no rows at isSynced=0 a RequestChatbot is queued; after an
		// update response with none left, nothing is queued.
		if ((updateListSessions == null || updateListSessions.size() == 0) && (updateListAnswers == null || updateListAnswers.size() == 0))
		{
			if (!continueOnFinish) _model.getRequests().add(new RequestChatbot());
		}
		else
		{
			// INSTANTIATE UPDATE REQUEST

			RequestChatbotUpdate updateRequest = new RequestChatbotUpdate();

			// Sessions and answers are only set on the request when their lists have rows, so an
			// empty side is left unset.
			ArrayList<RequestChatbotUpdate.RequestChatbotSession> requestSessions;
			HashMap<String,ArrayList<RequestChatbotUpdate.RequestChatbotAnswer>> requestAnswers;

			// UPDATE SESSIONS

			if (updateListSessions != null && updateListSessions.size() > 0)
			{
				requestSessions = new ArrayList<RequestChatbotUpdate.RequestChatbotSession>();
				updateRequest.setSessions(requestSessions);

				for (ContentValues valuesSession : updateListSessions)
				{
					// Inner-class instances are created through updateRequest, so each one belongs
					// to the request being built.
					RequestChatbotUpdate.RequestChatbotSession requestSession = updateRequest.new RequestChatbotSession();
					requestSessions.add(requestSession);
					requestSession.setProjectId(valuesSession.getAsInteger("projectId"));
					requestSession.setUserId(valuesSession.getAsInteger("userId"));
					requestSession.setIdentifier(valuesSession.getAsString("identifier"));
					requestSession.setIdentifierConversation(valuesSession.getAsString("identifierConversation"));
					requestSession.setStartedOn(valuesSession.getAsInteger("startedOn"));
					// A null or zero endedOn means the session is still open and is sent as null;
					// sessions received from the server are also stored with zero.
					requestSession.setEndedOn(valuesSession.getAsInteger("endedOn") == null || valuesSession.getAsInteger("endedOn") == 0 ? null : valuesSession.getAsInteger("endedOn"));
				}
			}

			// UPDATE ANSWERS

			if (updateListAnswers != null && updateListAnswers.size() > 0)
			{
				requestAnswers = new HashMap<String,ArrayList<RequestChatbotUpdate.RequestChatbotAnswer>>();
				updateRequest.setAnswers(requestAnswers);

				ArrayList<RequestChatbotUpdate.RequestChatbotAnswer> answersBySession;

				for (ContentValues valuesAnswer : updateListAnswers)
				{
					// Answers are grouped by their session identifier; the first answer seen for a
					// session creates its list, and later ones append in the order select returned
					// them.
					String identifierSession = valuesAnswer.getAsString("identifierSession");

					answersBySession = requestAnswers.containsKey(identifierSession) ? requestAnswers.get(identifierSession) : null;

					if (answersBySession == null)
					{
						answersBySession = new ArrayList<RequestChatbotUpdate.RequestChatbotAnswer>();
						requestAnswers.put(identifierSession, answersBySession);
					}

					RequestChatbotUpdate.RequestChatbotAnswer requestAnswer = updateRequest.new RequestChatbotAnswer();
					answersBySession.add(requestAnswer);
					requestAnswer.setIdentifier(valuesAnswer.getAsString("identifier"));
					requestAnswer.setIdentifierMessage(valuesAnswer.getAsString("identifierMessage"));
					requestAnswer.setIdentifierAnswer(valuesAnswer.getAsString("identifierAnswer"));
					requestAnswer.setValue(valuesAnswer.getAsString("value"));
				}
			}

			// SYNCHRONIZE UPDATES

			_model.getRequests().add(updateRequest);
		}
	}

	/**
	 * Returns a random pick among conversations that are not link-only and pass
	 * isConversationAvailable, or null when there are none; each call draws again, so two calls
	 * can return different conversations.
	 */
	private ContainerChatbotConversation getCurrentConversation()
	{
		if (_model.getContainerChatbot() == null) return null;

		ArrayList<ContainerChatbotConversation> possibleConversations;
		ContainerChatbotConversation conversationCurrent;

		// CHECK NO CONVERSATIONS ARE AVAILABLE

		if (_model.getContainerChatbot().getChildren() == null || _model.getContainerChatbot().getChildren().size() == 0) return null;

		// DETERMINE POSSIBLE CONVERSATIONS

		possibleConversations = new ArrayList<ContainerChatbotConversation>();

		for (ContentContainer containerConversationChild : _model.getContainerChatbot().getChildren())
		{
			// Every child of the model's chatbot container is cast to a conversation; a child of
			// another type throws ClassCastException.
			conversationCurrent = (ContainerChatbotConversation) containerConversationChild;

			if (!conversationCurrent.isIsLinkedOnly() && isConversationAvailable(conversationCurrent))
			{
				possibleConversations.add(conversationCurrent);
			}
		}

		if (possibleConversations.size() == 0) return null;

		// RANDOMIZE CONVERSATION OUT OF POSSIBLE CONVERSATIONS

		return possibleConversations.get((new Random()).nextInt(possibleConversations.size()));
	}

	/**
	 * A conversation is available only inside its triggeredAfter and triggeredUntil window, and a
	 * non-multiple one only while no session row exists for this project, user and conversation,
	 * including rows inserted from a server response.
	 */
	private boolean isConversationAvailable(ContainerChatbotConversation conversation)
	{
		// CHECK CONVERSATION IS WITHIN ITS AVAILABLE TIME FRAME

		if (conversation.getTriggeredAfter() != null && conversation.getTriggeredAfter().after(new Date())) return false;
		if (conversation.getTriggeredUntil() != null && conversation.getTriggeredUntil().before(new Date())) return false;

		// CHECK FOR MULTIPLE AND PREVIOUSLY ANSWERED CONVERSATION

		return conversation.isIsMultiple() || _database.rowCount("ChatbotSessions",
			 "projectId=" + _model.getProject().getProjectId()
			 + " AND userid=" + _model.getUser().getUserId()
			 + " AND identifierConversation=" + sqlLiteral(conversation.getIdentifier())) <= 0;
	}

	/**
	 * Walks from the first message along targets, showing each message and restoring the stored
	 * answer of each answered one; it stops at the first unanswered message with answers, at a
	 * null target, or at a target outside the conversation.
	 */
	private void showNextMessage(ContainerChatbotConversation conversation)
	{
		// CLEAR AVAILABLE ANSWERS
		
		conversation.setAvailableAnswers(null);

		// CHECK CONVERSATION HAS CHILD MESSAGES

		if (conversation.getChildren() == null || conversation.getChildren().size() == 0) return;

		// CHECK ANSWERS AND DETERMINE MESSAGES TO SHOW

		ContainerChatbotMessage messageCurrent;
		ContainerChatbotAnswerBase answerCurrent;
		ContainerBase targetCurrent;

		// When several rows exist for one message, the put keeps the last one select returned, so
		// that row decides the path.
		ArrayList<ContentValues> answers = _database.select("ChatbotAnswers", "identifierSession=" + sqlLiteral(conversation.getIdentifierSession()));
		HashMap<String,ContentValues> answersByMessage = new HashMap<String,ContentValues>();

		if (answers != null) for (ContentValues valuesAnswer : answers) answersByMessage.put(valuesAnswer.getAsString("identifierMessage"), valuesAnswer);

		// The walk always restarts at the first child, which is why each add below first checks
		// contains; a replay never duplicates visible items.
		messageCurrent = (ContainerChatbotMessage)conversation.getChildren().get(0);

		while (true)
		{
			targetCurrent = messageCurrent.getTarget();

			// REPLACE PLACEHOLDERS WITH TEXT IN MESSAGE

			messageCurrent.setText(textByReplacingPlaceholdersForContainer(messageCurrent, "Text"));

			// ADD MESSAGE TO VISIBLE ITEMS

			if (!conversation.getItemsVisible().contains(messageCurrent))
			{
				conversation.getItemsVisible().add(messageCurrent);
			}

			// CHECK MESSAGE HAS ANSWERS

			if (messageCurrent.getChildren() != null && messageCurrent.getChildren().size() > 0)
			{
				if (answersByMessage.containsKey(messageCurrent.getIdentifier()))
				{
					// MESSAGE ALREADY ANSWERED

					ContentValues valuesAnswer = answersByMessage.get(messageCurrent.getIdentifier());

					// For an answered message the walk continues only through the matching
					// answer's target; if no child matches the stored identifierAnswer, or the
					// answer has no target, targetCurrent stays null and the walk stops.
					targetCurrent = null;

					for (ContentContainer answerContainerChild : messageCurrent.getChildren())
					{
						answerCurrent = (ContainerChatbotAnswerBase)answerContainerChild;

						if (answerCurrent.getIdentifier().equals(valuesAnswer.getAsString("identifierAnswer")))
						{
							// SET COMPLETED ANSWER

							answerCurrent.setAnswer(valuesAnswer.getAsString("value"));

							// ADD ANSWER TO VISIBLE ITEMS

							if (!conversation.getItemsVisible().contains(answerCurrent))
							{
								conversation.getItemsVisible().add(answerCurrent);
							}

							// SET TARGET

							if (answerCurrent.getTarget() != null) targetCurrent = answerCurrent.getTarget();

							break;
						}
					}
				}
				else
				{
					// MESSAGE NOT YET ANSWERED

					ArrayList<ContainerChatbotAnswerBase> availableAnswers = new ArrayList<ContainerChatbotAnswerBase>();

					for (ContentContainer containerChild : messageCurrent.getChildren())
					{
						availableAnswers.add((ContainerChatbotAnswerBase)containerChild);
					}

					conversation.setAvailableAnswers(availableAnswers);
					// Nulling the target ends the walk with availableAnswers set, which also keeps
					// the completion check after the loop from firing.
					targetCurrent = null;

					break;
				}
			}

			// CHECK TARGET

			if (targetCurrent == null || (targetCurrent != messageCurrent.getTarget() && !conversation.getChildren().contains(targetCurrent))) break;

			// Example: message A targets a container outside this conversation, so the session is
			// ended and the link on A is followed.
			if (!conversation.getChildren().contains(targetCurrent))
			{
				// COMPLETE CONVERSATION AND EXECUTE LINK

				completeConversation(conversation);

				executeLink(messageCurrent, conversation);

				break;
			}

			// Targets inside the conversation's children are cast to messages, so those children
			// must all be messages.
			messageCurrent = (ContainerChatbotMessage)targetCurrent;
		}

		// Completes when the walk ended on a message with no target and no answers and nothing was
		// shown after it. A last message whose stored answer has no target leaves the answer as
		// the last visible item, so it does not complete here.
		if (targetCurrent == null && conversation.getItemsVisible().get(conversation.getItemsVisible().size() - 1) == messageCurrent && conversation.getAvailableAnswers() == null)
		{
			// END CONVERSATION IF LAST VISIBLE MESSAGE HAS NO TARGET AND NO AVAILABLE ANSWERS

			completeConversation(conversation);
		}
	}

	/**
	 * Does nothing without a session identifier. A session row exists only once an answer was
	 * saved, so a conversation ended before any answer writes no endedOn but still runs
	 * synchronize(true).
	 */
	private void completeConversation(ContainerChatbotConversation conversation)
	{
		if (conversation.getIdentifierSession() != null)
		{
			ArrayList<ContentValues> sessions = _database.select("ChatbotSessions", "identifier=" + sqlLiteral(conversation.getIdentifierSession()));
			ContentValues valuesSession = sessions != null && sessions.size() > 0 ? sessions.get(0) : null;

			if (valuesSession != null)
			{
				// endedOn is stored in whole seconds; for example 1234567890123 milliseconds
				// becomes 1234567890.
				valuesSession.put("endedOn", (int)(new Date().getTime() / 1000));
				// Clearing isSynced makes synchronize pick the row up again, now with its end
				// time.
				valuesSession.put("isSynced", false);

				_database.save("ChatbotSessions", valuesSession, "identifier=" + sqlLiteral(conversation.getIdentifierSession()));
			}

			synchronize(true);
		}
	}

	/**
	 * Acts only while the conversation is on top of the stack, so a conversation already left by
	 * another path is not backed out again.
	 */
	private void executeLink(ContainerLink link, ContainerChatbotConversation conversation)
	{
		if (_model.getOpenedContainers().peek() == conversation)
		{
			// A target that is not a message of this conversation first backs out of the
			// conversation, so the target opens in its place rather than above it.
			if (!((link.getTarget() instanceof ContainerChatbotMessage) && ((ContainerChatbotMessage)link.getTarget()).getParent() == conversation))
			{
				// BACK FROM CONVERSATION IF TARGET IS NOT A MESSAGE OF THIS CONVERSATION
			
				if (conversation.getCommandBack() != null && conversation.getCommandBack().canExecute(null))
				{
					// BACK FROM CONVERSATION BEFORE EXECUTING SELECT OF LINK TARGET
					
					conversation.getCommandBack().execute(null);
				}
			}

			// Following the link goes through the user's select command, which routes back into
			// canSelectContainer and selectContainer for chatbot targets.
			if (_model.getUser().getCommandSelect().canExecute(link))
			{
				// FOLLOW LINK IF TARGET CAN BE SELECTED

				_model.getUser().getCommandSelect().execute(link);
			}
		}
	}

	// METHODS

	protected ContainerBase createContainerWithIdentifier(String identifier)
	{
		// The fixed identifier names the chatbot entry container; it is built only while some
		// conversation is available, otherwise null is returned and relayCommandExecute selects
		// nothing.
		if ("f15841fb-f664-466a-ae1b-db4fcf403f59".equals(identifier))
		{
			// ULTIMATE CHATBOT CONTAINER

			if (getCurrentConversation() == null) return null;

			ContainerChatbot containerChatbot = new ContainerChatbot();
			containerChatbot.setIdentifier(identifier);
			containerChatbot.setTitle(_model.getContainerChatbot().getTitle());
			// Title and properties come from the model's chatbot container, and the new instance
			// is then run through initializeContainerAll.
			containerChatbot.setProperties(_model.getContainerChatbot().getProperties());
			BaseHandler.initializeContainerAll(containerChatbot);

			return containerChatbot;
		}

		return super.createContainerWithIdentifier(identifier);
	}

	protected void loadContainer(ContainerBase container)
	{
		super.loadContainer(container);

		// Every loaded container gets a chatbot command bound to this handler;
		// relayCommandCanExecute decides when it is enabled.
		container.setCommandChatbot(new RelayCommand(container, this));

		if (container instanceof ContainerChatbotConversation && _model.getOpenedContainers().peek() == container)
		{
			// INITIALIZE CURRENT CHATBOT CONVERSATION

			ContainerChatbotConversation conversation = (ContainerChatbotConversation)container;

			// Only the conversation on top of the stack gets an answer command, and its visible
			// items are emptied so showNextMessage rebuilds them from the stored answers of the
			// current session.
			conversation.setCommandAnswer(new RelayCommand(container, this));

			while (conversation.getItemsVisible().size() > 0) conversation.getItemsVisible().remove(0);

			showNextMessage(conversation);
		}
	}

	protected void unloadContainer(ContainerBase container)
	{
		super.unloadContainer(container);

		if (container instanceof ContainerChatbotConversation)
		{
			// DISPOSE ANSWER COMMAND

			ContainerChatbotConversation conversation = (ContainerChatbotConversation)container;

			// The answer command is disposed and cleared; because the command checks compare
			// identity with getCommandAnswer, an older command then matches nothing.
			commandDispose(conversation.getCommandAnswer());

			conversation.setCommandAnswer(null);
		}
	}

	/**
	 * Chatbot and message containers can always be selected; a conversation only while
	 * isConversationAvailable holds.
	 */
	public boolean canSelectContainer(ContainerBase container)
	{
		if (container instanceof ContainerChatbot)
		{
			return true;
		}
		else if (container instanceof ContainerChatbotConversation)
		{
			return isConversationAvailable((ContainerChatbotConversation)container);
		}
		else if (container instanceof ContainerChatbotMessage)
		{
			return true;
		}

		return super.canSelectContainer(container);
	}

	public boolean selectContainer(ContainerBase container)
	{
		if (container instanceof ContainerChatbot)
		{
			// The chatbot container opens a random available conversation; true is returned even
			// when none is found, so the base handler is never asked.
			ContainerChatbotConversation conversation = getCurrentConversation();

			if (conversation != null)
			{
				// PRE-INITIALIZE NEW CONVERSATION

				BaseHandler.initializeContainerAll(conversation);

				// OPEN TARGET CONTAINER

				_model.getOpenedContainers().push(conversation);
			}

			return true;
		}
		else if (container instanceof ContainerChatbotConversation)
		{
			ContainerChatbotConversation conversation = (ContainerChatbotConversation)container;

			// Each push triggers stackDidPushObject, which gives the conversation a new session
			// identifier.
			if (isConversationAvailable(conversation))
			{
				// OPEN CONVERSATION

				_model.getOpenedContainers().push(conversation);
			}

			return true;
		}
		else if (container instanceof ContainerChatbotMessage)
		{
			ContainerChatbotMessage message = (ContainerChatbotMessage)container;
			// The message's parent is cast to a conversation, so a message must sit directly under
			// one.
			ContainerChatbotConversation conversation = (ContainerChatbotConversation)message.getParent();

			// PUSH CONVERSATION IN STACK

			boolean pushStack = true;

			// A different conversation on top is popped first, so only one conversation stays on
			// the stack; when the message's own conversation is on top, it is not pushed again and
			// keeps its session identifier.
			if (_model.getOpenedContainers().peek() instanceof ContainerChatbotConversation)
			{
				if (_model.getOpenedContainers().peek() != conversation)
				{
					// CONVERSATION OF MESSAGE DIFFERS FROM CONVERSATION ON TOP OF STACK

					_model.getOpenedContainers().pop();
				}
				else
				{
					// CONVERSATION OF MESSAGE ALREADY ON TOP OF STACK

					pushStack = false;
				}
			}

			if (pushStack) _model.getOpenedContainers().push(conversation);

			// SHOW NEXT MESSAGE

			showNextMessage(conversation);

			// RETURN TRUE

			return true;
		}

		return super.selectContainer(container);
	}

	// EVENT HANDLERS

	public void applicationDidResume()
	{
		// Resuming the app uploads pending rows or, when none exist, fetches sessions.
		super.applicationDidResume();

		// SYNCHRONIZE UNSYNCHRONIZED ANSWERS

		synchronize(false);
	}

	public boolean relayCommandCanExecute(RelayCommand command, Object parameterObject)
	{
		if (command.getObject() instanceof ContainerBase && command == ((ContainerBase)command.getObject()).getCommandChatbot())
		{
			// The chatbot command needs at least one conversation in the model and no conversation
			// on top of the stack, so it cannot be started from inside one.
			return _model.getContainerChatbot() != null
			 && _model.getContainerChatbot().getChildren() != null
			 && _model.getContainerChatbot().getChildren().size() != 0
			 && !(_model.getOpenedContainers().peek() instanceof ContainerChatbotConversation);
		}
		else if (command.getObject() instanceof ContainerChatbotConversation && command == ((ContainerChatbotConversation)command.getObject()).getCommandAnswer())
		{
			// The answer command accepts only an answer container as its parameter, which the cast
			// in relayCommandExecute relies on.
			return parameterObject instanceof ContainerChatbotAnswerBase;
		}

		return super.relayCommandCanExecute(command, parameterObject);
	}

	public void relayCommandExecute(RelayCommand command, Object parameterObject)
	{
		// The base handler runs first; the two checks below then handle this handler's own
		// commands.
		super.relayCommandExecute(command, parameterObject);

		if (command.getObject() instanceof ContainerBase && command == ((ContainerBase)command.getObject()).getCommandChatbot())
		{
			ContainerBase containerSource = (ContainerBase)command.getObject();

			// BACK FROM INBOX

			if (containerSource.getCommandInbox() != null && containerSource.getCommandInbox().canExecute(null))
			{
				containerSource.getCommandInbox().execute(null);
			}

			// OPEN ULTIMATE CHATBOT

			ContainerBase containerChatbot = createContainerWithIdentifier("f15841fb-f664-466a-ae1b-db4fcf403f59");

			if (containerChatbot != null) _model.getUser().getCommandSelect().execute(containerChatbot);
		}

		if (command.getObject() instanceof ContainerChatbotConversation && command == ((ContainerChatbotConversation)command.getObject()).getCommandAnswer())
		{
			ContainerChatbotConversation conversation = (ContainerChatbotConversation)command.getObject();
			ContainerChatbotAnswerBase answer = (ContainerChatbotAnswerBase)parameterObject;

			// INSTANTIATE SESSION

			if (_database.rowCount("ChatbotSessions", "identifier=" + sqlLiteral(conversation.getIdentifierSession())) == 0)
			{
				ContentValues valuesSession = new ContentValues();
				valuesSession.put("projectId", _model.getProject().getProjectId());
				valuesSession.put("userId", _model.getUser().getUserId());
				valuesSession.put("identifier", conversation.getIdentifierSession());
				valuesSession.put("identifierConversation", conversation.getIdentifier());
				valuesSession.put("startedOn", (int)(new Date().getTime() / 1000));
				valuesSession.put("isSynced", false);

				_database.save("ChatbotSessions", valuesSession);
			}

			// SAVE ANSWER

			String answerValue = null;

			// An option stores its text, or its identifier when it has none; an input stores what
			// the user typed; any other answer kind stores null.
			if (answer instanceof ContainerChatbotAnswerOption)
			{
				answerValue = ((ContainerChatbotAnswerOption)answer).getText();
				if (answerValue == null) answerValue = answer.getIdentifier();
			}
			else if (answer instanceof ContainerChatbotAnswerInput)
			{
				answerValue = ((ContainerChatbotAnswerInput)answer).getAnswer();
			}

			ContentValues valuesAnswer = new ContentValues();
			// Every answer gets a new GUID, so answering a message again adds a row, and
			// showNextMessage then follows the last one select returns.
			valuesAnswer.put("identifier", createGUID());
			valuesAnswer.put("identifierSession", conversation.getIdentifierSession());
			valuesAnswer.put("identifierMessage", answer.getParent().getIdentifier());
			valuesAnswer.put("identifierAnswer", answer.getIdentifier());
			valuesAnswer.put("value", answerValue);
			valuesAnswer.put("isSynced", false);

			_database.save("ChatbotAnswers", valuesAnswer);

			// SHOW NEXT MESSAGE

			showNextMessage(conversation);

			// FOLLOW LINK

			if (answer.getType() != ContainerLink.Types.Unknown)
			{
				// A link answer whose target is a message of this same conversation keeps the
				// session open; any other target ends it here, because showNextMessage stops
				// without completing for such answers.
				boolean completeSession = true;

				if (answer.getTarget() instanceof ContainerChatbotMessage)
				{
					ContainerChatbotMessage targetMessage = (ContainerChatbotMessage)answer.getTarget();
					if (targetMessage.getParent() == conversation) completeSession = false;
				}

				if (completeSession) completeConversation(conversation);

				executeLink(answer, conversation);
			}
		}
	}

	public void observableCollectionDidAddObject(ObservableCollection<Object> sender, Object addedObject)
	{
		super.observableCollectionDidAddObject(sender, addedObject);

		if (sender == _model.getCompletedRequests())
		{
			// The handler removes its own finished requests from the completed collection, so they
			// are handled once.
			if (addedObject instanceof RequestChatbot)
			{
				sender.remove(addedObject);

				RequestChatbot requestChatbot = (RequestChatbot)addedObject;

				// CHECK RESPONSE WAS SUCCESSFUL

				if (requestChatbot.getResponse() != null && requestChatbot.getResponse().getStatusCode() == 0 && requestChatbot.getResponse() instanceof RequestChatbot.ResponseChatbot)
				{
					// INSTANTIATE SESSIONS RECEIVED IN RESPONSE

					RequestChatbot.ResponseChatbot responseChatbot = (RequestChatbot.ResponseChatbot)requestChatbot.getResponse();

					if (responseChatbot.getSessions() != null && responseChatbot.getSessions().size() > 0)
					{
						for (RequestChatbotUpdate.RequestChatbotSession session : responseChatbot.getSessions())
						{
							// CHECK SESSION DOES NOT ALREADY EXIST

							if (session.getIdentifier() != null && _database.rowCount("ChatbotSessions", "identifier=" + sqlLiteral(session.getIdentifier())) <= 0)
							{
								ContentValues valuesSession = new ContentValues();
								// Project and user come from the request when set, otherwise from
								// the model.
								valuesSession.put("projectId", requestChatbot.getProjectId() != null ? requestChatbot.getProjectId() : _model.getProject().getProjectId());
								valuesSession.put("userId", requestChatbot.getUserId() != null ? requestChatbot.getUserId() : _model.getUser().getUserId());
								valuesSession.put("identifier", session.getIdentifier());
								valuesSession.put("identifierConversation", session.getIdentifierConversation());
								// Server sessions are stored as already synced with zero times, so
								// they are never uploaded again but still make non-multiple
								// conversations unavailable.
								valuesSession.put("startedOn", 0);
								valuesSession.put("endedOn", 0);
								valuesSession.put("isSynced", true);

								_database.save("ChatbotSessions", valuesSession);
							}
						}
					}
				}
			}
			else if (addedObject instanceof RequestChatbotUpdate)
			{
				// HANDLE ANSWER UPDATE REQUEST RESPONSE

				sender.remove(addedObject);

				// On failure no rows change and no new synchronize runs here; the rows stay
				// unsynced until a resume or login calls synchronize again.
				RequestChatbotUpdate requestUpdate = (RequestChatbotUpdate)addedObject;

				// CHECK RESPONSE WAS SUCCESSFUL

				if (requestUpdate.getResponse() != null && requestUpdate.getResponse().getStatusCode() == 0)
				{
					// UPDATE SESSION(S) THAT WERE MODIFIED

					if (requestUpdate.getSessions() != null)
					{
						for (RequestChatbotUpdate.RequestChatbotSession session : requestUpdate.getSessions())
						{
							ArrayList<ContentValues> sessions = _database.select("ChatbotSessions", "identifier=" + sqlLiteral(session.getIdentifier()));
							ContentValues valuesSession = sessions != null && sessions.size() > 0 ? sessions.get(0) : null;

							// A session sent open and ended since then keeps its new end time unsynced,
							// so the next update uploads it.
							if (valuesSession != null && (session.getEndedOn() != null || valuesSession.getAsInteger("endedOn") == null || valuesSession.getAsInteger("endedOn") == 0))
							{
								// A session sent ended is always marked synced, and one sent open
								// stays synced only while its row is still open.
								valuesSession.put("isSynced", true);

								_database.save("ChatbotSessions", valuesSession, "identifier=" + sqlLiteral(session.getIdentifier()));
							}
						}
					}

					// UPDATE ANSWER(S) THAT WERE MODIFIED

					if (requestUpdate.getAnswers() != null)
					{
						for (ArrayList<RequestChatbotUpdate.RequestChatbotAnswer> answers : requestUpdate.getAnswers().values())
						{
							for (RequestChatbotUpdate.RequestChatbotAnswer answer : answers)
							{
								// Only identifiers carried by this request are marked synced;
								// answers saved while it was in flight keep isSynced=0 and go in
								// the next upload.
								ArrayList<ContentValues> valuesList = _database.select("ChatbotAnswers", "identifier=" + sqlLiteral(answer.getIdentifier()));
								ContentValues valuesAnswer = valuesList != null && valuesList.size() > 0 ? valuesList.get(0) : null;

								if (valuesAnswer != null)
								{
									valuesAnswer.put("isSynced", true);

									_database.save("ChatbotAnswers", valuesAnswer, "identifier=" + sqlLiteral(answer.getIdentifier()));
								}
							}
						}
					}

					// RECURSIVELY SYNCHRONIZE - CHECK IF REQUEST TO ADD IS POSSIBLE

					synchronize(true);
				}
			}
		}
	}

	public void stackDidPushObject(ObservableStack<ContainerBase> sender, ContainerBase addedObject)
	{
		super.stackDidPushObject(sender, addedObject);

		if (addedObject instanceof ContainerChatbotConversation)
		{
			ContainerChatbotConversation conversation = (ContainerChatbotConversation)addedObject;
			// Each push starts a new session, so reopening a conversation begins with no stored
			// answers and the walk starts fresh from its first message.
			conversation.setIdentifierSession(createGUID());
		}
	}

	public void propertyChange(PropertyChangeEvent event)
	{
		super.propertyChange(event);

		// Only the change to authenticated triggers a sync; logging out does nothing here, and
		// synchronize itself also returns while the user is not authenticated.
		if (event.getSource() == _model.getUser() && event.getPropertyName().equals("isAuthenticated") && _model.getUser().getIsAuthenticated())
		{
			// USER JUST LOGGED IN - CHECK IF NEW MESSAGES ARE AVAILABLE / SYNCHRONIZE UNSYNCHRONIZED ANSWERS

			synchronize(false);
		}
	}
}
