/*
 * A chat message view lets the user rate a conversation with a star bar. It can also show up to
 * ten toggleable reasons, a free-text box and a submit button, all filled from the evaluation info
 * held by ElvaServiceController. init finds the layout's views, attaches this class as the click
 * handler for every reason toggle, and fills one toggle per detail in list order. process then
 * either shows an earlier rating read-only or attaches an EvaluationListener that takes new input.
 * Toggling a reason adds or removes its entry in feedbackMap, which decides whether submit is
 * enabled. On submit, the stars, the map as JSON and the typed text go to whichever chat activity
 * or fragment ChatServiceActivity currently returns.
 */
package com.miraro.chatbot.view.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.model.ChatMsg;
import com.miraro.chatbot.model.EvaluationInfo;
import com.miraro.chatbot.model.EvaluationInfo.EvaluationDetail;
import com.miraro.chatbot.utils.ABMobileUtil;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.ResUtils;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener itself so all ten reason toggles share one handler, which tells them
 * apart by resolved view id.
 */
public class EvaluationView extends AbstractMsgView implements View.OnClickListener {
	/**
	 * Shared evaluation config fetched in init; when it is null, both init and process return
	 * early, so no view field below is ever touched.
	 */
	private EvaluationInfo evaluationInfo;
	private TextView intro, hatedTv, lovedTv;
	private RatingBar ratingBar;
	private ImageButton submitBtn, rateBtn;
	
	private LinearLayout ll_evaluation_feedback;
	private CheckedTextView ctv_evaluation_suggest_one, ctv_evaluation_suggest_two, ctv_evaluation_suggest_three, ctv_evaluation_suggest_four, ctv_evaluation_suggest_five,
							ctv_evaluation_suggest_six, ctv_evaluation_suggest_seven, ctv_evaluation_suggest_eight, ctv_evaluation_suggest_nine, ctv_evaluation_suggest_ten;
	/**
	 * Reason entries in display order, where position i fills toggle i+1. Replaced in init by
	 * evaluationInfo.getDetails(), which may be null.
	 */
	private List<EvaluationDetail> details = new ArrayList<EvaluationDetail>();
	private EditText et_evaluation_suggest;

	/**
	 * Server id of the detail shown in each toggle, captured when the toggle is filled. A click
	 * rebuilds an EvaluationDetail from this id plus the toggle's current text. Toggles that are
	 * never filled keep 0.
	 */
	private int feedback_id_one, feedback_id_two, feedback_id_three, feedback_id_four, feedback_id_five,
					feedback_id_six, feedback_id_seven, feedback_id_eight, feedback_id_nine, feedback_id_ten;
	
	/**
	 * Selected reasons keyed by the toggle's resource name, so clicking the same toggle again
	 * removes its entry instead of adding a duplicate. The map's size drives whether submit is
	 * enabled, and its values are what gets sent.
	 */
	private HashMap<String, EvaluationDetail> feedbackMap = new HashMap<String, EvaluationDetail>();
	
	/**
	 * Passes the layout name ab__evaluation to AbstractMsgView; every lookup below searches the
	 * inherited layout field with the inherited context.
	 */
	public EvaluationView(Context context, ChatMsg msg) {
		super(context, msg, "ab__evaluation");
	}

	@Override
	protected void init() {
		// Read each time the view is built, so the texts reflect the controller's info at that
		// moment.
		evaluationInfo = ElvaServiceController.getInstance().getEvaluationInfo();
		// Returning here leaves every view field null; process repeats this check before using any
		// of them.
		if(evaluationInfo == null) {return;}
		details = evaluationInfo.getDetails();
		// Order matters: views must be found before listeners are attached and texts are set on
		// them.
		initLayoutView();
		initControlView();
		initShowNeedFeedbackText();
	}

