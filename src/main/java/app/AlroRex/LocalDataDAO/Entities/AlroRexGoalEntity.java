package app.AlroRex.LocalDataDAO.Entities;

/**
 * This is the Entity for the Goal Item of AlroRex
 *
 */
public class AlroRexGoalEntity {
    public enum Goal_Type {NONE, WEIGHT, EXERCISE_MOD_VIG_MINUTES_PER_WEEK, EXERCISE_STEPS_PER_DAY, EXERCISE_STEPS_PER_WEEK}

    public Goal_Type goalType = AlroRexGoalEntity.Goal_Type.NONE;

}
