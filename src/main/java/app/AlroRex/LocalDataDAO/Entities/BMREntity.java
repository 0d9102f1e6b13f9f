/*
 * Holds the four float coefficients of a BMR calculation with no logic besides toString; all start
 * at 0 until a caller assigns them.
 */
package app.AlroRex.LocalDataDAO.Entities;

/**
 * Parameters of the BMR calculation for a user
 */
public class BMREntity {

public float interceptor;
public float weightParameter;
public float heightParameter;
public float ageParameter;

public String toString(){

    return "BMREntity{" +
            "interceptor=" + interceptor +
            ", weightParameter=" + weightParameter +
            ", heightParameter=" + heightParameter +
            ", ageParameter=" + ageParameter +
            '}';
}
}
