/*
 * Lets users share content containers to Twitter or Facebook apps and keeps a per-container share
 * count. Loading a container attaches relay commands routed back to this handler; running the
 * generic share command shows a picker whose options depend on the container type and on which
 * apps were found at the last resume. Saving that picker reaches shareContainer through
 * propertyChange, which logs an action, bumps the local Shares table and launches the chosen app
 * with text and maybe an image. On resume and on authentication a RequestShares is queued, and its
 * completed response replaces the Shares table and refreshes visible containers.
 */
package com.alsator.p865.controller;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.widget.Toast;

import com.alsator.p865.MainActivity;
import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerMessage;
import com.alsator.p865.valueObjects.ContainerMomentsShare;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ContainerSpeaker;
import com.alsator.p865.valueObjects.ContainerTimelineBase;
import com.alsator.p865.valueObjects.ContainerWebsite;
import com.alsator.p865.valueObjects.DialogBase;
import com.alsator.p865.valueObjects.DialogPickerList;
import com.alsator.p865.valueObjects.DialogPickerListItem;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.RequestAction;
import com.alsator.p865.valueObjects.RequestContainer;
import com.alsator.p865.valueObjects.RequestShares;
import com.ibm.anzthink.R;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class SocialHandler extends BaseHandler
{
	/**
	 * Bit flags combined into the mask built by getAvailableSharingDialogOptions; the same values
	 * are stored as picker item values and handed back to shareContainer.
	 */
	public final static int DialogShareOptionNone = 0x0;
	public final static int DialogShareOptionFacebook = 0x1;
	public final static int DialogShareOptionTwitter = 0x2;

	/**
	 * Package name prefixes checked in array order by getFirstIntentForAppIdentifiers, so the
	 * first installed entry wins.
	 */
	private final static String[] AppIdentifiersTwitter = new String[]{"com.twitter.android", "com.twidroid", "com.handmark.tweetcaster", "com.thedeck.android"};
	private final static String[] AppIdentifiersFacebookMessenger = new String[]{"com.facebook.orca"};
	private final static String[] AppIdentifiersFacebook = new String[]{"com.facebook.katana"};

	/**
	 * Recomputed in applicationDidResume; both start false, so no picker option is offered before
	 * the first resume.
	 */
	private boolean _canShareViaTwitter;
	private boolean _canShareViaFacebook;

	public SocialHandler()
	{
		super();

		// These registrations must stay paired with the removals in dispose.
		this._model.getUser().addPropertyChangeListener(this);
		this._model.getCompletedRequests().addListener(this);
	}

	@Override
	public void dispose()
	{
		this._model.getUser().removePropertyChangeListener(this);
		this._model.getCompletedRequests().removeListener(this);

		super.dispose();
	}

	/**
	 * Logs the share action and increments the local count first, then acts further only for the
	 * Facebook or Twitter flag; any other value, including DialogShareOptionNone, stops there.
	 */
	private void shareContainer(ContainerBase container, Integer shareOption)
	{
		this._model.getUser().getCommandAction().execute(new RequestAction(1004, container.getIdentifier(), String.format("%d", shareOption)));

		this.saveShare(container.getIdentifier());

		if (shareOption == DialogShareOptionFacebook || shareOption == DialogShareOptionTwitter)
		{
			String text = null;
			File file = null;

			if (container instanceof ContainerMomentsShare)
			{
				file = ((ContainerMomentsShare)container).getImage();

				if (container.getSharingTextTwitter() != null)
				{
					text = container.getSharingTextTwitter();
				}
			}
			else if (container instanceof ContainerSpeaker || container instanceof ContainerSession)
			{
				if (container.getSharingTextTwitter() != null)
				{
					text = container.getSharingTextTwitter();
				}
			}
			else if (container instanceof ContainerTimelineBase)
			{
				if (container instanceof ContainerMessage)
				{
					ContainerMessage containerMessage = (ContainerMessage)container;
					text = containerMessage.getMessage().getText();
					if (containerMessage.getMessage().getResource() != null)
					{
						file = new File(containerMessage.getMessage().getResource().getHash());
					}
				}
				else
				{
					text = ((ContainerTimelineBase)container).getTimelineText();
				}

				// Message or timeline text and the sharing text are joined with one space, e.g.
				// "Hello" and "#tag" give "Hello #tag"; with no base text only the sharing text is
				// kept.
				if (container.getSharingTextTwitter() != null)
				{
					// Resetting to an empty string keeps a null text from being concatenated as
					// the word "null".
					if (text == null || text.length() == 0)
					{
						text = "";
					}
					else
					{
						text += " ";
					}

					text += container.getSharingTextTwitter();
				}

				// Only timeline containers have markup stripped via Html.fromHtml; speaker,
				// session and moments text is sent as stored.
				if (text != null)
				{
					text = Html.fromHtml(text).toString();
				}
			}

			Intent intent = null;

			if (shareOption == DialogShareOptionTwitter)
			{
				intent = getFirstIntentForAppIdentifiers(AppIdentifiersTwitter);
			}
			else
			{
				// With an image, the Facebook app is tried first as a send action and the text is
				// dropped so only the image is shared; if it is missing, or there is no image,
				// Facebook Messenger is used, and the text stays dropped when an image was
				// present.
				if (file != null)
				{
					text = null;
					intent = getFirstIntentForAppIdentifiers(AppIdentifiersFacebook);
					if (intent != null)
					{
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("image/jpg");
					}
				}

				if (intent == null)
				{
					intent = getFirstIntentForAppIdentifiers(AppIdentifiersFacebookMessenger);
				}
			}

			if (intent != null)
			{
				// The image is attached only when the file exists, so a missing file still lets
				// the text be shared.
				if (file != null && file.exists())
				{
					// A file without an extension is copied into the cache directory with ".jpg"
					// appended, e.g. "photo" becomes "photo.jpg"; if the copy does not appear, the
					// share ends without starting any activity.
					if (FilenameUtils.getExtension(file.getName()) == null || FilenameUtils.getExtension(file.getName()).isEmpty())
					{
						String extension = "jpg";

						File newFile = new File(Globals.directoryCache(), file.getName() + "." + extension);
						Globals.copy(file, newFile);
						if (!newFile.exists())
						{
							return;
						}
						file = newFile;
					}
					// The authority is the app package name plus ".provider", which must match the
					// app's FileProvider declaration; the read grant lets the receiving app open
					// the content URI.
					Uri uri = FileProvider.getUriForFile(this.getContext(), this.getContext().getApplicationContext().getPackageName() + ".provider", file);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					intent.setType("image/jpeg");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}

				if (text != null)
				{
					intent.putExtra(Intent.EXTRA_TEXT, text);
				}
				MainActivity.getSharedActivity().startActivity(intent);
			}
		}
	}

	/**
	 * Builds a text/plain intent with no action, queries the activities it resolves to, and
	 * returns that same intent aimed at the first activity whose package starts with one of the
	 * identifiers, or null when none does. The outer loop over identifiers makes the caller's
	 * order take priority over the order the package manager returns.
	 */
	private Intent getFirstIntentForAppIdentifiers(String... identifiers)
	{
		Intent matchingIntent = new Intent();
		matchingIntent.setType("text/plain");
		PackageManager packageManager = this.getContext().getPackageManager();
		List<ResolveInfo> matchingList = packageManager.queryIntentActivities(matchingIntent, PackageManager.MATCH_DEFAULT_ONLY);

		for (String identifier : identifiers)
		{
			Iterator<ResolveInfo> i = matchingList.iterator();
			while (i.hasNext())
			{
				ResolveInfo resolveInfo = i.next();
				String packageName = resolveInfo.activityInfo.packageName;
				if (packageName != null && packageName.startsWith(identifier))
				{
					matchingIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
					return matchingIntent;
				}
			}
		}

		return null;
	}

	/**
	 * Increments the stored count for the identifier, creating a row with count 0 first when none
	 * exists so a first share stores 1, then pushes the new count into each visible container with
	 * that identifier. A null identifier does nothing.
	 */
	private void saveShare(String identifier)
	{
		if (identifier != null)
		{
			ContentValues values = null;

			ArrayList<ContentValues> shareRecords = this._database.select("Shares", "targetIdentifier=" + DatabaseUtils.sqlEscapeString(identifier));
			if (shareRecords != null && shareRecords.size() > 0)
			{
				values = shareRecords.get(0);
			}
			else
			{
				values = new ContentValues();
				values.put("targetIdentifier", identifier);
				values.put("count", 0);
			}

			values.put("count", values.getAsInteger("count") + 1);

			this._database.save("Shares", values, "targetIdentifier=" + DatabaseUtils.sqlEscapeString(identifier));

			ArrayList<ContainerBase> containers = this.getVisibleContainersWithIdentifier(identifier);
			for (ContainerBase container : containers)
			{
				this.updateContainer(container);
			}
		}
	}



	/**
	 * Copies the stored count onto the container; when the identifier is null or no row exists,
	 * the container keeps its current count.
	 */
	private void updateContainer(ContainerBase container)
	{
		if (container.getIdentifier() != null)
		{
			ArrayList<ContentValues> shareRecords = this._database.select("Shares", "targetIdentifier=" + DatabaseUtils.sqlEscapeString(container.getIdentifier()), new String[]{"count"});
			if (shareRecords != null && shareRecords.size() > 0)
			{
				container.setSharesCount(shareRecords.get(0).getAsInteger("count"));
			}
		}
	}

	/**
	 * Only for an authenticated user, and no second RequestShares is queued while one is still
	 * pending; the response is handled in observableCollectionDidAddObject.
	 */
	private void synchronize()
	{
		if (this._model.getUser().getIsAuthenticated())
		{
			boolean canSync = true;

			for (Object request : this._model.getRequests())
			{
				if (request instanceof RequestShares)
				{
					canSync = false;
					break;
				}
			}

			if (canSync)
			{
				this._model.getRequests().add(new RequestShares());
			}
		}
	}

	/**
	 * Every container gets the share command, websites also a send command and moments containers
	 * Twitter and Facebook commands, all relayed to this handler; the stored share count is then
	 * applied.
	 */
	@Override
	public void loadContainer(ContainerBase container)
	{
		super.loadContainer(container);

		container.setCommandShare(new RelayCommand(container, this));

		if (container instanceof ContainerWebsite)
		{
			ContainerWebsite website = (ContainerWebsite)container;
			website.setCommandSend(new RelayCommand(container, this));
		}
		else if (container instanceof ContainerMomentsShare)
		{
			ContainerMomentsShare momentsShare = (ContainerMomentsShare)container;

			momentsShare.setCommandTwitter(new RelayCommand(container, this));
			momentsShare.setCommandFacebook(new RelayCommand(container, this));
		}

		this.updateContainer(container);
	}

	/**
	 * Disposes the same commands loadContainer created for each container type.
	 */
	@Override
	public void unloadContainer(ContainerBase container)
	{
		super.unloadContainer(container);

		this.commandDispose(container.getCommandShare());

		if (container instanceof ContainerWebsite)
		{
			ContainerWebsite website = (ContainerWebsite)container;
			this.commandDispose(website.getCommandSend());
		}
		else if (container instanceof ContainerMomentsShare)
		{
			ContainerMomentsShare momentsShare = (ContainerMomentsShare)container;

			this.commandDispose(momentsShare.getCommandTwitter());
			this.commandDispose(momentsShare.getCommandFacebook());
		}
	}

	@Override
	public void applicationDidResume()
	{
		super.applicationDidResume();

		// Facebook is offered only when the Facebook app itself is found here; Messenger is not
		// probed, though shareContainer can fall back to it.
		this._canShareViaTwitter = (this.getFirstIntentForAppIdentifiers(AppIdentifiersTwitter) != null);
		this._canShareViaFacebook = (this.getFirstIntentForAppIdentifiers(AppIdentifiersFacebook) != null);

		final Handler handler = new Handler();
		// The sync is deferred by 500 ms through a Handler bound to the calling thread's looper.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				SocialHandler.this.syncTimerEllapsed();
			}
		}, 500);
	}
	private void syncTimerEllapsed()
	{
		this.synchronize();
	}

	@Override
	public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
	{
		ContainerBase container = (ContainerBase)command.getObject();

		// The generic share command and every ContainerMomentsShare command report false; other
		// commands fall through to the base class.
		if (command == container.getCommandShare())
		{
			return (false);
		}

		if (container instanceof ContainerWebsite)
		{
			ContainerWebsite website = (ContainerWebsite)container;

			if (command == website.getCommandSend())
			{
				// Send needs a visible send button, a non-empty identifier and path, and a path
				// not starting with the interface scheme, compared case-insensitively in the
				// default locale.
				return (website.isSendButtonVisible() && website.getIdentifier() != null && website.getIdentifier().length() != 0 && website.getPath() != null && website.getPath().length() != 0 && !website.getPath().toLowerCase(Locale.getDefault()).startsWith(Globals.interfaceSchemeWithSubdomain().toLowerCase(Locale.getDefault())));
			}
		}
		else if (container instanceof ContainerMomentsShare)
		{
			return (false);
		}

		return (super.relayCommandCanExecute(command, parameter));
	}

	@Override
	public void relayCommandExecute(RelayCommand command, Object parameter)
	{
		ContainerBase container = (ContainerBase)command.getObject();

		if (command == container.getCommandShare())
		{
			// Picker items are built in fixed order, Facebook before Twitter, each carrying its
			// flag as value; with neither flag the dialog is still created with an empty list.
			Integer options = getAvailableSharingDialogOptions(container);

			ArrayList<DialogPickerListItem> items = new ArrayList<>();

			if ((options & DialogShareOptionFacebook) == DialogShareOptionFacebook)
			{
				items.add(this.createDialogPickerListItem(R.string.SocialFacebook, DialogShareOptionFacebook, R.drawable.icon_social_facebook));
			}

			if ((options & DialogShareOptionTwitter) == DialogShareOptionTwitter)
			{
				items.add(this.createDialogPickerListItem(R.string.SocialTwitter, DialogShareOptionTwitter, R.drawable.icon_social_twitter));
			}

			DialogPickerList dialog = new DialogPickerList(items, null);
			dialog.setListener(this);
			dialog.setContext(container);

			// The dialog is shown and the opening action logged only when the container's dialog
			// command accepts it.
			if (container.getCommandDialog().canExecute(dialog))
			{
				container.getCommandDialog().execute(dialog);

				this._model.getUser().getCommandAction().execute(new RequestAction(1003, container.getIdentifier(), null));
			}
		}
		else if (container instanceof ContainerWebsite)
		{
			ContainerWebsite website = (ContainerWebsite)container;
			if (command == website.getCommandSend())
			{
				// The loading flag is cleared when this request reaches the completed requests,
				// the website travelling as the request context.
				website.setIsLoading(true);

				RequestContainer request = new RequestContainer();
				request.setIdentifier(website.getIdentifier());
				request.setContext(website);
				_model.getRequests().add(request);
			}
		}
		else if (container instanceof ContainerMomentsShare)
		{
			ContainerMomentsShare momentsShare = (ContainerMomentsShare)container;
			if (command == momentsShare.getCommandTwitter())
			{
				this.shareContainer(momentsShare, DialogShareOptionTwitter);
			}
			else if (command == momentsShare.getCommandFacebook())
			{
				this.shareContainer(momentsShare, DialogShareOptionFacebook);
			}
		}
	}

	private DialogPickerListItem createDialogPickerListItem(int resId, Integer value, int imageResIdIcon)
	{
		DialogPickerListItem dialogPickerListItem = new DialogPickerListItem(MainActivity.getSharedActivity().getResources().getString(resId), value);
		dialogPickerListItem.setImageResIdIcon(imageResIdIcon);

		return (dialogPickerListItem);
	}

	/**
	 * Sets both flags for messages whose receiver role id is 3, speakers, sessions and moments,
	 * then clears each flag whose app was not found at the last resume. Example: a session with
	 * only a Twitter app gives 0x3, then 0x2.
	 */
	private Integer getAvailableSharingDialogOptions(ContainerBase container)
	{
		Integer options = 0x0;

		if (container instanceof ContainerMessage)
		{
			ContainerMessage message = (ContainerMessage)container;

			if (message.getMessage().getReceiverRoleId() == 3)
			{
				options |= DialogShareOptionTwitter;
				options |= DialogShareOptionFacebook;
			}
		}
		else if (container instanceof ContainerSpeaker || container instanceof ContainerSession)
		{
			options |= DialogShareOptionTwitter;
			options |= DialogShareOptionFacebook;
		}
		else if (container instanceof ContainerMomentsShare)
		{
			options |= DialogShareOptionTwitter;
			options |= DialogShareOptionFacebook;
		}

		// Subtraction runs only after checking the bit is set, so it acts as clearing that bit.
		if ((options & DialogShareOptionFacebook) == DialogShareOptionFacebook && !this._canShareViaFacebook)
		{
			options -= DialogShareOptionFacebook;
		}
		if ((options & DialogShareOptionTwitter) == DialogShareOptionTwitter && !this._canShareViaTwitter)
		{
			options -= DialogShareOptionTwitter;
		}

		return (options);
	}

	@Override
	public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object)
	{
		super.observableCollectionDidAddObject(collection, object);

		// Requests handled here are removed from the completed collection by this handler.
		if (collection == this._model.getCompletedRequests())
		{
			if (object instanceof RequestContainer)
			{
				collection.remove(object);

				RequestContainer request = (RequestContainer)object;
				ContainerWebsite website = (ContainerWebsite)request.getContext();
				website.setIsLoading(false);

				// Status code 0 shows the sent message; a missing response or any other code shows
				// the server-unavailable message.
				if (request.getResponse() != null && request.getResponse().getStatusCode() == 0)
				{
					Toast.makeText(this.getContext(), R.string.ContainerSendDialogMessage, Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(this.getContext(), R.string.GeneralServerNotAvailable, Toast.LENGTH_LONG).show();
				}
			}
			else if (object instanceof RequestShares)
			{
				collection.remove(object);

				RequestShares request = (RequestShares)object;
				if (request.getResponse() != null && request.getResponse() instanceof RequestShares.ResponseShares)
				{
					RequestShares.ResponseShares response = (RequestShares.ResponseShares)request.getResponse();
					// The server response fully replaces the local Shares table; counts arrive as
					// Double and are truncated, e.g. 12.0 becomes 12.
					this._database.remove("Shares");

					for (String targetIdentifier : response.getShares().keySet())
					{
						ContentValues values = new ContentValues();
						values.put("targetIdentifier", targetIdentifier);
						values.put("count", ((Double)response.getShares().get(targetIdentifier)).intValue());

						this._database.save("Shares", values);
					}

					ArrayList<ContainerBase> containers = this.getVisibleContainersOfClass(ContainerBase.class);
					for (ContainerBase container : containers)
					{
						if (container.getIdentifier() != null)
						{
							// Only visible containers whose identifier appears in the response are
							// refreshed; the rest keep their displayed count.
							if (response.getShares().get(container.getIdentifier()) != null)
							{
								this.updateContainer(container);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		super.propertyChange(event);

		// User authentication changes trigger a sync; a picker's state change shares the selected
		// item when saved, then closes the dialog whenever its close command allows, saved or not.
		if (this._model != null)
		{
			if (event.getSource() == this._model.getUser())
			{
				if (event.getPropertyName().equals("isAuthenticated"))
				{
					this.synchronize();
				}
			}

			if (event.getSource() instanceof DialogPickerList)
			{
				DialogPickerList dialog = (DialogPickerList)event.getSource();

				if (event.getPropertyName().equals("state"))
				{
					if (dialog.getState() == DialogBase.StateSaved)
					{
						DialogPickerListItem item = dialog.getSelectedItem();
						ContainerBase container = (ContainerBase)dialog.getContext();
						// The dialog context is the container set in relayCommandExecute, and the
						// item value is the share flag.
						this.shareContainer(container, (Integer)item.getValue());
					}

					if (dialog.getCommandClose().canExecute(null))
					{
						dialog.getCommandClose().execute(null);
					}
				}
			}
		}
	}
}
