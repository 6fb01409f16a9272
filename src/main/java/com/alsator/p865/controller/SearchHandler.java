/*
 * Runs the in-app search. Each content container gets a search command that opens a
 * ContainerSearch, and each search container is watched so that a change to its term property runs
 * performSearch. The search walks every container under the root of the opened stack and credits
 * matches to the nearest folder or website. It adds user results from a ContainerUsers loaded with
 * the term, then filters, deduplicates and sorts the results and stores them as the search
 * container's children. A delayed Handler logs the term through the user's action command once
 * typing pauses.
 */
package com.alsator.p865.controller;

import android.content.ContentValues;
import android.os.Handler;

import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerContent;
import com.alsator.p865.valueObjects.ContainerFolder;
import com.alsator.p865.valueObjects.ContainerSearch;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.valueObjects.ContainerUsers;
import com.alsator.p865.valueObjects.ContainerWebsite;
import com.alsator.p865.valueObjects.RequestAction;

import content.ContentContainer;
import content.ContentHandler;
import content.ContentProperty;
import content.ContentResource;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

public class SearchHandler extends BaseHandler
{
    //region Search

    private Handler _timerLogSearch;

    private void performSearch(ContainerSearch search)
    {
        // Each new term cancels the pending log, so only a term left unchanged for one second is
        // logged: typing "a" then "ab" within a second logs only "ab".
        if (_timerLogSearch != null)
        {
            _timerLogSearch.removeCallbacksAndMessages(null);

            _timerLogSearch = null;
        }

        final String term = search.getTerm();

        // An empty term clears the results; with no opened containers the previous results stay.
        if (term == null || term.length() == 0)
        {
            search.setChildren(new ArrayList<ContentContainer>());
        }
        else if (_model.getOpenedContainers().size() != 0)
        {
            // The no-argument Handler posts to the calling thread's looper, so performSearch must
            // run on a thread that has one.
            _timerLogSearch = new Handler();
            _timerLogSearch.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    _timerLogSearch = null;

                    if (_model.getUser().getCommandAction() != null)
                    {
                        _model.getUser().getCommandAction().execute(new RequestAction(1007, null, term));
                    }
                }
            }, 1000);

            // The first opened container is the search root; it is searched through but never
            // offered as a result.
            ContainerContent rootContent = (ContainerContent)_model.getOpenedContainers().get(0);
            ArrayList<ContainerBase> allContainers = ContentHandler.getAllContainerFromParent(rootContent, ContainerBase.class);
            ArrayList<ContentContainer> results = new ArrayList<ContentContainer>();
            // Scores are kept per result identifier in ContentValues and read again by the
            // comparator, which is why the variable is final.
            final ContentValues resultsMatchCount = new ContentValues();

            for (ContainerBase container : allContainers)
            {
                // Matches are credited to the container itself when it is a website, otherwise to
                // its nearest folder ancestor; the root and untitled results are skipped.
                ContainerBase resultableContainer = getResultableContainerForContainer(container);

                if (resultableContainer == null || resultableContainer == rootContent || resultableContainer.getTitle() == null || resultableContainer.getTitle().length() == 0)
                {
                    continue;
                }

                int searchMatchCount = 0;

                // Scores add up across all containers credited to one result: a page whose title
                // matches (+5) and a sibling page with two matching properties (+2) give their
                // folder 7.
                if (resultsMatchCount.getAsInteger(resultableContainer.getIdentifier()) != null)
                {
                    searchMatchCount = resultsMatchCount.getAsInteger(resultableContainer.getIdentifier());
                }

                if (container.getTitle() != null && container.getTitle().length() > 0 && StringUtils.containsIgnoreCase(container.getTitle(), term))
                {
                    searchMatchCount += 5;
                }

                // Resource properties are never searched; each other property whose value contains
                // the term, ignoring case, adds one point.
                for (ContentProperty property : container.getProperties())
                {
                    if (property instanceof ContentResource)
                    {
                        continue;
                    }
                    else if (StringUtils.containsIgnoreCase(property.getValue(), term))
                    {
                        searchMatchCount++;
                    }
                }

                if (searchMatchCount > 0)
                {
                    if (!results.contains(resultableContainer))
                    {
                        results.add(resultableContainer);
                    }

                    resultsMatchCount.put(resultableContainer.getIdentifier(), searchMatchCount);
                }
            }

            ContainerUsers users = new ContainerUsers();

            users.setSearchTerm(term);

            // User results come from loading a ContainerUsers with the term through
            // loadContainerAll; they are appended after the content results and get no score here.
            BaseHandler.loadContainerAll(users);

            results.addAll(users.getChildren());

            if (results.size() > 0)
            {
                for (int i = 0; i < results.size(); i++)
                {
                    ContentContainer container = results.get(i);

                    // Results that the root's select command refuses are removed, and i steps back
                    // so the next item is not skipped.
                    if (!rootContent.getCommandSelect().canExecute(container))
                    {
                        results.remove(i);
                        i--;
                    }

                    if (container.getIdentifier() != null)
                    {
                        // Later results with the same identifier are removed, so the first
                        // occurrence of each identifier is kept.
                        for (int n = i + 1; n < results.size(); n++)
                        {
                            ContentContainer containerOther = results.get(n);

                            if (containerOther.getIdentifier() != null && container.getIdentifier().equals(containerOther.getIdentifier()))
                            {
                                results.remove(n);
                                n--;
                            }
                        }
                    }
                }
            }

            Collections.sort(results, new Comparator<ContentContainer>()
            {
                public int compare(ContentContainer container1, ContentContainer container2)
                {
                    // A negative result puts container1 first. Sessions come before everything
                    // else, users next, then scored results before unscored ones, with the highest
                    // score first. Example: scores 7 and 3 compare as 3.compareTo(7), which is
                    // negative, so the 7 leads.
                    int result = -1;

                    if (container1 instanceof ContainerSession && !(container2 instanceof ContainerSession))
                    {
                        // Nothing
                    }
                    else if (container2 instanceof ContainerSession && !(container1 instanceof ContainerSession))
                    {
                        result = 1;
                    }
                    else if (container1 instanceof ContainerUser && !(container2 instanceof ContainerUser))
                    {
                        // Nothing
                    }
                    else if (container2 instanceof ContainerUser && !(container1 instanceof ContainerUser))
                    {
                        result = 1;
                    }
                    else
                    {
                        Integer matchCount1 = resultsMatchCount.getAsInteger(container1.getIdentifier());
                        Integer matchCount2 = resultsMatchCount.getAsInteger(container2.getIdentifier());

                        if (matchCount1 != null && matchCount2 == null)
                        {
                            // Nothing
                        }
                        else if (matchCount1 == null && matchCount2 != null)
                        {
                            result = 1;
                        }
                        else if (matchCount1 == null && matchCount2 == null)
                        {
                            result = 0;
                        }
                        else
                        {
                            result = matchCount2.compareTo(matchCount1);
                        }
                    }

                    return result;
                }
            });

            search.setChildren(results);
        }
    }

    /**
     * Walks up the parent chain, starting at the container itself, to the first ContainerFolder; a
     * website returns itself, and so does a container with no folder above it.
     */
    private ContainerBase getResultableContainerForContainer(ContainerBase container)
    {
        ContainerBase resultableContainer = null;

        if (container instanceof ContainerWebsite)
        {
            resultableContainer = container;
        }
        else
        {
            resultableContainer = container;

            while (resultableContainer != null && !(resultableContainer instanceof ContainerFolder))
            {
                resultableContainer = (ContainerBase)resultableContainer.getParent();
            }

            if (resultableContainer == null)
            {
                resultableContainer = container;
            }
        }

        return resultableContainer;
    }

    //endregion


    //region Load & Unload

    private void loadSearch(ContainerSearch search)
    {
        // The term is reset before the listener is added, so the reset does not start a search.
        search.setTerm(null);
        search.addPropertyChangeListener(this);
    }

    private void unloadSearch(ContainerSearch search)
    {
        search.removePropertyChangeListener(this);
    }

    @Override
    protected void loadContainer(ContainerBase container)
    {
        super.loadContainer(container);

        // A content container gets a search command; otherwise a search container is set up to
        // watch its term.
        if (container instanceof ContainerContent)
        {
            ((ContainerContent)container).setCommandSearch(new RelayCommand(container, this));
        }
        else if (container instanceof ContainerSearch)
        {
            loadSearch((ContainerSearch)container);
        }
    }

    @Override
    protected void unloadContainer(ContainerBase container)
    {
        super.unloadContainer(container);

        if (container instanceof ContainerContent)
        {
            commandDispose(((ContainerContent)container).getCommandSearch());
        }
        else if (container instanceof ContainerSearch)
        {
            unloadSearch((ContainerSearch)container);
        }
    }

    //endregion


    //region RelayCommand

    @Override
    public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
    {
        if (command.getObject() instanceof ContainerContent && command == ((ContainerContent)command.getObject()).getCommandSearch())
        {
            // Search is disabled while a search container is already on top of the opened stack.
            return !(_model.getOpenedContainers().peek() instanceof ContainerSearch);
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

        if (command.getObject() instanceof ContainerContent && command == ((ContainerContent)command.getObject()).getCommandSearch())
        {
            showContainerWithClass(ContainerSearch.class);
        }
    }

    //endregion


    //region PropertyChangeListener

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // Only changes to a search container's term property start a search; every other event is
        // ignored here.
        if (event.getSource() instanceof ContainerSearch)
        {
            ContainerSearch search = (ContainerSearch)event.getSource();

            if (event.getPropertyName().equals("term"))
            {
                performSearch(search);
            }
        }
    }

    //endregion
}
