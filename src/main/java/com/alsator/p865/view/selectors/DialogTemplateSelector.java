/*
 * Builds the template for a dialog. It loads the class named after the dialog's class simple name
 * plus "Template" from the package of DialogBaseTemplate, then calls a constructor with the dialog
 * and context.
 */
package com.alsator.p865.view.selectors;

import android.content.Context;

import com.alsator.p865.valueObjects.DialogBase;
import com.alsator.p865.view.templates.DialogBaseTemplate;

import java.lang.reflect.Constructor;

public class DialogTemplateSelector {
	public static DialogBaseTemplate selectTemplateForDialog(DialogBase container, Context context) {
		String templateName = container.getClass().getSimpleName() + "Template";

		Class<?> cls = null;
		try {
			cls = Class.forName(DialogBaseTemplate.class.getName().replace(DialogBaseTemplate.class.getSimpleName(), "") + templateName);
		}
		catch (ClassNotFoundException e) {
		}

		DialogBaseTemplate template = null;
		if (cls != null) {
			try {
				Constructor<DialogBaseTemplate>[] constructors = (Constructor<DialogBaseTemplate>[]) cls.getDeclaredConstructors();
				Constructor<DialogBaseTemplate> constructor = constructors[constructors.length - 1]; // take the last declared constructor
				return constructor.newInstance(container, context);
			}
			catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}

		// Always null here: when no matching template class exists there is no fallback, so
		// callers get null.
		return template;
	}
}
