/*
 * Plays the gallery's side of an image pick. pick writes a solid square PNG to the cache and
 * registers this class as the provider for the "media" authority. The app's later query on the
 * returned content address gets the file's path back. The other provider methods do nothing.
 */
package co.kr.cynelix.cowontwit;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;

/** The gallery's part in a pick: a media provider that answers the picked image's file path. */
public class Gallery extends ContentProvider {

	/**
	 * Set by pick and read by query, so query answers with whatever file the most recent pick
	 * wrote.
	 */
	private static File image;

	/** The result a gallery hands back after the user picks a square image of this size. */
	static Intent pick(int size) throws IOException {
		image = new File(AppTest.app().getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF8E44AD);
		FileOutputStream out = new FileOutputStream(image);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Robolectric.setupContentProvider(Gallery.class, "media");
		return new Intent().setData(Uri.parse("content://media/external/images/media/1"));
	}

	public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(columns);
		// One value per row, so the query must ask for exactly one column; MatrixCursor rejects a
		// row of any other length.
		cursor.addRow(new Object[] { image.getAbsolutePath() });
		return cursor;
	}

	public boolean onCreate() {
		return true;
	}

	public String getType(Uri uri) {
		return "image/png";
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
