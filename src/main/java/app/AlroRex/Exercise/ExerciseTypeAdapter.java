/*
 * Loads the exercise types from the XML manager and runs them through
 * convertExerciseTypesToExternalizedStrins before any row is built. Each type is shown as a row
 * with its name and short description. Rows at positions 0, 1 and 2 get the light, medium and high
 * intensity colours. Each row gets a minimum height, so together the rows fill 90% of the screen
 * height left after the action bar, the status bar and a 40dp margin.
 */
package app.AlroRex.Exercise;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ExerciseTypeEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.ExerciseTypeEntitiesXMLManager;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class ExerciseTypeAdapter extends BaseAdapter {

	private Activity mContext;
	private LayoutInflater inflater;
	private ExerciseTypeEntitiesXMLManager exerciseTypeXMLManager;
	/**
	 * Share of the usable height that all rows together should cover.
	 */
	private float heightRatio = 0.9f;
	/**
	 * Usable screen height in pixels, computed once in the constructor.
	 */
	int height;
	public  ArrayList<ExerciseTypeEntity> exerciseTypes;
	private ArrayList<ExerciseTypeEntity> allExercisesTypeEntity = new ArrayList<ExerciseTypeEntity>();
	private int size;

	private int actionBarSize;
	private int topBarSize;

	/**
	 * Constructor of ExerciseTypeAdapter
	 * */
	public ExerciseTypeAdapter(final Activity _mContext) {

		mContext = _mContext;

		inflater = LayoutInflater.from(mContext);

		exerciseTypeXMLManager = new ExerciseTypeEntitiesXMLManager(_mContext);
		exerciseTypes = exerciseTypeXMLManager.obtainExerciseTypeEntities();

		AlroRexConfiguration.convertExerciseTypesToExternalizedStrins(mContext, exerciseTypes);

		// The row count is fixed at construction.
		this.size = exerciseTypes.size();

		actionBarSize = getActionBarHeight();
		topBarSize = getStatusBarHeight(mContext);

		DisplayMetrics metrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
		// Subtracts 4 × 10dp, the action bar and the status bar. At 3× density on a 1920 px screen
		// with a 168 px action bar and 72 px status bar: 1920 − 120 − 240 = 1560.
		height = (int) (metrics.heightPixels - 4 * px) - (actionBarSize + topBarSize);

	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return exerciseTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int location, View view, ViewGroup parent) {

		ExerciseTypeEntity exerciseTypeEntity = (ExerciseTypeEntity) getItem(location);

		final View contentView = inflater.inflate(R.layout.gg_exercise_type_listitem, null);

		TextView exerciseType = (TextView) contentView.findViewById(R.id.exerciseType);
		exerciseType.setText(exerciseTypeEntity.exerciseType);

		// Colours depend only on position, so they follow the order the XML manager returns. Rows
		// past the third keep the layout's colour.
		if (location == 0) {
			exerciseType.setTextColor(mContext.getResources().getColor(R.color.lightExerciseColor));
		}
		if (location == 1) {
			exerciseType.setTextColor(mContext.getResources().getColor(R.color.mediumExerciseColor));
		}

		if (location == 2) {
			exerciseType.setTextColor(mContext.getResources().getColor(R.color.highExerciseColor));
		}

		TextView exerciseTypeShortDescription = (TextView) contentView.findViewById(R.id.exerciseTypeShortDescription);
		exerciseTypeShortDescription.setText(exerciseTypeEntity.shortDescription);

		// Splits 90% of the usable height evenly. With 1560 px and three types this is 1560 × 0.9
		// / 3 = 468 px per row.
		contentView.setMinimumHeight((int) (height * heightRatio / exerciseTypes.size()));

		return contentView;
	}

	/**
	 * get action bar height
	 * */
	private int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		// Returns 0 when the theme does not define actionBarSize.
		if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}

	/**
	 * get status bar height
	 * */
	private static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		// Looks up the platform's status_bar_height dimension and falls back to 0 when it is not
		// found.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
	}

}
