/*
 * Wraps an inflated header layout for the game screens: the constructor finds the header views and
 * attaches the caller's click listener to the back, record and menu buttons, so the caller tells
 * them apart by view id. setAccountInfo fills the account id, level icon and balance text.
 * showMenuPopup builds a fresh popup menu with the given item listener, shows it under the menu
 * button and tints that button white until the popup is dismissed.
 */
package net.ku.ku.module.lg;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.data.api.response.GetLoggedInInfoResp;
import net.ku.ku.data.bean.Menu;
import net.ku.ku.module.lg.adapter.TopBarMenuAdapter;

public class LGTopBarView {

    private Context context;

    private RelativeLayout lg_header_back;
    private TextView lg_tv_header_id;
    private TextView lg_tv_header_point;

    private AppCompatImageView lg_img_header_level;
    private AppCompatImageView lg_header_record;
    private AppCompatImageView lg_header_menu;
    private PopupWindow menuPopupWindow; // 右上角功能選單
    /**
     * Decides whether the menu popup includes the 1003 entry.
     */
    private boolean isLobby;

    public LGTopBarView(Context context, View inflate, View.OnClickListener globalOnClick, boolean isLobby) {
        this.context = context;
        lg_header_back = inflate.findViewById(R.id.lg_header_back);
        lg_header_back.setOnClickListener(globalOnClick);
        lg_img_header_level = inflate.findViewById(R.id.lg_img_header_level);

        lg_tv_header_id = inflate.findViewById(R.id.lg_tv_header_id);

        lg_tv_header_point = inflate.findViewById(R.id.lg_tv_header_point);
        lg_tv_header_point.setTypeface(AppApplication.decimalTypeface);

        lg_header_record = inflate.findViewById(R.id.lg_header_record);
        lg_header_record.setOnClickListener(globalOnClick);

        lg_header_menu = inflate.findViewById(R.id.lg_header_menu);
        lg_header_menu.setOnClickListener(globalOnClick);
        this.isLobby = isLobby;
    }

    private void initMenuPopupWindow(TopBarMenuAdapter.OnItemClickListener onItemClickListener){
        // Each Menu carries the number the item listener switches on; 1001 and 1002 are always
        // listed, 1003 only when isLobby is true.
        List<Menu> mainMenuList = new ArrayList<>();
        mainMenuList.add(new Menu(1001, R.drawable.svg_ic_icon_header_transfer, "快速轉帳"));
        mainMenuList.add(new Menu(1002, R.drawable.svg_ic_icon_header_gamerule, "遊戲說明"));
        if(isLobby){
            mainMenuList.add(new Menu(1003, R.drawable.svg_ic_icon_header_set, "基本設置"));
        }

        View view = View.inflate(context, R.layout.window_lg_menu, null);
        menuPopupWindow = new PopupWindow(context);
        menuPopupWindow.setContentView(view);
        menuPopupWindow.setWidth(AppApplication.convertDpToPixel(context, 170));
        // Height in dp is 7 plus 56 per row plus 30: three rows give 205 dp, two give 173 dp. The
        // list below is sized at 56 dp per row, so the list and the window grow together, leaving
        // 37 dp beyond the list.
        menuPopupWindow.setHeight(AppApplication.convertDpToPixel(context, 7 + mainMenuList.size() * 56 + 30)); // height after calculating
        menuPopupWindow.setFocusable(true);
        menuPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // view border
        menuPopupWindow.setOutsideTouchable(true);
        menuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss()
            {
                // Restores the grey tint that showMenuPopup replaced with white, whether the popup
                // closes by an item tap or an outside touch.
                lg_header_menu.setSupportImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_666)));
            }
        });

        RecyclerView rvMainMenu = view.findViewById(R.id.rvMainMenu);
        rvMainMenu.getLayoutParams().height = AppApplication.convertDpToPixel(context, mainMenuList.size() * 56);
        rvMainMenu.setHasFixedSize(true);
        rvMainMenu.setLayoutManager(new LinearLayoutManager(context));
        rvMainMenu.setAdapter(new TopBarMenuAdapter(mainMenuList, onItemClickListener));

        TextView tv_lg_version = view.findViewById(R.id.tv_lg_version);
        tv_lg_version.setText("版本號：2018-11-13 A");
    }

    /**
     * A new PopupWindow is built on every call, replacing the previous reference; dismissMenuPopup
     * acts only on the latest one and must not be called before the first show.
     */
    public void showMenuPopup(TopBarMenuAdapter.OnItemClickListener onItemClickListener){
        initMenuPopupWindow(onItemClickListener);
        menuPopupWindow.showAsDropDown(lg_header_menu);

        lg_header_menu.setSupportImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite)));
    }

    public void dismissMenuPopup(){
        menuPopupWindow.dismiss();
    }

    public void setAccountInfo(GetLoggedInInfoResp loggedInInfoResp){
        lg_tv_header_id.setText(loggedInInfoResp.getAccountID());

        // The drawable is looked up by name, so for example a level type of 3 gives
        // svg_ic_icon_level3.
        int level = AppApplication.getResourceId("svg_ic_icon_level" + loggedInInfoResp.getLevelType(), R.drawable.class);
        lg_img_header_level.setImageResource(level);

        updateBalance(loggedInInfoResp.getMainAccountBalanceStr());
    }

    public void updateBalance(String mainAccountBalanceStr) {
        lg_tv_header_point.setText(mainAccountBalanceStr);
    }
}
