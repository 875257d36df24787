/*
 * Downloads a URL into a byte array over HttpURLConnection, making at most maxRetries attempts.
 * fetchWith records its own thread so that cancel() on another thread can interrupt it. The
 * Cancellable is checked before each attempt, and the default reader also checks it while reading
 * the body. Each attempt adds the header pairs and any stored cookies, then connects. A 4xx
 * response or an unknown host ends the call, while other errors, 3xx and 5xx responses and empty
 * bodies use up an attempt. Every failure returns null rather than throwing.
 */
package unnamed;

import android.os.SystemClock;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class HttpLoader
{
	static final Logger log = new Logger(LocationStore.lookupString(13));

	/**
	 * Used in milliseconds for both the connect timeout and the read timeout.
	 */
	private int timeout;
	/**
	 * This is the total number of attempts, so 0 returns null without connecting.
	 */
	public int maxRetries;
	public String tag;
	/**
	 * Stays null until enableCookies(true) is called, which disables both sending and storing
	 * cookies.
	 */
	private HashMap cookies; // cookie name -> value
	private Cancellable cancellable;

	public String[] headers;
	private ContentReader defaultReader = new StreamReader(this);
	/**
	 * Set only while fetchWith runs, and read and written under this lock together with cancel().
	 */
	private volatile Thread worker;

	public final byte[] fetch(String url)
	{
		return fetchWith(url, defaultReader);
	}

	public final byte[] fetchWith(String rawUrl, ContentReader reader)
	{
		try
		{
			synchronized(this)
			{
				worker = Thread.currentThread();
			}

			URL url = new URL(rawUrl);
			long startTime = SystemClock.elapsedRealtime();

			for(int attempt = 0; attempt < maxRetries; attempt++)
			{
				try
				{
					// Checked only between attempts, so setting the flag stops any further
					// retries.
					if(cancellable.isCancelled())
					{
						return null;
					}

					HttpURLConnection connection = (HttpURLConnection)url.openConnection();

					if(headers != null)
					{
						for(int i = 0; i < headers.length; i += 2)
						{
							connection.addRequestProperty(headers[i], headers[i + 1]);
						}
					}

					if(cookies != null)
					{
						StringBuffer cookieBuffer = new StringBuffer();

						// Joins the cookies in map order, e.g. {a=1, b=2} gives "a=1; b=2".
						for(Map.Entry entry : (Set<Map.Entry>)cookies.entrySet())
						{
							if(cookieBuffer.length() > 0)
							{
								cookieBuffer.append("; ");
							}

							cookieBuffer.append((String)entry.getKey());
							cookieBuffer.append('=');
							cookieBuffer.append((String)entry.getValue());
						}

						connection.addRequestProperty("Cookie", cookieBuffer.toString());
					}

					try
					{
						connection.setDoInput(true);
						connection.setDoOutput(false);
						connection.setConnectTimeout(timeout);
						connection.setReadTimeout(timeout);
						connection.connect();

						int responseCode = connection.getResponseCode();

						// 3xx and 5xx responses reach the continue below and try again.
						if(responseCode >= HttpURLConnection.HTTP_MULT_CHOICE)
						{
							connection.disconnect();

							if(responseCode >= HttpURLConnection.HTTP_BAD_REQUEST &&
								responseCode < HttpURLConnection.HTTP_INTERNAL_ERROR)
							{
								// 4xx: give up without retrying
								return null;
							}

							continue;
						}

						if(cookies != null)
						{
							// Keeps the whole remainder after the first '=', e.g. "sid=abc;
							// Path=/" stores "abc; Path=/" under "sid". A value without '='
							// throws, so the outer catch logs it and the next attempt runs.
							String newCookie = connection.getHeaderField("set-cookie");

							if(newCookie != null)
							{
								int atPos = newCookie.indexOf('=');
								cookies.put(newCookie.substring(0, atPos), newCookie.substring(atPos + 1));
							}
						}
					}
					catch(UnknownHostException unknownHost)
					{
						connection.disconnect();

						return null;
					}
					catch(Throwable error)
					{
						connection.disconnect();

						continue;
					}

					InputStream stream = null;

					try
					{
						stream = connection.getInputStream();
						// The length is -1 when the server sends no Content-Length.
						byte[] bytes = reader.read(cancellable, stream, connection.getContentLength());

						// a missing or empty body is retried
						if(bytes != null && bytes.length > 0)
						{
							return bytes;
						}
					}
					finally
					{
						if(stream != null)
						{
							stream.close();
						}

						connection.disconnect();
					}
				}
				catch(Throwable error)
				{
					error.printStackTrace();
				}
			}

			return null;
		}
		catch(Throwable error)
		{
			error.printStackTrace();

			return null;
		}
		finally
		{
			// Clears the worker so that a later cancel() interrupts nothing.
			synchronized(this)
			{
				worker = null;
			}
		}
	}

	public HttpLoader(int timeout, int maxRetries, String tag, Cancellable cancellable)
	{
		this.cancellable = cancellable;
		this.timeout = timeout;
		this.maxRetries = maxRetries;
		this.tag = tag;
	}

	/**
	 * Passing true keeps an existing map, and passing false discards every stored cookie.
	 */
	public final void enableCookies(boolean enable)
	{
		if(!enable)
		{
			cookies = null;
		}
		else if(cookies == null)
		{
			cookies = new HashMap();
		}
	}

	/**
	 * Only interrupts the worker thread and leaves the Cancellable unset.
	 */
	public final synchronized void cancel()
	{
		Thread currentWorker = worker;

		if(currentWorker != null)
		{
			try
			{
				currentWorker.interrupt();
			}
			catch(Throwable error)
			{
				error.printStackTrace();
			}
		}
	}

	public final boolean isCancelled()
	{
		return cancellable.isCancelled();
	}
}
