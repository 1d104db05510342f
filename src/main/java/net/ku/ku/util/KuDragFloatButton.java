/*
 * Makes an image button that the user can drag within its parent and that snaps to the nearer side
 * edge on release, saving where it landed. onTouchEvent tracks raw screen coordinates. DOWN
 * records the start point and parent size, and MOVE shifts the view by the step since the last
 * event once the finger leaves a 10 dp box around the start. UP or CANCEL animates it to x 0 or to
 * the right edge and stores an "x_y" string under a landscape or portrait key, which
 * setPositionByStr can later restore. isNotDrag decides whether the event goes on to normal click
 * handling.
 */
package net.ku.ku.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import net.ku.ku.AppApplication;
import net.ku.ku.value.Key;

public class KuDragFloatButton extends AppCompatImageView {

    /**
     * Parent size is captured on each DOWN and used by MOVE and UP for clamping and snapping.
     */
    private int parentHeight;
    private int parentWidth;
    /**
     * lastX/lastY give the per-event step; firstX/firstY give the total offset checked against the
     * drag threshold.
     */
    private int lastX;
    private int lastY;
    private int firstX, firstY;
    private boolean isDrag;
    private boolean isOnTouch = false;
    private Context context;

    public KuDragFloatButton(Context context) {
        super(context);
        this.context = context;
    }

    public KuDragFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public KuDragFloatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.isOnTouch = true;
                this.setPressed(true);

                isDrag = false;
                // Stops a scrolling parent from taking over the gesture mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = rawX;
                lastY = rawY;
                firstX = rawX;
                firstY = rawY;
                if (getParent() != null) {
                    ViewGroup vg = (ViewGroup) getParent();
                    this.parentHeight = vg.getHeight();
                    this.parentWidth = vg.getWidth();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // The parent has not been measured yet, so there is nothing to clamp against and
                // the move is ignored.
                if (parentHeight <= 0 || parentWidth == 0) {
                    isDrag = false;
                    break;
                }
                isDrag = true;
                int lastDx = rawX - lastX;
                int lastDy = rawY - lastY;
                int dx = rawX - firstX;
                int dy = rawY - firstY;
                // A finger that stays within 10 dp of the start point on both axes counts as a
                // tap, not a drag, and the view is not moved.
                if (Math.abs(dx) <= AppApplication.convertDpToPixel(context, 10) && Math.abs(dy) <= AppApplication.convertDpToPixel(context, 10)) {
                    isDrag = false;
                    break;
                }
                int distance = (int) Math.sqrt((lastDx * lastDx) + (lastDy * lastDy));
                // Skips moves whose step rounds to zero pixels.
                if (distance == 0) {
                    isDrag = false;
                    break;
                }
                float x = getX() + lastDx;
                float y = getY() + lastDy;
                // Keeps the left edge between 0 and parentWidth minus the view width.
                if (x < 0) {
                    x = 0;
                } else if (x > parentWidth - getWidth()) {
                    x = parentWidth - getWidth();
                }
                if (getY() < 0) {
                    y = 0;
                } else if (getY() + getHeight() > parentHeight) {
                    y = parentHeight - getHeight();
                }
                setX(x);
                setY(y);
                lastX = rawX;
                lastY = rawY;

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.isOnTouch = false;
                if (!isNotDrag()) {
                    this.setPressed(false);
                    this.setPressed(false);

                    // Picks the nearer side by comparing the finger's raw x with half the parent
                    // width. For example, with parentWidth 1080, view width 150 and rawX 600, 600
                    // ≥ 540, so the view slides right to x 930 and a string such as "930_412.0" is
                    // saved.
                    if (rawX >= parentWidth / 2) {
                        animate().setInterpolator(new DecelerateInterpolator()).setDuration(500).xBy(parentWidth - getWidth() - getX()).start();
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // The stored x is the snap target, not the current x, because the
                            // animation has only just started.
                            MxSharedPreferences.putSpString(getContext(), Key.FloatBtnPositionH.toString(), (parentWidth - getWidth() + "_" + getY()));
                        } else {
                            MxSharedPreferences.putSpString(getContext(), Key.FloatBtnPositionV.toString(), (parentWidth - getWidth() + "_" + getY()));
                        }
                    } else {
                        ObjectAnimator oa = ObjectAnimator.ofFloat(this, "x", getX(), 0);
                        oa.setInterpolator(new DecelerateInterpolator());
                        oa.setDuration(500);
                        oa.start();
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            MxSharedPreferences.putSpString(getContext(), Key.FloatBtnPositionH.toString(), (0 + "_" + getY()));
                        } else {
                            MxSharedPreferences.putSpString(getContext(), Key.FloatBtnPositionV.toString(), (0 + "_" + getY()));
                        }
                    }
                }
                break;
        }

        // While dragging, or while the view sits away from both edges, the event is consumed here
        // so no click fires; otherwise default handling runs.
        return isNotDrag() ? (super.onTouchEvent(event)) : true;
    }

    /**
     * True only when no drag happened and the view's x is within 10 dp of the left edge or of the
     * right-edge position.
     */
    private boolean isNotDrag() {
        return (!isDrag && (getX() <= AppApplication.convertDpToPixel(context, 10)
                || getX() >= (parentWidth - getWidth() - AppApplication.convertDpToPixel(context, 10))));
    }

    public String getPositionStr() {
        return getX() + "_" + getY();
    }

    /**
     * Expects exactly two parts separated by "_", such as "930_412.0". Null, empty or differently
     * shaped strings are ignored, but a non-numeric part makes Float.parseFloat throw
     * NumberFormatException.
     */
    public void setPositionByStr(String str) {
        if (str != null && str.length() > 0) {
            String strArray[] = str.split("_");
            if (strArray.length == 2) {
                setX(Float.parseFloat(strArray[0]));
                setY(Float.parseFloat(strArray[1]));
            }
        }
    }

    public boolean isDraging() {
        return isDrag;
    }

    public boolean isOnTouch() {
        return isOnTouch;
    }
}
