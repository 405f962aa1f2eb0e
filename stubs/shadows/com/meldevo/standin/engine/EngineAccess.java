// Part of the libBeamMeTo stand-in (see ImsEngine): lets the media stand-ins post callbacks on
// the engine thread.
package com.meldevo.standin.engine;

public final class EngineAccess {

    private EngineAccess() {
    }

    public static void post(Runnable step) {
        ImsEngine.get().post(step);
    }

    public static Object invoke(Object target, String method, Object... args) {
        return ImsEngine.invoke(target, method, args);
    }
}
