/*
 * Base class for handlers that move user data between ContainerUser objects and the local Users,
 * UsersMetadata and UsersAnswers tables, and that fill containers from server responses. Loading
 * reads one Users row, maps its name and identifier columns onto metadata ids 1 to 3, and adds
 * stored metadata, answers, the photo and, for a ContainerLogin, its login fields. Saving writes
 * the Users row, replaces the metadata and answer rows, then reloads the container so it matches
 * what was stored. A container with no matching row is reset to defaults.
 */
package com.alsator.p865.controller;

import android.content.ContentValues;

import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerLogin;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.valueObjects.RequestUser;
import com.alsator.p865.view.styles.Styles;

import content.ContentResource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

public abstract class UserBaseHandler extends BaseHandler
{
	
	/*
	Helper to load user from database into the user container.
	*/
	protected void userBaseHandlerLoadUser(ContainerUser user)
	{
		boolean userExists = false;
		
		// query database for user
		if (user.getUserId() != 0 || user.getIdentifier() != null)
		{
			String where;

			// A positive id takes precedence; otherwise the identifier is used with each single
			// quote doubled for SQL, e.g. a'b becomes identifier='a''b'.
			if (user.getUserId() > 0)
			{
				where = "id=" + user.getUserId();
			}
			
			else
			{
				// escape quotes in the identifier
				where = "identifier='" + String.valueOf(user.getIdentifier()).replace("'", "''") + "'";
			}
			
			ArrayList<ContentValues> localUsers = _database.select("Users", where);

			// read values from user
			if (localUsers.size() != 0)
			{
				userExists = true;
				// Only the first matching row is used.
				ContentValues localUser = localUsers.get(0);
		
				user.setUserId(localUser.getAsInteger("id"));
				user.setIdentifier(localUser.getAsString("identifier"));
				user.setRoleId(localUser.getAsInteger("roleId"));
				// The isVisible column holds the confirmed flag.
				user.setIsConfirmed(localUser.getAsBoolean("isVisible"));
				
				ArrayList<ContentValues> loadedMetadatas = _database.select("UsersMetadata", "userId=" + user.getUserId(), new String[]{"metadataId", "value"});

				// add first and last name to metadatas
				if (localUser.getAsString("firstName") != null)
				{
					ContentValues values = new ContentValues();
					values.put("metadataId", 1);
					values.put("value", localUser.getAsString("firstName"));
					
					loadedMetadatas.add(values);
				}
				
				if (localUser.getAsString("lastName") != null)
				{
					ContentValues values = new ContentValues();
					values.put("metadataId", 2);
					values.put("value", localUser.getAsString("lastName"));
				
					loadedMetadatas.add(values);
				}

				for (ContentValues loadedMetadata : loadedMetadatas)
				{
					user.setValueForMetadata(loadedMetadata.getAsString("value"), loadedMetadata.getAsInteger("metadataId"));
				}

				user.setValueForMetadata(user.getIdentifier(), 3);
				
				// Answers are cleared before the new map is built, and rows with a null value are
				// left out of it.
				user.setAnswersUser(null);
				
				// questions
				ArrayList<ContentValues> loadedAnswers = _database.select("UsersAnswers", "userId=" + user.getUserId());
				
				// read answers from database
				HashMap<String, String> answers = new HashMap<String, String>();

				for (ContentValues loadedAnswer : loadedAnswers)
				{
					String answer = loadedAnswer.getAsString("value");
					
					if (answer != null)
					{
						answers.put(loadedAnswer.getAsString("identifierQuestion"), answer);	
					}
				}
				
				// save answers to user
				user.setAnswersUser(answers);	

				// photo
				if (localUser.getAsString("resourceHash") != null)
				{
					ContentResource photo = new ContentResource();
					// resourceHash stores hash and extension together; e.g. "ab12.jpg" gives hash
					// "ab12" and extension "jpg", and the local file path uses only the hash.
					photo.setHash(FilenameUtils.removeExtension(localUser.getAsString("resourceHash")));
					photo.setExtension(FilenameUtils.getExtension(localUser.getAsString("resourceHash")));
					photo.setValue(new File(Globals.directoryFiles(), photo.getHash()).getAbsolutePath());
					photo.setPixelWidth(localUser.getAsInteger("resourceWidth"));
					photo.setPixelHeight(localUser.getAsInteger("resourceHeight"));
				
					user.setPhoto(photo);
				}
				
				// user is a login
				if (user instanceof ContainerLogin)
				{
					ContainerLogin login = (ContainerLogin)user;

					// State, login name and authentication flag are read only for ContainerLogin
					// instances.
					login.setState(localUser.getAsInteger("state"));
					login.setLoginName(localUser.getAsString("loginName"));
					login.setIsAuthenticated(localUser.getAsBoolean("isAuthenticated"));
				}
				
				// create title from metadatas
				user.setTitle(Styles.stringJoin(" ", user.getValueForMetadata(1), user.getValueForMetadata(2)));
			}
		}
		
		// clear user
		if (userExists == false)
		{
			// When no row was found, the stored fields are reset, but userId, identifier, the
			// confirmed flag and answers are left as they were.
			user.setRoleId(0);
			user.setMetadatas(null);
			user.setMetadatasUser(null);
			user.setPhoto(null);
			user.setTitle(null);
			user.setPreviewSubtitle(null);
			
			if (user instanceof ContainerLogin)
			{
				ContainerLogin login = (ContainerLogin)user;
				
				login.setState(ContainerLogin.StateUnknown);
				login.setLoginName(null);
				login.setIsAuthenticated(false);
			}
		}
	}
	
