/*
 * Shows the profile's saved recommendations in a list and reacts to taps by opening a web page or
 * an in-app screen. onCreate loads rows from the local database into recommendationEntities.
 * onCreateView wraps that same list in an adapter and gives it an image fetcher backed by a cache.
 * onActivityCreated starts a RecommendationRequestAsyncTask with this fragment as its callback;
 * when the callback reports new data, ObtainRecommendationsAsyncTask reloads the rows on a worker
 * thread and refreshes the list. recommendationEntities is only cleared and refilled in place, on
 * the UI thread, so the object handed to the adapter is the one that changes.
 */
package app.AlroRex.Main.Home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Exercise.AlroRexExerciseMainActivity;
import app.AlroRex.LocalDataDAO.Entities.RecommendationEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Main.Reminder.AlroRexExerciseReminderAddActivity;
import app.AlroRex.Main.Reminder.AlroRexReminderTypeActivity;
import app.AlroRex.MealRecord.AlroRexMealRecordMainActivity;
import app.AlroRex.Medication.AlroRexMedicineSelectionActivity;
import app.AlroRex.ProfileSettings.ProfileSettingActivity;
import app.AlroRex.Recommendations.RecommendationRequestAsyncTask;
import app.AlroRex.Util.ImageCache;
import app.AlroRex.Util.ImageFetcher;

import com.AlroRex.GlucoGuideplus.R;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * This class is the home screen of the application.
 */
public class AlroRexHomeFragment extends Fragment implements AdapterView.OnItemClickListener, RecommendationRequestAsyncTask.OnRecommendationsReceivedListener {
    private static final String TAG = "GGHF";        // Logging TAG

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private AlroRexHomeListAdapter homeListAdapter;
    private AbsListView mListView;
    /**
     * Shared with the adapter, which receives this instance in onCreateView; loaders clear and
     * refill it rather than reassigning the field.
     */
    private ArrayList<RecommendationEntity> recommendationEntities = new ArrayList<>();

    /**
     * Subdirectory name given to the image cache parameters.
     */
    private static final String IMAGE_CACHE_DIR = "thumbs";
    private ImageFetcher mImageFetcher;
    private ImageCache.ImageCacheParams cacheParams;

    /**
     * The arguments travel in the fragment's Bundle, so they are still available to onCreate when
     * the fragment is recreated.
     */
    public static AlroRexHomeFragment newInstance(String param1, String param2) {
        AlroRexHomeFragment fragment = new AlroRexHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AlroRexHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The load in this method runs on the UI thread, so its runOnUiThread block executes at
        // once. homeListAdapter is still null here, which means the list is filled without a
        // notify, and the adapter built later in onCreateView starts with those rows.
        super.onCreate(savedInstanceState);

        // Initialize adapter input
        getHistoryRecommendations();

        // Set other properties
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set adapter for the home list
        homeListAdapter = new AlroRexHomeListAdapter(getActivity(), recommendationEntities);

        // Cache
        mImageFetcher = new ImageFetcher(getActivity(), homeListAdapter.getImageWidth());
        // The loading image is shown while a recommendation's picture is being fetched.
        mImageFetcher.setLoadingImage(R.drawable.gg_background_main);
        cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        // The memory part of the cache is set to 0.25 of the available amount, as that parameter
        // defines it; the disk part uses IMAGE_CACHE_DIR.
        cacheParams.setMemCacheSizePercent(0.25f);
        // The cache is registered through the activity's support fragment manager, so it is tied
        // to the hosting activity rather than to this fragment's view.
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
        homeListAdapter.setImageFetcher(mImageFetcher);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view= inflater.inflate(R.layout.home_fragment, container, false);

        // Set OnItemClickListener so we can be notified on item clicks
        mListView = (AbsListView) view.findViewById(android.R.id.list);
        // The layout must contain a view with android.R.id.list; the cast requires it to be an
        // AbsListView.
        mListView.setAdapter(homeListAdapter);

        mListView.setOnItemClickListener(this);

        return view;
    }

