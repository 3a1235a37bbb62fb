package com.alvinix.cisme.antitheft.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON body to the server off the main thread. The server answers {"status": "ok",
 * "payload": ...}, "exists" or "error"; the handler gets what 1 with the payload's text in obj, 2
 * where the user exists, 0 on any failure.
 */
public final class HttpPostTask extends AsyncTask<Void, Void, Message>
{
	public Handler handler;
	public String progressMessage;
	
	private String url;
	private byte[] body;
	private ProgressDialog progressDialog;
	
	/** Shows progressMessage in a dialog while it runs where the context is an activity. */
	public final void post(String url, byte[] body, Context context)
	{
		this.url = url;
		this.body = body;
		if (context instanceof Activity && progressMessage != null)
			progressDialog = ProgressDialog.show(context, null, progressMessage, true);
		
		execute();
	}
	
	@Override
	protected final Message doInBackground(Void... params)
	{
		Message message = new Message();
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				answer.write(buffer, 0, n);
			in.close();
			
			JSONObject reply = new JSONObject(answer.toString("UTF-8"));
			String status = reply.getString("status");
			if (status.equals("ok"))
			{
				message.what = 1;
				message.obj = reply.isNull("payload") ? null : reply.get("payload").toString();
			}
			else if (status.equals("exists"))
				message.what = 2;
		}
		catch (Exception e)
		{
			Log.e("HttpPostTask", url + ": " + e.getMessage(), e);
		}
		return message;
	}
	
	@Override
	protected final void onPostExecute(Message message)
	{
		try
		{
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
		catch (Exception e)
		{
			Log.e("HttpPostTask", e.getMessage(), e);
		}
		
		if (handler != null)
			handler.sendMessage(message);
	}
}
