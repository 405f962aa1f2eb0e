// Stand-in for the native SIP/IMS engine libBeamMeTo (and the IMS network behind it), which
// can't be had here. The Robolectric shadows in this package replace the app's native methods and
// share this engine: it keeps the stack's configuration and identity, registers, and plays the
// other end of every session. Callbacks reach the app's private on* methods from the engine's
// own thread, as the native engine's threads would. What comes back is computed from what was
// sent and from the remote parties a run has put on the network (see Network); a run can make
// incoming events happen through Network.
package com.meldevo.standin.engine;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class ImsEngine {

    private static ImsEngine instance;

    /** Stack configuration: what the app set, plus what it loaded from its config. */
    final Map<String, String> config = new ConcurrentHashMap<String, String>();

    /** The Java objects the engine calls back, by service name ("client", "im", "chat", ...). */
    final Map<String, Object> peers = new ConcurrentHashMap<String, Object>();

    private final AtomicLong ids = new AtomicLong(1);

    /** How many steps were posted so far (awaitIdle waits for steps that steps post, too). */
    private final AtomicLong posted = new AtomicLong();

    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ims-engine");
        t.setDaemon(true);
        return t;
    });

    final Network network = new Network(this);

    private ImsEngine() {
        // The stack's own default: the new group chat service is on (the service's controller
        // registers on "groupchat" unchecked). A loaded config or the app may set it otherwise.
        config.put("RcsGroupChatNew", "1");
    }

    public static synchronized ImsEngine get() {
        if (instance == null) {
            instance = new ImsEngine();
        }
        return instance;
    }

    /** Drops the engine and its network (between tests). */
    public static synchronized void reset() {
        if (instance != null) {
            instance.thread.shutdownNow();
            instance = null;
        }
        // What the engine and its network kept goes with them (a new engine's ids start at 1 again):
        // calls and the allowed services, video shares, group chats, chats, sessions, transfers,
        // address book ids, uploaded statistics, the server's settings and the CA certificates.
        ShadowTelephonyServiceImpl.reset();
        ShadowVideoShareServiceImpl.reset();
        GroupChats.reset();
        Chat.reset();
        Sessions.reset();
        Transfers.reset();
        ShadowCabServiceImpl.reset();
        ShadowStatisticsServiceImpl.reset();
        ShadowTasXdmsImpl.reset();
        ShadowSecurityHelper.reset();
    }

    public static Network network() {
        return get().network;
    }

    /** A new id for a message, session, call or transfer, e.g. "msg-7". */
    String newId(String prefix) {
        return prefix + "-" + ids.getAndIncrement();
    }

    void attach(String name, Object peer) {
        if (peer != null) {
            peers.put(name, peer);
        }
    }

    void detach(String name, Object peer) {
        peers.remove(name, peer);
    }

    Object peer(String name) {
        return peers.get(name);
    }

    String getConfig(String name) {
        return name == null ? null : config.get(name);
    }

    void setConfig(String name, String value) {
        if (name == null) {
            return;
        }
        if (value == null) {
            config.remove(name);
        } else {
            config.put(name, value);
        }
    }

    /** Runs a step of the engine on its thread, after the steps posted before it. */
    void post(Runnable step) {
        posted.incrementAndGet();
        thread.execute(() -> {
            try {
                step.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /** Waits until every step posted so far has run, and the steps those posted. */
    public static void awaitIdle() {
        ImsEngine engine = get();
        try {
            long before;
            do {
                before = engine.posted.get();
                engine.thread.submit(() -> { }).get(10, TimeUnit.SECONDS);
            } while (engine.posted.get() != before);
        } catch (Exception e) {
            throw new IllegalStateException("engine did not settle", e);
        }
    }

    /**
     * Holds the engine's thread until the returned release runs (at most 10 s): the steps posted
     * meanwhile run after it, as the network answers a request only once it has gone out.
     */
    public static Runnable hold() {
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        get().post(() -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return release::countDown;
    }

    /** Posts a call of the peer's (private) method, e.g. callback("im", "onSmsOverIpSent", id, 1). */
    void callback(String peerName, String method, Object... args) {
        post(() -> {
            Object target = peer(peerName);
            if (target != null) {
                invoke(target, method, args);
            }
        });
    }

    /** Calls the method of that name whose parameters accept the arguments. */
    static Object invoke(Object target, String name, Object... args) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        Object receiver = target instanceof Class ? null : target;
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && accepts(m.getParameterTypes(), args)) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(receiver, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + " on " + target);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = box(types[i]);
            if (args[i] != null && !t.isInstance(args[i])) {
                return false;
            }
            if (args[i] == null && types[i].isPrimitive()) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> t) {
        if (!t.isPrimitive()) return t;
        if (t == int.class) return Integer.class;
        if (t == long.class) return Long.class;
        if (t == boolean.class) return Boolean.class;
        if (t == double.class) return Double.class;
        if (t == float.class) return Float.class;
        if (t == short.class) return Short.class;
        if (t == byte.class) return Byte.class;
        return Character.class;
    }

    /** Reads a field of an app object (its value objects have public fields). */
    static Object field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    static void setField(Object target, String name, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Creates an app object by name (value classes the engine hands back). */
    static Object create(String className) {
        try {
            Class<?> c = Class.forName(className, true, ImsEngine.class.getClassLoader());
            java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
