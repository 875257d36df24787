/*
 * Reads a whole stream in 2048-byte chunks, reusing one buffer and one output stream that is reset
 * at each call. It returns null on cancellation, any error, or a size that does not match.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

final class StreamReader implements ContentReader
{
	private HttpLoader owner;
	private byte[] buffer;
	private ByteArrayOutputStream output;

	StreamReader(HttpLoader owner_)
	{
		owner = owner_;
		buffer = new byte[0x800];
		output = new ByteArrayOutputStream(0);
	}

	@Override
	public final byte[] read(Cancellable cancellable, InputStream input, int length)
	{
		try
		{
			int available;

			output.reset();

			while(!cancellable.isCancelled())
			{
				available = input.read(buffer);

				if(available <= 0)
				{
					// A positive length must match exactly, e.g. 480 bytes against 500 gives null,
					// while -1 accepts any size.
					if(length > 0 && output.size() != length)
					{
						return null;
					}

					return output.toByteArray();
				}

				output.write(buffer, 0, available);
			}
		}
		catch(Throwable error)
		{
			return null;
		}

		return null;
	}
}
