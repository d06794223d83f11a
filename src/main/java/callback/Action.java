/*
 * A no-argument callback, such as what a button of the call screen does.
 */
package callback;

public interface Action {
    void invoke();
}
