package com.calmerix.testing;

import android.content.Context;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.os.Binder;
import android.os.Process;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's media session service (Robolectric has none): a session's controller hands its
 * transport controls (play, pause, stop, next, previous, seekTo) to the session's callback, as the
 * system does. Everything else a session tells the system is accepted and dropped.
 */
final class SessionService {

    private static final List<String> TRANSPORT = Arrays.asList("play", "pause", "stop", "next", "previous", "seekTo");

    private SessionService() {
    }

    interface Answer {
        Object answer(Method method, Object[] args) throws Exception;
    }

    static void install(Context context) {
        ReflectionHelpers.setField(context.getSystemService(Context.MEDIA_SESSION_SERVICE), "mService", proxy(ISessionManager.class,
                (m, a) -> m.getName().equals("createSession") ? session((ISessionCallback) a[1]) : null));
    }

    private static ISession session(ISessionCallback callback) {
        ISessionController controller = proxy(ISessionController.class, (m, a) -> {
            if (TRANSPORT.contains(m.getName())) {
                // onPlay(package, pid, uid), onSeekTo(package, pid, uid, position), ...
                Object[] args = new Object[a.length + 2];
                args[0] = a[0];
                args[1] = Process.myPid();
                args[2] = Process.myUid();
                System.arraycopy(a, 1, args, 3, a.length - 1);
                String name = "on" + Character.toUpperCase(m.getName().charAt(0)) + m.getName().substring(1);
                for (Method on : ISessionCallback.class.getMethods()) {
                    if (on.getName().equals(name)) {
                        on.invoke(callback, args);
                    }
                }
            }
            return null;
        });
        return proxy(ISession.class, (m, a) -> m.getName().equals("getController") ? controller : null);
    }

    /** An interface answering with answer, or the return type's default value; asBinder gives a Binder. */
    private static <T> T proxy(Class<T> type, Answer answer) {
        Binder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, m, a) -> {
            switch (m.getName()) {
                case "asBinder":
                    return binder;
                case "hashCode":
                    return System.identityHashCode(self);
                case "equals":
                    return self == a[0];
                case "toString":
                    return type.getSimpleName();
                default:
                    Object value = answer.answer(m, a);
                    return value != null || !m.getReturnType().isPrimitive() || m.getReturnType() == void.class ? value
                            : Array.get(Array.newInstance(m.getReturnType(), 1), 0);
            }
        }));
    }
}
