/*
 * Fragment that lists the FAQs of one section, whose ID comes from the "sectionID" argument. It
 * inflates its layout once, keeps that view and finds the RecyclerView in it, then attaches a
 * RecyclerViewAdapter that loads the section's FAQs and calls displayFaq when a row is tapped.
 * displayFaq opens the single-FAQ URL through the SDK on the UI thread. A back press tells the
 * registered chat fragment to exit and then finishes the hosting activity.
 */
package com.miraro.chatbot.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.sdk.ELvaChatServiceSdk;
import com.miraro.chatbot.utils.ResUtils;

/**
 * A fragment showing the FAQs of one section.
 */
public class ListFragment extends BackHandledFragment {

    private RecyclerView mRecyclerView;


    private View view;
    /**
     * Stays null when the argument is missing, and the adapter then queries with a null section
     * ID.
     */
    private String sectionID = null;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("sectionID")) {
            sectionID = bundle.getString("sectionID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ResUtils.clearResources();
        // Inflates only on the first call; later calls return the kept view, so mRecyclerView
        // found on the first pass still belongs to it.
        if (view == null) {
            return inflater.inflate(
                    ResUtils.getId(getContext(), "layout", "ab__op_list_fragment"),
                    container, false);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returns early when the view is reused, so mRecyclerView is looked up only once, in the
        // first view.
        if (this.view != null) {
            return;
        }
        this.view = view;

        mRecyclerView = (RecyclerView) view.findViewById(ResUtils.getId(getActivity(), "id", "recycler_view"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on each activity creation and builds a new adapter, whose constructor reads the
        // section's FAQs from the database again.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        RecyclerViewAdapter opAdapter = new RecyclerViewAdapter(getActivity(), sectionID, ListFragment.this);
        mRecyclerView.setAdapter(opAdapter);
    }

    /**
     * Only resId is used; url and param have no effect. It does nothing once getActivity returns
     * null, that is, when the fragment is not attached.
     */
    public void displayFaq(final String resId, String url, String param) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An mqttType of 0 or -1 takes the URL from ABKCPMqtt, and any other value
                    // takes it from NetMQTT.
                    if (ABKCPMqttHelper.mqttType == 0 || ABKCPMqttHelper.mqttType == -1) {
                        ELvaChatServiceSdk.showURL(ABKCPMqtt.getSingleFAQUrl(resId), null, resId, "FromOP", 0);
                    } else {
                        ELvaChatServiceSdk.showURL(NetMQTT.getSingleFAQUrl(resId), null, resId, "FromOP", 0);
                    }
                }
            });
        }
    }
    private void exitActivity() {
        if (ChatServiceActivity.getChatFragment() != null)
            ChatServiceActivity.getChatFragment().exitActivity();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
    @Override
    public boolean onBackPressed() {
        exitActivity();
        return true;
    }
}
