/*
 * Declares the server's HTTP endpoints as a Retrofit interface. Each method posts to index.php,
 * with the route given in the r query parameter, and returns an RxJava Observable of a response
 * bean. Most methods send the session token as a form field under @FormUrlEncoded. The avatar
 * upload, order submission, attachment upload and feedback methods use @Multipart with single
 * parts or a PartMap instead. Retrofit builds the implementation from this interface, using the
 * Gson converter and RxJava call adapter configured in RetrofitClient. No request is sent until
 * the returned Observable is subscribed to.
 */
package com.alvator.alvator.network;

import com.alvator.alvator.bean.AddressBean;
import com.alvator.alvator.bean.AllowPayBean;
import com.alvator.alvator.bean.BannerInfo;
import com.alvator.alvator.bean.BaseBean;
import com.alvator.alvator.bean.BuyPackageBean;
import com.alvator.alvator.bean.ChangeHeadBean;
import com.alvator.alvator.bean.ChangeNameBean;
import com.alvator.alvator.bean.ChangePsBean;
import com.alvator.alvator.bean.CouponBean;
import com.alvator.alvator.bean.CouponByAddressBean;
import com.alvator.alvator.bean.DefaultAddressBean;
import com.alvator.alvator.bean.DeleteAddressBean;
import com.alvator.alvator.bean.EditAddressBean;
import com.alvator.alvator.bean.FeedBackBean;
import com.alvator.alvator.bean.ForgetBean;
import com.alvator.alvator.bean.GoodsInfoBean;
import com.alvator.alvator.bean.LocationBean;
import com.alvator.alvator.bean.LogOutBean;
import com.alvator.alvator.bean.LoginBean;
import com.alvator.alvator.bean.NewAddressBean;
import com.alvator.alvator.bean.OpeningCityBean;
import com.alvator.alvator.bean.OrderDetailBean;
import com.alvator.alvator.bean.OrderStatusUnConfirmBean;
import com.alvator.alvator.bean.RechargeBean;
import com.alvator.alvator.bean.RechargePayBean;
import com.alvator.alvator.bean.RegisterBean;
import com.alvator.alvator.bean.ScannerResultBean;
import com.alvator.alvator.bean.SchoolBean;
import com.alvator.alvator.bean.ShareBean;
import com.alvator.alvator.bean.SmsBean;
import com.alvator.alvator.bean.TakeOrderBean;
import com.alvator.alvator.bean.UpdataBean;
import com.alvator.alvator.bean.UserChangeImgBean;
import com.alvator.alvator.bean.UserInfoBean;
import com.alvator.alvator.bean.UserTakeOrderBean;
import com.alvator.alvator.bean.WalletBean;
import com.alvator.alvator.bean.WalletDetailBean;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import rx.Observable;

/**
 * Several routes are shared by more than one method, and only the fields sent tell them apart.
 * order/order is used for multipart submission, for the pickup section and for quantity changes.
 * order/order-info serves the coupon lookup, the preview and the status query. personal/address
 * edits when an id is sent and adds when it is not. personal/stream filters by status or by date.
 * user/code is called with or without identification. Each of these methods parses the reply into
 * its own bean type, so renaming a field or a route can change which bean a reply has to fit.
 */
public interface ApiService {

