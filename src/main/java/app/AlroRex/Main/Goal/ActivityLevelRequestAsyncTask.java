package app.AlroRex.Main.Goal;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.UploadingManager.AlroRexServerCommunication;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** 
 * The Class ActivityLevelRequestAsyncTask
 * This is the AsyncTask class that sends a request to the
 * AlroRex server asking for the current user activity level. 
 * The incoming XML response then is parsed and saved in a local
 * preference.
 */
public class ActivityLevelRequestAsyncTask extends AsyncTask<String, Integer, String>{
	
	private static final String TAG = "ALRAT";
	private Context mCtx;
	private AlroRexServerCommunication communication;
	private String communicationResult;
	private AlroRexPreference alrorexPreference;
	
	public interface OnActivityLevelReceivedListener{
		public void onActivityLevelReceived();
	}
	
	private OnActivityLevelReceivedListener mCallback;
	
	public ActivityLevelRequestAsyncTask(Context ctx){
		this.mCtx = ctx;	
		if(ctx instanceof OnActivityLevelReceivedListener)
			mCallback = (OnActivityLevelReceivedListener) ctx;
		communication = new AlroRexServerCommunication(mCtx);
		alrorexPreference = new AlroRexPreference(mCtx);
	}
	
	@Override
	protected String doInBackground(String... params) {
		//get the last activity level of the user from the server
		if(AlroRexConfiguration.checkNetworkConnection(mCtx)){
				communicationResult = communication.communicationRequestPost("activity_level/list_recent", "userID", alrorexPreference.getProfileID());
		}
		return "done!";
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		//**Attach the data result to the phone SharedPreference.
		if(communicationResult!=null){
			if(communicationResult.equals("{\"ret\":\"898\"}")){ 
				//Error: Communication error!								
				Log.e("Communication Error", communicationResult);
			
			}else if(communicationResult.contains("No Activity Level Found")){
				//Error: Activity Level not found in Server
				
			}else if(communicationResult.contains("<ActivityLevel>")){
				//attach to the local Shared Preference
					
				DocumentBuilderFactory dbFactory = null;
				DocumentBuilder dBuilder = null;
				InputSource is;
				Document doc = null;
				Element root = null;
				
				try { //Create a Document from the Response.				
					dbFactory = DocumentBuilderFactory.newInstance();			
					dbFactory.setExpandEntityReferences(false);
					dBuilder = dbFactory.newDocumentBuilder();		
					is = new InputSource(new StringReader(communicationResult));
					doc = dBuilder.parse(is);
					root = doc.getDocumentElement();				
				} catch (ParserConfigurationException e) { e.printStackTrace();
				} catch (SAXException e) { e.printStackTrace();
				} catch (IOException e) { e.printStackTrace(); }
				
				//continue if there is no error, and root element capture successful			
				if(root!=null){				
					NodeList activityLevel = root.getElementsByTagName("ActivityLevel");
					//Checking the activity label in the Server response
					if(activityLevel.getLength()==1)
						alrorexPreference.setActivityLevel(activityLevel.item(0).getTextContent());
				}
			}
		}else{ //if communicationResult==null (Empty result from the Server).
			Log.e(TAG, "communicationResult = NULL");
		}
		//Callback function to indicate the end of the process.
		if(mCallback!=null)
			mCallback.onActivityLevelReceived();
	}

}
