// Stand-in for the Google Play services OnCompleteListener of a Task.
package b.i.b.b.f;

public interface e_2<T> {

    void a(k<T> task);
}
