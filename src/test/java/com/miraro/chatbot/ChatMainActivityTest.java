/*
 * Drives the chat screen end to end under Robolectric against a local help desk server and MQTT
 * broker. Each test initialises the SDK in setUp, opens either the bot chat or an agent
 * conversation through the SDK's show calls, then types into the real input views and clicks real
 * buttons. Outgoing traffic is checked by waiting on the server for a named command and parsing
 * its json field. Incoming traffic is injected with agentSay and agentEnd and checked by polling
 * the message list's adapter. The SDK works on its own threads, while Robolectric runs main-looper
 * work only when asked, so every poll idles the main looper before it looks.
 */
package com.miraro.chatbot;

import static com.miraro.chatbot.FaqScreensTest.open;
import static com.miraro.chatbot.FaqScreensTest.tap;
import static com.miraro.chatbot.FaqScreensTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.miraro.chatbot.bot.AIBotManager;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.model.ChatMsg;
import com.miraro.chatbot.reward.ABPopManager;
import com.miraro.chatbot.sdk.ELvaChatServiceSdk;
import com.miraro.chatbot.utils.ResUtils;
import com.miraro.chatbot.view.view.EvaluationView;

import helpdeskserver.HelpDeskServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Static SDK state such as AIBotManager.isLocalGetData and the controller and NetMQTT singletons
 * carries from one test to the next, so each test sets the flags it depends on instead of relying
 * on defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMainActivityTest {
	private HelpDeskServer server;
	/**
	 * Set by each test once its screen is open; it stays null when a test fails before that, which
	 * tearDown checks.
	 */
	private ChatMainActivity chat;

	@Before
	public void setUp() throws Exception {
		// The broker starts only on the first call; every call makes a new server on it and
		// installs that server's certificate for HTTPS.
		server = HelpDeskTestServer.start();
		// A bare launched activity acts as the game screen that init is given.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// init finishes on its own; the latch turns its callback into a blocking wait, so no test
		// starts before the SDK is ready.
		final CountDownLatch initialized = new CountDownLatch(1);
		// Registered before init is called, so a fast initialisation cannot fire before anyone
		// listens.
		ELvaChatServiceSdk.setOnInitializedCallback(new ELvaChatServiceSdk.OnInitializationCallback() {
			@Override
			public void onInitialized() {
				initialized.countDown();
			}
		});
		// The SDK's MQTT client id is android_<appId>_<uid>, here well over MQTT 3.1's 23 characters.
		ELvaChatServiceSdk.init(game, "secret", server.domain(), "game_app_id");
		// The ten-second bound makes a stalled init fail setUp instead of hanging the run.
		assertTrue(initialized.await(10, TimeUnit.SECONDS));
	}

	@After
	public void tearDown() throws Exception {
		// Backing out makes the screen log out and finish, as the rating test shows, so one test's
		// session does not run into the next; it is skipped when the test already finished the
		// screen.
		if (chat != null && !chat.isFinishing()) {
			chat.onBackPressed();
		}
		// Stopped only after the chat has been backed out of.
		server.stop();
	}

	@Test
	public void theBotWelcomesAndAnswersAQuestion() throws Exception {
		// With this flag false, the question below goes to the server as alice.message.chat; the
		// local-bot test instead waits for the flag to turn true.
		AIBotManager.isLocalGetData = false;
		// The same uid is later given to agentSay, so the agent's message lands in this chat.
		ELvaChatServiceSdk.showElvaChatService("Ann", "player-000042", "1", "", "0", new HashMap());
		chat = open(ChatMainActivity.class);
		// The bot screen logs in with type 1, whereas openConversation expects type 2 for an agent
		// conversation.
		assertEquals(1, json(server.await("login", 5000)).getInt("type"));
		waitForRow("Hi, I am the help bot. Ask me anything about the game.");

		send("where is my purchase");
		assertEquals("where is my purchase", json(server.await("alice.message.chat", 5000)).getString("msg"));
		waitForRow("Where is my purchase?");
		assertEquals(1, lastRow().getDirect());
		// getView with a null convertView builds a fresh row; in that layout the child at index 2
		// opens the FAQ, and open then builds the WebViewActivity from the intent it started.
		ListAdapter rows = chat.msgListView.getAdapter();
		ViewGroup answer = (ViewGroup) rows.getView(rows.getCount() - 1, null, chat.msgListView);
		answer.getChildAt(2).performClick();
		WebViewActivity page = open(WebViewActivity.class);
		// Robolectric records the last loadDataWithBaseURL call, so the FAQ body can be checked
		// without rendering anything.
		assertTrue(shadowOf((android.webkit.WebView) view(page, "ab__faq_web_main")).getLastLoadDataWithBaseURL().data
				.contains("purchases arrive within minutes"));

		// The login answer's rating form lets an agent's message show the contact button.
		server.agentSay("player-000042", "Agent Kim", "An agent can help too.");
		// The button shows only after the agent's message has been handled on the main looper,
		// hence the poll that idles first.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				idle();
				return view(chat, "ab__btn_conversation").getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void aFaqAnswerIsMarkedHelpfulAndShowsTheServersFeedback() throws Exception {
		AIBotManager.isLocalGetData = false;
		ELvaChatServiceSdk.showElvaChatService("Ann", "bot3", "1", "", "0", new HashMap());
		chat = open(ChatMainActivity.class);
		assertNotNull(server.await("login", 5000));
		send("where is my purchase");
		waitForRow("Where is my purchase?");
		// Final so the poll below can read its comment status after the click has changed it.
		final ChatMsg answer = lastRow();
		ListAdapter rows = chat.msgListView.getAdapter();
		ViewGroup row = (ViewGroup) rows.getView(rows.getCount() - 1, null, chat.msgListView);
		// The last child of the answer row holds the helpful choices; index 1 is the Yes choice.
		ViewGroup marks = (ViewGroup) row.getChildAt(row.getChildCount() - 1);
		assertEquals("Yes", ((TextView) marks.getChildAt(1)).getText().toString());
		marks.getChildAt(1).performClick();

		JSONObject like = json(server.await("alice.faq.like", 5000));
		assertEquals("1", like.getString("isLike"));
		// The like is keyed by the answer's message id, sent as the number timeMillis, so the two
		// are compared as strings.
		assertEquals(answer.getMsgId(), Long.toString(like.getLong("timeMillis")));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				idle();
				// A fresh row is built on each poll because, once the server replies, the last
				// child changes from the choices group into a feedback TextView.
				ListAdapter rows = chat.msgListView.getAdapter();
				View row = rows.getView(rows.getCount() - 1, null, chat.msgListView);
				View feedback = ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
				// Both must hold: the answer's comment status has moved to 2 and the row shows the
				// server's feedback text.
				return answer.getCommentStatus() == 2 && feedback instanceof TextView
						&& "Thank you for your feedback.".equals(((TextView) feedback).getText().toString());
			}
		});
	}

	@Test
	public void theLocalBotAnswersAWildcardGoesToTheServerAndFaqsAreSuggestedWhileTyping() throws Exception {
		// Setting the language starts loading the local bot, which sets isLocalGetData when it is
		// ready; the wait keeps the chat from opening before then.
		ELvaChatServiceSdk.setUserLanguage("en");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AIBotManager.isLocalGetData;
			}
		});
		ELvaChatServiceSdk.showElvaChatService("Ann", "bot2", "1", "", "0", new HashMap());
		chat = open(ChatMainActivity.class);
		waitForRow("Hi, I am the help bot. Ask me anything about the game.");

		EditText input = view(chat, "ab__input_edit");
		// Appending to the Editable fires the text watcher the way typing does, so the suggestion
		// list fills with FAQs matching the partial word.
		input.getText().append("purch");
		ListView suggestions = view(chat, "lv_alert_faq");
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		assertEquals("Where is my purchase?", ((TextView) suggestions.getAdapter().getView(0, null, suggestions)).getText().toString());

		send("hello bot");
		waitForRow("Hello! What can I do for you?");
		// A short 300 ms wait that finds no chat command shows the local bot answered without the
		// server.
		assertNull(server.await("alice.message.chat", 300));

		send("zzz qqq");
		// Text the local bot cannot match goes to the server with answer_type wildcard, and the
		// reply arrives as a row.
		JSONObject asked = json(server.await("alice.message.chat", 5000));
		assertEquals("zzz qqq", asked.getString("msg"));
		assertEquals("wildcard", asked.getString("answer_type"));
		waitForRow("Sorry, I have no answer to that yet. An agent can help: tap the conversation button.");

		// A local answer without a message block goes on to the server too.
		FileOutputStream aiml = new FileOutputStream(new File(ElvaServiceController.getInstance().getManufacturerInfo().getDownloadFilePath(), "thanks.aiml"));
		aiml.write("<aiml><category><pattern>THANKS</pattern><template>Glad to help.</template></category></aiml>".getBytes("UTF-8"));
		aiml.close();
		AIBotManager.initBot("en", "UTF-8");
		send("thanks");
		assertEquals("thanks", json(server.await("alice.message.chat", 5000)).getString("msg"));
	}

	@Test
	public void aConversationWithAnAgent() throws Exception {
		// openConversation returns only after the type-2 login and once the conversation view is
		// showing.
		openConversation("agent1");
		send("My gems are gone");
		assertEquals("My gems are gone", agentInbox("agent1"));

		server.agentSay("agent1", "Agent Kim", "We are checking it.");
		waitForRow("We are checking it.");
		assertEquals("Agent Kim", lastRow().getName());
		// Once an agent message is shown, the client reports it as read.
		assertNotNull(server.await("alice.chat.read", 5000));
	}

	@Test
	public void aPickedImageIsUploadedSentAndOpensFullScreen() throws Exception {
		openConversation("agent2");
		// Written into the activity's cache so that a file Uri can point at it.
		File picked = new File(chat.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picked);
		out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		out.close();
		// The album flow is exercised with the storage permission already granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		view(chat, "ab__open_album").performClick();
		// Robolectric records the picker intent; receiveResult hands the picked file back through
		// the activity's result handling, as if the user had chosen it.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// The upload request carries the app id given to init in setUp.
		Map<String, String> upload = server.await("upload", 5000);
		assertEquals("game_app_id", upload.get("appId"));
		String url = agentInbox("agent2");
		// The agent receives the uploaded file's address on the server's domain, and the private
		// chat command marks the message as an image.
		assertTrue(url, url.startsWith("https://" + server.domain() + "/files/"));
		assertEquals("1", json(server.await("chat.private", 5000)).getString("imgFlag"));

		ChatMsg image = lastRow();
		assertEquals(1, image.getImgFlag());
		ListView list = chat.msgListView;
		// The laid-out child is used here rather than a fresh adapter row, so the click reaches
		// the row actually on screen.
		View row = list.getChildAt(list.getChildCount() - 1);
		firstImage(row).performClick();
		assertEquals(View.VISIBLE, chat.fullImageLayout.getVisibility());
		assertEquals(View.VISIBLE, chat.fullImage.getVisibility());
		// Tapping the full-screen image hides it again.
		chat.fullImage.performClick();
		assertEquals(View.GONE, chat.fullImage.getVisibility());
	}

	@Test
	public void theRatingReachesTheServerAndBackLogsOutAndCloses() throws Exception {
		openConversation("agent3");
		server.agentSay("agent3", "Agent Kim", "Anything else?");
		waitForRow("Anything else?");
		// Ending the conversation from the agent side adds a rating row to the list.
		server.agentEnd("agent3", "no");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				idle();
				// The rating row is recognised by direct 10 on the data side and by being drawn as
				// an EvaluationView.
				return lastRow().getDirect() == 10 && chat.msgListView.getChildAt(chat.msgListView.getChildCount() - 1) instanceof EvaluationView;
			}
		});
		View ratingRow = chat.msgListView.getChildAt(chat.msgListView.getChildCount() - 1);
		// The input is hidden while the rating is pending and comes back once it has been
		// submitted.
		assertEquals(View.GONE, view(chat, "ab__input_edit").getVisibility());
		((RatingBar) ratingRow.findViewById(ResUtils.getId(chat, "id", "ratingBar1"))).setRating(2);
		View submit = ratingRow.findViewById(ResUtils.getId(chat, "id", "rl_btn_evaluation"));
		// With only stars set, submit is still disabled; a suggestion is chosen before submitting.
		assertTrue(!submit.isEnabled());
		ratingRow.findViewById(ResUtils.getId(chat, "id", "ctv_evaluation_suggest_one")).performClick();
		submit.performClick();

		JSONObject evaluation = json(server.await("alice.chat.evaluate", 5000));
		// star_index carries the two stars set on the bar, and choose_list carries the chosen
		// suggestion's text.
		assertEquals(2, evaluation.getInt("star_index"));
		assertTrue(evaluation.getString("choose_list").contains("Too slow"));
		idle();
		assertEquals(View.VISIBLE, view(chat, "ab__input_edit").getVisibility());

		chat.onBackPressed();
		// Backing out sends logout with type 2 and finishes the screen, so tearDown's own back
		// press is skipped.
		assertEquals(2, json(server.await("logout", 5000)).getInt("type"));
		assertTrue(chat.isFinishing());
	}

	@Test
	public void theTipDialogReadsTheBalanceAndSendsTheChosenReward() throws Exception {
		openConversation("agent4");
		send("Thank you!");
		assertEquals("Thank you!", agentInbox("agent4"));
		server.agentSay("agent4", "Agent Kim", "Glad to help!");
		waitForRow("Glad to help!");
		// The reward icon shows once an agent has answered.
		View reward = view(chat, "iv_conversation_reward");
		assertEquals(View.VISIBLE, reward.getVisibility());
		reward.performClick();
		idle();
		// Opening the tip dialog asks the server for the balance.
		assertNotNull(server.await("points.read.balance", 5000));
		// The content view of the newest dialog, which is the tip dialog just opened.
		final View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				idle();
				// The balance text fills in only after the server's reply is handled on the main
				// looper.
				return "100".equals(((TextView) dialog.findViewById(ResUtils.getId(chat, "id", "tv_reward_balance"))).getText().toString());
			}
		});
		// A "0" option tapped after an affordable one leaves that one picked.
		ABPopManager.getInstance().refreshRewardDialog(new ResponseData(new JSONObject().put("balance", "100")
				.put("reward_options", "[{\"id\":\"3\",\"option\":\"0\"}]")));
		idle();
		// Option two is tapped, then the zero option, then OK; option two stays picked, so the 20
		// expected is its value from the earlier balance reply.
		dialog.findViewById(ResUtils.getId(chat, "id", "tv_reward_two")).performClick();
		dialog.findViewById(ResUtils.getId(chat, "id", "tv_reward_three")).performClick();
		dialog.findViewById(ResUtils.getId(chat, "id", "ib_reward_ok")).performClick();
		assertEquals("20", json(server.await("points.send.reward", 5000)).getString("reward_points"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				idle();
				// A successful send ends with the success string shown as a toast.
				return chat.getString(ResUtils.getId(chat, "string", "ab_reward_success")).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void backShowsBesideTheTipIconAndClosesTheConversation() throws Exception {
		openConversation("agent6");
		send("Hello");
		assertEquals("Hello", agentInbox("agent6"));
		server.agentSay("agent6", "Agent Kim", "Anything else?");
		waitForRow("Anything else?");
		assertEquals(View.VISIBLE, view(chat, "iv_conversation_reward").getVisibility());
		// tap dispatches a real touch at the centre of the top bar's first child, so whichever
		// view is drawn on top there receives it; finishing shows the back control is reachable
		// next to the reward icon.
		tap(chat, ((ViewGroup) view(chat, "ab__chat_top_bar")).getChildAt(0));
		assertTrue(chat.isFinishing());
	}

	@Test
	public void theChatReconnectsWhenTheNetworkComesBack() throws Exception {
		openConversation("agent5");
		ConnectivityManager connectivity = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's connectivity shadow now reports a disconnected Wi-Fi network, and the
		// broadcast lets the app's receiver react to it.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(ElvaServiceController.getInstance().isNotConnected());
		// The network stays down a moment: the dropped connection's disconnect ends on the
		// transport's own thread, and its listener clears the connected flag the next one shares.
		Thread.sleep(300);

		// Reporting the network back up makes the client log in again with type 2, and messages
		// reach the agent afterwards.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(2, json(server.await("login", 5000)).getInt("type"));
		send("Are you there?");
		assertEquals("Are you there?", agentInbox("agent5"));
	}

	@Test
	public void aConnectWhileAnEarlierOneIsUnderWayLeavesOneConnection() throws Exception {
		openConversation("agent28");
		// Logging out and waiting briefly lets the old connection close before the two connects.
		NetMQTT.getInstance().logout();
		Thread.sleep(300);
		// Two connects back to back; one type-2 login and a delivered message show the session
		// still works.
		NetMQTT.getInstance().connect(true);
		NetMQTT.getInstance().connect(true);
		assertEquals(2, json(server.await("login", 5000)).getInt("type"));
		send("Still there?");
		assertEquals("Still there?", agentInbox("agent28"));
	}

	private void openConversation(String uid) throws Exception {
		// Unlike showElvaChatService's bot chat, this opens an agent conversation.
		ELvaChatServiceSdk.showConversation("Ann", uid, "1", "", "1", new HashMap());
		chat = open(ChatMainActivity.class);
		assertEquals(2, json(server.await("login", 5000)).getInt("type"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				idle();
				// getisShowConversation turns true once the conversation view is up, which can be
				// after the login arrives.
				return chat.getisShowConversation();
			}
		});
	}

	/** What the agent side gets next from the player (the main looper runs meanwhile). */
	private String agentInbox(String uid) throws Exception {
		// Up to 100 rounds of a 50 ms server wait, about five seconds in total, idling the main
		// looper between them so sends queued on the main thread can go out.
		for (int i = 0; i < 100; i++) {
			idle();
			String msg = server.agentInbox(uid, 50);
			if (msg != null) {
				return msg;
			}
		}
		return null;
	}

	private void send(String text) {
		EditText input = view(chat, "ab__input_edit");
		// setText followed by a click on the send button, just as a user sends a message.
		input.setText(text);
		view(chat, "ab__input_send_btn").performClick();
	}

	private ChatMsg lastRow() {
		ListAdapter adapter = chat.msgListView.getAdapter();
		// The newest message is the adapter's last item; on an empty list this fails with an index
		// error.
		return (ChatMsg) adapter.getItem(adapter.getCount() - 1);
	}

	private void waitForRow(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				idle();
				ListAdapter adapter = chat.msgListView.getAdapter();
				// The adapter can be null before the list is set up; a row matches on its exact
				// contents, at any position.
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					if (text.equals(((ChatMsg) adapter.getItem(i)).getContents())) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Depth-first: returns the view itself when it is an ImageView, otherwise the first image
	 * found among its children, or null when there is none.
	 */
	private static View firstImage(View row) {
		if (row instanceof ImageView) {
			return row;
		}
		for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
			View found = firstImage(((ViewGroup) row).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static JSONObject json(Map<String, String> command) throws Exception {
		// Asserted first so that a command that never arrived fails as an assertion rather than as
		// a NullPointerException.
		assertNotNull(command);
		return new JSONObject(command.get("json"));
	}

	private static void idle() {
		// Runs every task queued on the main looper up to now, including work the SDK's threads
		// posted there.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 100 times, 50 ms apart, which is about five seconds; the final call asserts, so
	 * a condition that never held fails the test. Also used by FaqScreensTest.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}
}
