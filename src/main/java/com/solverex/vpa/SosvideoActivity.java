/*
 * Records a short SOS video and uploads it with the user's location. onCreate sets up the
 * MediaRecorder output settings and looks up an address for HomeActivity's coordinates. The
 * recorder is prepared once the preview surface exists. A long press starts recording and a Task
 * thread, which waits about eleven seconds, then stops and releases the recorder and starts
 * SaveVideo on the UI thread. SaveVideo posts the file and the user and location fields as a
 * multipart request, then returns to HomeActivity whether or not the upload succeeded.
 */
package com.solverex.vpa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class SosvideoActivity extends Activity implements SurfaceHolder.Callback {
	public  Chronometer timeTv;
	SurfaceHolder surfaceHolder;
	Button captureBtn;
	TextView chatTv;
	 private MediaRecorder myVideoRecorder;
	 ProgressDialog dialog;
	 /**
	  * initRecorder writes to this fixed path and SaveVideo reads from it, so each recording
	  * replaces the previous file.
	  */
	 String filePath = "/sdcard/VPA_SOS_video.MP4";
	 double latitude, longitude;
	 SharedPreferences pref;
	 /**
	  * Address text sent as post_address; it stays null when geocoding fails, and an empty value
	  * is then sent.
	  */
	 String currentAddresh;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_layout);
		// Built once: shown on long press and dismissed in SaveVideo.onPostExecute. It cannot be
		// cancelled, so the screen stays blocked through recording and upload.
		dialog = new ProgressDialog(this);
		dialog.setMessage("Recording & Uploading");
		dialog.setCancelable(false);
		
	
		SurfaceView myVideoView = (SurfaceView)findViewById(R.id.videoview);
		surfaceHolder = myVideoView.getHolder();
		surfaceHolder.addCallback(this);
		// Push-buffer surfaces are what camera preview needed on older Android versions; newer
		// ones set this type automatically.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		myVideoRecorder = new MediaRecorder();

		chatTv = (TextView) findViewById(R.id.chatTv);
		chatTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A deviceUserId of 0 opens UserList; any other value opens ChatActivity with
				// user_id 0.
				if (!MainActivity.deviceUserId.equalsIgnoreCase("0")) {
					Intent in = new Intent(getApplicationContext(),
							ChatActivity.class);
					in.putExtra("user_id", "0");
					startActivity(in);
				} else {
					Intent in = new Intent(getApplicationContext(),
							UserList.class);
					startActivity(in);
				}

			}
		});
		pref = getApplicationContext().getSharedPreferences(
				"MyVPAPref", Context.MODE_PRIVATE);
		Geocoder geoCoder = new Geocoder(this,  Locale.ENGLISH);
		
		try {
			// Only one result is requested. An empty list makes get(0) throw, which is caught and
			// leaves currentAddresh null.
			List<Address>list = geoCoder.getFromLocation(HomeActivity.latitude, HomeActivity.longitude, 1);

			currentAddresh = list.get(0).toString();
		} catch (Exception e) {

		}
		initRecorder();
		timeTv = (Chronometer) findViewById(R.id.timeTv);
		captureBtn = (Button) findViewById(R.id.captureBtn);
		captureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(),
						"Long press to capture video", Toast.LENGTH_LONG)
						.show();

			}
		});
		// Starting requires the prepare call made in surfaceCreated. If prepare failed, start
		// throws IllegalStateException and the toast below is shown.
		captureBtn.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
			
				try {
			        myVideoRecorder.start();
					// The Task thread, not this handler, stops recording. The button is disabled
					// so a second long press cannot start it again.
					new Thread(new Task()).start();
					captureBtn.setEnabled(false);
					timeTv.setBase(SystemClock.elapsedRealtime());
					timeTv.start();
					showDialog();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"Video can't be recorded", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				return true;
			}
		});

}
	// Records for about 11 seconds, then stops the recorder and uploads the video
	class Task implements Runnable {

		@Override
		public void run() {
			// The loop runs eleven times (i from 0 to 10), so recording lasts about eleven
			// seconds, within the 12000 ms limit set in initRecorder.
			for (int i = 0; i <= 10; i++) {

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
			timeTv.stop();
			 myVideoRecorder.stop();
			myVideoRecorder.release();
			
			// SaveVideo is started from the UI thread because AsyncTask.execute has to be called
			// there.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					new SaveVideo().execute();

				}
			});

		}
	}
	@Override
	protected void 	onPause() {
		super.onPause();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		myVideoRecorder.release();
	}
	/**
	 * MediaRecorder requires this order: sources, then output format, then encoders and output
	 * file. All of it must happen before prepare in surfaceCreated.
	 */
	private void initRecorder(){
		
		myVideoRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);

		myVideoRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
		myVideoRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		myVideoRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		myVideoRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
		
		// The surface may not exist yet at this point; prepareMediaRecorder sets it again once
		// surfaceCreated fires.
		myVideoRecorder.setPreviewDisplay(surfaceHolder.getSurface());
		
		myVideoRecorder.setOutputFile(filePath);
		// Caps of 12000 ms and 5,000,000 bytes; if either is reached first, the recorder stops on
		// its own.
		myVideoRecorder.setMaxDuration(12000);
		myVideoRecorder.setMaxFileSize(5000000);
		
		
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		 // prepare needs a valid preview surface, which is why it runs here and not in onCreate.
		 prepareMediaRecorder();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	
	private  void prepareMediaRecorder(){
        myVideoRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        
        try {
        	// An IOException shows a toast; an IllegalStateException, such as from a missing setup
        	// step, is only logged.
        	myVideoRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					"Video can't be recorded", Toast.LENGTH_LONG).show();
		}
	}
	   void showDialog() {

			dialog.show();
		}

		void hidinDialog() {

			dialog.dismiss();

		}
		
		private class SaveVideo extends AsyncTask<Void, Void, String> {

			String res;
			String isSucess = "";

			@Override
			protected void onPreExecute() {
				
			}

			@Override
			protected String doInBackground(Void... params) {
				String videoURL = Util.server() + "/vpa/api/v1/index.php?t=addpost";

				File file = new File(filePath);
				ContentBody videoFile = new FileBody(file, "video/mp4");
				// Browser-compatible mode writes the parts the way an HTML form upload would.
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				entity.addPart("file", videoFile);
				try {
					// Each text part has its own try, so an encoding failure drops only that field
					// and the rest of the request is still sent.
					entity.addPart("user_id", new StringBody(MainActivity.user_id));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					// Email and password are built from serialNo the same way as in MainActivity's
					// signup request.
					entity.addPart("email", new StringBody(MainActivity.serialNo+"@device.example"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					entity.addPart("password", new StringBody(MainActivity.serialNo));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					entity.addPart("post_title", new StringBody(MainActivity.serialNo));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					entity.addPart("post_content", new StringBody("help me  "+MainActivity.serialNo));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					entity.addPart("cat_id", new StringBody("0"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					if(currentAddresh!=null)
						entity.addPart("post_address", new StringBody(currentAddresh));
					else
						entity.addPart("post_address", new StringBody(""));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					// Coordinates are taken from HomeActivity's static fields and sent as decimal
					// text.
					entity.addPart("post_lat", new StringBody(String.valueOf(HomeActivity.latitude)));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					entity.addPart("post_lng", new StringBody(String.valueOf(HomeActivity.longitude)));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(videoURL);
					httppost.setEntity(entity);
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity resEntity = response.getEntity();
					InputStream inputStream = resEntity.getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(
							inputStream);
					BufferedReader bufferedReader = new BufferedReader(
							inputStreamReader);

					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null;

					// Lines are joined without separators, which is enough for parsing the JSON
					// reply.
					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}
					res = stringBuilder.toString();

					if (res != null) {
						try {
							JSONObject jsonObj = new JSONObject(res);
							isSucess = jsonObj.getString("success");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// On an exception the method returns res instead, which may be null, and
					// isSucess stays empty.
					return stringBuilder.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return res;

			}

			@SuppressLint("InlinedApi")
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				captureBtn.setEnabled(true);
				hidinDialog();
				
				Intent in = new Intent(getApplicationContext(),
						HomeActivity.class);
				
				SharedPreferences.Editor editor = pref.edit();
				// The REFRESH_STATUS preference and the extra below are what HomeActivity receives
				// after an SOS post.
				editor.putBoolean("REFRESH_STATUS", true);
				editor.commit();
				
				// CLEAR_TASK removes this screen, so HomeActivity opens whether or not the upload
				// succeeded.
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				in.putExtra("REFRESH_STATUS", "0");
				startActivity(in);
				// Only a failed upload shows a message; a reply of true shows nothing.
				if (isSucess.equals("true")) {

				} else {
					Toast.makeText(getApplicationContext(),
							"SOS video upload failed", Toast.LENGTH_LONG).show();
				}

			}

		}

}
