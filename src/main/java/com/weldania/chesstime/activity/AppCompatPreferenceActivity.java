/*
 * Gives a PreferenceActivity the support library action bar and AppCompat behaviour. It does this
 * by forwarding content views, the menu inflater, title changes and lifecycle callbacks to an
 * AppCompatDelegate. The delegate is created lazily on first use and then kept, so every forwarded
 * call reaches the same instance.
 */
package com.weldania.chesstime.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

  private AppCompatDelegate delegate;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The view factory has to be installed before super.onCreate, so that views inflated from then
    // on are AppCompat widgets.
    getDelegate().installViewFactory();
    getDelegate().onCreate(savedInstanceState);
    super.onCreate(savedInstanceState);

  }

  private AppCompatDelegate getDelegate() {
    if (delegate == null) {
      // Created with a null callback. Every method here goes through this getter, so the first
      // call from onCreate creates it.
      delegate = AppCompatDelegate.create(this, null);
    }
    return delegate;
  }
  /**
      * Support library version of {@link android.app.Activity#getActionBar}.
      *
      * @return The Support Library's {@link ActionBar} for the activity.
      */
    public ActionBar getSupportActionBar() {
      return getDelegate().getSupportActionBar();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);

        // Passes the title on so that the support action bar shows it.
        getDelegate().setTitle(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Content is set through the delegate so it sits inside the delegate's layout, which hosts
        // the support action bar.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

}
