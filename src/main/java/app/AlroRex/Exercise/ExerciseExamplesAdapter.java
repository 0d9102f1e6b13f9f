/*
 * Shows the example strings of one ExerciseTypeEntity as plain, non-selectable text rows, one per
 * string.
 */
package app.AlroRex.Exercise;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.AlroRex.LocalDataDAO.Entities.ExerciseTypeEntity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class ExerciseExamplesAdapter extends BaseAdapter {

	  private LayoutInflater inflater;
	  ArrayList<String> allExercisesExamples = new ArrayList<String>();
	  
	  int size;
	  
	  Activity mContext;
	  
	  public ExerciseExamplesAdapter(final Activity _mContext, ExerciseTypeEntity exerciseTypeEntity){
		  this.mContext = _mContext;
		  inflater = LayoutInflater.from(mContext);
		  
		  // Points at the entity's own list, replacing the empty list created in the field
		  // initializer.
		  this.allExercisesExamples = exerciseTypeEntity.examples;
		  
		  // The count is fixed here, so the entity's list should not change while this adapter is
		  // in use.
		  size = this.allExercisesExamples.size();
	  }
	  
	  
	  @Override
	  public int getCount() {
	    return size;
	  }

	  @Override
	  public boolean areAllItemsEnabled() {
	    return false;
	  }

	  @Override
	  public boolean isEnabled(int position) {
	    return false;
	  }

	  @Override
	  public Object getItem(int position) {
	    // Returns the position itself, not the example text. Callers wanting the string must read
	    // allExercisesExamples.
	    return position;
	  }

	  @Override
	  public long getItemId(int position) {
	    return position;
	  }

	  public View getView(int location, View view, ViewGroup parent) {

		    final View contentView = inflater.inflate(R.layout.gg_exercise_example_listitem, null);
		    
		    TextView exerciseTypeExample = (TextView) contentView.findViewById(R.id.exerciseTypeExample);
		    
		    // The row position indexes the examples list directly.
		    String example = allExercisesExamples.get(location);
		    exerciseTypeExample.setText(example);
			    
		    return contentView;
		  }
	  
}
