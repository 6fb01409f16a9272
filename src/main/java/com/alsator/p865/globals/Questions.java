package com.alsator.p865.globals;

/**
 * Sub-types of the profile questions. The question rows carry them as ids counted from 1
 * (ordinal + 1); keyboardTypes starts with Unknown so that its ordinals are those ids
 * (1 Default, 2 Numbers, 3 Mail, 4 Phone).
 */
public final class Questions
{
	private Questions()
	{
	}

	public enum selectTypes
	{
		Single,
		Multi
	}

	public enum dateTimeTypes
	{
		Date,
		DateTime
	}

	public enum inputTypes
	{
		Single,
		Multi
	}

	public enum keyboardTypes
	{
		Unknown,
		Default,
		Numbers,
		Mail,
		Phone
	}
}
