/*
 * Declares the app's HTTP contract with its backend as a Retrofit service interface. Each method
 * gives a path relative to the Retrofit base URL (nearly all start with appapi) and says how its
 * arguments go on the wire. Retrofit generates the implementation, and each result is an RxJava 1
 * Observable typed either as the shared BaseResponse or as a screen-specific entity that the
 * configured converter fills from the response body. Most methods are POSTs with form-encoded
 * bodies, built from fixed u_id and token fields or from a caller-filled map. Multipart methods
 * carry uploads, and seven methods use GET. Several paths are declared more than once with
 * different return types or encodings, so callers choose the parsed shape or the body format. The
 * interface keeps no state and does not enforce any order between calls.
 */
package com.evlalin.user.okhttp;

import com.evlalin.user.contact.concern.ConcernModel;
import com.evlalin.user.contact.friend.FriendResponse;
import com.evlalin.user.contact.group.GroupItem;
import com.evlalin.user.contact.group.GroupModel;
import com.evlalin.user.discover.banner.BannerEntity;
import com.evlalin.user.discover.banner.EnrollEntity;
import com.evlalin.user.discover.detail.CommentEntity;
import com.evlalin.user.discover.detail.DetailEntity;
import com.evlalin.user.discover.detail.PraiseEntity;
import com.evlalin.user.discover.diary.DiaryEntity;
import com.evlalin.user.discover.message.DiaryMessageEntity;
import com.evlalin.user.discover.release.VideoAuthEntity;
import com.evlalin.user.message.group.GroupEntity;
import com.evlalin.user.message.system.MessageModel;
import com.evlalin.user.nearby.person.NearbyPerson;
import com.evlalin.user.nearby.person.PersonModel;
import com.evlalin.user.nearby.redpacket.RPEntity;
import com.evlalin.user.nearby.redpacket.RPRecordEntity;
import com.evlalin.user.nearby.task.TaskDetailEntity;
import com.evlalin.user.nearby.task.TaskEntity;
import com.evlalin.user.personal.certify.IDCardEntity;
import com.evlalin.user.personal.encounter.EncounterEntity;
import com.evlalin.user.personal.feedback.FeedbackEntity;
import com.evlalin.user.personal.info.InfoEntity;
import com.evlalin.user.personal.invite.InviteEntity;
import com.evlalin.user.personal.orelease.OrderEntity;
import com.evlalin.user.personal.setting.BlacklistEntity;
import com.evlalin.user.personal.wallet.CardEntity;
import com.evlalin.user.personal.wallet.IncomeEntity;
import com.evlalin.user.personal.wallet.WXPayEntity;
import com.evlalin.user.personal.wallet.WithdrawEntity;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiServer {

    //通用接口_获取验证码
    @FormUrlEncoded
    @POST("appapi/register/sendMsg")
    Observable<BaseResponse> getVerifyCode(@Field("u_mobile") String mobile, @Field("type") String type);

    //通用接口_登录
    @FormUrlEncoded
    @POST("appapi/login/do_login")
    Observable<BaseResponse> login(@FieldMap Map<String, String> map);

    //通用接口_推送登录
    @FormUrlEncoded
    @POST("appapi/login/push_clientid")
    Observable<BaseResponse> cidLogin(@FieldMap Map<String, String> map);

    //通用接口_推送退出
    @FormUrlEncoded
    @POST("appapi/login/quit_clientid")
    Observable<BaseResponse> cidQuit(@FieldMap Map<String, String> map);

    //通用接口_快速登录
    @FormUrlEncoded
    @POST("appapi/login/speed_login")
    Observable<BaseResponse> fastLogin(@FieldMap Map<String, String> map);

    //通用接口_注册
    @FormUrlEncoded
    @POST("appapi/register/do_register")
    Observable<BaseResponse> register(@FieldMap Map<String, String> map);

    //注册
    //员工注册_获取全部标签
    @GET("appapi/register/tags")
    Observable<BaseResponse> getAllLabels();

    //员工注册_上传标签
    @FormUrlEncoded
    @POST("appapi/member/update_tags")
    Observable<BaseResponse> updateLabels(@FieldMap Map<String, String> map);

    //通用接口_忘记密码
    @FormUrlEncoded
    @POST("appapi/member/find_pay_password")
    Observable<BaseResponse> findPayPass(@FieldMap Map<String, String> map);

    //通用接口_验证手机号
    @FormUrlEncoded
    @POST("appapi/register/judge_mobile")
    Observable<BaseResponse> judgeMobile(@Field("u_mobile") String mobile);

    //员工注册_上传标签
    @Multipart
    @POST("appapi/register/binding_tags")
    Observable<BaseResponse> perfectPersonalInfo(@Part List<MultipartBody.Part> parts);

    //员工注册_上传验证参数
    @FormUrlEncoded
    @POST("appapi/verify/card3verify")
    Observable<BaseResponse> phoneVerify(@FieldMap Map<String, String> map);

    /**
     * Sends the caller's list of MultipartBody.Part objects unchanged as the multipart body, in
     * list order. The caller must therefore set each part's form name, file name and media type
     * itself, because this method adds none. The response is parsed into IDCardEntity rather than
     * BaseResponse, so the fields the caller reads come from that entity's mapping. An empty list
     * still produces a multipart request with no parts, and whether the server accepts that is
     * decided by the server.
     */
    @Multipart
    @POST("appapi/verify/ocrcard")
    Observable<IDCardEntity> uploadIDCardInfo(@Part List<MultipartBody.Part> parts);


    /**
     * Posts to the verify/allcompare path using only the entries of the params map, so the caller
     * sets every field name and value, including any user id or token the server expects. Retrofit
     * writes the entries in the map's iteration order and URL-encodes both keys and values. The
     * reply is read as the generic BaseResponse, so any comparison result must be taken from that
     * type's fields.
     */
    @FormUrlEncoded
    @POST("appapi/verify/allcompare")
    Observable<BaseResponse> checkOcrResult(@FieldMap Map<String, String> params);

    //个人中心
    //个人中心_修改密码
    @FormUrlEncoded
    @POST("appapi/member/revise_pwd")
    Observable<BaseResponse> passwordModify(@FieldMap Map<String, String> map);

    //个人中心_消息通知
    @FormUrlEncoded
    @POST("appapi/member/notification_status")
    Observable<BaseResponse> notifySet(@FieldMap Map<String, String> map);

    //个人中心_首次提现设置密码
    @FormUrlEncoded
    @POST("appapi/member/set_pay_password")
    Observable<BaseResponse> setPayPass(@FieldMap Map<String, String> map);

    //个人中心_验证支付密码
    @FormUrlEncoded
    @POST("appapi/member/check_pay")
    Observable<BaseResponse> checkPayPass(@FieldMap Map<String, String> map);

    //个人中心_修改支付密码
    @FormUrlEncoded
    @POST("appapi/member/reset_pay_password")
    Observable<BaseResponse> modifyPayPass(@FieldMap Map<String, String> map);

    //个人中心_校验验证码
    @FormUrlEncoded
    @POST("appapi/member/check_msg")
    Observable<BaseResponse> checkVerifyCode(@FieldMap Map<String, String> map);

    //个人中心_个人信息
    @FormUrlEncoded
    @POST("appapi/member/my_info")
    Observable<InfoEntity> queryPersonalInfo(@Field("u_id") String userId, @Field("token") String token);

    /**
     * Same path and the same two form fields, u_id and token, as queryPersonalInfo above. The only
     * difference is the declared return type, so the converter parses the identical response into
     * BaseResponse instead of InfoEntity. This lets a caller read the generic envelope of the
     * reply rather than the typed profile. If either argument is null, Retrofit leaves that field
     * out of the body instead of sending an empty value.
     */
    @FormUrlEncoded
    @POST("appapi/member/my_info")
    Observable<BaseResponse> queryPersonalInfo2(@Field("u_id") String userId, @Field("token") String token);

    //个人中心_修改个人信息
    @FormUrlEncoded
    @POST("appapi/member/revise_info")
    Observable<BaseResponse> personalInfoEdit(@FieldMap Map<String, String> map);

    //个人中心_关系数量
    @FormUrlEncoded
    @POST("appapi/friend/relation_count")
    Observable<BaseResponse> queryRelationNum(@Field("u_id") String userId, @Field("token") String token);

    //附近的人_用户信息
    @FormUrlEncoded
    @POST("appapi/nearby/person_info")
    Observable<PersonModel> queryPersonInfo(@FieldMap Map<String, String> map);

    /**
     * Repeats queryPersonInfo's path and map-based form body but declares BaseResponse as the
     * result, so the same server reply is parsed into the generic type instead of PersonModel.
     * Both methods send exactly the map entries the caller supplies, so the two stay in step only
     * if callers fill the maps the same way. A null key or value in the map makes Retrofit throw
     * when the request is built.
     */
    @FormUrlEncoded
    @POST("appapi/nearby/person_info")
    Observable<BaseResponse> queryPersonInfo2(@FieldMap Map<String, String> map);

    //个人中心_修改头像
    @Multipart
    @POST("appapi/member/updateheadimg")
    Observable<BaseResponse> portraitUpdate(@Part List<MultipartBody.Part> parts);

    //个人中心_遇见记录
    @FormUrlEncoded
    @POST("appapi/member/records")
    Observable<EncounterEntity> encounterRecord(@FieldMap Map<String, String> map);

    //个人中心_遇见记录
    @FormUrlEncoded
    @POST("appapi/member/records")
    Observable<BaseResponse> encounterRecord2(@FieldMap Map<String, String> map);

    //个人中心_我的好友
    @FormUrlEncoded
    @POST("appapi/friend/friend_list")
    Observable<FriendResponse> queryFriendList(@Field("u_id") String userId, @Field("token") String token);

    //个人中心_我的收藏
    @FormUrlEncoded
    @POST("appapi/diary/diary_list")
    Observable<BaseResponse> queryLoveList(@FieldMap Map<String, String> map);

    //邀请有礼_邀请码
    @FormUrlEncoded
    @POST("appapi/invite")
    Observable<InviteEntity> queryInviteCode(@Field("u_id") String userId, @Field("token") String token);

    //邀请有礼_填写邀请码
    @FormUrlEncoded
    @POST("appapi/invite/binding_code")
    Observable<BaseResponse> bindInviteCode(@FieldMap Map<String, String> map);

    //邀请有礼_邀请规则
    @FormUrlEncoded
    @POST("appapi/invite/link")
    Observable<BaseResponse> queryInviteLink(@FieldMap Map<String, String> map);

    //邀请有礼_分享链接
    @FormUrlEncoded
    @POST("appapi/invite/link")
    Observable<BaseResponse> queryShareLink(@Field("u_id") String userId, @Field("token") String token);

    //邀请有礼_邀请明细
    @FormUrlEncoded
    @POST("appapi/invite_list")
    Observable<BaseResponse> queryInviteList(@FieldMap Map<String, String> map);

    //个人发现_我的发布
    @FormUrlEncoded
    @POST("appapi/diary/personal_diary")
    Observable<DiaryEntity> queryDiaryDatum(@FieldMap Map<String, String> map);

    //个人发现_发表日记
    @FormUrlEncoded
    @POST("appapi/diary/issue_diary")
    Observable<BaseResponse> diaryTextRelease(@FieldMap Map<String, String> map);

    //个人发现_发表日记
    @Multipart
    @POST("appapi/diary/issue_diary")
    Observable<BaseResponse> diaryMultiRelease(@Part List<MultipartBody.Part> parts);

    //个人发现_获取视频上传凭证（视频点播用）
    @FormUrlEncoded
    @POST("appapi/video/create_upload_video")
    Observable<BaseResponse> queryVideoAuth(@FieldMap Map<String, String> map);

    //个人发现_获取视频上传凭证（视频点播用）
    @GET("appapi/video/assumerole")
    Observable<VideoAuthEntity> queryVideoAuth2();

    //个人发现_获取视频播放信息
    @GET("appapi/video/get_video_playinfo")
    Observable<BaseResponse> queryVideoInfo(@Query("video_id") String videoId);

    //发现_删除日记
    @FormUrlEncoded
    @POST("appapi/diary/delete_diary")
    Observable<BaseResponse> diaryDelete(@FieldMap Map<String, String> map);

    //个人发现_回复列表
    @FormUrlEncoded
    @POST("appapi/diary/part_list")
    Observable<DiaryMessageEntity> queryDiaryMessage(@FieldMap Map<String, String> map);

    //发现_删除回复
    @FormUrlEncoded
    @POST("appapi/diary/delete_history")
    Observable<BaseResponse> diaryMessageDelete(@FieldMap Map<String, String> map);

    //发现_清空回复列表
    @FormUrlEncoded
    @POST("appapi/diary/clearall_history")
    Observable<BaseResponse> diaryMessageClear(@FieldMap Map<String, String> map);

    //个人中心_举报
    //举报_举报
    @Multipart
    @POST("appapi/report/do_report")
    Observable<BaseResponse> report(@Part List<MultipartBody.Part> parts);

    //举报_意见反馈
    @FormUrlEncoded
    @POST("appapi/feedback")
    Observable<BaseResponse> feedbackSubmit(@FieldMap Map<String, String> map);

    //举报_意见反馈列表
    @FormUrlEncoded
    @POST("appapi/feedback/feedback_list")
    Observable<FeedbackEntity> feedbackRecord(@FieldMap Map<String, String> map);

    //举报_删除意见反馈列表
    @FormUrlEncoded
    @POST("appapi/feedback/delete_feedback")
    Observable<BaseResponse> feedbackDelete(@FieldMap Map<String, String> map);

    //个人中心_银行卡
    //银行卡_添加卡
    @FormUrlEncoded
    @POST("appapi/bank/add_bank")
    Observable<BaseResponse> cardAdd(@FieldMap Map<String, String> map);

    //银行卡_删除卡
    @FormUrlEncoded
    @POST("appapi/bank/delete_bank")
    Observable<BaseResponse> cardDelete(@FieldMap Map<String, String> map);

    //银行卡_卡列表
    @FormUrlEncoded
    @POST("appapi/bank/bank_list")
    Observable<CardEntity> queryCardList(@FieldMap Map<String, String> map);

    //邀请_订单列表
    @FormUrlEncoded
    @POST("appapi/mission/orders")
    Observable<OrderEntity> queryOrderList(@FieldMap Map<String, String> map);

    /**
     * Second binding of the mission/orders path, identical in encoding to queryOrderList but
     * returning BaseResponse instead of OrderEntity. The same request body can therefore be read
     * either as the typed order list or as the generic response, depending on which method the
     * caller subscribes to. Each subscription sends its own request, so calling both methods for
     * one screen sends two requests to the server.
     */
    @FormUrlEncoded
    @POST("appapi/mission/orders")
    Observable<BaseResponse> queryOrderList2(@FieldMap Map<String, String> map);


    //手机端消息列表_系统通知
    //消息列表_聊天记录
    @FormUrlEncoded
    @POST("appapi/message")
    Observable<MessageModel> queryMessageList(@FieldMap Map<String, String> map);

    //消息列表_删除消息
    @FormUrlEncoded
    @POST("appapi/message/delete_message")
    Observable<BaseResponse> messageDelete(@FieldMap Map<String, String> map);

    //消息列表_删除选中消息
    @FormUrlEncoded
    @POST("appapi/message/delete_multi")
    Observable<BaseResponse> messageMultiDelete(@FieldMap Map<String, String> map);

    //消息列表_检查新消息
    @FormUrlEncoded
    @POST("appapi/message/check_new_message")
    Observable<BaseResponse> checkNewMessage(@Field("u_id") String userId, @Field("token") String token);

    //附近的人_发布任务
    @FormUrlEncoded
    @POST("appapi/mission/do_mission")
    Observable<EnrollEntity> taskRelease(@FieldMap Map<String, String> map);

    //附近的人_发布任务
    @Multipart
    @POST("appapi/mission/do_mission")
    Observable<EnrollEntity> taskReleasePics(@Part List<MultipartBody.Part> parts);

    //附近的人_添加报名费
    @FormUrlEncoded
    @POST("appapi/mission/enlist")
    Observable<EnrollEntity> enrollJoin(@FieldMap Map<String, String> map);

    //附近的人_检查报名费
    @FormUrlEncoded
    @POST("appapi/mission/check_enlist")
    Observable<BaseResponse> enrollCheck(@FieldMap Map<String, String> map);

    //附近的人_微信支付
    @FormUrlEncoded
    @POST("appapi/mission/otherpay")
    Observable<EnrollEntity> wxPay(@FieldMap Map<String, String> map);

    //附近的人_微信支付
    @GET("test/test")
    Observable<WXPayEntity> otherPayTest();

    //附近的人_支付宝支付
    @FormUrlEncoded
    @POST("appapi/mission/otherpay")
    Observable<EnrollEntity> aliPay(@FieldMap Map<String, String> map);

    //附近的人_余额支付
    @FormUrlEncoded
    @POST("appapi/mission/yuepay")
    Observable<BaseResponse> checkYuePay(@FieldMap Map<String, String> map);

    //附近的人_微信或支付宝支付后查询状态
    @FormUrlEncoded
    @POST("appapi/mission/check_res")
    Observable<BaseResponse> checkOtherPay(@FieldMap Map<String, String> map);

    //附近的人_任务列表
    @FormUrlEncoded
    @POST("appapi/mission/mission_list")
    Observable<TaskEntity> queryTaskList(@FieldMap Map<String, String> map);

    //附近的人_任务详情
    @FormUrlEncoded
    @POST("appapi/mission/mission_detail")
    Observable<TaskDetailEntity> loadTaskDetail(@FieldMap Map<String, String> map);

    //附近的人_任务详情
    @FormUrlEncoded
    @POST("appapi/mission/mission_detail")
    Observable<BaseResponse> loadTaskDetail2(@FieldMap Map<String, String> map);

    //附近的人_接受任务
    @FormUrlEncoded
    @POST("appapi/mission/accept_mission")
    Observable<BaseResponse> taskAccept(@FieldMap Map<String, String> map);

    //附近的人_任务流转
    @FormUrlEncoded
    @POST("appapi/mission/deal_mission")
    Observable<BaseResponse> handleOrder(@FieldMap Map<String, String> map);

    //附近的人_确认订单
    @FormUrlEncoded
    @POST("appapi/mission/sure")
    Observable<BaseResponse> sureOrder(@FieldMap Map<String, String> map);

    //附近的人_评价订单
    @FormUrlEncoded
    @POST("appapi/mission/evaluate")
    Observable<BaseResponse> evaluateOrder(@FieldMap Map<String, String> map);

    //附近的人_提交悬赏豆
    @FormUrlEncoded
    @POST("appapi/mission/indicate")
    Observable<EnrollEntity> rpDou(@FieldMap Map<String, String> map);

    //附近的人_抢悬赏豆
    @FormUrlEncoded
    @POST("appapi/mission/open_indicate")
    Observable<BaseResponse> rpDouGrab(@FieldMap Map<String, String> map);

    //附近的人_提交红包
    @FormUrlEncoded
    @POST("appapi/mission/do_packet")
    Observable<EnrollEntity> rpSend(@FieldMap Map<String, String> map);

    //附近的人_领取红包
    @FormUrlEncoded
    @POST("appapi/mission/open_packet")
    Observable<BaseResponse> rpGrab(@FieldMap Map<String, String> map);

    //附近的人_红包记录
    @FormUrlEncoded
    @POST("appapi/mission/packet_history")
    Observable<RPRecordEntity> rpRecord(@FieldMap Map<String, String> map);

    //附近的人_红包详情
    @FormUrlEncoded
    @POST("appapi/mission/packet_detail")
    Observable<RPEntity> rpDetail(@FieldMap Map<String, String> map);

    //附近的人_发表评论
    @FormUrlEncoded
    @POST("appapi/diary/do_comment")
    Observable<BaseResponse> commentReply(@FieldMap Map<String, String> map);

    //附近的人_评论列表
    @FormUrlEncoded
    @POST("appapi/diary/comment_list")
    Observable<CommentEntity> queryCommentList(@FieldMap Map<String, String> map);

    //附近的人_遇见
    @FormUrlEncoded
    @POST("appapi/nearby/encounter")
    Observable<BaseResponse> showEncounter(@FieldMap Map<String, String> map);

    //附近的人_附近列表
    @FormUrlEncoded
    @POST("appapi/nearby")
    Observable<NearbyPerson> showNearbyList(@FieldMap Map<String, String> map);

    //钱包_提现明细
    @FormUrlEncoded
    @POST("appapi/wallet/withdraw_list")
    Observable<WithdrawEntity> queryWithdrawDetail(@FieldMap Map<String, String> map);

    //附近的人_关注
    @FormUrlEncoded
    @POST("appapi/diary/do_concern")
    Observable<BaseResponse> concernHandel(@FieldMap Map<String, String> map);

    //附近的人_关注列表
    @FormUrlEncoded
    @POST("appapi/friend/follow_list")
    Observable<ConcernModel> queryConcernList(@FieldMap Map<String, String> map);

    //附近的人_点赞
    @FormUrlEncoded
    @POST("appapi/diary/do_support")
    Observable<BaseResponse> praiseHandel(@FieldMap Map<String, String> map);

    //附近的人_点赞列表
    @FormUrlEncoded
    @POST("appapi/diary/support_list")
    Observable<PraiseEntity> queryPraiseList(@FieldMap Map<String, String> map);

    //日记详情
    @FormUrlEncoded
    @POST("appapi/diary/diary_detail")
    Observable<DetailEntity> loadDiaryDetail(@FieldMap Map<String, String> map);

    //更新背景图
    @Multipart
    @POST("appapi/diary/revise_bgimg")
    Observable<BaseResponse> updateDiaryBg(@Part List<MultipartBody.Part> parts);

    //发现_首页列表
    @FormUrlEncoded
    @POST("appapi/diary/diary_list")
    Observable<DiaryEntity> queryDiaryList(@FieldMap Map<String, String> map);

    //发现_首页banner
    @GET("appapi/diary/banner")
    Observable<BannerEntity> loadBanners();

    //发现_首页banner
    @GET("appapi/diary/banner")
    Observable<BaseResponse> loadBanners2();

    //报名费_商户充值
    @FormUrlEncoded
    @POST("appapi/wallet/charge")
    Observable<EnrollEntity> yueRecharge(@FieldMap Map<String, String> map);

    //报名费_微信或支付宝充值
    @FormUrlEncoded
    @POST("appapi/mission/changestate")
    Observable<BaseResponse> yuePay(@FieldMap Map<String, String> map);

    //判断版本更新
    @GET("appapi/member/update_version")
    Observable<BaseResponse> versionCheck(@Query("v_code") String v_code);

    //申请提现
    @FormUrlEncoded
    @POST("appapi/wallet/withdraw")
    Observable<BaseResponse> withdrawFirst(@FieldMap Map<String, String> map);

    //申请提现
    @FormUrlEncoded
    @POST("appapi/wallet/do_withdraw")
    Observable<BaseResponse> withdrawSure(@FieldMap Map<String, String> map);

    //消息_用户信息同步接口，会话消息会显示该用户信息（用于刷新聊天列表用户信息）
    @FormUrlEncoded
    @POST("appapi/member/userunameandheadimg_per")
    Observable<BaseResponse> setChatUserInfo(@Field("u_id") String userId);

    //钱包_钱包页面详情
    @FormUrlEncoded
    @POST("appapi/wallet")
    Observable<BaseResponse> queryWallet(@Field("u_id") String userId, @Field("token") String token);

    //钱包_交易记录
    @FormUrlEncoded
    @POST("appapi/mission/transaction")
    Observable<IncomeEntity> queryIncomeDetail(@FieldMap Map<String, String> map);

    //通讯录_设置备注
    @FormUrlEncoded
    @POST("appapi/friend/set_remarks")
    Observable<BaseResponse> setRemark(@FieldMap Map<String, String> map);

    //通讯录_加入黑名单
    @FormUrlEncoded
    @POST("appapi/rongchat/black_user")
    Observable<BaseResponse> blacklistAdd(@FieldMap Map<String, String> map);

    //通讯录_黑名单列表
    @FormUrlEncoded
    @POST("appapi/rongchat/black_list")
    Observable<BlacklistEntity> blacklistQuery(@FieldMap Map<String, String> map);

    //通讯录_移除黑名单
    @FormUrlEncoded
    @POST("appapi/rongchat/unblack_user")
    Observable<BaseResponse> blacklistRemove(@FieldMap Map<String, String> map);

    //群聊_创建群组
    @Multipart
    @POST("appapi/rongchat/create_group")
    Observable<GroupEntity> createGroup(@Part List<MultipartBody.Part> parts);

    //群聊_查询群信息
    @FormUrlEncoded
    @POST("appapi/rongchat/group_info")
    Observable<GroupEntity> loadGroupDetail(@FieldMap Map<String, String> map);

    //群聊_群信息设置
    @FormUrlEncoded
    @POST("appapi/rongchat/group_info")
    Observable<GroupModel> setChatGroupInfo(@FieldMap Map<String, String> map);

    //群聊_邀请好友加入群
    @FormUrlEncoded
    @POST("appapi/rongchat/join_group")
    Observable<BaseResponse> addMember(@FieldMap Map<String, String> map);

    //群聊_踢人
    @FormUrlEncoded
    @POST("appapi/rongchat/unjoin_user")
    Observable<BaseResponse> deleteMember(@FieldMap Map<String, String> map);

    //群聊_退出群聊
    @FormUrlEncoded
    @POST("appapi/rongchat/quite_group")
    Observable<BaseResponse> quiteGroup(@FieldMap Map<String, String> map);

    //群聊_群聊列表
    @FormUrlEncoded
    @POST("appapi/rongchat/allgroup")
    Observable<GroupItem> queryAllGroup(@Field("u_id") String userId, @Field("token") String token);

    //群聊_解散群聊
    @FormUrlEncoded
    @POST("appapi/rongchat/dismiss_group")
    Observable<BaseResponse> dismissGroup(@FieldMap Map<String, String> map);

    //群聊_修改群组名称
    @FormUrlEncoded
    @POST("appapi/rongchat/edit_group_title")
    Observable<BaseResponse> editGroupName(@FieldMap Map<String, String> map);

    //日志_监听页面
    @FormUrlEncoded
    @POST("appapi/nearby/enterFront")
    Observable<BaseResponse> enterFront(@FieldMap Map<String, String> map);

    //日志_监听页面
    @FormUrlEncoded
    @POST("appapi/nearby/enterBack")
    Observable<BaseResponse> enterBack(@FieldMap Map<String, String> map);

}
