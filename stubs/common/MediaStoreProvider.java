/*
 * The test registers this provider for the "media" authority, so that MediaStore.scanFile and the
 * DATA lookup can turn a chosen file's Uri back into its path.
 */
package common;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;

// Stand-in for Android's media provider (authority "media"), which the host lacks: it gives each scanned
// file a Uri content://media/external/images/media/<n>, and answers the DATA query on that Uri with the path.
public class MediaStoreProvider extends ContentProvider
{
	protected final ArrayList<String> m_clPaths = new ArrayList<String>();

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras)
	{
		if ( !"scan_file".equals(method) )
		{
			return null;
		}
		if ( !m_clPaths.contains(arg) )
		{
			m_clPaths.add(arg);
		}
		Bundle result = new Bundle();
		result.putParcelable(Intent.EXTRA_STREAM,
			ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, m_clPaths.indexOf(arg) + 1));
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		int id = (int) ContentUris.parseId(uri);
		if ( id >= 1 && id <= m_clPaths.size() )
		{
			cursor.addRow(new Object[] { m_clPaths.get(id - 1) });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		return "image/*";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
