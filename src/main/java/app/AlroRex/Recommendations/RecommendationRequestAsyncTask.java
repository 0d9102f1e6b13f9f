/*
 * Posts a recommendation request to the server in the background and handles the reply on the UI
 * thread. The request body is captured once in the constructor, so the task sends the content as
 * it stood when it was created. doInBackground stores the reply in a field that onPostExecute
 * reads; its returned string is only a marker. A reply containing both Content and Createdtime
 * tags is written to XML and appended to the database, and then the request XML file is
 * regenerated with the app's version name. setCallback must be called before the task runs,
 * because onPostExecute reports the outcomes through mCallback.
 */
package app.AlroRex.Recommendations;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.LatestRecommendationsXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.RecommendationRequestXMLManager;
import app.AlroRex.Main.Home.AlroRexHomeFragment;
import app.AlroRex.UploadingManager.AlroRexServerCommunication;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class RecommendationRequestAsyncTask extends AsyncTask<Integer, Integer, String>
{
	private Context mCtx;
	private static final String TAG = "RRAT";
	private String communicationResult;
	/**
	 * Public, and created in the constructor; it parses a successful reply and appends it to the
	 * database.
	 */
	public LatestRecommendationsXMLManager recommendationXMLManager;
	private RecommendationRequestXMLManager recommendationRequestXMLManager;
	private AlroRexServerCommunication communication;
	private String recommendationRequestContent;
	private PackageInfo packInfo;

	public interface OnRecommendationsReceivedListener
	{
		void onRecommendationsReceived(boolean status);
	}

	/**
	 * Set only through setCallback, which takes the home fragment as the listener.
	 */
	private OnRecommendationsReceivedListener mCallback;

	public void setCallback(AlroRexHomeFragment fragment)
	{
		mCallback = fragment;
	}

	public RecommendationRequestAsyncTask(Context ctx)
	{
		mCtx = ctx;
		communication = new AlroRexServerCommunication(mCtx);
		recommendationRequestXMLManager = new RecommendationRequestXMLManager(mCtx);
		recommendationXMLManager = new LatestRecommendationsXMLManager();
		// The body to send is read here, once, rather than when the task executes.
		recommendationRequestContent = recommendationRequestXMLManager.rootToString();
		PackageManager packageManager = mCtx.getPackageManager();
		try
		{
			// Supplies the versionName used when the request file is regenerated after a
			// successful reply.
			packInfo = packageManager.getPackageInfo(mCtx.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}

	}

	@Override
	protected String doInBackground(Integer... params)
	{
		// Without a network connection nothing is sent, communicationResult stays null, and
		// onPostExecute only logs.
		if (AlroRexConfiguration.checkNetworkConnection(mCtx))
		{
			communicationResult = communication.communicationRequestPost("recaction", "infile", recommendationRequestContent);// Send recommendationRequestContent to the server
		}
		return "done!";
	}

	@Override
	protected void onPostExecute(String result)
	{
		if (communicationResult != null)
		{
			// This is an exact string match, so only this precise reply is treated as the error
			// code.
			if (communicationResult.equals("{\"ret\":\"898\"}"))//Wrong Communication Code
			{
				Log.e("Communication Error", communicationResult);
				mCallback.onRecommendationsReceived(false);
			}
			else
			{
				if (communicationResult.equals("No Recommendation"))// No Recommendation from server
				{
					mCallback.onRecommendationsReceived(false);
				}
				else if (communicationResult.contains("<Content>") && communicationResult.contains("<Createdtime>"))// The correct Recommendation returned
				{
					/* Write the recommendation content into the XML file*/
					recommendationXMLManager.writeContentStringToXMLFile(communicationResult);
					/* Calling method to append latest recommendations into the database*/
					try
					{
						recommendationXMLManager.appendLatestRecommendationsToDB(mCtx);
						// Reports true only after the append succeeds. If parsing or IO throws, false
						// is reported and the request file below is left as it is.
						mCallback.onRecommendationsReceived(true);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						mCallback.onRecommendationsReceived(false);
						return;
					}
					catch (ParserConfigurationException e)
					{
						e.printStackTrace();
						mCallback.onRecommendationsReceived(false);
						return;
					}
					catch (SAXException e)
					{
						e.printStackTrace();
						mCallback.onRecommendationsReceived(false);
						return;
					}

					// The old request file is deleted before new content, built from the package's
					// version name, is written in its place.
					recommendationRequestXMLManager.deleteXMLFile();
					String recommendationRequestUploadingContent = recommendationRequestXMLManager.generateRecommendationRequestUploadingXml(packInfo.versionName);
					recommendationRequestXMLManager.writeContentStringToXMLFile(recommendationRequestUploadingContent);
				}

			}
		}else
		{
			Log.e(TAG, "communicationResult = NULL");
		}
	}
}
