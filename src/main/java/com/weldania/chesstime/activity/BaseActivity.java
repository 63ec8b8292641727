/*
 * Serves as the common base for the app's screens: a subclass that calls setContentView with a
 * layout id gets a toolbar, and, when that layout holds the navigation list, a side drawer listing
 * the main destinations, or otherwise an up arrow. The lifecycle overrides keep a static pointer
 * to the resumed instance, pass pause and resume to the ad provider, hold a screen wake lock while
 * resumed when a subclass asks for one, and detect restart cycles in onCreate. The remaining
 * methods are helpers that subclasses call by view id to read or set fields, show dialogs, toasts
 * and a loading overlay, start other screens, and run a delayed callback on the UI thread through
 * onScheduledCall.
 */
package com.weldania.chesstime.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.MainApplication;
import com.weldania.chesstime.billing.AccountLevelSupport;
import com.weldania.chesstime.billing.StoreManager;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.PermissionHelper;
import com.weldania.chesstime.common.PopupManager;
import com.weldania.chesstime.common.ReflectiveClickListener;
import com.weldania.chesstime.common.ads.AdProvider;
import com.weldania.chesstime.navigation.MenuAdapter;
import com.weldania.chesstime.navigation.DrawerItem;
import com.weldania.chesstime.notification.BasicNotifier;
import com.weldania.chesstime.notification.NotificationChannelHelper;
import com.weldania.resources.AttrResources;
import com.weldania.resources.DrawableIds;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.Menus;
import com.weldania.resources.StringIds;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses change behaviour by overriding the hooks that return fixed values here, such as the
 * show...Menu flags, wantsScreenWake, allowsSmartLandscape, getTitlePrefix and onScheduledCall.
 */
public class BaseActivity
  extends AppCompatActivity
{

/**
 * Assigned only in buildNavPanel, so it stays null for layouts without the navigation list;
 * onBackPressed checks for null before using it.
 */
DrawerLayout drawerLayout;
private ActionBarDrawerToggle drawerToggle;
private Toolbar toolbar;
/**
 * Recorded in onResume and updated in onConfigurationChanged; the comparison there only decides
 * what gets logged.
 */
int orientation;
/**
 * Loading overlay, inflated once by showLoadingView and afterwards only shown or hidden;
 * loadingShown tracks whether it is meant to be visible and makes both methods return early on
 * repeat calls.
 */
public View loadingView = null;
public View overlayView = null;
public boolean loadingShown = false;
public boolean pendingFlag = false;
public Object savedStateA = null;
public Object savedStateB = null;
public Object extraDataU = null;
public Object extraDataV = null;
public Object extraDataW = null;
public Object extraDataX = null;
public Object extraDataY = null;
/**
 * Created anew on each onResume when screen wake applies, and released in onPause.
 */
private PowerManager.WakeLock wakeLock;
private RecyclerView navRecyclerView;
private RecyclerView.LayoutManager navLayoutManager;
private RecyclerView.Adapter navAdapter;
/**
 * Set when a back press opens the drawer, so the next back press while it is still open leaves the
 * screen instead of closing it; the drawer-closed callback clears it.
 */
boolean drawerBackPending;
int navLogoRes = DrawableIds.nav_item_background;
/**
 * Sampled in onStart from PopupManager.isAllowed and read in onStop, so the check there runs only
 * for a screen that was allowed when it started.
 */
private boolean registeredForTracking = false;

/**
 * Set by checkAgeRequirement just before it sends the user to the birth date question.
 */
protected boolean needsBirthQuestion = false;

/**
 * volatile so a read from any thread sees the latest value written by onResume or onPause.
 */
private static volatile BaseActivity currentActivity;

private void buildNavPanel(Toolbar supportToolbar)
{
  logInfo("_buildNavPanel");

  // Items appear in the drawer in the order they are added; each icon comes from
  // AppUtils.resolveIcon, given an alternate and a default drawable.
  List<DrawerItem> mi = new ArrayList<>();

  mi.add(new DrawerItem(getString(StringIds.nav_games), AppUtils.resolveIcon(this, DrawableIds.ic_games_alt, DrawableIds.ic_games), ChessTimeMain.class));
  mi.add(new DrawerItem(getString(StringIds.nav_invite), AppUtils.resolveIcon(this, DrawableIds.ic_invite_alt, DrawableIds.ic_invite), InviteActivity.class));
  mi.add(new DrawerItem(getString(StringIds.nav_leaders), AppUtils.resolveIcon(this, DrawableIds.ic_leaders_alt, DrawableIds.ic_leaders), LeaderBoardSelectionActivity.class));
  mi.add(new DrawerItem(getString(StringIds.nav_friends), AppUtils.resolveIcon(this, DrawableIds.ic_friends_alt, DrawableIds.ic_friends), FriendListActivity.class));
  mi.add(new DrawerItem(getString(StringIds.nav_favorites), AppUtils.resolveIcon(this, DrawableIds.ic_favorites_alt, DrawableIds.ic_favorites), FavoriteListActivity.class));
  mi.add(new DrawerItem(getString(StringIds.nav_account), AppUtils.resolveIcon(this, DrawableIds.ic_account_alt, DrawableIds.ic_account), AccountActivity.class));
  mi.add(new DrawerItem(getString(StringIds.nav_preferences), AppUtils.resolveIcon(this, DrawableIds.ic_preferences_alt, DrawableIds.ic_preferences), GamePreferenceActivity.class));
  mi.add(new DrawerItem(getString(StringIds.nav_about), AppUtils.resolveIcon(this, DrawableIds.ic_about_alt, DrawableIds.ic_about), AboutActivity.class));
  mi.add(new DrawerItem(getString(StringIds.nav_store), AppUtils.resolveIcon(this, DrawableIds.ic_store_alt, DrawableIds.ic_store), StoreActivity.class));
  mi.add(new DrawerItem(getString(StringIds.nav_help), AppUtils.resolveIcon(this, DrawableIds.ic_help_alt, DrawableIds.ic_help), HelpActivity.class));

  // The consent entry is added only when all four checks pass: a standard account level, AppUtils
  // requiring consent, and a consent policy that both requires consent and allows it to be
  // changed.
  if (AccountLevelSupport.instance.isStandard() && AppUtils.requiresConsent() && AdProvider.getInstance((Context) this).createConsentPolicy().isConsentRequired() && AdProvider.getInstance((Context) this).createConsentPolicy().isConsentChangeable())
  {
    mi.add(new DrawerItem(getString(StringIds.nav_consent), AppUtils.resolveIcon(this, DrawableIds.ic_consent, DrawableIds.ic_consent), ConsentActivity.class));
  }
  // setFieldVisibility hides when its flag is true, so the consent button is hidden when the
  // policy does not require consent and shown when it does.
  this.setFieldVisibility(Ids.consent_button, !AdProvider.getInstance(this).createConsentPolicy().isConsentRequired());

  setFieldOnClick(Ids.consent_button, "onConsent");

  supportToolbar.setNavigationIcon(AppUtils.isTablet(this) ? getResources().getDrawable(DrawableIds.ic_nav_drawer_alt) : getResources().getDrawable(DrawableIds.ic_nav_drawer));
  this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

  supportToolbar.setNavigationOnClickListener(new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      drawerLayout.openDrawer(Gravity.LEFT);
    }
  });

  navRecyclerView.setHasFixedSize(true);

  navAdapter = new MenuAdapter(this, mi, navLogoRes);
  navRecyclerView.setAdapter(navAdapter);

  navLayoutManager = new LinearLayoutManager(this);
  navRecyclerView.setLayoutManager(navLayoutManager);

  // Looked up after the list is set up; a layout that holds nav_list must also hold drawer_layout,
  // since addDrawerListener and syncState below use it with no null check.
  drawerLayout = (DrawerLayout) findViewById(Ids.drawer_layout);

  drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, StringIds.drawer_open, StringIds.drawer_close)
  {

    @Override
    public void onDrawerOpened(View drawerView)
    {
      super.onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView)
    {
      drawerBackPending = false;
      super.onDrawerClosed(drawerView);
    }

  };

  drawerLayout.addDrawerListener(drawerToggle);
  // Aligns the toggle's indicator with the drawer's current open or closed state; onPostCreate
  // syncs it again once saved state has been restored.
  drawerToggle.syncState();

  logInfo("_buildNavPanel - end");

}

