/*
 * Wraps the Google Mobile Ads banner and interstitial for an activity. getAds creates one smart
 * banner per instance, loads it and adds it to a LinearLayout; the lifecycle methods forward to
 * that banner when it exists. The interstitial is static, so every instance shares a single ad
 * created with the activity that first prepared it; prepareInterstitialAds loads it and
 * showInterstitialAd displays it only once loaded. Every request marks the emulator, and an
 * optional configured device, as test devices.
 */
package com.utils.library.ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import com.utils.library.R;

public class Ads {

	private AdView adView;
	/**
	 * Static, so shared across all instances and activities.
	 */
	private static InterstitialAd interstitialAd;
	private Activity context;

	public Ads(Activity context) {
		this.context = context;
	}

	/**
	 * 
	 * @param linearLayout Linear Layout utilizado para pintar el ADview
	 */
	public void getAds(int linearLayout) {
		
		// Created once per instance; a second call reloads the same view and adds it to the layout
		// again.
		if(adView == null){
			adView = new AdView(context);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(context.getString(R.string.banner_id));
			//ocultar en caso de error de red al cargar el anuncio
			adView.setAdListener(new AdListener(){
				@Override
				public void onAdFailedToLoad(int errorCode) {
					// Only network failures hide the banner; showAdView makes it visible again.
					if(errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR){
						adView.setVisibility(View.GONE);
					}
					super.onAdFailedToLoad(errorCode);
				}
			});			
		}
		
		if(adView != null){
			AdRequest adRequest = getAdRequest();
			adView.loadAd(adRequest);
			
			LinearLayout banner = (LinearLayout) context.findViewById(linearLayout);
			// The id must name a LinearLayout in the activity's current content view.
			banner.addView(adView);
		}
	}
	
	public void destroyAd(){
		if(adView != null){
			adView.destroy();		
		}
	}
	
	public void pauseAd(){
		if(adView != null){
			adView.pause();
		}
	}
	
	public void resumeAd(){
		if(adView != null){
			adView.resume();	
		}
	}
	
	public void showAdView(){
		if(adView != null){
			adView.setVisibility(View.VISIBLE);
		}
	}
	
	public void prepareInterstitialAds() {
		if (interstitialAd == null) {
			
			interstitialAd = new InterstitialAd(context);
			// An empty interstitial id string falls back to the banner id.
			interstitialAd.setAdUnitId(context.getString(R.string.intersticial_id).equals("")? context.getString(R.string.banner_id): context.getString(R.string.intersticial_id));
		}

		// Skips a new request while an ad is already loaded, so repeated calls do not replace it.
		if (interstitialAd != null && !interstitialAd.isLoaded()) {
			interstitialAd.loadAd(getAdRequest());
		}
	}
	
	public Boolean showInterstitialAd(){
		Boolean hasAd = false;
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
			hasAd = true;
		}
		return hasAd;
	}
	
	public void setAdListenerInterstitial(AdListener adListener){
		interstitialAd.setAdListener(adListener);
	}
	
	public void setAdListenerAdView(AdListener adListener){
		if(adView != null){
			adView.setAdListener(adListener);
		}
	}
	
	private AdRequest getAdRequest(){
		AdRequest.Builder adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		
		// The configured test device is added only when that string resource is non-empty.
		if(!context.getString(R.string.test_device).equals("")){
			adRequest = adRequest.addTestDevice(context.getString(R.string.test_device));
		}				
		return adRequest.build();
	}
}
