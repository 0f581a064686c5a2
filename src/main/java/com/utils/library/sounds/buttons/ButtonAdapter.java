/*
 * Grid adapter that turns an array of raw sound resource ids into toggle buttons that play their
 * sound. setButtonArray builds one Button per id with its pressed and unpressed images and a
 * display name; getView inflates each button's cell once and stores the view, image and text on
 * the Button. A tap toggles a button: starting creates or reuses its MediaPlayer and shows the
 * pressed image, stopping releases the player. A long press records the sound id in a static field
 * read by the hosting activity's context menu.
 */
package com.utils.library.sounds.buttons;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.library.R;

/**
 * Adaptar clase para mostrar los botones
 */
public class ButtonAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    
    //Id del sonido seleccionado con una pulsacion larga
    public static int contextLongPressSoundId = 0;
    /**
     * Indexed by grid position; the view and click methods index into it directly.
     */
    private Button[] buttons;
    private Context context;

    public ButtonAdapter(Context context, int[] soundsId, int imagePress, int imageUnpress) {
        // A single image is wrapped in a one-element array, which setButtonArray applies to every
        // button.
        setButtonArray(context, soundsId, new int[]{ imagePress }, new int[]{ imageUnpress }, null );
    }

    public ButtonAdapter(Context context, int[] soundsId, int[] imagePress, int[] imageUnpress){
        setButtonArray(context, soundsId, imagePress, imageUnpress, null);
    }

    public ButtonAdapter(Context context, int[] soundsId, int[] imagePress, int[] imageUnpress, String[] names){
        setButtonArray(context, soundsId, imagePress, imageUnpress, names);
    }
    
    public Button[] getButtonsCollection(){
        return buttons;
    }
    
    public Button getButton(int position) {
        return buttons[position];
    }
    
    @Override
    public int getCount() {
        return buttons.length;
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }
   
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not used: each position keeps the view it was first given, so the cell
        // and its image state persist while scrolling.
        View grid = buttons[position].getView();

        if (grid == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            grid = inflater.inflate(R.layout.item, parent, false);
            
            TextView textView = (TextView) grid.findViewById(R.id.txt_item);
            ImageView image = (ImageView) grid.findViewById(R.id.imgButton);
            
            textView.setText(buttons[position].getName());       
            image.setBackgroundResource(buttons[position].getImageUnpress());

            buttons[position].setView(grid);
            buttons[position].setImageView(image);
            buttons[position].setTextView(textView);
        }
        
        return grid;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
        // Toggle trace: an unpressed button whose sound starts ends pressed; if no player could be
        // created it is first set pressed so the final flip leaves it unpressed; a pressed button
        // gets its unpressed image, loses its player and ends unpressed.
        if(buttons[position].isPress()){
            
            buttons[position].getImageView().setBackgroundResource(buttons[position].getImageUnpress());          
            if(buttons[position].getMediaPlayer() != null){
                buttons[position].getMediaPlayer().release();
                buttons[position].setMediaPlayer(null);
            }
           
        }else{            
            if(playSound(buttons[position])){
                buttons[position].getImageView().setBackgroundResource(buttons[position].getImagePress());
            }else{
                buttons[position].setPress(true);
            }    
        }       
        // Inverts the press flag after either branch.
        buttons[position].setPress((buttons[position].isPress())? false: true);
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
            long id) {
        contextLongPressSoundId = buttons[position].getSound();
        // Returning false leaves the long press unconsumed, so the grid's context menu still opens
        // and can read contextLongPressSoundId.
        return false;
    }
    
    /**
     * Metodo principal para intanciar objetos del proyecto
     * @param context actividad principal
     * @param sounds conjunto de IDs de sonidos (R.raw...)
     * @param imagesPress imagenes para el boton precionado
     * @param imagesUnpress imagenes para el boton sin oprimir
     * @param names nombre que se le asignara al boton 'si este es nulo se toma el nombre del recurso como tal'
     */
    private void setButtonArray(Context context, int[] sounds, int[] imagesPress, int[] imagesUnpress, String[] names) {
        this.context = context;
        buttons = new Button[sounds.length];

        for(int i = 0; i < sounds.length; i++){
            buttons[i] = new Button();
            buttons[i].setSound(sounds[i]);

            // A one-element image array is shared by every button; otherwise the array is indexed
            // per sound and must be at least as long as sounds.
            if(imagesPress.length == 1){
                buttons[i].setImagePress(imagesPress[0]);
            }else{
                buttons[i].setImagePress(imagesPress[i]);
            }

            if(imagesUnpress.length == 1){
                buttons[i].setImageUnpress(imagesUnpress[0]);
            }else{
                buttons[i].setImageUnpress(imagesUnpress[i]);
            }

            // Without names the resource entry name becomes a title: dog_bark splits into dog and
            // bark, giving " Dog Bark" with a leading space.
            if(names == null){
                String []tokens = context.getResources().getResourceEntryName(sounds[i]).replace("_", " ").split("\\s"); 
                String name = "";
                for (int j = 0; j < tokens.length; j++) {
                    char upperCase = Character.toUpperCase(tokens[j].charAt(0));    
                    name += " " + upperCase + tokens[j].substring(1,tokens[j].length());
                }
                buttons[i].setName(name);
            }else {
                // names, when given, needs an entry for every sound.
                buttons[i].setName(names[i]);
            }
        }
    }

    private boolean playSound(Button button){
        // A player is created only when the button has none; one more attempt is made if creation
        // returns null.
        if(button.getMediaPlayer() == null) {
            button.setMediaPlayer(MediaPlayer.create(context, button.getSound()));
            if(button.getMediaPlayer() != null) {
                // The Button itself receives the completion callback.
                button.getMediaPlayer().setOnCompletionListener(button);
            }else{
                button.setMediaPlayer(MediaPlayer.create(context, button.getSound()));
                if (button.getMediaPlayer() != null) {
                    button.getMediaPlayer().setOnCompletionListener(button);
                }
            }
        }
        if (button.getMediaPlayer() != null) {
            // A sound already playing is not restarted.
            if (!button.getMediaPlayer().isPlaying()) {
                button.getMediaPlayer().start();
            }
        }
        // True whenever the button holds a player, whether just started or already playing.
        return (button.getMediaPlayer() != null) ;
    }
    
}
