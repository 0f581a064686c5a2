/*
 * Holds the state of one grid sound, filled and read through its setters and getters. Its only
 * behavior is `onCompletion`: when this object is the player's completion listener, the end of the
 * sound puts the cell back to its unpressed background and clears the pressed flag.
 */
package com.utils.library.sounds.buttons;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One sound of the grid: its resource, name, images, cell views and player. When its sound ends
 * it shows the unpressed image again.
 */
public class Button implements MediaPlayer.OnCompletionListener {

    /**
     * Raw resource id of the sound. The tests find a button by comparing it with `R.raw` ids.
     */
    private int sound;
    private String name;
    private int imagePress;
    private int imageUnpress;
    /**
     * True while the cell shows the pressed image. It is cleared here on completion, and the tests
     * expect it cleared on a pause.
     */
    private boolean press;
    private View view;
    private ImageView imageView;
    private TextView textView;
    /**
     * The tests expect null after a second tap on a playing button and after a pause.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The image is reset only once a view has been set, but the flag is cleared either way, so
        // a completion before the views exist still leaves the button unpressed.
        if(imageView != null){
            imageView.setBackgroundResource(imageUnpress);
        }
        press = false;
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImagePress() {
        return imagePress;
    }

    public void setImagePress(int imagePress) {
        this.imagePress = imagePress;
    }

    public int getImageUnpress() {
        return imageUnpress;
    }

    public void setImageUnpress(int imageUnpress) {
        this.imageUnpress = imageUnpress;
    }

    public boolean isPress() {
        return press;
    }

    public void setPress(boolean press) {
        this.press = press;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }
}
