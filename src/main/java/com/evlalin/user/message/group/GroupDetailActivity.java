/*
 * Shows and edits a group chat's settings. On every resume it fetches the group's details from the
 * server through an Rx subscription, then fills in the title, the avatar and the member grid. The
 * same reply records whether the current user owns the group; that decides the quit button's label
 * and whether renaming and member removal are offered. The pin and do-not-disturb toggles are
 * seeded from RongIM conversation state in processLogic and written back through OperationRong
 * when flipped. The quit, dismiss and rename requests each post the stored user id, the token and
 * the group id. Members picked in FriendSelectActivity come back through onActivityResult, which
 * patches the local list and rebuilds the grid adapter.
 */
package com.evlalin.user.message.group;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.contact.friend.FriendModel;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.nearby.person.PersonInfoActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.rong.OperationRong;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.DialogUtils;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.togglebutton.ToggleButton;
import com.evlalin.user.util.view.MyGridView;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;

import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GroupDetailActivity extends BaseActivity {
    private LinearLayout group_back;
    private MyGridView mGridView;
    private TextView group_member_size;
    private RoundImageView mGroupHeadimg;
    private TextView group_name;
    private LinearLayout group_name_layout;
    private ToggleButton groupTop;
    private ToggleButton groupNotification;
    private LinearLayout group_clean;
    private Button group_quit;
    /**
     * Group id read from the "GROUPID" intent extra; every server request and RongIM call here is
     * keyed on it.
     */
    private String fromConversationId;
    /**
     * Avatar URL from the last successful load, reused after a rename so RongIM's refreshed group
     * cache keeps the picture.
     */
    private String newGroupHeadimg;
    /**
     * Holds the server title after a load, then the candidate title once the user submits a
     * rename; editGroupName sends this field, so it must be set before that call.
     */
    private String newGroupName;
    /**
     * Source of "user_id" and "user_token"; every lookup here falls back to "" when a key is
     * missing.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * All members in server order; the grid adapter is built over this list and the add-member
     * picker receives it.
     */
    private List<GroupMember> mGroupMember = new ArrayList<>();
    /**
     * Members other than the current user; the remove-member picker gets this list so the user is
     * never offered for removal.
     */
    private List<GroupMember> mOtherMember = new ArrayList<>();
    /**
     * Mirrors data.isMine() from the last load and stays false until a load succeeds; it picks
     * dismiss over leave, enables renaming and adds a second trailing grid cell.
     */
    private boolean isCreated = false;
    /**
     * Only the detail load is kept here so onDestroy can cancel it; the quit, dismiss and rename
     * requests are not stored.
     */
    private Subscription loadSubscription;

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume, not once, refreshes the members after the picker returns and
        // replaces any local edits made in onActivityResult, which runs before onResume.
        this.loadGroupDetail();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing keeps a late onNext from touching the views of a destroyed activity.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        super.onDestroy();
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_detail);
        group_back = (LinearLayout) findViewById(R.id.group_back);
        mGridView = (MyGridView) findViewById(R.id.group_gridview);
        group_member_size = (TextView) findViewById(R.id.group_member_size);
        mGroupHeadimg = (RoundImageView) findViewById(R.id.group_headimg);
        group_name_layout = (LinearLayout) findViewById(R.id.group_name_layout);
        group_name = (TextView) findViewById(R.id.group_name);
        groupTop = (ToggleButton) findViewById(R.id.group_top);
        groupNotification = (ToggleButton) findViewById(R.id.group_notification);
        group_clean = (LinearLayout) findViewById(R.id.group_clean);
        group_quit = (Button) findViewById(R.id.group_quit);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        fromConversationId = getIntent().getStringExtra("GROUPID");
        if (RongIM.getInstance() != null) {
            // Pin state comes from the locally stored conversation; a null conversation leaves the
            // toggle unchanged, and errors are ignored.
            RongIM.getInstance().getConversation(Conversation.ConversationType.GROUP, fromConversationId, new RongIMClient.ResultCallback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    if (conversation != null) {
                        if (conversation.isTop()) {
                            groupTop.setToggleOn();
                        } else {
                            groupTop.setToggleOff();
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });

            RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, fromConversationId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                @Override
                public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {

                    // Only DO_NOT_DISTURB switches this toggle on, so "on" here means the group is
                    // muted.
                    if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                        groupNotification.setToggleOn();
                    } else {
                        groupNotification.setToggleOff();
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
        // The progress dialog opened here is closed in loadGroupDetail's onNext or onError.
        showProcessDialog();
    }

    @Override
    protected void setListener() {
        group_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //置顶
        groupTop.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // The toggle's new value is passed as the pin flag; nothing in this listener
                // resets the toggle if the call has no effect.
                if (on) {
                    OperationRong.setConversationTop(GroupDetailActivity.this, Conversation.ConversationType.GROUP, fromConversationId, true);
                } else {
                    OperationRong.setConversationTop(GroupDetailActivity.this, Conversation.ConversationType.GROUP, fromConversationId, false);
                }
            }
        });

        //消息提醒
        groupNotification.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // The toggle value is forwarded unchanged as the notification flag, matching how
                // it was seeded from DO_NOT_DISTURB above.
                if (on) {
                    OperationRong.setConversationNotif(GroupDetailActivity.this, Conversation.ConversationType.GROUP, fromConversationId, true);
                } else {
                    OperationRong.setConversationNotif(GroupDetailActivity.this, Conversation.ConversationType.GROUP, fromConversationId, false);
                }
            }
        });

        //删除聊天记录
        group_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.showDialog(GroupDetailActivity.this, "确定删除聊天记录吗", null, new iDialogConfirmListener() {
                    @Override
                    public void onClick() {
                        // History is cleared only after the user confirms in the dialog, and only
                        // while a RongIM instance exists.
                        if (RongIM.getInstance() != null) {
                            OperationRong.clearMessage(GroupDetailActivity.this, Conversation.ConversationType.GROUP, fromConversationId);
                        }
                    }
                });
            }
        });

        //解散或退出群组
        group_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves both roles: the owner dismisses the group and anyone else
                // leaves it. Each path opens the progress dialog that its request callbacks close.
                if (isCreated) {//是群主
                    dismissGroup();
                    showProcessDialog();
                } else {     //不是群主
                    quiteGroup();
                    showProcessDialog();
                }

            }
        });

        //群名称修改
        group_name_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the owner gets the rename dialog; for other members the tap does nothing.
                if (isCreated) {
                    DialogUtils.getInstance().showEditDialog(GroupDetailActivity.this, "新的群名称", "确认",
                            new DialogUtils.DialogCallBack() {

                                @Override
                                public void executeEvent() {
                                }

                                @Override
                                public void executeEditEvent(String editText) {
                                    // Empty input is ignored without a message. Length counts
                                    // UTF-16 chars, so "ab" passes while "a" or an 11-char title
                                    // is rejected. Input for which AndroidEmoji.isEmoji returns
                                    // true must also reach 4 chars, so a two-char emoji pair that
                                    // clears the 2–10 check is still refused here.
                                    if (!TextUtils.isEmpty(editText)) {
                                        if (editText.length() < 2 || editText.length() > 10) {
                                            showToast("群名称应为 2-10 字");
                                        } else if (AndroidEmoji.isEmoji(editText) && editText.length() < 4) {
                                            showToast("群名称表情过短");
                                        } else {
                                            // The field is overwritten before the request, so
                                            // after a failed rename it holds the refused title
                                            // while the label still shows the old one.
                                            newGroupName = editText;
                                            editGroupName();
                                            showProcessDialog();
                                        }
                                    }
                                }

                                @Override
                                public void updatePassword(String oldPassword, String newPassword) {
                                }
                            }
                    );
                }
            }
        });

    }

    //加载群资料
    private void loadGroupDetail() {
        // Without a group id no request is sent.
        if (Validator.isStringNULL(fromConversationId)) return;
        Map params = new HashMap();
        params.put("u_id", sharedPreferences.getString("user_id", ""));
        params.put("token", sharedPreferences.getString("user_token", ""));
        params.put("gc_id", fromConversationId);
        // observeOn(mainThread) makes every callback below run on the UI thread, so they may
        // update views directly.
        loadSubscription = RetrofitManager.getInstance().createReq(ApiServer.class).loadGroupDetail(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<GroupEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(GroupEntity response) {
                        // Only a "success" status updates the screen; any other status just closes
                        // the dialog.
                        if (response.getStatus().equals("success")) {
                            GroupEntity.Group data = response.getData();
                            // Glide runs only for a non-empty URL, leaving the current image in
                            // place otherwise, while newGroupHeadimg still records the raw value.
                            if (!Validator.isStringNULL(data.getGc_pic())) {
                                Glide.with(GroupDetailActivity.this).load(data.getGc_pic()).crossFade().into(mGroupHeadimg);
                            }
                            newGroupHeadimg = data.getGc_pic();
                            group_name.setText(data.getGc_title());
                            newGroupName = data.getGc_title();
                            // The ownership flag and button label are set before showGroupMember,
                            // because the adapter's getCount reads isCreated to size the grid.
                            if (data.isMine()) {
                                isCreated = true;
                                group_quit.setText("解散并退出");
                            } else {
                                isCreated = false;
                                group_quit.setText("退出群组");
                            }
                            showGroupMember(data.getUsers());
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * Clears both lists before refilling them, so repeated loads from onResume never duplicate
     * members.
     */
    private void showGroupMember(List<GroupEntity.Group.Member> member) {
        mGroupMember.clear();
        mOtherMember.clear();
        for (int i = 0; i < member.size(); i++) {
            GroupMember groupMember = new GroupMember();
            groupMember.setGroupId(fromConversationId);
            groupMember.setUserId(member.get(i).getU_id());
            groupMember.setUserName(member.get(i).getU_name());
            groupMember.setUserHeadImage(member.get(i).getU_headimg());
            mGroupMember.add(groupMember);
            // Each member is compared with the stored user id; everyone except the current user
            // also goes into mOtherMember.
            if (!member.get(i).getU_id().equals(sharedPreferences.getString("user_id", ""))) {
                mOtherMember.add(groupMember);
            }
        }
        // The count covers every member, even when the grid caps its display: 35 members shows
        // "(35)" while the adapter renders 30 member cells.
        group_member_size.setText("全部群成员" + "(" + mGroupMember.size() + ")");
        // A fresh adapter is built on each load rather than updating the existing one.
        mGridView.setAdapter(new MemberGridAdapter(this, mGroupMember));
    }

    /**
     * 解散群
     */
    private void dismissGroup() {
        // Dismisses the group on the server with the same user, token and group-id parameters as
        // the detail load.
        Map params = new HashMap();
        params.put("u_id", sharedPreferences.getString("user_id", ""));
        params.put("token", sharedPreferences.getString("user_token", ""));
        params.put("gc_id", fromConversationId);
        RetrofitManager.getInstance().createReq(ApiServer.class).dismissGroup(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // On success the local RongIM conversation is removed and MainActivity
                        // opens with "index" 2. Finishing this screen keeps Back from returning to
                        // a group that no longer exists.
                        if (response.getStatus().equals("success")) {
                            showToast("解散成功");
                            OperationRong.removeConversation(Conversation.ConversationType.GROUP, fromConversationId);
                            Intent intent = new Intent(GroupDetailActivity.this, MainActivity.class);
                            intent.putExtra("index", 2);
                            startActivity(intent);
                            finish();
                        }
                        dismissProcessDialog();
                    }
                });
    }


    /**
     * 退出群
     */
    private void quiteGroup() {
        // Leaves the group using the same flow as dismissGroup, with the quiteGroup endpoint.
        Map params = new HashMap();
        params.put("u_id", sharedPreferences.getString("user_id", ""));
        params.put("token", sharedPreferences.getString("user_token", ""));
        params.put("gc_id", fromConversationId);
        RetrofitManager.getInstance().createReq(ApiServer.class).quiteGroup(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // Any failure just closes the progress dialog; the user stays in the group
                        // screen.
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // Only "success" navigates away; any other status leaves the screen as it
                        // was.
                        if (response.getStatus().equals("success")) {

                            showToast("退出成功");
                            OperationRong.removeConversation(Conversation.ConversationType.GROUP, fromConversationId);
                            Intent intent = new Intent(GroupDetailActivity.this, MainActivity.class);
                            intent.putExtra("index", 2);
                            startActivity(intent);
                            finish();
                        }
                        dismissProcessDialog();
                    }
                });

    }

    //修改群名称
    private void editGroupName() {
        // Sends the candidate title stored in newGroupName together with the group id.
        Map params = new HashMap();
        params.put("u_id", sharedPreferences.getString("user_id", ""));
        params.put("token", sharedPreferences.getString("user_token", ""));
        params.put("gc_id", fromConversationId);
        params.put("gc_title", newGroupName);
        RetrofitManager.getInstance().createReq(ApiServer.class).editGroupName(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        Log.e("TAG", "data:" + response.getData());
                        if (response.getStatus().equals("success")) {
                            showToast("修改成功");
                            // On success the label is updated and RongIM's cached Group is rebuilt
                            // from the new title and the avatar of the last load. Uri.parse runs
                            // only for a non-null URL, so a null avatar is passed on as null.
                            group_name.setText(newGroupName);
                            RongIM.getInstance().refreshGroupInfoCache(new Group(fromConversationId, newGroupName, newGroupHeadimg == null ? null : Uri.parse(newGroupHeadimg)));
                        }
                        dismissProcessDialog();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent is skipped. The request code (100 for add, 101 for remove) is never
        // checked: the branch depends on which extra is present, and additions win if both are.
        if (data != null) {
            List<FriendModel> newMemberData = (List<FriendModel>) data.getSerializableExtra("addDiscuMember");
            List<FriendModel> deleMember = (List<FriendModel>) data.getSerializableExtra("deleteDiscuMember");
            if (newMemberData != null && newMemberData.size() > 0) {
                //添加群成员
                for (FriendModel friend : newMemberData) {
                    GroupMember member = new GroupMember();
                    member.setGroupId(fromConversationId);
                    member.setUserId(friend.getFriendId());
                    member.setUserName(friend.getName());
                    member.setUserHeadImage(friend.getHeadImg());
                    // Each addition is inserted at index 1, behind the first member, so several
                    // additions end up reversed. Example: adding A then B to [X, Y] gives [X, B,
                    // A, Y].
                    mGroupMember.add(1, member);
                }
                group_member_size.setText("全部群成员" + "(" + mGroupMember.size() + ")");
                mGridView.setAdapter(new MemberGridAdapter(this, mGroupMember));
            } else if (deleMember != null && deleMember.size() > 0) {
                //删除群成员
                for (FriendModel friend : deleMember) {
                    // Only the first member matching each friend id is removed. The break exits
                    // the for-each right after remove, so the iteration never continues over the
                    // modified list.
                    for (GroupMember member : mGroupMember) {
                        if (member.getUserId().equals(friend.getFriendId())) {
                            mGroupMember.remove(member);
                            break;
                        }
                    }
                }
                group_member_size.setText("全部群成员" + "(" + mGroupMember.size() + ")");
                mGridView.setAdapter(new MemberGridAdapter(this, mGroupMember));
            }
        }

    }

    /**
     * Renders member cells followed by an "add member" cell, plus a trailing "remove member" cell
     * when the current user owns the group.
     */
    private class MemberGridAdapter extends BaseAdapter {
        private List<GroupMember> list;
        Context context;

        public MemberGridAdapter(Context context, List<GroupMember> list) {
            // A list of 31 or more is cut to its first 30 entries with subList; 30 or fewer is
            // used as is. Example: 45 members give 30 member cells, so getCount is 32 for the
            // owner and 31 otherwise.
            if (list.size() >= 31) {
                this.list = list.subList(0, 30);
            } else {
                this.list = list;
            }
            this.context = context;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused, and its child views are looked up again on every
            // call.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_group_member, parent, false);
            }
            RoundImageView iv_avatar = (RoundImageView) convertView.findViewById(R.id.iv_avatar);
            TextView tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            ImageView badge_delete = (ImageView) convertView.findViewById(R.id.badge_delete);
            // 最后一个item，减人按钮
            if (position == getCount() - 1 && isCreated) {
                tv_username.setText("");
                badge_delete.setVisibility(View.GONE);
                iv_avatar.setImageResource(R.drawable.icon_btn_deleteperson);
                iv_avatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GroupDetailActivity.this, FriendSelectActivity.class);
                        intent.putExtra("isDeleteGroupMember", true);
                        intent.putExtra("GroupId", fromConversationId);
                        // The remove picker is sent mOtherMember, and its result returns with
                        // request code 101.
                        intent.putExtra("list", (Serializable) mOtherMember);
                        startActivityForResult(intent, 101);
                    }
                });
            } else if ((isCreated && position == getCount() - 2) || (!isCreated && position == getCount() - 1)) { // 添加群成员按钮
                tv_username.setText("");
                badge_delete.setVisibility(View.GONE);
                iv_avatar.setImageResource(R.drawable.jy_drltsz_btn_addperson);
                // 点击进入邀请群成员界面
                iv_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GroupDetailActivity.this, FriendSelectActivity.class);
                        intent.putExtra("isAddGroupMember", true);
                        intent.putExtra("GroupId", fromConversationId);
                        // The add picker receives the full member list, and its result returns
                        // with request code 100.
                        intent.putExtra("list", (Serializable) mGroupMember);
                        startActivityForResult(intent, 100);
                    }
                });
            } else { // 普通item，显示群成员
                Glide.with(context).load(list.get(position).getUserHeadImage()).crossFade().into(iv_avatar);
                tv_username.setText(list.get(position).getUserName());
                // Tapping your own avatar sets no listener; any other member's avatar opens
                // PersonInfoActivity with that member's id.
                if (!list.get(position).getUserId().equals(sharedPreferences.getString("user_id", ""))) {
                    iv_avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(GroupDetailActivity.this, PersonInfoActivity.class);
                            intent.putExtra("id", list.get(position).getUserId());
                            startActivity(intent);
                        }
                    });
                }

            }

            return convertView;
        }

        @Override
        public int getCount() {
            // One extra cell for "add" and a second for the owner's "remove", matching the
            // position checks in getView.
            return isCreated ? list.size() + 2 : list.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Positions map straight to list indices, so only positions below list.size() have an
            // item.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Replaces the list without the 30-entry cap that the constructor applies, then redraws
         * the grid.
         */
        public void updateListView(List<GroupMember> list) {
            this.list = list;
            notifyDataSetChanged();
        }
    }
}
