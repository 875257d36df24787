/*
 * Handles uncaught exceptions by printing the stack trace, nothing more.
 */
package unnamed;

public final class UncaughtExceptionPrinter implements Thread.UncaughtExceptionHandler {
	@Override
	public final void uncaughtException(Thread thread, Throwable exc) {
		exc.printStackTrace();
	}
}
