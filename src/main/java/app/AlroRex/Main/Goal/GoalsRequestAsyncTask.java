/*
 * Fetches the current profile's recent goals from the server as XML and writes them into the local
 * database, keyed by goal UUID. doInBackground only performs the POST and stores the reply in
 * communicationResult. onPostExecute runs on the UI thread: it filters the reply, parses it, and
 * writes exercise and weight goals through one AlroRexDBManager that is opened for the profile and
 * closed at the end. It also stores a daily calorie balance in preferences, derived from the
 * weight goal's signed rate. With no network the reply stays null, and the task only logs an
 * error.
 */
package app.AlroRex.Main.Goal;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import app.AlroRex.CalorieBalance.DailyCalorieBalanceCalculator;
import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ExerciseGoalEntity;
import app.AlroRex.LocalDataDAO.Entities.WeightGoalEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.ProfileSettings.ProfileUpdatingManager;
import app.AlroRex.UploadingManager.AlroRexServerCommunication;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the recent goals from the server and stores them in the local database
 */
public class GoalsRequestAsyncTask extends AsyncTask<String, Integer, String> {
    /**
     * Log tag used for the null-reply message at the end of onPostExecute.
     */
    private static final String TAG = "GRAT";

    private AlroRexPreference alrorexPreference;

    /**
     * Passed to the server helper, preference reader, database manager and calorie calculator, and
     * held for the task's lifetime.
     */
    private Context mCtx;       // Application context

    private AlroRexServerCommunication communication;

    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread;
     * AsyncTask runs these in that order, so the reply is visible when it is processed. It stays
     * null when there is no connection or the request yields null.
     */
    private String communicationResult;

    /**
     * Both helpers are built here because doInBackground needs them, so they must exist before
     * execute() is called.
     */
    public GoalsRequestAsyncTask(Context ctx) {
        mCtx = ctx;

        // Create server communication object
        communication = new AlroRexServerCommunication(mCtx);

        // Get preference
        alrorexPreference = new AlroRexPreference(mCtx);
    }

    @Override
    protected String doInBackground(String... params) {
        // Without a connection no request is sent and communicationResult stays null, so
        // onPostExecute only logs.
        if (AlroRexConfiguration.checkNetworkConnection(mCtx)) {
            // Send request and get back result (recent goals in server DB)
            // Here, send "userID" and its current value as pair
            communicationResult = communication.communicationRequestPost("goals/list_recent", "userID", alrorexPreference.getProfileID());
        }

        // onPostExecute ignores this string; the server reply reaches it only through
        // communicationResult.
        return "done!";
    }


