/*
 * Declares a layout for the person-find activity: it is set up with the activity, shown or hidden
 * with optional animation (each call returning a long), and reports its visibility, tab and
 * animation state.
 */
package com.brirefen.android.ui.person;

import android.view.View;
import android.view.animation.Animation;

public interface PersonFindLayout {
    public View getLayout();

    public void initLayout(PersonFindActivity activity);

    public long show(boolean animate);

    public long hide(boolean animate);

    public boolean isVisible();

    public boolean showTab();

    public boolean isAnimationRunning();

    public void setAnimationListener(Animation.AnimationListener animationListener);

    public void stopAnimation();
}