	protected void userBaseHandlerSaveUser(ContainerUser user)
	{
		// Saving happens only for a user with a non-zero id or for the model's own user, which may
		// still have id 0.
		if (user.getUserId() != 0 || user == _model.getUser())
		{
			ContentValues properties = new ContentValues();
			// Every optional column starts as null or a default, so a value missing from the
			// container clears the stored column instead of keeping an old one.
			properties.putNull("identifier");
			properties.putNull("loginName");
			properties.putNull("resourceHash");
			properties.putNull("resourceWidth");

			properties.putNull("resourceHeight");
			properties.putNull("firstName");
			properties.putNull("lastName");
			properties.put("state", ContainerLogin.StateUnknown);
			properties.put("isAuthenticated", false);
			
			// general properties
			properties.put("id", user.getUserId());
			
			if (user.getIdentifier() != null)
			{
				properties.put("identifier", user.getIdentifier());
			}
			
			properties.put("roleId", user.getRoleId());
			properties.put("isVisible", user.getIsConfirmed()	);
			// isActive marks the row belonging to the model's current user.
			properties.put("isActive", user.getUserId() == _model.getUser().getUserId() ? true : false);

			// photo
			if (user.getPhoto() != null)
			{
				properties.put("resourceHash", user.getPhoto().getHash() + "." + user.getPhoto().getExtension());
				properties.put("resourceWidth", user.getPhoto().getPixelWidth());
				properties.put("resourceHeight", user.getPhoto().getPixelHeight());
			}

			// metadatas
			String value = user.getValueForMetadata(1);
			
			if (value != null)
			{
				properties.put("firstName", value);	
			}
			
			value = user.getValueForMetadata(2);
			
			if (value != null)
			{
				properties.put("lastName", value);
			}
			
			// user is a login
			if (user instanceof ContainerLogin)
			{
				ContainerLogin login = (ContainerLogin)user;
				
				properties.put("state", login.getState());
				properties.put("isAuthenticated", login.getIsAuthenticated());
				
				if (login.getLoginName() != null)
				{
					properties.put("loginName", login.getLoginName());
				}
			}

			// save properties
			_database.save("Users", properties, "id=" + user.getUserId());		
			
			// metadata
			_database.remove("UsersMetadata", "userId=" + user.getUserId());

			// Metadata rows, like the answer rows below, are deleted and rewritten in full, so the
			// tables mirror the container; null or empty values are not written.
			if (user.getMetadatasUser() != null)
			{
				for (Integer metadataId : user.getMetadatasUser().keySet())
				{
					value = user.getValueForMetadata(metadataId);
					
					if (value != null && value.length() != 0)
					{
						switch (metadataId)
						{
							// metadata stored internally, don't store in users metadata table
							case 1: case 2: case 3:
								break;
						
							default:
								ContentValues values;
							
								values = new ContentValues();
								values.put("userId", user.getUserId());
								values.put("metadataId", metadataId);
								values.put("value", value);

								_database.save("UsersMetadata", values);
								break;	
						}
						
					}
				}
			}
			
			// answers
			_database.remove("UsersAnswers", "userId=" + user.getUserId());

			if (user.getAnswersUser() != null)
			{
				for (String identifierQuestion : user.getAnswersUser().keySet())
				{
					value = user.getAnswerForQuestion(identifierQuestion);

					if (value != null && value.length() != 0)
					{
						ContentValues values = new ContentValues();
						
						values.put("userId", user.getUserId());
						values.put("identifierQuestion", identifierQuestion);
						values.put("value", value);

						_database.save("UsersAnswers", values);
					}
				}
			}
			
			// Reloading rebuilds derived values such as the title and the photo path from what was
			// actually stored.
			userBaseHandlerLoadUser(user);
		}	
	}
	
	/*
	Helper to copy response user values into user container.
	*/
	protected void userBaseHandlerCopyUser(RequestUser.ResponseUser response, ContainerUser container)
	{
		container.setUserId(response.getUserId());
		container.setIdentifier(response.getIdentifier());
		container.setRoleId(response.getRoleId());
		container.setIsConfirmed(response.getIsConfirmed() );
		
		container.setPhoto(resourceJalreDorToContent(response.getPhoto()));

		// Metadata and answers are set one by one; this method does not clear existing entries
		// first, so values absent from the response stay in the container.
		if (response.getMetadatas() != null)
		{
			for (RequestUser.ResponseMetadata metadata : response.getMetadatas())
			{
				container.setValueForMetadata(metadata.getValue(), metadata.getId());
			}
		}

		if (response.getQuestions() != null)
		{
			for (RequestUser.ResponseQuestion question : response.getQuestions())
			{
				container.setAnswerForQuestion(question.getAnswer(), question.getIdentifier());
			}
		}
	}
	
}