    /**
     * The reply is checked in this order: null is logged; an exact {"ret":"898"} body is logged as
     * a communication error; a reply containing "No Goals Found", or one lacking "<Goals>", is
     * dropped silently; anything else is parsed. For example,
     * "<Goals><ExerciseGoal>…</ExerciseGoal></Goals>" passes every check and reaches the parser.
     */
    @Override
    protected void onPostExecute(String result) {
        // Process XML doc.
        if (communicationResult != null) {

            // Check for communication error
            if (communicationResult.equals("{\"ret\":\"898\"}"))
                Log.e("Communication Error", communicationResult);
            else {
                // Skip when the server reports no goals

                if (!communicationResult.contains("No Goals Found")) {
                    // Now we have goals
                    if (communicationResult.contains("<Goals>")) {

                        // Convert string return to XML object
                        Element root = null;
                        try {
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            // Never resolve external entities
                            builder.setEntityResolver(new EntityResolver() {
                                @Override
                                public InputSource resolveEntity(String publicId, String systemId) {
                                    // Each external entity, whatever its public or system ID,
                                    // resolves to an empty input, so a DOCTYPE reference loads
                                    // nothing from outside the reply string.
                                    return new InputSource(new StringReader(""));
                                }
                            });
                            InputSource is = new InputSource(new StringReader(communicationResult));
                            // Any configuration, SAX or IO exception is printed and leaves root
                            // null, which skips all database work below, so a malformed reply
                            // changes nothing locally.
                            root = builder.parse(is).getDocumentElement();
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (root != null) {
                            // Get goal object arrays
                            NodeList exerciseGoals = root.getElementsByTagName("ExerciseGoal");
                            // getElementsByTagName matches descendants at any depth under the
                            // root. An empty list gives zero loop iterations, and for weight goals
                            // it skips the block entirely.
                            NodeList weightGoals = root.getElementsByTagName("WeightGoal");

                            // Local database
                            AlroRexDBManager dbManager = new AlroRexDBManager(mCtx);
                            // The database is opened for the current profile ID so that goals land
                            // in that profile's data; it is closed once, after both goal kinds
                            // have been processed.
                            dbManager.open(alrorexPreference.getProfileID());

                            // Save pulled-down goals to local DB

                            // Process ExerciseGoals
                            if (exerciseGoals != null) {
                                // One cursor variable is reused across iterations: each previous
                                // lookup's cursor is closed before the next lookup, and the last
                                // one is closed after the loop.
                                Cursor curExists = null;
                                for (int i = 0; i < exerciseGoals.getLength(); i++) {
                                    Element goal = (Element) exerciseGoals.item(i);

                                    // Create a new ExerciseGoalEntity object
                                    ExerciseGoalEntity ege = new ExerciseGoalEntity();

                                    // The goal UUID
                                    NodeList uuid = goal.getElementsByTagName("Uuid");
                                    // Each field is set only when exactly one matching descendant
                                    // exists; a missing or duplicated tag leaves that field unset
                                    // by this code.
                                    if (uuid.getLength() == 1)
                                        ege.setUUID(((Element) uuid.item(0)).getTextContent());

                                    // Goal type
                                    NodeList type = goal.getElementsByTagName("Type");
                                    if (type.getLength() == 1)
                                        ege.setType(Integer.parseInt(((Element) type.item(0)).getTextContent()));

                                    // Target
                                    NodeList target = goal.getElementsByTagName("Target");
                                    if (target.getLength() == 1)
                                        ege.setTarget(Integer.parseInt(((Element) target.item(0)).getTextContent()));

                                    // createdTime
                                    NodeList recordedTime = goal.getElementsByTagName("RecordedTime");
                                    if (recordedTime.getLength() == 1) {
                                        Element element = (Element) recordedTime.item(0);
                                        try {
                                            // A time that fails to parse is only printed; the goal
                                            // is still saved, without a recorded time taken from
                                            // this reply.
                                            ege.setRecordedTime(AlroRexConfiguration.parseUTCString(element.getTextContent()));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Save data to local database
                                    // Make sure the record hasn't existed yet
                                    if (curExists != null)
                                        curExists.close();
                                    // The record is looked up by UUID. If a row already exists, it
                                    // is updated through its _id column; otherwise a new row is
                                    // inserted. A goal seen again on a later run therefore
                                    // rewrites its row instead of adding another.
                                    curExists = dbManager.getExerciseGoalRecordByUUID(ege.getUUID());
                                    if (curExists.getCount() > 0){
                                        // The record existed in database, so update
                                        dbManager.updateExerciseGoalRecord(curExists.getInt(curExists.getColumnIndexOrThrow("_id")), ege);
                                    }
                                    else {
                                        // The record doesn't exist in database, so insert
                                        dbManager.insertExerciseGoalRecord(ege);
                                    }
                                }
                                // Need to close cursor
                                if (curExists != null)
                                    curExists.close();
                            }

                            // Process WeightGoals
                            if (weightGoals != null) {
                                // Stays null when there is not exactly one WeightGoal; otherwise
                                // it holds the lookup cursor until it is closed below.
                                Cursor curExists = null;

                                // Only a single WeightGoal is handled
                                if (weightGoals.getLength() == 1) {
                                    // Replies with zero or several WeightGoal elements skip this
                                    // whole block, including the calorie-balance update.
                                    Element goal = (Element) weightGoals.item(0);

                                    // Create a new WeightGoalEntity object
                                    WeightGoalEntity wge = new WeightGoalEntity();

                                    // The goal's startValue and endValue are set to the most current weight value
                                    ProfileUpdatingManager profileUpdating = new ProfileUpdatingManager();
                                    // The start and end values both come from the profile weight
                                    // of a freshly built ProfileUpdatingManager, not from the XML.
                                    wge.setGoalStartValue(profileUpdating.profile.weight);
                                    wge.setGoalEndValue(profileUpdating.profile.weight);

                                    // The goal UUID
                                    NodeList uuid = goal.getElementsByTagName("Uuid");
                                    if (uuid.getLength() == 1)
                                        wge.setUUID(((Element) uuid.item(0)).getTextContent());

                                    // The goal rateOfWeightChange
                                    NodeList target = goal.getElementsByTagName("Target");
                                    // The goal type
                                    NodeList type = goal.getElementsByTagName("Type");
                                    // The rate is set only when Target and Type each occur exactly
                                    // once; otherwise the calorie balance below uses whatever rate
                                    // wge already holds.
                                    if (target.getLength() == 1 && type.getLength() == 1) {
                                        Element rateOfWeightChange = (Element) target.item(0);
                                        Element sign = (Element) type.item(0);
                                        // Target holds the magnitude and Type holds the direction:
                                        // Type "0" makes the rate negative. For example, Target
                                        // "0.5" with Type "0" gives -0.5; with Type "1", or any
                                        // text other than "0", it stays 0.5.
                                        float rate = Float.parseFloat(rateOfWeightChange.getTextContent());
                                        if (sign.getTextContent().equals("0"))
                                            rate *= -1;

                                        // Now we set the sign of the rate value
                                        wge.setGoalRate(rate);
                                    }

                                    // Entry, start and end dates are the recorded time
                                    NodeList recordedTime = goal.getElementsByTagName("RecordedTime");
                                    if (recordedTime.getLength() == 1) {
                                        Element element = (Element) recordedTime.item(0);
                                        try {
                                            // The same RecordedTime text is parsed three times, so
                                            // the entry, start and end dates are equal; a parse
                                            // failure on this first call leaves all three unset.
                                            wge.setGoalEntryDate(AlroRexConfiguration.parseUTCString(element.getTextContent()));
                                            wge.setGoalStartDate(AlroRexConfiguration.parseUTCString(element.getTextContent()));
                                            wge.setGoalEndDate(AlroRexConfiguration.parseUTCString(element.getTextContent()));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Save data to local database
                                    // Make sure the record hasn't existed yet
                                    curExists = dbManager.getWeightGoalRecordByUUID(wge.getUUID());
                                    // Same UUID-based update-or-insert as for exercise goals.
                                    if (curExists.getCount() > 0){
                                        // The record existed in database, so update
                                        dbManager.updateWeightGoalRecord(curExists.getInt(curExists.getColumnIndexOrThrow("_id")), wge);
                                    }
                                    else {
                                        // The record doesn't exist in database, so insert
                                        dbManager.insertWeightGoalRecord(wge);
                                    }

                                    // Set the daily calorie balance
                                    float dailyCalorieBalance = DailyCalorieBalanceCalculator.calculateDailyCalorieBalanceByRate(mCtx, wge.getGoalRate());
                                    // Saved after the database write, using the rate held by wge
                                    // at this point.
                                    alrorexPreference.setDailyCalorieBalance(dailyCalorieBalance);
                                }

                                // Need to close cursor
                                if (curExists != null)
                                    curExists.close();
                            }

                            // Close DB connection
                            dbManager.close();
                        }
                    }
                }
            }
        }
        else {
            // Reached when there was no connection or the request returned null.
            Log.e(TAG, "communicationResult = NULL");
        }
    }
}
