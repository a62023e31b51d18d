// Stand-in for SnappyDB's com.snappydb.DB (the real library needs Android-device native code): a JVM
// key-value store with the members the app calls. One file per key in the store's folder, the file name
// being the key's UTF-8 bytes in URL-safe Base64. Values are kept by Java serialization; a value that
// is not serializable (e.g. FileAdapterCore's ResDescriptorPojo, which the real library stores through
// Kryo) is kept as Gson JSON and rebuilt for the class asked for. Every store instance on the same
// folder shares one lock, so a second open of a name sees the same data.
package com.snappydb;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DB {

    private static final Map<String, Object> LOCKS = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();
    private static final String TEMP_SUFFIX = ".tmp";

    private final File dir;
    private final Object lock;
    private boolean open;

    /** A value that Java serialization refused, kept as JSON. */
    private static final class JsonValue implements Serializable {
        final String json;

        JsonValue(String json) {
            this.json = json;
        }
    }

    DB(File dir) throws SnappydbException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SnappydbException("Cannot create " + dir);
        }
        this.dir = dir;
        this.lock = LOCKS.computeIfAbsent(dir.getAbsolutePath(), path -> new Object());
        this.open = true;
    }

    /** Stores any value: a String, a Serializable, an array, or a plain object (as JSON). */
    public void put(String key, Object value) throws SnappydbException {
        byte[] bytes = serialize(value);
        synchronized (lock) {
            checkOpen();
            File target = fileOf(key);
            File temp = new File(dir, target.getName() + TEMP_SUFFIX);
            try {
                Files.write(temp.toPath(), bytes);
                Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                throw new SnappydbException("Cannot write key " + key, e);
            }
        }
    }

    /** The String stored under the key; throws if the key is absent or holds another type. */
    public String get(String key) throws SnappydbException {
        Object value = read(key);
        if (!(value instanceof String)) {
            throw new SnappydbException("Not a String under key " + key);
        }
        return (String) value;
    }

    public <T> T getObject(String key, Class<T> className) throws SnappydbException {
        Object value = read(key);
        try {
            if (value instanceof JsonValue) {
                return GSON.fromJson(((JsonValue) value).json, className);
            }
            return className.cast(value);
        } catch (RuntimeException e) {
            throw new SnappydbException("Cannot read key " + key + " as " + className.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T[] getArray(String key, Class<T> className) throws SnappydbException {
        Object value = read(key);
        Class<T[]> arrayClass = (Class<T[]>) Array.newInstance(className, 0).getClass();
        try {
            if (value instanceof JsonValue) {
                return GSON.fromJson(((JsonValue) value).json, arrayClass);
            }
            Object[] array = (Object[]) value;
            T[] result = (T[]) Array.newInstance(className, array.length);
            System.arraycopy(array, 0, result, 0, array.length);
            return result;
        } catch (RuntimeException e) {
            throw new SnappydbException("Cannot read key " + key + " as " + arrayClass.getName(), e);
        }
    }

    public boolean exists(String key) throws SnappydbException {
        synchronized (lock) {
            checkOpen();
            return fileOf(key).isFile();
        }
    }

    /** The keys starting with the prefix, sorted. */
    public String[] findKeys(String prefix) throws SnappydbException {
        synchronized (lock) {
            checkOpen();
            List<String> keys = new ArrayList<>();
            String[] names = dir.list();
            if (names != null) {
                for (String name : names) {
                    if (name.endsWith(TEMP_SUFFIX)) {
                        continue;
                    }
                    String key = new String(Base64.getUrlDecoder().decode(name), StandardCharsets.UTF_8);
                    if (key.startsWith(prefix)) {
                        keys.add(key);
                    }
                }
            }
            Collections.sort(keys);
            return keys.toArray(new String[0]);
        }
    }

    public void del(String key) throws SnappydbException {
        synchronized (lock) {
            checkOpen();
            File file = fileOf(key);
            if (file.exists() && !file.delete()) {
                throw new SnappydbException("Cannot delete key " + key);
            }
        }
    }

    public void close() throws SnappydbException {
        synchronized (lock) {
            open = false;
        }
    }

    private Object read(String key) throws SnappydbException {
        byte[] bytes;
        synchronized (lock) {
            checkOpen();
            File file = fileOf(key);
            if (!file.isFile()) {
                throw new SnappydbException("Key not found: " + key);
            }
            try {
                bytes = Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                throw new SnappydbException("Cannot read key " + key, e);
            }
        }
        // Classes resolve through this class's loader (under Robolectric, the sandbox's).
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                try {
                    return Class.forName(desc.getName(), false, DB.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc);
                }
            }
        }) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new SnappydbException("Cannot read key " + key, e);
        }
    }

    private static byte[] serialize(Object value) throws SnappydbException {
        try {
            try {
                return javaBytes(value);
            } catch (NotSerializableException e) {
                return javaBytes(new JsonValue(GSON.toJson(value)));
            }
        } catch (IOException e) {
            throw new SnappydbException("Cannot serialize " + value, e);
        }
    }

    private static byte[] javaBytes(Object value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        return bytes.toByteArray();
    }

    private File fileOf(String key) {
        String name = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(key.getBytes(StandardCharsets.UTF_8));
        return new File(dir, name);
    }

    private void checkOpen() throws SnappydbException {
        if (!open) {
            throw new SnappydbException("Database is closed");
        }
    }
}
