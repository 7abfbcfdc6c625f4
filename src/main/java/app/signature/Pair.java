/*
 * A mutable holder for two values that compares by value. equals accepts another Pair whose two
 * parts are each equal, and hashCode combines the parts with null counted as 0.
 */
package app.signature;

public class Pair<T1, T2> {
    public T1 first;
    public T2 second;

    public Pair(T1 value1, T2 value2) {
        this.first = value1;
        this.second = value2;
    }

    @Override
    public boolean equals(Object right) {
        boolean z = false;
        if (right != null) {
            try {
                // The cast is unchecked for the type parameters, and a non-Pair argument throws
                // ClassCastException, which becomes false.
                Pair<T1, T2> r = (Pair) right;
                if (this.first.equals(r.first) && this.second.equals(r.second)) {
                    z = true;
                }
                return z;
            } catch (ClassCastException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int h = (first == null) ? 0 : first.hashCode();
        // For example, a first part hashing to 2 and a second part hashing to 5 give 31*2+5 = 67.
        return 31 * h + ((second == null) ? 0 : second.hashCode());
    }
}
