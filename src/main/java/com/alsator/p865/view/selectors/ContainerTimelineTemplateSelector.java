/*
 * Builds the timeline template for a container with the same name-based lookup as the preview
 * selector, using the "ContainerTimeline" prefix and the ContainerPreviewBaseTemplate package.
 * Unlike the preview selector it has no download or link handling. Being static, the method hides
 * the parent's rather than overriding it, so the declared class at the call site decides which one
 * runs.
 */
package com.alsator.p865.view.selectors;

import android.content.Context;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.view.templates.ContainerPreviewBaseTemplate;
import com.alsator.p865.view.templates.ContainerTimelineBaseTemplate;
import com.alsator.p865.view.templates.ContainerTimelineUserTemplate;

import java.lang.reflect.Constructor;

public class ContainerTimelineTemplateSelector extends ContainerPreviewTemplateSelector {
	public static ContainerPreviewBaseTemplate selectTemplateForContainer(ContainerBase container, Context context) {
		// Example: ContainerUser gives "User", then "ContainerTimelineUserTemplate"; ContainerBase
		// gives "ContainerTimelineBaseTemplate".
		String templateName = container.getClass().getSimpleName().replace("Container", "");
		templateName = "ContainerTimeline" + templateName + "Template";

		Class<?> cls = null;
		try {
			cls = Class.forName(ContainerPreviewBaseTemplate.class.getName().replace(ContainerPreviewBaseTemplate.class.getSimpleName(), "") + templateName);
		}
		catch (ClassNotFoundException e) {
		}

		// Reached only when no class matched the name, for example a subclass of ContainerUser.
		if (cls == null && container instanceof ContainerUser) {
			cls = ContainerTimelineUserTemplate.class;
		}

		if (cls == null) {
			cls = ContainerTimelineBaseTemplate.class;
		}

		try {
			Constructor<ContainerPreviewBaseTemplate>[] constructors = (Constructor<ContainerPreviewBaseTemplate>[]) cls.getDeclaredConstructors();
			Constructor<ContainerPreviewBaseTemplate> constructor = constructors[constructors.length - 1]; // take the last declared constructor
			return constructor.newInstance(container, context);
		}
		catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
