/*
 * Drives navigation over the model's stack of opened containers and counts the loads of each
 * container. Each container gets relay commands that call back into relayCommandCanExecute and
 * relayCommandExecute. Those methods tell the commands apart by comparing them with the
 * container's own command fields. Load and unload keep a counter per identifier in
 * _loadedContainers, so unloadContainerAll runs only when the last load is undone. Back, home and
 * select pop, unwind or push the opened stack.
 */
package com.alsator.p865.controller;

import android.webkit.URLUtil;

import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerImage;
import com.alsator.p865.valueObjects.ContainerWebsite;

import java.net.URL;
import java.util.HashMap;

public class NavigationHandler extends BaseHandler
{
    //region Initialization

    private HashMap<String, Integer> _loadedContainers = new HashMap<String, Integer>();

    //endregion


    //region Load & Unload

    @Override
    protected void initializeContainer(ContainerBase container)
    {
        super.initializeContainer(container);

        // Load and unload commands are created at initialization, before the container is loaded,
        // because executing the load command is what triggers loadContainerAll.
        container.setCommandLoad(new RelayCommand(container, this));
        container.setCommandUnload(new RelayCommand(container, this));
    }

    @Override
    protected void disposeContainer(ContainerBase container)
    {
        super.disposeContainer(container);
    }

    @Override
    protected void loadContainer(ContainerBase container)
    {
        super.loadContainer(container);

        // A back, home or select command is replaced only when it is missing or has no relay
        // listener, so a command already set with a listener is kept across reloads.
        if (container.getCommandBack() == null || ((RelayCommand)container.getCommandBack()).getRelayListener() == null)
        {
            container.setCommandBack(new RelayCommand(container, this));
        }

        if (container.getCommandHome() == null || ((RelayCommand)container.getCommandHome()).getRelayListener() == null)
        {
            container.setCommandHome(new RelayCommand(container, this));
        }

        if (container.getCommandSelect() == null || ((RelayCommand)container.getCommandSelect()).getRelayListener() == null)
        {
            container.setCommandSelect(new RelayCommand(container, this));
        }

        container.setUser(_model.getUser());
    }

    @Override
    protected void unloadContainer(ContainerBase container)
    {
        super.unloadContainer(container);

        // Commands of the user container are left in place; for other containers only commands
        // whose listener is this handler are disposed, and commands with other listeners are
        // untouched.
        if (container != _model.getUser())
        {
            if (container.getCommandBack() != null && ((RelayCommand)container.getCommandBack()).getRelayListener() == this)
            {
                container.getCommandBack().dispose();
            }

            if (container.getCommandHome() != null && ((RelayCommand)container.getCommandHome()).getRelayListener() == this)
            {
                container.getCommandHome().dispose();
            }

            if (container.getCommandSelect() != null && ((RelayCommand)container.getCommandSelect()).getRelayListener() == this)
            {
                container.getCommandSelect().dispose();
            }
        }

        // The user reference is cleared for every container, the user container included.
        container.setUser(null);
    }

    @Override
    public boolean canSelectContainer(ContainerBase container)
    {
        // The container already on top of the opened stack cannot be selected again.
        return (container != _model.getOpenedContainers().peek());
    }

    //endregion


    //region RelayCommand

    @Override
    public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
    {
        // The base result is kept for any command that is not one of this handler's five; each
        // branch below overrides it.
        boolean result = super.relayCommandCanExecute(command, parameter);
        ContainerBase container = (ContainerBase)command.getObject();

        if (command == container.getCommandLoad())
        {
            result = true;
        }
        else if (command == container.getCommandUnload())
        {
            result = true;
        }
        else if (command == container.getCommandBack())
        {
            // Inside the stack, back is allowed only above the root. With stack [root, A], back on
            // A sees index 1 and is enabled, while back on root sees index 0 and is disabled. A
            // container outside the stack may go back whenever more than one container is open.
            if (_model.getOpenedContainers().contains(container))
            {
                if (_model.getOpenedContainers().indexOf(container) > 0)
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
            }
            else if (_model.getOpenedContainers().size() > 1)
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }
        else if (command == container.getCommandHome())
        {
            if (_model.getOpenedContainers().size() > 1)
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }
        else if (command == container.getCommandSelect())
        {
            // Select accepts only a URL that passes URLUtil.isValidUrl, a container for which
            // canSelectContainerAll returns true, or a class assignable to ContainerBase; null and
            // any other type are refused.
            if (parameter == null)
            {
                result = false;
            }
            else if (parameter instanceof URL && URLUtil.isValidUrl(parameter.toString()))
            {
                result = true;
            }
            else if (parameter instanceof ContainerBase)
            {
                result = BaseHandler.canSelectContainerAll((ContainerBase)parameter);
            }
            else if (parameter instanceof Class)
            {
                if (ContainerBase.class.isAssignableFrom((Class)parameter))
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
            }
            else
            {
                result = false;
            }
        }

        return result;
    }

