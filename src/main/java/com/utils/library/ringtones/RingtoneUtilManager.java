/*
 * Copies a raw sound resource to external storage and makes it the device's default ringtone,
 * notification or alarm sound. setMediaRingtone uses checkSdCard to require writable mounted
 * storage, writes the file once under a ringtones folder named after the resource, asks the media
 * scanner to index it, then finds or inserts its MediaStore audio row and passes that row's URI to
 * RingtoneManager. It returns false when storage is unavailable, copying fails or the MediaStore
 * query yields no cursor.
 */
package com.utils.library.ringtones;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RingtoneUtilManager {
	
	private String extension = ".ogg";
	private String artist = "ToneBox";
	private String path = "/media/audio/ringtones/";
	
	private Context context;
	
	public RingtoneUtilManager(Context context){
		if(context != null){
			this.context = context;
		}
	}
	
	/**
	 * type is one of the RingtoneManager TYPE constants and is passed straight to
	 * setActualDefaultRingtoneUri.
	 */
	public boolean setMediaRingtone(int resourceId, int type) {
		boolean success = false;

		if (this.checkSdCard()) {

			StringBuilder fullPath = new StringBuilder(Environment.getExternalStorageDirectory().getPath());
			fullPath.append(path);
			
			// For a resource whose entry name is bell, the file becomes the external storage root
			// plus /media/audio/ringtones/bell.ogg.
			StringBuilder fileName = new StringBuilder(context.getResources().getResourceEntryName(resourceId));
			fileName.append(extension);			
			boolean fileExists = (new File(fullPath.toString() + fileName.toString())).exists();

			// An existing file with that name is reused as is, not rewritten.
			if (!fileExists) {
				boolean folderExists = (new File(fullPath.toString())).exists();

				if (!folderExists) {
					(new File(fullPath.toString())).mkdirs();
				}

				InputStream fIn = context.getResources().openRawResource(resourceId);
				int size = 0;
				byte[] buffer = null;

				try {
					// The whole resource is read into one buffer sized from available().
					size = fIn.available();
					buffer = new byte[size];
					fIn.read(buffer);				
					fIn.close();
				} catch (IOException e) {
					return false;
				}

				try {
					FileOutputStream save = new FileOutputStream(fullPath.toString() + fileName.toString());

					save.write(buffer);
					save.flush();
					save.close();
				} catch (FileNotFoundException e) {
					return false;
				} catch (IOException e) {
					return false;
				}
			}			
			
			// actualizamos la libreria de archivos
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fullPath + fileName)));
			
			// obtenemos el archivo.
			File file = new File(fullPath.toString(), fileName.toString());
			
			// Gives the internal or external audio content URI depending on where the path lies.
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
			
			// obtenemos los datos del archivo.
			Cursor cur = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns._ID },
					MediaStore.MediaColumns.DATA + "=?",
					new String[] { file.getAbsolutePath() }, null);
			
			
			if (cur != null) {
				// No row for this path yet: one is inserted with the file name minus .ogg as
				// title, e.g. bell, flagged as ringtone, notification and alarm but not music.
				if (cur.moveToFirst() == false) {
					// Add this information to the database.
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, fileName.toString().replace(extension, ""));
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
					values.put(MediaStore.Audio.Media.ARTIST, artist);
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
					values.put(MediaStore.Audio.Media.IS_ALARM, true);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);					
					uri = context.getContentResolver().insert(
							MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);

				} else {
					// Existing row: its _ID value is appended to the content URI to address that
					// row.
					uri = Uri.withAppendedPath(uri, cur.getString(0));
				}
				cur.close();
				
				// Both branches end here, with the row's URI becoming the default sound for the
				// given type.
				RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
				success = true;
			} else {
				success = false;
			}
		}

		return success;
	}
	
	
	private boolean checkSdCard() {
		boolean success = true;
		String state = Environment.getExternalStorageState();

		// Only the mounted state passes; read-only or any other state shows a toast and returns
		// false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Todo bien
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// Solo lectura
			Toast.makeText(
					context,
					"This Application needs a writable external storage (sdcard).",
					Toast.LENGTH_LONG).show();
			success = false;
		} else {
			Toast.makeText(
					context,
					"This Application needs a mounted external storage (sdcard).",
					Toast.LENGTH_SHORT).show();
			success = false;
		}
		return success;
	}
}
