/*
 * Robolectric tests for the MYDATA_Inbox message list, read from GetObvestila into the static
 * msgItems, which later openings share. Opening an unread message shows its body at once and marks
 * it read on the server through SetObvestiloPrebrano. The refresh menu item fetches anew and
 * rebuilds the list. A second opening right after the first uses the cache without a request.
 * Offline, the cached list shows with an error box, taps and refresh change nothing, and with no
 * cache an error text replaces the list.
 */
package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.syvidex.phone.TestSupport.*;

import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class InboxTest {

	/** The inbox, started directly (nothing in the app starts it), with its list shown. */
	private static MYDATA_Inbox openInbox() {
		MYDATA_Inbox inbox = open(MYDATA_Inbox.class);
		// msgItems is static and filled after the screen opens, so the helper waits for the three
		// messages.
		until(() -> MYDATA_Inbox.msgItems.size() == 3);
		return inbox;
	}

	private static View row(MYDATA_Inbox inbox, int pos) {
		ListView list = (ListView) inbox.findViewById(R.id.list);
		// Each call builds the row anew from the adapter, so it shows the item's current read
		// state.
		return list.getAdapter().getView(pos, null, list);
	}

	/** Position of the first message the list shows as unread. */
	private static int firstUnread(MYDATA_Inbox inbox) {
		// Scans the three rows for a visible unread marker and returns -1 when every one is read.
		for (int i = 0; i < 3; i++)
			if (row(inbox, i).findViewById(R.id.msg_read).getVisibility() == View.VISIBLE)
				return i;
		return -1;
	}

	@Test
	public void messagesWithDateAndReadStateOpeningOneMarksItReadOnTheServer() {
		int fetched = StubServer.requests("GetObvestila").size();
		MYDATA_Inbox inbox = openInbox();
		assertEquals(fetched + 1, StubServer.requests("GetObvestila").size());
		View first = row(inbox, 0);
		assertEquals("Podaljšanje članstva|28.11.2026 09:30", ((TextView) first.findViewById(R.id.msg_header)).getText() + "|"
				+ ((TextView) first.findViewById(R.id.msg_date)).getText());
		// A read message shows its body; unread ones keep it GONE until tapped.
		assertEquals(View.VISIBLE, first.findViewById(R.id.msg_body).getVisibility()); // read

		int pos = firstUnread(inbox);
		// Row 0 is read, so the first unread row is later in the list.
		assertTrue(pos > 0);
		int id = MYDATA_Inbox.msgItems.get(pos).getId();
		assertEquals(View.GONE, row(inbox, pos).findViewById(R.id.msg_body).getVisibility());
		ListView list = (ListView) inbox.findViewById(R.id.list);
		list.performItemClick(row(inbox, pos), pos, pos);
		assertEquals(View.VISIBLE, row(inbox, pos).findViewById(R.id.msg_body).getVisibility());
		// The read mark reaches the server after the tap, so the test waits for a request naming
		// this message and the user id.
		until(() -> StubServer.requests("SetObvestiloPrebrano").stream()
				.anyMatch(b -> b.contains("<ObvestiloID>" + id + "</ObvestiloID>") && b.contains("<UserID>999999999</UserID>")));

		// The old item object is kept so the check below can prove that refresh built new items,
		// not just flagged the old ones.
		Object shown = MYDATA_Inbox.msgItems.get(pos);
		shadowOf(inbox).clickMenuItem(R.id.refreshData); // from the server, past the cache
		until(() -> StubServer.requests("GetObvestila").size() == fetched + 2);
		// the list is built anew from the reply (no fetch is left running into the next test)
		until(() -> MYDATA_Inbox.msgItems.size() == 3 && MYDATA_Inbox.msgItems.get(pos) != shown
				&& MYDATA_Inbox.msgItems.get(pos).isChecked());

		// The options menu is built by hand, as the system would build it; the inbox hides its own
		// entry and keeps refresh.
		Menu menu = new RoboMenu(inbox); // as the system builds the options menu
		inbox.onCreateOptionsMenu(menu);
		inbox.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.mydatainbox).isVisible());
		assertTrue(menu.findItem(R.id.refreshData).isVisible());
	}

	@Test
	public void withinHalfAnHourAndOfflineTheCachedListIsShown() {
		openInbox();
		int fetched = StubServer.requests("GetObvestila").size();
		// Opened again right after the first fetch, the inbox reads its cache and makes no
		// request.
		openInbox();
		assertEquals(fetched, StubServer.requests("GetObvestila").size());

		offline();
		MYDATA_Inbox offline = openInbox();
		assertEquals(View.VISIBLE, offline.findViewById(R.id.error_box).getVisibility());
		int pos = firstUnread(offline);
		((ListView) offline.findViewById(R.id.list)).performItemClick(row(offline, pos), pos, pos);
		// Offline the tap leaves the message unread, so no mark is stored to send.
		assertFalse(MYDATA_Inbox.msgItems.get(pos).isChecked()); // offline a tap changes nothing
		shadowOf(offline).clickMenuItem(R.id.refreshData);
		// Offline refresh shows the turn_on_internet dialog and fetches nothing.
		assertEquals(offline.getString(R.string.turn_on_internet),
				text(ShadowDialog.getLatestDialog(), R.id.text_content));
		assertEquals(fetched, StubServer.requests("GetObvestila").size());
	}

	@Test
	public void offlineWithNothingCachedSaysTheMessagesCouldNotBeRead() {
		offline();
		MYDATA_Inbox inbox = open(MYDATA_Inbox.class);
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.error_box).getVisibility());
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.text_traffic_date).getVisibility());
		// With nothing cached offline, the error box shows this message and the list stays empty.
		assertEquals("Prišlo je do napake pri branju obvestil!", text(inbox, R.id.text_traffic_date));
		assertTrue(MYDATA_Inbox.msgItems.isEmpty());
	}
}
