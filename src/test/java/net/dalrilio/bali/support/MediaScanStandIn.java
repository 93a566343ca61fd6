package net.dalrilio.bali.support;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Stand-in for the system's media provider, which Robolectric lacks. Starting the camera with a
 * file:// output (apps targeting below Android 11) makes the platform ask it to scan that file;
 * this one answers with the file's own Uri, which the camera intent then carries on. It also holds
 * the gallery's pictures, each under a content Uri with its file in the DATA column.
 */
public class MediaScanStandIn extends ContentProvider {
    private static final List<File> pictures = new ArrayList<>();

    /** Puts a picture in the gallery; returns its content Uri, as a gallery pick answers. */
    public static Uri add(File picture) {
        pictures.add(picture);
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.size() - 1);
        // Robolectric's MediaStore decodes a content Uri at the size it is told
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, bitmap.getWidth(), bitmap.getHeight());
        return uri;
    }

    private static File picture(Uri uri) {
        return pictures.get((int) ContentUris.parseId(uri));
    }

    /** Registers the stand-in under MediaStore's authority for the running test. */
    public static void install() {
        Robolectric.setupContentProvider(MediaScanStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if (arg != null) {
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        }
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[]{picture(uri).getPath()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