    /**
     * Reads every recommendation row for the current profile into a temporary list, then swaps it
     * into recommendationEntities on the UI thread. This method is called from onCreate and also
     * from a worker thread in ObtainRecommendationsAsyncTask. It does nothing while the fragment
     * is detached, that is, when getActivity() is null.
     */
    private void getHistoryRecommendations() {
        final Activity activity = getActivity();
        if (activity != null) {
            try {
                // The application context is used for the preference reader and database manager
                // instead of the Activity.
                Context mContext = activity.getApplicationContext();
                AlroRexPreference preference = new AlroRexPreference(mContext);

                AlroRexDBManager dbManager = new AlroRexDBManager(mContext);
                // The database is selected by the stored profile ID, so each profile sees only its
                // own recommendations.
                dbManager.open(preference.getProfileID());
                Cursor cursor = dbManager.getAllRecommendationRecords();
                final ArrayList<RecommendationEntity> loadedEntities = new ArrayList<>();
                // The loop walks from the cursor's current position until it moves past the last
                // row, building one entity per row.
                while (!cursor.isAfterLast()) {
                    RecommendationEntity recommendationEntity = new RecommendationEntity();
                    recommendationEntity.expertSignature = cursor.getString(cursor.getColumnIndexOrThrow("expertSignature"));
                    recommendationEntity.imageURL = cursor.getString(cursor.getColumnIndexOrThrow("imageUrl"));
                    recommendationEntity.recommendationContent = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                    // Stored content is passed through escapeSpecialCharacters before display.
                    recommendationEntity.recommendationContent = AlroRexConfiguration.escapeSpecialCharacters(recommendationEntity.recommendationContent);
                    recommendationEntity.recommendationType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    recommendationEntity.detailsURL = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                    // A createdTime that fails to parse throws ParseException, which jumps to the
                    // catch block; the whole load is then abandoned and the shown list keeps its
                    // previous contents.
                    recommendationEntity.recommendationDate = AlroRexConfiguration.parseUTCStringWithoutTimeZone(cursor.getString(cursor.getColumnIndexOrThrow("createdTime")));
                    loadedEntities.add(recommendationEntity);
                    cursor.moveToNext();
                }
                if (cursor != null) {
                    cursor.close();
                }
                dbManager.close();
                // The list shared with the adapter is changed only on the UI thread, so the view
                // never reads it half-filled while a worker-thread load is running.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recommendationEntities.clear();
                        recommendationEntities.addAll(loadedEntities);
                        // The adapter is null before onCreateView and after onDestroy; in those
                        // cases only the data list is updated.
                        if (homeListAdapter != null) {
                            homeListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mImageFetcher != null) {
            // Re-enables image work that onPause told to exit early.
            mImageFetcher.setExitTasksEarly(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mImageFetcher != null) {
            // Before pausing, the fetcher's pause flag is cleared and its tasks are told to exit
            // early, then the cache is flushed so nothing is held up while the fragment is not
            // visible.
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageFetcher != null) {
            // The image cache is closed here and again in onDetach, whichever of the two runs.
            mImageFetcher.closeCache();
        }
        // Setting the adapter to null makes later refresh callbacks, which check it for null, skip
        // updating a destroyed view.
        homeListAdapter = null;
    }

    /**
     * Close cache etc
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (mImageFetcher != null) {
            mImageFetcher.closeCache();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The request starts once the activity exists, because the task is built with
        // getActivity(); its result returns through onRecommendationsReceived because of
        // setCallback(this).
        RecommendationRequestAsyncTask recommendationAsncTask = new RecommendationRequestAsyncTask(getActivity());
        recommendationAsncTask.setCallback(this);
        recommendationAsncTask.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A list position counts from the opposite end of recommendationEntities. For example,
        // with 5 entries, position 0 maps to index 4 and position 4 maps to index 0.
        int index = recommendationEntities.size() - position - 1;
        // An empty details URL makes a tap do nothing.
        if (recommendationEntities.get(index).detailsURL.length() > 0) {
            // Now check whether the URL is an external website, a local view control, or an invalid one
            try {
                URI uri = new URI(recommendationEntities.get(index).detailsURL);
                // Schemes other than http, https and local fall through without any action.
                switch (uri.getScheme()) {
                    case "http":
                    case "https":
                        // Web links open in whatever app handles ACTION_VIEW for the original URL
                        // string.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(recommendationEntities.get(index).detailsURL));
                        getActivity().startActivity(browserIntent);
                        break;
                    case "local":
                        switch (uri.getAuthority()) {
                            case "add_reminder":
                                Intent intentReminderAdd = new Intent(getActivity(), AlroRexReminderTypeActivity.class);
                                intentReminderAdd.putExtra("ParentActivityType", "AlroRexMainActivity");
                                startActivity(intentReminderAdd);
                                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                // Finishing right after the fade transition removes the current
                                // activity, so back navigation from the new screen does not return
                                // here; the log_exercise and contact_us cases do not finish it.
                                getActivity().finish();
                                break;
                            case "add_reminder_exercise":
                                Intent intentExerciseReminderAdd = new Intent(getActivity(), AlroRexExerciseReminderAddActivity.class);
                                intentExerciseReminderAdd.putExtra("ParentActivityType", "AlroRexMainActivity");
                                startActivity(intentExerciseReminderAdd);
                                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                getActivity().finish();
                                break;
                            case "add_reminder_medication":
                                Intent intentMedicationReminderAdd = new Intent(getActivity(), AlroRexMedicineSelectionActivity.class);
                                // Unlike the two reminder cases, this one sends the key
                                // "ParentActivity" with the value "Reminder" instead of
                                // "ParentActivityType".
                                intentMedicationReminderAdd.putExtra("ParentActivity", "Reminder");
                                startActivity(intentMedicationReminderAdd);
                                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                getActivity().finish();
                                break;
                            case "add_meal":
                                Intent intentAddMeal = new Intent(getActivity(), AlroRexMealRecordMainActivity.class);
                                startActivity(intentAddMeal);
                                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                getActivity().finish();
                                break;
                            case "add_meal_by_photo":
                                // Starts the same activity as add_meal, with no extra, so both
                                // links open the same screen the same way.
                                Intent intentAddMealByPhoto = new Intent(getActivity(), AlroRexMealRecordMainActivity.class);
                                startActivity(intentAddMealByPhoto);
                                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                getActivity().finish();
                                break;
                            case "edit_profile":
                                Intent intentProfileEdit = new Intent(getActivity(), ProfileSettingActivity.class);
                                startActivity(intentProfileEdit);
                                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                getActivity().finish();
                                break;
                            case "contact_us":
                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                // setClassName pins the intent to one specific mail app's compose
                                // screen instead of letting the system offer a chooser.
                                emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                                String aEmailList[] = {"support@helpdesk.example"};
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[AlroRex Support Team]");
                                emailIntent.setType("plain/text");
                                // NEW_TASK together with CLEAR_TOP starts the compose screen in
                                // its own task; unlike most other local cases, this fragment's
                                // activity is not finished.
                                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Message to Support");
                                startActivity(emailIntent);
                                break;
                            case "log_exercise":
                                Intent intentExerciseLog = new Intent(getActivity(), AlroRexExerciseMainActivity.class);
                                startActivity(intentExerciseLog);
                                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                break;
                        }
                }
            } catch (URISyntaxException use) {
                // A malformed details URL is only printed, and the tap has no effect.
                use.printStackTrace();
            }
        }
    }

    @Override
    public void onRecommendationsReceived(boolean newRecommendations) {
        // A reload happens only when the request reports new recommendations; otherwise the
        // current list stays as it is.
        if (newRecommendations) {
            new ObtainRecommendationsAsyncTask().execute();
        }
    }

    /**
     * Executed with no URLs; the constant 1L result is not inspected by onPostExecute.
     */
    private class ObtainRecommendationsAsyncTask extends AsyncTask<URL, Integer, Long> {

        @Override
        protected Long doInBackground(URL... urls) {
            // The database read runs on the worker thread, while the list swap inside
            // getHistoryRecommendations is posted to the UI thread.
            getHistoryRecommendations();
            return 1L;
        }

        @Override
        protected void onPostExecute(final Long result) {
            final Activity activity = getActivity();

            // The refresh is skipped when the fragment has already been detached by the time the
            // reload finishes.
            if (null != activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (homeListAdapter != null && mListView != null) {
                            mListView.requestLayout();
                            homeListAdapter.notifyDataSetChanged();
                            // The adapter is set again and the visible views are invalidated, so
                            // rows already on screen are rebuilt from the refreshed list.
                            mListView.setAdapter(homeListAdapter);
                            mListView.invalidateViews();
                        }
                    }
                });
            }
        }
    }
}
