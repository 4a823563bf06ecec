/*
 * Lets the user pick people from a sorted, letter-indexed list in one of three modes chosen by
 * intent extras: starting a new group from friends, adding friends to an existing group, or
 * removing current members. processLogic picks the source list, either fetched friends or the
 * passed group members in delete mode, sorts it with PinyinComparator and hands it to
 * SelectFriendAdapter. Row taps go through the adapter callback, which keeps three parallel lists
 * of chosen ids, portraits and names in step. The confirm button then either opens
 * GroupCreateActivity with those lists or posts the chosen ids to the server and closes on
 * success.
 */
package com.evlalin.user.message.group;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.contact.friend.FriendModel;
import com.evlalin.user.contact.friend.FriendResponse;
import com.evlalin.user.contact.friend.PinyinComparator;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.CharacterParser;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.progress.Progress;
import com.evlalin.user.util.view.SideBar;
import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FriendSelectActivity extends BaseActivity{
	private SelectFriendAdapter mSortAdapter;
	private LinearLayout friend_back;
	private TextView friend_sure;
	private ListView friend_list;
	private TextView friend_select_prompt;
	private SideBar friend_sidebar;

	private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	/**
	 * The list the adapter shows. The row callback indexes into it by position, so whenever it is
	 * replaced the adapter must get the same list through updateListView.
	 */
	private List<FriendModel> mSortFriendList = new ArrayList<>();
	private String groupId;
	private boolean isAddGroupMember;  //是添加成员属性
	private boolean isDeleteGroupMember;  //是删除成员属性
	/**
	 * Current group members passed in as the "list" extra. Add mode hides friends already in it,
	 * and delete mode shows only these.
	 */
	private List<GroupMember> haveList = new ArrayList<>();
	private String myPortrait;
	private String myName;
	/**
	 * Selected ids, portraits and names, kept as parallel lists: entry i of each belongs to the
	 * same person, so every add and remove touches all three at the same index.
	 */
	private List<String> memberIdList = new ArrayList<>();
	private List<String> memberPortraitList = new ArrayList<>();
	private List<String> memberNameList = new ArrayList<>();

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_friend_select);
		friend_back = (LinearLayout) findViewById(R.id.friend_back);
		friend_sure = (TextView) findViewById(R.id.friend_sure);
		friend_list = (ListView) findViewById(R.id.friend_list);
		// The adapter is created here, so processLogic and setListener, which both use it, need
		// initView to have run first.
		mSortAdapter = new SelectFriendAdapter(FriendSelectActivity.this, mSortFriendList);
		friend_list.setAdapter(mSortAdapter);
		friend_select_prompt = (TextView) findViewById(R.id.friend_select_prompt);
		friend_sidebar = (SideBar) findViewById(R.id.friend_sidebar);
		friend_sidebar.setTextView(friend_select_prompt);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		groupId = getIntent().getStringExtra("GroupId");
		isAddGroupMember = getIntent().getBooleanExtra("isAddGroupMember", false);
		isDeleteGroupMember = getIntent().getBooleanExtra("isDeleteGroupMember", false);
		haveList = (List<GroupMember>) getIntent().getSerializableExtra("list");
		if (isDeleteGroupMember){
			friend_sure.setText("删除");
			pinyinComparator = new PinyinComparator();
			// Delete mode builds its rows straight from the passed members, with no network call.
			mSortFriendList = getDeleteList(haveList);
			if (mSortFriendList !=null && mSortFriendList.size()>0){
				// 根据a-z进行排序源数据
				Collections.sort(mSortFriendList, pinyinComparator);
				mSortAdapter.updateListView(mSortFriendList);
			}
		}else {
			friend_sure.setText("确定");
			// Only group creation needs the user's own name and portrait, for the first member
			// slot, so add mode skips queryMyInfo.
			if(!isAddGroupMember){
				queryMyInfo();
			}
			queryFriendList();
			// queryFriendList dismisses this dialog when the request returns or fails.
			showProcessDialog();
		}
	}

	@Override
	protected void setListener() {
		friend_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FriendSelectActivity.this.finish();
			}
		});
		friend_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//添加获取选中的好友ID
				if (isAddGroupMember){
					if (memberIdList.size()<1){
						showToast("请选择成员");
					}else {
						addMember();
						showProcessDialog();
					}
				} else if (isDeleteGroupMember){
					if (memberIdList.size()<1){
						showToast("请选择成员");
					}else {
						deleteMember();
						showProcessDialog();
					}
				} else {
					if (memberIdList.size()<1){
						showToast("请选择成员");
					} else {
						if (!Validator.isStringNULL(myName) && !Validator.isStringNULL(myPortrait)){
							// The creator's own id, portrait and name go in at index 0 of all
							// three lists so they stay aligned. Until queryMyInfo has filled myName
							// and myPortrait, a tap shows a toast and asks for them again.
							memberIdList.add(0,sharedPreferences.getString("user_id",""));
							memberPortraitList.add(0,myPortrait);
							memberNameList.add(0,myName);
							Intent intent = new Intent();
							intent.setClass(FriendSelectActivity.this,GroupCreateActivity.class);
							// The fields were created as ArrayList instances, so the Serializable
							// casts hold.
							intent.putExtra("GroupMemberId",(Serializable) memberIdList);
							intent.putExtra("GroupMemberPortrait",(Serializable) memberPortraitList);
							intent.putExtra("GroupMemberName",(Serializable) memberNameList);
							startActivity(intent);
							// Finishing here removes the selection screen, so going back from
							// GroupCreateActivity does not return to it.
							finish();
						} else {
							showToast("获取个人信息失败，请重试");
							queryMyInfo();
						}
					}
				}
			}
		});
		friend_sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mSortAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no row starts with that letter, and the list
				// then stays where it is.
				if (position != -1) {
					friend_list.setSelection(position);
				}
			}
		});
		mSortAdapter.setOnMyCallBackClickListener(new SelectFriendAdapter.OnMyCallBackClickListener() {
			@Override
			public void onMyClick(View v, int position) {
				if (mSortFriendList.get(position).isSelect()){
					mSortFriendList.get(position).setSelect(false);
					// The index is found by friend id rather than by row position, because the
					// selection lists are in tap order, not list order. For example, tapping rows
					// 5 then 2 stores their ids in that order, and unselecting row 5 then removes
					// index 0 from all three lists.
					int index = memberIdList.indexOf(mSortFriendList.get(position).getFriendId());
					if (index >= 0){
						memberIdList.remove(index);
						memberPortraitList.remove(index);
						memberNameList.remove(index);
					}
				} else {
					mSortFriendList.get(position).setSelect(true);
					memberIdList.add(mSortFriendList.get(position).getFriendId());
					memberPortraitList.add(mSortFriendList.get(position).getHeadImg());
					memberNameList.add(mSortFriendList.get(position).getName());
				}
				mSortAdapter.notifyDataSetChanged();
				// The label carries the count, for example "确定(3)" after three selections, and
				// drops back to the bare word at zero.
				if (memberIdList.size()>0){
					if (isDeleteGroupMember){
						friend_sure.setText("删除("+memberIdList.size()+")");
					}else {
						friend_sure.setText("确定("+memberIdList.size()+")");
					}
				}else {
					if (isDeleteGroupMember){
						friend_sure.setText("删除");
					}else {
						friend_sure.setText("确定");
					}
				}
			}
		});
	}

	//好友列表
	private void queryFriendList(){
		String uid = sharedPreferences.getString("user_id", "");
		String token = sharedPreferences.getString("user_token", "");

		ApiServer service = RetrofitManager.getInstance().createReq(ApiServer.class);
		// The request runs on the io scheduler and results arrive on the main thread, so the
		// callbacks can update views.
		service.queryFriendList(uid, token).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<FriendResponse>() {
			@Override
			public void onCompleted() {
			}
			@Override
			public void onError(Throwable e) {
				// A failed request only closes the dialog, and the list stays as it was.
				Progress.dismissProcessDialog();
			}
			@Override
			public void onNext(FriendResponse response) {
				if (response.getStatus().equals("success")) {
					pinyinComparator = new PinyinComparator();
					// The field is replaced with a new list rather than refilled, so
					// updateListView must follow to keep the adapter and the click callback on the
					// same list.
					mSortFriendList = getFriendList(response.getData());
					if (mSortFriendList !=null){
						Collections.sort(mSortFriendList, pinyinComparator);
						mSortAdapter.updateListView(mSortFriendList);
					}
				}
				// The dialog is closed whatever the status, but the list is only refreshed on
				// "success".
				Progress.dismissProcessDialog();
			}
		});
	}

	private List<FriendModel> getFriendList(List<FriendResponse.FriendItem> data){
		CharacterParser cs = new CharacterParser();
		List<FriendModel> mLists = new ArrayList<>();
		for (int x = 0;x<data.size();x++){
			FriendResponse.FriendItem item = data.get(x);
    		FriendModel friend = new FriendModel();
			friend.setFriendId(item.getU_id());
			friend.setHeadImg(item.getU_headimg());
			String name = item.getU_name();
			friend.setName(name);
			// The upper-cased first letter of the name's spelling drives the pinyin sort and the
			// sidebar sections. A name whose spelling is empty gets "#", which sorts last.
			String spelling = cs.getSpelling(name).trim();
			String letter = spelling.isEmpty() ? "#" : spelling.substring(0,1).toUpperCase();
			friend.setFirstName(letter);
			friend.setSelect(false);
    		// In add mode, a friend whose id already appears in haveList is left out. In delete
    		// mode, only such friends are kept. Otherwise every friend is listed.
    		if (isAddGroupMember){
    			boolean isAdd = true;
    			for (int i =0;i<haveList.size();i++){
    				if (haveList.get(i).getUserId().equals(item.getU_id())){
    					isAdd = false;
						break;
					}
				}
    			if (isAdd){
    				mLists.add(friend);
				}
			}else {
				if (isDeleteGroupMember){
					boolean isDelete = false;
					for (int i =0;i<haveList.size();i++){
						if (haveList.get(i).getUserId().equals(item.getU_id())){
							isDelete = true;
							break;
						}
					}
					if (isDelete){
						mLists.add(friend);
					}
				}else {
					mLists.add(friend);
				}
			}
		}
		return mLists;
	}

	/**
	 * Turns group members into selectable rows using the same first-letter rule as getFriendList.
	 * Every member is included and none starts selected.
	 */
	private List<FriendModel> getDeleteList(List<GroupMember> data){
		CharacterParser cs = new CharacterParser();
		List<FriendModel> mLists = new ArrayList<>();
		for (int x = 0;x<data.size();x++){
			GroupMember item = data.get(x);
			FriendModel friend = new FriendModel();
			friend.setFriendId(item.getUserId());
			friend.setHeadImg(item.getUserHeadImage());
			String name = item.getUserName();
			friend.setName(name);
			String spelling = cs.getSpelling(name).trim();
			String letter = spelling.isEmpty() ? "#" : spelling.substring(0,1).toUpperCase();
			friend.setFirstName(letter);
			friend.setSelect(false);
			mLists.add(friend);
		}
		return mLists;
	}

	/**
	 * Fetches the signed-in user's chat name and portrait into myName and myPortrait, which the
	 * create button checks before going on. Errors are ignored, so the fields stay null until a
	 * later call succeeds.
	 */
	private void queryMyInfo(){
		String uid = sharedPreferences.getString("user_id","");
        ApiServer service = RetrofitManager.getInstance().createReq(ApiServer.class);
        service.setChatUserInfo(uid).subscribeOn(Schedulers.io())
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
                if (response.getStatus().equals("success")) {
					// Gson turns the untyped data field into a LinkedTreeMap, so the values are
					// read by key. A missing key leaves the field null.
					LinkedTreeMap<String,String> responseMap = (LinkedTreeMap)response.getData();
					myPortrait = responseMap.get("portraitUri");
					myName = responseMap.get("name");
                }
            }
        });
	}

	/**
	 * Posts the user's id and token, the group id, and the gc_uid array from getAddUidJson. On
	 * success it shows a toast and closes, and the dialog is dismissed on every response or error.
	 */
	private void addMember(){
		Map<String,String> map = new HashMap<>();
		map.put("u_id",sharedPreferences.getString("user_id",""));
		map.put("token",sharedPreferences.getString("user_token",""));
		map.put("gc_id",groupId);
		map.put("gc_uid",getAddUidJson());


		ApiServer service = RetrofitManager.getInstance().createReq(ApiServer.class);
		service.addMember(map).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<BaseResponse>() {
					@Override
					public void onCompleted() {
					}
					@Override
					public void onError(Throwable e) {
						dismissProcessDialog();
					}
					@Override
					public void onNext(BaseResponse response) {
						Log.e("TAG","data:"+response.getData());
						if (response.getStatus().equals("success")) {
							showToast("添加成功");
							finish();
						}
						dismissProcessDialog();
					}
				});
	}

	/**
	 * Builds a JSON array of the newly selected ids followed by the ids of everyone already in the
	 * group. For example, selected ["7","9"] and members with ids "1","2","3" give
	 * ["7","9","1","2","3"]: the second loop runs i from 2 to 4 and reads haveList at i-2.
	 */
	private String getAddUidJson(){
		String addUid = null;
		try {
			JSONArray data = new JSONArray();

			for (int i = 0; i < memberIdList.size(); i++) {
				data.put(i, memberIdList.get(i));
			}

			for (int i = memberIdList.size(); i < haveList.size()+memberIdList.size(); i++) {
				data.put(i,haveList.get(i-memberIdList.size()).getUserId());
			}
			addUid = data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addUid;
	}

	/**
	 * Same request shape as addMember, but gc_uid holds only the selected ids from getUidJson.
	 */
	private void deleteMember(){
		Map<String,String> map = new HashMap<>();
		map.put("u_id",sharedPreferences.getString("user_id",""));
		map.put("token",sharedPreferences.getString("user_token",""));
		map.put("gc_id",groupId);
		map.put("gc_uid",getUidJson());

		ApiServer service = RetrofitManager.getInstance().createReq(ApiServer.class);
		service.deleteMember(map).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<BaseResponse>() {
					@Override
					public void onCompleted() {
					}
					@Override
					public void onError(Throwable e) {
						dismissProcessDialog();
					}
					@Override
					public void onNext(BaseResponse response) {
						Log.e("TAG","data:"+response.getData());
						if (response.getStatus().equals("success")) {
							showToast("删除成功");
							finish();
						}
						dismissProcessDialog();
					}
				});
	}

	/**
	 * Serializes memberIdList alone, in tap order, as a JSON array string. It returns null if
	 * building the array throws.
	 */
	private String getUidJson(){
		String uid = null;
		try {
			JSONArray data = new JSONArray();

			for (int i = 0; i < memberIdList.size(); i++) {
				data.put(i, memberIdList.get(i));
			}
			uid = data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uid;
	}
}
