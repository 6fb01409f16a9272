package com.alsator.p865.controller;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.albeno.LinkedInAccessListener;
import com.albeno.LinkedInApplication;
import com.albeno.LinkedInAuthorizationListener;
import com.albeno.LinkedInHttpClient;
import com.albeno.LinkedInProfile;
import com.albeno.LinkedInProfileListener;
import com.alsator.p865.MainActivity;
import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.globals.Globals;
import com.alsator.p865.globals.Questions;
import com.alsator.p865.valueObjects.ContainerAgreement;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerDashboard;
import com.alsator.p865.valueObjects.ContainerHelp;
import com.alsator.p865.valueObjects.ContainerLogin;
import com.alsator.p865.valueObjects.ContainerMessages;
import com.alsator.p865.valueObjects.ContainerPassword;
import com.alsator.p865.valueObjects.ContainerProfile;
import com.alsator.p865.valueObjects.ContainerProject;
import com.alsator.p865.valueObjects.ContainerSynchronization;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.valueObjects.ContainerUser.Metadata;
import com.alsator.p865.valueObjects.ContainerUser.QuestionAnswer;
import com.alsator.p865.valueObjects.ContainerUser.QuestionBase;
import com.alsator.p865.valueObjects.ContainerUser.QuestionDateTime;
import com.alsator.p865.valueObjects.ContainerUser.QuestionInput;
import com.alsator.p865.valueObjects.ContainerUser.QuestionSelect;
import com.alsator.p865.valueObjects.ContainerUsers;
import com.alsator.p865.valueObjects.ContainerWebsite;
import com.alsator.p865.valueObjects.ContainerWizardBase;
import com.alsator.p865.valueObjects.ContainerWizardChatbot;
import com.alsator.p865.valueObjects.ContainerWizardDynamicContent;
import com.alsator.p865.valueObjects.ContainerWizardPrivacy;
import com.alsator.p865.valueObjects.ContainerWizardProjects;
import com.alsator.p865.valueObjects.ContainerWizardPush;
import com.alsator.p865.valueObjects.ContainerWizardTerms;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.ObservableStack;
import com.alsator.p865.valueObjects.RequestAction;
import com.alsator.p865.valueObjects.RequestBase;
import com.alsator.p865.valueObjects.RequestLogin;
import com.alsator.p865.valueObjects.RequestPassword;
import com.alsator.p865.valueObjects.RequestResource;
import com.alsator.p865.valueObjects.RequestResourceUpload;
import com.alsator.p865.valueObjects.RequestUser;
import com.alsator.p865.valueObjects.RequestUser.ResponseMetadata;
import com.alsator.p865.valueObjects.RequestUser.ResponseProject;
import com.alsator.p865.valueObjects.RequestUser.ResponseQuestion;
import com.alsator.p865.valueObjects.RequestUser.ResponseQuestionAnswer;
import com.alsator.p865.valueObjects.RequestUser.ResponseUser;
import com.alsator.p865.valueObjects.RequestUserUpdate;
import com.alsator.webclient.IWebClientListener;
import com.alsator.webclient.WebClient;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.ibm.anzthink.R;

import content.ContentContainer;
import content.ContentResource;