/**
 * Runs right after the layout is inflated, because it looks up the toolbar and navigation list in
 * it; a layout with no toolbar gets neither a drawer nor an up arrow.
 */
private void addActionBar(int Orientation)
{
  Logger.logVerbose("BaseActivity", "addActionBar start");

  Resources r = getResources();

  Toolbar toolbar = (Toolbar) findViewById(Ids.toolbar);

  if (toolbar != null)
  {
    toolbar.setOverflowIcon(AppUtils.isTablet(this) ? getResources().getDrawable(DrawableIds.ic_toolbar_alt) : getResources().getDrawable(DrawableIds.ic_toolbar));
    // Both theme attributes are read through one TypedArray: index 0 is the title colour and index
    // 1 the background, each falling back to 0, fully transparent, when the theme lacks it;
    // recycle hands the array back for reuse.
    TypedArray a = getTheme().obtainStyledAttributes(new int[]{AttrResources.toolbar_title_color, AttrResources.toolbar_background_color});
    toolbar.setTitleTextColor(a.getColor(0, 0));
    toolbar.setBackgroundColor(a.getColor(1, 0));
    a.recycle();
    toolbar.setTitle(getActionBarTitle());

    // Must precede buildNavPanel and the else branch, both of which call getSupportActionBar,
    // which returns this toolbar's action bar only after this call.
    setSupportActionBar(toolbar);

    navRecyclerView = (RecyclerView) findViewById(Ids.nav_list);

    if (navRecyclerView != null)
    {
      buildNavPanel(toolbar);
    }
    else
    {
      // Screens without a drawer show an up arrow; tapping it arrives in onOptionsItemSelected as
      // android.R.id.home, which finishes the screen.
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      toolbar.setNavigationIcon(AppUtils.isTablet(this) ? getResources().getDrawable(DrawableIds.ic_nav_up_alt) : getResources().getDrawable(DrawableIds.ic_nav_up));
    }
  }

  Logger.logVerbose("BaseActivity", "addActionBar end");
}

private void initActionBar()
{
  logInfo("addActionBar - st");
  addActionBar(0);

  logInfo("addActionBar - end");
}

/**
 * Returns the instance between its onResume and its onPause, and null while no instance is
 * resumed.
 */
public static BaseActivity getCurrent()
{
  return currentActivity;
}

/**
 * Synchronized with showLoadingView on the same instance, so checking and updating loadingShown
 * cannot interleave; the flag is reset even when hiding throws, so a later showLoadingView will
 * try again.
 */
public synchronized void removeLoadingView()
{
  if (loadingShown == false)
  {
    return;
  }

  logInfo("removeLoadingView");
  try
  {
    loadingView.setVisibility(View.GONE);
  }
  catch (Exception e)
  {
    logError("error in removeLoadingView: " + e.getMessage());
  }

  logInfo("removeLoadingView - end");
  loadingShown = false;
}

public String getTitlePrefix()
{
  return "";
}

/**
 * NEW_TASK together with CLEAR_TASK clears the whole task first, so the main screen becomes its
 * only activity and a back press from it leaves the app.
 */
