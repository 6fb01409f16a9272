package com.alsator.p865.globals;

import android.content.Context;

import com.alsator.p865.MainActivity;
import com.ibm.anzthink.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Application-wide static helpers: the app's directories (all under the app's files directory),
 * file copies, and the settings kept in res/values/settings.xml (backend interface, push sender,
 * LinkedIn application).
 */
public final class Globals
{
	private Globals()
	{
	}

	//region Directories

	/**
	 * Holds one directory per project (named after the project id) with its XML files and package.
	 */
	public static File directoryProjects()
	{
		return directory("Projects");
	}

	/**
	 * Holds the downloaded and captured resources, stored under their hash names.
	 */
	public static File directoryFiles()
	{
		return directory("Files");
	}

	/**
	 * Holds temporary downloads and the copies handed to other apps.
	 */
	public static File directoryCache()
	{
		return directory("Cache");
	}

	/**
	 * A directory below the app's files directory, created when it is missing.
	 */
	private static File directory(String name)
	{
		// Depends on MainActivity.getSharedActivity(); with no shared activity this throws a
		// NullPointerException.
		File directory = new File(MainActivity.getSharedActivity().getFilesDir(), name);

		if (!directory.exists())
		{
			// Missing parent directories are created as well.
			directory.mkdirs();
		}

		return directory;
	}

	//endregion

	//region Files

	/**
	 * Copies source to target without replacing an existing target.
	 */
	public static boolean copy(File source, File target)
	{
		return copy(source, target, false);
	}

	/**
	 * Copies source to target, creating the target's directory. Returns false when the target
	 * exists and may not be overwritten, or when the copy fails.
	 */
	public static boolean copy(File source, File target, boolean overwrite)
	{
		// An existing target is kept and reported as false, the same result as a failed copy, so
		// callers cannot tell the two apart.
		if (target.exists() && !overwrite)
		{
			return false;
		}

		try
		{
			FileUtils.copyFile(source, target);
		}
		catch (IOException exception)
		{
			return false;
		}

		return true;
	}

	/**
	 * Copies the asset named like the target file (e.g. "data.xml" for "<project>/data.xml") to
	 * the target. Returns false when there is no such asset or the copy fails.
	 */
	public static boolean copyAssetToFile(File target, Context context)
	{
		InputStream input;

		try
		{
			// Only the file name is used, so assets are looked up flat at the assets root:
			// "<project>/data.xml" reads the asset "data.xml".
			input = context.getAssets().open(target.getName());
		}
		catch (IOException exception)
		{
			return false;
		}

		try
		{
			// Overwrites an existing target; unlike copy, this method has no overwrite check.
			FileUtils.copyInputStreamToFile(input, target);
		}
		catch (IOException exception)
		{
			return false;
		}

		return true;
	}

	//endregion

	//region Settings

	public static String interfaceURL()
	{
		return setting(R.string.SettingsInterfaceURL);
	}

	public static String interfaceAESKey()
	{
		return setting(R.string.SettingsInterfaceAESKey);
	}

	/**
	 * Scheme and host of the backend; websites whose path starts with it belong to the backend.
	 */
	public static String interfaceSchemeWithSubdomain()
	{
		return setting(R.string.SettingsInterfaceSchemeWithSubdomain);
	}

	/**
	 * Fixed name of the preferences file that also holds the notificationDataKey entry.
	 */
	public static String sharedPreferencesKey()
	{
		return "GlobalsSharedPreferencesKey";
	}

	/**
	 * Key under which the data of the last received remote notification waits for the next resume.
	 */
	public static String notificationDataKey()
	{
		return "notificationData";
	}

	public static String GoogleCloudMessagingSenderId()
	{
		return setting(R.string.SettingsGoogleCloudMessagingSenderId);
	}

	public static String linkedInFallbackURL()
	{
		return setting(R.string.SettingsLinkedInFallbackURL);
	}

	public static String linkedInClientId()
	{
		return setting(R.string.SettingsLinkedInClientId);
	}

	public static String linkedInClientSecret()
	{
		return setting(R.string.SettingsLinkedInClientSecret);
	}

	public static String[] linkedInPermissions()
	{
		// Read as a string array from resources, not through setting.
		return MainActivity.getSharedActivity().getResources().getStringArray(R.array.SettingsLinkedInPermissions);
	}

	public static String[] linkedInProfileFields()
	{
		return MainActivity.getSharedActivity().getResources().getStringArray(R.array.SettingsLinkedInProfileFields);
	}

	private static String setting(int resId)
	{
		return MainActivity.getSharedActivity().getString(resId);
	}

	//endregion
}
