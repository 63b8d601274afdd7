/*
 * Adapter that lists the FAQs of one section, read once from ElvaYYDbData in the constructor. Each
 * row shows the title, the last update date as yyyy-MM-dd, and an image loaded through the shared
 * ImageLoader with memory and disk caching. Tapping a row passes that row's FAQ ID to
 * ListFragment.displayFaq. A null list yields zero rows.
 */
package com.miraro.chatbot.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miraro.chatbot.data.ElvaYYDbData;
import com.miraro.chatbot.db.model.Faq;
import com.miraro.chatbot.utils.ResUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    /**
     * Loaded once and never refreshed; may be null, in which case getItemCount returns 0 and
     * binding does nothing.
     */
    private List<Faq> faqList;
    private Context mContext;
    private ListFragment listFragment;

    public RecyclerViewAdapter(Context context, String sectionId, ListFragment fragment) {

        mContext = context;
        listFragment = fragment;
        // The database query runs during construction, on whichever thread creates the adapter.
        faqList = new ElvaYYDbData().getFaqListBySectionId(sectionId);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Layout and view IDs are looked up by name through ResUtils at run time.
        View view = LayoutInflater.from(parent.getContext()).inflate(ResUtils.getId(mContext, "layout", "ab__op_list_item_card_main"), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (faqList == null) {
            return;
        }
        View view = holder.mView;
        holder.tvTitle.setText(faqList.get(position).getTitle());
        // LastUpdateTime holds epoch milliseconds as text. An empty value clears the date, and text
        // that is not a number makes Long.parseLong throw NumberFormatException.
        if (!faqList.get(position).getLastUpdateTime().isEmpty()) {
            holder.tvDate.setText(getDateToString(Long.parseLong(faqList.get(position).getLastUpdateTime())));
        } else {
            holder.tvDate.setText("");
        }
        String imgUrl = faqList.get(position).getImgUrl();
        // isEmpty is called directly on the URL, so getImgUrl must not return null here.
        if (!faqList.get(position).getImgUrl().isEmpty()) {
            if (!TextUtils.isEmpty(imgUrl)) {
                try {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();
                    // Any exception thrown while starting the load is printed and the row is still
                    // bound without an image.
                    ImageLoader.getInstance().displayImage(imgUrl, holder.img, options, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!faqList.get(position).getLastUpdateTime().isEmpty()) {
                holder.tvDate.setText(getDateToString(Long.parseLong(faqList.get(position).getLastUpdateTime())));
            }
        } else {
            // No picture: the earlier item's load is dropped and its picture cleared.
            ImageLoader.getInstance().cancelDisplayTask(holder.img);
            holder.img.setImageDrawable(null);
        }
        // Stored on the holder so the click listener reads the ID of whatever item the holder is
        // bound to at the moment of the tap.
        holder.SetFAQId(faqList.get(position).getFaqId());

        // 跳转到faq详细界面
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listFragment != null) {
                    listFragment.displayFaq(holder.FAQId, "", null);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (faqList == null) {
            return 0;
        }
        return faqList.size();
    }

    /**
     * Formats epoch milliseconds in the device's default time zone; for example, 86400000 becomes
     * 1970-01-02 in UTC. A new SimpleDateFormat is built on each call.
     */
    private static String getDateToString(long time) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(d);
    }

    /**
     * Holds the row's views, found by name through ResUtils, and the FAQ ID of the item currently
     * bound to it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public String FAQId;
        final View mView;
        final TextView tvTitle;
        final TextView tvDate;
        final ImageView img;

        public void SetFAQId(String s) {
            this.FAQId = s;
        }

        public ViewHolder(View view) {
            super(view);
            this.mView = view;
            tvTitle = (TextView) view.findViewById(ResUtils.getId(view.getContext(), "id", "elva_card_title"));
            tvDate = (TextView) view.findViewById(ResUtils.getId(view.getContext(), "id", "elva_card_date"));
            img = (ImageView) view.findViewById(ResUtils.getId(view.getContext(), "id", "elva_card_img"));
        }
    }
}