public void goToMain()
{
  openActivityWithFlags(ChessTimeMain.class, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
}

protected boolean allowsSmartLandscape()
{
  return true;
}

public void notifyNavToReload()
{
  logInfo("notifyNavToReload");
  if (navAdapter != null)
  {
    navAdapter.notifyDataSetChanged();
  }
}

/**
 * Waits one second on a background thread and then closes every drawer on the UI thread; an
 * interrupt only ends the wait early. The drawer is looked up at that moment, so a screen without
 * one is skipped.
 */
public void closeDrawerDelayed()
{
  Thread t = new Thread(new Runnable()
  {
    @Override
    public void run()
    {
      try
      {
        Thread.sleep(1000);
      }
      catch (InterruptedException e)
      {

      }

      runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          DrawerLayout d = (DrawerLayout) findViewById(Ids.drawer_layout);
          if (d != null)
          {
            d.closeDrawers();
          }
        }
      });
    }
  });
  t.start();
}

public void openStoreScreen()
{
  startActivity(new Intent(this, StoreActivity.class));
}

public void showSavedToast()
{
  Toast.makeText(this, this.getString(StringIds.saved_message), Toast.LENGTH_LONG).show();
}

/**
 * Returns true only when a birth date is already known and AppUtils.getAge() is 13 or more.
 * Without a birth date it opens BirthQuestionActivity and returns false; an age of 12, for
 * example, shows the refusal alert, resets the account through AppUtils.resetAccount and returns
 * false.
 */
protected boolean checkAgeRequirement()
{
  if (AppUtils.needsBirthDate())
  {
    needsBirthQuestion = true;
    openActivity(BirthQuestionActivity.class);
    return false;
  }
  else if (AppUtils.getAge() >= 13)
  {
    return true;
  }

  showSimpleAlert("Sorry, You do not meet the age requirements for playing Chess Time.");
  AppUtils.resetAccount();

  return false;

}

/**
 * Throws NullPointerException when the id is not in the current layout, because the view is used
 * unchecked; the same holds for setFieldChecked, setCheckBoxState, setFieldEnabled, setFocus,
 * getFieldText, getFieldChecked and setFieldTextColorByStyleAttr.
 */
public void setFieldBackground(int FieldID, int bgId)
{
  logInfo("setFieldBGColor");
  View v = findViewById(FieldID);
  v.setBackgroundResource(bgId);
}

/**
 * Converts by string concatenation, so 42 becomes "42" and -7 becomes "-7", then hands off to
 * setFieldText, which skips a missing view.
 */
public void setFieldNumber(int FieldID, long val)
{
  logInfo("setFieldText");
  setFieldText(FieldID, "" + val);
}

/**
 * Runs the wait on a new thread, so the caller returns at once; after Millis milliseconds,
 * onScheduledCall receives saveState and flags on the UI thread. Each call starts its own thread,
 * so two calls produce two independent callbacks.
 */
public void scheduleCallback(final int Millis, final Object saveState, final int flags)
{
  Logger.logVerbose("BaseActivity", "callMeIn: " + Millis);

  Thread t = new Thread()
  {
    @Override
    public void run()
    {
      try
      {
        // Millis must be zero or more: a negative value makes Thread.sleep throw
        // IllegalArgumentException, which the InterruptedException catch does not handle, so the
        // thread ends before the callback.
        Thread.sleep(Millis);
      }
      catch (InterruptedException ie)
      {
        // An interrupt only logs and shortens the wait; the callback below still runs.
        logError("error in callMeIn: " + ie.getMessage());
      }

      try
      {
        Logger.logVerbose("BaseActivity", "calling me now");

        // saveState and flags are passed through unchanged, so an override of onScheduledCall gets
        // back exactly what the caller scheduled.
        callOnUiThread(saveState, flags);
        Logger.logVerbose("BaseActivity", "calling me now - done");
      }
      catch (Exception e)
      {
        Logger.logDebug("BaseActivity", "error in call me: " + e);
        e.printStackTrace();

      }
    }

  };
  t.start();

}

/**
 * Hands the method name, as a string, to ReflectiveClickListener together with this activity; a
 * view id missing from the layout is skipped without error.
 */
protected void setFieldOnClick(int ResID, String methodName)
{
  logInfo("setFieldOnClick");
  View v = findViewById(ResID);
  if (v != null)
  {
    v.setOnClickListener(new ReflectiveClickListener(methodName, this));
  }
}

public void setFieldChecked(int FieldID, boolean Val)
{
  logInfo("setFieldChecked");
  CheckBox et = (CheckBox) findViewById(FieldID);
  et.setChecked(Val);
}

protected void setMenuText(Menu M, int FieldID, String txt)
{
  logInfo("setMenuText");
  if (M.findItem(FieldID) != null)
  {
    M.findItem(FieldID).setTitle(txt);
  }
  logInfo("setMenuText end");
}

/**
 * Unlike setMenuText, this uses the item without a null check, so every id passed in from
 * onCreateOptionsMenu must exist in the inflated menu.
 */
protected void setMenuVisible(Menu M, int FieldID, boolean visible)
{
  logInfo("_setMenuVisible " + visible);

  MenuItem item = M.findItem(FieldID);
  item.setVisible(visible);
  logInfo("_setMenuVisible end");
}

public void openActivity(Class a)
{
  logInfo("Starting activity: " + a.getSimpleName());
  startActivity(new Intent(this, a));
}

public void openActivityWithFlags(Class a, int flags)
{
  logInfo("Starting activity: " + a.getSimpleName());
  Intent i = new Intent(this, a);
  i.setFlags(flags);
  startActivity(i);
}

