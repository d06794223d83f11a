/*
 * Stand-in for an androidx wrapper class, which can't be had in this build: j is what it wraps.
 */
package D;

public final class i {
    public final Object j;

    public i(Object j) {
        this.j = j;
    }
}
