/*
 * Dialog that lists macronutrient estimate components, together with the fibre and sugar values,
 * and shows the meal score as a progress bar and colored text. The caller fills the entities,
 * fibre, sugar and score through the setters before the dialog is shown, because onCreateView
 * reads these fields once to build the list adapter and the score line. updateMealScoreText can be
 * called again afterwards to change the score, as long as the view has been created and the
 * fragment is attached to an activity.
 */
package app.AlroRex.MealRecord;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.AlroRex.LocalDataDAO.Entities.MacroNutritionEstimateEntity;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch.MacroNutrientDetailedComponentsListAdapter;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class MacroNutrientDetailedComponentsFragment extends DialogFragment{

	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	/**
	 * Argument keys used by newInstance to store its two strings in the fragment's arguments
	 * bundle.
	 */
	private static final String ARG_PARAM2 = "param2";

	private ProgressBar mealScoreProgressBar;
	private TextView mealScoreTextView;
	private ArrayList<MacroNutritionEstimateEntity> macroNutritionEstimateEntities;
	private float fibre;
	private float sugar;
	private int mealScore;

	public float getFibre() {
		return fibre;
	}

	public void setFibre(float fibre) {
		this.fibre = fibre;
	}

	public float getSugar() {
		return sugar;
	}

	public void setSugar(float sugar) {
		this.sugar = sugar;
	}

	public int getMealScore() {
		return mealScore;
	}

	public void setMealScore(int mealScore) {
		this.mealScore = mealScore;
	}

	public ArrayList<MacroNutritionEstimateEntity> getMacroNutritionEstimateEntities() {
		return macroNutritionEstimateEntities;
	}

	public void setMacroNutritionEstimateEntities(
			ArrayList<MacroNutritionEstimateEntity> macroNutritionEstimateEntities) {
		this.macroNutritionEstimateEntities = macroNutritionEstimateEntities;
	}

	/**
	 * Android recreates fragments through a public no-argument constructor, so this must stay.
	 */
	public MacroNutrientDetailedComponentsFragment() {
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment MacroNutrientDetailedComponentsFragment.
	 */
	public static MacroNutrientDetailedComponentsFragment newInstance(String param1, String param2) {
		// Only the arguments bundle is filled here; the data fields still need their setters.
		MacroNutrientDetailedComponentsFragment fragment = new MacroNutrientDetailedComponentsFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View viewGroup = inflater.inflate(R.layout.fragment_components_dialog, container, false);

		ListView componentListView = (ListView) viewGroup.findViewById(R.id.componentsListView);
		// The adapter receives the field values as they are at view creation. Setters called later
		// do not reach the list.
		MacroNutrientDetailedComponentsListAdapter macroNutrientEstimateComponentsListAdapter =  new MacroNutrientDetailedComponentsListAdapter(this.getActivity(), macroNutritionEstimateEntities, fibre, sugar);
		componentListView.setAdapter(macroNutrientEstimateComponentsListAdapter);

		// The no-title feature has to be requested before the dialog window's content is set,
		// which is why it runs during view creation.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		mealScoreTextView = (TextView) viewGroup.findViewById(R.id.currentMealScoreTextView);
		mealScoreProgressBar = (ProgressBar) viewGroup.findViewById(R.id.mealScoreProgressBar);
		// Shows the score stored through setMealScore.
		updateMealScoreText(mealScore);

		return viewGroup;
	}

	/**
	 * Sets the progress bar to the score and builds the text as prefix + score + suffix. It needs
	 * getActivity() to be non-null and both views to be found.
	 */
	public void updateMealScoreText(int totalScore) {

		mealScoreProgressBar.setProgress(totalScore);

		String suffix;

		// Same bands as the meal list: up to 59 uses the improvement suffix in red, 60 to 79 uses
		// good in yellow, and 80 and up uses excellent in green.
		if(totalScore<=59) {
			suffix=getActivity().getString(R.string.meal_score_suffix_improvement);
			mealScoreTextView.setTextColor(getActivity().getResources().getColor(R.color.progressBarRed));

		}else if(totalScore>59&&totalScore<=79){
			suffix=getActivity().getString(R.string.meal_score_suffix_good);
			mealScoreTextView.setTextColor(getActivity().getResources().getColor(R.color.progressBarYellow));

		}else{
			suffix=getActivity().getString(R.string.meal_score_suffix_excellent);
			mealScoreTextView.setTextColor(getActivity().getResources().getColor(R.color.progressBarGreen));

		}

		if(mealScoreTextView!=null){
			mealScoreTextView.setText(getActivity().getString(R.string.meal_score_prefix)+totalScore+suffix);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public TextView getMealScoreTextView() {
		return mealScoreTextView;
	}

	public void setMealScoreTextView(TextView mealScoreTextView) {
		this.mealScoreTextView = mealScoreTextView;
	}

	public ProgressBar getMealScoreProgressBar() {
		return mealScoreProgressBar;
	}

	public void setMealScoreProgressBar(ProgressBar mealScoreProgressBar) {
		this.mealScoreProgressBar = mealScoreProgressBar;
	}

}
