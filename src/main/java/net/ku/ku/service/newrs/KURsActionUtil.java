/*
 * Builds the request objects sent over the KURs channel. Each builder sets the action name from
 * its RsAction entry, usually a timestamp from getT, and for most a sequence number taken by
 * pre-incrementing the static KURs.sendSN. Builders that return a Pair put that number first, so
 * the caller can match a reply to its request. Account and site values come from KuCache and
 * string resources, and stored values come from MxSharedPreferences.
 */
package net.ku.ku.service.newrs;

import android.content.Context;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.ku.ku.AppApplication;
import net.ku.ku.BuildConfig;
import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.data.newrs.request.BannerReq;
import net.ku.ku.data.newrs.request.CheckSNReq;
import net.ku.ku.data.newrs.request.CheckSpecificLogReq;
import net.ku.ku.data.newrs.request.CkAccByPhReq;
import net.ku.ku.data.newrs.request.CodeFileReq;
import net.ku.ku.data.newrs.request.CompletedReturnLog;
import net.ku.ku.data.newrs.request.ConsumerHotLineReq;
import net.ku.ku.data.newrs.request.DynamicSwitchReq;
import net.ku.ku.data.newrs.request.GetPlatformEntranceReq;
import net.ku.ku.data.newrs.request.GetPlatformStatusReq;
import net.ku.ku.data.newrs.request.GetRPReq;
import net.ku.ku.data.newrs.request.HiReq;
import net.ku.ku.data.newrs.request.NowVersionReq;
import net.ku.ku.data.newrs.request.PublicIPReq;
import net.ku.ku.data.newrs.request.StartVersionReq;
import net.ku.ku.data.newrs.request.SwitchControllerReq;
import net.ku.ku.data.newrs.request.UrlListReq;
import net.ku.ku.util.MeasureUtil;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Config;
import net.ku.ku.value.Key;
import net.ku.ku.value.RsAction;

public class KURsActionUtil {

    /**
     * Yields 14 digits, year through second, in the device's default time zone and locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    public String getT() {
        long timeMillis = System.currentTimeMillis();
        return getFormatT(timeMillis);
    }

    /**
     * A formatting failure gives an empty string instead of an exception, so the request is still
     * built, just with an empty t.
     */
    private String getFormatT(long timeMillis) {
        try {
            return sdf.format(timeMillis);
        } catch (Throwable e) {
            return "";
        }
    }

    PublicIPReq getPublicIPReq(Context ctx) {
        PublicIPReq req = new PublicIPReq();
        req.setAction(RsAction.PublicIP.getAction());
        req.setIp(MxSharedPreferences.getSpString(ctx, Key.ClientIP.toString()));
        req.setT(getT());
        return req;
    }

    /**
     * Returns a plain map, not a request class. The formatted t and the raw currentTimeMillis come
     * from one clock reading, so the two always describe the same instant. MeasureUtil then adds
     * screen details into the same map.
     */
    Map<String, Object> getIPMap() {
        long currentTimeMillis = System.currentTimeMillis();
        Map<String, Object> body = new HashMap<>();
        body.put("action", RsAction.GetIP.getAction());
        body.put("t", getFormatT(currentTimeMillis));
        body.put("sendSN", ++KURs.sendSN);
        body.put("accId", KuCache.getInstance().getAccountID());
        body.put("currentTimeMillis", currentTimeMillis);
        body.put("appOsSdk", Config.getRelease());
        MeasureUtil.putScreenInformation(body);
        return body;
    }

    /**
     * The sequence number here is the hashCode of the action string, so it is the same on every
     * call and leaves KURs.sendSN untouched.
     */
    Pair<Integer, Object> getStartVersionReq() {
        StartVersionReq req = new StartVersionReq();
        req.setAction(RsAction.StartVersion.getAction());
        req.setVal(String.valueOf(BuildConfig.VERSION_CODE));
        req.setPush("push");
        req.setT(getT());
        req.setSendSN(RsAction.StartVersion.getAction().hashCode());
        return Pair.create(req.getSendSN(), req);
    }

    Pair<Integer, Object> getNowVersionReq() {
        NowVersionReq req = new NowVersionReq();
        req.setAction(RsAction.NowVersion.getAction());
        req.setVal(String.valueOf(BuildConfig.VERSION_CODE));
        req.setT(getT());
        // Pre-increment: if sendSN was 41, this request and the returned Pair both carry 42.
        req.setSendSN(++KURs.sendSN);
        return Pair.create(req.getSendSN(), req);
    }

    public Pair<Integer, Object> getUrlListReq() {
        UrlListReq req = new UrlListReq();
        req.setAction(RsAction.UrlList.getAction());
        req.setSendSN(++KURs.sendSN);
        req.setT(getT());
        return Pair.create(req.getSendSN(), req);
    }

    /**
     * Sends the stored CodeFileVersion and sets no sequence number.
     */
    CodeFileReq getCodeFileReq(Context ctx) {
        CodeFileReq req = new CodeFileReq();
        req.setAction(RsAction.CodeFile.getAction());
        req.setCv(MxSharedPreferences.getSpString(ctx, Key.CodeFileVersion.toString()));
        req.setT(getT());
        return req;
    }

