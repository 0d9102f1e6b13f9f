/*
 * Awards the points pending in preferences for one entry type. It stores them as a timestamped row
 * in the profile's database, resets the pending value and shows a toast. The message is returned,
 * or null when nothing was awarded.
 */
package app.AlroRex.Points;

import android.content.Context;
import android.widget.Toast;

import app.AlroRex.LocalDataDAO.Entities.PointsEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;

import java.util.Date;

public class PointsUpdatingManager {
	Context context;
	String addPointToast;
	public PointsUpdatingManager(Context _context){
		context = _context;
	}

	public String updatePoint(AlroRexPreference preference,
			String pointEntryName) {

		if (preference != null) {
			// The pending value is read before clearPointValue below resets it. A value of zero
			// still adds a database row but shows no toast.
			int point = preference.getPointValue(pointEntryName);
			AlroRexDBManager alroRexDBManager = new AlroRexDBManager(
					context);
			alroRexDBManager.open(preference.getProfileID());

			PointsEntity pointsEntity = new PointsEntity();
			pointsEntity.pointEntry = point;
			pointsEntity.measurementTime = new Date();

			// For example, 10 points under FirstReg gives the sign-up message, while 10 under
			// Glucose reads "for entering Glucose data".
			if (pointEntryName.equals("FirstReg")) {
				addPointToast = "You have got " + point
						+ " points for signing up AlroRex.  Congratulations!";
			} else {
				addPointToast = "You have got " + point
						+ " points for entering " + pointEntryName + " data.";
			}
			alroRexDBManager.insertPointsRecord(pointsEntity);

			preference.clearPointValue(pointEntryName);

			alroRexDBManager.close();
			
			if(point != 0){
				int duration = Toast.LENGTH_LONG;
				if (addPointToast != null) {
					Toast toast = Toast.makeText(context, addPointToast,
							duration);
					toast.show();
				}
				return addPointToast;
			}
		}

		// Also reached when preference is null, in which case nothing is recorded.
		return null;
	}
}
