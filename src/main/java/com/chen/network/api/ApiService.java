/*
 * Declares backend endpoints as a Retrofit interface, and Retrofit generates the implementation.
 * Each method pairs an HTTP verb with a path relative to the client's base URL. It returns an
 * RxJava Observable that emits one BaseModel wrapping the typed payload. Every method passes its
 * arguments through a @QueryMap, so even POST and PUT calls carry their parameters in the URL
 * query string; only uploadFile adds a request body. Map values are sent as strings, and Retrofit
 * rejects a null key or value in the map.
 */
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

import io.reactivex.Observable;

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

    /**
     * The payload is a bare list of notices rather than a paged model.
     */
    @GET("notice/getTopList")
    Observable<BaseModel<List<NoticeModel>>> getNoticeList(@QueryMap Map<String, Object> option);

    /**
     * A PUT with no body whose payload is typed as Object, so no specific model is bound; the
     * other Object-typed calls below work the same way.
     */
    @PUT("mineAccount/receiveDiamonds")
    Observable<BaseModel<Object>> receiveDiamonds(@QueryMap Map<String, Object> option);

    /**
     * Like product/page and exchangeRecord/page, this paged endpoint returns one page-level model
     * rather than a List.
     */
    @GET("forecast/page")
    Observable<BaseModel<ProphetModel>> getProphetPage(@QueryMap Map<String, Object> option);

    @GET("forecast/forecastDetail")
    Observable<BaseModel<ProphetDetailModel>> getProphetDetail(@QueryMap Map<String, Object> option);

    @GET("redPacket/redPacketDetail")
    Observable<BaseModel<RedPacketDetailModel>> getRedPacketDetail(@QueryMap Map<String, Object> option);

    /**
     * A POST whose request body is empty; all inputs travel in the query string.
     */
    @POST("redpacketRecord/receiveRedPacket")
    Observable<BaseModel<ReceiveRedPacketModel>> receiveRedPacket(@QueryMap Map<String, Object> option);

    @POST("forecastRecord/participate")
    Observable<BaseModel<Object>> participateForecast(@QueryMap Map<String, Object> option);

    @GET("verify/generatePicCode")
    Observable<BaseModel<GraphicModel>> generatePicCode(@QueryMap Map<String, Object> option);

    @POST("sms/sendLoginVerifyCode")
    Observable<BaseModel<SmsModel>> sendLoginVerifyCode(@QueryMap Map<String, Object> option);

    /**
     * Multipart POST: each key of params becomes a part name with its RequestBody as the content,
     * while option is still appended as query parameters.
     */
    @Multipart
    @POST("upload/uploadFile")
    Observable<BaseModel<UploadFile>> uploadFile(@QueryMap Map<String, Object> option, @PartMap() Map<String, RequestBody> params);

    @POST("sms/sendPwdVerifyCode")
    Observable<BaseModel<SmsModel>> sendPwdVerifyCode(@QueryMap Map<String, Object> option);

    @GET("verify/verifyForPayPwd")
    Observable<BaseModel<Object>> verifyForPayPwd(@QueryMap Map<String, Object> option);

    @POST("user/updatePayPwd")
    Observable<BaseModel<Object>> updatePayPwd(@QueryMap Map<String, Object> option);

    @POST("user/verifyRealName")
    Observable<BaseModel<Object>> verifyRealName(@QueryMap Map<String, Object> option);

    /**
     * The login result is typed as LoginModel; logout below is a PUT with an untyped payload.
     */
    @POST("user/login")
    Observable<BaseModel<LoginModel>> login(@QueryMap Map<String, Object> option);

    @PUT("user/logout")
    Observable<BaseModel<Object>> logout(@QueryMap Map<String, Object> option);

    @GET("user/info")
    Observable<BaseModel<UserModel>> getUserInfo(@QueryMap Map<String, Object> option);

    @PUT("user/updateUser")
    Observable<BaseModel<Object>> updateUser(@QueryMap Map<String, Object> option);

    @GET("appVersion/getVersion")
    Observable<BaseModel<VersionModel>> getVersion(@QueryMap Map<String, Object> option);

    /**
     * Another endpoint whose payload is a bare list, here of AppsModel.
     */
    @GET("application/list")
    Observable<BaseModel<List<AppsModel>>> getApplicationList(@QueryMap Map<String, Object> option);

    @GET("signIn/dashboard")
    Observable<BaseModel<SignInDashboardModel>> getSignInDashboard(@QueryMap Map<String, Object> option);

    /**
     * signInRemedy and getGiftForToday both yield a single SignInDashboardModel.Gift, the type
     * nested in the dashboard payload.
     */
    @PUT("signIn/signInRemedy")
    Observable<BaseModel<SignInDashboardModel.Gift>> signInRemedy(@QueryMap Map<String, Object> option);

    @GET("signIn/getGiftForToday")
    Observable<BaseModel<SignInDashboardModel.Gift>> getGiftForToday(@QueryMap Map<String, Object> option);

    @PUT("signIn/takeGift")
    Observable<BaseModel<Object>> takeGift(@QueryMap Map<String, Object> option);

    @POST("suggestion/submit")
    Observable<BaseModel<Object>> submitSuggestion(@QueryMap Map<String, Object> option);

    @GET("product/page")
    Observable<BaseModel<ProductModel>> getProductPage(@QueryMap Map<String, Object> option);

    @GET("product/detail")
    Observable<BaseModel<ProductDetailModel>> getProductDetail(@QueryMap Map<String, Object> option);

    @GET("exchangeRecord/address")
    Observable<BaseModel<AddressModel>> getExchangeAddress(@QueryMap Map<String, Object> option);

    @POST("exchangeRecord/exchange")
    Observable<BaseModel<Object>> exchange(@QueryMap Map<String, Object> option);

    @GET("exchangeRecord/page")
    Observable<BaseModel<MyExchangeModel>> getExchangePage(@QueryMap Map<String, Object> option);

    /**
     * The payload is a bare string.
     */
    @GET("exchangeRecord/description")
    Observable<BaseModel<String>> getExchangeDescription(@QueryMap Map<String, Object> option);

    /**
     * The exchangeDetail path maps to ExchangeEnableModel, while getExchangeDetail below uses the
     * detail path.
     */
    @GET("exchangeRecord/exchangeDetail")
    Observable<BaseModel<ExchangeEnableModel>> getExchangeEnable(@QueryMap Map<String, Object> option);

    @GET("exchangeRecord/detail")
    Observable<BaseModel<ExchangeDetailModel>> getExchangeDetail(@QueryMap Map<String, Object> option);

    @GET("mineAccount/getPersonalAccountInfo")
    Observable<BaseModel<AccountInfoModel>> getPersonalAccountInfo(@QueryMap Map<String, Object> option);

    /**
     * The getMineInfo path yields a RankingListModel payload.
     */
    @GET("mineAccount/getMineInfo")
    Observable<BaseModel<RankingListModel>> getMineInfo(@QueryMap Map<String, Object> option);
}
