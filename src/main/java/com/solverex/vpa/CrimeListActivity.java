/*
 * Lets a logged-in user upload camera photos, gallery images or videos to a server, and browse and
 * download the files already stored there. onCreate reads the user id from shared preferences and,
 * when a network is present, runs ShowfileResult, which fills crimData from the server and binds
 * it to the list view; tapping a row copies its path and name into urlPath and urlName and starts
 * DownloadFileFromURL. The toggle button opens selectImage, whose picker results come back through
 * onActivityResult: picked items resolve to a filesystem path in tempPath for UploadFile, while
 * camera shots are re-encoded into byte_arr for UploadPhoto. Both uploads reload the list on
 * success. The tasks share data through activity fields rather than parameters, so each field must
 * be set before its task starts.
 */
package com.solverex.vpa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import net.iharder.Base64;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CrimeListActivity extends Activity {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult's switch, so
	 * they must stay distinct.
	 */
	private static final int PICK_IMAGE=1;
	private static  final int PICK_Camera_IMAGE=2;
	private static  final int PICK_PDF_FILE=3;
	private static  final int PICK_VIDEO=4;
	Uri imageUri;
	ImageView photoPostContent;
	Bitmap bm;
	String fileSendDt;
	/**
	 * JPEG bytes of the last camera shot, filled in onActivityResult and read by UploadPhoto; set
	 * to null if decoding or compression throws.
	 */
	byte byte_arr[];
	String image_str;	
	/**
	 * Filesystem path of the last picked item, set in onActivityResult before UploadFile starts;
	 * its extension decides the upload's MIME type.
	 */
	String tempPath;	
	byte[] imageInByte;
	private MediaScannerConnection mScanner; 
	SharedPreferences sharedpreferences;
	String login_user_id;
	/**
	 * One map per server file with keys filePath and fileName; a list row's position indexes it
	 * directly, so ShowfileResult's fill order is the on-screen order.
	 */
	Vector<HashMap<String, String>> crimData;
	ListView crimeListView ;
	File[] fileslist;
	RelativeLayout mapLayout;	
	ListView listview;
	String filePath,fileName;
	String URL =Util.server() + "/vpa/api/v1/index.php?t=allfiles&uid=24";
	List<String> myfilelist = new ArrayList<String>();
	String folderpath,completeFileName;
	/**
	 * Set by the list click listener and read by DownloadFileFromURL, which resolves urlName
	 * inside the download folder.
	 */
	String urlPath,urlName;
	/**
	 * Released in onDestroy.
	 */
	MediaPlayer mp = new MediaPlayer();
    ToggleButton plusButton;	
    /**
     * Static and overwritten on every isNetworkAvailable call, so it holds only the latest check.
     */
    static Boolean isInternetPresent = false;
    static ConnectionDetectorInternet cd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.songs_layout);
		crimeListView = (ListView) findViewById(R.id.crimeListView);
		mapLayout = (RelativeLayout) findViewById(R.id.mapLayout);

		Calendar today = Calendar.getInstance();
		// Taken once per activity instance, so every camera upload from this instance is sent
		// under the same name, millis plus ".jpg".
		fileSendDt=String.valueOf(today.getTimeInMillis());

		// Read the logged-in user id
		SharedPreferences sharedpreferences = getSharedPreferences("LoginPREFERENCES", Context.MODE_PRIVATE); 
		// If the key is absent, login_user_id stays null and the list query is built with
		// "uid=null".
		if (sharedpreferences != null) {
			login_user_id = sharedpreferences.getString("deviceUserId", null) ;
		}
		// listener on plus Button
        plusButton = (ToggleButton) findViewById(R.id.plusadd);
		plusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{					
				selectImage();
			}
		});

		crimData=new Vector<HashMap<String, String>>();	

		// Without connectivity no request is made, crimData stays empty and no adapter is set.
		if (!isNetworkAvailable()) {
			Toast.makeText(CrimeListActivity.this, "No internet available",Toast.LENGTH_LONG).show();
			Toast.makeText(CrimeListActivity.this, "No data found",Toast.LENGTH_LONG).show();	
		} else {			
			new ShowfileResult().execute();
		}


	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mp.release();
	}

	// Choose the source of the file to upload
	private void selectImage() {

		// The listener below compares the tapped label text, so renaming an entry here requires
		// changing the matching equals check too.
		final CharSequence[] items = { "Camera", "Gallery","Video" };  

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose file from");
		builder.setItems(items, new DialogInterface.OnClickListener() 
		{	    
			public void onClick(DialogInterface dialog, int item) 
			{	        	
				if (items[item].equals("Camera")) 
				{
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full-size image to temp.jpg in the external storage
					// root; the PICK_Camera_IMAGE branch looks for that exact name.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
					startActivityForResult(intent, PICK_Camera_IMAGE);
				}
				else if (items[item].equals("Gallery"))
				{

					Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(
							Intent.createChooser(intent, "Select File"),
							PICK_IMAGE);
				}  
				else if (items[item].equals("Video"))
				{

					Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
					intent.setType("video/*");
					startActivityForResult(
							Intent.createChooser(intent, "Select File"),
							PICK_VIDEO);
				}  
			}
		});
		builder.show();
	}

	// Collect file names into myfilelist
	protected void getFile(List<String> mylist){
		// The loop runs for mylist's size but reads fileslist, so fileslist must hold at least
		// that many entries or an ArrayIndexOutOfBoundsException is thrown.
		for(  int ifiles=0; ifiles<mylist.size(); ifiles++){
			myfilelist.add(fileslist[ifiles].getName());
			System.out.printf("Myfilelist",myfilelist.add(fileslist[ifiles].getName()));
		}
	}

	// Handle the picked or captured file and upload it
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed pickers return other result codes and are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case PICK_IMAGE:  
				Uri selectedImageUri = data.getData();
				// getPath turns the content URI into a filesystem path through MediaStore's DATA
				// column; UploadFile needs a real file.
				tempPath = getPath(selectedImageUri);
				if (!isNetworkAvailable()) {
					Toast.makeText(CrimeListActivity.this, "No internet available",Toast.LENGTH_LONG).show();
					Toast.makeText(CrimeListActivity.this, "File can't upload on server",Toast.LENGTH_LONG).show();	
				} else {
					new UploadFile().execute();		
				}		
				break;
			case PICK_VIDEO:
				Uri VideoPath = data.getData();
				tempPath = getPath(VideoPath);
				if (!isNetworkAvailable()) {
					Toast.makeText(CrimeListActivity.this, "No internet available",Toast.LENGTH_LONG).show();
					Toast.makeText(CrimeListActivity.this, "File can't upload on server",Toast.LENGTH_LONG).show();	
				} else {
					new UploadFile().execute();		
				}
				break;
			case PICK_PDF_FILE:
				Uri FilePath = data.getData();
				tempPath = getPath(FilePath);
				if (!isNetworkAvailable()) {
					Toast.makeText(CrimeListActivity.this, "No internet available",Toast.LENGTH_LONG).show();
					Toast.makeText(CrimeListActivity.this, "File can't upload on server",Toast.LENGTH_LONG).show();	
				} else {
					new UploadFile().execute();		
				}
				break;
			case PICK_Camera_IMAGE:
				// Scans the storage root for temp.jpg; if none matches, f remains the directory
				// itself, decodeFile returns null, and the later compress throws into the outer
				// catch, leaving byte_arr null.
				File f = new File(Environment.getExternalStorageDirectory().toString());
				for (File temp : f.listFiles()) {
					if (temp.getName().equals("temp.jpg")) {
						f = temp;
						break;
					}
				}
				try {
					BitmapFactory.Options btmapOptions = new BitmapFactory.Options();

					bm = BitmapFactory.decodeFile(f.getAbsolutePath(),btmapOptions);

					// A JPEG copy at quality 85 is saved under Phoenix/default, named by the
					// current time in milliseconds.
					String path = Environment.getExternalStorageDirectory()+ File.separator + "Phoenix" + File.separator + "default";

					// temp.jpg is deleted once decoded, so the in-memory bitmap is the only copy
					// until the save below succeeds.
					f.delete();

					OutputStream fOut = null;
					File file = new File(path, String.valueOf(System.currentTimeMillis()) + ".jpg");
					try {
						fOut = new FileOutputStream(file);
						bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
						fOut.flush();
						fOut.close();

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					// A second compression into memory gives the bytes UploadPhoto sends;
					// image_str holds the same bytes in Base64.
					ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
					bm.compress(Bitmap.CompressFormat.JPEG, 85, stream);                    
					byte_arr = stream.toByteArray();
					image_str = Base64.encodeBytes(byte_arr);

				} catch (Exception e) {
					e.printStackTrace();
					byte_arr = null;
				}
				if (!isNetworkAvailable()) {
					Toast.makeText(CrimeListActivity.this, "No internet available",Toast.LENGTH_LONG).show();
					Toast.makeText(CrimeListActivity.this, "File can't upload on server",Toast.LENGTH_LONG).show();	
				} else {
					new UploadPhoto().execute();		
				}
				break;					
			default:
				break;
			}
		}
	}	


	// Async Task for downloading and opening a file
	private class DownloadFileFromURL extends AsyncTask<Void, Void, String> {
		/**
		 * Shown non-cancelable in onPreExecute and dismissed in onPostExecute whether or not the
		 * download succeeded.
		 */
		ProgressDialog dialog;

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(CrimeListActivity.this);
			dialog.setMessage("Please_Wait");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {           
			try {
				URL imageUrl = new URL(urlPath);				
				// Downloads go to the VPASqlite folder in external storage, under the name the
				// server gave.
				folderpath=Environment.getExternalStorageDirectory() + "/VPASqlite/";
				completeFileName =folderpath+urlName;	// include urlName				
				File folder = new File(folderpath);
				File target = new File(folder, urlName);
				// Canonical paths resolve ".." segments, so a name like "../a.jpg" lands outside
				// the folder and is rejected; the trailing separator also keeps a sibling such as
				// VPASqlite2 from passing. The IOException is caught below and the task returns
				// null.
				if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
					throw new IOException("Invalid file name: " + urlName);
				}
				URLConnection conection = imageUrl.openConnection();
				conection.connect();
				conection.getContentLength();

				// download the file
				try (InputStream input = new BufferedInputStream(imageUrl.openStream(), 8192);
						OutputStream output = new FileOutputStream(completeFileName)) {

				// Copies in 1024-byte chunks until read returns -1.
				byte data[] = new byte[1024];

				long total = 0;

				int count;
				while ((count = input.read(data)) != -1) 
				{
					total = total + count;

					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();
				}
				// A non-null return is the success signal; any exception is logged and null is
				// returned instead.
				return completeFileName;

			} catch (Exception e) {
				Log.e("Error: ", e.getMessage()); 
			}     
			return null;
		}
		@Override
		protected void onPostExecute(String file_url) {
			// null means the download failed, so only a toast is shown.
			if (file_url != null) {
				openDownloadedFile();
			} else {
				Toast.makeText(getApplicationContext(), "File can't be downloaded", Toast.LENGTH_LONG).show();
			}
			// Dismiss the progress dialog after the file has been downloaded
			dialog.dismiss();
		}

		public void openDownloadedFile() {
			Toast.makeText(getApplicationContext(), "File has been downloaded successfully, Please open it from this path "+completeFileName, Toast.LENGTH_LONG).show();
			Log.i("Location", completeFileName);
			// The type is chosen by substring anywhere in the full path, not only the extension.
			// The two checks are independent, so a path matching both lists launches two viewers
			// and a path matching neither only shows the toast.
			if(completeFileName.contains(".jpg")||completeFileName.contains(".png")||(completeFileName.contains(".jpeg"))){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(completeFileName)), "image/*");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);  
			}
			if(completeFileName.contains(".3gp")||completeFileName.contains(".mpg")||(completeFileName.contains(".mpeg"))||(completeFileName.contains(".mpe")||(completeFileName.contains(".mp4")||(completeFileName.contains(".avi")||(completeFileName.contains(".MP4"))))))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(completeFileName)), "video/*");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);  

			}	}}
	// Async Task for upload a file to server	 
	private class UploadPhoto extends AsyncTask<Void, Void, String> {
		/**
		 * Set from the reply but not consulted by onPostExecute, which checks only jsoneresponse.
		 */
		String isSucess=""; 
		ProgressDialog pdialog;
		String res;
		/**
		 * Starts empty so the contains check in onPostExecute works when no reply arrives and
		 * falls through to the failure toast.
		 */
		String jsoneresponse = "";
		String bab;
		@Override
		protected void onPreExecute() {
			try {
				pdialog = new ProgressDialog(CrimeListActivity.this);	       
				pdialog.setCancelable(false);
				pdialog.show();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}



		@Override
		protected String doInBackground(Void... params) {
			try {	
				// A local that shadows the field; it starts empty but becomes null if the
				// preference key is absent.
				String login_user_id ="";

				SharedPreferences sharedpreferences = getSharedPreferences("LoginPREFERENCES", Context.MODE_PRIVATE); 


				if (sharedpreferences != null) {
					login_user_id = sharedpreferences.getString("deviceUserId", null) ;
				}

				// Multipart body with a text part User and a file part holding the camera JPEG
				// bytes named after fileSendDt.
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE); 		 		
				entity.addPart("User",new StringBody(login_user_id));	      						
				entity.addPart( "file",new ByteArrayBody(byte_arr, fileSendDt + ".jpg"));
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(Util.server() + "/vpa/api/v1/index.php?t=uploadfile");		
				httppost.setEntity(entity);

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity jsonResponse = response.getEntity();
				InputStream inputStream = jsonResponse.getContent();               

				// The reply is decoded as ISO-8859-1 through an 8-character buffer.
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);

				StringBuilder stringBuilder = new StringBuilder();
				String bufferedStrChunk = null;
				// The accumulated text is parsed after each line, so the reply must be complete
				// JSON on its first line; a parse failure jumps to the catch and leaves
				// jsoneresponse empty.
				while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
					stringBuilder.append(bufferedStrChunk);
					res = stringBuilder.toString();

					if (res != null) {
						JSONObject jsonres = new JSONObject(res);
						jsoneresponse = jsonres.getString("response");
						isSucess = jsonres.getString("success");

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return res;
		}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if ((pdialog != null) && pdialog.isShowing()) {
					pdialog.dismiss();
				}

			}catch (Exception e) {
				e.printStackTrace();
			}
			// Success is decided by the server's message containing this exact phrase; on success
			// the list is fetched again so the new file shows.
			if(jsoneresponse.contains("File Saved Successfully.")){
				Toast.makeText(CrimeListActivity.this, "File is successfully uploaded", Toast.LENGTH_LONG).show();
				new ShowfileResult().execute();
			}else{
				Toast.makeText(CrimeListActivity.this, "Unsuccessfull try", Toast.LENGTH_LONG).show();
			} 
		}


	}
	private class UploadFile extends AsyncTask<Void, Void, String> {
		String isSucess;
		ProgressDialog pdialog;
		/**
		 * res starts empty and jsoneresponse null; both stay that way if the request fails.
		 */
		String res="",jsoneresponse ;
		ContentBody contentFile;
		@Override
		protected void onPreExecute()  {

			try {
				pdialog = new ProgressDialog(CrimeListActivity.this);	       
				pdialog.setCancelable(false);
				pdialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected String doInBackground(Void... params) {
			String videoURL = Util.server() + "/vpa/api/v1/index.php?t=uploadfile";	
			File file = new File(tempPath);
			if (tempPath.contains(".jpg")||tempPath.contains(".png")
					||(tempPath.contains(".jpeg"))) {				
				contentFile = new FileBody(file,"images/*");
			}
			if (tempPath.contains(".3gp")||tempPath.contains(".mpg")||(tempPath.contains(".mpeg"))||(tempPath.contains(".mpe")||(tempPath.contains(".mp4")||(tempPath.contains(".avi")||(tempPath.contains(".MP4")))))){
				contentFile = new FileBody(file,"video/mp4");


			}else if(tempPath.contains(".pdf")){
				contentFile = new FileBody(file,"pdf");
			}else if(contentFile == null){
				contentFile = new FileBody(file);
			}		

			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE); 
			entity.addPart("file", contentFile);
			try {
				// Uses the field read in onCreate, unlike UploadPhoto, which re-reads the
				// preferences.
				entity.addPart("User",new StringBody(login_user_id));
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(videoURL);
				httppost.setEntity(entity);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();
				InputStream inputStream = r_entity.getContent();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String bufferedStrChunk = null;

				StringBuilder stringBuilder = new StringBuilder();
				// The whole reply is collected before parsing, so multi-line JSON is accepted
				// here.
				while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
					stringBuilder.append(bufferedStrChunk);
				}
				res = stringBuilder.toString();
				if (res != null) {				
					try {
						JSONObject jsonObj = new JSONObject(res);
						jsoneresponse = jsonObj.getString("response");
						isSucess = jsonObj.getString("success");
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Returns the raw reply; after a network exception the method returns res, which
				// is still empty.
				return stringBuilder.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if ((pdialog != null) && pdialog.isShowing()) {
					pdialog.dismiss();
				}		

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The null check is needed because jsoneresponse is only set after a successful parse.
			if(jsoneresponse != null && jsoneresponse.contains("File Saved Successfully.")){
				Toast.makeText(CrimeListActivity.this, "File is successfully uploaded", Toast.LENGTH_LONG).show();
				new ShowfileResult().execute();
			}else{
				Toast.makeText(CrimeListActivity.this, "Unsuccessfull try", Toast.LENGTH_LONG).show();
			}


		}

	}

	// Async task for show list of files
	private class ShowfileResult extends AsyncTask<Void, Void, String> {

		ProgressDialog dialog; 
		String res; 

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(CrimeListActivity.this);
			dialog.setMessage("Please_Wait");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {	
			try {
				// GET request for the logged-in user's files; CustomHttpClient_NVP returns the
				// body text.
				res = CustomHttpClient_NVP.executeHttpGet(Util.server() + "/vpa/api/v1/index.php?t=allfiles&uid="+login_user_id);

				if(res != null) {
					try {
						JSONObject jsonObj = new JSONObject(res);

						if(jsonObj.toString() != null) {
							JSONArray jsondata= jsonObj.getJSONArray("response");
							//Clearing Crime Data
							crimData.clear();

							// Each element needs filePath and fileName; a missing key throws,
							// ending the loop while keeping the rows already added.
							for(int i=0; i<jsondata.length(); i++) {
								System.out.println("jsondata");
								JSONObject jsonresObj = jsondata.getJSONObject(i);
								filePath = jsonresObj.getString("filePath");
								fileName = jsonresObj.getString("fileName");

								HashMap<String, String> haseMap = new HashMap<String, String>();				

								haseMap.put("filePath",filePath);
								haseMap.put("fileName",fileName);

								crimData.add(haseMap);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Log.i("res", res);

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (res != null) {
				Log.i("res", res);
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A new adapter is built over the shared vector each time; the click listener reads
			// crimData by position, so the vector must not change between binding and a tap.
			crimeListView.setAdapter(new ImagefileAdapter(CrimeListActivity.this,crimData));

			// Tapping a list item downloads that file
			crimeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					urlPath = crimData.get(position).get("filePath");
					urlName = crimData.get(position).get("fileName");
					new DownloadFileFromURL().execute();
				}
			});
			// Dismissed after binding, so the dialog stays up until the list is filled.
			dialog.dismiss();
		}
	}

	//get the selected image filepath
	public String getPath(Uri uri) {
		// The URI must resolve to a MediaStore row with a DATA column; the first row's value is
		// returned. If the column lookup throws, index 0 is used.
		String[] projection = { MediaStore.Images.Media.DATA };  
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);  
		int column_index = 0;
		try {
			column_index = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		cursor.moveToFirst();  
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	//Checking Internet Connectivity Function
	protected boolean isNetworkAvailable() {
		// A new detector is created on each call and its result is also stored in the static
		// fields.
		cd = new ConnectionDetectorInternet(this);
		isInternetPresent = cd.isConnectingToInternet();
		return isInternetPresent;
	}}
