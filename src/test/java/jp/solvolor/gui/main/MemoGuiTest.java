/*
 * Checks memos made from broadcast list topics: they appear newest first under a day divider, a
 * memo's menu opens its link or deletes it, and the count stays the same after reopening. A second
 * test stores a topic with no link directly through MemoStorage and reads it back.
 */
package jp.solvolor.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

import standin.Phone;
import standin.StandInServer;
import unnamed.MemoEntry;
import unnamed.MemoStorage;
import unnamed.ProgramItem;

public class MemoGuiTest extends AppRun {
	@Test
	public void bookmarksNewestFirstUnderTheDayOpenTheirLinkAndAreRemoved() {
		listen(0);
		tapRow(R.id.nowonairlist, SolvolorBroadcastListGuiTest.row("music"));
		// On a music topic, item 0 bookmarks it; on an event topic, item 1 bookmarks it, because
		// item 0 opens the website.
		choose(0);
		// More than a second passes between the two bookmarks, and their rows must then come out
		// with the later one first.
		Phone.pumpFor(1100);
		tapRow(R.id.nowonairlist, SolvolorBroadcastListGuiTest.row("event"));
		choose(1);
		click(R.id.FMmeno);
		String day = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
		// Row 0 is today's date divider, row 1 the later event memo and row 2 the music memo.
		assertTrue(screen(), screen().contains("row 0: " + day + "\n  row 1: image 24x24 #7B1FA2 | みなとFMのイベント情報\n"
				+ "  row 2: image 24x24 #D32F2F | "));
		tapRow(R.id.ListView, 1);
		// Item 0 of the event memo's menu opens its link in an outside activity.
		choose(0);
		assertTrue(Phone.external.get(0).getDataString().startsWith(StandInServer.BASE + "/MINATOFM/event/"));
		tapRow(R.id.ListView, 2);
		// On the music memo, item 0 deletes it, so three rows become two: the divider and the
		// event memo.
		choose(0);
		assertEquals(2, ((MemoGui) Phone.front()).memoList.getCount());
		Phone.front().finish();
		Phone.pump();
		click(R.id.FMmeno);
		// The count is still two after the screen is finished and opened again, so the deletion
		// was stored and not only shown.
		assertEquals(2, ((MemoGui) Phone.front()).memoList.getCount());
	}

	@Test
	public void aTopicWithNoLinkIsKept() {
		ProgramItem topic = new ProgramItem();
		topic.type = "event";
		topic.title = "公開放送";
		assertEquals(1, MemoStorage.appendMemo(Phone.app(), topic));
		ArrayList<MemoEntry> memos = new ArrayList<>();
		assertEquals(1, MemoStorage.loadMemos(Phone.app(), memos));
		// loadMemos puts the day divider at index 0, so the single memo sits at index 1.
		assertEquals("公開放送", memos.get(1).text);
	}
}
