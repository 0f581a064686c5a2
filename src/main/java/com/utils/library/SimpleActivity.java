/*
 * Base activity that sets up the layout, a banner and interstitial ads, the share, rate and
 * more-apps options menu, and menu-key handling for its subclasses. onCreate picks the layout
 * chosen through setCustomContentView, or the default sounds layout, and then initActivity builds
 * the Ads helper, so both setters take effect only when called before super.onCreate. The Back key
 * may show a prepared interstitial before finishing, and onResume makes the banner visible again
 * after it was hidden. On Honeycomb and later, reflection clears the framework's
 * permanent-menu-key flag so the action bar shows its overflow, and onKeyUp maps a hardware menu
 * key release onto that overflow.
 */
package com.utils.library;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import com.utils.library.ads.Ads;

import java.lang.reflect.Field;

public class SimpleActivity extends ActionBarActivity {
	
	private Ads ads;
	/**
	 * Read when initActivity decides whether to preload an interstitial and when Back decides
	 * whether to show one; defaults to true.
	 */
	private Boolean showIntersticial = true;
	/**
	 * Layout resource id; zero, the default, means the sounds layout is used.
	 */
	private int customContentView;
	
	public void setCustomContentView(int layoutId){
		customContentView = layoutId;
	}
	
	public void showIntersticial(Boolean value){
		showIntersticial = value;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// Any positive id counts as a custom layout.
		if(customContentView > 0){
			setContentView(customContentView);	
		}else{
			setContentView(R.layout.sounds);
		}		
		
		// Must follow setContentView, because the ads helper looks up the banner container in the
		// inflated layout.
		initActivity();
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		
		MenuItem item = menu.findItem(R.id.menu_item_share);
		// The share item's provider is given a plain-text send intent built from the share subject
		// and body strings; if the item has no such provider the intent is dropped.
		ShareActionProvider myShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
		
		Intent myShareIntent = new Intent(Intent.ACTION_SEND);
		myShareIntent.setType("text/plain");
		// Marks the share target to be cleared from this task when the task is reset, so
		// relaunching the app returns here rather than to the share screen.
		myShareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		myShareIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.share_subject));
        myShareIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.share_body));

        if(myShareActionProvider != null ){
            myShareActionProvider.setShareIntent(myShareIntent);
        }
		
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        Uri uri = null;
        
        if (item.getItemId() == R.id.menu_rateApp) {
        	// The rate link string is joined directly with the package name, so it must end where
        	// the package id belongs.
        	uri = Uri.parse(getString(R.string.rate_app_link) + getPackageName());
        } else if(item.getItemId() == R.id.menu_moreApps){
        	uri = Uri.parse(getString(R.string.more_apps_link));
        } else if(item.getItemId() == R.id.menu_item_share){
        	// nada que hacer, se marca como manejado
        } else{
        	handled = super.onOptionsItemSelected(item);
        }
        
		if (uri != null) {
			Intent viewMarket = new Intent(Intent.ACTION_VIEW, uri);
			// If no app can open the link, the failure is swallowed and the item is still reported
			// as handled.
			try {
				this.startActivity(viewMarket);
			} catch (ActivityNotFoundException e) {
				// Ignore
			}
		} 
		return handled;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(ads != null)
			ads.destroyAd();
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		if(ads != null)
			ads.showAdView();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		
		
        // Before Honeycomb the menu key goes through showMenu; a false result, for any other key
        // or a key-down, falls back to the default handling.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			if(!showMenu(keyCode, event)){
				handled = super.onKeyUp(keyCode, event);
			}
        }else{
        	// On Honeycomb and later the same menu-key handling applies while the private flag
        	// field can be found; if the lookup throws, default handling is used.
        	try {
				Field sHasPermanentMenuKey = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
				if (sHasPermanentMenuKey != null) {
					if(!showMenu(keyCode, event)){
						handled = super.onKeyUp(keyCode, event);
					}
				} else {
					handled = super.onKeyUp(keyCode, event);
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				handled = super.onKeyUp(keyCode, event);
			}
        }        
		
		return handled;
	}
	
	@Override
	public void openOptionsMenu() {
		// ActionBarActivity opens no options panel of its own: the action bar's overflow shows the menu.
		((Toolbar) findViewById(R.id.action_bar)).showOverflowMenu();
	}
	
	private boolean showMenu(int keyCode, KeyEvent event){
		boolean showMenu = true;
		
		// Returns true only for the release of the menu key, after opening the overflow; every
		// other event returns false with no side effect.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if(keyCode == KeyEvent.KEYCODE_MENU){	
				openOptionsMenu();
			}else{
				showMenu = false;
			}
		}else{
			showMenu = false;
		}
		
		return showMenu;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back shows a loaded interstitial when allowed, then finishes whether or not one was
		// shown.
		case KeyEvent.KEYCODE_BACK:
			if(ads != null && showIntersticial)
				ads.showInterstitialAd();
			finish();
			break;		
		}
		// Every key, including those not listed, is reported as consumed, so subclasses overriding
		// this must handle the keys they need.
		return true;
	}
	
	public boolean showIntersticialAds(){
		// Returns false when no ads helper exists yet; otherwise true only if an interstitial was
		// loaded and shown.
		return (ads != null) ? ads.showInterstitialAd(): false;
	}
	
	public void prepareIntersticial(){
		// Reuses the helper created in initActivity when present.
		if(ads == null){
			ads = new Ads(this);
		}
		ads.prepareInterstitialAds();
	}
	
	private void initActivity(){
		
		// Replaces any helper that prepareIntersticial may have created before onCreate.
		ads = new Ads(this);
		
		ads.getAds(R.id.pnlAds);
		
		if(showIntersticial){
			ads.prepareInterstitialAds();
		}

		//forzar el menu de desbordamiento en la barra de accion
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        	// Sets the private static menu-key flag in ViewConfiguration to false by reflection,
        	// so the action bar shows its overflow button even on devices with a menu key; any
        	// failure leaves the default behaviour.
        	try {
        		ViewConfiguration config = ViewConfiguration.get(this);
			        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			    if(menuKeyField != null) {
			        menuKeyField.setAccessible(true);
			        menuKeyField.setBoolean(config, false);
			    }
        	} catch (Exception ex) { 
        		// Ignore
        	}
        }
	}
}
