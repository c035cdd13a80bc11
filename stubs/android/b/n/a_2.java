package b.n;

import android.content.Context;

/**
 * Stand-in for an outside library's start hook (its obfuscated class b.n.a_2), which is not to be
 * had here. AppApplication calls k once the base context is attached; the stand-in only records
 * that the hook ran.
 */
public final class a_2 {
    private static Context started;

    private a_2() { }

    public static void k(Context context) {
        started = context;
    }
}