	private void initLayoutView() {
		// Ids are resolved by resource name through ResUtils, so each name must match the layout
		// exactly or findViewById yields null.
		intro = (TextView) layout.findViewById(ResUtils.getId(context, "id", "tv_evaluation"));
		hatedTv = (TextView) layout.findViewById(ResUtils.getId(context, "id", "tv_evaluation_hated"));
		lovedTv = (TextView) layout.findViewById(ResUtils.getId(context, "id", "tv_evaluation_loved"));
		ratingBar = (RatingBar) layout.findViewById(ResUtils.getId(context, "id", "ratingBar1"));
		submitBtn = (ImageButton) layout.findViewById(ResUtils.getId(context, "id", "rl_btn_evaluation"));
		rateBtn = (ImageButton) layout.findViewById(ResUtils.getId(context, "id", "rl_btn_store_review"));
		ll_evaluation_feedback = (LinearLayout) layout.findViewById(ResUtils.getId(context, "id", "ll_evaluation_feedback"));
		ctv_evaluation_suggest_one = (CheckedTextView) layout.findViewById(ResUtils.getId(context, "id", "ctv_evaluation_suggest_one"));
		ctv_evaluation_suggest_two = (CheckedTextView) layout.findViewById(ResUtils.getId(context, "id", "ctv_evaluation_suggest_two"));
		ctv_evaluation_suggest_three = (CheckedTextView) layout.findViewById(ResUtils.getId(context, "id", "ctv_evaluation_suggest_three"));
		ctv_evaluation_suggest_four = (CheckedTextView) layout.findViewById(ResUtils.getId(context, "id", "ctv_evaluation_suggest_four"));
		ctv_evaluation_suggest_five = (CheckedTextView) layout.findViewById(ResUtils.getId(context, "id", "ctv_evaluation_suggest_five"));
		ctv_evaluation_suggest_six = (CheckedTextView) layout.findViewById(ResUtils.getId(context, "id", "ctv_evaluation_suggest_six"));
		ctv_evaluation_suggest_seven = (CheckedTextView) layout.findViewById(ResUtils.getId(context, "id", "ctv_evaluation_suggest_seven"));
		ctv_evaluation_suggest_eight = (CheckedTextView) layout.findViewById(ResUtils.getId(context, "id", "ctv_evaluation_suggest_eight"));
		ctv_evaluation_suggest_nine = (CheckedTextView) layout.findViewById(ResUtils.getId(context, "id", "ctv_evaluation_suggest_nine"));
		ctv_evaluation_suggest_ten = (CheckedTextView) layout.findViewById(ResUtils.getId(context, "id", "ctv_evaluation_suggest_ten"));
		et_evaluation_suggest = (EditText) layout.findViewById(ResUtils.getId(context, "id", "et_evaluation_suggest"));
	}
	
	private void initControlView() {
		// Every toggle gets the listener, but a hidden view receives no clicks, so in practice
		// only toggles made visible from details can change feedbackMap.
		ctv_evaluation_suggest_one.setOnClickListener(this);
		ctv_evaluation_suggest_two.setOnClickListener(this);
		ctv_evaluation_suggest_three.setOnClickListener(this);
		ctv_evaluation_suggest_four.setOnClickListener(this);
		ctv_evaluation_suggest_five.setOnClickListener(this);
		ctv_evaluation_suggest_six.setOnClickListener(this);
		ctv_evaluation_suggest_seven.setOnClickListener(this);
		ctv_evaluation_suggest_eight.setOnClickListener(this);
		ctv_evaluation_suggest_nine.setOnClickListener(this);
		ctv_evaluation_suggest_ten.setOnClickListener(this);
	}
	
	private void initShowNeedFeedbackText() {
		// Header, low-end and high-end labels come straight from the shared info.
		intro.setText(evaluationInfo.getTip());
		hatedTv.setText(evaluationInfo.getDisLike());
		lovedTv.setText(evaluationInfo.getLike());
		// A null or empty details list leaves every toggle exactly as the layout defines it.
		if(details != null && details.size() > 0) {
			showNeedFeedbackText(details.size());
		}
	}
	
	/**
	 * Picks a filler by exact count. For example, 3 details run showNeedFeedbackTextThree and fill
	 * toggles one to three. Counts above ten match no case, so no toggle is filled.
	 */
	private void showNeedFeedbackText(int size) {
		switch(size) {
		case 1:
			showNeedFeedbackTextOne();
			break;
		case 2:
			showNeedFeedbackTextTwo();
			break;
		case 3:
			showNeedFeedbackTextThree();
			break;
		case 4:
			showNeedFeedbackTextFour();
			break;
		case 5:
			showNeedFeedbackTextFive();
			break;
		case 6:
			showNeedFeedbackTextSix();
			break;
		case 7:
			showNeedFeedbackTextSeven();
			break;
		case 8:
			showNeedFeedbackTextEight();
			break;
		case 9:
			showNeedFeedbackTextNine();
			break;
		case 10:
			showNeedFeedbackTextTen();
			break;
		}
	}
	
	/**
	 * With one detail, the loop runs once and fills toggle one. The larger fillers below map index
	 * i to toggle i+1 the same way.
	 */
	private void showNeedFeedbackTextOne() {
		if(details != null && details.size() > 0) {
			for(int i=0; i<details.size(); i++) {
				setShowEvaluationTextOne(details.get(i));
			}
		}
	}
	
	/**
	 * The switch covers exactly the indices 0 to size-1 for the size already matched, so every
	 * detail lands on its own toggle.
	 */
	private void showNeedFeedbackTextTwo() {
		if(details != null && details.size() > 0) {
			for(int i=0; i<details.size(); i++) {
				EvaluationDetail detail = details.get(i);
				switch(i) {
				case 0:
					setShowEvaluationTextOne(detail);
					break;
				case 1:
					setShowEvaluationTextTwo(detail);
					break;
				}
			}
		}
	}
	