/**
 * Empty by default; subclasses override it to act on callbacks from scheduleCallback or
 * callOnUiThread, both of which run it on the UI thread.
 */
public void onScheduledCall(Object saveState, int flags)
{

}

/**
 * Returns without a dialog while the activity is finishing, and a failure in show is logged rather
 * than thrown. A null Listener, as passed by showSimpleAlert, leaves the OK button to just dismiss
 * the dialog.
 */
public void showAlertMessage(final String MSG, final DialogInterface.OnClickListener Listener)
{
  Logger.logVerbose("BaseActivity", "showAlertMessage: " + MSG);

  if (isFinishing())
  {
    Logger.logDebug(">" + getClass().getSimpleName(), "Unable to show dialog: " + MSG);
    return;
  }
  AppUtils.trackDialog(MSG);

  AlertDialog.Builder builder = new AlertDialog.Builder(this);
  builder.setMessage(MSG)
    .setPositiveButton(StringIds.ok, Listener)
    .setCancelable(true);

  AlertDialog alert = builder.create();
  try
  {
    alert.show();
  }
  catch (Exception e)
  {
    Logger.logError("BaseActivity", "showAlertMessage: " + e.getMessage(), e);
  }
}

/**
 * Shares showAlertMessage's finishing check, dialog tracking and error handling; the yes and no
 * labels come from string resources.
 */
public void showQuestionMessageYesNo(final String MSG, final DialogInterface.OnClickListener yesListener, final DialogInterface.OnClickListener noListener)
{
  logInfo("showQuestionMessageYesNo");

  if (isFinishing())
  {
    Logger.logDebug(">" + getClass().getSimpleName(), "Unable to show dialog: " + MSG);
    return;
  }

  AppUtils.trackDialog(MSG);

  AlertDialog.Builder builder = new AlertDialog.Builder(this);
  builder.setMessage(MSG)
    .setPositiveButton(StringIds.yes, yesListener)
    .setNegativeButton(StringIds.no, noListener)
    .setCancelable(true);

  AlertDialog alert = builder.create();
  try
  {
    alert.show();
  }
  catch (Exception e)
  {
    Logger.logError("BaseActivity", "showQuestionMessageYesNo: " + e.getMessage(), e);
  }
  logInfo("showQuestionMessageYesNo - done");

}

public void showTwoButtonQuestion(final String MSG, final String positiveLabel, final DialogInterface.OnClickListener positiveListener, final String negativeLabel, final DialogInterface.OnClickListener negativeListener)
{
  logInfo("showTwoButtonQuestion - st");
  if (isFinishing())
  {
    Logger.logDebug(">" + getClass().getSimpleName(), "Unable to show dialog: " + MSG);
    return;
  }

  AppUtils.trackDialog(MSG);

  AlertDialog.Builder builder = new AlertDialog.Builder(this);
  // The first label and listener make up the positive button. The second label and listener make
  // up the negative button.
  builder.setMessage(MSG)
    .setPositiveButton(positiveLabel, positiveListener)
    .setNegativeButton(negativeLabel, negativeListener)
    .setCancelable(true);

  AlertDialog alert = builder.create();
  try
  {
    alert.show();
  }
  catch (Exception e)
  {
    Logger.logError("BaseActivity", "showQuestionMessage: " + e.getMessage(), e);
  }
  logInfo("showTwoButtonQuestion - done");

}

public void showQuestionMessage(final String MSG, final String neutralLabel, final DialogInterface.OnClickListener neutralListener, final String positiveLabel, final DialogInterface.OnClickListener positiveListener, final String negativeLabel, final DialogInterface.OnClickListener negativeListener)
{
  logInfo("showQuestionMessage - st");
  if (isFinishing())
  {
    Logger.logDebug(">" + getClass().getSimpleName(), "Unable to show dialog: " + MSG);
    return;
  }

  AppUtils.trackDialog(MSG);

  AlertDialog.Builder builder = new AlertDialog.Builder(this);
  builder.setMessage(MSG)
    .setOnCancelListener(new DialogInterface.OnCancelListener()
    {

      @Override
      public void onCancel(DialogInterface dialog)
      {
        // Cancelling the dialog calls neutralListener, the one bound to the neutral button, and
        // passes BUTTON_POSITIVE as the button id. neutralListener must therefore be non-null, or
        // cancelling throws.
        neutralListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
      }

    })
    .setNeutralButton(neutralLabel, neutralListener)
    .setPositiveButton(positiveLabel, positiveListener)
    .setNegativeButton(negativeLabel, negativeListener)
    .setCancelable(true);

  AlertDialog alert = builder.create();
  try
  {
    alert.show();
  }
  catch (Exception e)
  {
    Logger.logError("BaseActivity", "showQuestionMessage: " + e.getMessage(), e);
  }
  logInfo("showQuestionMessage - done");
}

/**
 * CLEAR_TOP with SINGLE_TOP reuses a dashboard instance already in the task, finishing the screens
 * above it, instead of stacking a new one.
 */
