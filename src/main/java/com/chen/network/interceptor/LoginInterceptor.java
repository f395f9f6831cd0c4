package com.chen.network.interceptor;

import com.chen.common.bus.RxManager;
import com.chen.network.HttpCodeException;
import com.chen.network.bean.ErrorModel;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截服务器登录状态，401
 */
public class LoginInterceptor implements Interceptor {

    public LoginInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // The request is always sent first; the status checks below run on the returned response.
        Response response = chain.proceed(originalRequest);
        if (response.code() == 401) {
            RxManager rxManager = new RxManager();
            // The LOGIN_OUT event goes out before the throw, so subscribers learn of the 401 even
            // though the caller only sees the exception.
            rxManager.sendEmpty("LOGIN_OUT");
            response.close();

            throw new HttpCodeException(String.valueOf(response.code()));
        }else if (response.code() != 200){
            // Any status other than 200 and 401, including other 2xx codes, is read as an
            // ErrorModel JSON body. Its msg becomes the exception text; an empty or non-JSON body
            // gives an empty text.
            String body = response.body().string();
            Gson gson = new Gson();
            ErrorModel model = null;
            try {
                model = gson.fromJson(body, ErrorModel.class);
            } catch (JsonParseException ignored) {
            }
            throw new HttpCodeException(model == null ? "" : model.getMsg());
        }

        return response;
    }

}
