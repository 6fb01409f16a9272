/*
 * Decides which recommendation tiles show when a recommendations container loads: every child is
 * hidden first, and only tiles whose validity window includes the current time are shown again.
 */
package com.alsator.p865.controller;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerRecommendations;
import com.alsator.p865.valueObjects.ContainerRecommendationsTile;

import content.ContentContainer;

import java.util.Date;

public class RecommendationsHandler extends BaseHandler
{
    //region Load & Unload

    @Override
    protected void loadContainer(ContainerBase container)
    {
        super.loadContainer(container);

        if (container instanceof ContainerRecommendations)
        {
            for (ContentContainer child : container.getChildren())
            {
                child.setIsHidden(true);

                if (child instanceof ContainerRecommendationsTile)
                {
                    ContainerRecommendationsTile tile = (ContainerRecommendationsTile)child;

                    // A null bound counts as open. A tile valid from yesterday with no end date is
                    // shown, while one valid from tomorrow stays hidden, as do children that are
                    // not tiles.
                    if ((tile.getValidFrom() != null && tile.getValidFrom().after(new Date())) || (tile.getValidTo() != null && tile.getValidTo().before(new Date())))
                    {
                        continue;
                    }

                    tile.setIsHidden(false);
                }
            }
        }
    }

    //endregion
}
