/*
 * Downloads an image over HTTPS on a background thread, crops part of it on the UI thread, and
 * shows the result. doInBackground builds a fresh HTTP client for each run and returns the decoded
 * bitmap, or null on any failure. onPostExecute shows the cropped bitmap in bmImage, reveals
 * imageView, and then passes the uncropped bitmap to the listener. Nothing is shown and the
 * listener is not called when bmImage is null.
 */
package com.talnenia.plugsurfing.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.net.URI;
import java.security.KeyStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	private IOnTaskCompleted listener;
	private ImageView imageView;
	ImageView bmImage;
	Context ctx;
	String pictureUrl;
	Boolean progressBarAlreadyShown;
	ProgressDialog prog;
	Bitmap croppedBitmap;

	public DownloadImageTask(ImageView bmImage, Context ctx,
			IOnTaskCompleted listener, ImageView imageView) {
		this.bmImage = bmImage;
		this.ctx = ctx;
		this.listener = listener;
		this.imageView = imageView;
	}

	public void onPreExecute() {
	}

	/**
	 * Only urls[0] is used. Only the "https" scheme on port 443 is registered, so a URL with
	 * another scheme fails in execute and yields null.
	 */
	protected Bitmap doInBackground(String... urls) {
		String urldisplay = urls[0];
		Bitmap bitmap = null;
		try {
			HttpGet httpRequest = new HttpGet(URI.create(urldisplay));
			// A null KeyStore makes the factory use the platform's default trust store.
			SSLSocketFactory socketFactory = new SSLSocketFactory((KeyStore) null);
			socketFactory
					.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("https", socketFactory, 443));
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);
			HttpClient httpclient = new DefaultHttpClient(ccm, params);
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			// Buffering reads the whole response body into memory before decoding, so the stream
			// handed to BitmapFactory is complete.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			bitmap = BitmapFactory.decodeStream(bufHttpEntity.getContent());
			httpRequest.abort();
			// Shutting down the connection manager releases this run's connections, since each
			// call creates its own client.
			ccm.shutdown();
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}
		return bitmap;
	}

	protected void onPostExecute(Bitmap result) {
		if (bmImage != null) {
			try {
				double height = result.getHeight();
				double width = result.getWidth();
				// For a landscape 400x200 image this takes x=100, y=0 and a 200x100 region. For a
				// portrait 200x400 image the else branch takes x=100, y=0 and a 100x100 region.
				if (height < width)
					croppedBitmap = Bitmap.createBitmap(result,
							(int) (height / 2), 0, (int) (width / 2),
							(int) (height / 2));
				else
					croppedBitmap = Bitmap.createBitmap(result,
							(int) (width / 2), 0, (int) (width / 2),
							(int) (width / 2));
				bmImage.setImageBitmap(croppedBitmap);
				imageView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
				bmImage.setImageBitmap(result);
			}
			listener.onTaskCompleted(result);
		}
	}
}