    //（用户调用）:用户登录
    @FormUrlEncoded
    @POST("index.php?r=userv1/user/login")
    Observable<LoginBean> login(@Field("token") String token,
                                       @Field("device_id") String device_id,
                                       @Field("device_type") String device_type,
                                       @Field("mobile") String mobile,
                                       @Field("password") String password);
    //（用户调用）:用户注册
    @FormUrlEncoded
    @POST("index.php?r=userv1/user/register")
    Observable<RegisterBean> register(@Field("token")String token,
                                      @Field("drop") String drop,
                                      @Field("device_id")String device_id,
                                      @Field("device_type") String device_type,
                                      @Field("mobile")String mobile,
                                      @Field("password")String password,
                                      @Field("code") String code);
    //（用户调用）:发送验证码
    @FormUrlEncoded
    @POST("index.php?r=userv1/user/code")
    Observable<SmsBean> sendSmsCode(@Field("token") String token,
                                        @Field("mobile") String mobile);
    //（用户调用）:发送验证码
    @FormUrlEncoded
    @POST("index.php?r=userv1/user/code")
    Observable<SmsBean> sendSmsCodeWithIdentification(@Field("token") String token,
                                               @Field("mobile") String mobile,
                                               @Field("identification") int identification);
    //（用户调用）:用户修改个人信息--修改头像
    @Multipart
    @POST("index.php?r=userv1/personal/changehead")
    Observable<ChangeHeadBean> uploadAvatar(@Part("token") String token,
                                          @Part MultipartBody.Part head);
    //（用户调用）:用户修改个人信息--修改昵称
    @FormUrlEncoded
    @POST("index.php?r=userv1/personal/nickname")
    Observable<ChangeNameBean> changeNickname(@Field("token")String token,
                                                       @Field("nickname")String nickname);
    //（用户调用）:用户修改个人信息--修改密码
    @FormUrlEncoded
    @POST("index.php?r=userv1/personal/resetpassword")
    Observable<ChangePsBean> resetPassword(@Field("token")String token,
                                               @Field("password") String password,
                                               @Field("pwd")String pwd,
                                               @Field("confirm")String confirm);
    //（用户调用）:忘记密码--通过验证码重设密码
    @FormUrlEncoded
    @POST("index.php?r=userv1/user/modifypwd")
    Observable<ForgetBean> forgetPassword(@Field("token") String token,
                                               @Field("mobile") String mobile,
                                               @Field("password") String password,
                                               @Field("code") String code);
    //（用户调用）:退出登录
    @FormUrlEncoded
    @POST("index.php?r=userv1/personal/logout")
    Observable<LogOutBean> logout(@Field("token")String token);

    //（用户调用）:获取用户个人信息
    @FormUrlEncoded
    @POST("index.php?r=userv1/personal/gain")
    Observable<UserInfoBean> queryUserInfo(@Field("token") String token);
    //（用户调用）:取件信息-获取专有优惠券
    @FormUrlEncoded
    @POST("index.php?r=userv1/order/order-info")
    Observable<CouponByAddressBean> queryOrderInfo(@Field ("token") String token,
                                                      @Field ("school_id") int school_id,
                                                      @Field ("cids") String cids);
    //（用户调用）:取件信息-提交订单
    @Multipart
    @POST("index.php?r=userv1/order/order")
    Observable<UserTakeOrderBean> submitOrder(@PartMap Map<String, RequestBody> params);
    //（用户调用）:上传附件图片
    @Multipart
    @POST("index.php?r=userv1/order/order-attention")
    Observable<UserChangeImgBean> uploadAttention(@PartMap Map<String, RequestBody> params);
    //（用户调用）:商家配送时间
    @FormUrlEncoded
    @POST("index.php?r=userv1/order/order")
    Observable<BaseBean> setPickupSection(@Field("token") String token,
                                              @Field("order_id") int order_id,
                                              @Field("pickup_section") String pickup_section);
    //（用户调用）:删除上传的图片
    @FormUrlEncoded
    @POST("index.php?r=userv1/order/delete-attention")
    Observable<UserChangeImgBean> deleteAttention(@Field("token") String token,
                                                          @Field("img_id") int img_id,
                                                          @Field("order_id")int order_id);
    //（用户调用）:修改下单数量
    @FormUrlEncoded
    @POST("index.php?r=userv1/order/order")
    Observable<BaseBean> updateOrderQuantity(@Field("token")String token,
                                                @Field ("order_id")int order_id,
                                                @Field("order_goods_id")int order_goods_id,
                                                @Field("quantity")int quantity);
    //（用户调用）:取件信息-获取预览数据
    @FormUrlEncoded
    @POST("index.php?r=userv1/order/order-info")
    Observable<TakeOrderBean> queryOrderPreview(@Field ("token") String token,
                                                   @Field("cids") String cids);
    //（用户调用）:取消订单
    @FormUrlEncoded
    @POST("index.php?r=userv1/order/cancel")
    Observable<UserTakeOrderBean> cancelOrder(@Field("token")String token,
                                                  @Field("order_id") int order_id,
                                                  @Field("reason") int reason);
    //（用户调用）:查询地址
    @FormUrlEncoded
    @POST("index.php?r=userv1/personal/showaddress")
    Observable<AddressBean> queryAddresses(@Field("token") String token);
    //（用户调用）:修改地址
    @FormUrlEncoded
    @POST("index.php?r=userv1/personal/address")
    Observable<EditAddressBean> editAddress(@Field ("token") String token,
                                                  @Field("id") int id,
                                                  @Field("linkman")String linkman,
                                                  @Field("mobile") String mobile,
                                                  @Field("gender") String gender,
                                                  @Field ("school") int school,
                                                  @Field("building") int building,
                                                  @Field("level") int level,
                                                  @Field("address")String address,
                                                  @Field("isdefault") int isdefault);
    //（用户调用）:添加地址
    @FormUrlEncoded
    @POST("index.php?r=userv1/personal/address")
    Observable<NewAddressBean> addAddress(@Field ("token") String token,
                                                 @Field("linkman")String linkman,
                                                 @Field("mobile") String mobile,
                                                 @Field("gender") String gender,
                                                 @Field ("school") int school,
                                                 @Field("building") int building,
                                                 @Field("level") int level,
                                                 @Field("address")String address,
                                                 @Field("isdefault") int isdefault);

