package content;

import jalredor.FTObservable;

/**
 * Observable base of the content tree; other packages may announce a property change by name.
 */
public abstract class ContentObservable extends FTObservable
{
	/**
	 * Public here so other packages can announce a change; it only passes the call on.
	 */
	@Override
	public void notify(String aPropertyName)
	{
		super.notify(aPropertyName);
	}
}
