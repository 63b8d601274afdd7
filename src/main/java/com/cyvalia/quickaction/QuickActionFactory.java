/*
 * createAndShow asks create for a message's actions and lays them out as text rows in a focusable
 * PopupWindow below the anchor; tapping a row closes the menu and runs that action. Each
 * QuickAction maps its QuickActionType to a localized title. In doAction it does one of three
 * things: copy to the clipboard, shield or unshield through the friend API on the caller's thread,
 * or run one blocking chat-API request on an io thread. Only a successful translation touches the
 * UI again, by rebinding the item view on the main thread.
 */
package com.cyvalia.quickaction;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvalia.translate.TranslateHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.dalrolio.ecg.chatui.quickaction.IQuickAction;
import com.dalrolio.ecg.chatui.quickaction.IQuickActionOperation;
import com.dalrolio.ecg.chatui.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKChannelType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Builds the quick actions of a message (copy, translate, shield or unshield, report photo,
 * report message, ban, unban) and shows them in a menu over the message.
 */
public class QuickActionFactory {
    private static final String TAG = "QuickActionFactory";
    /** How long a ban from the menu lasts. */
    private static final long BAN_DURATION = 24L * 60 * 60 * 1000;
    /** LanguageKey names no translate text; this key is the local string "Ktranslate". */
    private static final String KEY_TRANSLATE = "translate";

