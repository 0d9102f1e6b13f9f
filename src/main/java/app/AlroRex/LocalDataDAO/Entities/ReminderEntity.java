/*
 * Holds one reminder: its texts, type, linked ids, repeat rule, time, alarm sound, timeout,
 * vibration flag and UUID. Reminders order by time of day through
 * AlroRexConfiguration.sortableTimeFormat.
 */
package app.AlroRex.LocalDataDAO.Entities;

import android.net.Uri;

import app.AlroRex.Configuration.AlroRexConfiguration;

import java.util.Date;

/**
 * 提醒实体信息类
 */
public class ReminderEntity implements Comparable {
    public int reminderID;
    public String reminderContent = "";
    public String reminderSubContent = "";
    public String reminderType = "";
    /**
     * Defaults to -1 rather than 0, so an unassigned link can be told apart from an id of 0.
     */
    public long reminderEntityID = -1;
    public int reminderAlarmID;
    public RepeatType repeatType = RepeatType.NEVER; //默认值为不重复
    public Date reminderCalendar = new Date();
    public Uri alarmSound;
    public long alarmTimeout;
    public boolean vibrate;
    public String UUID = "";

    /**
     * Each constant carries a fixed int from getValue: NEVER 0, DAILY 1, WEEKLY 2.
     */
    public enum RepeatType {
        NEVER(0),
        DAILY(1),
        WEEKLY(2);

        private int value;

        RepeatType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };

    /**
     * Formats both reminderCalendar values with sortableTimeFormat and compares the text, so the
     * order is the string order of the formatted times. Any argument that is not a ReminderEntity
     * throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        if (!(another instanceof ReminderEntity)) {
            throw new ClassCastException();
        }

        ReminderEntity re = (ReminderEntity) another;
        return (AlroRexConfiguration.sortableTimeFormat.format(this.reminderCalendar).compareTo(
                AlroRexConfiguration.sortableTimeFormat.format(re.reminderCalendar)));
    }
}