public void abGoDashBoard(View v)
{
  logInfo("abGoDashBoard");

  openActivityWithFlags(DashBoardActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
}

public void abGoFriends(View v)
{
  logInfo("abGoFriends");

  replaceActivity(FriendListActivity.class);
}

public void onConsent(View v)
{
  openActivity(ConsentActivity.class);
}

public void abGoGames(View v)
{
  logInfo("abGoGames");
  replaceActivity(ChessTimeMain.class);
}

public void abGoLeaders(View v)
{
  logInfo("abGoLeaders");
  Intent i = new Intent(this, LeaderBoardActivity.class);
  i.putExtra("PLAYERBOARD", AccountType.ALL.name());
  // Sends AccountType.ALL's name under the PLAYERBOARD extra, as the leaders menu item in
  // onOptionsItemSelected does, and then finishes this screen.
  launchIntentAndFinish(i);
}

public void setFieldTextColorByStyleAttr(int FieldID, int styleID)
{
  logInfo("setFieldTextColorByStyleAttr");
  int color = AppUtils.resolveColor(this, styleID);
  TextView et = (TextView) findViewById(FieldID);
  et.setTextColor(color);
}

public void setButtonText(int FieldID, String Text)
{
  logInfo("setButtonText");
  Button et = (Button) findViewById(FieldID);
  if (et != null)
  {
    et.setText(Text);
  }
}

/**
 * The flag means hidden: true sets GONE through setFieldHidden, false sets VISIBLE, and a missing
 * view is skipped either way.
 */
public void setFieldVisibility(int FieldID, boolean hidden)
{
  logInfo("setFieldHidden");

  if (hidden)
  {
    setFieldHidden(FieldID);
  }
  else
  {
    setFieldVisible(FieldID);
  }
}

/**
 * Unlike openActivity, the current screen finishes after starting the next one, so a back press
 * from the new screen does not return here.
 */
public void replaceActivity(Class a)
{
  logInfo("Replace activity: " + a.getSimpleName());

  startActivity(new Intent(this, a));
  finish();
}

/**
 * Callable from any thread: runOnUiThread runs the hook at once when already on the UI thread and
 * posts it otherwise.
 */
public void callOnUiThread(final Object saveState, final int flags)
{
  runOnUiThread(new Runnable()
  {
    @Override
    public void run()
    {
      onScheduledCall(saveState, flags);
    }
  });
}

public synchronized void showLoadingView(String msg)
{
  if (loadingShown == true)
  {
    return;
  }

  logInfo("showLoadingView");
  try
  {
    if (loadingView == null)
    {
      // Inflated with a null parent and added to the window at wrap-content size, once per
      // activity; later calls reuse the same view and change only its text and visibility.
      loadingView = getLayoutInflater().inflate(LayoutIds.loading_view, null);
      TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

      ViewGroup.LayoutParams pl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

      getWindow().addContentView(loadingView, pl);
    }

    if (loadingShown == false)
    {
      TextView textView = (TextView) loadingView.findViewById(Ids.loading_text);
      textView.setText(msg);
      loadingView.setVisibility(View.VISIBLE);
    }

  }
  catch (Exception e)
  {
    logError("showLoadingView - error:" + e.getMessage());
  }

  // Set after the try block even when inflating or showing failed, so repeat calls keep returning
  // early until removeLoadingView resets it.
  loadingShown = true;
}

public void setFieldText(int FieldID, String Text)
{
  logInfo("setFieldText");
  TextView et = (TextView) findViewById(FieldID);

  if (et != null)
  {
    et.setText(Text);
  }
}

/**
 * INVISIBLE keeps the view's space in the layout, whereas setFieldHidden's GONE gives it up.
 */
public void setFieldInvisible(int FieldID, boolean invisible)
{
  logInfo("setFieldInVisible");
  View v = findViewById(FieldID);

  if (v != null)
  {
    v.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
  }
}

public void launchIntentAndFinish(Intent i)
{
  startActivity(i);
  finish();
}

public void setActionBarTitle(String txt)
{
  Logger.logVerbose("BaseActivity", "setABTitle");

  Toolbar toolbar = (Toolbar) findViewById(Ids.toolbar);

  if (toolbar != null)
  {
    // The title is getTitlePrefix() followed by txt; a prefix of "Pro: " with txt "Games" gives
    // "Pro: Games". The first title, set in addActionBar, carries no prefix.
    toolbar.setTitle(getTitlePrefix() + txt);
  }

  Logger.logVerbose("BaseActivity", "setABTitle - end");
}

public boolean getFieldChecked(int FieldID)
{
  logInfo("getFieldChecked");
  CheckBox et = (CheckBox) findViewById(FieldID);
  return et.isChecked();
}

public void setFieldHidden(int FieldID)
{
  logInfo("setFieldHidden");
  View v = findViewById(FieldID);
  if (v != null)
  {
    v.setVisibility(View.GONE);
  }
}

public void setFieldEnabled(int FieldID, boolean enabled)
{
  logInfo("setFieldEnabled");
  View v = findViewById(FieldID);
  v.setEnabled(enabled);
}

public void showSimpleAlert(final String MSG)
{
  Logger.logVerbose("BaseActivity", "showAlertMessage2: " + MSG);

  if (isFinishing())
  {
    Logger.logDebug(">" + getClass().getSimpleName(), "Unable to show dialog: " + MSG);
    return;
  }

  // showAlertMessage repeats the finishing check; the null listener gives a single OK button that
  // only dismisses.
  showAlertMessage(MSG, null);
}

public void setFieldVisible(int FieldID)
{
  logInfo("setFieldVisible");
  View v = findViewById(FieldID);
  if (v != null)
  {
    v.setVisibility(View.VISIBLE);
  }
}

public void setCheckBoxState(int FieldID, boolean Val)
{
  logInfo("setFieldBool");
  CheckBox et = (CheckBox) findViewById(FieldID);
  et.setChecked(Val);
}

public void logInfo(String inf)
{
  // Both log methods tag entries with the concrete subclass name; logError writes at the debug
  // level, not a separate error level.
  Logger.logVerbose(getClass().getSimpleName(), inf);
}

public void setFocus(int FieldID)
{
  logInfo("setFocus");
  View et = findViewById(FieldID);
  et.requestFocus();
}

public void logError(String inf)
{
  Logger.logDebug(getClass().getSimpleName(), inf);
}

public void showToast(String MSG)
{
  Toast.makeText(this, MSG, Toast.LENGTH_SHORT).show();
}

public String getFieldText(int FieldID)
{
  logInfo("getFieldText");

  TextView et = (TextView) findViewById(FieldID);

  return et.getText().toString();
}

/**
 * Returns false for a missing view and the checked state for a ToggleButton; any other view is
 * cast to CheckBox, so a different view type throws ClassCastException.
 */
public boolean getFieldBool(int FieldID)
{
  logInfo("getFieldBool");

  View v = findViewById(FieldID);

  if (v == null)
  {
    return false;
  }
  else if (v instanceof ToggleButton)
  {
    ToggleButton et = (ToggleButton) findViewById(FieldID);
    return et.isChecked();
  }
  else
  {
    CheckBox et = (CheckBox) findViewById(FieldID);
    return et.isChecked();
  }
}

/**
 * All show...Menu hooks return true here; onCreateOptionsMenu uses them to set item visibility, so
 * a subclass hides an item by overriding its hook to return false.
 */
public boolean showInviteMenu()
{
  return true;
}

/**
 * Returns true at once, whatever happens; the capture itself is in the Runnable handed to
 * PermissionHelper.requestPermissionsThen, and onRequestPermissionsResult forwards results to that
 * same helper.
 */
public boolean emailScreen(final int viewId)
{
  PermissionHelper.getInstance().requestPermissionsThen(this, new Runnable()
  {
    @Override
    public void run() {


      logInfo("emailViewPGN");

      // An id of 0 means there is no view to capture, so nothing happens and no message is shown.
      if (viewId == 0)
      {
        return;
      }

      try
      {
        String state = android.os.Environment.getExternalStorageState();
        if (!state.equals(android.os.Environment.MEDIA_MOUNTED))
        {
          Toast.makeText(BaseActivity.this, "Error:An SD card is required for emailing screen.", Toast.LENGTH_LONG).show();
          return;
        }

        View v1 = findViewById(viewId);
        // The bitmap matches the view's current size; a view not yet laid out has width or height
        // 0, which makes createBitmap throw and ends in the outer catch with the SD card toast.
        Bitmap bm = Bitmap.createBitmap(v1.getWidth(), v1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        v1.draw(canvas);

        // Every capture writes the same file, chess_time/ct_an_screen.jpg under external storage,
        // replacing the previous one.
        File folder = new File(Environment.getExternalStorageDirectory(), "chess_time");
        folder.mkdirs();

        final String fName = "ct_an_screen.jpg";
        final File attach_file = new File(Environment.getExternalStorageDirectory(), "chess_time/" + fName);
        try
        {
          FileOutputStream fos = new FileOutputStream(attach_file);
          final BufferedOutputStream bos = new BufferedOutputStream(fos);

          try
          {
            // JPEG at quality 60 out of 100. The finally block closes both streams even after an
            // out-of-memory error, whose handler has already deleted the file.
            bm.compress(Bitmap.CompressFormat.JPEG, 60, bos);
          }
          catch (OutOfMemoryError oom)
          {
            Toast.makeText(BaseActivity.this, "Out of Memory!", Toast.LENGTH_SHORT).show();
            attach_file.delete();
          }
          finally
          {
            bos.flush();
            bos.close();
            fos.flush();
            fos.close();
          }

        }
        catch (Exception ex)
        {
          ex.printStackTrace();
          // A failed write leaves no file, so no earlier or partial capture is shared.
          attach_file.delete();
        }

        if (attach_file.exists())
        {
          // The attach file exists so send it on to another app
          Intent emailIntent = new Intent(Intent.ACTION_SEND);
          emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          emailIntent.setType("image/jpg");
          emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Chess Board");
          emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Chess Board");
          // The authority is the package name plus ".chesstime"; it must match a FileProvider
          // declared for that authority whose paths cover this file, or getUriForFile throws and
          // the outer catch shows the error toast.
          Uri altUri = FileProvider.getUriForFile(BaseActivity.this, BaseActivity.this.getApplicationContext().getPackageName() + ".chesstime", attach_file);

          emailIntent.putExtra(Intent.EXTRA_STREAM, altUri);
          startActivity(emailIntent);
        }
        else
        {
          // The attach file does not exist - so say so
          Toast.makeText(BaseActivity.this, "Error attaching report to email!", Toast.LENGTH_LONG).show();
        }
      }
      catch (Exception ex)
      {
        Toast.makeText(BaseActivity.this, "Error sending screen.  Note an SD card is required.", Toast.LENGTH_LONG).show();
      }
    }
  });
  return true;

}

public boolean showAboutMenu()
{
  return true;
}

public boolean showHelpMenu()
{
  return true;
}

/**
 * Chooses the short or the full app title string resource according to AppUtils.useShortTitle.
 */
public String getActionBarTitle()
{
  return getString(AppUtils.useShortTitle(this) ? StringIds.app_title_short : StringIds.app_title);
}

public boolean showGameMenu()
{
  return true;
}

public boolean showMainMenu()
{
  return true;
}

public boolean showLeadersMenu()
{
  return true;
}

public boolean showFriendsMenu()
{
  return true;
}

/**
 * Defaults to false, so no wake lock is taken unless a subclass overrides this; the screenWake
 * preference, true by default, must also be on.
 */
public boolean wantsScreenWake()
{
  return false;
}

@Override
public void onBackPressed()
{
  logInfo("onBackPressed");
  // With drawerBackPending false, the first branch consumes the back press and returns. The second
  // branch sets drawerBackPending so the following press can fall through. The toggle's onDrawerClosed callback
  // resets it to false.
  if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START) == true)
  {
    // Example: with the drawer closed, the first back press opens it and sets the flag; a second
    // press while it is still open falls through to super and leaves the screen. If the user
    // closes the drawer in between, the close callback clears the flag and the cycle starts over.
    if (drawerBackPending == false)
    {
      drawerLayout.closeDrawer(GravityCompat.START);
      return;
    }
  }
  else
  {
    try
    {
      // A screen without a drawer has drawerLayout null and falls straight through to the default
      // back behaviour.
      if (drawerLayout != null)
      {
        drawerLayout.openDrawer(GravityCompat.START);
        drawerBackPending = true;
        return;
      }
    }
    catch (Exception e)
    {

    }
  }

  super.onBackPressed();
}

