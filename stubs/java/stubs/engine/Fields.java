package stubs.engine;

import java.lang.reflect.Field;

/**
 * Reads and writes the SDK objects' fields by name, as native code does through JNI.
 */
final class Fields {
    private Fields() {
    }

    private static Field find(Object obj, String name) throws NoSuchFieldException {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object obj, String name) {
        try {
            return (T) find(obj, name).get(obj);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object obj, String name, Object value) {
        try {
            find(obj, name).set(obj, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
