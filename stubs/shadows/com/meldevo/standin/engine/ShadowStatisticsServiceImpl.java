// Stand-in for libBeamMeTo's statistics upload behind
// com.meldevo.oblafen.statistics.StatisticsServiceImpl's native methods (see ImsEngine): the
// network keeps what was uploaded while registered.
package com.meldevo.standin.engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.meldevo.oblafen.statistics.StatisticsServiceImpl", isInAndroidSdk = false)
public class ShadowStatisticsServiceImpl {

    static final List<String> uploaded = new CopyOnWriteArrayList<String>();

    @RealObject
    Object real;

    @Resetter
    public static void reset() {
        uploaded.clear();
    }

    @Implementation
    protected static void initIDs() {
    }

    @Implementation
    protected void create(Object clientImpl) {
        ImsEngine.get().attach("statistics", real);
    }

    @Implementation
    protected void free() {
        ImsEngine.get().detach("statistics", real);
    }

    @Implementation
    protected boolean nativeUploadStatsString(String stats) {
        if (stats == null || !ImsEngine.network().local.isRegistered()) {
            return false;
        }
        uploaded.add(stats);
        return true;
    }
}
