/*
 * Subclass that binds StopSelectionActivity's pager once a content view is set and then calls
 * afterViews. Each setContentView overload notifies the listeners after the view is in place,
 * which leads to onViewChanged. onKeyDown maps a first back press to onBackPressed on SDK levels
 * below Eclair.
 */
package au.edu.prilerix.shuttle.views;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import au.edu.prilerix.shuttle.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StopSelectionActivity_
    extends StopSelectionActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * super.onCreate runs here with this activity's notifier installed, so mAdapter is created
     * before any view is set.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        // Must follow init_: setting the layout triggers onViewChanged and afterViews, which hand
        // mAdapter to the pager, so the adapter has to exist by then.
        setContentView(R.layout.stop_selection);
    }

    @Override
    public View findViewById(int id) {
        // Activity's findViewById is generic; HasViews wants this plain form.
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On newer SDKs the platform already calls onBackPressed, so this branch applies only
        // below Eclair; repeats from a held key are ignored.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mPager = ((ViewPager) hasViews.findViewById(R.id.pager));
        afterViews();
    }

}