@Override
public void onConfigurationChanged(Configuration newConfig)
{
  Logger.logVerbose("BaseActivity", "onConfigurationChanged");

  logInfo("ORiginal orientation: " + orientation + " vs  new orientation: " + newConfig.orientation);

  // Called only for configuration changes the activity handles itself; the stored orientation is
  // updated and the drawer toggle is told so its indicator fits the new configuration.
  if (newConfig.orientation != orientation)
  {
    Logger.logVerbose("BaseActivity", "onConfigurationChanged - orientation changed, now:" + newConfig.orientation);
    orientation = newConfig.orientation;
  }

  super.onConfigurationChanged(newConfig);

  if (drawerToggle != null)
  {
    drawerToggle.onConfigurationChanged(newConfig);
  }

  logInfo("onConfigurationChanged - end");
}

@Override
protected void onCreate(Bundle savedInstanceState)
{
  super.onCreate(savedInstanceState);

  Logger.logVerbose("BaseActivity", "onCreate start  " + getClass().getSimpleName() + " bundle:" + savedInstanceState);

  try
  {
    // A failure to create the notification channel is only logged, so it cannot stop the screen
    // from starting.
    NotificationChannelHelper.getInstance().createChannel(this);
  }
  catch (Exception e)
  {
    Logger.logDebug("Base", "Error creating channel: " + e.getMessage());
  }

  // On an app restart this activity is recorded with the application; if MainApplication then
  // judges it part of a repeating cycle, a notification offering to reopen is posted, the activity
  // finishes, and Runtime.exit(0) ends the whole process, so nothing after this block runs.
  if (AppUtils.isAppRestarted())
  {
    MainApplication.fromActivity(this).trackActivity(this);

    if (MainApplication.fromActivity(this).isConsideredInACycle())
    {
      logInfo("In a cycle detected, calling finish");

      MainApplication.fromActivity(this).isFastCycle();

      try
      {
        BasicNotifier bn = new BasicNotifier();
        bn.show(AppUtils.getAppContext(), "Tap to reopen Chess Time");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }


      logInfo("Straight up kill the app, looks like samsung just restarts it.");
      finish();
      Runtime.getRuntime().exit(0);

    }
  }

  AppUtils.trackScreen(this, "BB");

  logInfo("Set theme");
  // Applied before store and window setup; addActionBar, run later from setContentView, reads the
  // toolbar colours from the current theme.
  AppUtils.applyTheme(this);
  AppUtils.refreshSession(this);

  try
  {
    // Errors from starting the store are logged and swallowed, so the screen still opens.
    StoreManager.getInstance().initStore(this);
  }
  catch(Exception e)
  {
    Logger.logDebug("Base", "Error starting store: " + e.getMessage());
  }

  logInfo("Set soft input state");
  // Keeps the soft keyboard hidden when the screen opens, even if a text field takes focus.
  this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

  logInfo("call GCMReceiver.removeNotification");

  Logger.logVerbose("BaseActivity", "onCreate end");
}

