/*
 * Scans the class path entries of a package for class names, then loads each class and
 * instantiates the ones that are concrete subtypes of the requested type. classNames reads either
 * a directory or a jar and lists only classes directly in the package. getObjectsWithInterface
 * then filters and constructs them. Any failure drops only that class or entry, so the caller gets
 * a shorter or empty list rather than an exception.
 */
package com.bribeza;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the concrete classes of a package that extend or implement a type, and instantiates each
 * through its no-argument constructor.
 */
public final class ClassUtils {
    private ClassUtils() {
    }

    /**
     * Returns a new list in scan order. If the package cannot be found or has no matching classes,
     * the list is empty.
     */
    public static <T> List<T> getObjectsWithInterface(Context context, Class<T> type, String packageName) {
        List<T> objects = new ArrayList<>();
        ClassLoader loader = context.getClassLoader();
        for (String name : classNames(loader, packageName)) {
            try {
                // initialize is false, so loading a class runs no static initializer for classes
                // the filter then rejects.
                Class<?> cls = Class.forName(name, false, loader);
                if (type.isAssignableFrom(cls) && cls != type && !cls.isInterface()
                        && !Modifier.isAbstract(cls.getModifiers()) && !cls.isAnonymousClass()) {
                    // Needs a no-argument constructor. If there is none, or it throws, the
                    // ReflectiveOperationException skips the class.
                    objects.add(type.cast(cls.getDeclaredConstructor().newInstance()));
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // not instantiable: skipped
            }
        }
        return objects;
    }

    private static List<String> classNames(ClassLoader loader, String packageName) {
        List<String> names = new ArrayList<>();
        String path = packageName.replace('.', '/');
        try {
            Enumeration<URL> roots = loader.getResources(path);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    File[] files = new File(root.toURI()).listFiles();
                    if (files == null) continue;
                    for (File f : files) {
                        String n = f.getName();
                        // Strips the six-character ".class" suffix, so Foo.class becomes
                        // packageName.Foo. Subdirectories lack the suffix and are skipped.
                        if (n.endsWith(".class")) names.add(packageName + "." + n.substring(0, n.length() - 6));
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String n = e.nextElement().getName();
                        // Keeps only entries directly under the package. For path a/b, a/b/C.class
                        // passes, but a/b/c/D.class has a slash after the prefix and is dropped.
                        if (n.startsWith(path + "/") && n.endsWith(".class") && n.indexOf('/', path.length() + 1) < 0) {
                            names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // an unreadable class path entry contributes no names
        }
        return names;
    }
}
