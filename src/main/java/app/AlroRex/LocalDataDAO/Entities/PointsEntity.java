/*
 * Pairs a point count with its measurement time; the empty constructor leaves them at 0 and null.
 */
package app.AlroRex.LocalDataDAO.Entities;

import java.util.Date;

public class PointsEntity {
    public int pointEntry;
    public Date measurementTime;
    //constructor
    public PointsEntity(){
    }

    @Override
    public String toString() {
        return "PointsEntity{" +
                "pointEntry=" + pointEntry +
                ", measurementTime=" + measurementTime +
                '}';
    }
}
