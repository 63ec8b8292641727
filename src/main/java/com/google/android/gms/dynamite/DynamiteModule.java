/*
 * A final class holding only static state: a per-thread slot, shared instances, and an int guarded
 * by a lock.
 */
package com.google.android.gms.dynamite;

import javax.annotation.concurrent.GuardedBy;

public final class DynamiteModule {
    private static final ThreadLocal g = new ThreadLocal();
    private static final b_2 h = new c();
    public static final a_2 a = new d();
    public static final a_2 b = new e();
    public static final a_2 c = new f();
    public static final a_2 d = new g();
    public static final a_2 e = new h();
    private static final a_2 i = new i();
    /**
     * Access requires holding the DynamiteModule class lock; the value starts at -1.
     */
    @GuardedBy("DynamiteModule.class") private static int f = -1;
}
