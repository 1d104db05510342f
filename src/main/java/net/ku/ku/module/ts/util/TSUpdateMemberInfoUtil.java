/*
 * Keeps one shared copy of the member's balance, account name, nickname and level, and writes them
 * into the views it is handed. updatePoint and updateName render the current values and remember
 * the views they are given. update then stores new values from a member-info response and
 * refreshes every view remembered so far, so a view must be registered before update for it to
 * follow later changes.
 */
package net.ku.ku.module.ts.util;

import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import net.ku.ku.module.ts.data.api.response.GetMemberInfoResp;

public class TSUpdateMemberInfoUtil {
    private double point = 0d;     // 額度
    private String accountName = "";  // 會員帳號
    private String nickName = "";  // 會員暱稱
    private String level = "";  // 會員層級

    private TextView tvPoint;     // 顯示額度
    private TextView tvAccount;    // 顯示會員帳號
    private TextView tvNickName;    // 顯示會員暱稱
    private AppCompatImageView imgIconLevel;    // 顯示會員層級圖標
    private static TSUpdateMemberInfoUtil util;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static TSUpdateMemberInfoUtil getInstance(){
        if(util == null){
            util = new TSUpdateMemberInfoUtil();
        }
        return util;
    }

    /**
     * Replaces the shared instance with an empty one, so later getInstance callers lose earlier
     * values and remembered views.
     */
    public static TSUpdateMemberInfoUtil newInstance(){
        util = new TSUpdateMemberInfoUtil();

        return util;
    }
    /**
     * 顯示用戶額度
     * @param tvPoint : 顯示額度的view
     */
    public void updatePoint(TextView tvPoint){
        if(tvPoint != null){
            this.tvPoint = tvPoint;
            DecimalFormat formatter = new DecimalFormat("#,###");   // 數字以千分位顯示
            // Rounds down before grouping, so 1234567.89 shows as 1,234,567.
            tvPoint.setText(formatter.format(Math.floor(point)));
        }
    }

    /**
     * 顯示用戶名稱
     * @param tvAccount :  顯示帳號view
     * @param tvNickName :  顯示暱稱view
     * @param imgIconLevel : 顯示層級icon的view
     */
    public void updateName(TextView tvAccount, TextView tvNickName, AppCompatImageView imgIconLevel){
        if(tvAccount != null){
            this.tvAccount = tvAccount;
            tvAccount.setText(accountName);
        }
        if(tvNickName != null){
            this.tvNickName = tvNickName;
            tvNickName.setText(nickName);
        }
        if (imgIconLevel != null) {
            // A result of -1 means no icon, and then the view is still remembered but keeps its
            // current image.
            int iconID = TSGetResourcesUtil.getUserLevelIcon(level);
            this.imgIconLevel = imgIconLevel;
            if(iconID != -1) {
                Glide.with(imgIconLevel.getContext()).load(iconID).into(imgIconLevel);
            }
        }

    }

    public void update(GetMemberInfoResp resp) {
        // Missing fields become 0 or an empty string, so the views never receive null.
        point = resp.getUserMoney() == null? 0d : resp.getUserMoney();
        level = resp.getUserLevel() == null? "" : resp.getUserLevel();
        accountName = resp.getUserName() == null ? "" : resp.getUserName();
        nickName = resp.getUserTitle() == null ? "" : resp.getUserTitle();

        // Only views remembered by earlier updatePoint or updateName calls are refreshed.
        if (tvPoint != null) {
            DecimalFormat formatter = new DecimalFormat("#,###");
            tvPoint.setText(formatter.format(new BigDecimal(Math.floor(point))));
        }
        if (imgIconLevel != null) {
            int iconID = TSGetResourcesUtil.getUserLevelIcon(level);
            if(iconID != -1) {
                Glide.with(imgIconLevel.getContext()).load(iconID).into(imgIconLevel);
            }
        }
        if (tvAccount != null) {
            tvAccount.setText(accountName);
        }
        if (tvNickName != null) {
            tvNickName.setText(nickName);
        }
    }

    public String getAccountName() {
        return accountName;
    }
}
