/*
 * Stages of setting a lock, declared in sequence: Start, StepFirst, StepSecond.
 */
package unnamed;

public enum SetLockStep {
    Start, StepFirst, StepSecond
}
