// Stand-in for libBeamMeTo's XDMS client behind com.meldevo.oblafen.mmtel.TasXdmsImpl's native
// methods (see ImsEngine): the application server's simservs document of the local user, with
// its services, forwarding rules and call group lines.
package com.meldevo.standin.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.meldevo.oblafen.mmtel.TasXdmsImpl", isInAndroidSdk = false)
public class ShadowTasXdmsImpl {

    static final Map<String, Integer> services = new ConcurrentHashMap<String, Integer>();
    /** Forwarding rules: type to target. */
    static final Map<Integer, String> cdiv = new ConcurrentHashMap<Integer, String>();
    /** Call group lines: number to name. */
    static final Map<String, String> lines = new ConcurrentHashMap<String, String>();
    static volatile boolean fetched;

    @Resetter
    public static void reset() {
        services.clear();
        cdiv.clear();
        lines.clear();
        fetched = false;
    }

    @Implementation
    protected boolean nativeFetchDoc(String localUri) {
        fetched = localUri != null && ImsEngine.network().local.isRegistered();
        return fetched;
    }

    @Implementation
    protected int nativeGetService(String service) {
        if (!fetched) {
            return -1;
        }
        Integer v = services.get(service);
        return v == null ? 0 : v;
    }

    @Implementation
    protected void nativeSetService(String service, int activate) {
        services.put(service, activate);
    }

    @Implementation
    protected Object nativeGetCDIVRules() {
        try {
            Class<?> rc = Class.forName("oblafen.mmtel.TasCDIVRule", true, getClass().getClassLoader());
            Object rules = java.lang.reflect.Array.newInstance(rc, cdiv.size());
            int i = 0;
            for (Map.Entry<Integer, String> e : cdiv.entrySet()) {
                Object r = rc.getConstructor(int.class, String.class).newInstance(e.getKey(), e.getValue());
                java.lang.reflect.Array.set(rules, i++, r);
            }
            return rules;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Implementation
    protected void nativeAddCDIVRule(int type, String target) {
        cdiv.put(type, target == null ? "" : target);
    }

    @Implementation
    protected void nativeRemoveCDIVRule(int type, String target) {
        if (target == null) {
            cdiv.remove(type);
        } else {
            cdiv.values().removeIf(target::equals);
        }
    }

    @Implementation
    protected boolean nativeAddLineToCallGroup(String msnNumber, String name) {
        if (msnNumber == null) {
            return false;
        }
        lines.put(msnNumber, name == null ? msnNumber : name);
        return true;
    }

    @Implementation
    protected String[] nativeGetCallGroupLines() {
        return lines.keySet().toArray(new String[0]);
    }

    @Implementation
    protected String[] nativeGetCallGroupLabels() {
        List<String> labels = new ArrayList<String>();
        for (String n : lines.keySet()) {
            labels.add(lines.get(n));
        }
        return labels.toArray(new String[0]);
    }

    @Implementation
    protected boolean nativeRemoveLineFromCallGroup(String msnNumber) {
        return msnNumber != null && lines.remove(msnNumber) != null;
    }
}
