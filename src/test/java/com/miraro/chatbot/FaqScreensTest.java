/*
 * Checks the FAQ list, the FAQ page, deep links and the forum page under Robolectric, after the
 * same SDK init as the chat tests plus a language choice that downloads and stores the FAQs. Each
 * test calls an SDK show method, then open builds the activity from the intent the SDK started,
 * and views are looked up by resource name. The static helpers at the end (open, idle, tap, view,
 * row, text) are shared with ChatMainActivityTest.
 */
package com.miraro.chatbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miraro.chatbot.bot.AIBotManager;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.data.ElvaDbData;
import com.miraro.chatbot.data.ElvaYYDbData;
import com.miraro.chatbot.sdk.ELvaChatServiceSdk;
import com.miraro.chatbot.utils.ResUtils;

import java.util.HashMap;

import helpdeskserver.HelpDeskServer;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaqScreensTest {
	private HelpDeskServer server;

	@Before
	public void setUp() throws Exception {
		server = startWithLanguage();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The game's start: init against the server stand-in, then the language, which loads the FAQs. */
	static HelpDeskServer startWithLanguage() throws Exception {
		// A new server on the shared broker, with its certificate installed for the SDK's HTTPS
		// requests.
		HelpDeskServer server = HelpDeskTestServer.start();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		final CountDownLatch initialized = new CountDownLatch(1);
		ELvaChatServiceSdk.setOnInitializedCallback(new ELvaChatServiceSdk.OnInitializationCallback() {
			@Override
			public void onInitialized() {
				initialized.countDown();
			}
		});
		ELvaChatServiceSdk.init(game, "secret", server.domain(), "app1");
		assertTrue(initialized.await(10, TimeUnit.SECONDS));
		// Choosing the language starts the FAQ download that the wait below depends on.
		ELvaChatServiceSdk.setUserLanguage("en");
		// The download has begun (the flags below may still hold an earlier test's values before it).
		assertNotNull(server.await("GetFaqFileNames", 10000));
		ChatMainActivityTest.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Ready means both FAQ stores are saved, the main store has 2 sections and the
				// other store 1, and the local bot is loaded; checking the counts as well keeps a
				// flag left over from an earlier test from passing on its own.
				return ElvaServiceController.getInstance().hasSaveFaq && ElvaServiceController.getInstance().hasSaveFaqYY
						&& new ElvaDbData().getAllSection().size() == 2 && new ElvaYYDbData().getAllSection().size() == 1
						&& AIBotManager.isLocalGetData;
			}
		});
		return server;
	}

	@Test
	public void faqListShowsSectionsListsASectionAndSearchHighlights() {
		// The name given here becomes the FAQ screen's title.
		ELvaChatServiceSdk.setName("Dragon Game");
		ELvaChatServiceSdk.showFAQList("Ann", "u1", new HashMap<String, Object>());
		FAQActivity faq = open(FAQActivity.class);
		assertEquals("Dragon Game", text(view(faq, "tv_faq_title")));
		ListView list = view(faq, "ab__faq_list");
		// The list starts with one row per section.
		assertEquals(2, list.getAdapter().getCount());

		// Tapping a section replaces the rows with that section's FAQs.
		row(list, 0).performClick();
		idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("How do I link my account?", text(row(list, 1)));

		EditText search = view(faq, "et_faq_search");
		search.setText("purchase");
		idle();
		// Searching narrows the rows to the one FAQ that matches.
		assertEquals(1, list.getAdapter().getCount());
		Spanned title = (Spanned) ((TextView) row(list, 0)).getText();
		// The matching word in the title is highlighted by a single colour span.
		assertEquals(1, title.getSpans(0, title.length(), ForegroundColorSpan.class).length);
	}

	@Test
	public void faqListShowsContactUsUnlessHidden() {
		ELvaChatServiceSdk.showFAQList("Ann", "u1", new HashMap<String, Object>());
		TextView contact = view(open(FAQActivity.class), "tv_faq_conversation");
		assertEquals(View.VISIBLE, contact.getVisibility());
		assertEquals("Contact us", text(contact));

		HashMap<String, Object> config = new HashMap<String, Object>();
		// hideContactCustomer set to true hides the contact entry.
		config.put("hideContactCustomer", true);
		ELvaChatServiceSdk.showFAQList("Ann", "u1", config);
		assertEquals(View.GONE, view(open(FAQActivity.class), "tv_faq_conversation").getVisibility());
	}

	@Test
	public void deepLinksOpenOneFaqOrOneSection() {
		Intent faqLink = new Intent(Intent.ACTION_VIEW, Uri.parse("helpdesk://faq/faqInfo/p21"));
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(faqLink, 0);
		assertEquals(FAQActivity.class.getName(), target.activityInfo.name);
		// A faqInfo link makes FAQActivity start a page for that one FAQ, which open then picks
		// up.
		Robolectric.buildActivity(FAQActivity.class, faqLink).setup();
		WebViewActivity page = open(WebViewActivity.class);
		assertTrue(shadowOf((WebView) view(page, "ab__faq_web_main")).getLastLoadDataWithBaseURL().data.contains("arrive within minutes"));

		// A sectionInfo link lists that section's FAQs in the activity itself.
		FAQActivity section = Robolectric.buildActivity(FAQActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("helpdesk://faq/sectionInfo/s1"))).setup().get();
		ListView list = view(section, "ab__faq_list");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("How do I reset my password?", text(row(list, 0)));
	}

	@Test
	public void aFaqPageStoresAndLogsHelpfulAndShowUrlOpensAnyPage() throws Exception {
		ELvaChatServiceSdk.showFAQList("Ann", "u1", new HashMap<String, Object>());
		FAQActivity faq = open(FAQActivity.class);
		ListView list = view(faq, "ab__faq_list");
		// Opens the second section and then its first FAQ.
		row(list, 1).performClick();
		idle();
		row(list, 0).performClick();
		WebViewActivity page = open(WebViewActivity.class);
		assertTrue(shadowOf((WebView) view(page, "ab__faq_web_main")).getLastLoadDataWithBaseURL().data.contains("arrive within minutes"));
		// The helpful footer shows on FAQ pages, but not on a plain URL page.
		assertEquals(View.VISIBLE, view(page, "ab__faq_question_footer").getVisibility());

		// The helpful click both sends a point event for the FAQ and stores the helpful mark in
		// the local database.
		view(page, "ab__faq_helpful_button").performClick();
		Map<String, String> log = server.await("point", 5000);
		assertEquals("c21", log.get("id"));
		assertEquals("5", log.get("type2"));
		assertEquals(1, new ElvaDbData().getFaq("c21").getIsHelpFull());

		// showURL loads the address directly instead of FAQ content.
		ELvaChatServiceSdk.showURL("https://help.example/news", null, "", "", 0);
		WebViewActivity news = open(WebViewActivity.class);
		assertEquals("https://help.example/news", shadowOf((WebView) view(news, "ab__faq_web_main")).getLastLoadedUrl());
		assertEquals(View.GONE, view(news, "ab__faq_question_footer").getVisibility());
	}

	@Test
	public void qaCommunityOpensTheForumWithTheUser() {
		ELvaChatServiceSdk.showQACommunity("u1", "Ann Lee");
		QAWebActivity forum = open(QAWebActivity.class);
		String url = shadowOf((WebView) view(forum, "ab__webview_main")).getLastLoadedUrl();
		assertNotNull(url);
		// The forum address is built from the server's domain, with uid and nickname as query
		// parameters; the space in the nickname is encoded as a plus sign.
		assertTrue(url, url.startsWith("https://" + server.domain() + "/forum/?") && url.contains("uid=u1") && url.contains("nickname=Ann+Lee"));

		// With no forum address (yet) the default forum opens.
		NetMQTT.setForumUrl("");
		ELvaChatServiceSdk.showQACommunity("u1", "Ann Lee");
		url = shadowOf((WebView) view(open(QAWebActivity.class), "ab__webview_main")).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://help.example/forum/?") && url.contains("uid=u1"));
	}

	static <T extends Activity> T open(Class<T> type) {
		// Idling first lets a queued startActivity run; getNextStartedActivity takes the recorded
		// intents in order, so each open takes the next one.
		idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// setup takes the activity through create, start and resume with the started intent.
		return Robolectric.buildActivity(type, started).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on the screen where the view shows: the view on top there gets it. */
	static void tap(Activity activity, View target) {
		idle();
		// The centre of the view in window coordinates is where both events land.
		int[] at = new int[2];
		target.getLocationInWindow(at);
		float x = at[0] + target.getWidth() / 2f;
		float y = at[1] + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same time and spot, sent through the decor view as a real touch
		// is, so hit testing picks the receiver.
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@SuppressWarnings("unchecked")
	static <V extends View> V view(Activity activity, String id) {
		// The cast is unchecked, so a wrong type fails at the caller; an id that is missing from
		// the layout gives null.
		return (V) activity.findViewById(ResUtils.getId(activity, "id", id));
	}

	static View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// A null convertView builds a fresh row from the adapter rather than returning the one on
		// screen.
		return adapter.getView(position, null, list);
	}

	static String text(View row) {
		// Fails with a ClassCastException when the view is not a TextView.
		return ((TextView) row).getText().toString();
	}
}