    /**
     * Carries "ping" and a fresh sequence number, but is returned bare, without the Pair wrapper.
     */
    CheckSNReq getCheckSNReq() {
        CheckSNReq req = new CheckSNReq();
        req.setAction(RsAction.CheckSN.getAction());
        req.setVal("ping");
        req.setT(getT());
        req.setSendSN(++KURs.sendSN);
        return req;
    }

    /**
     * The Hi request has no sequence number, so nothing in it links a reply back to it.
     */
    HiReq getHiReq() {
        HiReq req = new HiReq();
        req.setAction(RsAction.Hi.getAction());
        req.setVal("Hi");
        req.setT(getT());
        return req;
    }

    Pair<Integer, Object> getBannerReq() {
        BannerReq req = new BannerReq();
        req.setAction(RsAction.Banner.getAction());
        req.setSendSN(++KURs.sendSN);
        req.setT(getT());
        return Pair.create(req.getSendSN(), req);
    }

    Pair<Integer, Object> getGetPlatformStatusReq() {
        GetPlatformStatusReq req = new GetPlatformStatusReq();
        req.setAction(RsAction.GetPlatformStatus.getAction());
        req.setSendSN(++KURs.sendSN);
        req.setT(getT());
        return Pair.create(req.getSendSN(), req);
    }

    Pair<Integer, Object> getConsumerHotLineReq() {
        ConsumerHotLineReq req = new ConsumerHotLineReq();
        req.setAction(RsAction.ConsumerHotLine.getAction());
        req.setSendSN(++KURs.sendSN);
        req.setT(getT());
        return Pair.create(req.getSendSN(), req);
    }

    /**
     * index becomes the request's type and followSource its item.
     */
    Pair<Integer, Object> getRP(int index, int followSource) {
        GetRPReq req = new GetRPReq();
        req.setAction(RsAction.GetRP.getAction());
        req.setType(index);
        req.setItem(followSource);
        req.setSendSN(++KURs.sendSN);
        req.setT(getT());
        return Pair.create(req.getSendSN(), req);
    }

    Pair<Integer, Object> getCkAccByPhReq(String cellPhone) {
        CkAccByPhReq req = new CkAccByPhReq();
        req.setAction(RsAction.CkAccByPh.getAction());
        req.setCellPhone(cellPhone);
        req.setSendSN(++KURs.sendSN);
        req.setT(getT());
        return Pair.create(req.getSendSN(), req);
    }

    Pair<Integer, Object> getSwitchControllerReq() {
        SwitchControllerReq req = new SwitchControllerReq();
        req.setAction(RsAction.SwitchController.getAction());
        req.setSendSN(++KURs.sendSN);
        req.setT(getT());
        return Pair.create(req.getSendSN(), req);
    }

    /**
     * Reuses SwitchControllerReq, and only the action name tells it apart from
     * getSwitchControllerReq.
     */
    Pair<Integer, Object> getWebBlackListReq() {
        SwitchControllerReq req = new SwitchControllerReq();
        req.setAction(RsAction.WebUrlBlackList.getAction());
        req.setSendSN(++KURs.sendSN);
        req.setT(getT());
        return Pair.create(req.getSendSN(), req);
    }

    Pair<Integer, Object> getGetPlatformEntranceReq() {
        GetPlatformEntranceReq req = new GetPlatformEntranceReq();
        req.setAction(RsAction.BtPlatformEntranceStatus.getAction());
        req.setSendSN(++KURs.sendSN);
        req.setT(getT());
        return Pair.create(req.getSendSN(), req);
    }

    /**
     * The key is the account id and the ku_site string joined by a dash, for example "abc" and "x"
     * give "abc-x". Unlike most builders, this one sets no timestamp.
     */
    CheckSpecificLogReq getCheckSpecificLog() {
        CheckSpecificLogReq req = new CheckSpecificLogReq();
        req.setAction(RsAction.CheckInitiativeReturnLog.getAction());
        String accountWithSite = KuCache.getInstance().getAccountID()
                + "-" + AppApplication.applicationContext.getString(R.string.ku_site);
        req.setAccountWithSite(accountWithSite);
        req.setSendSN(++KURs.sendSN);
        return req;
    }

    /**
     * Builds the same account-site key as getCheckSpecificLog but also stamps t.
     */
    CompletedReturnLog sendCompletedReturnLog() {
        CompletedReturnLog log = new CompletedReturnLog();
        log.setAction(RsAction.CompletedReturnLog.getAction());
        String accountWithSite = KuCache.getInstance().getAccountID()
                + "-" + AppApplication.applicationContext.getString(R.string.ku_site);
        log.setAccountWithSite(accountWithSite);
        log.setSendSN(++KURs.sendSN);
        log.setT(getT());
        return log;
    }

    Pair<Integer, Object> getDynamicSwitchReq() {
        //動態變更Switch請求
        DynamicSwitchReq dynamicSwitchReq = new DynamicSwitchReq();
        dynamicSwitchReq.setAction(RsAction.DynamicSwitch.getAction());
        dynamicSwitchReq.setSendSN(++KURs.sendSN);
        dynamicSwitchReq.setT(getT());
        return Pair.create(dynamicSwitchReq.getSendSN(), dynamicSwitchReq);
    }
}
