/*
 * Supports program and item screens with static helpers that share only the compiled entity
 * pattern. One helper finds a bitmap by checking a caller-owned map, then a private app file, then
 * an HttpLoader download, and writes results back to the file and map. Another renders a
 * ProgramInfo as a small UTF-8 HTML page. A third reads an XML attribute and expands numeric and
 * five named entities. The last turns a ContentList into list rows and caches one decoded icon per
 * lowercased type in the adapter.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.gui.main.R;

import org.xmlpull.v1.XmlPullParser;

public final class ProgramUtils
{
	private static Logger log;

	static
	{
		log = new Logger(LocationStore.lookupString(14));
	}

	private static Pattern entityPattern;

	static
	{
		// Matches one entity per find: "&#38;", "&#x26;" or "&amp;". Group 1 is the text between
		// '&' and ';'.
		entityPattern = Pattern.compile("&(#\\d+|#x[\\dA-Za-z]+|\\w+);");
	}

	/**
	 * Tries the sources in order: cacheMap, then fileName, then imageUrl, and a null name skips
	 * that source. A failed download returns null without caching, and any other throwable is
	 * logged and also yields null.
	 */
	public static Bitmap loadBitmap(HttpLoader loader, HashMap cacheMap, Context context, String key, String fileName, String imageUrl)
	{
		try
		{
			Bitmap result = null;

			// A key mapped to null counts as a miss and falls through to the file.
			if(cacheMap.containsKey(key))
			{
				result = (Bitmap)cacheMap.get(key);

				if(result != null)
				{
					return result;
				}
			}

			// A missing or undecodable file leaves result null, so the URL is tried next.
			if(fileName != null)
			{
				try
				{
					FileInputStream input = context.openFileInput(fileName);

					try
					{
						result = BitmapFactory.decodeStream(input);
					}
					finally
					{
						input.close();
					}
				}
				catch(Throwable loadError)
				{
					loadError.printStackTrace();
				}
			}

			if(result == null && imageUrl != null)
			{
				byte[] data = loader.fetch(imageUrl);

				if(data == null)
				{
					return null;
				}

				result = BitmapFactory.decodeByteArray(data, 0, data.length);

				// Only downloaded bitmaps are written, as PNG, so the next call with the same
				// fileName reads the file instead of the network.
				if(result != null && fileName != null)
				{
					try
					{
						FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE);

						try
						{
							result.compress(Bitmap.CompressFormat.PNG, 100, output);
						}
						finally
						{
							output.close();
						}
					}
					catch(Throwable saveError)
					{
						saveError.printStackTrace();
					}
				}
			}

			// Both file and network results are cached, so later calls with this key return
			// immediately.
			if(result != null)
			{
				cacheMap.put(key, result);
			}

			return result;
		}
		catch(Throwable error)
		{
			error.printStackTrace();
		}

		return null;
	}

	/**
	 * When title is set, startHourMinute and endHourMinute need at least four characters, e.g. "0530" gives
	 * "05:30". Shorter strings throw.
	 */
	public static String buildProgramHtml(ProgramInfo program)
	{
		StringBuffer html = new StringBuffer();

		html.append("<head>");
		html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
		html.append("</head>");
		html.append("<body>");

		// A non-null title selects the time range, bold title and optional description layout, and
		// otherwise a fixed bold message is shown.
		if(program.title != null)
		{
			html.append("	<font size=3>");
			// The four substrings form a range, e.g. "0530" and "0615" give "05:30-06:15", and
			// each piece is HTML-escaped.
			html.append(TextUtils.htmlEncode(program.startHourMinute.substring(0, 2)) + ":");
			html.append(TextUtils.htmlEncode(program.startHourMinute.substring(2, 4)) + "-");
			html.append(TextUtils.htmlEncode(program.endHourMinute.substring(0, 2)) + ":");
			html.append(TextUtils.htmlEncode(program.endHourMinute.substring(2, 4)));
			html.append("</font><br>");

			html.append("	<font size=4><b>");
			html.append(TextUtils.htmlEncode(program.title));
			html.append("</b></font><br><br>");

			if(program.description != null)
			{
				html.append("	<font size=3>");
				// The description is escaped like the other fields, so markup in it is shown as
				// text.
				html.append(TextUtils.htmlEncode(program.description));
				html.append("</font><br><br>");
			}
		}
		else
		{
			html.append("	<font size=3><b>");
			html.append('\u73fe'); // \u73fe = "現"
			html.append('\u5728'); // \u5728 = "在"
			html.append('\u653e'); // \u653e = "放"
			html.append('\u9001'); // \u9001 = "送"
			html.append('\u4e2d'); // \u4e2d = "中"
			html.append('\u306e'); // \u306e = "の" (hiragana)
			html.append('\u756a'); // \u756a = "番"
			html.append('\u7d44'); // \u7d44 = "組"
			html.append('\u60c5'); // \u60c5 = "情"
			html.append('\u5831'); // \u5831 = "報"
			html.append("\u306f"); // は (hiragana)
			html.append('\u3054'); // \u3054 = "ご" (hiragana)
			html.append('\u3056'); // \u3056 = "ざ" (hiragana)
			html.append('\u3044'); // \u3044 = "い" (hiragana)
			html.append('\u307e'); // \u307e = "ま" (hiragana)
			html.append('\u305b'); // \u305b = "せ" (hiragana)
			html.append('\u3093'); // \u3093 = "ん" (hiragana)
			html.append("</b></font>");
		}

		html.append("<br></body>");

		return html.toString();
	}

	/**
	 * Returns the attribute with entities decoded, or null if it is absent. Unknown names such as
	 * "&nbsp;" are copied back unchanged.
	 */
	public static String decodeAttribute(XmlPullParser xml, String name)
	{
		String rawValue = xml.getAttributeValue(null, name);

		if(rawValue != null)
		{
			StringBuffer output = new StringBuffer();
			Matcher matcher = entityPattern.matcher(rawValue);
			// start marks the first character of rawValue not yet copied to output.
			int start = 0;

			// Traced on "a&lt;b&#33;": "a" is copied, "lt" gives '<', "b" is copied, and "#33"
			// gives '!', so the result is "a<b!".
			while(matcher.find())
			{
				int position = matcher.start();

				// Copies the literal text between the previous entity and this one.
				if(position > start)
				{
					output.append(rawValue, start, position);
				}

				start = matcher.end();
				String entity = matcher.group(1);

				if(entity.startsWith("#x"))
				{
					// The cast keeps the low 16 bits, e.g. "&#x1F600;" becomes 0xF600. Digit runs
					// beyond int range throw out of this method.
					output.append((char)Integer.parseInt(entity.substring(2), 16));
				}
				else if(entity.startsWith("#"))
				{
					// The decimal form gets the same 16-bit cast, e.g. "&#65;" gives 'A'.
					output.append((char)Integer.parseInt(entity.substring(1), 10));
				}
				else if(entity.equals("amp"))
				{
					output.append('&');
				}
				else if(entity.equals("apos"))
				{
					output.append('\'');
				}
				else if(entity.equals("quot"))
				{
					output.append('"');
				}
				else if(entity.equals("lt"))
				{
					output.append('<');
				}
				else if(entity.equals("gt"))
				{
					output.append('>');
				}
				else
				{
					output.append('&');
					output.append(entity);
					output.append(';');
				}
			}

			// Copies the text after the last entity, or the whole value when nothing matched.
			if(start < rawValue.length())
			{
				output.append(rawValue.substring(start));
			}

			rawValue = output.toString();
		}

		return rawValue;
	}

	/**
	 * Builds one ListItem per entry. Each lowercased type's icon is decoded once and kept in
	 * adapter.typeIcons across calls. Unknown types use item_type_special.
	 */
	public static ArrayList buildItemList(BroadcastListAdapter adapter, Context context, String stationId, ContentList items)
	{
		ArrayList result = new ArrayList();
		Iterator iterator = items.items.iterator();

		while(iterator.hasNext())
		{
			ContentItem content = (ContentItem)iterator.next();
			ProgramItem listItem = new ProgramItem();
			// Rows and cache lookups both use the lowercased type, so "Music" and "music" share
			// one icon.
			String key = content.type.toLowerCase();
			Bitmap icon;

			if(adapter.typeIcons.containsKey(key))
			{
				icon = (Bitmap)adapter.typeIcons.get(key);
			}
			else
			{
				int id;

				// typeIconIds maps lowercased types to drawable ids, and any type not in it gets
				// the fallback.
				if(adapter.typeIconIds.containsKey(key))
				{
					id = ((Integer)adapter.typeIconIds.get(key)).intValue();
				}
				else
				{
					id = R.drawable.item_type_special;
				}

				icon = BitmapFactory.decodeResource(context.getResources(), id);
				// The fallback result is cached too, so each unknown type decodes at most once per
				// adapter.
				adapter.typeIcons.put(key, icon);
			}

			listItem.contentId = content.contentId;
			listItem.stationId = stationId;
			listItem.type = key;
			listItem.websiteUrl = content.websiteUrl;
			// Each row gets its own drawable that wraps the shared cached bitmap.
			listItem.icon = new BitmapDrawable(icon);

			if(key.equalsIgnoreCase("music"))
			{
				listItem.title = content.title;
				// Takes characters 11 to 15 of timestamp, so any timestamp shorter than 16
				// characters throws.
				listItem.time = content.timestamp.substring(11, 16);
				listItem.artist = content.artist;
				listItem.description = null;
			}
			else
			{
				// Rows that are not music show a description and clear time and artist.
				listItem.title = content.title;
				listItem.description = content.description;
				listItem.time = null;
				listItem.artist = null;
			}

			result.add(listItem);
		}

		return result;
	}
}
