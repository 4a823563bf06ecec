// Stand-in for the Rong Cloud IM SDK's ConversationListFragment: lists the conversations of the
// types named in its URI (rong://<package>/conversationlist?private=..&group=..), kept up to date
// as chat state changes. A tap or long press on a row goes to the app's
// ConversationListBehaviorListener; when it does not take a tap, the conversation is opened.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ConversationListFragment extends Fragment {

    private ConversationListAdapter adapter;
    private Uri uri;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public void setAdapter(ConversationListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (adapter == null) {
            adapter = new ConversationListAdapter(getActivity());
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation conversation = adapter.getItem(position);
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationClick(getActivity(), view, conversation)) {
                    RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                            conversation.getConversationTargetId(), conversation.getUIConversationTitle());
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                // When no listener takes the long press, nothing more happens here, whereas the
                // SDK's own fragment then offers a menu to pin or remove the conversation.
                return listener != null && listener.onConversationLongClick(getActivity(), view, adapter.getItem(position));
            }
        });
        RongIMClient.getInstance().addChangeListener(refresher);
        refresh();
        return list;
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeChangeListener(refresher);
        super.onDestroyView();
    }

    private void refresh() {
        List<UIConversation> shown = new ArrayList<>();
        for (Conversation conversation : RongIMClient.getInstance().getConversationList()) {
            if (uri == null || uri.getQueryParameter(conversation.getConversationType().getName()) != null) {
                shown.add(new UIConversation(conversation, RongIM.getInstance().getConversationTitle(
                        conversation.getConversationType(), conversation.getTargetId())));
            }
        }
        adapter.setConversations(shown);
    }
}