    //（用户调用）:删除地址
    @FormUrlEncoded
    @POST("index.php?r=userv1/personal/deladdress")
    Observable<DeleteAddressBean> deleteAddress(@Field("token") String token,
                                                    @Field("id") int id);

    //（用户调用）:默认地址修改、查询地址详情
    @FormUrlEncoded
    @POST("index.php?r=userv1/personal/showaddress")
    Observable<DefaultAddressBean> queryAddressDetail(@Field ("token") String token,
                                                         @Field("id") int id,
                                                         @Field("isdefault") int isdefault);
    //（用户调用）:我的钱包
    @FormUrlEncoded
    @POST("index.php?r=userv1/personal/wallet")
    Observable<WalletBean> queryWallet(@Field("token")String token);
    //（用户调用）:钱包流水
    @FormUrlEncoded
    @POST("index.php?r=userv1/personal/stream")
    Observable<WalletDetailBean> queryWalletStream(@Field("token")String token,
                                                      @Field("status") int status);
    //（用户调用）:根据日期查询钱包账单
    @FormUrlEncoded
    @POST("index.php?r=userv1/personal/stream")
    Observable<WalletDetailBean> queryWalletStreamByDate(@Field("token")String token,
                                                            @Field("date") String date);
    //（用户调用）:查询已开通的城市
    @FormUrlEncoded
    @POST("index.php?r=userv1/location/opening-city")
    Observable<OpeningCityBean> queryOpeningCities(@Field("token") String token);
    //（用户调用）:查询学校
    @FormUrlEncoded
    @POST("index.php?r=userv1/personal/school")
    Observable<SchoolBean> querySchools(@Field ("token") String token);
    //（用户调用）:检查是否可以付款
    @FormUrlEncoded
    @POST("index.php?r=userv1/order/allow-pay")
    Observable<AllowPayBean> checkAllowPay(@Field("token") String token,
                                               @Field("order_id") int order_id,
                                               @Field("payment") int payment);
    //（用户调用）:支付宝回调接口
    @FormUrlEncoded
    @POST("index.php?r=userv1/order/alipay-redirect")
    Observable<BaseBean> reportAlipayResult(@Field("token")String token,
                                                 @Field("alipay_result")String alipay_result,
                                                 @Field("resultStatus") String resultStatus,
                                                 @Field("mobile_type") int mobile_type);
    //（用户调用）:查询快递包裹信息
    @FormUrlEncoded
    @POST("index.php?r=userv1/order/order-package")
    Observable<BuyPackageBean> queryBuyPackage(@Field("token") String token,
                                                   @Field("package_sn") String package_sn);
    //（用户调用）:扫码查询快递包裹
    @FormUrlEncoded
    @POST("index.php?r=userv1/order/package")
    Observable<ScannerResultBean> scanPackage(@Field("token") String token,
                                                  @Field("package_sn") String package_sn,
                                                  @Field("order_id") int order_id);
    //（用户调用）:按状态分页查询订单
    @FormUrlEncoded
    @POST("index.php?r=userv1/personal/order")
    Observable<OrderDetailBean> queryOrders(@Field("token") String token,
                                                @Field("status")int status,
                                                @Field("page") int page);
    //（用户调用）:订单状态查询
    @FormUrlEncoded
    @POST("index.php?r=userv1/order/order-info")
    Observable<OrderStatusUnConfirmBean> queryOrderStatus(@Field("token") String token,
                                                             @Field("order_id") int order_id);
    //（用户调用）:充值的支付宝回调接口
    @FormUrlEncoded
    @POST("index.php?r=userv1/recharge/alipay-redirect")
    Observable<BaseBean> reportRechargeResult(@Field("token")String token,
                                             @Field("alipay_result")String alipay_result,
                                             @Field("resultStatus") String resultStatus,
                                             @Field("mobile_type") int mobile_type);
    //（用户调用）:删除订单
    @FormUrlEncoded
    @POST("index.php?r=userv1/order/delete")
    Observable<BaseBean> deleteOrder(@Field("token") String token,
                                      @Field("order_id") int order_id);
    //（用户调用）:充值
    @FormUrlEncoded
    @POST("index.php?r=userv1/recharge/pay")
    Observable<RechargePayBean> payRecharge(@Field ("token") String token,
                                     @Field ("order_id") int order_id,
                                     @Field("payment") int payment);
    /**
     * Sends the amount as the int field recharge_money, so only whole amounts can be requested,
     * and parses the reply as RechargeBean. The recharge/pay route, used by payRecharge, takes an
     * order_id and payment code. The recharge/alipay-redirect route, used by reportRechargeResult,
     * takes the Alipay result strings.
     */
    @FormUrlEncoded
    @POST("index.php?r=userv1/recharge/money")
    Observable<RechargeBean> requestRecharge(@Field("token") String token,
                                                 @Field("recharge_money") int recharge_money);
    //获取商品分类信息
    @FormUrlEncoded
    @POST("index.php?r=userv1/goods/category")
    Observable<GoodsInfoBean> queryCategories(@Field("token") String token);
    //（用户调用）:位置显示
    @FormUrlEncoded
    @POST("index.php?r=userv1/location/position")
    Observable<LocationBean> queryLocation(@Field("token" ) String token,
                                              @Field("city") String city);

    //（用户调用）:查询优惠券
    @FormUrlEncoded
    @POST("index.php?r=userv1/personal/coupon")
    Observable<CouponBean> queryCoupons(@Field("token") String token,
                                           @Field("status") int status,
                                           @Field("schoolid") String schoolid,
                                           @Field("cids") String cids);


    //（用户调用）：版本信息接口
    @FormUrlEncoded
    @POST("index.php?r=userv1/version/index")
    Observable<UpdataBean> checkUpdate(@Field("token") String token,
                                        @Field("device_type") int device_type,
                                        @Field("channel") String channel,
                                        @Field("version") String version);
    //（用户调用）:用户反馈
    @Multipart
    @POST("index.php?r=userv1/personal/feedback")
    Observable<FeedBackBean> submitFeedback(@PartMap Map<String, RequestBody> params);
    //（用户调用）:banner 活动
    @FormUrlEncoded
    @POST("index.php?r=userv1/activity/index")
    Observable<BannerInfo> queryBanners(@Field("token") String token,
                                        @Field("position") int position);
    //（用户调用）:分享好友
    @FormUrlEncoded
    @POST("index.php?r=userv1/share/my")
    Observable<ShareBean> queryShare(@Field("token")String token);
}
