/*
 * Drives the OP screen under Robolectric against the local help-desk server that
 * FaqScreensTest.startWithLanguage starts, after ELvaChatServiceSdk.showElvaOP has prepared the
 * user. Each test opens OPActivity through the shared open helper and finds views by resource name
 * through ResUtils. The first test walks the tabs, the cards and the chat page. The second binds
 * one RecyclerViewAdapter holder twice to check that a reused card loses the earlier FAQ's date
 * and picture. The third taps back. Every test stops the server as its last step.
 */
package com.miraro.chatbot;

import static com.miraro.chatbot.FaqScreensTest.idle;
import static com.miraro.chatbot.FaqScreensTest.open;
import static com.miraro.chatbot.FaqScreensTest.tap;
import static com.miraro.chatbot.FaqScreensTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miraro.chatbot.data.ElvaYYDbData;
import com.miraro.chatbot.sdk.ELvaChatServiceSdk;
import com.miraro.chatbot.utils.ResUtils;
import com.miraro.chatbot.view.ChatServiceActivity;
import com.miraro.chatbot.view.FragmentAdapter;
import com.miraro.chatbot.view.RecyclerViewAdapter;

import helpdeskserver.HelpDeskServer;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OPActivityTest {
	@Test
	public void aTabPerSectionWithItsCardsACardOpensItsFaqAndTheLastTabHoldsTheChat() throws Exception {
		HelpDeskServer server = FaqScreensTest.startWithLanguage();
		ELvaChatServiceSdk.showElvaOP("Ann", "u1", "1", "1", new HashMap(), 0);
		OPActivity op = open(OPActivity.class);
		TabLayout tabs = view(op, "elva_tabs");
		// The server's OP data holds one section, so there are two tabs: the section "News" first
		// and, last, the help tab, whose label comes from the ab_op_help string resource.
		assertEquals(2, tabs.getTabCount());
		assertEquals("News", tabs.getTabAt(0).getText().toString());
		assertEquals(op.getString(ResUtils.getId(op, "string", "ab_op_help")), tabs.getTabAt(1).getText().toString());

		ViewPager pager = view(op, "elva_viewpager");
		Fragment news = ((FragmentAdapter) pager.getAdapter()).getItem(0);
		RecyclerView cards = (RecyclerView) news.getView().findViewById(ResUtils.getId(op, "id", "recycler_view"));
		// Measuring and laying out in an explicit 480x800 box makes the RecyclerView create its
		// child views; before layout, getChildAt(0) would return null.
		cards.measure(0, 0);
		cards.layout(0, 0, 480, 800);
		assertEquals(2, cards.getAdapter().getItemCount());
		assertEquals("Winter event", ((TextView) cards.getChildAt(0).findViewById(ResUtils.getId(op, "id", "elva_card_title"))).getText().toString());
		// The click should start WebViewActivity, which passes the FAQ content to its WebView
		// through loadDataWithBaseURL; the shadow records that last call.
		cards.getChildAt(0).performClick();
		WebViewActivity page = open(WebViewActivity.class);
		assertTrue(shadowOf((WebView) view(page, "ab__faq_web_main")).getLastLoadDataWithBaseURL().data.contains("The winter event starts on Monday."));

		// Moving to the last page creates the chat fragment, and idle runs the queued main-looper
		// work so the fragment is attached before the identity check.
		pager.setCurrentItem(1);
		idle();
		// assertSame requires that the adapter's last page is the exact fragment
		// ChatServiceActivity holds, not an equal one.
		assertSame(((FragmentAdapter) pager.getAdapter()).getItem(1), ChatServiceActivity.getChatFragment());
		server.stop();
	}

	@Test
	public void aCardBoundAgainShowsNoDateOrPictureOfTheEarlierFaq() throws Exception {
		HelpDeskServer server = FaqScreensTest.startWithLanguage();
		ELvaChatServiceSdk.showElvaOP("Ann", "u1", "1", "1", new HashMap(), 0);
		final OPActivity op = open(OPActivity.class);
		// Saves a second section, o2, straight into the OP store: t1 has a lastUpdateTime and an
		// imgUrl that names a drawable resource by its id, while t2 has neither.
		new ElvaYYDbData().saveAllData(new JSONArray("[{\"sectionId\":\"o2\",\"sectionName\":\"Tips\",\"isValid\":1,\"faqs\":["
				+ "{\"kmContentId\":\"t1\",\"kmMainid\":\"r1\",\"question\":\"Dated\",\"content\":\"a\",\"isValid\":1,"
				+ "\"lastUpdateTime\":\"1700000000000\",\"imgUrl\":\"drawable://" + ResUtils.getId(op, "drawable", "app_icon") + "\"},"
				+ "{\"kmContentId\":\"t2\",\"kmMainid\":\"r2\",\"question\":\"Plain\",\"content\":\"b\",\"isValid\":1}]}]"));
		// The adapter is built directly for section o2, outside the activity's pager, with null as
		// its third argument.
		RecyclerViewAdapter cards = new RecyclerViewAdapter(op, "o2", null);
		// A bare FrameLayout serves as the parent, and the same holder is bound twice below to
		// imitate RecyclerView reuse.
		final RecyclerViewAdapter.ViewHolder card = cards.onCreateViewHolder(new FrameLayout(op), 0);
		cards.onBindViewHolder(card, 0);
		// The picture is set asynchronously, so poll, idling the looper each time, until t1's
		// image is in the ImageView; only then does the rebind below really have a set image to
		// replace.
		ChatMainActivityTest.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				idle();
				return ((ImageView) card.itemView.findViewById(ResUtils.getId(op, "id", "elva_card_img"))).getDrawable() != null;
			}
		});
		// Rebinding the same holder to t2 must overwrite the title and clear the date text and the
		// drawable that t1 left behind.
		cards.onBindViewHolder(card, 1);
		assertEquals("Plain", ((TextView) card.itemView.findViewById(ResUtils.getId(op, "id", "elva_card_title"))).getText().toString());
		assertEquals("", ((TextView) card.itemView.findViewById(ResUtils.getId(op, "id", "elva_card_date"))).getText().toString());
		assertNull(((ImageView) card.itemView.findViewById(ResUtils.getId(op, "id", "elva_card_img"))).getDrawable());
		server.stop();
	}

	@Test
	public void backShowsAndClosesTheOpScreen() throws Exception {
		HelpDeskServer server = FaqScreensTest.startWithLanguage();
		ELvaChatServiceSdk.showElvaOP("Ann", "u1", "1", "1", new HashMap(), 0);
		OPActivity op = open(OPActivity.class);
		// The back container's tap should call finish(), which isFinishing then reports.
		tap(op, view(op, "ab__btn_back_container"));
		assertTrue(op.isFinishing());
		server.stop();
	}
}
