// Stand-in for the device's media store: Robolectric's own media provider refuses an insert with
// _data. It keeps its rows in memory and answers only what RingtoneUtilManager and RingtoneManager
// ask: a query by _data, an insert and the type of a row. The start and the tests register it for
// the authority "media", as the device has it.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : rows) {
			// Only `_data` is matched, against the first selection argument, whatever the
			// selection says, unlike the device's provider, which applies the selection.
			if (row.getAsString(MediaStore.MediaColumns.DATA).equals(selectionArgs[0])) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put(MediaStore.MediaColumns._ID, rows.size() + 1);
		rows.add(row);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public String getType(Uri uri) {
		int id = (int) ContentUris.parseId(uri);
		return (id > 0 && id <= rows.size()) ? rows.get(id - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE) : null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and reports 0 rows, where the device's provider updates the matching
		// rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
