/*
 * Fetches a signed-in user's recent activity level, goals and macronutrient sub-ratios from the
 * server on a background thread, plus brand data when logging in, and on the main thread parses
 * each reply into preferences, XML files and the local database. doInBackground only stores the
 * raw reply strings in fields, and onPostExecute reads them in a fixed order. The activity-level
 * step sets the daily calorie balance, and a weight goal parsed afterwards overwrites it. On login
 * the constructor also rebuilds the recommendation-request and records-upload XML files before the
 * task runs, and the caller must set the profile entity before execute.
 */
package Initialization;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import app.AlroRex.CalorieBalance.DailyCalorieBalanceCalculator;
import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Exercise.History.ExerciseRecordDataProcessAsyncTask;
import app.AlroRex.LocalDataDAO.Entities.ExerciseGoalEntity;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.LocalDataDAO.Entities.WeightGoalEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.BrandRequestXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.BrandXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.RecommendationRequestXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.RecordsUploadingXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.MacroNutrientEstimateXMLManager;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.ProfileSettings.ProfileUpdatingManager;
import app.AlroRex.UploadingManager.AlroRexServerCommunication;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The String parameters passed to execute are ignored and the String result is always null; all
 * data travels through the instance fields below.
 */
public class RegisteredUserMetaDataAsyncTask extends AsyncTask<String, Integer, String> {

	private static final String TAG = "UMDST";

	private Context mCtx;
	private PackageInfo packInfo;
	private RecommendationRequestXMLManager recommendationRequestXMLManager;
	private AlroRexPreference alrorexPreference;
	/**
	 * Unboxed in plain if tests, so it must be non-null; true adds the brand request and the two
	 * XML rebuilds done in the constructor.
	 */
	private Boolean isLogIn;
	private AlroRexServerCommunication communication;
	/**
	 * Raw server replies written by doInBackground and read by onPostExecute; each stays null when
	 * there is no network connection, and the brand one also stays null unless logging in.
	 */
	private String activityLevelCommunicationResult;
	private String goalCommunicationResult;
	private String mealScoringParaCommunicationResult;
	private String brandInfoCommunicationResult;
	/**
	 * Read in doInBackground for its userID and accessCode when logging in, so setProfileEntity
	 * must be called before execute in that case.
	 */
	private ProfileEntity profileEntity;
	private OnUserMetaDataRequestListener mCallback;

	/**
	 * The XML rebuilds below run synchronously on the calling thread, before any network work
	 * starts.
	 */
	public RegisteredUserMetaDataAsyncTask(Context ctx, Boolean _isLogIn) {
		mCtx = ctx;
		isLogIn = _isLogIn;
		communication = new AlroRexServerCommunication(mCtx);
		alrorexPreference = new AlroRexPreference(mCtx);
		if (isLogIn) {
			updateRecommendationRequest();
			updateRecordsUploadRequest();
		}
	}

	public ProfileEntity getProfileEntity() {
		return profileEntity;
	}

	public void setProfileEntity(ProfileEntity profileEntity) {
		this.profileEntity = profileEntity;
	}

