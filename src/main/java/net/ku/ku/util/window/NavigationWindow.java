/*
 * Shows a fixed drop-down navigation menu of six entries under the main menu anchor and reports
 * the picked entry's key to a listener. The first entry carries the user's account ID and
 * nickname, which updateUserInfo fills in later. The window's height comes from the entry count,
 * so the list never scrolls. The anchor icon is tinted white while the menu is open and tinted
 * back when it is dismissed.
 */
package net.ku.ku.util.window;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.main.adapter.MainMenuAdapter;
import net.ku.ku.data.api.response.GetLoggedInInfoResp;
import net.ku.ku.data.bean.Menu;

public class NavigationWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    private MainMenuAdapter menuAdapter;
    private List<Menu> navigationList;
    private AppCompatImageView imgNavigation;
    private Context context;
    private WindowClickListener mListener;

    public NavigationWindow(final Context context, AppCompatImageView img, WindowClickListener listener) {
        super(context);

        this.context = context;
        this.imgNavigation = img;
        this.mListener = listener;

        // The list is built before the height is set, because the height depends on its size: 6
        // entries give 15 + 6 * 50 = 315 dp.
        navigationList = getNavigationList();
        View view = View.inflate(context, R.layout.window_main_menu, null);
        setContentView(view);

        setWidth(context.getResources().getDimensionPixelSize(R.dimen.itemview_menu_width));
        setHeight(AppApplication.convertDpToPixel(context, 15 + navigationList.size() * 50));
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x0000));
        setOnDismissListener(this);

        RecyclerView recyView = view.findViewById(R.id.rvMainMenu);
        recyView.setHasFixedSize(true);
        // Scrolling is turned off because the height set above already fits every row.
        recyView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        menuAdapter = new MainMenuAdapter(navigationList, new MainMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Menu menu) {
                // Passes the entry's key string to the listener and then closes the menu.
                mListener.onItemClick(menu.getNoStr());
                dismiss();
            }
        });
        recyView.setAdapter(menuAdapter);
    }

    public void show(View anchor) {
        View rlMainMenu = anchor.findViewById(R.id.rlMainMenu);
        // An x offset of -width + 20 dp + half the anchor width puts the menu's right edge 20 dp
        // past the anchor's horizontal centre.
        showAsDropDown(rlMainMenu,
                -getWidth() + AppApplication.convertDpToPixel(context, 13) + AppApplication.convertDpToPixel(context, 7) + rlMainMenu.getWidth()/2, 0);
        // Tints the icon white while the menu is open; onDismiss restores the other color.
        setColor(R.color.colorWhite);
    }

    private List<Menu> getNavigationList() {
        List<Menu> menuList = new ArrayList<>();
        // Index 0 is the profile entry with an empty title. Both updateUserInfo methods write the
        // account and nickname into this slot.
        menuList.add(new Menu("KU_INDEX_NICKNAME", R.drawable.svg_ic_icon_menu_id, ""));
        menuList.add(new Menu("KU_INDEX_BULLET", R.drawable.svg_ic_icon_menu_message, getString(R.string.main_message)));
        menuList.add(new Menu("KU_INDEX_COMPLAINT", R.drawable.svg_ic_icon_menu_complaint, getString(R.string.main_complaint)));
        menuList.add(new Menu("KU_INDEX_ABOUT", R.drawable.svg_ic_icon_menu_about, getString(R.string.main_about)));
        menuList.add(new Menu("KU_INDEX_HELP", R.drawable.svg_ic_icon_menu_help, getString(R.string.main_help)));
        menuList.add(new Menu("KU_INDEX_LOGOUT", R.drawable.svg_ic_btn_inforout, getString(R.string.main_logout)));

        return menuList;
    }

    private String getString(int itemId) {
        return context.getString(itemId);
    }

    public void onDismiss() {
        setColor(R.color.color_9cb4ca);
    }

    /**
     * Writes the logged-in account ID and nickname into entry 0 and redraws the list.
     */
    public void updateUserInfo(GetLoggedInInfoResp info) {
        navigationList.get(0).setAccount(info.getAccountID());
        navigationList.get(0).setNickname(info.getNickName());
        menuAdapter.notifyDataSetChanged();
    }

    public void updateUserInfo(String id, String nickName) {
        navigationList.get(0).setAccount(id);
        navigationList.get(0).setNickname(nickName);
        menuAdapter.notifyDataSetChanged();
    }

    private void setColor(int id) {
        int color = ContextCompat.getColor(context, id);
        ImageViewCompat.setImageTintList(imgNavigation, ColorStateList.valueOf(color));
    }

    public interface WindowClickListener {
        void onItemClick(String No);
    }
}
