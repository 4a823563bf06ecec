/*
 * Builds the comment input bar: a switch that toggles an emoticon grid, an input field and a send
 * button. The grid lists the keys of SpanStringUtils.EMOTION_CLASSIC_MAP, each cell drawn as its
 * emoticon, and a tap inserts the key text at the cursor of the target EditText. The fragment
 * stays registered on EventBus from onCreate to onDestroy. The host calls bindToContentView before
 * the view is built when it does not bind to the bar's input, and can route back presses through
 * isInterceptBackPress.
 */
package com.evlalin.user.discover.emotion;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.event.Event;
import com.evlalin.user.util.ToastUtil;
import com.evlalin.user.util.emotion.SpanStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Input bar with an emoticon panel. With "bind_to_edittext" the emoticons go into the bar's own
 * input; otherwise into the content view the host binds, which is then its EditText. "hide bar's
 * editText and btn" leaves only the emoticon switch in the bar. The reply target comes from
 * Event.DiaryReplyIDEvent, and send posts Event.DiaryReplyEvent with the bar's text.
 */
public class EmotionMainFragment extends Fragment {

    public static final String BIND_TO_EDITTEXT = "bind_to_edittext";
    public static final String HIDE_BAR_EDITTEXT_AND_BTN = "hide bar's editText and btn";

    private View contentView;
    private TextView emotion_switch;
    private EditText emotion_input;
    private Button emotion_send;
    private GridView emotion_panel;
    /**
     * The user a comment replies to; "" for a comment on the diary itself.
     */
    private String mReplyId = "";

    /**
     * Builds the fragment class by reflection, which needs a public no-argument constructor, then
     * attaches args; on any exception it prints the stack trace and returns null.
     */
    public static Fragment newInstance(Class<?> clazz, Bundle args) {
        Fragment fragment = null;
        try {
            fragment = (Fragment) clazz.newInstance();
            fragment.setArguments(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * Must be called before onCreateView, since that is where the target is chosen, and the view
     * must then be an EditText, because it is cast to one there.
     */
    public void bindToContentView(View contentView) {
        this.contentView = contentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; EventBus needs the @Subscribe method below to
        // accept this registration.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emotion_main, container, false);
        emotion_switch = view.findViewById(R.id.emotion_switch);
        emotion_input = view.findViewById(R.id.emotion_input);
        emotion_send = view.findViewById(R.id.emotion_send);
        emotion_panel = view.findViewById(R.id.emotion_panel);

        // Both flags are read from the arguments, so the fragment must be created with a Bundle.
        if (getArguments().getBoolean(HIDE_BAR_EDITTEXT_AND_BTN)) {
            emotion_input.setVisibility(View.GONE);
            emotion_send.setVisibility(View.GONE);
        }
        // The target is fixed for the life of this view; binding a different content view later
        // has no effect until the view is built again.
        final EditText target = getArguments().getBoolean(BIND_TO_EDITTEXT) ? emotion_input : (EditText) contentView;
        // The keys are copied into a list so grid positions map to keys; their order is the map's
        // iteration order.
        final List<String> emotions = new ArrayList<>(SpanStringUtils.EMOTION_CLASSIC_MAP.keySet());
        emotion_panel.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_emotion, emotions) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView cell = (TextView) super.getView(position, convertView, parent);
                // Each cell's text is built by SpanStringUtils.getEmotionContent from the key at
                // that position.
                cell.setText(SpanStringUtils.getEmotionContent(1, getContext(), cell, emotions.get(position)));
                return cell;
            }
        });
        emotion_panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getSelectionStart is -1 when the field has no cursor, so Math.max falls back to
                // inserting at the start; with the cursor at 5 in "hello world", the key lands
                // right after "hello".
                target.getText().insert(Math.max(target.getSelectionStart(), 0), emotions.get(position));
            }
        });
        emotion_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the panel first hides the soft keyboard so the two never show together;
                // closing the panel leaves the keyboard as it is.
                if (emotion_panel.getVisibility() == View.VISIBLE) {
                    emotion_panel.setVisibility(View.GONE);
                } else {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
                    emotion_panel.setVisibility(View.VISIBLE);
                }
            }
        });
        emotion_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the bar's own input is sent, even when the emoticons go into a bound
                // content view.
                String content = emotion_input.getText().toString().trim();
                if (content.equals("")) {
                    ToastUtil.show("请输入评论内容");
                    return;
                }
                // After posting, the field, hint and panel are reset and mReplyId returns to a
                // diary comment, so each picked reply target covers a single send.
                EventBus.getDefault().post(new Event.DiaryReplyEvent(mReplyId, content));
                emotion_input.setText("");
                emotion_input.setHint("说点什么吧");
                emotion_panel.setVisibility(View.GONE);
                mReplyId = "";
            }
        });
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDiaryReplyIDEvent(Event.DiaryReplyIDEvent event) {
        mReplyId = event.getReplyId();
        // Delivered on the main thread, so the views can be changed here; the hint puts the reply
        // name after the reply prefix, and focus moves to the input.
        emotion_input.setHint("回复" + event.getReplyName() + "：");
        emotion_input.requestFocus();
    }

    /**
     * Back first closes an open emoticon panel.
     */
    public boolean isInterceptBackPress() {
        if (emotion_panel != null && emotion_panel.getVisibility() == View.VISIBLE) {
            emotion_panel.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
