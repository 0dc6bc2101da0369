/*
 * Shows and hides views with short fade or slide animations, starting the animation and setting
 * the final visibility in the same call.
 */
package edu.harvard.hbsp.coursepack.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import edu.harvard.hbsp.coursepack.R;

public class AnimationHelper {

    /**
     * Already visible views are skipped so the fade does not replay; the platform fade is
     * shortened to 70% of its length.
     */
    public static void fadeIn(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            Animation fade = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
            fade.scaleCurrentDuration(0.7f);
            view.startAnimation(fade);
            view.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Uses GONE, so the view stops taking layout space, unlike slideOutBottom.
     */
    public static void fadeOut(View view) {
        if (view.getVisibility() != View.GONE) {
            Animation fade = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out);
            fade.scaleCurrentDuration(0.7f);
            view.startAnimation(fade);
            view.setVisibility(View.GONE);
        }


    }

    /**
     * There is no visibility check here, so the slide plays again on a view that is already
     * hidden; INVISIBLE keeps the view's layout space.
     */
    public static void slideOutBottom(View view) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_out_bottom);
        view.startAnimation(animation);
        view.setVisibility(View.INVISIBLE);
    }

    public static void slideInBottom(View view) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_in_bottom);
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }
}
