/*
 * Lists the signed-in user's bank cards, reloading them from the server on every resume, and lets
 * the user add a card, pick one for withdrawal or delete one. mCardList is shared by reference
 * with CardListAdapter, so every change to it is followed by notifyDataSetChanged, and
 * card_result_layout is made visible whenever the list ends up empty. A tap forwards the card and
 * the incoming "balance" extra to WithdrawActivity. A confirmed long press calls cardDelete and
 * shows the progress dialog, which the request's onNext or onError later dismisses.
 */
package com.evlalin.user.personal.wallet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.progress.Progress;
import com.evlalin.user.util.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 查询银行卡
 */
public class CardActivity extends BaseActivity {
    private static final String TAG = CardActivity.class.getSimpleName();
    /**
     * Intent extra key under which the tapped card is handed to WithdrawActivity.
     */
    public static final String KEY_ITEM_CARD = "card";

    /**
     * Source of the stored user_id and user_token that every request here sends.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private LinearLayout card_back;
    private LinearLayout card_add;
    private LinearLayout card_result_layout;
    private MyListView card_list;

    /**
     * Only ever changed in place with clear, addAll and remove, never reassigned, because the
     * adapter holds this same list instance.
     */
    private List<CardEntity.Card> mCardList = new ArrayList<>();
    private CardListAdapter mCardAdapter;

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on each resume makes a card added in CardAddActivity show up on return without
        // any result callback.
        onDataRefresh();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_card);

        card_back = (LinearLayout) findViewById(R.id.card_back);
        card_add = (LinearLayout) findViewById(R.id.card_add);

        card_result_layout = (LinearLayout) findViewById(R.id.card_result_layout);
        card_list = (MyListView) findViewById(R.id.card_list);
        // The adapter gets this exact list, so later edits to mCardList reach it after
        // notifyDataSetChanged.
        mCardAdapter = new CardListAdapter(this, mCardList);
        card_list.setAdapter(mCardAdapter);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        card_list.setFocusable(false);

        // Nothing here dismisses the dialog; the onNext or onError of the request sent by
        // onDataRefresh does.
        showProcessDialog();
    }

    @Override
    protected void setListener() {
        card_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        card_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CardActivity.this, CardAddActivity.class);
                startActivity(intent);
            }
        });

        card_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CardActivity.this, WithdrawActivity.class);
                // The cast selects the putExtra(String, Serializable) overload, so the card object
                // travels whole inside the intent.
                intent.putExtra(KEY_ITEM_CARD, (Serializable) mCardList.get(position));
                // Passes on whatever "balance" this activity was started with, and null if it was
                // started without one.
                intent.putExtra("balance", getIntent().getStringExtra("balance"));
                startActivity(intent);
            }
        });

        card_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The card is deleted only if the user confirms; cancelling leaves the list and
                // the server untouched.
                Dialog.showDialog(CardActivity.this, "是否删除该银行卡", null, new iDialogConfirmListener() {
                    @Override
                    public void onClick() {
                        cardDelete(position);
                        showProcessDialog();
                    }
                });

                // Returning true consumes the long press, so the item click that opens
                // WithdrawActivity does not also fire.
                return true;
            }
        });
    }

    /**
     * Fetches the card list with the stored id and token, sending empty strings if either is
     * missing, and rebuilds the list from the reply.
     */
    private void onDataRefresh() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));

        RetrofitManager.getInstance().createReq(ApiServer.class).queryCardList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<CardEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(CardEntity response) {
                        // Three outcomes: success with cards replaces the list and hides the empty
                        // view, while success with no cards and any other status both clear the
                        // list and show the empty view.
                        if (response.getStatus().equals("success")) {
                            if (response.getData().size() > 0) {
                                mCardList.clear();
                                mCardList.addAll(response.getData());
                                mCardAdapter.notifyDataSetChanged();
                                card_result_layout.setVisibility(View.GONE);
                            } else {
                                mCardList.clear();
                                mCardAdapter.notifyDataSetChanged();
                                card_result_layout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mCardList.clear();
                            mCardAdapter.notifyDataSetChanged();
                            card_result_layout.setVisibility(View.VISIBLE);
                        }

                        // Runs on every onNext path, so the dialog closes whatever status the
                        // server returns.
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * The item is captured before the request, and removal on success goes by object rather than
     * by index, so positions shifting while the request runs do not remove another card.
     */
    private void cardDelete(final int position) {
        final CardEntity.Card item = mCardList.get(position);
        Map<String, String> map = new HashMap<>();
        map.put("b_id", mCardList.get(position).getB_id());
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));

        RetrofitManager.getInstance().createReq(ApiServer.class).cardDelete(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // On any status other than success the list stays as it is and only the
                        // dialog is closed, with no message shown.
                        if (response.getStatus().equals("success")) {
                            showToast("删除成功");
                            mCardList.remove(item);
                            mCardAdapter.notifyDataSetChanged();
                            // Deleting the last card brings back the empty-state layout, just as a
                            // refresh with no cards does.
                            if (mCardList.size() == 0) {
                                card_result_layout.setVisibility(View.VISIBLE);
                            }
                        }

                        Progress.dismissProcessDialog();
                    }
                });
    }
}
