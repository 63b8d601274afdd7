/*
 * Builds the reward popup from a named layout, fills four point options and a balance from a
 * server response, and lets the user pick one option and pay with it. refreshRewardDialog stores
 * the balance and each option's level, then enables an option only when the balance covers it.
 * Tapping an enabled option records its text as the amount, paints it red, re-evaluates the other
 * three against the balance and enables the pay button. The pay button sends that amount as a
 * CBSendRewardCommand, whose reply comes back through ABPopManager into
 * refreshShowPayRewardDialog.
 */
package com.miraro.chatbot.reward;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bitoflife.chatterbean.json.JSONArray;
import bitoflife.chatterbean.json.JSONObject;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.controller.NetController;
import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.sdk.ELvaChatServiceSdk;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.ResUtils;

/**
 * 
 *赞赏对话框
 */
public class ABRewardDialog extends Dialog implements View.OnClickListener
{
    private TextView tv_reward_balance;
    private TextView tv_reward_qa;
    private TextView tv_reward_action;
    private TextView tv_reward_one;
    private TextView tv_reward_two;
    private TextView tv_reward_three;
    private TextView tv_reward_four;
    private ImageButton ib_reward_ok;
    private ImageView iv_reward_close;
    private Context mContext;
    /**
     * Stays null until an option is tapped, and the pay branch of onClick sends nothing while it
     * is empty.
     */
    private String currentBalancePayStr;//当前支付的赞赏点
    /**
     * Every enable or disable decision in this class compares a level against this value.
     */
    private double balanceDouble; //余额
    /**
     * The four levels start at 0.0 and are set only when the response lists that id with a
     * non-empty option.
     */
    private double oneLevel; //等级1
    private double twoLevel; //等级2
    private double threeLevel; //等级3
    private double fourLevel; //等级4
    
    /**
     * Builds the whole view tree here, so refreshes can run before the dialog is shown. The dialog
     * only appears when showRewardDialog runs.
     */
    public ABRewardDialog(Context context)
    {
        super(context);
        mContext = context;
        initDialog(context);
    }
    
    private void initDialog(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent view; the dialog window takes it over at setContentView.
        View mainView = inflater.inflate(ResUtils.getLayoutId(mContext, "ab_reward_view"), null);
        tv_reward_balance = (TextView) mainView.findViewById(ResUtils.getId(context, "id", "tv_reward_balance"));
        tv_reward_qa = (TextView) mainView.findViewById(ResUtils.getId(context, "id", "tv_reward_qa"));
        tv_reward_action = (TextView) mainView.findViewById(ResUtils.getId(context, "id", "tv_reward_action"));
        tv_reward_one = (TextView) mainView.findViewById(ResUtils.getId(context, "id", "tv_reward_one"));
        tv_reward_two = (TextView) mainView.findViewById(ResUtils.getId(context, "id", "tv_reward_two"));
        tv_reward_three = (TextView) mainView.findViewById(ResUtils.getId(context, "id", "tv_reward_three"));
        tv_reward_four = (TextView) mainView.findViewById(ResUtils.getId(context, "id", "tv_reward_four"));
        ib_reward_ok = (ImageButton) mainView.findViewById(ResUtils.getId(context, "id", "ib_reward_ok"));
        iv_reward_close = (ImageView) mainView.findViewById(ResUtils.getId(context, "id", "iv_reward_close"));
        // All seven views share this dialog's onClick, which tells them apart by resource id.
        tv_reward_qa.setOnClickListener(this);
        tv_reward_one.setOnClickListener(this);
        tv_reward_two.setOnClickListener(this);
        tv_reward_three.setOnClickListener(this);
        tv_reward_four.setOnClickListener(this);
        ib_reward_ok.setOnClickListener(this);
        iv_reward_close.setOnClickListener(this);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null)
        {
            // A transparent window background means only the inflated layout is drawn, without the
            // default dialog background behind it.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(mainView);
    }
    
    /**
     * 赞赏对话框弹出
     */
    public void showRewardDialog()
    {
        // ABPopManager calls this only while the dialog is hidden.
        show();
    }
    
