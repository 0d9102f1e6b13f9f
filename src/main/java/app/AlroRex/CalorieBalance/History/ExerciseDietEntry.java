/*
 * Holds one day's diet calories, exercise calories and their difference, ordered by date and
 * passable between Android components as a Parcelable.
 */
package app.AlroRex.CalorieBalance.History;

import android.os.Parcel;
import android.os.Parcelable;

import app.AlroRex.Configuration.AlroRexConfiguration;

import java.util.Date;

public class ExerciseDietEntry implements Parcelable, Comparable
{
	public Float exerciseCals;
	public Float dietCals;
	public Float calsDiff;
	public Date recordedDay;			// Date of the entry
	
	public ExerciseDietEntry() { }
	
	@Override
	public int compareTo( Object o )
	{
		// Raw Comparable, so any other type throws ClassCastException. Entries compare by their
		// longDateFormat strings, so two entries on the same formatted day compare equal.
		if ( !( o instanceof ExerciseDietEntry ) )
		{
        	throw new ClassCastException();
		}
        
		final ExerciseDietEntry ede = ( ExerciseDietEntry ) o;
        return AlroRexConfiguration.longDateFormat.format( this.recordedDay ).compareTo( 
        		AlroRexConfiguration.longDateFormat.format( ede.recordedDay ) );
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel parcel, int i )
	{
		// All three Float fields must be non-null, since writeFloat unboxes them. The write order
		// must match the read order in the private constructor.
		parcel.writeFloat( exerciseCals );
		parcel.writeFloat( dietCals );
		parcel.writeFloat( calsDiff );
		parcel.writeValue( recordedDay );
	}
	
	public static final Parcelable.Creator< ExerciseDietEntry > CREATOR 
		= new Parcelable.Creator< ExerciseDietEntry >()
	{
	    @Override
		public ExerciseDietEntry createFromParcel( Parcel in )
	    {
	        return new ExerciseDietEntry( in );
	    }
	
	    @Override
		public ExerciseDietEntry[] newArray( int size )
	    {
	        return new ExerciseDietEntry[ size ];
	    }
	};
	
	private ExerciseDietEntry( Parcel in )
	{
		exerciseCals = in.readFloat();
		dietCals = in.readFloat();
		calsDiff = in.readFloat();
		// readValue returns Object, so the cast restores the Date written by writeValue.
		recordedDay = ( Date ) in.readValue( Date.class.getClassLoader() );
	}
}
