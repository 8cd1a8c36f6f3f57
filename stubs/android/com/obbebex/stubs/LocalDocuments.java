// Stand-in for Android's folder picker and its documents provider: a plain ContentProvider over
// local folders, a document's id being its absolute path. Not a DocumentsProvider, which refuses
// the 5-argument query that Robolectric calls.
package com.obbebex.stubs;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/**
 * The picker's answer is a tree URI whose document id is the folder's absolute path.
 */
public class LocalDocuments extends ContentProvider
{
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    /**
     * Plays the picker: answers the activity's pending request with the folder's tree URI, or
     * cancels it when folder is null.
     */
    public static void answerPick(Activity activity, File folder) {
        Robolectric.setupContentProvider(LocalDocuments.class, AUTHORITY);
        ShadowActivity shadow = Shadow.extract(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        if (null == folder) {
            shadow.receiveResult(request, Activity.RESULT_CANCELED, null);
            return;
        }
        Intent result = new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getAbsolutePath()))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        shadow.receiveResult(request, Activity.RESULT_OK, result);
    }

    private static File file(Uri uri) {
        return new File(DocumentsContract.getDocumentId(uri));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Answers a document's own row, or its children's for a children URI, in the projection's columns. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        File file = file(uri);
        File[] files = "children".equals(uri.getLastPathSegment()) ? file.listFiles()
                : file.exists() ? new File[] { file } : null;
        if (null == files)
            return cursor;
        for (File f : files) {
            int flags = f.canWrite() ? Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_WRITE : 0;
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, f.getAbsolutePath());
            row.add(Document.COLUMN_DISPLAY_NAME, f.getName());
            // Every file is given one fixed MIME type. Android's storage provider derives the type
            // from the file name instead.
            row.add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
            row.add(Document.COLUMN_SIZE, f.length());
            row.add(Document.COLUMN_FLAGS, flags);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /** DocumentsContract.deleteDocument's call. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (DocumentsContract.METHOD_DELETE_DOCUMENT.equals(method)) {
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI, Uri.class);
            if (!file(uri).delete())
                throw new IllegalStateException("Cannot delete " + uri);
            return null;
        }
        return super.call(method, arg, extras);
    }

    @Override
    public String getType(Uri uri) {
        // The MIME type is always null here. A real DocumentsProvider returns the document's own
        // type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