    public static void createAndShow(Activity activity, View anchor, MessageItemView itemView, IMessage message) {
        List<IQuickAction> actions = create(activity, itemView, message);
        // An empty list returns before any view is inflated, so no empty popup appears.
        if (actions.isEmpty()) {
            return;
        }
        // Inflated without a parent; the popup's WRAP_CONTENT size decides how large the menu is.
        LinearLayout menu = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.ecg_chatui_quick_action_menu, null);
        // The last argument makes the popup focusable, so it takes focus from the window beneath
        // while it is shown.
        final PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (final IQuickAction action : actions) {
            // Each row is inflated with the menu as parent but not attached (false), so it gets
            // the menu's layout params; addView below attaches it.
            TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.ecg_chatui_quick_action_item, menu, false);
            item.setText(action.getTitle());
            // The tag carries the action type, so the type can be read from the row view alone.
            item.setTag(action.getAction());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means the menu is gone before the action runs, even if the
                    // action throws.
                    popup.dismiss();
                    action.doAction();
                }
            });
            menu.addView(item);
        }
        // Shown below the anchor, aligned to its left edge.
        popup.showAsDropDown(anchor);
    }

    /** The actions a message supports: those it names itself, or by default those of its kind. */
    static List<IQuickAction> create(Context context, MessageItemView itemView, IMessage message) {
        // The message's own list is used as is, even when empty. Otherwise the default applies:
        // COPY for every message, plus the sender actions for a received message that has a
        // sender.
        List<QuickActionType> types;
        if (message instanceof IQuickActionOperation) {
            types = ((IQuickActionOperation) message).getSupportQuickAction();
        } else {
            types = new ArrayList<>();
            types.add(QuickActionType.COPY);
            // A sent message, or one with no sender, gets only COPY, since every other action
            // needs the sender's friend id.
            if (message.isReceive() && message.getSender() != null) {
                types.add(QuickActionType.TRANSLATE);
                // Read from the friend API's shield list when the menu is built, so exactly one of
                // SHIELD and UNSHIELD appears.
                boolean shield = ChatApiManager.getInstance().getFriend().isShieldFriend(message.getSender().getFriendId());
                types.add(shield ? QuickActionType.UNSHIELD : QuickActionType.SHIELD);
                types.add(QuickActionType.REPORT_PHOTO);
                types.add(QuickActionType.REPORT_MESSAGE);
                // Example: a received message from a shielded sender yields COPY, TRANSLATE,
                // UNSHIELD, REPORT_PHOTO, REPORT_MESSAGE, BAN and UNBAN, which makes seven rows.
                types.add(QuickActionType.BAN);
                types.add(QuickActionType.UNBAN);
            }
        }
        // One QuickAction per type, in list order, which is also the row order in the menu.
        List<IQuickAction> actions = new ArrayList<>(types.size());
        for (QuickActionType type : types) {
            actions.add(new QuickAction(context, itemView, message, type));
        }
        return actions;
    }

    /**
     * One menu entry. Its type decides the title in getTitle and the work in doAction; the
     * context, item view and message are captured when the menu is built.
     */
    private static class QuickAction implements IQuickAction {
        private final Context context;
        private final MessageItemView itemView;
        private final IMessage message;
        private final QuickActionType type;

        QuickAction(Context context, MessageItemView itemView, IMessage message, QuickActionType type) {
            // The application context outlives the activity, so a request that finishes after the
            // screen closes still has a valid context; the clipboard lookup needs nothing more.
            this.context = context.getApplicationContext();
            this.itemView = itemView;
            this.message = message;
            this.type = type;
        }

        @Override
        public String getTitle() {
            // Titles come from LanguageManager keys; a type with no case here gets an empty title.
            switch (type) {
                case COPY:
                    return LanguageManager.getLangKey(LanguageKey.KEY_COPY);
                case TRANSLATE:
                    return LanguageManager.getLangKey(KEY_TRANSLATE);
                case SHIELD:
                    return LanguageManager.getLangKey(LanguageKey.KEY_SHIELD);
                case UNSHIELD:
                    return LanguageManager.getLangKey(LanguageKey.KEY_UNSHIELD);
                case REPORT_PHOTO:
                    return LanguageManager.getLangKey(LanguageKey.KEY_REPORT_PHOTO);
                case REPORT_MESSAGE:
                    return LanguageManager.getLangKey(LanguageKey.KEY_REPORT_MESSAGE);
                case BAN:
                    return LanguageManager.getLangKey(LanguageKey.KEY_BAN);
                case UNBAN:
                    return LanguageManager.getLangKey(LanguageKey.KEY_UNBAN);
                default:
                    return "";
            }
        }

        @Override
        public Drawable getIcon() {
            // createAndShow shows only the title, so no icon is supplied.
            return null;
        }

        @Override
        public QuickActionType getAction() {
            return type;
        }

        @Override
        public void doAction() {
            // Copy runs at once on the calling thread and puts the message content on the
            // clipboard under the label "message".
            if (type == QuickActionType.COPY) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("message", message.getContent()));
                return;
            }
            // Null when the message has no sender; the shield call and the requests below then
            // receive a null id.
            final String senderId = message.getSender() == null ? null : message.getSender().getFriendId();
            if (type == QuickActionType.SHIELD || type == QuickActionType.UNSHIELD) {
                // The friend API sends the request itself and updates the shield list at once.
                if (type == QuickActionType.SHIELD) {
                    ChatApiManager.getInstance().getFriend().shieldFriend(senderId);
                } else {
                    ChatApiManager.getInstance().getFriend().unShieldFriend(senderId);
                }
                return;
            }
            // The requests (the translation waits for its answer) run off the main thread.
            Single.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // request blocks on a chat-API Single, which is why the callable is subscribed
                    // on Schedulers.io. Any exception becomes a false result through
                    // onErrorReturnItem.
                    return request(senderId);
                }
            }).subscribeOn(Schedulers.io())
                    .onErrorReturnItem(false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) {
                            // Results are only logged, on the main thread; a failed report, ban or
                            // unban shows nothing to the user.
                            SDKLog.d(TAG, type + " result: " + result);
                            // A stored translation is shown at once.
                            if (result && type == QuickActionType.TRANSLATE && itemView != null) {
                                // Rebinding makes the view redraw from the same message object; a
                                // null itemView skips this.
                                itemView.setMessage(message);
                            }
                        }
                    });
        }

        private boolean request(String senderId) {
            // Each case turns one chat-API Single into a plain boolean with blockingGet, so this
            // must run off the main thread, as doAction arranges.
            switch (type) {
                case TRANSLATE:
                    // The target language is the game's, as given by TranslateHelper.getGameLang.
                    return ChatApiManager.getInstance().getTranslate().translate(message, TranslateHelper.getGameLang()).blockingGet();
                case REPORT_PHOTO:
                    return ChatApiManager.getInstance().getGame().reportPhoto(senderId).blockingGet();
                case REPORT_MESSAGE:
                    // The channel id, uuid and channel type of the wrapped ECKMessageInfo identify
                    // the reported message. If the message is another type, the ClassCastException
                    // ends up as false through onErrorReturnItem.
                    ECKMessageInfo info = (ECKMessageInfo) message.getMessage();
                    return ChatApiManager.getInstance().getGame().reportMessage(senderId, info.channelId,
                            info.messageUuid, ECKChannelType.toConversationType(info.channelType)).blockingGet();
                case BAN:
                    // BAN_DURATION is 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, one day.
                    return ChatApiManager.getInstance().getGame().banMessage(senderId, BAN_DURATION).blockingGet();
                case UNBAN:
                    return ChatApiManager.getInstance().getGame().unBanMessage(senderId).blockingGet();
                // COPY, SHIELD and UNSHIELD return in doAction before reaching here; any other
                // type reports false.
                default:
                    return false;
            }
        }
    }
}
