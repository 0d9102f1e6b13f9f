/*
 * Prepares the app's local storage at start-up. It wipes stored data when a preference flag asks
 * for it, makes sure the XML, meal photo and audio folders exist under external storage, and then
 * creates the XML manager for each record type. initialFileAndPreference must run first because it
 * sets the context and preference that resetAlroRexFileSystem uses, and it calls the reset before
 * checking the folders. signOutToRemove is a separate recursive delete for any file or folder.
 */
package app.AlroRex.Configuration;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import app.AlroRex.LocalDataDAO.AlroRexXMLManager.AccountXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.BrandRequestXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.BrandXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ExerciseEntitiesXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.GlucoseXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.GoalsXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.LatestRecommendationsXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.MealCachedImagesXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.MealRecordsXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.MedicationRecordXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.NoteXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.PressureXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.RecommendationRequestXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.RecordsUploadingXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ReminderRecordXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.SleepXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.WeightXMLManager;
import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;

public class AlroRexXMLInitManager {

        /**
         * Folder paths are concatenated directly onto the absolute path of the external storage
         * root.
         */
        private static final String FileDestDir = AlroRexConfiguration.External_FILE_PATH;
        private static final String photoDestDir = AlroRexConfiguration.External_Meal_PATH;
        private static final String audioDestDir = AlroRexConfiguration.External_AUDIO_PATH;

        /**
         * Set by initialFileAndPreference; while it is null, the reset skips the database delete.
         */
        private Context mContext;

        /**
         * Holds the data-remover flag that decides whether a reset happens; it is null until
         * initialFileAndPreference runs.
         */
        private AlroRexPreference preference;


        /**
         * One manager per stored record type, all created by initXMLFiles.
         */
        private ProfileXMLManager profileXMLManager;
        private AccountXMLManager accountXMLManager;
        private GlucoseXMLManager glucoseXMLManager;
        private MealRecordsXMLManager mealXMLManager;
        private MealCachedImagesXMLManager mealCachedImagesXMLManager;
        private SleepXMLManager sleepXMLManager;
        private ExerciseEntitiesXMLManager exerciseManager;
        private NoteXMLManager noteXMLManager;
        private WeightXMLManager weightXMLManager;
        private MedicationRecordXMLManager medicationRecordXMLManager;
        private BrandRequestXMLManager brandRequestXMLManager;
        private RecommendationRequestXMLManager recommendationRequestXMLManager;
        private LatestRecommendationsXMLManager latestRecommendationsXMLManager;
        private RecordsUploadingXMLManager uploadingXMLManager;
        private BrandXMLManager brandXMLManager;
        private ReminderRecordXMLManager reminderRecordXMLManager;
        private PressureXMLManager pressureXMLManager;
        private GoalsXMLManager goalsXMLManager;

        /**
         * Acts only when the folder exists and the data-remover flag is set. It deletes the
         * folder's direct entries, calls preference.clear(), deletes the food database file when a
         * context is known, and finally clears the flag so the wipe happens once.
         */
        public void resetAlroRexFileSystem(File xmlFolder) {
            if(xmlFolder.exists() && preference.getDataRemover()) {
                if (xmlFolder.isDirectory()) {
                    String[] children = xmlFolder.list();
                    // Only the top level is touched, because File.delete does not remove a folder
                    // that still has entries.
                    for (int i = 0; i < children.length; i++) {
                        new File(xmlFolder, children[i]).delete();
                    }
                }

                preference.clear();

                if(mContext != null) {
                    final String DB_PATH = mContext.getString(R.string.DB_filepath);
            		
            		File dbFile = null;
            		
            		// The database file name is fixed and is appended to the path string from
            		// resources before the lookup.
            		String myPath = DB_PATH + "gg_fooddb_20151123.db";
            		dbFile = mContext.getDatabasePath(myPath);
            		
            		if(dbFile.exists()){
            			dbFile.delete();
            		}
                }
                
                // Set after clear so the flag ends false whatever clear leaves, which stops a
                // second wipe on the next start.
                preference.setDataRemover(false);
            }
        }

        /**
         * Deletes depth-first, removing each folder's contents before the folder itself, because
         * File.delete fails on a folder that is not empty.
         */
        public void signOutToRemove(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    signOutToRemove(child);
                }
            }
            fileOrDirectory.delete();
        }


        /*判断SD中是否有GlucoGuide目录，没有就建立*/
        public void initialFileAndPreference(Context context, PackageInfo packageInfo) {
            // Both fields must be set before the reset call below, which reads them.
            preference = new AlroRexPreference(context);
            mContext = context;

            File SDFile = Environment.getExternalStorageDirectory();
            File xmlFolder = new File(SDFile.getAbsolutePath() + FileDestDir);
            File mealFolder = new File(SDFile.getAbsolutePath() + photoDestDir);
            File audioFolder = new File(SDFile.getAbsolutePath() + audioDestDir);
            boolean xmlFoldersuccess = true;
            boolean photoFoldersuccess = true;
            boolean audioFoldersuccess = true;

            // Runs before the folder checks so the managers below are created over an emptied XML
            // folder.
            resetAlroRexFileSystem(xmlFolder);

            // A newly created XML folder has no data to wipe, so the flag is cleared.
            if (!xmlFolder.exists()) {
                xmlFoldersuccess = xmlFolder.mkdirs();
                preference.setDataRemover(false);
            }

            if (!mealFolder.exists()) {
                photoFoldersuccess = mealFolder.mkdirs();
            }

            if(!audioFolder.exists()) {
                audioFoldersuccess = audioFolder.mkdirs();
            }

            // A folder that already existed counts as success; if any mkdirs call fails, no
            // managers are created and their fields stay null.
            if (xmlFoldersuccess && photoFoldersuccess && audioFoldersuccess) {
                initXMLFiles(context);
            }

        }

        /**
         * Creates a fresh manager for each record type, replacing any from an earlier call; the
         * profile, account, cached-image and latest-recommendation managers take no context, and
         * the rest receive it.
         */
        public void initXMLFiles(Context context) {
            profileXMLManager = new ProfileXMLManager();
            accountXMLManager = new AccountXMLManager();
            glucoseXMLManager = new GlucoseXMLManager(context);
            sleepXMLManager = new SleepXMLManager(context);
            mealXMLManager = new MealRecordsXMLManager(context);
            mealCachedImagesXMLManager = new MealCachedImagesXMLManager();
            noteXMLManager = new NoteXMLManager(context);
            exerciseManager = new ExerciseEntitiesXMLManager(context);
            weightXMLManager = new WeightXMLManager(context);
            medicationRecordXMLManager = new MedicationRecordXMLManager(context);
            brandRequestXMLManager = new BrandRequestXMLManager(context);
            brandXMLManager = new BrandXMLManager(context);
            reminderRecordXMLManager = new ReminderRecordXMLManager(context);
            goalsXMLManager = new GoalsXMLManager(context);
            pressureXMLManager = new PressureXMLManager(context);
            recommendationRequestXMLManager = new RecommendationRequestXMLManager(context);
            latestRecommendationsXMLManager = new LatestRecommendationsXMLManager();
            uploadingXMLManager = new RecordsUploadingXMLManager(context);

        }

}
