/*
 * A mutable pair; from() lets the compiler infer both type arguments.
 */
package au.edu.prilerix.shuttle.models;

public class Tuple<T1, T2> {
    public T1 left;
    public T2 right;

    public Tuple(T1 left, T2 right) {
        this.left = left;
        this.right = right;
    }

    public static <T1, T2> Tuple<T1, T2> from(T1 left, T2 right) {
        return new Tuple<T1, T2>(left, right);
    }
}