	@Override
	protected String doInBackground(String... params) {
		// Without a connection nothing is requested, so every parser in onPostExecute later only
		// logs a null result.
		if (AlroRexConfiguration.checkNetworkConnection(mCtx)) {
			activityLevelCommunicationResult = communication
					.communicationRequestPost("activity_level/list_recent",
							"userID",
							alrorexPreference.getProfileID());
			// Each request below is sent through its own newly created AlroRexServerCommunication
			// instance rather than the one used for the previous request.
			communication = null;
			communication = new AlroRexServerCommunication(mCtx);
			goalCommunicationResult = communication.communicationRequestPost(
					"goals/list_recent", "userID",
					alrorexPreference.getProfileID());
			communication = null;
			communication = new AlroRexServerCommunication(mCtx);
			mealScoringParaCommunicationResult = communication.communicationRequestPost("macros/list_recent", "userID", alrorexPreference.getProfileID());
			if(isLogIn){
				communication = null;
				communication = new AlroRexServerCommunication(mCtx);
				BrandRequestXMLManager brandRequestXMLManager = new BrandRequestXMLManager(mCtx);
				// The brand request XML is rebuilt from the profile's userID and access code, then
				// serialized whole with rootToString and posted as the "accesscode" parameter.
				brandRequestXMLManager.updateBrandRequestXML(profileEntity.userID, profileEntity.accessCode);
				brandInfoCommunicationResult=communication.communicationRequestPost("brand", "accesscode", brandRequestXMLManager.rootToString());
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Order matters: parsingActivityLevel writes a daily calorie balance from target calories,
		// and parsingGoals may then replace it with one derived from the weight goal rate, so the
		// weight goal value wins when both replies carry data.
		parsingActivityLevel();
		parsingGoals();
		parsingMealScoringPara();
		if(isLogIn)
			parsingBrandInfo();
		// Runs even when every request failed, so local exercise records are refreshed regardless
		// of the server replies.
		updateExerciseMinutes();
		// The listener always receives true, whatever each parser found, so it signals completion
		// rather than success.
		if (mCallback != null)
			mCallback.onUserMetaDataRequestListener(true);
	}

	/**
	 * Parse the result.
	 */
	private void parsingMealScoringPara() {
		if (mealScoringParaCommunicationResult != null) {
			// if return error message
			if (mealScoringParaCommunicationResult.equals("{\"ret\":\"898\"}")) {
				Log.e(TAG, "MealScoringResult: "
						+ mealScoringParaCommunicationResult);
			}
			// if successfully received data
			else if (mealScoringParaCommunicationResult.contains("<Macros>")) {
				// A parse failure only prints the stack trace and leaves root null, which skips
				// every update below.
				Element root = null;
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					InputSource is = new InputSource(new StringReader(
							mealScoringParaCommunicationResult));
					Document doc = builder.parse(is);
					root = doc.getDocumentElement();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (root != null) {
					NodeList carbsRatioNodeList = root
							.getElementsByTagName("Carbs");
					Element carbRatioElement = null;
					// Each ratio stays 0 unless its tag occurs exactly once, and all three are
					// written anyway, so a missing or repeated tag stores 0 for that nutrient.
					float carbsSubRatio = 0F;
					float proteinSubRatio = 0F;
					float fatSubRatio = 0F;
					if (carbsRatioNodeList.getLength() == 1) {
						carbRatioElement = (Element) carbsRatioNodeList.item(0);
						// Non-numeric text makes Float.parseFloat throw a NumberFormatException,
						// which is not caught here.
						carbsSubRatio = Float.parseFloat(carbRatioElement
								.getTextContent());
					}
					NodeList prosRatioNodeList = root
							.getElementsByTagName("Protein");
					Element proRatioElement = null;
					if (prosRatioNodeList.getLength() == 1) {
						proRatioElement = (Element) prosRatioNodeList.item(0);
						proteinSubRatio = Float.parseFloat(proRatioElement
								.getTextContent());
					}
					NodeList fatsRatioNodeList = root
							.getElementsByTagName("Fat");
					Element fatRatioElement = null;
					if (fatsRatioNodeList.getLength() == 1) {
						fatRatioElement = (Element) fatsRatioNodeList.item(0);
						fatSubRatio = Float.parseFloat(fatRatioElement
								.getTextContent());
					}
					MacroNutrientEstimateXMLManager macroNutrientEstimateXMLManager = new MacroNutrientEstimateXMLManager(
							mCtx);
					macroNutrientEstimateXMLManager
					.updateMacroNutrientSubRatios(carbsSubRatio,
							proteinSubRatio, fatSubRatio);
				}
			}
		} else {
			Log.e(TAG, "communicationResult = NULL");
		}

	}
	
	/**
	 * Stores the brand reply only when it contains both "<Brand>" and "<BrandID>"; the error reply
	 * and "Xml format error" are logged, and "AccessCode not found" is ignored silently.
	 */
	private void parsingBrandInfo() {
		if (brandInfoCommunicationResult != null) {
			// if error message
			if (brandInfoCommunicationResult.equals("{\"ret\":\"898\"}")) {
				Log.e(TAG, "CommunicationError: "
						+ brandInfoCommunicationResult);
			}

			else if (brandInfoCommunicationResult.contains("Xml format error")) {
				Log.e(TAG, "CommunicationError: Xml format error");
			}

			else if (brandInfoCommunicationResult
					.contains("AccessCode not found")) {
			}

			// if successfully received data
			else if (brandInfoCommunicationResult.contains("<Brand>") && brandInfoCommunicationResult.contains("<BrandID>")) {
				BrandXMLManager brandXMLManager = new BrandXMLManager(mCtx);
				// The old brand file is deleted and re-initialised before the whole reply string
				// is written, so no data from an earlier login remains.
				brandXMLManager.deleteXMLFile();
				brandXMLManager.generateInitBrandXml();
				brandXMLManager.writeContentStringToXMLFile(brandInfoCommunicationResult);
			}
		} else {
			Log.e(TAG, "communicationResult = NULL");
		}
	}

	/**
	 * Parse the result.
	 */
	private void parsingActivityLevel() {
		if (activityLevelCommunicationResult != null) {
			// if return error message
			if (activityLevelCommunicationResult.equals("{\"ret\":\"898\"}")) {
				Log.e(TAG, "ActivityResult: "
						+ activityLevelCommunicationResult);
			}
			// if successfully received data
			else if (!activityLevelCommunicationResult
					.contains("No Activity Level Found")
					&& activityLevelCommunicationResult
							.contains("<ActivityLevel>")) {
				Element root = null;
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					InputSource is = new InputSource(new StringReader(
							activityLevelCommunicationResult));
					Document doc = builder.parse(is);
					root = doc.getDocumentElement();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (root != null) {
					NodeList activityLevel = root
							.getElementsByTagName("ActivityLevel");
					// Exactly one ActivityLevel element is required; if it is absent or repeated,
					// no preference changes.
					if (activityLevel.getLength() == 1) {
						alrorexPreference.setActivityLevel(activityLevel
								.item(0).getTextContent());
						// Target calories are recomputed from the new activity level, then the
						// balance is target plus offset; for example a target of 2000 with an
						// offset of -300 stores 1700.
						AlroRexConfiguration.setTargetCaloriesForUsers(
								mCtx, alrorexPreference);
						alrorexPreference
								.setDailyCalorieBalance(alrorexPreference
										.getTargetCalories()
										+ alrorexPreference
										.getTargetCaloriesOffset());
					}
				}
			}
		} else {
			Log.e(TAG, "communicationResult = NULL");
		}

	}

	/**
	 * Calls the update method directly on the main thread instead of executing the helper as a
	 * separate task, and no callback is requested.
	 */
	private void updateExerciseMinutes() {
		ExerciseRecordDataProcessAsyncTask exerciseRecordDataProcessAsyncTask = new ExerciseRecordDataProcessAsyncTask(
				mCtx);
		exerciseRecordDataProcessAsyncTask
				.updateExerciseRecordsDBTableWithOutCallBack();
	}

	/**
	 * Calls setGoals only when the reply has both "<Goals>" and "<RecordedTime>" and is not the
	 * no-goals message.
	 */
	public void parsingGoals() {
		if (goalCommunicationResult != null) {
			// if return error message
			if (goalCommunicationResult.equals("{\"ret\":\"898\"}")) {
				Log.e(TAG, "GoalResult: " + goalCommunicationResult);
			}
			// if successfully received data
			else if (!goalCommunicationResult.contains("No Goals Found")
					&& goalCommunicationResult.contains("<Goals>")
					&& goalCommunicationResult.contains("<RecordedTime>")) {
				setGoals();
			}
		} else {
			Log.e(TAG, "goalCommunicationResult = NULL");
		}
	}

	/**
	 * Parses goalCommunicationResult and upserts each goal by UUID: an existing row with that UUID
	 * is updated, otherwise a new one is inserted.
	 */
	public void setGoals() {
		Document doc = null;
		Element root = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(
					goalCommunicationResult));
			doc = builder.parse(is);
			root = doc.getDocumentElement();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (root != null) {
			NodeList exerciseGoals = root.getElementsByTagName("ExerciseGoal");
			NodeList weightGoals = root.getElementsByTagName("WeightGoal");
			Element goal = null;
			ExerciseGoalEntity ege = null;
			Element uuid = null;
			Element type = null;
			Element target = null;
			Element recordedTime = null;
			Cursor curExists = null;
			AlroRexDBManager dbManager = new AlroRexDBManager(mCtx);
			// The database is opened for the current profile ID and closed at the end of this
			// block, so it is never opened when parsing fails.
			dbManager.open(alrorexPreference.getProfileID());
			if (exerciseGoals != null) {
				// For each ExerciseGoal, a field is set only when its child tag occurs exactly
				// once; otherwise the entity keeps its default for that field.
				for (int i = 0; i < exerciseGoals.getLength(); i++) {
					goal = (Element) exerciseGoals.item(i);
					ege = new ExerciseGoalEntity();
					NodeList uuidNodeList = goal.getElementsByTagName("Uuid");
					if (uuidNodeList.getLength() == 1) {
						uuid = (Element) uuidNodeList.item(0);
						ege.setUUID(uuid.getTextContent());
					}
					NodeList typeNodeList = goal.getElementsByTagName("Type");
					if (typeNodeList.getLength() == 1) {
						type = (Element) typeNodeList.item(0);
						// Type and Target use Integer.parseInt, so decimal or empty text throws a
						// NumberFormatException that is not caught here.
						ege.setType(Integer.parseInt(type.getTextContent()));
					}
					NodeList targetNodeList = goal
							.getElementsByTagName("Target");
					if (targetNodeList.getLength() == 1) {
						target = (Element) targetNodeList.item(0);
						ege.setTarget(Integer.parseInt(target.getTextContent()));
					}
					NodeList recordedTimeNodeList = goal
							.getElementsByTagName("RecordedTime");
					if (recordedTimeNodeList.getLength() == 1) {
						recordedTime = (Element) recordedTimeNodeList.item(0);
						try {
							ege.setRecordedTime(AlroRexConfiguration
									.parseUTCString(recordedTime
											.getTextContent()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					// check whether the exercise goal that has the same uuid
					// exists in local database: update it, otherwise insert
					if (curExists != null)
						curExists.close();
					curExists = dbManager.getExerciseGoalRecordByUUID(ege
							.getUUID());
					if (curExists.getCount() > 0) {
						// The row id is read at the cursor's current position, so the UUID lookup
						// must return a cursor already on the matching row.
						dbManager.updateExerciseGoalRecord(curExists
								.getInt(curExists.getColumnIndexOrThrow("_id")),
								ege);
					} else {
						// insert new exercise goal record
						dbManager.insertExerciseGoalRecord(ege);
					}
				}
				if (curExists != null)
					curExists.close();
			}
			Element weightGoalsElement = null;
			WeightGoalEntity wge = null;
			Element rateOfWeightChange = null;
			Element sign = null;
			NodeList signNodeList = null;
			ProfileUpdatingManager profileUpdating = null;
			if (weightGoals != null) {
				curExists = null;
				// Only a single WeightGoal is handled; a reply with none or several leaves weight
				// goals and the calorie balance untouched.
				if (weightGoals.getLength() == 1) {
					weightGoalsElement = (Element) weightGoals.item(0);
					wge = new WeightGoalEntity();
					// Start and end values both default to the profile's current weight from
					// ProfileUpdatingManager.
					profileUpdating = new ProfileUpdatingManager();
					wge.setGoalStartValue(profileUpdating.profile.weight);
					wge.setGoalEndValue(profileUpdating.profile.weight);
					NodeList uuidNodeList = weightGoalsElement
							.getElementsByTagName("Uuid");
					if (uuidNodeList.getLength() == 1) {
						uuid = (Element) uuidNodeList.item(0);
						wge.setUUID(uuid.getTextContent());
					}

					NodeList targetNodeList = weightGoalsElement
							.getElementsByTagName("Target");
					// The Type tag acts as a sign: "0" negates the target rate, so Target 0.5 with
					// Type 0 stores -0.5, and any other Type stores +0.5; the rate is set only
					// when both tags occur exactly once.
					signNodeList = weightGoalsElement.getElementsByTagName("Type");
					if (targetNodeList.getLength() == 1 && signNodeList.getLength()==1) {
						rateOfWeightChange = (Element) targetNodeList.item(0);
						sign = (Element) signNodeList.item(0);
						float rate = Float.parseFloat(rateOfWeightChange.getTextContent());
						if(sign.getTextContent().equals("0")){
							rate = -1*rate;
						}
						wge.setGoalRate(rate);
					}
					NodeList recordedTimeNodeList = weightGoalsElement
							.getElementsByTagName("RecordedTime");
					if (recordedTimeNodeList.getLength() == 1) {
						recordedTime = (Element) recordedTimeNodeList.item(0);
						try {
							// Entry, start and end dates all take the same RecordedTime; if
							// parsing throws on the first call, none of the three is set.
							wge.setGoalEntryDate(AlroRexConfiguration
									.parseUTCString(recordedTime
											.getTextContent()));
							wge.setGoalStartDate(AlroRexConfiguration
									.parseUTCString(recordedTime
											.getTextContent()));
							wge.setGoalEndDate(AlroRexConfiguration
									.parseUTCString(recordedTime
											.getTextContent()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					// The cursor from the exercise loop was already closed, so this one is the
					// only cursor open here and is closed after the block.
					curExists = dbManager.getWeightGoalRecordByUUID(wge
							.getUUID());
					if (curExists.getCount() > 0) {
						dbManager.updateWeightGoalRecord(curExists
								.getInt(curExists.getColumnIndexOrThrow("_id")),
								wge);
					} else {
						// insert new weight goal record
						dbManager.insertWeightGoalRecord(wge);
					}
					// recalculate daily calorie balance from the weight goal rate
					float dailyCalorieBalance = DailyCalorieBalanceCalculator
							.calculateDailyCalorieBalanceByRate(
								mCtx, wge.getGoalRate());
					// This overwrites the balance that parsingActivityLevel stored moments earlier
					// in onPostExecute.
					alrorexPreference
							.setDailyCalorieBalance(dailyCalorieBalance);
				}
				if (curExists != null)
					curExists.close();
			}
			dbManager.close();
		}
	}

	public OnUserMetaDataRequestListener getmCallback() {
		return mCallback;
	}

	public void setmCallback(OnUserMetaDataRequestListener mCallback) {
		this.mCallback = mCallback;
	}

	/**
	 * Invoked from onPostExecute on the main thread after all parsing and the exercise record
	 * update have finished.
	 */
	public interface OnUserMetaDataRequestListener {
		public void onUserMetaDataRequestListener(boolean returnCode);
	}

	/**
	 * Writes a recommendation request XML file stamped with the installed app's version name,
	 * looked up through PackageManager for this package.
	 */
	private void updateRecommendationRequest() {
		recommendationRequestXMLManager = new RecommendationRequestXMLManager(
				mCtx);
		PackageManager packageManager = mCtx.getPackageManager();
		try {
			packInfo = packageManager.getPackageInfo(mCtx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String recommendationRequestContent = recommendationRequestXMLManager
				.generateRecommendationRequestUploadingXml(packInfo.versionName);
		recommendationRequestXMLManager
				.writeContentStringToXMLFile(recommendationRequestContent);
	}

	/**
	 * Resets the records-upload file by deleting any existing one and then generating a fresh
	 * initial XML.
	 */
	private void updateRecordsUploadRequest() {
		RecordsUploadingXMLManager recordsUploadingXMLManager = new RecordsUploadingXMLManager(
				mCtx);
		recordsUploadingXMLManager.deleteXMLFile();
		recordsUploadingXMLManager.generateInitRecordsUploadingXml();
	}
}
