/*
 * Builds the template object for a container. It appends "Template" to the container's class
 * simple name and loads that class from the package of ContainerBaseTemplate. When no such class
 * exists it falls back by type, then calls a constructor with the container and context.
 */
package com.alsator.p865.view.selectors;

import android.content.Context;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerFolder;
import com.alsator.p865.valueObjects.ContainerMessages;
import com.alsator.p865.view.templates.ContainerBaseTemplate;
import com.alsator.p865.view.templates.ContainerFolderTemplate;
import com.alsator.p865.view.templates.ContainerMessagesTemplate;

import java.lang.reflect.Constructor;

public class ContainerTemplateSelector {
	public static ContainerBaseTemplate selectTemplateForContainer(ContainerBase container, Context context) {
		String templateName = container.getClass().getSimpleName() + "Template";

		Class<?> cls = null;
		try {
			cls = Class.forName(ContainerBaseTemplate.class.getName().replace(ContainerBaseTemplate.class.getSimpleName(), "") + templateName);
		}
		catch (ClassNotFoundException e) {
		}

		// Fallback for containers without their own template class: subclasses of
		// ContainerMessages or ContainerFolder reuse those templates, and all others use the base
		// template.
		if (cls == null) {
			if (container instanceof ContainerMessages) {
				cls = ContainerMessagesTemplate.class;
			}
			else if (container instanceof ContainerFolder) {
				cls = ContainerFolderTemplate.class;
			}
			else {
				cls = ContainerBaseTemplate.class;
			}
		}

		try {
			Constructor<ContainerBaseTemplate>[] constructors = (Constructor<ContainerBaseTemplate>[]) cls.getDeclaredConstructors();
			Constructor<ContainerBaseTemplate> constructor = constructors[constructors.length - 1]; // take the last declared constructor
			// Any reflective failure, including a constructor that does not take these two
			// arguments, is rethrown unchecked.
			return constructor.newInstance(container, context);
		}
		catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
