/*
 * Shows the message tab: a chat conversation list embedded as a child fragment, an entry to system
 * messages with a red dot, and a "more" button with a drop-down popup. onCreateView binds the
 * views, embeds or reconfigures the list, and registers a global RongIM behavior listener. In that
 * listener, a long click opens a pin/delete popup, and a click opens a group or private chat. On
 * every resume, onResume asks the server whether new messages exist and shows or hides the dot
 * from the reply. Both popups dim the host window when built and restore full opacity in their
 * dismiss listeners.
 */
package com.evlalin.user.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.message.group.FriendSelectActivity;
import com.evlalin.user.message.system.MessageTypeActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.rong.ConversationListAdapterEx;
import com.evlalin.user.util.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageFragment extends Fragment {

    /**
     * message_notify opens the system message list, message_prompt is the red dot that
     * messageCheck toggles, and message_add toggles the "more" popup.
     */
    private FrameLayout message_notify;
    private ImageView message_prompt;
    private FrameLayout message_add;

    /**
     * Neither popup is reused: popHandle is rebuilt on every long click and popMore every time the
     * "more" button opens it.
     */
    private PopupWindow popHandle;
    private PopupWindow popMore;

    /**
     * Taken from the MyContext singleton when the fragment object is constructed, so that
     * singleton must be ready before this fragment is created; messageCheck reads credentials from
     * it.
     */
    private SharedPreferences sharedPreferences;

    public MessageFragment() {
        sharedPreferences = MyContext.getInstance().getSharedPreferences();
    }

    @Override
    public void onResume() {
        // On first display this runs after onCreateView, so message_prompt is already bound when
        // the reply arrives.
        super.onResume();
        //每次回到页面都检测新消息
        messageCheck();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be bound first, because initListener sets listeners on message_notify and
        // message_add and would fail on null fields.
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        //初始化视图
        initView(view);
        //初始化数据
        initData();
        //初始化监听
        initListener();
        return view;
    }

    private void initView(View view) {
        message_notify = (FrameLayout) view.findViewById(R.id.message_notify);
        message_prompt = (ImageView) view.findViewById(R.id.message_prompt);//红点

        message_add = (FrameLayout) view.findViewById(R.id.message_add);
    }

    private void initData() {
        enterFragment();
    }

    /**
     * The behavior listener goes through a static RongIM setter, so each onCreateView registers a
     * new instance tied to this fragment in place of the previous one.
     */
    private void initListener() {
        //跳转至系统消息列表
        message_notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MessageTypeActivity.class));
            }
        });
        //更多操作弹窗
        message_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no popup exists or it is hidden, a fresh one is built, dimmed and shown under
                // the button; otherwise it is dismissed, and its dismiss listener restores full
                // opacity.
                if (popMore == null || !popMore.isShowing()) {
                    initMoreHandlePop();
                    popMore.showAsDropDown(message_add);
                } else {
                    popMore.dismiss();
                }
            }
        });
        /**
         * 会话列表界面相关回调
         */
        RongIM.setConversationListBehaviorListener(new MyConversationListBehaviorListener());
    }

    /**
     * 检查新消息
     */
    private void messageCheck() {
        // Missing keys fall back to empty strings, and these are sent to the server as they are.
        String user_id = sharedPreferences.getString("user_id", "");
        String user_token = sharedPreferences.getString("user_token", "");
        // The request runs on the io scheduler and delivers to the main thread, so setVisibility
        // in onNext runs on the UI thread; errors are ignored and leave the dot as it was.
        RetrofitManager.getInstance().createReq(ApiServer.class).checkNewMessage(user_id, user_token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseResponse o) {
                        // Only a "success" status changes the dot: data "1" makes it visible (for
                        // example, unread system messages) and any other value, such as "0", hides
                        // it.
                        if (o.getStatus().equals("success")) {
                            if (((String) o.getData()).equals("1")) {
                                message_prompt.setVisibility(View.VISIBLE);
                            } else {
                                message_prompt.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * 设置并进入会话列表fragment
     */
    private void enterFragment() {
        // After a state restore the child manager may already hold the list fragment, so it is
        // reused instead of being created again.
        Fragment restored = getChildFragmentManager().findFragmentById(R.id.conversationlist);
        ConversationListFragment fragment = restored != null
                ? (ConversationListFragment) restored : new ConversationListFragment();
        // The adapter and URI are set on both paths, so new and restored lists show the same
        // settings.
        fragment.setAdapter(new ConversationListAdapterEx(getActivity()));
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话不聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//设置群组会话不聚合显示
                .build();
        fragment.setUri(uri);
        // A list restored with this fragment gets its adapter and URI again and is not added twice.
        if (restored != null) {
            return;
        }

        // Added through this fragment's child fragment manager into R.id.conversationlist, so
        // this fragment owns the list fragment and it is restored with this fragment's view.
        getChildFragmentManager().beginTransaction()
                .add(R.id.conversationlist, fragment, null)
                .commit();
    }

    /**
     * 会话长按操作弹窗（置顶 / 删除）
     */
    private void initHandlePop(UIConversation uiConversation, boolean isTop) {
        // Inflated with a null root because a popup has no parent view; it spans the full width
        // and wraps its height.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_converliset_handle, null);
        popHandle = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent background drawable lets PopupWindow handle outside touches and the
        // back key to dismiss it.
        popHandle.setBackgroundDrawable(new ColorDrawable(0));
        FrameLayout pop_handle_layout1 = (FrameLayout) view.findViewById(R.id.pop_handle_layout1);
        TextView pop_handle1 = (TextView) view.findViewById(R.id.pop_handle1);
        // The first item's label reflects the current pin state, and both toasts reuse this label,
        // so the message always names the action that was attempted.
        if (isTop) {
            pop_handle1.setText("取消置顶");
        } else {
            pop_handle1.setText("置顶该会话");
        }
        FrameLayout pop_handle_layout2 = (FrameLayout) view.findViewById(R.id.pop_handle_layout2);
        popHandle.setFocusable(true);
        popHandle.setOutsideTouchable(true);
        popHandle.update();
        // Dims the window to 40% opacity; the dismiss listener set at the end brings it back to 1.
        backgroundAlpha(0.4f);
        //置顶
        pop_handle_layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //置顶当前会话
                RongIM.getInstance().setConversationToTop(
                        uiConversation.getConversationType(),
                        uiConversation.getConversationTargetId(), !isTop, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                ToastUtil.show(pop_handle1.getText().toString());
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                ToastUtil.show(pop_handle1.getText().toString() + "失败");
                            }
                        });
                popHandle.dismiss();
            }
        });
        //删除会话
        pop_handle_layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the conversation row first, and only on success clears its stored
                // messages; the null callback means a failed clear is not reported.
                RongIM.getInstance().removeConversation(uiConversation.getConversationType(), uiConversation.getConversationTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        //删除会话后清除其消息
                        RongIM.getInstance().clearMessages(uiConversation.getConversationType(), uiConversation.getConversationTargetId(), null);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        ToastUtil.show("删除会话失败");
                    }
                });
                popHandle.dismiss();
            }
        });
        // Every way of closing the popup, whether by an item or by an outside touch, passes
        // through here, so the window is undimmed.
        popHandle.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 更多弹窗
     */
    private void initMoreHandlePop() {
        // Built the same way as the long-click popup, but it dims the window to 50% and is shown
        // as a drop-down under message_add.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_message_add, null);
        popMore = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popMore.setBackgroundDrawable(new ColorDrawable(0));
        LinearLayout pop_create_group = (LinearLayout) view.findViewById(R.id.pop_create_group);
        LinearLayout pop_add_friend = (LinearLayout) view.findViewById(R.id.pop_add_friend);
        popMore.setFocusable(true);
        popMore.setOutsideTouchable(true);
        popMore.update();
        backgroundAlpha(0.5f);
        //创建群组
        pop_create_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens friend selection to create a group, then closes the popup, which restores
                // the window opacity.
                startActivity(new Intent(getActivity(), FriendSelectActivity.class));
                popMore.dismiss();
            }
        });
        //添加好友
        pop_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add-friend item only closes the popup.
                popMore.dismiss();
            }
        });
        popMore.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 设置页面背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole host activity window in the range 0.0 to 1.0; it goes
        // through getActivity(), so the fragment must be attached.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 会话列表监听
     */
    private class MyConversationListBehaviorListener implements RongIM.ConversationListBehaviorListener {
        /**
         * Returning false leaves portrait clicks to RongIM's default handling.
         */
        @Override
        public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
            return false;
        }

        @Override
        public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
            return false;
        }

        @Override
        public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
            // A new popup is built for each long click and centered in the window of the pressed
            // row; returning true marks the event as handled by this listener.
            initHandlePop(uiConversation, uiConversation.isTop());
            popHandle.showAtLocation(view, Gravity.CENTER, 0, 0);
            return true;
        }

        @Override
        public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
            // Only group and private conversations open a chat here; for any other type nothing
            // opens, because true is returned in every case.
            if (uiConversation.getConversationType() == Conversation.ConversationType.GROUP) {
                RongIM.getInstance().startConversation(getActivity(),
                        Conversation.ConversationType.GROUP,
                        uiConversation.getConversationTargetId(),
                        uiConversation.getUIConversationTitle());
            }
            if (uiConversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                RongIM.getInstance().startPrivateChat(getActivity(),
                        uiConversation.getConversationTargetId(),
                        uiConversation.getUIConversationTitle());
            }
            // 返回false  走融云DEMO页面     返回true  走用户自己的页面
            return true;
        }
    }
}
