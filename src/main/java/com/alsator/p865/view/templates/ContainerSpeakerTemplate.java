/*
 * Shows a speaker as a user folder with that speaker's sessions inserted near the top, ordered by
 * start time. It takes the list built by the parent user template and splices the sorted sessions
 * in just after the first child, or after the second when the parent's chat button is in the list.
 * Session rows get the default margin after them; every other child keeps the parent's margin.
 */
package com.alsator.p865.view.templates;

import android.content.Context;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ContainerSpeaker;
import com.alsator.p865.view.styles.Styles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContainerSpeakerTemplate extends ContainerUserTemplate {

    private ContainerSpeaker _speakerContainer;

    public ContainerSpeakerTemplate(ContainerBase containerForTemplate, Context context) {
        super(containerForTemplate, context);
    }

    protected void initialize(Object containerForTemplate) {
        super.initialize(containerForTemplate);

        // The container must be a ContainerSpeaker, or the cast throws.
        _speakerContainer = (ContainerSpeaker) containerForTemplate;
    }

    @Override
    protected ArrayList<Object> folderTemplateGetSortedChilren() {
        // With no sessions the parent's list is returned as it is.
        if (_speakerContainer.getSessions() == null || _speakerContainer.getSessions().size() == 0) {
            return super.folderTemplateGetSortedChilren();
        }
        else {
            ArrayList<Object> sortedChildren = super.folderTemplateGetSortedChilren();
            // Sessions start at index 1, or at index 2 when the chat button is already present.
            int indexNewElement = (_buttonChat != null && sortedChildren.contains(_buttonChat)) ? 2 : 1;
            // Sorting a copy leaves the order of the speaker's own session list untouched.
            ArrayList<ContainerSession> sessionsSorted = new ArrayList<ContainerSession>(_speakerContainer.getSessions());

            Collections.sort(sessionsSorted, new Comparator<ContainerSession>() {
                public int compare(ContainerSession session1, ContainerSession session2) {
                    return session1.getStartsOn().compareTo(session2.getStartsOn());
                }
            });

            for (ContainerSession session : sessionsSorted) {
                // Each insert moves the index on: with the chat button present, sessions starting
                // at 10:00 and 09:00 land at 2 as 09:00 and at 3 as 10:00, ahead of the parent's
                // remaining children.
                sortedChildren.add(indexNewElement++, session);
            }

            return sortedChildren;
        }
    }

    @Override
    protected int folderTemplateMarginAfterChild(Object forChild) {
        return forChild instanceof ContainerSession ? Styles.marginDefault() : super.folderTemplateMarginAfterChild(forChild);
    }
}
