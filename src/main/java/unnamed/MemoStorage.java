/*
 * Keeps a tab-separated memo file in the app's private files directory, with the newest memo
 * first, and adds, lists and deletes memos in it. Adding and removing both read the whole file
 * into memory, rebuild its text, write it to a temporary file and rename that over the memo file.
 * formatLine writes the columns that parseLine reads back, so the two must keep the same order.
 * Each public method catches any Throwable and returns 1 for success or 3 for failure instead of
 * throwing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jp.solvolor.gui.main.R;

public final class MemoStorage {

	static {
		new Logger(LocationStore.lookupString(8));
	}

	// Each memo line holds tab-separated columns:
	// id, date label, type, text, music title, artist, time, website URL

	private static final String MEMO_FILE = "solvolor_memo.txt";
	/**
	 * Temporary file name shared by appendMemo and removeMemo; any leftover copy is deleted before
	 * each write.
	 */
	private static final String TEMP_FILE = MEMO_FILE + ".tmp";
	
	/**
	 * Prepends a memo line for the given item to the memo file.
	 * 
	 * @return 1 on success, 3 on error
	 */
	public final static int appendMemo(Context context, ProgramItem programItem) {
		try {
			// getFileStreamPath resolves both names inside the app's private files directory.
			File memoFile = context.getFileStreamPath(MEMO_FILE);
			File tempFile = context.getFileStreamPath(TEMP_FILE);

			// A missing memo file counts as empty, so the first memo creates a one-line file.
			String s = (memoFile.exists()) ? new String(readFile(memoFile), "UTF-8") : "";
			String elem = formatLine(programItem, new Date());
			// The new line goes before the old content, which keeps the file newest-first; lines
			// end in CRLF, which readLine accepts when the file is read back.
			s = new StringBuffer().append(elem).append("\r\n").append(s).toString();
			if (tempFile.exists()) {
				tempFile.delete();
			}
			writeFile(tempFile, s.getBytes("UTF-8"));
			// Returns 3 if the rename fails, even though the temporary file was written.
			return (tempFile.renameTo(memoFile)) ? 1 : 3;
		} catch (Throwable e) {
			e.printStackTrace();
			return 3;
		}
	}
		
	/**
	 * Reads all memo entries into the list, inserting a divider entry whenever the date changes.
	 * 
	 * @return 1 on success, 3 on error
	 */
	public final static int loadMemos(Context context, ArrayList result) {
		try {
			File memoFile = context.getFileStreamPath(MEMO_FILE);
			if (memoFile.exists()) {
			
				// アイコン読み込み
				Bitmap special = BitmapFactory.decodeResource (context.getResources(), R.drawable.item_type_special);
				// Icons are keyed by lowercase type name and decoded once per call, so entries of
				// the same type share one Bitmap.
				HashMap map = new HashMap();
				map.put("music", BitmapFactory.decodeResource (context.getResources(), R.drawable.item_type_music));
				map.put("cm", BitmapFactory.decodeResource (context.getResources(), R.drawable.item_type_cm));
				map.put("community", BitmapFactory.decodeResource (context.getResources(), R.drawable.item_type_community));
				map.put("event", BitmapFactory.decodeResource (context.getResources(), R.drawable.item_type_event));
				map.put("mixi", BitmapFactory.decodeResource (context.getResources(), R.drawable.item_type_mixi));
				map.put("music_info", BitmapFactory.decodeResource (context.getResources(), R.drawable.item_type_music_info));
				map.put("present", BitmapFactory.decodeResource (context.getResources(), R.drawable.item_type_present));
				map.put("request", BitmapFactory.decodeResource (context.getResources(), R.drawable.item_type_request));
				map.put("shopping", BitmapFactory.decodeResource (context.getResources(), R.drawable.item_type_shopping));
				map.put("twitter", BitmapFactory.decodeResource (context.getResources(), R.drawable.item_type_twitter));

				String s = new String(readFile(memoFile), "UTF-8");
				BufferedReader bufferedreader = new BufferedReader(new StringReader(s), 1024);
				String lastDate = "";
				while (true) {
					String line = bufferedreader.readLine();
					if (line == null) {
						break;
					}
					MemoEntry entry = new MemoEntry();
					// A null date means the line had too few columns or an empty date column; such
					// lines are skipped and get no divider.
					String date = parseLine(line, entry);
					if (date != null) {
						// lastDate starts empty and a parsed date is never empty, so the first
						// valid line always gets a divider; because the file is newest-first,
						// dividers come out in descending date order.
						if (!lastDate.equalsIgnoreCase(date)) {
							lastDate = date;
							MemoEntry dividerEntry = new MemoEntry();
							dividerEntry.dateLabel = lastDate;
							dividerEntry.type = "---";
							result.add(dividerEntry);
						}

						// Music entries keep only the music columns, and other types keep only the
						// text and website URL.
						if (entry.type.equalsIgnoreCase("music")) {
							entry.text = null;
							entry.websiteUrl = null;
						} else {
							entry.musicTitle = null;
							entry.artist = null;
							entry.time = null;
						}

						String category = entry.type.toLowerCase();
						// Types with no matching key, after lowercasing, fall back to the special
						// icon.
						Bitmap bitmap = special;
						if (map.containsKey(category)) {
							bitmap = (Bitmap) map.get(category);
						}
						entry.icon = new BitmapDrawable(bitmap);
						result.add(entry);
					}
				}
			}
			// A missing memo file also returns 1 and leaves the list untouched.
			return 1;
			
		} catch (Throwable e) {
			e.printStackTrace();
			return 3;
		}
	}

	/**
	 * Removes every memo line that starts with the entry's id.
	 * 
	 * @return 1 on success, 3 on error
	 */
	public final static int removeMemo(Context context, MemoEntry entry) {
		try {
			File memoFile = context.getFileStreamPath(MEMO_FILE);
			File tempFile = context.getFileStreamPath(TEMP_FILE);
			// No existence check here: a missing memo file throws and the method returns 3.
			String s = new String(readFile(memoFile), "UTF-8");
			BufferedReader bufferedreader = new BufferedReader(new StringReader(s), 1024);
			StringBuffer stringbuffer = new StringBuffer();
			String id = entry.id;
			do {
				String line = bufferedreader.readLine();
				if (line != null) {
					// Matching is by prefix, so memos written within the same second share an id
					// and are removed together.
					if (!line.startsWith(id)) {
						stringbuffer.append(line);
						stringbuffer.append("\r\n");
					}
				} else {
					s = stringbuffer.toString();
					if (tempFile.exists()) {
						tempFile.delete();
					}
					writeFile(tempFile, s.getBytes("UTF-8"));
					return (tempFile.renameTo(memoFile)) ? 1 : 3;
				}
			} while (true);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			return 3;
		}
	}

	/*
	 * Private routines.
	 */

	private final static String parseLine(String s, MemoEntry entry) {
		try {
				String dateLabel;
				// Limit -1 keeps trailing empty columns, so a line whose last fields are empty
				// still yields all eight entries.
				String[] columns = s.split("\t", -1);
				for (int i = 0; i < columns.length;i++) {
					columns[i] = columns[i].trim();
					// Blank columns and columns holding only a full-width space become null, which
					// is how formatLine's null values come back.
					if ((columns[i].length() == 0) || (columns[i].equals("　"))) columns[i] = null;
				}
				// A line with fewer than seven columns throws an index exception here; it is
				// caught and null is returned.
				entry.id = columns[0];
				dateLabel = columns[1];
				entry.type = columns[2];
				entry.text = columns[3];
				entry.musicTitle = columns[4];
				entry.artist = columns[5];
				entry.time = columns[6];
				// The website URL column is optional.
				entry.websiteUrl = (columns.length > 7) ? columns[7] : null;
			return dateLabel;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds one tab-separated memo line; the column order must match parseLine.
	 * 
	 * @param programItem
	 * @param date
	 * @return
	 */
	private final static String formatLine(ProgramItem programItem, Date date) {
		// This 14-digit timestamp becomes the memo id, so ids are unique only to the second.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddHHmmss");
		String s = simpledateformat.format(date);

		boolean isMusic = programItem.type.equalsIgnoreCase("music");

		ArrayList arraylist = new ArrayList();
		arraylist.add(s);
		// The date label takes digits 0–3, 4–5 and 6–7 of the timestamp as year, month and day,
		// each followed by a fixed character.
		arraylist.add(String.format("%s\u5e74%s\u6708%s\u65e5", s.substring(0, 4), s.substring(4, 6), s.substring(6, 8) ));
		arraylist.add(programItem.type);
		// Music items put their title in the music title column, and other items put it in the
		// text column.
		arraylist.add(isMusic ? null : programItem.title);
		arraylist.add(isMusic ? programItem.title : null);
		arraylist.add(programItem.artist);
		arraylist.add(programItem.time);
		arraylist.add(programItem.websiteUrl);

		StringBuffer stringbuffer = new StringBuffer();
		int i = 0;
		for (Iterator iterator = arraylist.iterator(); iterator.hasNext();) {
			String t = (String) iterator.next();
			// Tabs go before every value except the first, so the eight values always give seven
			// tabs, and null values leave an empty column.
			int j = i++;
			if (j != 0) {
				stringbuffer.append("\t");
			}
			if (t != null) {
				// Control characters, including tab, CR and LF, become spaces so that a value
				// cannot split a column or a line.
				t = t.replaceAll("[\\x00-\\x1f]", " ");
				t = t.trim();
				stringbuffer.append(t);
			}
		}
		return stringbuffer.toString();
	}

	private final static void writeFile(File file, byte[] buf) throws IOException {
		FileOutputStream fileoutputstream = new FileOutputStream(file);
		try {
			fileoutputstream.write(buf);
		} finally {
			fileoutputstream.close();
		}
	}

	/**
	 * Reads the whole file in 4096-byte chunks until read returns -1; the stream is closed even if
	 * a read fails.
	 */
	private final static byte[] readFile(File file) throws IOException {
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		FileInputStream fileinputstream = new FileInputStream(file);
		try {
			byte buf[] = new byte[4096];
			do {
				int len = fileinputstream.read(buf);
				if (len == -1) {
					break;
				}
				bytearrayoutputstream.write(buf, 0, len);
			} while (true);
		} finally {
			fileinputstream.close();
		}
		return bytearrayoutputstream.toByteArray();
	}
}
