/*
 * Callback notified once for each detected step.
 */
package app.AlroRex.Exercise.AlroRexPedometer;

public interface StepListener {
    public void onStep();
}
