package com.tordavia.basekit.router;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

/**
 * Starts an activity from an activity: {@code Router.newIntent(from).putString(..).to(Target.class).launch()}.
 * With {@link #requestCode(int)} the target is started for a result, which comes back to {@code from}'s
 * onActivityResult with that code.
 */
public final class Router {

    private final Activity mFrom;
    private final Intent mIntent = new Intent();
    private int mRequestCode = -1;

    private Router(Activity from) {
        mFrom = from;
    }

    public static Router newIntent(Activity from) {
        return new Router(from);
    }

    public Router putString(String key, String value) {
        mIntent.putExtra(key, value);
        return this;
    }

    public Router putInt(String key, int value) {
        mIntent.putExtra(key, value);
        return this;
    }

    public Router putSerializable(String key, Serializable value) {
        mIntent.putExtra(key, value);
        return this;
    }

    public Router requestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public Router to(Class<?> target) {
        mIntent.setClass(mFrom, target);
        return this;
    }

    public void launch() {
        if (mRequestCode >= 0) {
            mFrom.startActivityForResult(mIntent, mRequestCode);
        } else {
            mFrom.startActivity(mIntent);
        }
    }
}