	private void showNeedFeedbackTextThree() {
		if(details != null && details.size() > 0) {
			for(int i=0; i<details.size(); i++) {
				EvaluationDetail detail = details.get(i);
				switch(i) {
				case 0:
					setShowEvaluationTextOne(detail);
					break;
				case 1:
					setShowEvaluationTextTwo(detail);
					break;
				case 2:
					setShowEvaluationTextThree(detail);
					break;
				}
			}
		}
	}
	
	private void showNeedFeedbackTextFour() {
		if(details != null && details.size() > 0) {
			for(int i=0; i<details.size(); i++) {
				EvaluationDetail detail = details.get(i);
				switch(i) {
				case 0:
					setShowEvaluationTextOne(detail);
					break;
				case 1:
					setShowEvaluationTextTwo(detail);
					break;
				case 2:
					setShowEvaluationTextThree(detail);
					break;
				case 3:
					setShowEvaluationTextFour(detail);
					break;
				}
			}
		}
	}
	
	private void showNeedFeedbackTextFive() {
		if(details != null && details.size() > 0) {
			for(int i=0; i<details.size(); i++) {
				EvaluationDetail detail = details.get(i);
				switch(i) {
				case 0:
					setShowEvaluationTextOne(detail);
					break;
				case 1:
					setShowEvaluationTextTwo(detail);
					break;
				case 2:
					setShowEvaluationTextThree(detail);
					break;
				case 3:
					setShowEvaluationTextFour(detail);
					break;
				case 4:
					setShowEvaluationTextFive(detail);
					break;
				}
			}
		}
	}
	
	private void showNeedFeedbackTextSix() {
		if(details != null && details.size() > 0) {
			for(int i=0; i<details.size(); i++) {
				EvaluationDetail detail = details.get(i);
				switch(i) {
				case 0:
					setShowEvaluationTextOne(detail);
					break;
				case 1:
					setShowEvaluationTextTwo(detail);
					break;
				case 2:
					setShowEvaluationTextThree(detail);
					break;
				case 3:
					setShowEvaluationTextFour(detail);
					break;
				case 4:
					setShowEvaluationTextFive(detail);
					break;
				case 5:
					setShowEvaluationTextSix(detail);
					break;
				}
			}
		}
	}
	
	private void showNeedFeedbackTextSeven() {
		if(details != null && details.size() > 0) {
			for(int i=0; i<details.size(); i++) {
				EvaluationDetail detail = details.get(i);
				switch(i) {
				case 0:
					setShowEvaluationTextOne(detail);
					break;
				case 1:
					setShowEvaluationTextTwo(detail);
					break;
				case 2:
					setShowEvaluationTextThree(detail);
					break;
				case 3:
					setShowEvaluationTextFour(detail);
					break;
				case 4:
					setShowEvaluationTextFive(detail);
					break;
				case 5:
					setShowEvaluationTextSix(detail);
					break;
				case 6:
					setShowEvaluationTextSeven(detail);
					break;
				}
			}
		}
	}
	
	private void showNeedFeedbackTextEight() {
		if(details != null && details.size() > 0) {
			for(int i=0; i<details.size(); i++) {
				EvaluationDetail detail = details.get(i);
				switch(i) {
				case 0:
					setShowEvaluationTextOne(detail);
					break;
				case 1:
					setShowEvaluationTextTwo(detail);
					break;
				case 2:
					setShowEvaluationTextThree(detail);
					break;
				case 3:
					setShowEvaluationTextFour(detail);
					break;
				case 4:
					setShowEvaluationTextFive(detail);
					break;
				case 5:
					setShowEvaluationTextSix(detail);
					break;
				case 6:
					setShowEvaluationTextSeven(detail);
					break;
				case 7:
					setShowEvaluationTextEight(detail);
					break;
				}
			}
		}
	}
	
	private void showNeedFeedbackTextNine() {
		if(details != null && details.size() > 0) {
			for(int i=0; i<details.size(); i++) {
				EvaluationDetail detail = details.get(i);
				switch(i) {
				case 0:
					setShowEvaluationTextOne(detail);
					break;
				case 1:
					setShowEvaluationTextTwo(detail);
					break;
				case 2:
					setShowEvaluationTextThree(detail);
					break;
				case 3:
					setShowEvaluationTextFour(detail);
					break;
				case 4:
					setShowEvaluationTextFive(detail);
					break;
				case 5:
					setShowEvaluationTextSix(detail);
					break;
				case 6:
					setShowEvaluationTextSeven(detail);
					break;
				case 7:
					setShowEvaluationTextEight(detail);
					break;
				case 8:
					setShowEvaluationTextNine(detail);
					break;
				}
			}
		}
	}
	