@Override
public boolean onCreateOptionsMenu(Menu menu)
{
  logInfo("onCreateOptionsMenu");

  // The options menu is inflated only for ActivityMarker screens without a drawer; screens with a
  // drawer reach the same destinations through it.
  if (this instanceof ActivityMarker && navRecyclerView == null)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(Menus.main_menu, menu);

    // menu_preferences follows showGameMenu and menu_games follows showMainMenu; each other item
    // follows the hook with the matching name.
    setMenuVisible(menu, Ids.menu_preferences, showGameMenu());
    setMenuVisible(menu, Ids.menu_games, showMainMenu());
    setMenuVisible(menu, Ids.menu_friends, showFriendsMenu());
    setMenuVisible(menu, Ids.menu_invite, showInviteMenu());
    setMenuVisible(menu, Ids.menu_leaders, showLeadersMenu());
    setMenuVisible(menu, Ids.menu_about, showAboutMenu());
    setMenuVisible(menu, Ids.menu_help, showHelpMenu());
    setMenuVisible(menu, Ids.menu_account, showAccountMenu());

    return true;
  }

  return super.onCreateOptionsMenu(menu);
}

@Override
protected void onDestroy()
{
  Logger.logVerbose("BaseActivity", "onDestroy " + getClass().getSimpleName());

  AdProvider.getInstance(this).onBackPressed(this);

  super.onDestroy();
  logInfo("OnDestroy end");
}

