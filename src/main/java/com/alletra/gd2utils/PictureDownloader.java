/*
 * Downloads an image over HTTP on a background thread, saves it as a PNG in the app's external
 * files directory, and reports the saved path to native code through a named callback.
 * doInBackground reads its arguments by position into fields that onPostExecute later uses on the
 * UI thread, so one instance serves one download. A non-200 status, a missing body or any
 * exception gives a null bitmap, and onPostExecute then does nothing, so the callback fires only
 * after a successful save.
 */
package com.alletra.gd2utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PictureDownloader extends AsyncTask<String, Integer, Bitmap> {

	/**
	 * Static, so it is shared by all instances and each constructor call replaces it.
	 */
	private static Activity context;
	private String          id;
	/**
	 * When non-empty, this is sent as uid instead of id.
	 */
	private String	 		url;
	private String	 		path;
	private String          callback;
	private String          tag;
	
	public PictureDownloader (Activity context) {
		this.context = context;
		// Empty defaults keep tag and uid non-null in the JSON when no fourth argument is given.
		this.tag = "";
		this.path = "";
		this.url = "";
	}

	protected Bitmap doInBackground(String... urls) {
		Uri imageUri = null;
	    
		HttpGet getRequest = null;

		try {			
			// Needs at least three arguments: id (also the file name), image URL and callback
			// name. With fewer, the exception is caught below and null is returned.
			id = urls[0];
			imageUri = Uri.parse(urls[1]);
			callback = urls[2];
			
			if (urls.length > 3)
				tag = urls[3];
			
			final DefaultHttpClient client = new DefaultHttpClient();
			getRequest = new HttpGet(imageUri.toString());

			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// Only 200 is accepted; for example, a 404 logs a warning and returns null without
			// reading the body.
			if (statusCode != HttpStatus.SC_OK) { 
				Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + imageUri); 
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent(); 
					final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					return bitmap;
				} finally {
					if (inputStream != null) {
						inputStream.close();  
					}
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			// Aborting releases the connection when the failure happens after the request was
			// built.
			if (getRequest != null)
				getRequest.abort();
	        Log.e("ImageDownloader", "Something went wrong while" +
	                " retrieving bitmap from " + ((imageUri != null) ? imageUri : "null"));
			Log.e("ImageDownloader", e.toString());
		}
		return null;
	}

	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			try {
				// The file is named by id directly under the external files directory. For
				// example, id "42" gives ".../42", and an existing file with that name is
				// overwritten.
				path = context.getExternalFilesDir("").getAbsolutePath() + "/" + id;
				File pictureFile = new File (path);

				if (pictureFile == null) {
					Log.d("pic", "Error creating media file, check storage permissions: ");
					return;
				} 

				FileOutputStream fos = new FileOutputStream(pictureFile);
				// PNG is lossless, so Android ignores the quality value 90.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.close();

				final JSONObject json = new JSONObject();
				json.put("icon_path", path);
				// Falls back to id when url is empty.
				json.put("uid", url.length() > 0 ? url : id);
				json.put("tag", tag);

				// The native callback is posted to the UI thread.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AndroidNDKHelper.SendMessageWithParameters(callback, json);
					}
				});

			} catch (Exception e) {
				// Write or JSON failures are only logged, and native code gets no message.
				Log.d("pic", "Error: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