	/**
	 * Ten details use all ten toggles; indices 0 to 9 map one-to-one onto toggles one to ten.
	 */
	private void showNeedFeedbackTextTen() {
		if(details != null && details.size() > 0) {
			for(int i=0; i<details.size(); i++) {
				EvaluationDetail detail = details.get(i);
				switch(i) {
				case 0:
					setShowEvaluationTextOne(detail);
					break;
				case 1:
					setShowEvaluationTextTwo(detail);
					break;
				case 2:
					setShowEvaluationTextThree(detail);
					break;
				case 3:
					setShowEvaluationTextFour(detail);
					break;
				case 4:
					setShowEvaluationTextFive(detail);
					break;
				case 5:
					setShowEvaluationTextSix(detail);
					break;
				case 6:
					setShowEvaluationTextSeven(detail);
					break;
				case 7:
					setShowEvaluationTextEight(detail);
					break;
				case 8:
					setShowEvaluationTextNine(detail);
					break;
				case 9:
					setShowEvaluationTextTen(detail);
					break;
				}
			}
		}
	}
	
	/**
	 * Records the detail's id, shows the toggle and sets its text. That text is read back on click
	 * and becomes the message stored in feedbackMap.
	 */
	private void setShowEvaluationTextOne(EvaluationDetail detail) {
		feedback_id_one = detail.getId();
		ctv_evaluation_suggest_one.setVisibility(View.VISIBLE);
		ctv_evaluation_suggest_one.setText(detail.getMsg());
	}
	
	private void setShowEvaluationTextTwo(EvaluationDetail detail) {
		feedback_id_two = detail.getId();
		ctv_evaluation_suggest_two.setVisibility(View.VISIBLE);
		ctv_evaluation_suggest_two.setText(detail.getMsg());
	}
	
	private void setShowEvaluationTextThree(EvaluationDetail detail) {
		feedback_id_three = detail.getId();
		ctv_evaluation_suggest_three.setVisibility(View.VISIBLE);
		ctv_evaluation_suggest_three.setText(detail.getMsg());
	}
	
	private void setShowEvaluationTextFour(EvaluationDetail detail) {
		feedback_id_four = detail.getId();
		ctv_evaluation_suggest_four.setVisibility(View.VISIBLE);
		ctv_evaluation_suggest_four.setText(detail.getMsg());
	}
	
	private void setShowEvaluationTextFive(EvaluationDetail detail) {
		feedback_id_five = detail.getId();
		ctv_evaluation_suggest_five.setVisibility(View.VISIBLE);
		ctv_evaluation_suggest_five.setText(detail.getMsg());
	}
	
	private void setShowEvaluationTextSix(EvaluationDetail detail) {
		feedback_id_six = detail.getId();
		ctv_evaluation_suggest_six.setVisibility(View.VISIBLE);
		ctv_evaluation_suggest_six.setText(detail.getMsg());
	}
	
	private void setShowEvaluationTextSeven(EvaluationDetail detail) {
		feedback_id_seven = detail.getId();
		ctv_evaluation_suggest_seven.setVisibility(View.VISIBLE);
		ctv_evaluation_suggest_seven.setText(detail.getMsg());
	}
	
	private void setShowEvaluationTextEight(EvaluationDetail detail) {
		feedback_id_eight = detail.getId();
		ctv_evaluation_suggest_eight.setVisibility(View.VISIBLE);
		ctv_evaluation_suggest_eight.setText(detail.getMsg());
	}
	
	private void setShowEvaluationTextNine(EvaluationDetail detail) {
		feedback_id_nine = detail.getId();
		ctv_evaluation_suggest_nine.setVisibility(View.VISIBLE);
		ctv_evaluation_suggest_nine.setText(detail.getMsg());
	}
	
	private void setShowEvaluationTextTen(EvaluationDetail detail) {
		feedback_id_ten = detail.getId();
		ctv_evaluation_suggest_ten.setVisibility(View.VISIBLE);
		ctv_evaluation_suggest_ten.setText(detail.getMsg());
	}
	
