/*
 * Handles the photo flow from capture to saving in the gallery. A captured image on the moments
 * container opens a share container holding that image. The share container's save command copies
 * the image into the public Pictures directory. Commands are created per container in
 * loadContainer and disposed in unloadContainer, and capture pushes the new share container onto
 * the opened-containers stack.
 */
package com.alsator.p865.controller;

import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerMoments;
import com.alsator.p865.valueObjects.ContainerMomentsShare;
import com.ibm.anzthink.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MomentsHandler extends BaseHandler
{
	// Methods.BaseHandler
	protected void loadContainer(ContainerBase container)
	{
		// Call super
		super.loadContainer(container);
		
		// Load relay commands
		if (container instanceof ContainerMoments)
			((ContainerMoments)container).setCommandCaptured(new RelayCommand(container, this));
		else if (container instanceof ContainerMomentsShare)
			((ContainerMomentsShare)container).setCommandSave(new RelayCommand(container, this));
	}
	protected void unloadContainer(ContainerBase container)
	{
		// Unload relay commands
		if (container instanceof ContainerMoments)
			commandDispose(((ContainerMoments)container).getCommandCaptured());
		else if (container instanceof ContainerMomentsShare)
			commandDispose(((ContainerMomentsShare)container).getCommandSave());
	}
	
	// Methods.RelayCommand
	public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
	{
		// Determine the appropriate can execute
		if (command.getObject() instanceof ContainerMoments)
		{
			// Determine object
			ContainerMoments moments = (ContainerMoments)command.getObject();
			// Capture is enabled only when the parameter is a File, which relayCommandExecute then
			// casts without checking.
			if (command == moments.getCommandCaptured())
				return parameter instanceof File;
		}
		else if (command.getObject() instanceof ContainerMomentsShare)
		{
			// Determine object
			ContainerMomentsShare momentsShare = (ContainerMomentsShare)command.getObject();
			// Save is enabled only once the share container holds an image.
			if (command == momentsShare.getCommandSave())
				return momentsShare.getImage() != null;
		}
		
		// Return
		return super.relayCommandCanExecute(command, parameter);
	}
	public void relayCommandExecute(RelayCommand command, Object parameter)
	{
		// Handle the default event anyways
		super.relayCommandExecute(command, parameter);
		
		// Determine the appropriate execute
		if (command.getObject() instanceof ContainerMoments)
		{
			// Determine object
			ContainerMoments moments = (ContainerMoments)command.getObject();
			if (command == moments.getCommandCaptured())
			{
				// Create share container
				ContainerMomentsShare momentsShare = new ContainerMomentsShare();
				momentsShare.setImage((File)parameter);
				// The share container is initialized before it is pushed, so it is set up when it
				// becomes the top opened container.
				BaseHandler.initializeContainerAll(momentsShare);
				_model.getOpenedContainers().push(momentsShare);
			}
		}
		else if (command.getObject() instanceof ContainerMomentsShare)
		{
			// Determine object
			ContainerMomentsShare momentsShare = (ContainerMomentsShare)command.getObject();
			if (command == momentsShare.getCommandSave())
			{
				// Create file
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
				// The file name is the application name plus a local-time stamp down to the
				// second, so two saves within the same second produce the same path.
				File imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getContext().getResources().getString(R.string.main_application_name) + "_" + dateFormat.format(new Date()) + ".jpg");
				
				// Save file
				Globals.copy(momentsShare.getImage(), imageFile);
				
				// Display image in gallery
				MediaScannerConnection.scanFile(getContext(), new String[] { imageFile.getAbsolutePath() }, new String[] { "image/*" }, null);
				
				// Display confirmation message
				Toast.makeText(getContext(), R.string.PhotoSavedToGalleryText, Toast.LENGTH_LONG).show();
			}
		}
	}
}
