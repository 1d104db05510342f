/*
 * Shows a record screen with a back header and four tabs; each tab click tints the tab icons and
 * swaps a fresh screen into lg_record_frame_content. The activity adds this fragment to its frame
 * through changeFragment, and the header back button calls the activity's onBackPressed, which
 * pops that entry. setView ends by clicking the realtime tab, so that tab is selected as soon as
 * the view is built.
 */
package net.ku.ku.module.lg;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.ku.ku.R;
import net.ku.ku.module.lg.adapter.RealTimeRecordAdapter;

public class LGRecordFragment extends Fragment implements View.OnClickListener, RealTimeRecordAdapter.OnItemClickListener {
  private RelativeLayout lg_header_back;
  private AppCompatTextView lg_record_tab_realtime, lg_record_tab_history,
      lg_record_tab_category, lg_record_tab_gift;

  /**
   * Takes no arguments and returns a new instance, so each record button press in the activity
   * creates a separate screen.
   */
  public static LGRecordFragment newInstance() {
    return new LGRecordFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.lg_fragment_record, container, false);
    setView(view);
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * Runs inside onCreateView, so the first tab fragment is committed while this view is still
   * being returned; the content area is painted opaque white (0xffffffff).
   */
  private void setView(View view) {
    lg_header_back = view.findViewById(R.id.lg_header_back);
    lg_header_back.setOnClickListener(this);
    lg_record_tab_realtime = view.findViewById(R.id.lg_record_tab_realtime);
    lg_record_tab_realtime.setOnClickListener(this);
    lg_record_tab_history = view.findViewById(R.id.lg_record_tab_history);
    lg_record_tab_history.setOnClickListener(this);
    lg_record_tab_category = view.findViewById(R.id.lg_record_tab_category);
    lg_record_tab_category.setOnClickListener(this);
    lg_record_tab_gift = view.findViewById(R.id.lg_record_tab_gift);
    lg_record_tab_gift.setOnClickListener(this);
    view.findViewById(R.id.lg_record_frame_content).setBackgroundColor(0xffffffff);
    // performClick goes through onClick, so the realtime tab gets both its tint and its fragment.
    lg_record_tab_realtime.performClick();
  }

  @Override
  public void onClick(View v) {
    // getFragmentManager returns the manager this fragment was added to, so tab fragments are
    // placed by the same manager as this screen, into a container inside this fragment's view. A
    // transaction is begun on every click, and the back case leaves it uncommitted, so it has no
    // effect.
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    switch (v.getId()) {
      case R.id.lg_header_back:
        Activity activity = getActivity();
        if (activity != null) {
          activity.onBackPressed();
        }
        break;
      case R.id.lg_record_tab_realtime:
        onTabClick(R.id.lg_record_tab_realtime);
        // replace drops the previous tab fragment and adds no back stack entry, so switching tabs
        // adds no back steps and back leaves the whole record screen.
        fragmentTransaction.replace(R.id.lg_record_frame_content, LGRealTimeRecordFragment.newInstance("", ""));
        fragmentTransaction.commit();
        break;
      case R.id.lg_record_tab_history:
        onTabClick(R.id.lg_record_tab_history);
        fragmentTransaction.replace(R.id.lg_record_frame_content, LGHistoryRecordFragment.newInstance("", ""));
        fragmentTransaction.commit();
        break;
      case R.id.lg_record_tab_category:
        onTabClick(R.id.lg_record_tab_category);
        fragmentTransaction.replace(R.id.lg_record_frame_content, LGCategoryRecordFragment.newInstance("", ""));
        fragmentTransaction.commit();
        break;
      case R.id.lg_record_tab_gift:
        onTabClick(R.id.lg_record_tab_gift);
        fragmentTransaction.replace(R.id.lg_record_frame_content, LGGiftRecordFragment.newInstance("", ""));
        fragmentTransaction.commit();
        break;
    }
  }

  /**
   * Every tab uses color_008aff when selected and color_666 otherwise; clicking history, for
   * example, gives history color_008aff and the other three color_666.
   */
  void onTabClick(int index) {
    changeTextViewDrawableColor(lg_record_tab_realtime, getResources().getColor(R.id.lg_record_tab_realtime == index ? R.color.color_008aff : R.color.color_666));
    changeTextViewDrawableColor(lg_record_tab_history, getResources().getColor(R.id.lg_record_tab_history == index ? R.color.color_008aff : R.color.color_666));
    changeTextViewDrawableColor(lg_record_tab_category, getResources().getColor(R.id.lg_record_tab_category == index ? R.color.color_008aff : R.color.color_666));
    changeTextViewDrawableColor(lg_record_tab_gift, getResources().getColor(R.id.lg_record_tab_gift == index ? R.color.color_008aff: R.color.color_666));
  }

  /**
   * Same tinting as the activity's helper: null slots among the four compound drawables are
   * skipped, each present one is wrapped, tinted with SRC_IN and stored back, and all four are
   * reapplied at intrinsic bounds after each change.
   */
  void changeTextViewDrawableColor(TextView textView, int color) {
    Drawable[] drawables = textView.getCompoundDrawables();
    if(drawables.length == 0)return;
    for (int i = 0, len = drawables.length; i < len; i++) {
      Drawable drawable = drawables[i];
      if (drawable != null) {
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        drawables[i] = drawable;
        textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
      }
    }
  }

  @Override
  public void onItemClick() {

  }
}
