/*
 * Runs one HTTP POST for an APIObject on a background thread and hands the parsed result to a
 * delegate. doInBackground builds an HTTP client, with an HTTPS-only setup when the object asks
 * for a secure connection. It posts the object's form-encoded body to its URL and turns the reply
 * into a result with ErrorCodeAPIObject.parseResponse. onPostExecute passes the result and the
 * request object to the delegate on the UI thread. reset then clears the object, delegate and
 * parsing state, both after completion and after cancellation. A chunked path feeds the growing
 * reply to a ChargingStationBaseAPIObject, sharing currentlyParsing and the scan offset between
 * the handler and doInBackground.
 */
package com.talnenia.plugsurfing.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talnenia.plugsurfing.global.GlobalDefines;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class APIManager extends AsyncTask<String, Integer, Object>
{

	private GlobalDefines.TaskDelegate delegate;
	private Context ctx;

	private APIObject theObject;

	/**
	 * currentlyParsing marks that a scan of the partial body is running; streamData selects the
	 * chunked reading path.
	 */
	private boolean currentlyParsing, streamData;

	/**
	 * Offset returned by checkForCompleteJsonString and passed back on the next call, so each scan
	 * resumes where the last one stopped.
	 */
	private int currentChargingStationStringPosition;

	/**
	 * Set to this instance in the constructor.
	 */
	public AsyncTask<String, Integer, Object> task;

	/**
	 * Created with the given context; dismissed when the task is cancelled.
	 */
	ProgressDialog prog;

	public APIManager(APIObject object, GlobalDefines.TaskDelegate del, Context ctx)
	{
		this.setTheObject(object);
		delegate = del;
		this.ctx = ctx;
		prog = new ProgressDialog(ctx);
		task = this;
	}

	public void setTheObject(APIObject object)
	{
		theObject = object;
		currentlyParsing = false;

		// Both branches set false, so with the shown code doInBackground takes the buffered path.
		if (theObject instanceof ChargingStationBaseAPIObject)
		{
			streamData = false;
		}
		else
		{
			streamData = false;
		}
	}

	@Override
	protected void onPreExecute()
	{
		// Starts each run's scan at the beginning of the reply.
		currentChargingStationStringPosition = 0;
		Log.e("objecttype", theObject.getClass().getCanonicalName());

		if (theObject.getClass().equals(UserDetailsAPIObject.class))
		{
		}
		if (theObject.getClass().equals(ProvidersAPIObject.class))
		{
		}

		if (theObject.getClass().equals(FilterResultAPIObject.class))
		{
		}
		if (theObject.getClass().equals(PlugTypesAPIObject.class))
		{
		}
		if (theObject.getClass().equals(ChargingSessionsAPIObject.class))
		{
		}
		if (theObject.getClass().equals(VerifyAPIObject.class))
		{
		}
	}

	@Override
	protected void onCancelled()
	{
		// AsyncTask does not call onPostExecute after cancellation, so the delegate gets no
		// result; the dialog is dismissed and the state is cleared instead.
		cancel(true);
		prog.dismiss();
		reset();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// The delegate also receives the request object before reset nulls the field, so it can
		// tell which request finished.
		if (delegate != null)
			delegate.taskCompletionResult(result, theObject);
		reset();
	}

	@Override
	protected Object doInBackground(String... params)
	{
		HttpClient httpClient = new DefaultHttpClient();

		// If building the secure client throws, the plain client made above is kept and the
		// request still goes out.
		if (theObject.secureConnection)
		{
			try
			{
				SSLSocketFactory sslFactory;
				sslFactory = new SSLSocketFactory((KeyStore) null);
				sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				SchemeRegistry supportedSchemes = new SchemeRegistry();
				// Only the https scheme is registered for this client, so a secure object needs an
				// https URL.
				Scheme httpsScheme = new Scheme("https", sslFactory, 443);
				supportedSchemes.register(httpsScheme);

				HttpParams httpParams = new BasicHttpParams();
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
				// Sends an Expect: 100-continue header, so the body is held back until the server
				// answers the headers or a wait elapses.
				HttpProtocolParams.setUseExpectContinue(httpParams, true);

				// Set the timeout in milliseconds until a connection is
				// established.
				int timeoutConnection = 70000;
				HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 70000;
				HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
				ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);
				httpClient = new DefaultHttpClient(cm, httpParams);

			}
			catch (KeyManagementException e)
			{
				Log.e("API error", "KeyManagementException");
				e.printStackTrace();
			}
			catch (UnrecoverableKeyException e)
			{
				Log.e("API error", "UnrecoverableKeyException");
				e.printStackTrace();
			}
			catch (NoSuchAlgorithmException e)
			{
				Log.e("API error", "NoSuchAlgorithmException");
				e.printStackTrace();
			}
			catch (KeyStoreException e)
			{
				Log.e("API error", "KeyStoreException");
				e.printStackTrace();
			}
		}
		HttpPost postRequest = new HttpPost(theObject.requestURL);
		// Matches the subclasses' bodies, which are either a json= field holding URL-encoded JSON
		// or URL-encoded key=value pairs.
		postRequest.addHeader("Content-Type", 
				"application/x-www-form-urlencoded");
		
		// Stays empty if the request fails, and that empty string is then handed to parseResponse
		// below.
		String responseBody = new String();
		try
		{
			postRequest.setEntity(new StringEntity(theObject.POSTString));
			Log.e("postRequest", "requestUrl: " + theObject.requestURL);
			HttpResponse httpResponse;

			if (streamData)
			{
				Log.e("execute", "pre");

				Log.e("chunked", "streamdata");
				// The handler casts theObject to ChargingStationBaseAPIObject, so this path works
				// only for that type.
				ResponseHandler<String> responseHandler = new ChunkedResponseHandler();

				responseBody = httpClient.execute(postRequest, responseHandler);
				Log.e("responseBodyPoststring", theObject.requestURL + " " + "streamdata poststring");

				while (currentlyParsing)
				{
					// wait
				}
				currentlyParsing = true;

				// A last scan after the full body is in, starting where the chunked scans stopped.
				currentChargingStationStringPosition = ((ChargingStationBaseAPIObject) theObject).checkForCompleteJsonString(
						currentChargingStationStringPosition, responseBody.toString());

				responseBody.substring(currentChargingStationStringPosition);
				currentlyParsing = false;

				Log.e("execute", "post");
			}
			else
			{
				Log.e("execute", "pre");

				httpResponse = httpClient.execute(postRequest);
				Log.e("execute", "post");
				// Reads the whole reply into memory at once.
				responseBody = EntityUtils.toString(httpResponse.getEntity());
				Log.e("responseBody", theObject.requestURL + " " + "general POSTString content");

				if (responseBody != null)
				{
					Log.e("responseBody", responseBody);
					if (responseBody.length() == 0)
					{
						Log.e("responseBody", theObject.requestURL + " " + "empty string");
					}

					// Charging-station objects parse the body into their own data before the
					// common error-code parsing.
					if (theObject instanceof ChargingStationBaseAPIObject)
					{
						((ChargingStationBaseAPIObject) theObject).parseJson(responseBody);
					}
				}
				else
				{
					Log.e("responseBody", theObject.requestURL + " " + "responseBody null");
				}

				// Error-code objects return here; the finally block still shuts down the
				// connection manager.
				if (theObject.objectType == GlobalDefines.APIObjectType.APIObjectTypeErrorCode)
				{
					return ErrorCodeAPIObject.parseResponse(responseBody);
				}

			}

		}
		catch (UnsupportedEncodingException e)
		{

			Log.e("HTTPPOST", e.getMessage());
			e.printStackTrace();

		}
		catch (ClientProtocolException e)
		{
			Log.e("HTTPPOST", e.getMessage());
			e.printStackTrace();
		}
		catch (IOException e)
		{
			Log.e("HTTPPOST", e.getMessage());
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			Log.e("HTTPPOST", e.getMessage());
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			Log.e("HTTPPOST", e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			// The body has been read by now, so each run releases its client's connections.
			httpClient.getConnectionManager().shutdown();
		}

		try
		{
			// Reached by every other type and after any caught exception; e.g. after a network
			// failure responseBody is still empty, and if parsing that throws, null goes to the
			// delegate.
			return ErrorCodeAPIObject.parseResponse(responseBody);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	private void reset()
	{
		// After this, the null check in onPostExecute skips the delegate, and theObject must be
		// set again before any other use.
		theObject = null;
		delegate = null;
		streamData = false;
		currentlyParsing = false;
		currentChargingStationStringPosition = 0;
	}

	/**
	 * Reads the reply in 256-byte chunks and stops early when the task is cancelled, returning
	 * whatever has arrived so far.
	 */
	class ChunkedResponseHandler implements ResponseHandler<String>
	{
		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException
		{
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();

			int b;
			StringBuffer out = new StringBuffer();
			byte[] byteBuffer = new byte[256];
			while ((b = stream.read(byteBuffer)) != -1 && !isCancelled())
			{
				out.append(new String(byteBuffer, 0, b));

				// Skips the scan while another one is running; the next chunk tries again with the
				// larger buffer.
				if (!currentlyParsing)
				{

					currentlyParsing = true;
					try
					{
						// Scans all the text gathered so far, starting from the stored offset;
						// e.g. after three full reads the buffer holds 768 bytes of reply, and the
						// scan begins where the previous one ended.
						currentChargingStationStringPosition = ((ChargingStationBaseAPIObject) theObject).checkForCompleteJsonString(
								currentChargingStationStringPosition, out.toString());
					}
					catch (JSONException e)
					{
						// The stored offset stays unchanged, and reading goes on with the next
						// chunk.
						e.printStackTrace();
					}

					currentlyParsing = false;
				}
			}

			return out.toString();
		}
	}
}
