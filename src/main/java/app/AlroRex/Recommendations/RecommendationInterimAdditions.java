/*
 * Inserts a fixed list of eight recommendation records into the current profile's database in a
 * single static call. One RecommendationEntity is reused for all of them: the signature, the empty
 * image URL, the date and the type are set once. Only recommendationContent and detailsURL change
 * before each insert. As a result, every record shares the same timestamp and type, and each
 * differs only in its text and its target. Most targets are in-app local URIs that name a screen
 * or action, such as adding a reminder or a meal.
 */
package app.AlroRex.Recommendations;

import android.content.Context;

import app.AlroRex.LocalDataDAO.Entities.RecommendationEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;

import java.util.Calendar;

public class RecommendationInterimAdditions
{
	public static void addRecommendations(Context ctx)
	{
		RecommendationEntity r;
		AlroRexPreference pref = new AlroRexPreference(ctx);
		AlroRexDBManager dataMgr = new AlroRexDBManager(ctx);
		// Opened for the current profile ID, and closed only after the last insert.
		dataMgr.open(pref.getProfileID());

		r = new RecommendationEntity();
		r.expertSignature = "AlroRex";
		r.imageURL = "";
		// Taken once, so all eight records get exactly the same recommendation date.
		r.recommendationDate = Calendar.getInstance().getTime();
		// Set once here and kept unchanged for every record below.
		r.recommendationType = 11;

		r.recommendationContent = "We hope you like our App, and we are always improving.  We would LOVE to hear your comments or suggestions.  " +
				"You can click MENU then Contact Us to send us an email.  Click here to do it now.";
		r.detailsURL = "local://contact_us";
		dataMgr.insertRecommendationRecord(r);

		r.recommendationContent = "Regular exercise is extremely important for you.  Set up a reminder for regular exercise (click here), " +
				"or click LOG, EXERCISE to log a single exercise.  Start with Light exercise and increase time and intensity gradually!";
		r.detailsURL = "local://add_reminder_exercise";
		dataMgr.insertRecommendationRecord(r);

		r.recommendationContent = "The data you enter is uploaded and kept in your secure and private online logbook.  " +
				"Click here to see yours, or a demo user’s.  The more info you log, the more detailed your logbook will be (like the demo logbook). " +
				"You can print this logbook to share with your health care providers.";
		// The only target read from a string resource instead of a fixed local URI.
		r.detailsURL = ctx.getString(R.string.onlineLogbookExplanationURL);
		dataMgr.insertRecommendationRecord(r);

		r.recommendationContent = "Add reminders for other routine actions, such as testing your blood sugar.";
		r.detailsURL = "local://add_reminder";
		dataMgr.insertRecommendationRecord(r);

		r.recommendationContent = "Congratulations on testing how to score your meals. But these scores are for the \"average person\", " +
				"and you are SPECIAL. Click here to personalize your scores and the App.";
		r.detailsURL = "local://edit_profile";
		dataMgr.insertRecommendationRecord(r);

		r.recommendationContent = "Did you notice you will get a score for your meal?  100 is best, 0 is worst.  What score did you get?  Try a few dishes you eat often!";
		r.detailsURL = "local://add_meal";
		dataMgr.insertRecommendationRecord(r);

		r.recommendationContent = "The easiest way to log your meal is to snap a photo. We have a good success rate of recognizing popular food items. " +
				"If your photo cannot be recognized, conduct a search by a few short keywords.  Click here to try!";
		r.detailsURL = "local://add_meal_by_photo";
		dataMgr.insertRecommendationRecord(r);

		r.recommendationContent = "Diabetes is a manageable condition, and we can HELP!  Step One - set up reminders for when to take your medication so  you will never forget!  Click here.";
		r.detailsURL = "local://add_reminder_medication";
		dataMgr.insertRecommendationRecord(r);

		// Closed once, after all eight inserts have been issued.
		dataMgr.close();

	}
}
