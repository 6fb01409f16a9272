/*
 * Adds a QR scan command to every loaded container, enabled when the project supports QR codes.
 * Executing it registers this handler for activity results and starts the ZXing capture activity
 * with request code 0. The scanned text is logged through the user's action command. It is then
 * either opened as a URL through the top container's select command, or matched against container
 * identifiers under the root and selected.
 */
package com.alsator.p865.controller;

import android.app.Activity;
import android.content.Intent;

import com.alsator.p865.MainActivity;
import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerWebsite;
import com.alsator.p865.valueObjects.RequestAction;
import com.google.zxing.client.android.CaptureActivity;
import com.ibm.anzthink.R;

import content.ContentHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ScanHandler extends BaseHandler implements MainActivity.MainActivityResultListener
{
    //region Load & Unload

    @Override
    protected void loadContainer(ContainerBase container)
    {
        super.loadContainer(container);

        container.setCommandScan(new RelayCommand(container, this));
    }

    @Override
    protected void unloadContainer(ContainerBase container)
    {
        super.unloadContainer(container);

        commandDispose(container.getCommandScan());
    }

    //endregion


    //region RelayCommand

    @Override
    public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
    {
        ContainerBase container = (ContainerBase)command.getObject();

        if (command == container.getCommandScan())
        {
            return _model.getProject().getSupportsQRCode();
        }
        else
        {
            return super.relayCommandCanExecute(command, parameter);
        }
    }

    @Override
    public void relayCommandExecute(RelayCommand command, Object parameter)
    {
        super.relayCommandExecute(command, parameter);
        ContainerBase container = (ContainerBase)command.getObject();

        if (command == container.getCommandScan())
        {
            // The listener is set before the capture starts so the scan result is delivered to
            // onActivityResult here.
            MainActivity.getSharedActivity().setActivityResultListener(this);

            Intent intent = new Intent(MainActivity.getSharedActivity().getApplicationContext(), CaptureActivity.class);

            intent.setAction("com.google.zxing.client.android.SCAN");
            // SAVE_HISTORY false asks the scanner not to keep this scan in its history.
            intent.putExtra("SAVE_HISTORY", false);

            MainActivity.getSharedActivity().startActivityForResult(intent, 0);
        }
    }

    //endregion


    //region MainActivityResultListener

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only request code 0, the one used to start the scan, and a successful result are
        // handled; a cancelled scan or missing text does nothing.
        if (requestCode == 0)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                String stringScanned = intent.getStringExtra("SCAN_RESULT");

                if (stringScanned == null)
                {
                    return;
                }

                _model.getUser().getCommandAction().execute(new RequestAction(1012, stringScanned, null));

                URL url = null;

                // Text starting with "http" or "www" is tried as a URL. A "www" string has no
                // scheme, so new URL throws, url stays null and the text is matched as an
                // identifier instead.
                if (stringScanned.startsWith("http") || stringScanned.startsWith("www"))
                {
                    try
                    {
                        url = new URL(stringScanned);
                    }
                    catch (MalformedURLException e)
                    {
                        e.printStackTrace();
                    }
                }

                ContainerBase topContainer = _model.getOpenedContainers().peek();

                if (url != null)
                {
                    if (url != null && topContainer != null && topContainer.getCommandSelect() != null && topContainer.getCommandSelect().canExecute(url))
                    {
                        topContainer.getCommandSelect().execute(url);

                        // After a successful select, the new top container is given the scan tab's
                        // label as its title when it is a website.
                        ContainerBase newTopContainer = _model.getOpenedContainers().peek();

                        if (newTopContainer instanceof ContainerWebsite)
                        {
                            newTopContainer.setTitle(getContext().getString(R.string.TabBarMenuScan));
                        }
                    }
                }
                else
                {
                    // All containers under the root are searched, and each one whose identifier
                    // equals the scanned text is passed to the top container's select command.
                    ArrayList<ContainerBase> containers = ContentHandler.getAllContainerFromParent(_model.getOpenedContainers().firstElement(), ContainerBase.class);

                    for (ContainerBase container : containers)
                    {
                        if (container.getIdentifier() != null && container.getIdentifier().equals(stringScanned))
                        {
                            if (topContainer != null && topContainer.getCommandSelect().canExecute(container))
                            {
                                topContainer.getCommandSelect().execute(container);
                            }
                        }
                    }
                }
            }
        }
    }

    //endregion
}
