/*
 * Picks and builds the preview template object for a container. Downloadable containers get the
 * download template. Links other than live banners defer to their target. Every other container
 * gets a template class found by name from its runtime class, with fixed fallbacks. The chosen
 * class is then built reflectively with the container and context as constructor arguments.
 */
package com.alsator.p865.view.selectors;

import android.content.Context;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerLink;
import com.alsator.p865.valueObjects.ContainerLiveBanner;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.view.templates.ContainerPreviewBaseTemplate;
import com.alsator.p865.view.templates.ContainerPreviewDefaultTemplate;
import com.alsator.p865.view.templates.ContainerPreviewDownloadTemplate;
import com.alsator.p865.view.templates.ContainerPreviewUserTemplate;

import java.lang.reflect.Constructor;

public class ContainerPreviewTemplateSelector {
	public static ContainerPreviewBaseTemplate selectTemplateForContainer(ContainerBase container, Context context) {
		ContainerPreviewBaseTemplate template = null;

		// Checked before any link handling, so a downloadable link gets the download template
		// rather than its target's.
		if (container.getIsDownloadable()) {
			template = new ContainerPreviewDownloadTemplate(container, context);
		}
		else {
			if (container instanceof ContainerLink && !(container instanceof ContainerLiveBanner)) {
				ContainerLink linkContainer = (ContainerLink)container;
				ContainerBase target = linkContainer.getTarget();
				if (target != null) {
					// Recursing on the target means a chain of links resolves to the template of
					// the first non-link it reaches; a null target falls through, and the link
					// itself is looked up by name.
					return selectTemplateForContainer(linkContainer.getTarget(), context);
				}
			}

			// Example: ContainerLink gives "Link", then "ContainerPreviewLinkTemplate", which is
			// searched for in the package of ContainerPreviewBaseTemplate.
			String templateName = container.getClass().getSimpleName().replace("Container", "");
			templateName = "ContainerPreview" + templateName + "Template";

			Class<?> cls = null;
			try {
				cls = Class.forName(ContainerPreviewBaseTemplate.class.getName().replace(ContainerPreviewBaseTemplate.class.getSimpleName(), "") + templateName);
			}
			catch (ClassNotFoundException e) {
			}
			// ContainerBase itself maps to "ContainerPreviewBaseTemplate", the base class, so that
			// match is treated like a miss.
			if (cls == null || cls == ContainerPreviewBaseTemplate.class) {
				if (container instanceof ContainerUser) {
					cls = ContainerPreviewUserTemplate.class;
				}
				else {
					cls = ContainerPreviewDefaultTemplate.class;
				}
			}

			try {
				Constructor<ContainerPreviewBaseTemplate>[] constructors = (Constructor<ContainerPreviewBaseTemplate>[]) cls.getDeclaredConstructors();
				Constructor<ContainerPreviewBaseTemplate> constructor = constructors[constructors.length - 1]; // take the last declared constructor
				template = constructor.newInstance(container, context);
			}
			catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}

		return template;
	}
}
