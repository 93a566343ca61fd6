/*
 * Stand-in for material-menu's MaterialMenuIconCompat (com.balysv.materialmenu.extras.toolbar):
 * puts a MaterialMenuDrawable in the support action bar as its home-as-up indicator and keeps the
 * icon's state across a saved instance state. Written from the app's callers; only what they use.
 */
package com.balysv.materialmenu.extras.toolbar;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.balysv.materialmenu.MaterialMenuDrawable;

public class MaterialMenuIconCompat {

    private static final String STATE_KEY = "material_menu_icon_state";
    private static final String OFFSET_KEY = "material_menu_icon_offset";

    private final MaterialMenuDrawable drawable;

    public MaterialMenuIconCompat(ActionBarActivity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        drawable = new MaterialMenuDrawable(activity, color, stroke);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setHomeAsUpIndicator(drawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void setState(MaterialMenuDrawable.IconState state) {
        drawable.setIconState(state);
    }

    public void setTransformationOffset(MaterialMenuDrawable.AnimationState animationState, float offset) {
        drawable.setTransformationOffset(animationState, offset);
    }

    /** Puts back the state that {@link #onSaveInstanceState(Bundle)} kept; no bundle keeps the current one. */
    public void syncState(Bundle state) {
        if (state == null || !state.containsKey(STATE_KEY)) {
            return;
        }
        drawable.setIconState(MaterialMenuDrawable.IconState.valueOf(state.getString(STATE_KEY)));
        float offset = state.getFloat(OFFSET_KEY);
        if (offset > 0f && offset < 1f) {
            drawable.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW, offset);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_KEY, drawable.getIconState().name());
        outState.putFloat(OFFSET_KEY, drawable.getTransformationValue());
    }
}
