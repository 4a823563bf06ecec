/*
 * Opens a chat screen for the conversation named in the launch intent's data URI, whose last path
 * segment gives the conversation type and whose targetId and title query parameters give the peer
 * and a first header title. processLogic reads that URI, starts up to two network requests whose
 * success callbacks fill RongIM's user and group caches and overwrite the header, and then embeds
 * a ConversationFragment pointed at the same target. setListener registers click handlers and
 * RongIM providers that read mConversationType and mGroupMember. Those fields are set only in
 * processLogic and in the group request's callback, so the provider hands out whatever member list
 * exists when RongIM asks, which is empty until that request succeeds. initView must run before
 * processLogic, since processLogic uses startIntent and mName.
 */
package com.evlalin.user.rong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.contact.group.GroupModel;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.message.group.GroupDetailActivity;
import com.evlalin.user.nearby.person.PersonInfoActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.google.gson.internal.LinkedTreeMap;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Chat host screen; the IM work itself happens in the embedded ConversationFragment.
 */
public class ConversationActivity extends BaseActivity {

    private TextView mName;
    private LinearLayout mInfo, mBack;
    private ImageView mInfoImg;
    private Intent startIntent;
    private Conversation.ConversationType mConversationType;
    private String title;
    private ConversationFragment fragment;
    private String mTargetId;
    /**
     * Other members of the current group, built by setGroupInfo, excluding the logged-in user. The
     * same list object is given to RongIM's member provider, so later clear and add calls change
     * what it sees.
     */
    private List<UserInfo> mGroupMember = new ArrayList<>();
    /**
     * Holds the logged-in user's "user_id" and "user_token"; both read as "" when absent.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_conversation);
        startIntent = getIntent();

        mBack = (LinearLayout) findViewById(R.id.conversation_back);
        mName = (TextView) findViewById(R.id.conversation_name);
        mInfo = (LinearLayout) findViewById(R.id.conversation_info);
        mInfoImg = (ImageView) findViewById(R.id.conversation_img);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // getData() must be non-null, so the activity has to be started with a URI; a missing
        // targetId or title query parameter yields null.
        mTargetId = startIntent.getData().getQueryParameter("targetId");
        title = startIntent.getData().getQueryParameter("title");

        // The title set next is only provisional. The group or user info request below rewrites
        // mName when it succeeds.
        setSelfInfo();

        mName.setText(title);
        // Example: a URI path ending in "/group" gives "GROUP" and the GROUP type. Locale.US keeps
        // upper-casing the same on every device locale, and valueOf throws
        // IllegalArgumentException for a segment that names no type.
        mConversationType = Conversation.ConversationType.valueOf(startIntent.getData().getLastPathSegment().toUpperCase(Locale.US));
        // Types other than GROUP and PRIVATE get no icon and no info request, so the header keeps
        // the title from the URI.
        if(mConversationType.equals(Conversation.ConversationType.GROUP)){
            mInfoImg.setImageResource(R.drawable.chat_group);
            setGroupInfo();
        }else if(mConversationType.equals(Conversation.ConversationType.PRIVATE)){
            mInfoImg.setImageResource(R.drawable.chat_private);
            setUserInfo();
        }
        // Runs after the info requests start; their results arrive later on the main thread and
        // only refresh caches and the header.
        enterFragment(mConversationType, mTargetId);
    }


    @Override
    protected void setListener() {
        // Registered on the RongIM singleton, so onDestroy clears it again.
        RongIM.getInstance().setRequestPermissionListener(new MyRequestPermissionListener());
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) ConversationActivity.this.getSystemService(ConversationActivity.this.INPUT_METHOD_SERVICE);
                // getCurrentFocus() can be null when no view has focus, so the keyboard is hidden
                // only when there is a focused window token to pass.
                if (imm.isActive() && ConversationActivity.this.getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(ConversationActivity.this.getCurrentFocus().getWindowToken(), 0);
                }
                ConversationActivity.this.finish();
            }
        });
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button opens group details for a group and the person page for a
                // private chat; it does nothing for any other type.
                if(mConversationType.equals(Conversation.ConversationType.GROUP)){
                    Intent group = new Intent(ConversationActivity.this, GroupDetailActivity.class);
                    group.putExtra("conversationType", Conversation.ConversationType.GROUP);
                    group.putExtra("GROUPID", mTargetId);
                    startActivity(group);
                }else if(mConversationType.equals(Conversation.ConversationType.PRIVATE)){
                    Intent user = new Intent(ConversationActivity.this, PersonInfoActivity.class);
                    user.putExtra("id",mTargetId);
                    startActivity(user);
                }
            }
        });
        // Static setter, so this listener takes over RongIM's conversation callbacks for the app,
        // not only for this instance.
        RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());
        //设置群组成员信息
        RongIM.getInstance().setGroupMembersProvider(new RongIM.IGroupMembersProvider() {
            @Override
            public void getGroupMembers(String s, RongIM.IGroupMemberCallback iGroupMemberCallback) {
                // For a non-group conversation the callback is never invoked. Before setGroupInfo
                // succeeds the list handed over is empty.
                if(mConversationType.equals(Conversation.ConversationType.GROUP)){
                    iGroupMemberCallback.onGetGroupMembersResult(mGroupMember);
                }
            }
        });
        RongMentionManager.getInstance().setMentionedInputListener(new IMentionedInputListener() {
            @Override
            public boolean onMentionedInput(Conversation.ConversationType conversationType, String s) {
                //如果要拦截输入"@"弹出群成员界面的逻辑，返回true
                return false;
            }
        });
    }

    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {
        fragment = new ConversationFragment();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase()).appendQueryParameter("targetId", mTargetId).build();
        fragment.setUri(uri);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.conversation,fragment);
        // commitAllowingStateLoss does not throw when the activity's state has already been saved;
        // in that case the added fragment may not be restored.
        transaction.commitAllowingStateLoss();
    }

    private class MyRequestPermissionListener implements RongIM.RequestPermissionsListener{
        @Override
        public void onPermissionRequest(String[] strings, int i) {

        }
    }

    /**
     * Each callback returns true when the event has been dealt with here and false to leave it to
     * RongIM's default handling.
     */
    private class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener{