    @Override
    public void relayCommandExecute(RelayCommand command, Object parameter)
    {
        super.relayCommandExecute(command, parameter);
        ContainerBase container = (ContainerBase)command.getObject();

        //region Commands

        if (command == container.getCommandLoad())
        {
            // Loading runs loadContainerAll first, then counts the load under the container's
            // identifier, assigning a new GUID when there is none. Example: two loads give a count
            // of 2. The first unload drops it to 1 and leaves the container loaded; the second
            // drops it to 0, unloads it and removes the entry.
            BaseHandler.loadContainerAll(container);

            if (container.getIdentifier() == null)
            {
                container.setIdentifier(createGUID());
            }

            int numberOfLoads = 0;

            if (_loadedContainers.containsKey(container.getIdentifier()))
            {
                numberOfLoads = _loadedContainers.get(container.getIdentifier());
            }

            numberOfLoads++;
            _loadedContainers.put(container.getIdentifier(), numberOfLoads);
        }
        else if (command == container.getCommandUnload())
        {
            int numberOfLoads = 0;

            // A container without an identifier or without a counter entry keeps numberOfLoads at
            // 0 and is unloaded at once.
            if (container.getIdentifier() != null && _loadedContainers.containsKey(container.getIdentifier()))
            {
                numberOfLoads = _loadedContainers.get(container.getIdentifier()) - 1;

                _loadedContainers.put(container.getIdentifier(), numberOfLoads);
            }

            if (numberOfLoads <= 0)
            {
                BaseHandler.unloadContainerAll(container);

                if (_loadedContainers.containsKey(container.getIdentifier()))
                {
                    _loadedContainers.remove(container.getIdentifier());
                }
            }
        }
        else if (command == container.getCommandBack())
        {
            // Back pops the top container but keeps a lone root in place.
            if (_model.getOpenedContainers().size() != 1)
            {
                _model.getOpenedContainers().pop();
            }
        }
        else if (command == container.getCommandHome())
        {
            // Home unwinds the stack to its first entry, the root.
            _model.getOpenedContainers().popTo(_model.getOpenedContainers().get(0));
        }
        else if (command == container.getCommandSelect())
        {
            if (parameter instanceof URL)
            {
                URL url = (URL)parameter;
                // A URL is shown in a new website container. It goes through
                // initializeContainerAll, which gives it load and unload commands, before its path
                // is set and it is pushed.
                ContainerWebsite website = (ContainerWebsite) BaseHandler.initializeContainerAll(new ContainerWebsite());

                website.setPath(url.toString());

                _model.getOpenedContainers().push(website);
            }
            else
            {
                ContainerBase containerSelectAdd = null;

                if (parameter instanceof ContainerBase)
                {
                    containerSelectAdd = (ContainerBase)parameter;
                }
                else
                {
                    Class<?> cl = (Class)parameter;

                    try
                    {
                        containerSelectAdd = (ContainerBase)cl.newInstance();
                    }
                    catch (Exception e)
                    {
                    }
                }

                // An image container with children is replaced by its first child, which is what
                // gets opened.
                if (containerSelectAdd instanceof ContainerImage && containerSelectAdd.getChildren().size() > 0)
                {
                    containerSelectAdd = (ContainerBase)containerSelectAdd.getChildren().get(0);
                }

                // When an opened container has the same identifier, the stack unwinds to that
                // container and nothing is pushed, so selecting an open item by identifier returns
                // to it instead of opening a duplicate.
                if (containerSelectAdd.getIdentifier() != null)
                {
                    for (ContainerBase containerToCheck : _model.getOpenedContainers())
                    {
                        if (containerToCheck.getIdentifier() != null && containerToCheck.getIdentifier().equals(containerSelectAdd.getIdentifier()))
                        {
                            _model.getOpenedContainers().popTo(containerToCheck);

                            return;
                        }
                    }
                }

                // A container without a load command has not been through initializeContainer,
                // which sets that command, so it is initialized through initializeContainerAll
                // first.
                if (containerSelectAdd.getCommandLoad() == null)
                {
                    BaseHandler.initializeContainerAll(containerSelectAdd);
                }

                // If the same instance is already in the stack, the stack is unwound to it;
                // otherwise the container is pushed only when selectContainerAll returns false.
                if (_model.getOpenedContainers().contains(containerSelectAdd))
                {
                    _model.getOpenedContainers().popTo(containerSelectAdd);
                }
                else if (!BaseHandler.selectContainerAll(containerSelectAdd))
                {
                    _model.getOpenedContainers().push(containerSelectAdd);
                }
            }
        }

        //endregion
    }

    //endregion
}
