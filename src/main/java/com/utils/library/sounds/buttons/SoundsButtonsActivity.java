/*
 * Sound board screen built on the base activity: a grid of toggle buttons, a volume bar and a mute
 * icon, all acting on the music stream. A subclass must set fields and the pressed and unpressed
 * images before super.onCreate, since onCreate reads them at once to build the ButtonAdapter. A
 * long press opens a context menu whose choice copies the pressed sound to storage and sets it as
 * ringtone, notification or alarm. The seek bar, volume keys, mute icon and a settings observer
 * keep stream volume, bar and icon in step, with lastVol holding the level last shown. Pausing or
 * destroying the screen stops and releases every player.
 */
package com.utils.library.sounds.buttons;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.utils.library.R;
import com.utils.library.SimpleActivity;
import com.utils.library.ringtones.RingtoneUtilManager;

import java.lang.reflect.Field;

public class SoundsButtonsActivity extends SimpleActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	
	private AudioManager audio; 
	private SeekBar volControl;
	private ButtonAdapter adapter;
	private ImageView imageView;
	private ContentObserver volumeObserver;
	private Handler handler ;
	
	//botones
	private int unpressImage;
	private int pressedImage;
	/**
	 * Level to restore when the mute icon is tapped again; zero until the first mute.
	 */
	private int volButton;
	/**
	 * Volume level last passed to setVolIcon, used to detect a change from silent to audible.
	 */
	private int lastVol;
	/**
	 * Each field is read as an int sound resource id in initialiseApplication.
	 */
	private Field[] fields;
		
	public int getUnpressImage() {
		return unpressImage;
	}
	
	public void setUnpressImage(int unpressImage) {
		this.unpressImage = unpressImage;
	}
	
	public int getPressedImage() {
		return pressedImage;
	}
	
	public void setPressedImage(int pressedImage) {
		this.pressedImage = pressedImage;
	}
	
	public Field[] getFields() {
		return fields;
	}
	
	public void setFields(Field[] fields) {
		this.fields = fields;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		initialiseApplication();	    
	}
	 
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		 menu.setHeaderTitle(getString(R.string.lbl_notif_msg));
		 
		 String[] menuItems = getResources().getStringArray(R.array.menu_notif);
		 
		  for (int i = 0; i<menuItems.length; i++) {
		    menu.add(Menu.NONE, i, i, menuItems[i]);
		  }  
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		RingtoneUtilManager ringtoneUtil = new RingtoneUtilManager(this);

        int type = 0;

        // Item ids are positions in the menu_notif array: 0 ringtone, 1 notification, 2 alarm; any
        // other id leaves type at 0.
        switch (item.getItemId()) {
            case 0:
                type = RingtoneManager.TYPE_RINGTONE;
                break;
            case 1:
                type = RingtoneManager.TYPE_NOTIFICATION;
                break;
            case 2:
                type = RingtoneManager.TYPE_ALARM;
                break;
        }
        
        // Uses the sound id stored by the adapter's most recent long press.
        if(ringtoneUtil.setMediaRingtone(ButtonAdapter.contextLongPressSoundId, type)){
	    	Toast.makeText(this, getString(R.string.lbl_notif_success), Toast.LENGTH_SHORT).show();
	    }else{
	    	Toast.makeText(this, getString(R.string.lbl_notif_error), Toast.LENGTH_SHORT).show();
	    }

	    return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The base class finishes on Back, after a possible interstitial, and reports every key
		// consumed.
		super.onKeyDown(keyCode, event);
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:		    
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_VIBRATE);		    
	        break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:		    
	        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_VIBRATE);		    
	        break;
	
		default:
			break;
		}
		// After any key the bar and icon are resynced with the actual music volume.
		int vol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	    volControl.setProgress(vol);
	    setVolIcon(vol,true);
		
		return true;
	}
	
	@Override
	protected void onPause() {
		stopMedia();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		stopMedia();
		// Balances the registration made in initialiseApplication.
		getContentResolver().unregisterContentObserver(volumeObserver);
		super.onDestroy();
	}

	/**
	 * Fires for user drags and for setProgress calls in this class alike, so moving the bar in
	 * code also sets the stream volume.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// si el progreso es 0 desactivar el sonido
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		setVolIcon(progress,true);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.imgVol){
			int vol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			// Mute trace: at volume 7 a tap sets volume, bar and icon to 0 and saves 7 in
			// volButton; the next tap sets the stream to lastVol, now 0, then moving the bar to 7
			// fires onProgressChanged, which sets the stream to 7.
			if(vol > 0){	
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				volControl.setProgress(0);
				setVolIcon(0,false);
				
				volButton = vol;
			}else{
				// If no level was saved, unmuting goes to the stream's maximum.
				if(volButton == 0){
					volButton = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				}
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, lastVol, 0);
				volControl.setProgress(volButton);
				setVolIcon(volButton,false);
			}
		}
	}
	
	private void initialiseApplication(){		
		// One slot fewer than fields, for the gtm_analytics entry skipped below.
		int soundsId[] = new int[fields.length-1];
		
		for (int i = 0, j = 0; i < fields.length; i++) {
			try {
				int id = fields[i].getInt(fields[i]);

				
				if (R.raw.gtm_analytics != id) {
					soundsId[j++] = id;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	   
		//Init GridView
		GridView gridview = (GridView) findViewById(R.id.gridview1);
		
		// The images set by the subclass are shared by every button.
		adapter = new ButtonAdapter(this, soundsId, pressedImage , unpressImage);
		gridview.setAdapter(adapter);
		
		// Enables the long-press context menu built in onCreateContextMenu.
		registerForContextMenu(gridview);
				
		gridview.setOnItemClickListener(adapter);
		gridview.setOnItemLongClickListener(adapter);
		
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Keeps the screen on while this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

		lastVol = currentVolume;

	    volControl = (SeekBar) findViewById(R.id.volbar);
	    volControl.setMax(maxVolume);
	    volControl.setProgress(currentVolume);
	    volControl.setOnSeekBarChangeListener(this);
	    
	    handler = new Handler();
	    // Runs through a Handler created on the thread running onCreate, so it may touch views; it
	    // keeps bar and icon in step with volume changes made outside this screen.
	    volumeObserver = new ContentObserver(handler) {	     	
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC );
				volControl.setProgress(volume);
				setVolIcon(volume,true);
			}
		};
		// Watches the system setting for the music stream's volume, including descendant URIs.
		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.VOLUME_SETTINGS[AudioManager.STREAM_MUSIC ]),
		        											true, volumeObserver);
		
	    
		imageView = (ImageView) findViewById(R.id.imgVol);
		imageView.setOnClickListener(this);
		setVolIcon(currentVolume,true);
	}
	
	/**
	 * Chooses the on or off icon by level; with applyMuteOff, a change from 0 to a positive level
	 * also clears the music stream's mute.
	 */
	private void setVolIcon(int currVolume, boolean applyMuteOff){
		if (currVolume > 0) {
			imageView.setBackgroundResource(R.drawable.ic_lock_ringer_on);
			
			if(lastVol < 1){				
				if(applyMuteOff){
					audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
				}
			}
		} else {
			imageView.setBackgroundResource(R.drawable.ic_lock_ringer_off);
		}
		// Updated on every call, including muted ones.
		lastVol = currVolume;
	}
	
	/**
	 * Resets every button to unpressed, stops any sound that is playing and releases the players;
	 * a later tap creates a new one.
	 */
	private void stopMedia(){
		if(adapter != null){
			for (Button btn : adapter.getButtonsCollection()) {
				btn.setPress(false);				 
				if(btn.getImageView() != null){
					btn.getImageView().setBackgroundResource(btn.getImageUnpress());
				}				 

				if(btn.getMediaPlayer() != null){
					if(btn.getMediaPlayer().isPlaying()){
						btn.getMediaPlayer().stop();
					}
					btn.getMediaPlayer().release();
					btn.setMediaPlayer(null);
				}
			}
		}
	}
}
