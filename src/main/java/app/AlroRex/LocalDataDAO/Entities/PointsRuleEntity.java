/*
 * Names a points rule and its value; only the name is set, to empty, so pointValue starts at 0.
 */
package app.AlroRex.LocalDataDAO.Entities;

public class PointsRuleEntity {
    public String pointRuleName;
    public int pointValue;
    public PointsRuleEntity(){
        pointRuleName = "";
    }

    @Override
    public String toString() {
        return "PointsRuleEntity{" +
                "pointRuleName='" + pointRuleName + '\'' +
                ", pointValue=" + pointValue +
                '}';
    }
}
