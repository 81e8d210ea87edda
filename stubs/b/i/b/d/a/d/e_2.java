// Stand-in for Play Core's SplitInstallStateUpdatedListener.
package b.i.b.d.a.d;

public interface e_2 {

    void a(d_2 state);
}
