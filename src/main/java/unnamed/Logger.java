/*
 * Holds no state, and the constructor ignores its tag.
 */
package unnamed;

public final class Logger
{
	public Logger(String tag)
	{

	}
}
