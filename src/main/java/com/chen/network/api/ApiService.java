package com.chen.network.api;

import com.chen.network.bean.AccountInfoModel;
import com.chen.network.bean.AddressModel;
import com.chen.network.bean.AppsModel;
import com.chen.network.bean.BaseModel;
import com.chen.network.bean.ExchangeDetailModel;
import com.chen.network.bean.ExchangeEnableModel;
import com.chen.network.bean.GraphicModel;
import com.chen.network.bean.LoginModel;
import com.chen.network.bean.MyExchangeModel;
import com.chen.network.bean.NoticeModel;
import com.chen.network.bean.ProductDetailModel;
import com.chen.network.bean.ProductModel;
import com.chen.network.bean.ProphetDetailModel;
import com.chen.network.bean.ProphetModel;
import com.chen.network.bean.RankingListModel;
import com.chen.network.bean.ReceiveRedPacketModel;
import com.chen.network.bean.RedPacketDetailModel;
import com.chen.network.bean.SignInDashboardModel;
import com.chen.network.bean.SmsModel;
import com.chen.network.bean.UploadFile;
import com.chen.network.bean.UserModel;
import com.chen.network.bean.VersionModel;

import io.reactivex.m;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

public interface ApiService {

    @GET("notice/getTopList")
    m<BaseModel<List<NoticeModel>>> getNoticeList(@QueryMap Map<String, Object> option);

    @PUT("mineAccount/receiveDiamonds")
    m<BaseModel<Object>> receiveDiamonds(@QueryMap Map<String, Object> option);

    @GET("forecast/page")
    m<BaseModel<ProphetModel>> getProphetPage(@QueryMap Map<String, Object> option);

    @GET("forecast/forecastDetail")
    m<BaseModel<ProphetDetailModel>> getProphetDetail(@QueryMap Map<String, Object> option);

    @GET("redPacket/redPacketDetail")
    m<BaseModel<RedPacketDetailModel>> getRedPacketDetail(@QueryMap Map<String, Object> option);

    @POST("redpacketRecord/receiveRedPacket")
    m<BaseModel<ReceiveRedPacketModel>> receiveRedPacket(@QueryMap Map<String, Object> option);

    @POST("forecastRecord/participate")
    m<BaseModel<Object>> participateForecast(@QueryMap Map<String, Object> option);

    @GET("verify/generatePicCode")
    m<BaseModel<GraphicModel>> generatePicCode(@QueryMap Map<String, Object> option);

    @POST("sms/sendLoginVerifyCode")
    m<BaseModel<SmsModel>> sendLoginVerifyCode(@QueryMap Map<String, Object> option);

    /**
     * In this multipart upload, each PartMap key becomes a part name with its RequestBody as
     * content. The first map still goes into the query string.
     */
    @Multipart
    @POST("upload/uploadFile")
    m<BaseModel<UploadFile>> uploadFile(@QueryMap Map<String, Object> headers, @PartMap() Map<String, RequestBody> params);

    @POST("sms/sendPwdVerifyCode")
    m<BaseModel<SmsModel>> sendPwdVerifyCode(@QueryMap Map<String, Object> option);

    @GET("verify/verifyForPayPwd")
    m<BaseModel<Object>> verifyForPayPwd(@QueryMap Map<String, Object> option);

    @POST("user/updatePayPwd")
    m<BaseModel<Object>> updatePayPwd(@QueryMap Map<String, Object> option);

    @POST("user/verifyRealName")
    m<BaseModel<Object>> verifyRealName(@QueryMap Map<String, Object> option);

    @POST("user/login")
    m<BaseModel<LoginModel>> login(@QueryMap Map<String, Object> option);

    @PUT("user/logout")
    m<BaseModel<Object>> logout(@QueryMap Map<String, Object> option);

    /**
     * Despite the name, "headers" maps are sent as query parameters, not as HTTP headers.
     */
    @GET("user/info")
    m<BaseModel<UserModel>> getUserInfo(@QueryMap Map<String, Object> headers);

    @PUT("user/updateUser")
    m<BaseModel<Object>> updateUser(@QueryMap Map<String, Object> headers);

    @GET("appVersion/getVersion")
    m<BaseModel<VersionModel>> getVersion(@QueryMap Map<String, Object> option);

    @GET("application/list")
    m<BaseModel<List<AppsModel>>> getApplicationList(@QueryMap Map<String, Object> option);

    @GET("signIn/dashboard")
    m<BaseModel<SignInDashboardModel>> getSignInDashboard(@QueryMap Map<String, Object> headers);

    @PUT("signIn/signInRemedy")
    m<BaseModel<SignInDashboardModel.Gift>> signInRemedy(@QueryMap Map<String, Object> headers);

    @GET("signIn/getGiftForToday")
    m<BaseModel<SignInDashboardModel.Gift>> getGiftForToday(@QueryMap Map<String, Object> headers);

    @PUT("signIn/takeGift")
    m<BaseModel<Object>> takeGift(@QueryMap Map<String, Object> headers);

    @POST("suggestion/submit")
    m<BaseModel<Object>> submitSuggestion(@QueryMap Map<String, Object> headers);

    @GET("product/page")
    m<BaseModel<ProductModel>> getProductPage(@QueryMap Map<String, Object> headers);

    @GET("product/detail")
    m<BaseModel<ProductDetailModel>> getProductDetail(@QueryMap Map<String, Object> headers);

    @GET("exchangeRecord/address")
    m<BaseModel<AddressModel>> getExchangeAddress(@QueryMap Map<String, Object> headers);

    @POST("exchangeRecord/exchange")
    m<BaseModel<Object>> exchange(@QueryMap Map<String, Object> headers);

    @GET("exchangeRecord/page")
    m<BaseModel<MyExchangeModel>> getExchangePage(@QueryMap Map<String, Object> headers);

    /**
     * The data here is a bare String rather than a model.
     */
    @GET("exchangeRecord/description")
    m<BaseModel<String>> getExchangeDescription(@QueryMap Map<String, Object> headers);

    /**
     * exchangeRecord/exchangeDetail yields ExchangeEnableModel, while ExchangeDetailModel comes
     * from exchangeRecord/detail below.
     */
    @GET("exchangeRecord/exchangeDetail")
    m<BaseModel<ExchangeEnableModel>> getExchangeEnable(@QueryMap Map<String, Object> headers);

    @GET("exchangeRecord/detail")
    m<BaseModel<ExchangeDetailModel>> getExchangeDetail(@QueryMap Map<String, Object> headers);

    @GET("mineAccount/getPersonalAccountInfo")
    m<BaseModel<AccountInfoModel>> getPersonalAccountInfo(@QueryMap Map<String, Object> headers);

    /**
     * Typed with RankingListModel, unlike getPersonalAccountInfo above, which uses
     * AccountInfoModel.
     */
    @GET("mineAccount/getMineInfo")
    m<BaseModel<RankingListModel>> getMineInfo(@QueryMap Map<String, Object> headers);
}