import jalredor.valueObjects.FTResponseResource;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class LoginHandler extends ResourceBaseHandler
{
	private final String SharedPreferencesKey = "LoginHandlerSharedPreferencesKey";
	private final String UserDefaultsKeyIsFirstStart = "813f6417-844f-4166-8db8-aecb65050253";
	private final String SettingsKeyLastTimestamp = "LoginHandlerLastProfileUpdate";
	private final String PersonalizedWebsiteKeyUser = "u";
	private final String PersonalizedWebsiteKeyProject = "p";

	private final int ProfileUpdateStateUploadResource = 0;
	private final int ProfileUpdateStateUploadMetadata = 1;
	private final int ProfileUpdateStateUploadCompleted = 2;
	private final int ProfileUpdateStateUploadFailed = 3;

	private ContainerSynchronization _synchronizationActive;
	private Handler _synchronizationCompleteTimer;
	private boolean _isDownloadingPhoto;

	private final int AlertViewTagLogout = 2;
	private int _alertViewCurrent = 0;

	public LoginHandler()
	{
		// load model
		loadActiveUser();

		// reset intermediate setup states on startup
		switch(_model.getUser().getState())
		{
			case ContainerLogin.StateTerms :
			case ContainerLogin.StatePrivacy :
			case ContainerLogin.StateLogin :
			case ContainerLogin.StatePassword :
				_model.getUser().setState(ContainerLogin.StateUnknown);
				userBaseHandlerSaveUser(_model.getUser());
				break;
		}

		// check if we have a valid photo
		downloadPhoto();

		// register for notifications
		_model.getUser().addPropertyChangeListener(this);
		_model.getOpenedContainers().addListener(this);
		_model.getCompletedRequests().addListener(this);
	}

	@Override
	public void dispose()
	{
		// unload
		_model.getUser().removePropertyChangeListener(this);
		_model.getOpenedContainers().removeListener(this);
		_model.getCompletedRequests().removeListener(this);

		// super
		super.dispose();
	}

	/**
	* Loads the active user from database
	*
	* @desc {@link #loadActiveProject} is called to check if a project is active
	*/
	private void loadActiveUser()
	{
		// get user
		ArrayList<ContentValues> users = _database.select("Users", "isActive=1", new String[]{"identifier"});

		// update contents
		_model.getUser().setIdentifier(users.size() > 0 ? users.get(0).getAsString("identifier") : null);

		// load user
		userBaseHandlerLoadUser(_model.getUser());

		// never have an empty identifier
		if(_model.getUser().getIdentifier() == null)
		{
			_model.getUser().setUserId(0);
			_model.getUser().setIdentifier(createGUID());
		}

		// load active project
		loadActiveProject();
	}

	/**
	* Loads the active project from database
	*
	*/
	private void loadActiveProject()
	{
		// get project
		ArrayList<ContentValues> projects = _database.select("Projects", "isActive=1");

		// update contents
		updateProject(_model.getProject(), projects.size() > 0 ? projects.get(0) : null);
	}

	/**
	* Handles logout of active user
	*
	* @desc {@link #loadActiveUser} is called to create a new, inactive user object
	*/
	private void logoutActiveUser()
	{
		// reset active flags
		_model.getUser().setIsAuthenticating(false);
		_model.getUser().setIsLoading(false);

		// reset database
		_database.reset();

		// "load" new user for UI
		loadActiveUser();

		// clear stack
		_model.getOpenedContainers().popTo(_model.getContainerContent());

		// handle next user state
		handleNextUserState();
	}

	/**
	* Handles user login
	*/
	private void loginActiveUser()
	{
		// This guard prevents a second login request while one is still in flight. The completion
		// handler clears the flag.
		if(!_model.getUser().getIsAuthenticating())
		{
			// reset variable
			_model.getUser().setIsAuthenticating(true);
			String androidDeviceName = Build.MODEL;
			String androidName = Build.MANUFACTURER;
			// The manufacturer is kept and the model appended only when the model does not already
			// start with it. The result is not used by the request built below.
			if(!androidDeviceName.startsWith(androidName))
				androidName += " " + androidDeviceName;

			// get password from input and user
			RequestLogin login = new RequestLogin();
			login.setIdentifier(_model.getUser().getLoginName());
			login.setPassword(_model.getUser().getLoginPassword());

			// add to requests
			_model.getRequests().add(login);
		}
	}

	/**
	* Handles loading of photo
	*
	* @desc check if the resource is already downloaded to the folder.
	* If not, download the resource from CMS
	*/
	private void downloadPhoto()
	{
		// currently loading: skip
		if(_model.getUser().getIsAuthenticated() && !_isDownloadingPhoto && _model.getUser().getPhoto() != null && _model.getUser().getPhoto().getValue() != null)
		{
			File file = new File(_model.getUser().getPhoto().getValue());
			if(!file.exists())
			{
				// start progress state
				_isDownloadingPhoto = true;

				// create request for photo resource download
				RequestResource request = new RequestResource();
				// The server resource is addressed as hash plus "." plus extension, for example
				// "abc.jpg".
				request.setHashWithExtension(_model.getUser().getPhoto().getHash() + "." + _model.getUser().getPhoto().getExtension());
				request.setDownloadPath(file);

				// we expect a message when the execution has been completed
				// its important to unregister!
				request.addPropertyChangeListener(this);

				// add to requests
				_model.getRequests().add(request);
			}
		}
	}

	/**
	* Loads metadata and user questions from the server
	*
	* @param aProfile: profile (optional)
	*/
	private void loadMetadataOnline(ContainerProfile aProfile)
	{
		// This skips the request only when a profile of a different user is passed. A null
		// profile, or the active user's own profile, goes ahead.
		if(!(aProfile != null && aProfile.getUserId() != _model.getUser().getUserId()))
		{
			// only perform if we are authenticated and not loading
			if(_model.getUser().getIsAuthenticated() && !_model.getUser().getIsLoading())
			{
				// check if we already are in progress
				String timstamp = baseHandlerSettingsLoad(SettingsKeyLastTimestamp);
				// The stored value is whole seconds written as an int; no stored value means 0, so
				// the first request always passes the check.
				int lastRequestTimestamp = timstamp == null ? 0 : Integer.valueOf(timstamp);
				long currentTimestamp = new Date().getTime() / 1000;

				// only request if the last request was at least 10 seconds ago
				if(currentTimestamp - lastRequestTimestamp >= 10)
				{
					// set state
					_model.getUser().setIsLoading(true);

					// optional: initiate loading state for passed container profile
					if(aProfile != null)
						aProfile.setIsLoading(_model.getUser().getIsLoading());

					// get metadata
					RequestUser request = new RequestUser();
					request.setContext(aProfile);

					// add to requests
					_model.getRequests().add(request);
				}
			}
		}
	}

	/**
	* Advances the user to the next setup state
	* handleNextUserState and handleUserState form a stack-controller
	*/
	private void handleNextUserState()
	{
		switch(_model.getUser().getState())
		{
			case ContainerLogin.StateUnknown:
				// terms and privacy are only shown on first start
				SharedPreferences preferences = getContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);
				// A missing flag counts as first start. It is cleared only when privacy is
				// confirmed with next.
				if(preferences.getBoolean(UserDefaultsKeyIsFirstStart, true))
					_model.getUser().setState(ContainerLogin.StateTerms);
				else
					_model.getUser().setState(ContainerLogin.StateLogin);
				break;
			case ContainerLogin.StateTerms:
				_model.getUser().setState(ContainerLogin.StatePrivacy);
				break;
			case ContainerLogin.StatePrivacy:
				_model.getUser().setState(ContainerLogin.StateLogin);
				break;
			case ContainerLogin.StateLogin:
				_model.getUser().setState(ContainerLogin.StateProjects);
				break;
			case ContainerLogin.StatePassword:
				_model.getUser().setState(ContainerLogin.StateLogin);
				break;
			case ContainerLogin.StateProjects:
				_model.getUser().setState(ContainerLogin.StateSync);
				break;
			case ContainerLogin.StateSync:
				_model.getUser().setState(ContainerLogin.StatePush);
				break;
			case ContainerLogin.StatePush:
				_model.getUser().setState(ContainerLogin.StateDynamicContent);
				break;
			case ContainerLogin.StateDynamicContent:
				_model.getUser().setState(ContainerLogin.StateChatbot);
				break;
			default:
				// handle next state
				_model.getUser().setState(ContainerLogin.StateCompleted);

				// save model
				userBaseHandlerSaveUser(_model.getUser());

				// jump back home
				_model.getOpenedContainers().popTo(_model.getOpenedContainers().get(0));
				break;
		}

		// save model
		userBaseHandlerSaveUser(_model.getUser());

		// handle current state
		handleUserState();
	}

	/**
	* Handles setting the container for the current user state
	*/
	private void handleUserState()
	{
		// done
		if(_model.getUser().getState() == ContainerLogin.StateCompleted)
			return;

		switch(_model.getUser().getState())
		{
			case ContainerLogin.StateUnknown:
				// only used as a placeholder for the UI
				// goes back to handleNextUserState
				handleNextUserState();
				break;
			case ContainerLogin.StateTerms:
				// terms
				if(!(_model.getOpenedContainers().peek() instanceof ContainerWizardTerms))
					_model.getUser().getCommandSelect().execute(ContainerWizardTerms.class);
				break;
			case ContainerLogin.StatePrivacy:
				// privacy
				if(!(_model.getOpenedContainers().peek() instanceof ContainerWizardPrivacy))
					_model.getUser().getCommandSelect().execute(ContainerWizardPrivacy.class);
				break;
			case ContainerLogin.StateLogin:
				// login
				if(_model.getOpenedContainers().peek() != _model.getUser())
					_model.getUser().getCommandSelect().execute(_model.getUser());
				break;
			case ContainerLogin.StatePassword:
				// password
				if(!(_model.getOpenedContainers().peek() instanceof ContainerPassword))
					_model.getUser().getCommandSelect().execute(ContainerPassword.class);
				break;
			case ContainerLogin.StateProjects:
				// projects
				if(!(_model.getOpenedContainers().peek() instanceof ContainerWizardProjects))
					_model.getUser().getCommandSelect().execute(ContainerWizardProjects.class);
				break;
			case ContainerLogin.StateSync:
				// synchronization
				if(!(_model.getOpenedContainers().peek() instanceof ContainerSynchronization))
					_model.getUser().getCommandSelect().execute(ContainerSynchronization.class);
				break;
			case ContainerLogin.StatePush:
				// These steps compare the exact class, so a subclass on top still causes the
				// container to be opened.
				if(_model.getOpenedContainers().peek().getClass() != ContainerWizardPush.class)
					_model.getUser().getCommandSelect().execute(ContainerWizardPush.class);
				break;
			case ContainerLogin.StateDynamicContent:
				if(_model.getOpenedContainers().peek().getClass() != ContainerWizardDynamicContent.class)
					_model.getUser().getCommandSelect().execute(ContainerWizardDynamicContent.class);
				break;
			case ContainerLogin.StateChatbot:
				if(_model.getOpenedContainers().peek().getClass() != ContainerWizardChatbot.class)
					_model.getUser().getCommandSelect().execute(ContainerWizardChatbot.class);
				break;
		}
	}

	/**
	 * This is the profile save pipeline: resource upload (0), then metadata upload (1), then
	 * completed (2); failed is 3. Completion callbacks call this method again with the next state.
	 */
	private void handleProfileUpdateWithState(ContainerProfile aProfile, int aUpdateState)
	{
		// upload resource
		if(aUpdateState == ProfileUpdateStateUploadResource)
		{
			// upload image first
			if(aProfile.getPhotoImage() != null)
			{
				// persist
				saveImage(aProfile.getPhotoImage());

				// state
				_model.getUser().setIsLoading(true);
				aProfile.setIsLoading(_model.getUser().getIsLoading());

				// get upload path for new photo
				RequestResourceUpload request = new RequestResourceUpload();
				request.setUploadPath(aProfile.getPhotoImage());
				request.addPropertyChangeListener(this);
				request.setContext(aProfile);

				// add to requests
				_model.getRequests().add(request);
			}
			else
				aUpdateState = ProfileUpdateStateUploadMetadata;
		}

		// upload metadata
		if(aUpdateState == ProfileUpdateStateUploadMetadata)
		{
			// state
			_model.getUser().setIsLoading(true);

			// progress bar state
			aProfile.setIsLoading(_model.getUser().getIsLoading());

			// the inner response classes need an enclosing request instance
			RequestUser requestUser = new RequestUser();

			// create user object
			RequestUserUpdate user = new RequestUserUpdate();
			user.setUser(requestUser.new ResponseUser());
			user.getUser().setIsConfirmed(aProfile.getIsConfirmed());

			// metadata
			ArrayList<ResponseMetadata> metadatas = new ArrayList<>();
			user.getUser().setMetadatas(metadatas);
			for(ContainerUser.Metadata metadata : aProfile.getMetadatas())
			{
				ResponseMetadata metadataResponse = requestUser.new ResponseMetadata();
				metadatas.add(metadataResponse);
				metadataResponse.setId(metadata.getId());
				metadataResponse.setValue(aProfile.getValueForMetadata(metadata.getId()));
			}

			// questions
			ArrayList<ResponseQuestion> questions = new ArrayList<>();
			user.getUser().setQuestions(questions);
			for(QuestionBase question : aProfile.getQuestions())
			{
				ResponseQuestion questionResponse = requestUser.new ResponseQuestion();
				questions.add(questionResponse);
				questionResponse.setIdentifier(question.getIdentifier());
				questionResponse.setAnswer(aProfile.getAnswerForQuestion(question.getIdentifier()));
			}

			// attach photo object
			user.getUser().setPhoto(resourceContentToJalreDor(aProfile.getPhoto()));

			// send user as update
			user.setContext(aProfile);
			_model.getRequests().add(user);
		}
		else if(aUpdateState == ProfileUpdateStateUploadCompleted)
		{
			// state
			_model.getUser().setIsLoading(false);

			// progress bar state
			aProfile.setIsLoading(_model.getUser().getIsLoading());

			// notify
			if(_model.getUser().getState() != ContainerLogin.StateCompleted)
				handleNextUserState();
			else if(_model.getOpenedContainers().peek() instanceof ContainerProfile)
				_model.getOpenedContainers().pop();
		}

		// This is a separate check rather than an else branch, but only one state applies per
		// call.
		if(aUpdateState == ProfileUpdateStateUploadFailed)
		{
			// alert
			Toast.makeText(getContext(), R.string.GeneralCouldNotCompleteAction, Toast.LENGTH_LONG).show();

			// state
			_model.getUser().setIsLoading(false);

			// progress bar state
			aProfile.setIsLoading(_model.getUser().getIsLoading());
		}
	}

	/**
	* Handles photo request from LinkedIn
	*/
	private void handleLinkedInPhotoRequestWithProfile(final ContainerProfile aProfile)
	{
		LinkedInApplication application = new LinkedInApplication(Globals.linkedInFallbackURL(), Globals.linkedInClientId(), Globals.linkedInClientSecret(), Globals.linkedInPermissions());
		final LinkedInHttpClient client = new LinkedInHttpClient(application, MainActivity.getSharedActivity());

		// get authorization
		client.getAuthorizationCode(new LinkedInAuthorizationListener()
		{
			@Override
			public void onSuccess(String code)
			{
				// get access token
				client.getAccessToken(code, new LinkedInAccessListener()
				{
					@Override
					public void onSuccess(String accessToken)
					{
						client.getProfile(accessToken, Globals.linkedInProfileFields(), new LinkedInProfileListener()
						{
							@Override
							public void onSuccess(LinkedInProfile linkedInProfile)
							{
								// Email
								_model.getUser().getCommandAction().execute(new RequestAction(1009, null, linkedInProfile.getMail()));

								// picture
								if(linkedInProfile.getPictureUrl() != null)
								{
									WebClient webClient = new WebClient(linkedInProfile.getPictureUrl(), WebClient.Modes.Download, new IWebClientListener()
									{
										@Override
										public void onWebClientStarted(WebClient aWebClient)
										{
										}

										@Override
										public void onWebClientProgressChanged(WebClient aWebClient, Integer aChange)
										{}

										@Override
										public void onWebClientCompleted(WebClient aWebClient, String aString)
										{
											if(aWebClient.getResponseCode() == 200)
												aProfile.setPhotoImage(aWebClient.getFile());
										}
									});
									// The downloaded picture goes to a new random file name in the
									// files directory. It only becomes the profile image if the
									// response is HTTP 200.
									webClient.setFile(new File(Globals.directoryFiles(), createGUID() + ".jpg"));
									webClient.execute();

									// LinkedIn Profile Url
									aProfile.setValueForMetadata(linkedInProfile.getPublicProfileUrl(), 10);
								}
							}

							@Override
							public void onFailure(String errorMessage)
							{
							}
						});
					}

					@Override
					public void onFailure(String errorMessage)
					{}
				});
			}

			@Override
			public void onFailure(String errorMessage)
			{
			}

			@Override
			public void onCancel()
			{
			}
		});
	}

	/**
	* Handles container INIT and updates pointers to self
	*/
	private void loadLogin(ContainerLogin aLogin)
	{
		/// ACTUAL COMMANDS

		// back: only register available for new users
		if(_model.getUser().getState() != ContainerLogin.StateCompleted)
		{
			commandDispose(aLogin.getCommandBack());
			aLogin.setCommandBack(new RelayCommand(aLogin, this));

			// home: only register available for new users
			commandDispose(aLogin.getCommandHome());
			aLogin.setCommandHome(new RelayCommand(aLogin, this));
		}

		// login
		aLogin.setCommandLogin(new RelayCommand(aLogin, this));

		// password
		aLogin.setCommandPassword(new RelayCommand(aLogin, this));

		// register
		aLogin.addPropertyChangeListener(this);
	}

	/**
	* Handles closing of Login by unregistering for relevant notifications
	*/
	private void unloadLogin(ContainerLogin aLogin)
	{
		/// ACTUAL COMMANDS

		// App Login
		commandDispose(aLogin.getCommandLogin());

		// App Password
		commandDispose(aLogin.getCommandPassword());

		// unregister
		aLogin.removePropertyChangeListener(this);

		// reset model
		loadActiveUser();
	}

	/**
	* Handles updating or saving a CMS project
	*
	* @param aProject: Project from CMS
	* @param aIsActive: Whether the project is active
	*/
	private void saveProject(ResponseProject aProject, boolean aIsActive)
	{
		// save project
		ContentValues values = new ContentValues();
		values.put("id", aProject.getProjectId());
		values.put("identifier", aProject.getIdentifier());
		values.put("name", aProject.getName());
		values.put("isActive", aIsActive);
		values.put("startsOn", aProject.getStartsOn());
		values.put("endsOn", aProject.getEndsOn());
		values.put("color1", aProject.getColor1());
		values.put("color2", aProject.getColor2());
		values.put("location", aProject.getLocation());
		values.put("supportsGamification", aProject.getSupportsGamification());
		values.put("supportsQRCode", aProject.getSupportsQRCode());
		_database.save("Projects", values);
	}

	/**
	* Handles updating of project
	*
	* @param aProject: Project container to update
	* @param aContentValues: Loaded project (optional)
	*/
	private void updateProject(ContainerProject aProject, ContentValues aContentValues)
	{
		// update
		aProject.setProjectId(null);
		aProject.setIdentifier(null);
		aProject.setName(null);
		aProject.setLocation(null);
		aProject.setStartsOn(null);
		aProject.setEndsOn(null);
		aProject.setColor1(null);
		aProject.setColor2(null);
		aProject.setSupportsGamification(false);
		aProject.setSupportsQRCode(false);

		// set
		if(aContentValues != null)
		{
			// Every field was cleared above, so columns missing from the row stay reset to null or
			// false.
			aProject.setProjectId(aContentValues.getAsInteger("id"));
			aProject.setIdentifier(aContentValues.getAsString("identifier"));
			aProject.setName(aContentValues.getAsString("name"));
			aProject.setColor1(aContentValues.getAsString("color1"));
			aProject.setColor2(aContentValues.getAsString("color2"));
			aProject.setLocation(aContentValues.getAsString("location"));

			// dates
			Integer tsStart = aContentValues.getAsInteger("startsOn");
			// Dates are stored as Unix seconds; a value of 0 or null means no date. For example,
			// 86400 becomes 1970-01-02 UTC.
			if(tsStart != null && tsStart != 0)
				aProject.setStartsOn(new Date(tsStart * 1000L));
			Integer tsEnd = aContentValues.getAsInteger("endsOn");
			if(tsEnd != null && tsEnd != 0)
				aProject.setEndsOn(new Date(tsEnd * 1000L));

			aProject.setSupportsGamification(aContentValues.getAsBoolean("supportsGamification"));
			aProject.setSupportsQRCode(aContentValues.getAsBoolean("supportsQRCode"));
		}
	}

	/**
	* Handles container INIT and updates pointers to self
	*/
	private void loadProjects(ContainerWizardProjects aProjects)
	{
		/// ACTUAL COMMANDS

		// home
		commandDispose(aProjects.getCommandHome());
		aProjects.setCommandHome(new RelayCommand(aProjects, this));

		// back
		commandDispose(aProjects.getCommandBack());
		aProjects.setCommandBack(new RelayCommand(aProjects, this));

		// create project containers
		ArrayList<ContentContainer> children = new ArrayList<>();
		ArrayList<ContentValues> projects = _database.select("Projects");
		for(ContentValues project : projects)
		{
			ContainerProject containerProject = new ContainerProject();
			children.add(containerProject);
			updateProject(containerProject, project);

			// links
			initializeContainerAll(containerProject);
		}

		// only one project?
		if(children.size() == 1)
			selectContainer((ContainerBase)children.get(0));
		else
			aProjects.setChildren(children);
	}

	/**
	* Handles closing of Projects
	*/
	private void unloadProjects(ContainerWizardProjects aProjects)
	{
	}

	/**
	* Handles container INIT and updates pointers to self
	*
	* @param aLoadMetadata: Loads metadata from CMS
	*/
	private void loadProfile(ContainerProfile aProfile, boolean aLoadMetadata)
	{
		// Update userId
		aProfile.setUserId(_model.getUser().getUserId());

		// handle
		userBaseHandlerLoadUser(aProfile);
		loadUser(aProfile, false);

		/// ACTUAL COMMANDS

		// back: only register available for new users
		if(_model.getUser().getState() != ContainerLogin.StateCompleted)
		{
			commandDispose(aProfile.getCommandBack());
			aProfile.setCommandBack(new RelayCommand(aProfile, this));

			commandDispose(aProfile.getCommandHome());
			aProfile.setCommandHome(new RelayCommand(aProfile, this));
		}

		/// LOGOUT
		if(_model.getUser().getState() == ContainerLogin.StateCompleted)
			aProfile.setCommandLogout(new RelayCommand(aProfile, this));

		// save
		aProfile.setCommandSave(new RelayCommand(aProfile, this));

		// photo: import / remove
		aProfile.setCommandPhotoImport(new RelayCommand(aProfile, this));
		aProfile.setCommandPhotoRemove(new RelayCommand(aProfile, this));

		// set loading flag
		aProfile.setIsLoading(_model.getUser().getIsLoading());

		/// UPDATE INFO
		if(aLoadMetadata && _model.getUser().getState() == ContainerLogin.StateCompleted)
			loadMetadataOnline(aProfile);

		// register for changes
		aProfile.addPropertyChangeListener(this);
	}

	/**
	* Handles closing of Profile by unregistering for relevant notifications
	*/
	private void unloadProfile(ContainerProfile aProfile)
	{
		// Profiles of other users, and profiles with user id 0, keep their listeners and commands
		// here.
		if(aProfile.getUserId() != _model.getUser().getUserId() || aProfile.getUserId() == 0)
			return;

		// unregister
		aProfile.removePropertyChangeListener(this);

		/// ACTUAL COMMANDS

		// back: only register available for new users
		if(_model.getUser().getState() != ContainerLogin.StateCompleted)
		{
			commandDispose(aProfile.getCommandBack());
			commandDispose(aProfile.getCommandHome());
		}

		// logout
		commandDispose(aProfile.getCommandLogout());

		// save
		commandDispose(aProfile.getCommandSave());

		// photo: import / remove
		commandDispose(aProfile.getCommandPhotoImport());
		commandDispose(aProfile.getCommandPhotoRemove());

		// handle
		userBaseHandlerLoadUser(aProfile);
	}

	/**
	* Updates question container of user
	*
	* @param aUser: Container to update
	*/
	private void updateQuestionsForUser(ContainerUser aUser)
	{
		// create questions from database if not loaded yet
		if(aUser.getQuestions() == null)
		{
			ArrayList<QuestionBase> questions = new ArrayList<>();
			aUser.setQuestions(questions);

			ArrayList<ContentValues> cdbQuestions = _database.select("Questions");
			for(ContentValues cdbQuestion : cdbQuestions)
			{
				String questionId = cdbQuestion.getAsString("identifier");

				QuestionBase question = null;
				// The type ids map as follows: 1 is select, 2 is date/time, 3 is input, and 4 is
				// text. Any other id yields no question, and that row is skipped below.
				switch(cdbQuestion.getAsInteger("typeId"))
				{
					case 1:
						question = aUser.new QuestionSelect();
						((QuestionSelect)question).setType(cdbQuestion.getAsInteger("selectTypeId") == QuestionBase.TypeIdSelectionMulti ? Questions.selectTypes.Multi : Questions.selectTypes.Single);
						ArrayList<QuestionAnswer> answers = new ArrayList<>();
						((QuestionSelect)question).setAnswers(answers);

						// answers
						ArrayList<ContentValues> cdbAnswers = _database.select("QuestionsAnswers", "identifierQuestion=" + DatabaseUtils.sqlEscapeString(String.valueOf(questionId)));
						for(ContentValues cdbAnswer : cdbAnswers)
						{
							QuestionAnswer answer = aUser.new QuestionAnswer();
							answers.add(answer);
							answer.setIdentifier(cdbAnswer.getAsString("identifier"));
							answer.setText(cdbAnswer.getAsString("text"));
						}
						break;
					case 2:
						question = aUser.new QuestionDateTime();
						((QuestionDateTime)question).setType(cdbQuestion.getAsInteger("dateTypeId") == 2 ? Questions.dateTimeTypes.DateTime : Questions.dateTimeTypes.Date);
						break;
					case 3:
						question = aUser.new QuestionInput();
						((QuestionInput)question).setType(cdbQuestion.getAsInteger("inputTypeId") == 2 ? Questions.inputTypes.Multi : Questions.inputTypes.Single);
						switch(cdbQuestion.getAsInteger("keyboardTypeId"))
						{
							case 2:
								((QuestionInput)question).setKeyboardType(Questions.keyboardTypes.Numbers);
								break;
							case 3:
								((QuestionInput)question).setKeyboardType(Questions.keyboardTypes.Mail);
								break;
							case 4:
								((QuestionInput)question).setKeyboardType(Questions.keyboardTypes.Phone);
								break;
							default:
								((QuestionInput)question).setKeyboardType(Questions.keyboardTypes.Default);
								break;
						}
						break;
					case 4:
						question = aUser.new QuestionText();
						break;
				}

				/// UPDATE COMMON VALUES
				if(question != null)
				{
					questions.add(question);
					question.setIdentifier(questionId);
					question.setText(cdbQuestion.getAsString("text"));
					question.setCondition(cdbQuestion.getAsString("condition"));
				}
			}
		}

		// update container
		String selectedBusinessUnit = null;
		boolean didUpdateVisibilityOfAtLeastOneQuestion = false;

		// update model
		for(int indexQuestion = 0; indexQuestion < aUser.getQuestions().size(); indexQuestion++)
		{
			QuestionBase questionToCheck = aUser.getQuestions().get(indexQuestion);

			// check visibility
			boolean isVisible = true;
			if(questionToCheck.getCondition() != null && questionToCheck.getCondition().length() > 0)
			{
				// get conditions
				String[] conditions = TextUtils.split(questionToCheck.getCondition(), "AND");
				for(String condition : conditions)
				{
					// Each condition starts out failing and only passes when an allowed answer is
					// found. A condition whose question is never found therefore hides the
					// question.
					isVisible = false;

					// get values
					String[] values = TextUtils.split(condition, "=");
					String questionId = values[0].trim();
					// This expects an "=" in every condition part; a part without one has no
					// second element here. Allowed answers are trimmed so spaces around commas do
					// not affect matching.
					String[] allowedAnswers = TextUtils.split(values[1], ",");
					for(int indexAnswer = 0; indexAnswer < allowedAnswers.length; indexAnswer++)
						allowedAnswers[indexAnswer] = allowedAnswers[indexAnswer].trim();

					// check if the answer to this question is valid
					if(questionId.equals("BU"))
					{
						// manually check for business unit
						for(String allowedAnswer : allowedAnswers)
						{
							if(allowedAnswer.equals(selectedBusinessUnit))
							{
								isVisible = true;
								break;
							}
						}
					}
					else
					{
						// Only questions earlier in the list are searched. A condition may
						// therefore depend only on a question that comes before it, and that
						// question's visibility has already been decided in this same pass.
						for(int indexQuestionToCheck = 0; indexQuestionToCheck < indexQuestion; indexQuestionToCheck++)
						{
							QuestionBase questionToCompareWith = aUser.getQuestions().get(indexQuestionToCheck);
							if(!questionId.equals(questionToCompareWith.getIdentifier()))
								continue;

							// loop through selected answers for question
							String answersAsString = aUser.getAnswerForQuestion(questionToCompareWith.getIdentifier());
							if(answersAsString != null)
							{
								// Multi-select answers are stored joined by "###". Any single
								// selected answer that appears in the allowed list satisfies the
								// condition. For example, "a###b" with allowed "b,c" passes.
								String[] answers = TextUtils.split(answersAsString, "###");
								for(String answer : answers)
								{
									for(String allowedAnswer : allowedAnswers)
									{
										if(allowedAnswer.equals(answer))
										{
											isVisible = true;
											break;
										}
									}
								}
							}

							// question to compare found: break and return the state of visibility
							if(isVisible)
								break;
						}
					}

					// handle loop state
					if(!isVisible)
						break;
				}
			}

			// if we are not visible and do have an answer: reset the answer (may be outdated)
			if(!isVisible)
			{
				if(aUser.getAnswerForQuestion(questionToCheck.getIdentifier()) != null)
				{
					// The listener is detached while the hidden answer is cleared. Otherwise the
					// resulting "answers" change would call back into this method while it is
					// still looping over the questions.
					aUser.removePropertyChangeListener(this);
					aUser.setAnswerForQuestion(null, questionToCheck.getIdentifier());
					aUser.addPropertyChangeListener(this);
				}
			}

			// update if necessary
			if(questionToCheck.getIsVisible() != isVisible)
			{
				questionToCheck.setIsVisible(isVisible);
				didUpdateVisibilityOfAtLeastOneQuestion = true;
			}
		}

		// only notify if there are visible changes
		if(didUpdateVisibilityOfAtLeastOneQuestion)
			// replace collection and set user again to new copy
			aUser.setQuestions(new ArrayList<>(aUser.getQuestions()));
	}

	/**
	* Handles container INIT and updates pointers to self
	*
	* @param aUser: Container to load
	* @param aForce: Load even if the user is not the top container
	*/
	private void loadUser(ContainerUser aUser, boolean aForce)
	{
		// Metadata and questions load only for the container on top, unless forced.
		if(!aForce && _model.getOpenedContainers().peek() != aUser)
			return;

		// reset model
		ArrayList<Metadata> metadatas = new ArrayList<>();
		ArrayList<ContentValues> cdbMetadatas = _database.select("Metadatas");
		for(ContentValues cdbMetadata : cdbMetadatas)
		{
			Metadata metadata = aUser.new Metadata();
			metadatas.add(metadata);
			metadata.setId(cdbMetadata.getAsInteger("id"));
			metadata.setName(cdbMetadata.getAsString("name"));
		}
		aUser.setMetadatas(metadatas);

		// update questions
		updateQuestionsForUser(aUser);
	}

	/**
	* Handles container INIT and updates pointers to self
	*/
	private void loadHelp(ContainerHelp aHelp)
	{
		/// ACTUAL COMMANDS

		// back: only register available for new users
		if(_model.getUser().getState() != ContainerLogin.StateCompleted)
		{
			commandDispose(aHelp.getCommandBack());
			aHelp.setCommandBack(new RelayCommand(aHelp, this));

			// home: only register available for new users
			commandDispose(aHelp.getCommandHome());
			aHelp.setCommandHome(new RelayCommand(aHelp, this));

			// finished loading
			aHelp.setCommandNext(new RelayCommand(aHelp, this));
		}
	}

	/**
	* Handles closing of Help by unregistering for relevant notifications
	*/
	private void unloadHelp(ContainerHelp aHelp)
	{
		/// ACTUAL COMMANDS

		// back and home: only register available for new users
		if(_model.getUser().getState() != ContainerLogin.StateCompleted)
		{
			commandDispose(aHelp.getCommandBack());
			commandDispose(aHelp.getCommandHome());
			commandDispose(aHelp.getCommandNext());
		}
	}

	/**
	* Handles container INIT and updates pointers to self
	*/
	private void loadSynchronization(ContainerSynchronization aSync)
	{
		// back
		commandDispose(aSync.getCommandBack());
		aSync.setCommandBack(new RelayCommand(aSync, this));

		// home
		commandDispose(aSync.getCommandHome());
		aSync.setCommandHome(new RelayCommand(aSync, this));

		// important: start with user sync
		_model.getRequests().add(new RequestUser());

		// save active container and prepare notifications
		_synchronizationActive = aSync;

		// update initial state
		_synchronizationActive.setCountItemsTotal(_model.getRequests().size());
		_synchronizationActive.setCountItemsDone(0);

		// add listener
		_model.getRequests().addListener(this);
	}

	/**
	* Handles closing of Synchronization by unregistering for relevant notifications
	*/
	private void unloadSynchronization(ContainerSynchronization aSync)
	{
		// unregister back button
		commandDispose(aSync.getCommandBack());

		// unregister home button
		commandDispose(aSync.getCommandHome());

		// unregister
		_model.getRequests().removeListener(this);

		// reset active container
		_synchronizationActive = null;
	}

	/**
	* Handles container INIT and updates pointers to self
	*
	* @desc Appends the user and project identifiers to the path of personalized websites,
	* replacing a previously appended query
	*
	* @param aWebsite: Container to initialize
	*/
	private void loadWebsite(ContainerWebsite aWebsite)
	{
		/// CUSTOM URL
		if(aWebsite.getIsPersonalized())
		{
			// start with path that was passed by the menu entry
			String path = aWebsite.getPath();

			if(path != null)
			{
				/// GET URL PARAMETER
				int indexQueryStart = path.indexOf(PersonalizedWebsiteKeyUser + "=");

				// strip old query
				if(indexQueryStart >= 0)
				{
					// strip
					path = path.substring(0, indexQueryStart - 1);
				}

				/// USER
				// add new paramter
				path += String.format("%s%s=%s", (path.contains("?") ? "&" : "?"), PersonalizedWebsiteKeyUser, _model.getUser().getIdentifier() == null || _model.getUser().getIdentifier().length() <= 0 ? "0" : _model.getUser().getIdentifier());

				/// PROJECT
				// add new paramter
				path += String.format("&%s=%s", PersonalizedWebsiteKeyProject, _model.getProject().getIdentifier() == null || _model.getProject().getIdentifier().length() <= 0 ? "0" : _model.getProject().getIdentifier());

				// save path to website
				aWebsite.setPath(path);
			}
		}
	}

	/**
	* Handles closing of Website
	*/
	private void unloadWebsite(ContainerWebsite aWebsite)
	{
	}

	/**
	* Updates container for the current agreement state (Terms, Privacy)
	*
	* @param aAgreement: Container to update
	*/
	private void updateAgreement(ContainerAgreement aAgreement)
	{
		if(aAgreement.getMetadataId() != null)
		{
			// check if we have been subscribed
			boolean isListener = aAgreement.isListener(this);

			// check if we have agreed
			aAgreement.removePropertyChangeListener(this);
			// The agreement listener is removed while the stored value is applied, so loading it
			// is not treated as a user change and saved back. The listener is re-added only if it
			// was present before.
			aAgreement.setHasAgreed("1".equals(_model.getUser().getValueForMetadata(aAgreement.getMetadataId())));

			// add if we had a listener before
			if(isListener)
				aAgreement.addPropertyChangeListener(this);
		}
	}

	/// DELEGATE

	/**
	* Initializes a container with its commands
	*
	* @param aContainer: Container to initialize
	*/
	@Override
	protected void loadContainer(ContainerBase aContainer)
	{
		// delegate
		super.loadContainer(aContainer);

		/// ACTUAL COMMANDS

		// profile
		aContainer.setCommandProfile(new RelayCommand(aContainer, this));

		// wizard back and skip
		if(aContainer instanceof ContainerWizardBase)
		{
			// wizard back
			commandDispose(aContainer.getCommandBack());

			((ContainerWizardBase)aContainer).setCommandBack(new RelayCommand(aContainer, this));

			// wizard skip
			((ContainerWizardBase)aContainer).setCommandSkip(new RelayCommand(aContainer, this));
		}

		// these wizards have a next command
		if(aContainer instanceof ContainerWizardTerms || aContainer instanceof ContainerWizardPrivacy || aContainer instanceof ContainerWizardDynamicContent || aContainer instanceof ContainerWizardChatbot)
			((ContainerWizardBase)aContainer).setCommandNext(new RelayCommand(aContainer, this));
		else if(aContainer instanceof ContainerLogin)
			loadLogin((ContainerLogin)aContainer);
		else if(aContainer instanceof ContainerPassword)
		{
			ContainerPassword password = (ContainerPassword)aContainer;

			// back
			commandDispose(password.getCommandBack());
			password.setCommandBack(new RelayCommand(password, this));

			// reset
			password.setCommandReset(new RelayCommand(password, this));
		}
		else if(aContainer instanceof ContainerWizardProjects)
			loadProjects((ContainerWizardProjects)aContainer);
		else if(aContainer instanceof ContainerProfile)
			loadProfile((ContainerProfile)aContainer, true);
		else if(aContainer instanceof ContainerUser)
			loadUser((ContainerUser)aContainer, false);
		else if(aContainer instanceof ContainerHelp)
			loadHelp((ContainerHelp)aContainer);
		else if(aContainer instanceof ContainerSynchronization)
			loadSynchronization((ContainerSynchronization)aContainer);
		else if(aContainer instanceof ContainerWebsite)
			loadWebsite((ContainerWebsite)aContainer);
		else if(aContainer instanceof ContainerDashboard)
		{
			// qr code
			commandDispose(((ContainerDashboard)aContainer).getCommandQRCode());
			((ContainerDashboard)aContainer).setCommandQRCode(new RelayCommand(aContainer, this));
		}
		else if(aContainer instanceof ContainerAgreement)
		{
			updateAgreement((ContainerAgreement)aContainer);

			// register for notifications
			aContainer.addPropertyChangeListener(this);
		}
	}

	/**
	* Deinitializes a container (close / unloaded modal views)
	*
	* @param aContainer: Container to deinitialize
	*/
	@Override
	protected void unloadContainer(ContainerBase aContainer)
	{
		// delegate
		super.unloadContainer(aContainer);

		/// ACTUAL COMMANDS
		commandDispose(aContainer.getCommandProfile());

		if(aContainer instanceof ContainerWizardBase)
		{
			// wizard back
			commandDispose(aContainer.getCommandBack());

			// wizard skip
			commandDispose(((ContainerWizardBase)aContainer).getCommandSkip());
		}

		// these wizards have a next command
		if(aContainer instanceof ContainerWizardTerms || aContainer instanceof ContainerWizardPrivacy || aContainer instanceof ContainerWizardDynamicContent || aContainer instanceof ContainerWizardChatbot)
			commandDispose(((ContainerWizardBase)aContainer).getCommandNext());
		else if(aContainer instanceof ContainerLogin)
			unloadLogin((ContainerLogin)aContainer);
		else if(aContainer instanceof ContainerPassword)
		{
			ContainerPassword password = (ContainerPassword)aContainer;

			// back
			commandDispose(password.getCommandBack());

			// reset
			commandDispose(password.getCommandReset());
		}
		else if(aContainer instanceof ContainerWizardProjects)
			unloadProjects((ContainerWizardProjects)aContainer);
		else if(aContainer instanceof ContainerProfile)
			unloadProfile((ContainerProfile)aContainer);
		else if(aContainer instanceof ContainerHelp)
			unloadHelp((ContainerHelp)aContainer);
		else if(aContainer instanceof ContainerSynchronization)
			unloadSynchronization((ContainerSynchronization)aContainer);
		else if(aContainer instanceof ContainerWebsite)
			unloadWebsite((ContainerWebsite)aContainer);
		else if(aContainer instanceof ContainerDashboard)
		{
			// qr code
			commandDispose(((ContainerDashboard)aContainer).getCommandQRCode());
			((ContainerDashboard)aContainer).setImageQRCode(null);
		}
		else if(aContainer instanceof ContainerAgreement)
			aContainer.removePropertyChangeListener(this);
	}

	@Override
	public boolean canSelectContainer(ContainerBase aContainer)
	{
		if(aContainer instanceof ContainerProject)
			return true;
		return super.canSelectContainer(aContainer);
	}

	/**
	* Handles selection of active container
	*
	* @param aContainer: Container of open action
	*/
	@Override
	public boolean selectContainer(ContainerBase aContainer)
	{
		// Selecting a project marks it active in the database, reloads it into the model and marks
		// the user as authenticated before the setup advances.
		if(aContainer instanceof ContainerProject)
		{
			ContainerProject project = (ContainerProject)aContainer;

			// activate project
			ArrayList<ContentValues> projects = _database.select("Projects", "id=" + project.getProjectId());
			if(projects.size() > 0)
			{
				// save
				ContentValues values = projects.get(0);
				values.put("isActive", true);
				_database.save("Projects", values, "id=" + project.getProjectId());

				// "load" project for UI
				loadActiveProject();

				// authenticated
				_model.getUser().setIsAuthenticated(true);

				// done
				handleNextUserState();
			}

			return true;
		}
		return super.selectContainer(aContainer);
	}

	@Override
	public void applicationDidResume()
	{
		// delegate
		super.applicationDidResume();

		// update metadata
		loadMetadataOnline(null);

		// restart setup
		handleUserState();
	}

	/**
	* Validates command execution
	*
	* @param aCommand: Active command
	* @param aParameter: Current parameter (optional)
	*/
	@Override
	public boolean relayCommandCanExecute(RelayCommand aCommand, Object aParameter)
	{
		ContainerBase container = (ContainerBase)aCommand.getObject();

		/// ACTUAL COMMANDS
		if(aCommand == container.getCommandProfile())
			return _model.getOpenedContainers().peek().getClass() != ContainerDashboard.class; // do not load our home one more time (its already open)

		/// WIZARD AND SAME CONTAINERS

		if(container instanceof ContainerWizardBase)
		{
			// we have a skip and next button
			if(aCommand == ((ContainerWizardBase)container).getCommandSkip())
				return !(container instanceof ContainerWizardDynamicContent) && !(container instanceof ContainerWizardChatbot);
		}

		/// SPECIFIC CLASSES
		if(container instanceof ContainerWizardTerms || container instanceof ContainerWizardPrivacy || container instanceof ContainerWizardDynamicContent || container instanceof ContainerWizardChatbot)
		{
			if(aCommand == ((ContainerWizardBase)aCommand.getObject()).getCommandNext())
				return true;
		}
		else if(aCommand.getObject() instanceof ContainerLogin)
		{
			ContainerLogin login = (ContainerLogin)aCommand.getObject();

			/// ACTUAL COMMANDS

			// login
			if(aCommand == login.getCommandLogin())
				return login == _model.getUser() && !login.getIsAuthenticating() && login.getLoginPassword() != null && login.getLoginPassword().length() != 0 && login.getLoginName() != null && login.getLoginName().length() != 0;
			else if(aCommand == login.getCommandPassword())
				return login == _model.getUser() && !login.getIsAuthenticating();
		}
		else if(aCommand.getObject() instanceof ContainerPassword)
		{
			ContainerPassword password = (ContainerPassword)aCommand.getObject();

			/// ACTUAL COMMANDS

			// reset
			if(aCommand == password.getCommandReset())
				return !password.getIsLoading() && password.getMail() != null && password.getMail().length() != 0;

			else if(aCommand == password.getCommandBack())
				return true;
		}
		else if(aCommand.getObject() instanceof ContainerProfile)
		{
			ContainerProfile profile = (ContainerProfile)aCommand.getObject();

			// save
			if(aCommand == profile.getCommandSave())
				return true;
			else if(aCommand == profile.getCommandLogout())
				return _model.getUser().getState() == ContainerLogin.StateCompleted;
			else if(aCommand == profile.getCommandPhotoImport())
				return true;
			else if(aCommand == profile.getCommandPhotoRemove())
				return profile.getPhotoImage() != null || profile.getPhoto() != null;
		}
		else if(aCommand.getObject() instanceof ContainerHelp)
		{
			ContainerHelp help = (ContainerHelp)aCommand.getObject();

			/// ACTUAL COMMANDS

			// back and home are disabled
			if(aCommand == help.getCommandBack() || aCommand == help.getCommandHome())
				return false;
			else if(aCommand == help.getCommandNext())
				return true;
		}

		// default
		return super.relayCommandCanExecute(aCommand, aParameter);
	}

	/**
	* Executes command
	*
	* @param aCommand: Active command
	* @param aParameter: Current parameter (optional)
	*/
	@Override
	public void relayCommandExecute(RelayCommand aCommand, Object aParameter)
	{
		// delegate
		super.relayCommandExecute(aCommand, aParameter);
		ContainerBase container = (ContainerBase)aCommand.getObject();

		/// ACTUAL COMMANDS
		if(aCommand == container.getCommandProfile())
		{
			// goto home
			container.getCommandHome().execute(null);

			// show dashboard
			showContainerWithClass(ContainerDashboard.class);
		}

		/// WIZARD COMMANDS
		if(aCommand.getObject() instanceof ContainerWizardBase)
		{
			// WIZARD SKIP
			if(aCommand == ((ContainerWizardBase)aCommand.getObject()).getCommandSkip())
			{
				/// TERMS NOT SUBMITTED
				if(aCommand.getObject() instanceof ContainerWizardTerms)
					new AlertDialog.Builder(getContext()).setIcon(R.drawable.ic_launcher).setTitle(R.string.WizardTermsDisagreeDialogTitle).setMessage(R.string.WizardTermsDisagreeDialogText).setPositiveButton(R.string.DialogDismiss, null).show();

					/// PRIVACY NOT SUBMITTED
				else if(aCommand.getObject() instanceof ContainerWizardPrivacy)
					new AlertDialog.Builder(getContext()).setIcon(R.drawable.ic_launcher).setTitle(R.string.WizardPrivacyDisagreeDialogTitle).setMessage(R.string.WizardPrivacyDisagreeDialogText).setPositiveButton(R.string.DialogDismiss, null).show();
				else
					handleNextUserState();
			}
		}

		// IMPLICIT CONTAINERS
		if(container instanceof ContainerWizardTerms || container instanceof ContainerWizardPrivacy || container instanceof ContainerWizardDynamicContent || container instanceof ContainerWizardChatbot)
		{
			// WIZARD NEXT
			if(aCommand == ((ContainerWizardBase)aCommand.getObject()).getCommandNext())
			{
				// no longer register first start for user since we are done with terms and privacy
				if(container instanceof ContainerWizardPrivacy)
				{
					SharedPreferences preferences = getContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);
					// commit writes synchronously, so the flag is stored before the state
					// advances.
					preferences.edit().putBoolean(UserDefaultsKeyIsFirstStart, false).commit();
				}

				// done: next state
				handleNextUserState();
			}
		}
		// SPECIFIC CLASSES
		else if(aCommand.getObject() instanceof ContainerLogin)
		{
			ContainerLogin login = (ContainerLogin)aCommand.getObject();

			/// ACTUAL COMMANDS

			// login
			if(aCommand == login.getCommandLogin())
				loginActiveUser();
				// password reminder
			else if(aCommand == login.getCommandPassword())
			{
				// State 15 opens the password reset; the password container's back command returns
				// to state 10.
				_model.getUser().setState(ContainerLogin.StatePassword);

				// save model
				userBaseHandlerSaveUser(_model.getUser());

				handleUserState();
			}
		}
		else if(aCommand.getObject() instanceof ContainerPassword)
		{
			ContainerPassword password = (ContainerPassword)aCommand.getObject();

			/// ACTUAL COMMANDS

			// reset
			if(aCommand == password.getCommandReset())
			{
				// trigger new password generation
				RequestPassword request = new RequestPassword();
				request.setMail(password.getMail());
				_model.getRequests().add(request);

				// feedback to the user
				new AlertDialog.Builder(getContext()).setIcon(R.drawable.ic_launcher).setMessage(R.string.PasswordResetDialogText).setPositiveButton(R.string.DialogDismiss, null).show();

				// go back
				password.getCommandBack().execute(null);
			}
			else if(aCommand == password.getCommandBack())
			{
				_model.getUser().setState(ContainerLogin.StateLogin);

				// save model
				userBaseHandlerSaveUser(_model.getUser());

				// This pops only when the password container is on top, so back does not close an
				// unrelated screen.
				if(_model.getOpenedContainers().peek() instanceof ContainerPassword)
					_model.getOpenedContainers().pop();

				handleUserState();
			}
		}
		else if(aCommand.getObject() instanceof ContainerProfile)
		{
			ContainerProfile profile = (ContainerProfile)aCommand.getObject();

			/// ACTUAL COMMANDS
			// send the data to the server
			if(aCommand == profile.getCommandSave())
			{
				handleProfileUpdateWithState(profile, ProfileUpdateStateUploadResource);
			}
			/// LOGOUT
			else if(aCommand == profile.getCommandLogout())
			{
				_alertViewCurrent = AlertViewTagLogout;
				new AlertDialog.Builder(getContext()).setIcon(R.drawable.ic_launcher).setMessage(getContext().getResources().getString(R.string.ProfileLogoutConfirmText)).setPositiveButton(getContext().getResources().getString(R.string.Logout), this).setNegativeButton(getContext().getResources().getString(R.string.Cancel), this).show();
			}
			/// PHOTO IMPORT
			else if(aCommand == profile.getCommandPhotoImport())
				handleLinkedInPhotoRequestWithProfile(profile);
			/// PHOTO REMOVE
			else if(aCommand == profile.getCommandPhotoRemove())
			{
				profile.setPhotoImage(null);
				profile.setPhoto(null);
			}
		}
		else if(aCommand.getObject() instanceof ContainerHelp)
		{
			ContainerHelp help = (ContainerHelp)aCommand.getObject();

			/// ACTUAL COMMANDS
			if(aCommand == help.getCommandNext())
				handleNextUserState();
		}
		else if(aCommand.getObject() instanceof ContainerDashboard)
		{
			ContainerDashboard dashboard = (ContainerDashboard)container;

			/// ACTUAL COMMANDS
			if(aCommand == dashboard.getCommandQRCode())
			{
				// get strings for qr code
				ArrayList<String> codes = new ArrayList<>();

				// use qr code metadata
				codes.add(_model.getUser().getValueForMetadata(16));

				// remove empty values and trim strings
				for(int indexCode = codes.size() - 1; indexCode >= 0; indexCode--)
				{
					String value = codes.get(indexCode);
					value = (value != null) ? value.trim() : null;

					// remove empty values and trim strings
					if(value == null || value.length() == 0)
						codes.remove(indexCode);
					else
						codes.set(indexCode, value);
				}

				// update qr code
				if(codes.size() != 0)
				{
					// generate qr code
					String value = TextUtils.join(";", codes);

					// size
					int size = 0;
					// The size comes from the command parameter; with no integer, it stays 0.
					if(aParameter instanceof Integer)
						size = (Integer)aParameter;

					// generate
					BitMatrix matrix = null;
					try
					{
						matrix = new MultiFormatWriter().encode(value, BarcodeFormat.QR_CODE, size, size, null);
					}
					catch(Exception e)
					{
						// If encoding fails, the previous QR image is left unchanged.
						return;
					}

					int width = matrix.getWidth();
					int height = matrix.getHeight();
					int[] pixels = new int[width * height];

					for(int y = 0; y < height; y++)
					{
						int offset = y * width;
						for(int x = 0; x < width; x++)
							pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
					}
					Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					image.setPixels(pixels, 0, width, 0, 0, width, height);
					dashboard.setImageQRCode(image);
				}
			}
		}
	}

	/**
	* @see {@link ObservableCollectionListener}
	*/
	@Override
	public void observableCollectionDidAddObject(ObservableCollection<Object> aCollection, Object aObject)
	{
		// delegate
		super.observableCollectionDidAddObject(aCollection, aObject);

		/// REQUESTS
		if(aCollection == _model.getRequests())
		{
			// update the active synchronization progress
			if(_synchronizationActive != null)
				_synchronizationActive.setCountItemsTotal(_synchronizationActive.getCountItemsTotal() + 1);
		}
		// completed requests
		else if(aCollection == _model.getCompletedRequests())
		{
			/// LOGIN request was completed
			if(aObject instanceof RequestLogin)
			{
				// Each request is taken out of the completed queue once it is handled here, so it
				// is processed only once.
				aCollection.remove(aObject);

				RequestLogin request = (RequestLogin)aObject;

				// get user
				ContainerProfile profile = (ContainerProfile)request.getContext();
				if(profile != null)
					profile.setIsLoading(false);
				_model.getUser().setIsLoading(false);
				_model.getUser().setIsAuthenticating(false);

				// okay?
				if(request.getResponse() != null)
				{
					// success?
					if(request.getResponse() instanceof ResponseUser)
					{
						// reset database
						_database.reset();

						ResponseUser user = (ResponseUser)request.getResponse();

						// no error?
						if(user.getStatusCode() == 0 && user.getProjects() != null && user.getProjects().size() > 0)
						{
							// store user id
							_model.getUser().removePropertyChangeListener(this);
							_model.getUser().setUserId(user.getUserId());
							_model.getUser().setIdentifier(user.getIdentifier());

							// add projects as inactive
							for(ResponseProject project : user.getProjects())
								saveProject(project, false);

							// next state
							handleNextUserState();

							// success
							return;
						}
					}

					// error while logging in
					Toast.makeText(getContext(), R.string.LoginDataWrongText, Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(getContext(), R.string.GeneralServerNotAvailable, Toast.LENGTH_LONG).show();
			}
			// password request
			else if(aObject instanceof RequestPassword)
			{
				// remove object from requests
				aCollection.remove(aObject);
			}
			/// USER request was completed
			else if(aObject instanceof RequestUser || aObject instanceof RequestUserUpdate)
			{
				// remove object from requests
				aCollection.remove(aObject);

				// save timestamp
				baseHandlerSettingsSave(SettingsKeyLastTimestamp, String.valueOf((int)(new Date().getTime() / 1000)));

				// Find all visible Profile updaters and get latest user data
				ArrayList<ContainerProfile> profiles = getVisibleContainersOfClass(ContainerProfile.class);

				_model.getUser().setIsLoading(false);

				for(ContainerProfile profile : profiles)
					if(profile.getUserId() == _model.getUser().getUserId())
						profile.setIsLoading(false);

				RequestBase request = (RequestBase)aObject;

				// success?
				if(request.getResponse() instanceof ResponseUser)
				{
					ResponseUser response = (ResponseUser)request.getResponse();

					/// ERROR -> LOGOUT

					// error?
					if(response.getStatusCode() == ResponseUser.StatusCodeIsNullified || response.getStatusCode() == ResponseUser.StatusCodeNoProjectsAvailable)
					{
						// logout
						logoutActiveUser();

						// break
						return;
					}

					/// UPDATE METADATA
					// reset metadata
					_database.remove("Metadatas");

					// update database
					for(ResponseMetadata metadata : response.getMetadatas())
					{
						// save metadata
						ContentValues values = new ContentValues();
						values.put("id", metadata.getId());
						values.put("name", metadata.getName());
						_database.save("Metadatas", values);
					}

					/// UPDATE QUESTIONS
					_database.remove("Questions");
					_database.remove("QuestionsAnswers");

					// update database
					for(ResponseQuestion question : response.getQuestions())
					{
						// save question
						ContentValues values = new ContentValues();
						values.put("identifier", question.getIdentifier());
						values.put("text", question.getText());
						values.put("typeId", question.getTypeId());
						values.put("condition", question.getCondition());
						if(question.getSelectTypeId() != null && question.getSelectTypeId() > 0)
							values.put("selectTypeId", question.getSelectTypeId());
						if(question.getDateTypeId() != null && question.getDateTypeId() > 0)
							values.put("dateTypeId", question.getDateTypeId());
						if(question.getKeyboardTypeId() != null && question.getKeyboardTypeId() > 0)
							values.put("keyboardTypeId", question.getKeyboardTypeId());
						if(question.getInputTypeId() != null && question.getInputTypeId() > 0)
							values.put("inputTypeId", question.getInputTypeId());
						_database.save("Questions", values);

						// question answers for select typed
						if(question.getAnswers() != null)
							for(ResponseQuestionAnswer answer : question.getAnswers())
							{
								ContentValues answerValues = new ContentValues();
								answerValues.put("identifier", answer.getIdentifier());
								answerValues.put("text", answer.getText());
								answerValues.put("identifierQuestion", question.getIdentifier());
								_database.save("QuestionsAnswers", answerValues);
							}
					}

					/// UPDATE USER
					userBaseHandlerCopyUser(response, _model.getUser());
					userBaseHandlerSaveUser(_model.getUser());

					/// UPDATE PROJECTS
					_database.remove("Projects");

					// add projects
					for(ResponseProject project : response.getProjects())
						saveProject(project, project.getProjectId() == _model.getProject().getProjectId());

					// "load" project for UI
					loadActiveProject();

					// check if we need to load the photo
					downloadPhoto();

					/// UPDATE VISIBLE COMPONENTS

					// Loop through profiles
					for(ContainerProfile profile : profiles)
						userBaseHandlerLoadUser(profile);

					// Loop through visible terms and privacy to update if statements
					ArrayList<ContainerAgreement> agreements = getVisibleContainersOfClass(ContainerAgreement.class);
					for(ContainerAgreement agreement : agreements)
						updateAgreement(agreement);

					// update possible profile update request
					if(request instanceof RequestUserUpdate)
						handleProfileUpdateWithState((ContainerProfile)request.getContext(), ProfileUpdateStateUploadCompleted);
				}
				else // HTTP error
				{
					// indicate error
					if(request instanceof RequestUserUpdate)
						handleProfileUpdateWithState((ContainerProfile)request.getContext(), ProfileUpdateStateUploadFailed);
				}
			}
			/// IMAGE was uploaded -> update user
			else if(aObject instanceof RequestResourceUpload)
			{
				RequestResourceUpload request = (RequestResourceUpload)aObject;

				// getting response?
				if(request.isListener(this))
				{
					// remove object from requests
					aCollection.remove(request);

					// response of our call
					if(request.getResponse() instanceof FTResponseResource)
					{
						// typeupload
						if(request.getContext() instanceof ContainerProfile)
						{
							// copy path to correct directory
							ContentResource resource = resourceJalreDorToContent((FTResponseResource)request.getResponse());
							// The uploaded temporary image is moved to the local path derived from
							// the server resource, replacing any file already there, so the photo
							// is found locally without downloading it.
							File file = new File(resource.getValue());
							if(file.exists())
								file.delete();
							request.getUploadPath().renameTo(file);

							// save photo
							_model.getUser().setPhoto(resource);

							// Find all visible Profile updaters and get latest user data
							ArrayList<ContainerProfile> profiles = getVisibleContainersOfClass(ContainerProfile.class);

							// Loop through profiles
							for(ContainerProfile profile : profiles)
								if(profile.getUserId() == request.getUserId())
									profile.setPhoto(_model.getUser().getPhoto());

							/// UPDATE USER METADATA AND QUESTIONS
							handleProfileUpdateWithState((ContainerProfile)request.getContext(), ProfileUpdateStateUploadMetadata);

							// success
							return;
						}
					}
					else // error
						handleProfileUpdateWithState((ContainerProfile)request.getContext(), ProfileUpdateStateUploadFailed);
				}
			}
			// RESOURCE used to download resource
			else if(aObject instanceof RequestResource)
			{
				RequestResource request = (RequestResource)aObject;

				// getting response?
				if(request.isListener(this))
				{
					// remove object from requests
					aCollection.remove(aObject);

					// update user in profiles to show the correct image on the user card
					if(request.getUserId() != null && request.getResponse() != null && request.getResponse().getStatusCode() == 0)
					{
						// Find all visible Profile updaters and update them
						ArrayList<ContainerProfile> profiles = getVisibleContainersOfClass(ContainerProfile.class);

						// Loop through profiles
						for(ContainerProfile profile : profiles)
							if(profile.getUserId() == request.getUserId())
								profile.notify("Photo");
					}

					// done
					_isDownloadingPhoto = false;
				}
			}
		}
	}

	/**
	* @see {@link ObservableCollectionListener}
	*/
	@Override
	public void observableCollectionDidRemoveObject(ObservableCollection<Object> aCollection, Object aObject)
	{
		// delegate
		super.observableCollectionDidRemoveObject(aCollection, aObject);

		/// REQUESTS
		if(aCollection == _model.getRequests())
		{
			// update the active synchronization progress
			if(_synchronizationActive != null)
			{
				// Every request removed while a sync is active counts as done, including requests
				// not started by the sync itself.
				_synchronizationActive.setCountItemsDone(_synchronizationActive.getCountItemsDone() + 1);

				// go on once all requests are done
				if(_model.getRequests().size() == 0)
				{
					// Each time the request queue empties, the countdown restarts. Synchronization
					// only advances after the queue has stayed empty for 3 seconds.
					if(_synchronizationCompleteTimer != null)
						_synchronizationCompleteTimer.removeCallbacksAndMessages(null);
					_synchronizationCompleteTimer = new Handler();
					_synchronizationCompleteTimer.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							_synchronizationCompleteTimer.removeCallbacksAndMessages(null);
							_synchronizationCompleteTimer = null;

							// check again
							if(_synchronizationActive != null && _model.getRequests().size() == 0)
							{
								// The active sync is cleared before advancing, so later removals
								// no longer count toward its progress.
								_synchronizationActive = null;

								// goto next state
								handleNextUserState();
							}
						}
					}, 3000L);
				}
			}
		}
	}

	/**
	* @see {@link ObservableStackListener}
	*/
	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> aStack, ContainerBase aObject)
	{
		// delegate
		super.stackDidPushObject(aStack, aObject);

		// prevent other views until fully authenticated
		if(!_model.getUser().getIsAuthenticated())
		{
			if(aObject instanceof ContainerDashboard || aObject instanceof ContainerUsers || aObject instanceof ContainerMessages)
			{
				// reset stack
				_model.getOpenedContainers().pop();
				_model.getUser().getCommandSelect().execute(_model.getUser());
			}
		}
		else if(!_model.getUser().getIsConfirmed() && (aObject instanceof ContainerUsers || aObject instanceof ContainerMessages))
		{
			_model.getOpenedContainers().pop();

			// notify the user that this container is invalid
			Toast.makeText(getContext(), R.string.LoginNotApproved, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent aEvent)
	{
		// delegate
		super.propertyChange(aEvent);

		// check if we have a model
		if(_model != null)
		{
			// LOGIN: check if we can execute the commands
			if(aEvent.getSource() instanceof ContainerLogin)
			{
				ContainerLogin login = (ContainerLogin)aEvent.getSource();

				//  login
				if(login.getCommandLogin() != null)
					((RelayCommand)login.getCommandLogin()).trigerCanExecuteChanged();
			}
			else if(aEvent.getSource() instanceof ContainerProfile) // PROFILE
			{
				ContainerProfile profile = (ContainerProfile)aEvent.getSource();

				// update question visibility
				if(aEvent.getPropertyName().equals("answers"))
					updateQuestionsForUser(profile);

				// save button
				if(profile.getCommandSave() != null)
					// check if we can save
					((RelayCommand)profile.getCommandSave()).trigerCanExecuteChanged();
			}
			// TERMS or PRIVACY
			else if(aEvent.getSource() instanceof ContainerAgreement)
			{
				// A changed agreement is stored as metadata "1" or "0" and uploaded at once
				// through a temporary profile. The completed upload then advances the setup.
				if(aEvent.getPropertyName().equals("hasAgreed"))
				{
					ContainerAgreement agreement = (ContainerAgreement)aEvent.getSource();

					// save value
					if(agreement.getMetadataId() != null)
					{
						// save change
						_model.getUser().setValueForMetadata(agreement.getHasAgreed() ? "1" : "0", agreement.getMetadataId());

						// store user model
						userBaseHandlerSaveUser(_model.getUser());

						// temporary profile to send the update
						ContainerProfile profile = new ContainerProfile();
						loadProfile(profile, false);
						// The temporary profile stops notifying this handler, so its changes are
						// not handled as edits; loadUser is forced because this profile is never
						// on the stack.
						profile.removePropertyChangeListener(this);
						loadUser(profile, true); // updateQuestions

						// update profile request and go to next state
						handleProfileUpdateWithState(profile, ProfileUpdateStateUploadResource);
					}
				}
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int button)
	{
		// The dialog tag identifies which confirmation was answered. Only a positive answer to the
		// logout dialog logs out.
		switch(_alertViewCurrent)
		{
			case AlertViewTagLogout:
				switch(button)
				{
					case DialogInterface.BUTTON_POSITIVE:
					{
						logoutActiveUser();
						break;
					}
					default:
						// Returning here keeps the tag, so any other button leaves the logout tag
						// set.
						return;
				}
				break;
		}
		_alertViewCurrent = 0;
	}
}
