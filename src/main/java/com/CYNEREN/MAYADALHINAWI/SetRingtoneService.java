/*
 * Each intent is handled on the IntentService's worker thread. Its extras give the item, its asset
 * folder and a RingtoneManager type. The type picks the folder and flags of a new media store row,
 * and the bytes are streamed into that row before it becomes the default. An IOException deletes
 * the row again and puts its message in the broadcast. Both broadcasts carry the type back and are
 * limited to this package.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a playlist track as the ringtone, notification sound or alarm sound. The track's file (an
 * asset under the playlist folder, or its URL) is entered in the media store under the public
 * folder for that sound type, copied there and made the default through RingtoneManager.
 * RINGTONE_SET or ERROR is broadcast to the screen's SetRingtoneReceiver.
 */
public class SetRingtoneService extends IntentService {

	private static final String EXTRA_AUDIO_ITEM = "com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_ITEM";
	private static final String EXTRA_AUDIO_FOLDER = "com.CYNEREN.MAYADALHINAWI.SetRingtoneService.AUDIO_FOLDER";
	private static final String EXTRA_RINGTONE_TYPE = "com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_TYPE";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem audioItem = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// A missing type falls back to TYPE_RINGTONE, and any type other than alarm or
		// notification also goes to the ringtones folder below.
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		// Starts as the error broadcast and becomes RINGTONE_SET only after the copy and the
		// default change both succeed.
		Intent result = new Intent("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR");
		Uri ringtoneUri = null;
		try {
			String uri = audioItem.getUri();
			String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS :
				type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS :
				Environment.DIRECTORY_RINGTONES;
			ContentValues values = new ContentValues();
			// The display name is the text after the last slash, e.g. a uri ending in
			// /sounds/bell.mp3 gives bell.mp3; a uri with no slash is used whole.
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, uri.substring(uri.lastIndexOf('/') + 1));
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			values.put(MediaStore.MediaColumns.TITLE, audioItem.getTitle());
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			ringtoneUri = getContentResolver().insert(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			InputStream in = audioItem.isAsset() ? getAssets().open(folder + "/" + uri) :
				new URL(uri).openStream();
			OutputStream out;
			try {
				out = getContentResolver().openOutputStream(ringtoneUri);
			} catch (IOException e) {
				in.close();
				throw e;
			}
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				in.close();
				out.close();
			}
			// Runs only after the copy completed and both streams were closed.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, ringtoneUri);
			result.setAction("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET");
		} catch (IOException e) {
			// A failure before the insert leaves ringtoneUri null, so there is no row to delete.
			if (ringtoneUri != null) {
				getContentResolver().delete(ringtoneUri, null, null);
			}
			result.putExtra("com.CYNEREN.MAYADALHINAWI.extra.ERROR_MESSAGE", e.getMessage());
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.setPackage(getPackageName());
		result.putExtra(EXTRA_RINGTONE_TYPE, type);
		sendBroadcast(result);
	}
}
