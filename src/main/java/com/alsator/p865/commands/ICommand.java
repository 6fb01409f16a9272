package com.alsator.p865.commands;

/**
 * A user action that a view binds to: it tells whether it can run now and announces when that
 * changes.
 */
public interface ICommand
{
	/**
	 * Returns a Boolean object; the listener is told whenever this answer may change.
	 */
	Boolean canExecute(Object parameter);

	void execute(Object parameter);

	void dispose();

	void setListener(ICommandListener listener);

	interface ICommandListener
	{
		void commandCanExecuteChanged(ICommand command);
	}
}
