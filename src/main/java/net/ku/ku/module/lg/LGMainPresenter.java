/*
 * Drives the login chain behind LGMainActivity: getForwardGameInfo posts the game type with the
 * stored token and hands the parsed reply to loginVerify, which builds a Login from the verify
 * reply and passes its JSON to the activity's startLGRs. Requests go through a NetRepository
 * wrapped in LGRepository and report back through jdeferred done callbacks. The onStart hook
 * separately submits GetTokenJob, whose result reaches updateUI, and issues two token requests.
 */
package net.ku.ku.module.lg;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.module.common.appstate.ActivityPresenter;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.module.lg.api.LoginApi;
import net.ku.ku.module.lg.data.GetForwardGameInfoResp;
import net.ku.ku.module.lg.data.LoginVerifyReq;
import net.ku.ku.module.lg.data.LoginVerifyResp;
import net.ku.ku.module.lg.data.rs.Login;
import net.ku.ku.module.lg.repository.LGRepository;
import net.ku.ku.module.lg.repository.NetRepository;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.util.jobscheduler.AsyncTaskLikeJobRunnable;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Game;
import net.ku.ku.value.Key;

import org.jdeferred2.DoneCallback;

public class LGMainPresenter extends ActivityPresenter<LGMainActivity> {
    /**
     * One repository and one Gson serve every request and parse in this presenter.
     */
    private LGRepository<NetRepository> repository = new LGRepository<>(new NetRepository());
    private Gson gson = new Gson();

    public LGMainPresenter(LGMainActivity activity) {
        super(activity);
    }

    @Override
    public void onStart() {
        // GetTokenJob runs on JobManager's service and reports to updateUI; the two repository
        // calls after it pass empty strings, and only the second has its result logged.
        JobManager.INSTANCE.getService().execute(new GetTokenJob(this));

        repository.instance.getToken("","","", System.currentTimeMillis());

        repository.instance.getToken("","","").
                done(new DoneCallback<String>() {
            @Override
            public void onDone(String result) {
                Constant.LOGGER.debug("result:" + result);
            }
        });
    }

    @Override
    public void onStop() {

    }

    /**
     * Called from the activity's onStart. The request goes to the stored API base joined with the
     * ApiGetForwardGameInfo path, with the stored token and a body such as {"GameType": id}, where
     * id comes from Game.BB_LiveGame.
     */
    void getForwardGameInfo(){
        String api = MxSharedPreferences.getSpString(activity(), Key.Api.toString());
        String url = activity().getString(net.ku.ku.R.string.ApiGetForwardGameInfo);
        String token = MxSharedPreferences.getSpString(activity(), Key.Token.toString());
        Map<String, Object> map = new HashMap<>();
        map.put("GameType", Game.BB_LiveGame.getID());
        repository.instance.getForwardGameInfo(api + url, token, gson.toJson(map))
                .done(new DoneCallback<String>() {
                    @Override
                    public void onDone(String result) {
                        Constant.LOGGER.debug(Key.Tag.toString(), result);
                        // The TypeToken keeps the generic type, so Gson builds a
                        // GetForwardGameInfoResp for the data field rather than a generic map,
                        // which the cast below relies on.
                        Type type = new TypeToken<DataResp<GetForwardGameInfoResp>>(){}.getType();
                        DataResp dataResp = gson.fromJson(result, type);
                        GetForwardGameInfoResp getForwardGameInfoResp = (GetForwardGameInfoResp) dataResp.getData();
                        loginVerify(getForwardGameInfoResp);
                    }
                });
    }

    /**
     * Account and device id are read from shared preferences before the request and captured by
     * the callback, so the Login carries those same values; game token and member level come from
     * the forward game info reply.
     */
    void loginVerify(GetForwardGameInfoResp getForwardGameInfoResp){
        String account = MxSharedPreferences.getSpString(activity(), Key.RealAccount.toString());
        String deviceID = MxSharedPreferences.getSpString(activity(), Key.GUID.toString());

        LoginVerifyReq loginVerifyReq = new LoginVerifyReq();
        loginVerifyReq.setAccount(account);
        loginVerifyReq.setToken(getForwardGameInfoResp.getGameToken());
        loginVerifyReq.setSession("9527");
        loginVerifyReq.setIp("9527");
        loginVerifyReq.setLevel(getForwardGameInfoResp.getMemberLevel());

        repository.instance.loginVerify(gson.toJson(loginVerifyReq)).done(new DoneCallback<String>() {
            @Override
            public void onDone(String result) {
                Constant.LOGGER.debug(Key.Tag.toString(), result);
                LoginVerifyResp loginVerifyResp = gson.fromJson(result, LoginVerifyResp.class);
                Login login = new Login();
                login.setAccount(account);
                login.setKey(loginVerifyResp.getKey());
                login.setuId(loginVerifyResp.getuId());
                login.setLoginTime(loginVerifyResp.getLoginTime());
                login.setDeviceID(deviceID);
                // The device is sent as the string "1"; the finished Login JSON starts the
                // activity's speed test.
                login.setDevice("1");
                activity().startLGRs(gson.toJson(login));
            }
        });
    }

    /**
     * Acts only when the activity reports it is finishing; the result string is not read.
     */
    void updateUI(String result) {
        if(activity().isFinishing()) activity().onTabClick(1);
    }

    /**
     * Static, so it reaches the presenter through an explicit field rather than an outer instance.
     * doJob fetches the token response body as a string through its own LoginApi, onResult hands
     * it to updateUI, and onError drops failures.
     */
    static class GetTokenJob extends AsyncTaskLikeJobRunnable<String> {
        LGMainPresenter presenter;
        LoginApi loginApi = new LoginApi();

        GetTokenJob(LGMainPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onResult(String string) {
            presenter.updateUI(string);
        }

        @Override
        public void onError(Throwable throwable) {
        }

        @Override
        public String doJob() throws Exception {
            return loginApi.getToken("", "", "", System.currentTimeMillis()).body().string();
        }
    }
}