	/**
	 * A positive star index on the message means it was already rated, so the bar becomes
	 * read-only with the saved stars. Otherwise a fresh listener takes input and the chat's bottom
	 * input area is switched off until submit.
	 */
	@Override
	protected void process() {
		if(evaluationInfo == null) {return;}
		if(msg.getStarIndex() > 0){
			ratingBar.setIsIndicator(true);
			// Hidden on the rated path; the store-review block below can show it again.
			rateBtn.setVisibility(View.GONE);
			ratingBar.setRating(msg.getStarIndex());
			// A choose id of 0 is what EvaluationListener.onClick stores when no reason was
			// selected, so the empty reason panel is hidden. Otherwise the panel keeps its layout
			// visibility.
			if(msg.getChooseId() == 0){
				ll_evaluation_feedback.setVisibility(View.GONE);
			}
		}else {
			// Hidden first, but the listener constructor on the next line runs setStar, which may
			// show the panel again for low default ratings.
			ll_evaluation_feedback.setVisibility(View.GONE);
			// One listener instance serves both the submit button and the rating bar, so both
			// share its current star value.
			EvaluationListener evaluationListener = new EvaluationListener();
			submitBtn.setOnClickListener(evaluationListener);
			ratingBar.setOnRatingBarChangeListener(evaluationListener);
			// Activity and fragment hosts are each checked, since either, both or neither may be
			// registered.
			ChatMainActivity activity = ChatServiceActivity.getChatActivity();
			if(activity != null){
				activity.setBottomArena(false);
			}
			ChatMainFragment fragment = ChatServiceActivity.getChatFragment();
			if(fragment !=null){
				fragment.setBottomArena(false);
			}
		}

		// When comment status is 2 and the feedback flag is 1, the reason panel and submit button
		// give way to the feedback text stored on the message.
		if (msg.getCommentStatus() == 2 && 1 == msg.getFeedbackFlag()) {
			ll_evaluation_feedback.setVisibility(View.GONE);
			RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(ResUtils.getId(context, "id", "ab__msg_critic_result2"));
			TextView textView= (TextView) layout.findViewById(ResUtils.getId(context, "id", "ab__critic_result2"));
			relativeLayout.setVisibility(View.VISIBLE);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(14);
			textView.setText(msg.getFeedbackStr());
			submitBtn.setVisibility(View.GONE);
			// Only a star index above 4, and only when the controller reports a store review is
			// wanted, shows the review text and brings back the rate button hidden earlier.
			if (msg.getStarIndex() > 4 && ElvaServiceController.getInstance().isStoreReviewNeed()) {
				RelativeLayout relativeLayout1 = (RelativeLayout) layout.findViewById(ResUtils.getId(context, "id", "ab__msg_store_review"));
				TextView textView1 = (TextView) layout.findViewById(ResUtils.getId(context, "id", "ab__store_review"));
				relativeLayout1.setVisibility(View.VISIBLE);
				textView1.setTextColor(Color.BLACK);
				textView1.setTextSize(14);
				textView1.setText(msg.getStoreRateStr());
				rateBtn.setVisibility(View.VISIBLE);
				StoreReviewListener storeReviewListener = new StoreReviewListener();
				rateBtn.setOnClickListener(storeReviewListener);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// Matches the clicked id against each toggle's resolved id. Whatever matched, the submit
		// state is then recomputed from feedbackMap.
		int id = view.getId();
		if (id == ResUtils.getId(context,"id", "ctv_evaluation_suggest_one")) {
			setClickTextOne();
		} else if (id == ResUtils.getId(context,"id", "ctv_evaluation_suggest_two")) {
			setClickTextTwo();
		} else if (id == ResUtils.getId(context,"id", "ctv_evaluation_suggest_three")) {
			setClickTextThree();
		} else if (id == ResUtils.getId(context,"id", "ctv_evaluation_suggest_four")) {
			setClickTextFour();
		} else if (id == ResUtils.getId(context,"id", "ctv_evaluation_suggest_five")) {
			setClickTextFive();
		} else if (id == ResUtils.getId(context,"id", "ctv_evaluation_suggest_six")) {
			setClickTextSix();
		} else if (id == ResUtils.getId(context,"id", "ctv_evaluation_suggest_seven")) {
			setClickTextSeven();
		} else if (id == ResUtils.getId(context,"id", "ctv_evaluation_suggest_eight")) {
			setClickTextEight();
		} else if (id == ResUtils.getId(context,"id", "ctv_evaluation_suggest_nine")) {
			setClickTextNine();
		} else if (id == ResUtils.getId(context,"id", "ctv_evaluation_suggest_ten")) {
			setClickTextTen();
		}
		refreshSubmitBtnStatus();
	}
	
	/**
	 * Flips the toggle. An unchecked toggle becomes checked and red, and a new detail built from
	 * the stored id and current text goes into the map. A checked toggle turns black again and its
	 * entry is removed, so the check state and the map always change together.
	 */
	private void setClickTextOne() {
		boolean isChecked = ctv_evaluation_suggest_one.isChecked();
		String suggestMsg = ctv_evaluation_suggest_one.getText().toString();
		if(!isChecked) {
			ctv_evaluation_suggest_one.setChecked(true);
			ctv_evaluation_suggest_one.setTextColor(Color.RED);
			ctv_evaluation_suggest_one.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_red_shape"));
			EvaluationDetail detail = new EvaluationDetail();
			detail.setId(feedback_id_one);
			detail.setMsg(suggestMsg);
			feedbackMap.put("ctv_evaluation_suggest_one", detail);
		} else {
			ctv_evaluation_suggest_one.setChecked(false);
			ctv_evaluation_suggest_one.setTextColor(Color.BLACK);
			ctv_evaluation_suggest_one.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_black_shape"));
			feedbackMap.remove("ctv_evaluation_suggest_one");
		}
	}
	
	/**
	 * Same flip for toggle two; the map key must match the one used in the removal branch.
	 */
	private void setClickTextTwo() {
		boolean isChecked = ctv_evaluation_suggest_two.isChecked();
		String suggestMsg = ctv_evaluation_suggest_two.getText().toString();
		if(!isChecked) {
			ctv_evaluation_suggest_two.setChecked(true);
			ctv_evaluation_suggest_two.setTextColor(Color.RED);
			ctv_evaluation_suggest_two.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_red_shape"));
			EvaluationDetail detail = new EvaluationDetail();
			detail.setId(feedback_id_two);
			detail.setMsg(suggestMsg);
			feedbackMap.put("ctv_evaluation_suggest_two", detail);
		} else {
			ctv_evaluation_suggest_two.setChecked(false);
			ctv_evaluation_suggest_two.setTextColor(Color.BLACK);
			ctv_evaluation_suggest_two.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_black_shape"));
			feedbackMap.remove("ctv_evaluation_suggest_two");
		}
	}
	
	private void setClickTextThree() {
		boolean isChecked = ctv_evaluation_suggest_three.isChecked();
		String suggestMsg = ctv_evaluation_suggest_three.getText().toString();
		if(!isChecked) {
			ctv_evaluation_suggest_three.setChecked(true);
			ctv_evaluation_suggest_three.setTextColor(Color.RED);
			ctv_evaluation_suggest_three.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_red_shape"));
			EvaluationDetail detail = new EvaluationDetail();
			detail.setId(feedback_id_three);
			detail.setMsg(suggestMsg);
			feedbackMap.put("ctv_evaluation_suggest_three", detail);
		} else {
			ctv_evaluation_suggest_three.setChecked(false);
			ctv_evaluation_suggest_three.setTextColor(Color.BLACK);
			ctv_evaluation_suggest_three.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_black_shape"));
			feedbackMap.remove("ctv_evaluation_suggest_three");
		}
	}
	
	private void setClickTextFour() {
		boolean isChecked = ctv_evaluation_suggest_four.isChecked();
		String suggestMsg = ctv_evaluation_suggest_four.getText().toString();
		if(!isChecked) {
			ctv_evaluation_suggest_four.setChecked(true);
			ctv_evaluation_suggest_four.setTextColor(Color.RED);
			ctv_evaluation_suggest_four.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_red_shape"));
			EvaluationDetail detail = new EvaluationDetail();
			detail.setId(feedback_id_four);
			detail.setMsg(suggestMsg);
			feedbackMap.put("ctv_evaluation_suggest_four", detail);
		} else {
			ctv_evaluation_suggest_four.setChecked(false);
			ctv_evaluation_suggest_four.setTextColor(Color.BLACK);
			ctv_evaluation_suggest_four.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_black_shape"));
			feedbackMap.remove("ctv_evaluation_suggest_four");
		}
	}
	
	private void setClickTextFive() {
		boolean isChecked = ctv_evaluation_suggest_five.isChecked();
		String suggestMsg = ctv_evaluation_suggest_five.getText().toString();
		if(!isChecked) {
			ctv_evaluation_suggest_five.setChecked(true);
			ctv_evaluation_suggest_five.setTextColor(Color.RED);
			ctv_evaluation_suggest_five.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_red_shape"));
			EvaluationDetail detail = new EvaluationDetail();
			detail.setId(feedback_id_five);
			detail.setMsg(suggestMsg);
			feedbackMap.put("ctv_evaluation_suggest_five", detail);
		} else {
			ctv_evaluation_suggest_five.setChecked(false);
			ctv_evaluation_suggest_five.setTextColor(Color.BLACK);
			ctv_evaluation_suggest_five.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_black_shape"));
			feedbackMap.remove("ctv_evaluation_suggest_five");
		}
	}
	
	private void setClickTextSix() {
		boolean isChecked = ctv_evaluation_suggest_six.isChecked();
		String suggestMsg = ctv_evaluation_suggest_six.getText().toString();
		if(!isChecked) {
			ctv_evaluation_suggest_six.setChecked(true);
			ctv_evaluation_suggest_six.setTextColor(Color.RED);
			ctv_evaluation_suggest_six.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_red_shape"));
			EvaluationDetail detail = new EvaluationDetail();
			detail.setId(feedback_id_six);
			detail.setMsg(suggestMsg);
			feedbackMap.put("ctv_evaluation_suggest_six", detail);
		} else {
			ctv_evaluation_suggest_six.setChecked(false);
			ctv_evaluation_suggest_six.setTextColor(Color.BLACK);
			ctv_evaluation_suggest_six.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_black_shape"));
			feedbackMap.remove("ctv_evaluation_suggest_six");
		}
	}
	
	private void setClickTextSeven() {
		boolean isChecked = ctv_evaluation_suggest_seven.isChecked();
		String suggestMsg = ctv_evaluation_suggest_seven.getText().toString();
		if(!isChecked) {
			ctv_evaluation_suggest_seven.setChecked(true);
			ctv_evaluation_suggest_seven.setTextColor(Color.RED);
			ctv_evaluation_suggest_seven.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_red_shape"));
			EvaluationDetail detail = new EvaluationDetail();
			detail.setId(feedback_id_seven);
			detail.setMsg(suggestMsg);
			feedbackMap.put("ctv_evaluation_suggest_seven", detail);
		} else {
			ctv_evaluation_suggest_seven.setChecked(false);
			ctv_evaluation_suggest_seven.setTextColor(Color.BLACK);
			ctv_evaluation_suggest_seven.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_black_shape"));
			feedbackMap.remove("ctv_evaluation_suggest_seven");
		}
	}
	
	private void setClickTextEight() {
		boolean isChecked = ctv_evaluation_suggest_eight.isChecked();
		String suggestMsg = ctv_evaluation_suggest_eight.getText().toString();
		if(!isChecked) {
			ctv_evaluation_suggest_eight.setChecked(true);
			ctv_evaluation_suggest_eight.setTextColor(Color.RED);
			ctv_evaluation_suggest_eight.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_red_shape"));
			EvaluationDetail detail = new EvaluationDetail();
			detail.setId(feedback_id_eight);
			detail.setMsg(suggestMsg);
			feedbackMap.put("ctv_evaluation_suggest_eight", detail);
		} else {
			ctv_evaluation_suggest_eight.setChecked(false);
			ctv_evaluation_suggest_eight.setTextColor(Color.BLACK);
			ctv_evaluation_suggest_eight.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_black_shape"));
			feedbackMap.remove("ctv_evaluation_suggest_eight");
		}
	}
	
	private void setClickTextNine() {
		boolean isChecked = ctv_evaluation_suggest_nine.isChecked();
		String suggestMsg = ctv_evaluation_suggest_nine.getText().toString();
		if(!isChecked) {
			ctv_evaluation_suggest_nine.setChecked(true);
			ctv_evaluation_suggest_nine.setTextColor(Color.RED);
			ctv_evaluation_suggest_nine.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_red_shape"));
			EvaluationDetail detail = new EvaluationDetail();
			detail.setId(feedback_id_nine);
			detail.setMsg(suggestMsg);
			feedbackMap.put("ctv_evaluation_suggest_nine", detail);
		} else {
			ctv_evaluation_suggest_nine.setChecked(false);
			ctv_evaluation_suggest_nine.setTextColor(Color.BLACK);
			ctv_evaluation_suggest_nine.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_black_shape"));
			feedbackMap.remove("ctv_evaluation_suggest_nine");
		}
	}
	
	private void setClickTextTen() {
		boolean isChecked = ctv_evaluation_suggest_ten.isChecked();
		String suggestMsg = ctv_evaluation_suggest_ten.getText().toString();
		if(!isChecked) {
			ctv_evaluation_suggest_ten.setChecked(true);
			ctv_evaluation_suggest_ten.setTextColor(Color.RED);
			ctv_evaluation_suggest_ten.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_red_shape"));
			EvaluationDetail detail = new EvaluationDetail();
			detail.setId(feedback_id_ten);
			detail.setMsg(suggestMsg);
			feedbackMap.put("ctv_evaluation_suggest_ten", detail);
		} else {
			ctv_evaluation_suggest_ten.setChecked(false);
			ctv_evaluation_suggest_ten.setTextColor(Color.BLACK);
			ctv_evaluation_suggest_ten.setBackgroundResource(ResUtils.getId(context, "drawable", "ab_btn_black_shape"));
			feedbackMap.remove("ctv_evaluation_suggest_ten");
		}
	}
	
	/**
	 * Example: selecting reasons one and three gives size 2, so submit is enabled. Deselecting
	 * both gives size 0, so submit is disabled.
	 */
	private void refreshSubmitBtnStatus() {
		if(feedbackMap.size() > 0) {
			setClickableSubmitBtn();
		} else {
			setDisClickableSubmitBtn();
		}
	}
	
	private void setClickableSubmitBtn() {
		submitBtn.setEnabled(true);
		// Alpha 255 is fully opaque; the disabled state below dims the background to 80 of 255.
		submitBtn.getBackground().setAlpha(255);
	}
	
	private void setDisClickableSubmitBtn() {
		submitBtn.setEnabled(false);
		submitBtn.getBackground().setAlpha(80);
	}

	/**
	 * Hides the rate button before triggering, so the button offers a single review request per
	 * view. The request goes to the registered activity and also to the fragment's host activity,
	 * so it fires twice if both are present.
	 */
	class StoreReviewListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			rateBtn.setVisibility(View.GONE);
			if (ChatServiceActivity.getChatActivity() != null) {
				ABMobileUtil.triggerStoreReview(ChatServiceActivity.getChatActivity());
			}
			if (ChatServiceActivity.getChatFragment() != null) {
				FragmentActivity activity = ChatServiceActivity.getChatFragment().getActivity();
				if (activity != null) {
					ABMobileUtil.triggerStoreReview(activity);
				}
			}
		}
	}
	
