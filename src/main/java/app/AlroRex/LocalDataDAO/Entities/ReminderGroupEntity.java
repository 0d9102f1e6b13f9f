/*
 * Groups ReminderEntity items under a name together with a count and a float score. CompNumber
 * sorts groups from the highest score to the lowest.
 */
package app.AlroRex.LocalDataDAO.Entities;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * 提醒分组实体信息类
 */
public class ReminderGroupEntity {
    /**
     * Passes o2 before o1 to get descending order: for scores 3 and 5, compare(group3, group5) =
     * Float.compare(5, 3) = 1, so the group scoring 5 comes first.
     */
    public static class CompNumber implements Comparator<ReminderGroupEntity> {
        @Override
        public int compare(ReminderGroupEntity o1, ReminderGroupEntity o2) {
            return Float.compare(o2.bonues, o1.bonues);
        }
    }

    public String reminderGroupName = "";
    /**
     * Set on its own; nothing here keeps it equal to reminderItems.size().
     */
    public int itemsNumber;
    public float bonues;
    public ArrayList<ReminderEntity> reminderItems = new ArrayList<>();

    @Override
    public String toString() {
        return "DietFoodGroupEntity{" +
                "reminderGroupName='" + reminderGroupName + '\'' +
                ", itemsNumber=" + itemsNumber +
                ", bonues=" + bonues +
                ", reminderItems=" + reminderItems +
                '}';
    }
}
