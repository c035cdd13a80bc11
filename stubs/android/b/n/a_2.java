package b.n;

import android.content.Context;

/**
 * Stand-in for an outside library's start hook (its obfuscated class b.n.a_2), which is not to be
 * had here. AppApplication calls k once the base context is attached; the stand-in has nothing to
 * start.
 */
public final class a_2 {

    private a_2() { }

    public static void k(Context context) {
    }
}
