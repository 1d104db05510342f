/*
 * Sends login-service calls as HTTP POSTs through one BaseModel and returns the raw OkHttp
 * Response to the caller. The host is read from a string resource when each instance is created.
 */
package net.ku.ku.module.lg.api;

import java.io.IOException;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.base.BaseModel;

import okhttp3.Response;

public class LoginApi {
    private final String HOST = AppApplication.applicationContext.getString(R.string.lg_api_host);

    private static final String GetToken = "/GetToken.asp";

    BaseModel baseModel = new BaseModel();

    public Response getToken(String token, String account, String key, long dateTime) throws IOException {
        String url = HOST + GetToken;
        // Values are joined without URL-encoding, and token, account and key are wrapped in
        // literal double quotes while dateTime is sent bare.
        String params = "token=" + "\"" + token + "\"&account=" + "\"" + account + "\"&key=" + "\"" + key + "\"&dateTime=" + dateTime;

        return baseModel.doPost(url, params);
    }

    public Response getForwardGameInfo(String domain, String token, String jsonParams) throws IOException {
        // Posts to the caller's domain, not HOST, using the three-argument doPost.
        return baseModel.doPost(domain, token, jsonParams);
    }

    public Response loginVerify(String params) throws IOException {
        String url = HOST + "/LoginVerify.aspx";
        return baseModel.doPost(url, "data=" + params);
    }
}
