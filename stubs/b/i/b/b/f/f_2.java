// Stand-in for the Google Play services OnFailureListener of a Task.
package b.i.b.b.f;

public interface f_2 {

    void b(Exception e);
}
