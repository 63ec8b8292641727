/*
 * Runs the first-run welcome, which is a two-page ViewPager with a dot indicator and a next
 * button, plus sign-in choices. Password and guest logins run on ApiRequestThread with this
 * activity as the callback; once logged in, onResult schedules action 1, and onScheduledCall then
 * clears the first-run flag and goes to main. Account creation sets pendingAccountFlow before
 * leaving, and on return onResume opens the login screen if a username was stored.
 */
package com.weldania.chesstime.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.GuestLoginRequest;
import com.weldania.chesstime.action.LoginAction;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.PrefsStore;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.resources.ColorRes;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

public class WelcomeActivity extends BaseActivity implements RequestCallback {
	
	private TextView[] dots;
	private LinearLayout dotsLayout;
	Button prevButton;
	Button nextButton;
	private Button extraButton;
	ViewPager viewPager;
	private WelcomePagerAdapter  pagerAdapter;
	/**
	 * The page order here sets the dot count and drives the last-page checks in the listener and
	 * the next button.
	 */
	int[] pageLayouts;

	/**
	 * 1 while account creation is open; onResume clears it.
	 */
	private int pendingAccountFlow = 0;

	OnPageChangeListener pageListener = new OnPageChangeListener(){

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			addPageDots(position);
			// The last page hides the next button; every other page shows it labelled next.
			if(position == pageLayouts.length - 1){
				nextButton.setText(getString(StringIds.welcomeDone));
				nextButton.setVisibility(View.GONE);
			}
			else{
				nextButton.setVisibility(View.VISIBLE);
				nextButton.setText(getString(StringIds.welcomeNext));
			}
			prevButton.setVisibility(View.GONE);

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
	};
	
	/**
	 * Rebuilds every dot on each call and colours only the current one; currentPosition must be
	 * below pageLayouts.length, and dotsLayout must already be found.
	 */
	final void addPageDots(int currentPosition) {
		
		dots = new TextView[pageLayouts.length];
		
		dotsLayout.removeAllViews();
		
		for(int i=0;i<dots.length;++i){
			dots[i] = new TextView(this);
			dots[i].setText(Html.fromHtml("&#8226;"));
			dots[i].setTextSize(35);			
			dots[i].setTextColor(getResources().getColor(ColorRes.dotInactive));
			dotsLayout.addView(dots[i]);
		}
		
		if(dots.length > 0){
			dots[currentPosition].setTextColor(getResources().getColor(ColorRes.dotActive));
		}
		
		return;
		
	}
	
	/**
	 * Index relative to the current page, so 1 gives the next page.
	 */
	final int getPageOffset(int value){
		return viewPager.getCurrentItem() + value;
	}

	private void makeStatusBarTransparent(){

	    // setStatusBarColor exists only from API 21, hence the version check.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        Window window = getWindow();
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.setStatusBarColor(Color.TRANSPARENT);
	    }
    }


	@Override
	public void onResult(ServerResponse result, Request request) {
		// Nothing proceeds unless the client reports a logged-in session after the request.
		if(ChessClient.getInstance().isLoggedIn() == false){
			return;
		}
		if(request instanceof GuestLoginRequest){
			try{
			
				Bundle data = new Bundle();
			} 
			catch (Exception e) {
			}
			
			// Action 1 is the code onScheduledCall handles by clearing first run and opening main.
			scheduleCallback(100, null, 1);
			return;
		}
		if(request instanceof LoginAction){
			scheduleCallback(100, null, 1);
		}
	}

	@Override
	public void onScheduledCall(Object param, int action) {
		if(action == 1){
			AppUtils.setFirstRun(false);
			goToMain();
		}
	}

	public void createAccount(View v){
		pendingAccountFlow = 1;
		PrefsStore.getInstance().getString(this, "username", "");
		openActivity(CreateAccountActivity.class);
	}

	public void doLoginActivity(View v){
		openActivity(LoginActivity.class);
	}


	public void login(View v){
		String username = getFieldText(Ids.loginUsername);
		String password = getFieldText(Ids.loginPassword);
		boolean savePassword = getFieldChecked(Ids.loginSavePassword);
		
		// Both fields are required before any request is sent.
		if(username.length()==0 || password.length()==0){
			showSimpleAlert("Please enter a username and password");
			return;
		}

		// v may be null when this is called from code, so the keyboard is hidden only for a real
		// view.
		if(v != null){
			AppUtils.hideKeyboard(v.getContext(), v);
		}
		
		LoginAction loginAction = new LoginAction();
		loginAction.setPassword(password);
		loginAction.setAutoLogin(false);
		loginAction.setUsername(username);
		loginAction.setSavePassword(savePassword);
		
		// The result comes back through onResult because this activity is passed as the callback.
		new ApiRequestThread(this, loginAction, this).start();
	}


	public void loginAsGuest(View v){
		// Guest login does not start unless checkAgeRequirement passes.
		if(checkAgeRequirement() == false){
			return;
		}

		GuestLoginRequest loginAction = new GuestLoginRequest();
		new ApiRequestThread(this, loginAction, this).start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	        
	    // On API 21 and later the layout extends under the status bar, which makeStatusBarTransparent
	    // makes transparent.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    	getWindow().getDecorView().setSystemUiVisibility(
		            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		    );
	    }
		        
		setContentView(LayoutIds.activityWelcome);
		
		viewPager = (ViewPager)findViewById(Ids.welcomePager);
		dotsLayout = (LinearLayout)findViewById(Ids.welcomeDots);
		prevButton = (Button)findViewById(Ids.welcomePrevButton);
		nextButton = (Button)findViewById(Ids.welcomeNextButton);
		extraButton = (Button)findViewById(Ids.welcomeExtraButton);
		
		nextButton.setText(getString(StringIds.welcomeNext));
		prevButton.setVisibility(View.GONE);
	
		// Must be set before addPageDots(0), which sizes the dots from it.
		pageLayouts = new int[]{
				LayoutIds.welcomePageOne,
				LayoutIds.welcomePageTwo,
		};


		
		addPageDots(0);

	    makeStatusBarTransparent();
	    
	    pagerAdapter = new WelcomePagerAdapter(this);
	    
	    viewPager.setAdapter(pagerAdapter);
	    viewPager.addOnPageChangeListener(pageListener);
	    
		// The previous button stays hidden, but a click on it jumps straight to the last page.
		prevButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				int index = pageLayouts.length - 1;
				viewPager.setCurrentItem(index);
			}	
		});	
		nextButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				int index = getPageOffset(1);
				// Past the last page, first run is cleared, main opens, and finish removes this
				// screen from the back stack.
				if(index < pageLayouts.length){
					viewPager.setCurrentItem(index);
				}
				else{
					AppUtils.setFirstRun(false);
					WelcomeActivity.this.openActivity(ChessTimeMain.class);
					finish();

				}
			}	
		});	
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Orientation is forced to portrait every time the screen resumes.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    	// returning from account creation: continue to login once a username was stored
    	if(pendingAccountFlow == 1){
    		String username = PrefsStore.getInstance().getString(this, "username", "");	

    		// The pending flow is cleared either way, so login opens once, with a stored username.
    		if(username.length() == 0){
        		pendingAccountFlow = 0;
    		}
    		else{
    			pendingAccountFlow = 0;
    			doLoginActivity(null);
    		}
    	}
    }
	
}
