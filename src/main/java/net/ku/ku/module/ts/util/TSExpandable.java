/*
 * Animates views, mostly for expandable list items. expand grows a view from 1 pixel to its
 * measured height, and collapse shrinks a view to zero and hides it; both rewrite
 * layoutParams.height on every frame. Both take a duration of one millisecond per dp of height,
 * capped at 100 ms. The slide methods play XML animations for a fixed 200 ms. The scroll helpers
 * move a RecyclerView so an attached item lines up with a pixel offset, and the two listener
 * interfaces report when an expand or a slide-out ends.
 */
package net.ku.ku.module.ts.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import androidx.recyclerview.widget.RecyclerView;

import net.ku.ku.AppApplication;
import net.ku.ku.R;

public class TSExpandable {

    /**
     * The view is measured first, then its height is animated from 1 to targetHeight. When the
     * animation ends, the listener, if one is given, receives targetHeight in pixels.
     */
    public static void expand(final View view, final ExpandableListener listener) {
        view.measure(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();

        // The view starts at 1 pixel before it is made visible, so the first drawn frame does not
        // show the full height.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                // Frames before the last scale linearly; for example, a 300 px target at time 0.5
                // gives 150. The final frame sets WRAP_CONTENT instead of a fixed size, so the
                // view can still resize if its content changes after it has expanded.
                view.getLayoutParams().height = (interpolatedTime == 1)
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the animation framework that the bounds change on each
                // frame, so layout is redone instead of the drawing only being transformed.
                return true;
            }
        };


        animation.setInterpolator(new LinearInterpolator());
        // Dividing pixels by density gives dp, used as milliseconds and capped at 100. For
        // example, 300 px at density 3 is 100 dp, or 100 ms, and 120 px at density 2 is 60 ms. A
        // zero height gives a zero duration.
        int height = (int) (targetHeight / view.getContext().getResources()
                .getDisplayMetrics().density);
        animation.setDuration(height > 100 ? 100 : height);
        if (listener != null)
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listener.expandEndEvent(targetHeight);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        view.startAnimation(animation);
    }

    public static void slideInFromRight(View view, Context context) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
        // The fixed 200 ms replaces any duration set in the animation resource.
        animation.setDuration(200);
        view.startAnimation(animation);
    }

    public static void slideOutFromLeft(View view, Context context, final AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A null listener only skips the end callback; the animation still plays.
                if (listener != null)
                    listener.end();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    public interface ExpandableListener {
        void expandEndEvent(int targetHeight);
    }

    public static void collapse(final View view) {
        // This reads the height from the last measure pass, so the view should already have been
        // laid out.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {

                // On the final frame the view becomes GONE and its height goes back to
                // WRAP_CONTENT, so a later expand measures the natural height instead of the
                // shrunken one.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // The height shrinks linearly: 400 px at time 0.25 gives 400 - 100 = 300.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setInterpolator(new LinearInterpolator());
        int height = (int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density);
        animation.setDuration(height > 100 ? 100 : height);
        view.startAnimation(animation);
    }

    public interface AnimationListener {
        void end();
    }

    /**
     * 點擊後往上捲動
     */
    public static void onClickScroll(int dpValue, int mPosition, int dpPosition, RecyclerView recyclerView) {
        // 得到要更新的item view
        int expandChild = mPosition - recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));

        // 對超出螢幕下方的view進行滑動
        if (expandChild >= 0 && expandChild < recyclerView.getChildCount()) {
            // expandChild is the item's index among the attached child views, and off-screen items
            // are ignored. dpValue is added to pixel values without conversion. Example: list
            // height 1000, item top 800, a dpPosition offset of 50 and dpValue 400 give diffHeight
            // 750 and scrollHeight 150, so the list scrolls 150 and the item top plus dpValue
            // meets the list bottom.
            int lastItemPosition = recyclerView.getHeight();
            int diffHeight = recyclerView.getChildAt(expandChild).getTop() - AppApplication.convertDpToPixel(AppApplication.applicationContext, dpPosition);
            int scrollHeight = (diffHeight + dpValue) - lastItemPosition;
            if (scrollHeight > 0) {
                // If dpValue minus the offset is taller than the list, that much cannot fit. The
                // list then scrolls by diffHeight instead, which puts the item top at the offset.
                if (dpValue - AppApplication.convertDpToPixel(AppApplication.applicationContext, dpPosition) > lastItemPosition)
                    recyclerView.smoothScrollBy(0, diffHeight);
                else
                    recyclerView.smoothScrollBy(0, scrollHeight);
            }
        }
    }


    /**
     * Scrolls an attached item so that its top lands at the offset convertDpToPixel gives for
     * dpPosition. If the item is not attached, nothing happens.
     */
    public static void onClickScrollToTop(int mPosition, int dpPosition, RecyclerView recyclerView) {
        // 得到要更新的item view
        int expandChild = mPosition - recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        if (expandChild >= 0 && expandChild < recyclerView.getChildCount()) {
            int diffHeight = recyclerView.getChildAt(expandChild).getTop() - AppApplication.convertDpToPixel(AppApplication.applicationContext, dpPosition);
            recyclerView.smoothScrollBy(0, diffHeight);
        }
    }
}
