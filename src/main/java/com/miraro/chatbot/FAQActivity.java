/*
 * Shows a help screen that moves from top-level sections to subsections, then to the questions of
 * one section, then to a single answer, and it searches questions as text is typed. onCreate reads
 * the launch data into a Bundle, which comes either from a VIEW link or from the extras. It copies
 * user and display settings from that Bundle, binds the views, and then opens one answer, one
 * section's list or the top-level list. Each screen change posts through runOnUiThread, swaps the
 * adapter of one ListView and records the level in nextStage, which back() uses to step up one
 * level. When the stored section list is empty, or a section or answer is missing locally, a web
 * URL for it is shown instead.
 */
package com.miraro.chatbot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.data.ElvaDbData;
import com.miraro.chatbot.db.model.Faq;
import com.miraro.chatbot.db.model.Section;
import com.miraro.chatbot.model.UserInfo;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.sdk.ELvaChatServiceSdk;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.ResUtils;
import com.miraro.chatbot.view.ChatServiceActivity;
import com.miraro.chatbot.view.FaqListNewAdapter;
import com.miraro.chatbot.view.view.FaqListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Display FAQ
 */
public class FAQActivity extends Activity {
	// FAQ List
	private ListView faqListView;

	/**
	 * Sections on screen now, either top-level or subsections; back() reads its first entry to
	 * tell which level it holds.
	 */
	private List<Section> sectionList = new ArrayList<Section>();

	/**
	 * Questions currently listed, either from one section or from a search; back() returns to this
	 * list from an answer only while it is non-empty.
	 */
	private List<Faq> faqList = new ArrayList<Faq>();

	private EditText et_faq_search;

	private ImageView iv_faq_search_clear;

	/**
	 * Set only from the launch Bundle; it shows the contact button and makes showFaq(String) open
	 * answers in WebViewActivity.
	 */
	private boolean showContactButtonFlag;

	private RelativeLayout listViewLayout;

	private TextView tv_faq_conversation;

	private TextView tv_faq_title;

	private RelativeLayout rl_faq_search;

	/**
	 * Read from the launch Bundle and only passed on to WebViewActivity or the chat screen.
	 */
	private boolean showConversationFlag;

	// The level of the current FAQ
	private FAQStage nextStage = FAQStage.PRIMARY;

	/**
	 * Passed on unchanged as the customData extra when the chat screen opens.
	 */
	private String customDataStr;

	/**
	 * 1 opens one answer by faqId and 2 opens a section or the top list; with any other value
	 * initBundleData reads nothing beyond showType and the top-level list is shown.
	 */
	private int showType;
	private ElvaDbData elvaDbData;

	/**
	 * Publish ids from the launch data; showFaqList(String) also overwrites sectionPublishId.
	 */
	private String faqId;
	private String sectionPublishId;

	/**
	 * Last answer shown from local data; back() uses its section id when leaving an answer opened
	 * by a link.
	 */
	private Faq faqQuestion;

	/**
	 * Selects the screen for showView and refreshListView: FAQDETAIL hides the list container,
	 * while the other two show it and choose which list feeds the adapter.
	 */
	public enum ViewType {

		// Section list, subsection list
		SECTIONLIST,
		// FaQ List
		FAQLIST,
		// FaQ specific content
		FAQDETAIL;
	}

	/**
	 * Navigation level read by back(): PRIMARY is the top sections, SECONDARY the subsections,
	 * FAQMENU a question list and FAQDETAIL an answer opened from such a list.
	 */
	private enum FAQStage {
		PRIMARY, SECONDARY, FAQMENU, FAQDETAIL
	}

