package com;

import android.database.Cursor;
import android.provider.MediaStore;

public class MediaCursorHelper {

	/**
	 * @return the media store id of the cursor's row, to append to a content uri
	 */
	public static String getId(Cursor cursor) {
		// Throws IllegalArgumentException if the cursor has no _ID column.
		return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
	}
}