@Override
public boolean onOptionsItemSelected(MenuItem item)
{
  logInfo("onOptionsItemSelected st");

  // Handle item selection
  if (item.getItemId() == android.R.id.home)
  {
    // The home or up item closes the screen for every subclass, before the ActivityMarker check.
    finish();

    logInfo("onOptionsItemSelected end home");
    return true;
  }

  // Only ActivityMarker screens handle the main menu ids; any other subclass gets the default
  // handling.
  if (this instanceof ActivityMarker == false)
  {
    logInfo("onOptionsItemSelected end MainPageActivity");
    return super.onOptionsItemSelected(item);
  }
  else if (item.getItemId() == android.R.id.home)
  {
    abGoDashBoard(null);
    return true;
  }
  else if (item.getItemId() == Ids.menu_preferences)
  {
    replaceActivity(GamePreferenceActivity.class);
    return true;
  }
  else if (item.getItemId() == Ids.menu_games)
  {
    replaceActivity(ChessTimeMain.class);
    return true;
  }
  else if (item.getItemId() == Ids.menu_friends)
  {
    replaceActivity(FriendListActivity.class);
    return true;
  }
  else if (item.getItemId() == Ids.menu_invite)
  {
    replaceActivity(InviteActivity.class);
    return true;
  }
  else if (item.getItemId() == Ids.menu_leaders)
  {
    Intent i = new Intent(this, LeaderBoardActivity.class);
    i.putExtra("PLAYERBOARD", AccountType.ALL.name());
    launchIntentAndFinish(i);
    return true;
  }
  else if (item.getItemId() == Ids.menu_help)
  {
    // Help is the one menu destination opened on top, so back returns here; every other
    // destination replaces this screen.
    openActivity(HelpActivity.class);
    return true;
  }
  else if (item.getItemId() == Ids.menu_about)
  {
    replaceActivity(AboutActivity.class);
    return true;
  }
  else if (item.getItemId() == Ids.menu_account)
  {
    replaceActivity(AccountActivity.class);
    return true;
  }
  else
  {
    logInfo("onOptionsItemSelected end doing default");
    return super.onOptionsItemSelected(item);
  }
}

@Override
protected void onPause()
{
  Logger.logVerbose("BaseActivity", "onPause" + getClass().getSimpleName());

  // Cleared first, so getCurrent reports no resumed screen while this one is paused.
  currentActivity = null;

  AdProvider.getInstance(this).onActivityPause();

  // onResume creates a fresh lock each time, so it is released on every pause; a lock already
  // released on an earlier pause makes release throw, which is caught and logged.
  if (wakeLock != null)
  {
    try
    {
      wakeLock.release();
    }
    catch (Exception e)
    {
      logError("error in onPause: " + e.getMessage());
    }
  }

  MainApplication app = (MainApplication) this.getApplication();
  // The application's background timer starts on every pause; onResume calls onForegroundReturn on
  // the same application.
  app.startBackgroundTimer();

  super.onPause();
}

@Override
protected void onPostCreate(Bundle savedInstanceState)
{
  Logger.logVerbose("BaseActivity", "onPostCreate");
  super.onPostCreate(savedInstanceState);

  // Syncs the drawer indicator after the activity's state is restored, so a drawer left open
  // before recreation shows the matching icon.
  if (drawerToggle != null)
  {
    drawerToggle.syncState();
  }

  Logger.logVerbose("BaseActivity", "onPostCreate - end");
}

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
{
  // Results go to PermissionHelper, the helper emailScreen requests through, before the default
  // handling.
  PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
}

@Override
protected void onResume()
{
  logInfo("onResume " + getClass().getSimpleName());

  MainApplication.fromActivity(this).onActivityResumed(this);

  currentActivity = this;

  // Records the current orientation as the baseline that onConfigurationChanged compares against.
  orientation = getResources().getConfiguration().orientation;

  try
  {
    Bundle params = new Bundle();

    params.putString("name", getClass().getSimpleName());
  }
  catch (Exception e)
  {
  }

  AdProvider.getInstance(this).onActivityResume(this);

  Logger.logBlank();

  // handle landscape/portrait
  if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("smartLandscape", false) && allowsSmartLandscape())
  {
    // With the smartLandscape preference on (off by default) and a screen that allows it, the
    // orientation is locked to portrait; otherwise the system chooses freely.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }
  else
  {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }

  if (wantsScreenWake() && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("screenWake", true))
  {
    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    try
    {
      // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held; failures to
      // create or acquire it are logged and the screen carries on.
      wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "chess:ChessPuzzles");
      wakeLock.acquire();
    }
    catch (Exception e)
    {
      logError("Error in screenwake: " + e.getMessage());
    }
  }

  AppUtils.refreshSession(this);

  MainApplication mai = MainApplication.fromActivity(this);
  if (mai != null)
  {
    mai.onForegroundReturn();
  }

  // Refreshes the drawer items each time the screen returns to the foreground; it does nothing
  // when there is no drawer adapter.
  notifyNavToReload();

  super.onResume();

  logInfo("onResume end");
}

@Override
public void onSaveInstanceState(Bundle savedInstanceState)
{
  Logger.logVerbose("BaseActivity", "onSaveInstanceState" + getClass().getSimpleName());
  super.onSaveInstanceState(savedInstanceState);
}

public boolean showAccountMenu()
{
  return true;
}

@Override
public void setContentView(int layoutResID)
{
  logInfo("setContentView st");

  super.setContentView(layoutResID);

  // Every layout set by resource id gets the toolbar and drawer wiring, since initActionBar runs
  // right after inflation.
  initActionBar();

  logInfo("setContentView end");
}

@Override
public void startActivity(Intent intent)
{
  logInfo("Start Activity: with intent");
  super.startActivity(intent);
}

  @Override
  protected void onStart()
  {
    super.onStart();

    Logger.logVerbose("BaseActivity", "onStart" + getClass().getSimpleName());

    // isAllowed is sampled once per start and kept for onStop; showOnce receives the subclass's
    // simple name.
    registeredForTracking = PopupManager.getInstance().isAllowed(this);

    PopupManager.getInstance().showOnce(this, getClass().getSimpleName());
  }

  @Override
  protected void onStop() {
    // The check runs before super.onStop, and only for a screen that was allowed when it started.
    if (registeredForTracking) {
      PopupManager.getInstance().check(this);
    }
    super.onStop();

    Logger.logVerbose("BaseActivity", "onStop " + getClass().getSimpleName());
  }

}
