/*
 * Runs its Action on each click.
 */
package com.elmevik.shadowium;

import android.view.View;

import callback.Action;

/**
 * Adapts a callback.Action to a View click listener, so a button's behaviour can be supplied as a
 * no-argument Action.
 */
public final class ActionClickListener implements View.OnClickListener {
    private final Action action;

    public ActionClickListener(Action action) {
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is ignored, so the Action runs the same way whichever view it is
        // attached to and however often it is clicked.
        action.invoke();
    }
}
