// Stands in for HoloEverywhere 1.6.0's preference.SharedPreferences (its served sources do not compile against Android SDK 35):
// the type holo Activity.getSharedPreferences returns; a view over the platform preferences.
package org.holoeverywhere.preference;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public interface SharedPreferences extends android.content.SharedPreferences {

    interface Editor extends android.content.SharedPreferences.Editor {
    }

    @Override
    Editor edit();

    static SharedPreferences wrap(android.content.SharedPreferences preferences) {
        return (SharedPreferences) Delegate.create(SharedPreferences.class, android.content.SharedPreferences.class, preferences);
    }

    /** Forwards every call to the platform object; edit() and the Editor's chained calls come back as holo types. */
    final class Delegate implements InvocationHandler {
        private final Class<?> platformType;
        private final Object target;

        private Delegate(Class<?> platformType, Object target) {
            this.platformType = platformType;
            this.target = target;
        }

        static Object create(Class<?> type, Class<?> platformType, Object target) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new Delegate(platformType, target));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Method platform = method.getDeclaringClass() == Object.class ? method
                    : platformType.getMethod(method.getName(), method.getParameterTypes());
            Object result;
            try {
                result = platform.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (result == target) {
                return proxy;
            }
            if (result instanceof android.content.SharedPreferences.Editor) {
                return create(Editor.class, android.content.SharedPreferences.Editor.class, result);
            }
            return result;
        }
    }
}
