/*
 * Contract for reading an input stream of a given length into bytes.
 */
package unnamed;

import java.io.InputStream;

public interface ContentReader
{
	byte[] read(Cancellable cancellable, InputStream input, int length);
}