	/**
	 * Holds the current star count and the chosen reason id between rating changes and the submit
	 * click.
	 */
	class EvaluationListener implements RatingBar.OnRatingBarChangeListener, View.OnClickListener{
		private int chooseId;
		private int star;
		
		public EvaluationListener() {
			// A controller default below 1 falls back to 5. For example, 0 gives 5 stars, while 3
			// keeps 3.
			int evalStar = ElvaServiceController.getInstance().evaluateStar;
			if(evalStar < 1){
				this.star = 5;
			}else{
				this.star = evalStar;
			}
			// process attaches this listener to the bar only after construction, so this setRating
			// does not reach onRatingChanged. setStar is therefore called directly to set up the
			// panel and button.
			ratingBar.setRating(this.star);
			setStar();
		}

		@Override
		public void onClick(View view) {
			// Takes the id of the first non-null value in HashMap iteration order. That order is
			// not selection order, so with several reasons picked, which id becomes chooseId is
			// not tied to click order.
			for (EvaluationDetail detail : feedbackMap.values()) {
				if (detail != null) {
					chooseId = detail.getId();
					break;
				}
			}
			// Locks the bar and records stars and choice on the message, so a later process call
			// takes the already-rated branch.
			ratingBar.setIsIndicator(true);
			msg.setStarIndex(star);
			msg.setChooseId(chooseId);
			if(ChatServiceActivity.getChatActivity() != null){
				// The map is serialised to JSON per host. The bottom input area that process
				// disabled is restored for each host that is present.
				ChatServiceActivity.getChatActivity().sendEvaluation(star, CommonUtils.map2JsonArray(feedbackMap),et_evaluation_suggest.getText().toString());
				ChatServiceActivity.getChatActivity().setBottomArena(true);
			}
			if(ChatServiceActivity.getChatFragment() != null){
				ChatServiceActivity.getChatFragment().sendEvaluation(star, CommonUtils.map2JsonArray(feedbackMap),et_evaluation_suggest.getText().toString());
				ChatServiceActivity.getChatFragment().setBottomArena(true);
			}
		}

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// The cast truncates, so 3.5 becomes 3; a rating of 0 reaches the reset branch in
			// setStar.
			this.star = (int) rating;
			setStar();
		}

