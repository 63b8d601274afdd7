package com.miraro.chatbot;

import static com.miraro.chatbot.FaqScreensTest.idle;
import static com.miraro.chatbot.FaqScreensTest.open;
import static com.miraro.chatbot.FaqScreensTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.data.ElvaYYDbData;
import com.miraro.chatbot.utils.ResUtils;
import com.miraro.chatbot.view.ChatServiceActivity;
import com.miraro.chatbot.view.FragmentAdapter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OPActivityTest {
	static final String OP = "[{sectionId:'e1',sectionName:'Events',isValid:1,faqs:["
			+ "{kmContentId:'n1',kmMainid:'m1',question:'Summer festival',content:'<p>Play every day in July.</p>',isValid:1,lastUpdateTime:'86400000'}]},"
			+ "{sectionId:'e2',sectionName:'News',isValid:1,faqs:["
			+ "{kmContentId:'n2',kmMainid:'m2',question:'New server',content:'<p>Server 9 opens.</p>',isValid:1}]}]";

	@Test
	public void aTabPerSectionWithItsCardsACardOpensItsFaqAndTheLastTabHoldsTheChat() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		ChatServiceActivity.setActivity(game);
		new ElvaYYDbData().saveAllData(new JSONArray(OP));
		ElvaServiceController.getInstance().hasSaveFaqYY = true;

		Intent intent = new Intent(game, OPActivity.class).putExtra("showType", 0)
				.putExtra("userName", "Ann").putExtra("userId", "u1").putExtra("defaultTabIndex", 0);
		OPActivity op = Robolectric.buildActivity(OPActivity.class, intent).setup().get();
		idle();
		TabLayout tabs = view(op, "elva_tabs");
		assertEquals(3, tabs.getTabCount());
		assertEquals("Events", tabs.getTabAt(0).getText().toString());
		assertEquals(op.getString(ResUtils.getId(op, "string", "ab_op_help")), tabs.getTabAt(2).getText().toString());

		ViewPager pager = view(op, "elva_viewpager");
		Fragment events = ((FragmentAdapter) pager.getAdapter()).getItem(0);
		RecyclerView cards = (RecyclerView) events.getView().findViewById(ResUtils.getId(op, "id", "recycler_view"));
		cards.measure(0, 0);
		cards.layout(0, 0, 480, 800);
		assertEquals(1, cards.getAdapter().getItemCount());
		assertEquals("Summer festival", ((TextView) cards.getChildAt(0).findViewById(ResUtils.getId(op, "id", "elva_card_title"))).getText().toString());
		cards.getChildAt(0).performClick();
		WebViewActivity page = open(WebViewActivity.class);
		assertTrue(shadowOf((WebView) view(page, "ab__faq_web_main")).getLastLoadDataWithBaseURL().data.contains("Play every day in July."));

		pager.setCurrentItem(2);
		idle();
		assertSame(((FragmentAdapter) pager.getAdapter()).getItem(2), ChatServiceActivity.getChatFragment());
	}
}
