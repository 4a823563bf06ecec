// Stand-in for the Rong Cloud IM SDK's ConversationFragment: the chat of one conversation, named
// by its URI (rong://<package>/conversation/<type>?targetId=..). It lists the conversation's
// messages (sender, then content), kept up to date, and has the input bar (RongExtension) that
// sends text messages and offers the registered plugins. Taps on a message or on its sender go to
// the app's ConversationBehaviorListener; "@" typed in a group chat goes to the mention listener,
// and unless that takes it, the group members provider's members are offered to pick from.
package io.rong.imkit.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {

    private Conversation.ConversationType conversationType;
    private String targetId;
    private final List<Message> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private RongExtension extension;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public void setUri(Uri uri) {
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ROOT));
        targetId = uri.getQueryParameter("targetId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        ListView list = new ListView(getActivity());
        adapter = new MessageAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if (listener != null) {
                    // The listener's return value is ignored here; in the SDK, false lets the kit
                    // handle the tap itself.
                    listener.onMessageClick(getActivity(), view, messages.get(position));
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                // When no listener takes the long press, nothing more happens here, unlike the
                // SDK, which then offers its own message menu.
                return listener != null && listener.onMessageLongClick(getActivity(), view, messages.get(position));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        extension = new RongExtension(getActivity(), this, conversationType, targetId);
        extension.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        extension.input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && s.charAt(start) == '@' && conversationType == Conversation.ConversationType.GROUP) {
                    onMentionInput();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        root.addView(extension);

        RongIMClient.getInstance().addChangeListener(refresher);
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeChangeListener(refresher);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        extension.onActivityResultFromFragment(requestCode, resultCode, data);
    }

    private void refresh() {
        messages.clear();
        messages.addAll(RongIMClient.getInstance().getMessages(conversationType, targetId));
        adapter.notifyDataSetChanged();
    }

    private void sendText() {
        String text = extension.input.getText().toString();
        if (text.trim().isEmpty()) {
            return;
        }
        Message message = Message.obtain(targetId, conversationType, TextMessage.obtain(text));
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                extension.input.setText("");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Toast.makeText(getActivity(), "发送失败：" + errorCode, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onMentionInput() {
        IMentionedInputListener listener = RongMentionManager.getInstance().getMentionedInputListener();
        if (listener != null && listener.onMentionedInput(conversationType, targetId)) {
            return;
        }
        // When the mention listener doesn't take the '@', the members appear in a plain dialog and
        // a picked name is only appended as text; the SDK instead opens its own member picker and
        // records the mention in the message it sends.
        RongIM.IGroupMembersProvider provider = RongIM.getInstance().getGroupMembersProvider();
        if (provider == null) {
            return;
        }
        provider.getGroupMembers(targetId, new RongIM.IGroupMemberCallback() {
            @Override
            public void onGetGroupMembersResult(final List<UserInfo> members) {
                if (members == null || members.isEmpty() || getActivity() == null) {
                    return;
                }
                String[] names = new String[members.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = members.get(i).getName();
                }
                new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        extension.input.append(members.get(which).getName() + " ");
                    }
                }).show();
            }
        });
    }

    private UserInfo sender(Message message) {
        UserInfo info = RongIM.getInstance().getUserInfo(message.getSenderUserId());
        return info != null ? info : new UserInfo(message.getSenderUserId(), message.getSenderUserId(), null);
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.HORIZONTAL);
                int pad = (int) (8 * getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                TextView name = new TextView(getActivity());
                name.setPadding(0, 0, pad, 0);
                row.addView(name);
                row.addView(new TextView(getActivity()));
            }
            final Message message = getItem(position);
            final UserInfo sender = sender(message);
            TextView name = (TextView) row.getChildAt(0);
            // Rows show only the sender's name and the content's summary as text, unlike the SDK's
            // message views with portraits and bubbles, so the portrait callbacks fire on the name
            // here.
            name.setText(sender.getName() + ":");
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    if (listener != null) {
                        listener.onUserPortraitClick(getActivity(), conversationType, sender);
                    }
                }
            });
            name.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    return listener != null && listener.onUserPortraitLongClick(getActivity(), conversationType, sender);
                }
            });
            ((TextView) row.getChildAt(1)).setText(message.getContent().summary());
            return row;
        }
    }
}