        @Override
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
            // Tapping one's own avatar opens nothing, yet still returns true, so RongIM does not
            // act on it either.
            if(!userInfo.getUserId().equals(sharedPreferences.getString("user_id",""))){
                Intent intent = new Intent(ConversationActivity.this,PersonInfoActivity.class);
                intent.putExtra("id",userInfo.getUserId());
                startActivity(intent);
            }
            return true;
        }

        @Override
        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
            return false;
        }

        @Override
        public boolean onMessageClick(Context context, View view, Message message) {
            boolean flag = false;
            MessageContent mMessageContent = message.getContent();
            // Only location messages are handled: the POI name, latitude and longitude go to
            // LocationActivity under its key constants. Every other message returns false.
            if (mMessageContent instanceof LocationMessage) {
                LocationMessage location = (LocationMessage) mMessageContent;
                Intent intent = new Intent(ConversationActivity.this, LocationActivity.class);
                intent.putExtra(LocationActivity.KEY_POSITION,location.getPoi());
                intent.putExtra(LocationActivity.KEY_LATITUDE,location.getLat());
                intent.putExtra(LocationActivity.KEY_LONGITUDE,location.getLng());
                startActivity(intent);
                flag = true;
            }
            return flag;
        }

        @Override
        public boolean onMessageLinkClick(Context context, String s) {
            return false;
        }

        @Override
        public boolean onMessageLongClick(Context context, View view, Message message) {
            return false;
        }
    }

    /**
     * Fetches the logged-in user's name and portrait and stores them in RongIM's user cache under
     * the stored user id, so the user's own messages show them. The response data arrives as a
     * Gson LinkedTreeMap and is read by the keys "name" and "portraitUri".
     */
    private void setSelfInfo(){
        final String uid = sharedPreferences.getString("user_id", "");
        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .setChatUserInfo(uid)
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
                    public void onNext(BaseResponse response) {
                        if(response.getStatus().equals("success")) {
                            LinkedTreeMap<String, String> responseMap = (LinkedTreeMap) response.getData();
                            UserInfo userInfo = new UserInfo(
                                    uid,
                                    responseMap.get("name"),
                                    Uri.parse(responseMap.get("portraitUri")));
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                        }
                    }
                });
    }


    /**
     * Sends u_id, token and gc_id. On success it sets the header to the group title, refreshes
     * RongIM's group cache, and rebuilds mGroupMember while caching every member's user info.
     */
    private void setGroupInfo(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("gc_id", mTargetId);
        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .setChatGroupInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<GroupModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(GroupModel response) {
                        if(response.getStatus().equals("success")){
                            GroupModel.GroupInfo groupInfo = response.getData();
                            mName.setText(groupInfo.getGc_title());
                            RongIM.getInstance().refreshGroupInfoCache(new Group(mTargetId, groupInfo.getGc_title(), Uri.parse(groupInfo.getGc_pic())));
                            // Cleared first, so a repeated successful response replaces the list
                            // instead of adding duplicates.
                            mGroupMember.clear();
                            List<GroupModel.GroupInfo.MemberInfo> members = response.getData().getUsers();
                            for (int i = 0; i < members.size(); i++) {
                                // The logged-in user is skipped here, so the member list never
                                // offers them; their own cache entry comes from setSelfInfo.
                                if(!members.get(i).getU_id().equals(sharedPreferences.getString("user_id",""))) {
                                    UserInfo tmp = new UserInfo(
                                            members.get(i).getU_id(),
                                            members.get(i).getU_name(),
                                            Uri.parse(members.get(i).getU_headimg()));
                                    RongIM.getInstance().refreshUserInfoCache(tmp);
                                    mGroupMember.add(tmp);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the private-chat peer by mTargetId through the same endpoint setSelfInfo uses, then
     * puts its name in the header and its name and portrait in RongIM's user cache. The map values
     * are read as Object and turned into strings with toString().
     */
    private void setUserInfo(){

        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .setChatUserInfo(mTargetId)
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
                    public void onNext(BaseResponse response) {
                        if(response.getStatus().equals("success")) {
                            LinkedTreeMap<Object, Object> responseMap = (LinkedTreeMap) response.getData();
                            mName.setText(responseMap.get("name").toString());
                            UserInfo userInfo = new UserInfo(
                                    mTargetId,
                                    responseMap.get("name").toString(),
                                    Uri.parse(responseMap.get("portraitUri").toString()));
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Clears the permission listener held by the RongIM singleton so it stops referring to
        // this finished activity. The receive listener is the application's and stays.
        RongIM.getInstance().setRequestPermissionListener(null);
        super.onDestroy();
    }
}
