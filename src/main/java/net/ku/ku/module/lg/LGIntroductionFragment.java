/*
 * Shows a game-rules screen made of a top bar, four tab text views and a WebView. setView finds
 * and wires these views and installs a client that keeps navigation inside the WebView. After the
 * view exists, onViewCreated taps the first tab. Each tab click goes through onTabClick, which
 * tints every tab's compound drawables so only the chosen tab is highlighted, and then loads that
 * tab's HTML page from the app's assets. Clicks on the header ids go to the host activity: back,
 * the menu popup, or the record screen.
 */
package net.ku.ku.module.lg;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.ku.ku.R;
import net.ku.ku.data.api.response.GetLoggedInInfoResp;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LGIntroductionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LGIntroductionFragment extends Fragment implements View.OnClickListener {

    private LGTopBarView lgTopBarView;
    private AppCompatTextView lg_introduction_tab_baccarat;
    private AppCompatTextView lg_introduction_tab_cow;
    private AppCompatTextView lg_introduction_tab_dragoon;
    private AppCompatTextView lg_introduction_tab_three;
    private WebView lg_introduction_web_content;

    public static LGIntroductionFragment newInstance() {
        return new LGIntroductionFragment();
    }

    public LGIntroductionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.lg_fragment_introduction, container, false);
        // Finds and wires every view; onViewCreated relies on the tab fields being set here.
        setView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A simulated tap, so the baccarat tab is highlighted and its rule page loads when the
        // screen first appears.
        lg_introduction_tab_baccarat.performClick();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void setView(View view) {
        // The top bar gets a newly constructed response object, not data from any request.
        GetLoggedInInfoResp loggedInInfoResp = new GetLoggedInInfoResp();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Built only while attached to an activity. This fragment is passed in, and its
            // onClick handles the lg_header ids.
            lgTopBarView = new LGTopBarView(activity, view.findViewById(R.id.lg_top_bar), this, true);
            lgTopBarView.setAccountInfo(loggedInInfoResp);
        }
        lg_introduction_tab_baccarat = view.findViewById(R.id.lg_introduction_tab_baccarat);
        lg_introduction_tab_baccarat.setOnClickListener(this);
        lg_introduction_tab_cow = view.findViewById(R.id.lg_introduction_tab_cow);
        lg_introduction_tab_cow.setOnClickListener(this);
        lg_introduction_tab_dragoon = view.findViewById(R.id.lg_introduction_tab_dragoon);
        lg_introduction_tab_dragoon.setOnClickListener(this);
        lg_introduction_tab_three = view.findViewById(R.id.lg_introduction_tab_three);
        lg_introduction_tab_three.setOnClickListener(this);
        lg_introduction_web_content = view.findViewById(R.id.lg_introduction_web_content);
        lg_introduction_web_content.loadUrl("/blank");
        setWebview();
    }

    private void setWebview() {
        // Both overrides load the requested URL into this same WebView and return true, so links
        // open in place. The request-based overload serves newer platform versions and the string
        // overload serves older ones.
        lg_introduction_web_content.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                lg_introduction_web_content.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                lg_introduction_web_content.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Header actions need an attached activity; menu and record run only when the host is
        // LGMainActivity.
        switch (v.getId()) {
            case R.id.lg_header_back: {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
                break;
            }
            case R.id.lg_header_menu: {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof LGMainActivity) {
                    ((LGMainActivity) activity).showMenuPopup();
                }
                break;
            }
            case R.id.lg_header_record: {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof LGMainActivity) {
                    ((LGMainActivity) activity).showRecordFragment();
                }
                break;
            }
            // Each tab case highlights its tab, then loads its rule page from the bundled assets.
            case R.id.lg_introduction_tab_baccarat: {
                onTabClick(R.id.lg_introduction_tab_baccarat);
                lg_introduction_web_content.loadUrl("file:///android_asset/lg_rule/rule.htm");
                break;
            }
            case R.id.lg_introduction_tab_cow: {
                onTabClick(R.id.lg_introduction_tab_cow);
                lg_introduction_web_content.loadUrl("file:///android_asset/lg_rule/rule_niu.htm");
            }
            // The break placed after the block still ends this case, so one tab's click never runs
            // another tab's code.
            break;
            case R.id.lg_introduction_tab_dragoon: {
                onTabClick(R.id.lg_introduction_tab_dragoon);
                lg_introduction_web_content.loadUrl("file:///android_asset/lg_rule/rule_dt.htm");
            }
            break;
            case R.id.lg_introduction_tab_three: {
                onTabClick(R.id.lg_introduction_tab_three);
                lg_introduction_web_content.loadUrl("file:///android_asset/lg_rule/rule_tk.htm");
            }
            break;
        }
    }

    void onTabClick(int viewId) {
        // Each tab gets the highlight colour only when its id equals viewId and grey otherwise, so
        // one call leaves at most one tab highlighted.
        changeTextViewDrawableColor(lg_introduction_tab_baccarat, getResources().getColor(R.id.lg_introduction_tab_baccarat == viewId ? R.color.color_008aff : R.color.color_666));
        changeTextViewDrawableColor(lg_introduction_tab_cow, getResources().getColor(R.id.lg_introduction_tab_cow == viewId ? R.color.color_008aff : R.color.color_666));
        changeTextViewDrawableColor(lg_introduction_tab_dragoon, getResources().getColor(R.id.lg_introduction_tab_dragoon == viewId ? R.color.color_008aff : R.color.color_666));
        changeTextViewDrawableColor(lg_introduction_tab_three, getResources().getColor(R.id.lg_introduction_tab_three == viewId ? R.color.color_008aff : R.color.color_666));
    }

    /**
     * Tints every compound drawable that the text view has, leaving empty slots alone.
     */
    void changeTextViewDrawableColor(TextView textView, int tintColor) {
        // Four slots in order: left, top, right, bottom; an absent drawable is null and gets
        // skipped.
        Drawable[] drawables = textView.getCompoundDrawables();
        if (drawables.length == 0) return;
        for (int i = 0, imax = drawables.length; i < imax; i++) {
            if (drawables[i] != null) {
                // wrap makes the drawable tintable on older versions; SRC_IN keeps its shape and
                // alpha but replaces its colour with the tint.
                Drawable dra = DrawableCompat.wrap(drawables[i]);
                DrawableCompat.setTint(dra, tintColor);
                DrawableCompat.setTintMode(dra, PorterDuff.Mode.SRC_IN);
                drawables[i] = dra;
                // Reapplies all four slots so the wrapped, tinted drawable replaces the original
                // on the view.
                textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
            }
        }
    }
}
