/*
 * Builds one comparator per key, chains them, and sorts the list with Collections.sort. Each
 * comparison uses valueOf to read the key from both elements by reflection, trying the methods
 * findMethod locates and then fields. compareValues then orders the two values by type: texts
 * through a Collator, numbers as doubles, same-class Comparables by compareTo, and everything else
 * by its text.
 */
package com.android.foundation.sorting;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list in place by one or more keys. A key names a no-argument method of the elements
 * ("fnStartDateTime", "isDiffrentHomeSite"), else its getter ("title" -> getTitle()/isTitle()),
 * else a field, searched through the superclasses. A leading "-" sorts that key descending. Texts
 * compare ignoring case, other values by their natural order; nulls come last (first when
 * descending). Later keys break ties of earlier ones.
 */
public final class FNListSort {

    private FNListSort() {
    }

    public static void sort(List<?> list, String... keys) {
        // Null lists, one-element lists and an empty key list are left unchanged.
        if (list == null || list.size() < 2 || keys == null || keys.length == 0) {
            return;
        }
        Comparator<Object> comparator = null;
        for (String key : keys) {
            Comparator<Object> keyComparator = keyComparator(key);
            // thenComparing consults the next key only when the earlier keys return 0. For
            // example, keys ("title", "-id") order equal titles by id from high to low.
            comparator = comparator == null ? keyComparator : comparator.thenComparing(keyComparator);
        }
        @SuppressWarnings("unchecked")
        List<Object> objects = (List<Object>) list;
        Collections.sort(objects, comparator);
    }

    private static Comparator<Object> keyComparator(String key) {
        boolean descending = key.startsWith("-");
        String name = descending ? key.substring(1) : key;
        // Each key gets a new Collator for the default locale. SECONDARY strength ignores case but
        // not accents, so "apple" equals "Apple" while "resume" and "résumé" differ.
        Collator collator = Collator.getInstance();
        collator.setStrength(Collator.SECONDARY);
        // Values are read again in every comparison, so n elements cost about n log n reflective
        // reads per key. A key that cannot be read throws from inside the sort.
        Comparator<Object> comparator = (first, second) -> compareValues(valueOf(first, name), valueOf(second, name), collator);
        // Reversing the whole comparator also reverses the null rule of compareValues.
        return descending ? comparator.reversed() : comparator;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object first, Object second, Collator collator) {
        if (first == null || second == null) {
            // A null orders after any value: compare(null, "a") gives 1, and two nulls give 0.
            return first == second ? 0 : (first == null ? 1 : -1);
        }
        if (first instanceof CharSequence && second instanceof CharSequence) {
            return collator.compare(first.toString(), second.toString());
        }
        if (first instanceof Number && second instanceof Number) {
            // Numbers of different classes compare by value, so Integer 3 sorts before Long 5.
            return Double.compare(((Number) first).doubleValue(), ((Number) second).doubleValue());
        }
        // Used only when second is of first's class or a subclass, as with two Dates. Unrelated
        // types fall through to a text comparison.
        if (first instanceof Comparable && first.getClass().isInstance(second)) {
            return ((Comparable) first).compareTo(second);
        }
        return collator.compare(first.toString(), second.toString());
    }

    private static Object valueOf(Object object, String name) {
        if (object == null) {
            return null;
        }
        Class<?> type = object.getClass();
        // The name must not be empty: a key of just "-" makes charAt(0) throw
        // StringIndexOutOfBoundsException.
        String capitalized = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        // For "title" the order is title(), getTitle(), then isTitle(). The first non-void,
        // no-argument method found wins, even a private one.
        for (String methodName : new String[]{name, "get" + capitalized, "is" + capitalized}) {
            Method method = findMethod(type, methodName);
            if (method != null) {
                try {
                    method.setAccessible(true);
                    return method.invoke(object);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Cannot read sort key " + name + " of " + type.getName(), e);
                }
            }
        }
        // Fields are used only when no method matched, searching from the element's class up to
        // Object.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Cannot read sort key " + name + " of " + type.getName(), e);
            }
        }
        throw new IllegalArgumentException("No sort key " + name + " on " + type.getName());
    }

    private static Method findMethod(Class<?> type, String name) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Method method = current.getDeclaredMethod(name);
                // A void method of that name does not count; the search goes on to the superclass
                // for a non-void one.
                if (method.getReturnType() != void.class) {
                    return method;
                }
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