	/**
	 * Launch data, either built from the link or copied from the extras; it stays null when the
	 * intent has no extras.
	 */
	private Bundle bundle;
	private boolean directConversation;
	/**
	 * True when started by a VIEW link; this lets back() handle the linked-answer and
	 * linked-section cases.
	 */
	private boolean isAppIndexing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: the Bundle must exist before initBundleData reads it, and views must
		// be bound before initControlView and initShowMainView use them.
		initIntentData();
		initBundleData();
		initView();
		initLayoutView();
		initControlView();
		initShowMainView();
	}

	private void initIntentData() {
		Intent intent = getIntent();
		String action = intent.getAction();
		String dataUrl = intent.getDataString();
		if (Intent.ACTION_VIEW.equals(action) && dataUrl != null) {
			isAppIndexing = true;
			String[] strs = dataUrl.split("/");
			Bundle data = new Bundle();
			int len = strs.length;
			if (len > 2) {
				String type = strs[len - 2];
				String publishId = strs[len - 1];
				if (CommonUtils.isSame(type, "faqInfo")) {
					data.putString("faqId", publishId);
					data.putInt("showType", 1);
				} else {
					if (CommonUtils.isSame(type, "sectionInfo")) {
						data.putString("sectionPublishId", publishId);
					}
					data.putInt("showType", 2);
				}
			} else {
				data.putInt("showType", 2);
			}

			bundle = new Bundle(data);

		} else {
			isAppIndexing = false;
			Bundle extras = getIntent().getExtras();
			if (extras != null)
				bundle = new Bundle(extras);
		}
	}

	private void initBundleData() {
		// Without a Bundle, showType stays 0, the user fields are left alone and the top-level
		// list is shown.
		if (bundle != null) {
			if (bundle.containsKey("showType")) {
				showType = bundle.getInt("showType");
			}

			ResUtils.clearResources();
			UserInfo userInfo = ElvaServiceController.getInstance().getUserInfo();
			if (userInfo != null) {
				// Empty values fall back: userId to the device id, serverId to -1 and userName to
				// anonymous. serverId and parseId are written back to the shared UserInfo right
				// away; the name and id are written only for showType 1 or 2.
				String userId = "";
				if (userInfo.getUserId() != null
						&& !userInfo.getUserId().equals("")) {
					userId = userInfo.getUserId();
				} else {
					userId = ElvaServiceController.getInstance().getDeviceInfo()
							.getDeviceId();
				}
				String serverId = "-1";
				if (userInfo.getServerId() != null
						&& !userInfo.getServerId().equals("")) {
					serverId = userInfo.getServerId();
				}
				String userName = "anonymous";
				if (userInfo.getUserName() != null
						&& !userInfo.getUserName().equals("")) {
					userName = userInfo.getUserName();
				}

				userInfo.setServerId(serverId);
				userInfo.setParseId("0");

				// Extras named userName or userId take precedence over the stored or fallback
				// values.
				if (1 == showType || 2 == showType) {
					if (bundle.containsKey("userName"))
						userInfo.setUserName(bundle.getString("userName"));
					else
						userInfo.setUserName(userName);

					if (bundle.containsKey("userId"))
						userInfo.setUserId(bundle.getString("userId"));
					else
						userInfo.setUserId(userId);

					// Only the id that matches the show type is read, so a sectionPublishId sent
					// with showType 1 is ignored.
					if (1 == showType) {
						if (bundle.containsKey("faqId"))
							faqId = bundle.getString("faqId");
					} else {
						if (bundle.containsKey("sectionPublishId"))
							sectionPublishId = bundle.getString("sectionPublishId");
					}

					if (bundle.containsKey("customData")) {
						customDataStr = bundle
								.getString("customData");
					}

					if (bundle.containsKey("showContactButtonFlag")) {
						showContactButtonFlag = bundle.getBoolean("showContactButtonFlag");
					}
					if (bundle.containsKey("showConversationFlag")) {
						showConversationFlag = bundle
								.getBoolean("showConversationFlag");
					}
					if (bundle.containsKey("directConversation")) {
						directConversation = bundle.getBoolean("directConversation");
					}

				}
			}
		}
	}

	/**
	 * requestWindowFeature must run before setContentView, or the platform throws; this method
	 * also registers the activity with ChatServiceActivity.
	 */
	private void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResUtils.getId(this, "layout", "ab__faq"));
		ChatServiceActivity.setFaqActivity(this);
		elvaDbData = new ElvaDbData();
	}

	/**
	 * Views are looked up by resource name at run time, so each named id must exist in the ab__faq
	 * layout for the later calls on these fields to work.
	 */
	private void initLayoutView() {
		listViewLayout = (RelativeLayout) findViewById(ResUtils.getId(this, "id",
				"ab__faq_list_container"));
		faqListView = (ListView) findViewById(ResUtils
				.getId(this, "id", "ab__faq_list"));
		tv_faq_conversation = (TextView) findViewById(ResUtils.getId(this, "id",
				"tv_faq_conversation"));
		tv_faq_title = (TextView) findViewById(ResUtils.getId(this, "id",
				"tv_faq_title"));
		et_faq_search = (EditText) findViewById(ResUtils.getId(this, "id",
				"et_faq_search"));
		iv_faq_search_clear = (ImageView) findViewById(ResUtils.getId(this, "id",
				"iv_faq_search_clear"));
		rl_faq_search = (RelativeLayout) findViewById(ResUtils.getId(this, "id",
				"rl_faq_search"));
	}

	private void initControlView() {
		if (showContactButtonFlag) {
			tv_faq_conversation.setVisibility(View.VISIBLE);
		} else {
			tv_faq_conversation.setVisibility(View.GONE);
		}

		// The game name is preferred; the host app name is used only when the game name is null,
		// so an empty game name is still shown.
		if (ElvaServiceController.getInstance().getManufacturerInfo().getGameName() != null) {
			tv_faq_title.setText(ElvaServiceController.getInstance().getManufacturerInfo().getGameName());
		} else {
			tv_faq_title.setText(ElvaServiceController.getInstance().getManufacturerInfo().getHostAppName());
		}

		// Each keystroke reruns the search, and clearing the text returns to the top-level list.
		et_faq_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				showSearchSectionList(et_faq_search.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}


	/**
	 * The search box is visible only on the top-level list; showType 2 without a section id falls
	 * through to that list.
	 */
	private void initShowMainView() {

		if (showType == 1) {
			rl_faq_search.setVisibility(View.GONE);
			showFaqByPublishId(faqId);
		} else if (showType == 2 && !TextUtils.isEmpty(sectionPublishId)) {
			rl_faq_search.setVisibility(View.GONE);
			showFaqList(sectionPublishId);
		} else {
			rl_faq_search.setVisibility(View.VISIBLE);
			this.showParentSectionList();
		}
	}

	private void showFaqByPublishId(final String publishId) {
		Faq faq = elvaDbData.getFaqByPublishId(publishId);
		this.showFaq(faq);
	}

	/**
	 * Records the id first, so the web fallback in showFaqList(Section) can build the section URL
	 * when the id is not found locally.
	 */
	public void showFaqList(String sectionPublishId) {
		this.sectionPublishId = sectionPublishId;
		Section section = elvaDbData.getSection(sectionPublishId);
		this.showFaqList(section);
	}

	/**
	 * Loads the top-level sections. If none are stored, it shows the FAQ home URL instead and
	 * leaves nextStage unchanged.
	 */
	private void showParentSectionList() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					showView(ViewType.SECTIONLIST);
					sectionList = elvaDbData.getAllSection();
					if (sectionList == null || sectionList.size() == 0) {
						String url = "";
						// mqttType 0 or -1 selects ABKCPMqtt to build URLs and any other value
						// selects NetMQTT; every URL fallback below makes the same choice.
						if (ABKCPMqttHelper.mqttType == 0
								|| ABKCPMqttHelper.mqttType == -1) {
							url = ABKCPMqtt.getFAQsUrl();
						} else {
							url = NetMQTT.getFAQsUrl();
						}

						displayWebViewDirect(url, "", 0);

						return;
					}
					refreshListView(ViewType.SECTIONLIST);
					nextStage = FAQStage.PRIMARY;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * A missing question or an empty body falls back to the single-answer URL built from the faqId
	 * field. Only an answer opened from a question list moves nextStage to FAQDETAIL, so back()
	 * can return to that list.
	 */
	private void showFaq(final Faq question) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					showView(ViewType.FAQDETAIL);

					if (question == null
							|| TextUtils.isEmpty(question.getBody())) {
						String url = "";
						if (ABKCPMqttHelper.mqttType == 0
								|| ABKCPMqttHelper.mqttType == -1) {
							url = ABKCPMqtt.getSingleFAQUrl(faqId);
						} else {
							url = NetMQTT.getSingleFAQUrl(faqId);
						}

						displayWebViewDirect(url, "", 0);

						return;
					}
					faqQuestion = question;

					ELvaChatServiceSdk.showURL(question.getBody(), null, faqId,
							"FromFaq", 0);
					if (nextStage == FAQStage.FAQMENU) {
						nextStage = FAQStage.FAQDETAIL;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * A null section shows the section web page for the sectionPublishId field. An empty question
	 * list switches the view but leaves the adapter and nextStage as they were.
	 */
	public void showFaqList(final Section section) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					rl_faq_search.setVisibility(View.GONE);
					if (section == null) {
						String url = "";
						if (ABKCPMqttHelper.mqttType == 0
								|| ABKCPMqttHelper.mqttType == -1) {
							url = ABKCPMqtt.getFAQSectionUrl(sectionPublishId);
						} else {

							url = NetMQTT.getFAQSectionUrl(sectionPublishId);
						}

						displayWebViewDirect(url, "", 0);
						return;
					}
					showView(ViewType.FAQLIST);
					faqList = elvaDbData.getFaqListBySectionId(section
							.getSectionId());
					if (faqList == null || faqList.size() == 0) {
						return;
					}
					refreshListView(ViewType.FAQLIST);
					nextStage = FAQStage.FAQMENU;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * FAQDETAIL hides the list container and every other type shows it; the visibility is set only
	 * when it differs.
	 */
	private void showView(ViewType viewType) {
		if (viewType == ViewType.FAQDETAIL) {
			if (listViewLayout.getVisibility() != View.GONE)
				listViewLayout.setVisibility(View.GONE);
		} else {
			if (listViewLayout.getVisibility() != View.VISIBLE)
				listViewLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * reqType 1 passes args through, and every other value passes empty args; each caller here
	 * passes 0.
	 */
	private void displayWebViewDirect(final String url, final String args,
									  final int reqType) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showView(ViewType.FAQDETAIL);
				if (1 == reqType) {
					ELvaChatServiceSdk.showURL(url, null, "", args, 1);
				} else {
					ELvaChatServiceSdk.showURL(url, null, "", "", 0);
				}
			}
		});
	}

	/**
	 * Each call builds a new adapter from the current list and scrolls back to the top.
	 */
	private void refreshListView(final ViewType viewType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (viewType == ViewType.SECTIONLIST) {
						faqListView.setAdapter(new FaqListNewAdapter(
								FAQActivity.this, sectionList));
					} else {

						faqListView.setAdapter(new FaqListNewAdapter(
								FAQActivity.this, faqList));
					}
					faqListView.setSelection(0);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Loads the children of the given section. An empty result falls back to the FAQ home URL, the
	 * same as the top-level list.
	 */
	public void showSubSectionList(final String section_Id) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					showView(ViewType.SECTIONLIST);
					sectionList = elvaDbData.getAllSubSections(section_Id);
					if (sectionList == null || sectionList.size() == 0) {
						String url = "";
						if (ABKCPMqttHelper.mqttType == 0
								|| ABKCPMqttHelper.mqttType == -1) {
							url = ABKCPMqtt.getFAQsUrl();
						} else {
							url = NetMQTT.getFAQsUrl();
						}

						displayWebViewDirect(url, "", 0);

						return;
					}
					refreshListView(ViewType.SECTIONLIST);
					nextStage = FAQStage.SECONDARY;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * With the contact button on, the answer opens in WebViewActivity along with the settings
	 * flags; otherwise its URL is shown directly. nextStage is not changed here.
	 */
	public void showFaq(String publishId) {
		if (this.showContactButtonFlag) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("showContactButtonFlag", true);
			intent.putExtra("openElvaFaq", true);
			intent.putExtra("showType", 1);
			if (ABKCPMqttHelper.mqttType == 0
					|| ABKCPMqttHelper.mqttType == -1) {
				intent.putExtra("url",
						ABKCPMqtt.getSingleFAQUrl(publishId));
			} else {
				intent.putExtra("url",
						NetMQTT.getSingleFAQUrl(publishId));
			}
			intent.putExtra("faqId", publishId);
			intent.putExtra("reqType", 0);
			if (showConversationFlag) {
				intent.putExtra("showConversationFlag", true);
			}
			if (directConversation) {
				intent.putExtra("directConversation", true);
			}
			startActivity(intent);
		} else {

			if (ABKCPMqttHelper.mqttType == 0
					|| ABKCPMqttHelper.mqttType == -1) {
				ELvaChatServiceSdk.showURL(ABKCPMqtt.getSingleFAQUrl(publishId),
						null, publishId, "", 0);
			} else {
				ELvaChatServiceSdk.showURL(NetMQTT.getSingleFAQUrl(publishId),
						null, publishId, "", 0);
			}

		}
	}


	/**
	 * Empty text is ignored here, whereas typing that empties the box goes back to the top list.
	 */
	public void onSearchClick(View v) {
		String msg = et_faq_search.getText().toString();
		if (!CommonUtils.isEmpty(msg)) {
			showSearchSectionList(msg);
		}
	}

	/**
	 * Sets the static FaqListView.text to the search term. The results are the getSearchFaqByMsg
	 * list followed by the getSearchFaqContentByMsg results ordered by byTimesOrderList, and
	 * removeDuplicate then drops repeats. With no results, the previous adapter and stage stay.
	 */
	public void showSearchSectionList(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (CommonUtils.isEmpty(msg)) {
						FaqListView.text = "";
						iv_faq_search_clear.setVisibility(View.GONE);
						showParentSectionList();
					} else {
						iv_faq_search_clear.setVisibility(View.VISIBLE);
						FaqListView.text = msg;
						showView(ViewType.FAQLIST);
						faqList = elvaDbData.getSearchFaqByMsg(msg);

						List<Faq> faqs = CommonUtils.byTimesOrderList(elvaDbData
								.getSearchFaqContentByMsg(msg));
						faqList.addAll(faqs);
						if (faqList != null && faqList.size() > 0) {
							faqList = CommonUtils.removeDuplicate(faqList);// Remove duplicates.
							refreshListView(ViewType.FAQLIST);
							nextStage = FAQStage.FAQMENU;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});



	}

	/**
	 * setText fires the TextWatcher, which already resets the search and reloads the top list
	 * before the lines below repeat those steps.
	 */
	public void onSearchClearClick(View v) {
		et_faq_search.setText("");
		FaqListView.text = "";
		iv_faq_search_clear.setVisibility(View.GONE);
		showParentSectionList();
	}


	/**
	 * directConversation opens the chat screen with show type 3; otherwise it uses 0.
	 */
	public void onConversationShowClick(View v) {
		if (directConversation) {
			goElva(3);
		} else {
			goElva(0);
		}
	}

	/**
	 * Uses the same fallbacks as initBundleData except that serverId defaults to 1 here rather
	 * than -1; the two flags are sent as the string 1 rather than as booleans.
	 */
	private void goElva(int showType) {
		Intent intent = new Intent(this, ChatMainActivity.class);
		String userId = ElvaServiceController.getInstance().getUserInfo().getUserId();
		if (CommonUtils.isEmpty(userId)) {
			userId = ElvaServiceController.getInstance().getDeviceInfo().getDeviceId();
		}

		String userName = ElvaServiceController.getInstance().getUserInfo().getUserName();
		if (CommonUtils.isEmpty(userName)) {
			userName = "anonymous";
		}
		String serverId = ElvaServiceController.getInstance().getUserInfo().getServerId();
		if (CommonUtils.isEmpty(serverId)) {
			serverId = Integer.toString(1);
		}
		intent.putExtra("showType", showType);
		intent.putExtra("userName", userName);
		intent.putExtra("userPic", "default_player_elva");
		intent.putExtra("userId", userId);
		intent.putExtra("serverId", serverId);
		intent.putExtra("parseId", "YOUR_PARSE_APP_ID");
		intent.putExtra("customData", customDataStr);

		intent.putExtra("openElvaFaq", true);
		if (showConversationFlag) {
			intent.putExtra("showConversationFlag", "1");
		}
		if (directConversation) {
			intent.putExtra("directConversation", "1");
		}

		startActivity(intent);
	}

	/**
	 * Closes the activity only when back() had no level to step up to.
	 */
	public void onBackArrowClick(View v) {
		if (!back()) {
			this.finish();
		}
	}

	/**
	 * Back is consumed while back() can step up; otherwise the default handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (back()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Steps up one level according to nextStage and returns true when it did, while false lets the
	 * caller close the activity. From an answer it shows the last question list again. From a
	 * question list it shows sectionList again and reads its first entry to choose PRIMARY or
	 * SECONDARY. From subsections it reloads the top list. Link launches also step from an answer
	 * to its section's list.
	 */
	private boolean back() {
		if (nextStage == FAQStage.FAQDETAIL && faqList.size() > 0) {

			// Display FAQ list
			showView(ViewType.FAQLIST);
			refreshListView(ViewType.FAQLIST);
			nextStage = FAQStage.FAQMENU;
			return true;
		} else if (nextStage == FAQStage.FAQMENU && sectionList.size() > 0) {
			FaqListView.text = "";
			rl_faq_search.setVisibility(View.VISIBLE);
			// FAQ display section
			Section section = sectionList.get(0);
			showView(ViewType.SECTIONLIST);
			refreshListView(ViewType.SECTIONLIST);


			if (section.getIsParentSection()) {
				nextStage = FAQStage.PRIMARY;
				return true;
			} else {
				nextStage = FAQStage.SECONDARY;
				return true;
			}
		} else if (nextStage == FAQStage.SECONDARY && sectionList.size() > 0) {

			// Running on the UI thread, the posted runnable executes at once, so sectionList
			// already holds the new top-level sections when its first entry is read.
			showParentSectionList();

			Section section = sectionList.get(0);

			if (!section.getIsParentSection()) {
				nextStage = FAQStage.PRIMARY;
				return false;
			} else {
				nextStage = FAQStage.PRIMARY;
				return true;
			}

		} else if (isAppIndexing) {

			// For a linked answer, leaving it opens its section's list, and from subsections it
			// returns to the top list.
			if (showType == 1 && !TextUtils.isEmpty(faqId)) {
				if (faqQuestion != null && (nextStage != FAQStage.PRIMARY)
						&& (nextStage != FAQStage.SECONDARY)) {
					/**
					 * When leaving the FAQ detail, display the FAQ list of its section.
					 */
					showFaqList(faqQuestion.getSectionId());
					return true;
				} else {
					if (nextStage == FAQStage.SECONDARY) {

						showParentSectionList();

						return true;
					}
				}
			} else if (showType == 2 && !TextUtils.isEmpty(sectionPublishId)) {
				if (nextStage == FAQStage.SECONDARY) {

					showParentSectionList();

					return true;
				}
			}
		}

		return false;
	}



}
