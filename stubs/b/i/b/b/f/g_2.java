// Stand-in for the Google Play services OnSuccessListener of a Task.
package b.i.b.b.f;

public interface g_2<T> {

    void onSuccess(T result);
}