		/**
		 * At or below detailStar, the reason panel shows and submit depends on selections; above
		 * it, the panel hides and submit is enabled. Example with detailStar 3: rating 2 shows the
		 * panel with submit disabled until a reason is picked, while rating 4 hides the panel and
		 * enables submit.
		 */
		private void setStar(){
			// reset
			if(this.star == 0){
				ll_evaluation_feedback.setVisibility(View.GONE);
				submitBtn.setVisibility(View.GONE);
				return ;
			}
			if(this.star <= evaluationInfo.getDetailStar()){
				ll_evaluation_feedback.setVisibility(View.VISIBLE);
				// Disable first, then refresh: reasons still selected from an earlier low rating
				// re-enable submit immediately.
				setDisClickableSubmitBtn();
				refreshSubmitBtnStatus();
			}else{
				ll_evaluation_feedback.setVisibility(View.GONE);
				setClickableSubmitBtn();
			}
			// A zero rating hides the submit button, so any later nonzero rating has to show it
			// again.
			if(submitBtn.getVisibility() != View.VISIBLE){
				submitBtn.setVisibility(View.VISIBLE);
			}
			// Scrolls each host's message list to its last item after the panel's visibility may
			// have changed.
			if(ChatServiceActivity.getChatActivity() != null){
				ListView listView = ChatServiceActivity.getChatActivity().msgListView;
				listView.setSelection(listView.getCount() - 1);
			}
			if(ChatServiceActivity.getChatFragment() != null){
				ListView listView = ChatServiceActivity.getChatFragment().msgListView;
				listView.setSelection(listView.getCount() - 1);
			}
		}
	}
}
