/*
 * Builds the request objects for each TS action type, tagging each with its action string from
 * TSRsAction. Nearly every builder also stamps a sequence number by pre-incrementing the shared
 * counter TSRs.sendASN. Those builders return a Pair of the action string and the request, so a
 * caller can key or route the request by its action. The heartbeat builder is the exception: it
 * returns the bare request with a null sequence number and leaves the counter unchanged. Both cart
 * builders share CartReq and differ only in the action string.
 */
package net.ku.ku.module.ts.service;

import android.util.Pair;

import java.util.List;

import net.ku.ku.module.ts.data.rs.request.CartData;
import net.ku.ku.module.ts.data.rs.request.CartReq;
import net.ku.ku.module.ts.data.rs.request.CtMultiPassReq;
import net.ku.ku.module.ts.data.rs.request.CtReq;
import net.ku.ku.module.ts.data.rs.request.FirstReq;
import net.ku.ku.module.ts.data.rs.request.MoreMultiPassReq;
import net.ku.ku.module.ts.data.rs.request.MoreReq;
import net.ku.ku.module.ts.data.rs.request.SimpleActionReq;
import net.ku.ku.module.ts.value.TSRsAction;

public class TSRsActionUtil {

    public static final String OidKey = "Oid";
    public static final String AidKey = "Aid";
    public static final String BallKey = "Ball";
    public static final String GidKey = "Gid";
    public static final String ModeKey = "Mode";
    public static final String DateKey = "Date";
    public static final String DataListKey = "DataListKey";

    /**
     * Language code sent only with the First request.
     */
    private static final String Language = "cn";

    Pair<String, Object> getFirstAction() {
        // Pre-increment means a counter at 0 yields 1 here, and each later call from any builder
        // except getHAction takes the next number.
        FirstReq firstReq = new FirstReq(TSRsAction.First.getAction(), Language, ++TSRs.sendASN);
        return Pair.create(firstReq.getAction(), firstReq);
    }

    Pair<String, Object> getMenuAction() {
        SimpleActionReq menuReq = new SimpleActionReq(TSRsAction.Menu.getAction(), ++TSRs.sendASN);
        return  Pair.create(menuReq.getAction(), menuReq);
    }

    /**
     * ActionSN comes from the caller and is a separate value from the sendASN sequence number
     * passed last.
     */
    Pair<String, CtReq> getCtAction(int ActionSN, String Bid) {
        CtReq ctReq = new CtReq(TSRsAction.CT.getAction(), ActionSN, Bid, ++TSRs.sendASN);
        return Pair.create(ctReq.getAction(), ctReq);
    }

    Pair<String, Object> getMoreAction(int ActionSN, String Oid, String Gid, String Aid) {
        MoreReq moreReq = new MoreReq(TSRsAction.More.getAction(), ActionSN, Oid, Gid, Aid, ++TSRs.sendASN);
        return Pair.create(moreReq.getAction(), moreReq);
    }

    /**
     * The Arr parameters are single Strings passed through unchanged; no splitting or joining
     * happens here.
     */
    Pair<String, CtMultiPassReq> getCtMultiPassAction(String OidArr, String BidArr) {
        CtMultiPassReq ctMultiPassReq = new CtMultiPassReq(TSRsAction.Ct_multipass.getAction(), OidArr, BidArr, ++TSRs.sendASN);
        return Pair.create(ctMultiPassReq.getAction(), ctMultiPassReq);
    }

    Pair<String, Object> getMoreMultiPassAction(String OidArr, String GidArr, String AidArr, String DiffArr) {
        MoreMultiPassReq moreMultiPassReq = new MoreMultiPassReq(TSRsAction.More_multipass.getAction(), OidArr, GidArr, AidArr, DiffArr, ++TSRs.sendASN);
        return Pair.create(moreMultiPassReq.getAction(), moreMultiPassReq);
    }

    Pair<String, Object> getCartAction(String OrderNo, int inplay, List<CartData> data) {
        CartReq cartReq = new CartReq(TSRsAction.Cart.getAction(), OrderNo, inplay, data, ++TSRs.sendASN);
        return Pair.create(cartReq.getAction(), cartReq);
    }

    Pair<String, Object> getMoreBackAction() {
        SimpleActionReq moreBackReq = new SimpleActionReq(TSRsAction.More_Back.getAction(), ++TSRs.sendASN);
        return  Pair.create(moreBackReq.getAction(), moreBackReq);
    }

    Pair<String, Object> getLineListAction() {
        SimpleActionReq menuReq = new SimpleActionReq(TSRsAction.LineList.getAction(), ++TSRs.sendASN);
        return  Pair.create(menuReq.getAction(), menuReq);
    }

    /**
     * Heartbeats carry a null sequence number and do not advance TSRs.sendASN, so they leave gaps
     * in no other request's numbering.
     */
    SimpleActionReq getHAction() {
        return new SimpleActionReq(TSRsAction.HeartBeat.getAction(), null);
    }

    /**
     * Same shape as getCartAction; only the ReCart action string differs.
     */
    Pair<String, Object> getReCartAction(String OrderNo, int inplay, List<CartData> data) {
        CartReq cartReq = new CartReq(TSRsAction.ReCart.getAction(), OrderNo, inplay, data, ++TSRs.sendASN);
        return Pair.create(cartReq.getAction(), cartReq);
    }
}