    /**
     * 赞赏窗口获取余额
     * @param params
     */
    public void refreshRewardDialog(ResponseData params)
    {
        // Any failure while parsing the balance, the option JSON or an option's number is caught
        // and printed. Options handled before the failure keep their new state, and the rest keep
        // their old one.
        try
        {
            String balancePayStr = params.getUtfString("balance");
            // The balance is stored before the options loop, because each option's enabled state
            // is decided against it.
            balanceDouble = Double.valueOf(balancePayStr);
            if (!CommonUtils.isEmpty(balancePayStr))
            {
                tv_reward_balance.setText(balancePayStr);
            }
            // reward_options holds a JSON array of objects, each carrying an id and an option
            // amount.
            String optionStr = params.getUtfString("reward_options");
            if (!CommonUtils.isEmpty(optionStr))
            {
                // Example: with balance 50 and options 10, 20, 50 and 100, options one to three
                // turn black and enabled. Option four turns gray and disabled, since 50 >= 50
                // holds but 50 < 100.
                JSONArray jsonArray = new JSONArray(optionStr);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String keyStr = jsonObject.optString("id"); //1,2,3,4
                    String valueStr = jsonObject.optString("option");
                    // Order in the array does not matter: the id, not the position, picks the
                    // button.
                    setInitShowTextStatus(keyStr, valueStr);
                }
                // Runs only when an options list was present, after every listed option has been
                // set.
                setInitShowCustomTextStatus();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * 第一次初始化赞赏点显示的状态
     * @param keyStr
     * @param valueStr
     */
    private void setInitShowTextStatus(String keyStr, String valueStr)
    {
        // Ids other than "1" to "4" fall through every branch and change nothing. An empty option
        // leaves that button's text and level untouched.
        if (keyStr != null && keyStr.equals("1"))
        {
            if (!CommonUtils.isEmpty(valueStr))
            {
                oneLevel = Double.valueOf(valueStr);
                tv_reward_one.setText(valueStr);
                // An equal balance counts as enough: a balance of 20 with a level of 20 enables
                // the button.
                if (balanceDouble >= oneLevel)
                {
                    tv_reward_one.setEnabled(true);
                    // Black shape and text mark an option that can be picked. Gray with
                    // setEnabled(false) marks one that is out of reach, and a disabled view does
                    // not deliver clicks to onClick.
                    tv_reward_one.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_black_shape"));
                    tv_reward_one.setTextColor(Color.BLACK);
                }
                else
                {
                    tv_reward_one.setEnabled(false);
                    tv_reward_one.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_gray_shape"));
                    tv_reward_one.setTextColor(Color.GRAY);
                }
            }
        }
        else if (keyStr != null && keyStr.equals("2"))
        {
            if (!CommonUtils.isEmpty(valueStr))
            {
                twoLevel = Double.valueOf(valueStr);
                tv_reward_two.setText(valueStr);
                if (balanceDouble >= twoLevel)
                {
                    tv_reward_two.setEnabled(true);
                    tv_reward_two.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_black_shape"));
                    tv_reward_two.setTextColor(Color.BLACK);
                }
                else
                {
                    tv_reward_two.setEnabled(false);
                    tv_reward_two.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_gray_shape"));
                    tv_reward_two.setTextColor(Color.GRAY);
                }
                
            }
        }
        else if (keyStr != null && keyStr.equals("3"))
        {
            if (!CommonUtils.isEmpty(valueStr))
            {
                threeLevel = Double.valueOf(valueStr);
                tv_reward_three.setText(valueStr);
                if (balanceDouble >= threeLevel)
                {
                    tv_reward_three.setEnabled(true);
                    tv_reward_three.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_black_shape"));
                    tv_reward_three.setTextColor(Color.BLACK);
                }
                else
                {
                    tv_reward_three.setEnabled(false);
                    tv_reward_three.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_gray_shape"));
                    tv_reward_three.setTextColor(Color.GRAY);
                }
            }
        }
        else if (keyStr != null && keyStr.equals("4"))
        {
            if (!CommonUtils.isEmpty(valueStr))
            {
                fourLevel = Double.valueOf(valueStr);
                tv_reward_four.setText(valueStr);
                if (balanceDouble >= fourLevel)
                {
                    tv_reward_four.setEnabled(true);
                    tv_reward_four.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_black_shape"));
                    tv_reward_four.setTextColor(Color.BLACK);
                }
                else
                {
                    tv_reward_four.setEnabled(false);
                    tv_reward_four.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_gray_shape"));
                    tv_reward_four.setTextColor(Color.GRAY);
                }
            }
        }
    }
    
    /**
     * 第一次初始化赞赏点自定义显示的状态
     */
    private void setInitShowCustomTextStatus()
    {
        // A zero or negative balance shows the earn-points hint. Any positive balance clears the
        // hint, even one below every level.
        if (balanceDouble > 0)
        {
            tv_reward_action.setText("");
        }
        else
        {
            // Passes a string resource id, so the TextView resolves the text itself.
            tv_reward_action.setText(ResUtils.getId(mContext, "string", "ab_reward_earn_points"));
        }
    }
    
    /**
     * 设置点击的赞赏点的状态
     * @param id
     */
    private void setCheckRewardPointStatus(int id)
    {
        // Highlights only the tapped option. The helper it calls then repaints the other three
        // black or gray from the balance, which also clears any earlier red highlight.
        if (id == ResUtils.getId(mContext, "id", "tv_reward_one"))
        {
            tv_reward_one.setTextColor(Color.RED);
            tv_reward_one.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_red_shape"));
            setNotOneShowStatus();
        }
        else if (id == ResUtils.getId(mContext, "id", "tv_reward_two"))
        {
            tv_reward_two.setTextColor(Color.RED);
            tv_reward_two.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_red_shape"));
            setNotTwoShowStatus();
        }
        else if (id == ResUtils.getId(mContext, "id", "tv_reward_three"))
        {
            tv_reward_three.setTextColor(Color.RED);
            tv_reward_three.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_red_shape"));
            setNotThreeShowStatus();
        }
        else if (id == ResUtils.getId(mContext, "id", "tv_reward_four"))
        {
            tv_reward_four.setTextColor(Color.RED);
            tv_reward_four.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_red_shape"));
            // The fourth option's peers are repainted by setNotCustomShowStatus.
            setNotCustomShowStatus();
        }
    }
    
    /**
     * 不是第一个点击的状态显示
     */
    private void setNotOneShowStatus()
    {
        // Applies the same balance-versus-level rule as setInitShowTextStatus to options two,
        // three and four. Option one keeps its red highlight.
        if (balanceDouble >= twoLevel)
        {
            tv_reward_two.setEnabled(true);
            tv_reward_two.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_black_shape"));
            tv_reward_two.setTextColor(Color.BLACK);
        }
        else
        {
            tv_reward_two.setEnabled(false);
            tv_reward_two.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_gray_shape"));
            tv_reward_two.setTextColor(Color.GRAY);
        }
        if (balanceDouble >= threeLevel)
        {
            tv_reward_three.setEnabled(true);
            tv_reward_three.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_black_shape"));
            tv_reward_three.setTextColor(Color.BLACK);
        }
        else
        {
            tv_reward_three.setEnabled(false);
            tv_reward_three.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_gray_shape"));
            tv_reward_three.setTextColor(Color.GRAY);
        }
        if (balanceDouble >= fourLevel)
        {
            tv_reward_four.setEnabled(true);
            tv_reward_four.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_black_shape"));
            tv_reward_four.setTextColor(Color.BLACK);
        }
        else
        {
            tv_reward_four.setEnabled(false);
            tv_reward_four.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_gray_shape"));
            tv_reward_four.setTextColor(Color.GRAY);
        }
    }
    
    /**
     * 不是第二个点击的状态显示
     */
    private void setNotTwoShowStatus()
    {
        // Repaints options one, three and four. Option two keeps the red highlight set just
        // before.
        if (balanceDouble >= oneLevel)
        {
            tv_reward_one.setEnabled(true);
            tv_reward_one.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_black_shape"));
            tv_reward_one.setTextColor(Color.BLACK);
        }
        else
        {
            tv_reward_one.setEnabled(false);
            tv_reward_one.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_gray_shape"));
            tv_reward_one.setTextColor(Color.GRAY);
        }
        if (balanceDouble >= threeLevel)
        {
            tv_reward_three.setEnabled(true);
            tv_reward_three.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_black_shape"));
            tv_reward_three.setTextColor(Color.BLACK);
        }
        else
        {
            tv_reward_three.setEnabled(false);
            tv_reward_three.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_gray_shape"));
            tv_reward_three.setTextColor(Color.GRAY);
        }
        if (balanceDouble >= fourLevel)
        {
            tv_reward_four.setEnabled(true);
            tv_reward_four.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_black_shape"));
            tv_reward_four.setTextColor(Color.BLACK);
        }
        else
        {
            tv_reward_four.setEnabled(false);
            tv_reward_four.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_gray_shape"));
            tv_reward_four.setTextColor(Color.GRAY);
        }
    }
    
    /**
     * 不是第三个点击的状态显示
     */
    private void setNotThreeShowStatus()
    {
        // Repaints options one, two and four. Option three keeps the red highlight set just
        // before.
        if (balanceDouble >= oneLevel)
        {
            tv_reward_one.setEnabled(true);
            tv_reward_one.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_black_shape"));
            tv_reward_one.setTextColor(Color.BLACK);
        }
        else
        {
            tv_reward_one.setEnabled(false);
            tv_reward_one.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_gray_shape"));
            tv_reward_one.setTextColor(Color.GRAY);
        }
        if (balanceDouble >= twoLevel)
        {
            tv_reward_two.setEnabled(true);
            tv_reward_two.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_black_shape"));
            tv_reward_two.setTextColor(Color.BLACK);
        }
        else
        {
            tv_reward_two.setEnabled(false);
            tv_reward_two.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_gray_shape"));
            tv_reward_two.setTextColor(Color.GRAY);
        }
        if (balanceDouble >= fourLevel)
        {
            tv_reward_four.setEnabled(true);
            tv_reward_four.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_black_shape"));
            tv_reward_four.setTextColor(Color.BLACK);
        }
        else
        {
            tv_reward_four.setEnabled(false);
            tv_reward_four.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_gray_shape"));
            tv_reward_four.setTextColor(Color.GRAY);
        }
    }
    
    /**
     * 不是自定义点击的状态显示
     */
    private void setNotCustomShowStatus()
    {
        // Repaints options one, two and three. Option four keeps the red highlight set just
        // before.
        if (balanceDouble >= oneLevel)
        {
            tv_reward_one.setEnabled(true);
            tv_reward_one.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_black_shape"));
            tv_reward_one.setTextColor(Color.BLACK);
        }
        else
        {
            tv_reward_one.setEnabled(false);
            tv_reward_one.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_gray_shape"));
            tv_reward_one.setTextColor(Color.GRAY);
        }
        if (balanceDouble >= twoLevel)
        {
            tv_reward_two.setEnabled(true);
            tv_reward_two.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_black_shape"));
            tv_reward_two.setTextColor(Color.BLACK);
        }
        else
        {
            tv_reward_two.setEnabled(false);
            tv_reward_two.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_gray_shape"));
            tv_reward_two.setTextColor(Color.GRAY);
        }
        if (balanceDouble >= threeLevel)
        {
            tv_reward_three.setEnabled(true);
            tv_reward_three.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_black_shape"));
            tv_reward_three.setTextColor(Color.BLACK);
        }
        else
        {
            tv_reward_three.setEnabled(false);
            tv_reward_three.setBackgroundResource(ResUtils.getId(mContext, "drawable", "ab_btn_gray_shape"));
            tv_reward_three.setTextColor(Color.GRAY);
        }
    }
    
    /**
     * 处理支付的结果
     * @param paramsPay
     */
    public void refreshShowPayRewardDialog(ResponseData paramsPay)
    {
        // status_code is compared as a string. "200" means paid, "400" means not enough points,
        // and anything else, including a missing code, counts as a failure.
        String statusCode = paramsPay.getUtfString("status_code");
        if (statusCode != null && statusCode.equals("200"))
        {//支付成功
            // On success the dialog closes through the manager, which dismisses it only while it
            // is showing. The other two outcomes leave it open with the current pick still set.
            ABPopManager.getInstance().dismissRewardDialog();
            Toast toast = Toast.makeText(mContext, mContext.getString(ResUtils.getId(mContext, "string", "ab_reward_success")),
                    Toast.LENGTH_SHORT);
            // Every outcome shows its toast at the centre of the screen.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else if (statusCode != null && statusCode.equals("400"))
        {
            Toast toast = Toast.makeText(mContext, mContext.getString(ResUtils.getId(mContext, "string", "ab_reward_your_points_is_insufficient")),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            //余额不足
        }
        else
        {
            Toast toast = Toast.makeText(mContext, mContext.getString(ResUtils.getId(mContext, "string", "ab_reward_failed")), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            //支付失败
        }
        
    }
    
    /**
     * 重置当前支付按钮的状态
     */
    private void resetPayBtnStatus()
    {
        // Enables the pay button with the active drawable only when an amount has been picked. A
        // null or empty amount gets the gray drawable and a disabled button.
        if (!CommonUtils.isEmpty(currentBalancePayStr))
        {
            ib_reward_ok.setEnabled(true);
            ib_reward_ok.setBackgroundResource(ResUtils.getId(mContext, "drawable", "evaluate_submit"));
        }
        else
        {
            ib_reward_ok.setEnabled(false);
            ib_reward_ok.setBackgroundResource(ResUtils.getId(mContext, "drawable", "evaluate_submit_gray"));
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // Ids are looked up by name on each click, the same way initDialog resolved them, so the
        // branches match the views that registered this listener.
        int id = v.getId();
        if (id == ResUtils.getId(mContext, "id", "tv_reward_qa"))
        {//打开论坛
            // Opens the Q&A community with the current user's id and name, taken from
            // ElvaServiceController.
            ELvaChatServiceSdk.showQACommunity(ElvaServiceController.getInstance().getUserInfo().getUserId(),
                    ElvaServiceController.getInstance().getUserInfo().getUserName());
        }
        else if (id == ResUtils.getId(mContext, "id", "iv_reward_close"))
        {//关闭赞赏窗口
            // Closes through the manager, which dismisses the dialog only while it is showing.
            ABPopManager.getInstance().dismissRewardDialog();
        }
        else if (id == ResUtils.getId(mContext, "id", "tv_reward_one"))
        {//赞赏点1
            // Reads the amount from the button text, which is the option string set in
            // setInitShowTextStatus.
            String pickedStr = tv_reward_one.getText().toString();
            // A "0" option is not highlighted and changes neither the picked amount nor the pay
            // button's state.
            if (pickedStr == null || pickedStr.equals("0"))
            {
                return;
            }
            // The amount is stored before the status calls, so resetPayBtnStatus sees the new
            // pick.
            currentBalancePayStr = pickedStr;
            setCheckRewardPointStatus(id);
            resetPayBtnStatus();
        }
        else if (id == ResUtils.getId(mContext, "id", "tv_reward_two"))
        {//赞赏点2
            // Takes the same steps as option one, for the second option.
            String pickedStr = tv_reward_two.getText().toString();
            if (pickedStr == null || pickedStr.equals("0"))
            {
                return;
            }
            currentBalancePayStr = pickedStr;
            setCheckRewardPointStatus(id);
            resetPayBtnStatus();
        }
        else if (id == ResUtils.getId(mContext, "id", "tv_reward_three"))
        {//赞赏点3
            // Takes the same steps as option one, for the third option.
            String pickedStr = tv_reward_three.getText().toString();
            if (pickedStr == null || pickedStr.equals("0"))
            {
                return;
            }
            currentBalancePayStr = pickedStr;
            setCheckRewardPointStatus(id);
            resetPayBtnStatus();
        }
        else if (id == ResUtils.getId(mContext, "id", "tv_reward_four"))
        {//赞赏点4
            // Takes the same steps as option one, for the fourth option.
            String pickedStr = tv_reward_four.getText().toString();
            if (pickedStr == null || pickedStr.equals("0"))
            {
                return;
            }
            currentBalancePayStr = pickedStr;
            setCheckRewardPointStatus(id);
            resetPayBtnStatus();
        }
        else if (id == ResUtils.getId(mContext, "id", "ib_reward_ok"))
        {//赞赏点支付
            // Without a picked amount, a tap on the pay button does nothing.
            if (!CommonUtils.isEmpty(currentBalancePayStr))
            {
                // The amount is sent as the option text. The reply reaches
                // refreshShowPayRewardDialog through CBSendRewardCommand.handleResponse and
                // ABPopManager.
                CBSendRewardCommand rewardCommand = new CBSendRewardCommand(currentBalancePayStr);
                NetController.getInstance().sendClientRequest(rewardCommand);
            }
        }
    }
    
}
