package com.zennorel.common.domain;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.zennorel.annotation.Allowed;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.springframework.data.annotation.Transient;

/**
 * A common super-class representing a collection of elements of some
 * given type. This class is useful for cases where a user
 * wants to use a superclass to a List as a statically typed
 * and compile-time verified data type for a collection of
 * elements.
 * Iteration follows the insertion order of the encapsulated elements.
 * Jackson writes instances as a plain Iterable, so JSON output is an array of the items only and
 * subclass fields are left out unless a custom serializer is registered.
 *
 * @param <T> The item class to be held in this collection.
 */
@JsonSerialize(as = Iterable.class)
public abstract class AbstractIterable<T> implements Iterable<T>, Serializable {

    private static final long serialVersionUID = 1L;

    @Allowed(value = "We mark this as not having a public getter since we do not want to expose it", types = Allowed.Type.NO_PUBLIC_GETTER)
    protected final List<T> items;

    /**
     * Excluded from Spring Data persistence. Java serialization still carries this value through
     * SerializationProxy.
     */
    @Allowed(value = "We mark this as not having a public getter since we do not want to expose it", types = Allowed.Type.NO_PUBLIC_GETTER)
    @Transient
    protected final Class<T> itemClass;

    @Allowed(value = "We mark this as not having a public getter since we do not want to expose it", types = Allowed.Type.NO_PUBLIC_GETTER)
    @Transient
    protected final Class<? extends AbstractIterable<T>> itemsClass;

    /**
     * This is the cursor used by hasNext() and next(). It is separate from iterator(). Being
     * transient, it can be null, and hasNext() and next() recreate it on demand.
     */
    @Allowed(value = "We mark this as not having a public getter since we do not want to expose it", types = Allowed.Type.NO_PUBLIC_GETTER)
    @Transient
    private transient Iterator<T> iterator;

    /**
     * Constructor that takes a varargs parameter as a start point.
     *
     * @param itemClass
     * @param itemsClass
     * @param items     The values in the underlying of this object.
     */
    protected AbstractIterable(Class<T> itemClass, Class<? extends AbstractIterable<T>> itemsClass, T... items) {
        this.itemClass = itemClass;
        this.itemsClass = itemsClass;
        // The items are copied into a new LinkedList, so changes the caller later makes to the
        // passed array do not show up here.
        this.items = Lists.newLinkedList(Arrays.asList(items));
    }

    /**
     * Constructor that takes a collection of items as a start point.
     *
     * @param itemClass
     * @param itemsClass
     * @param items     The values in the underlying of this object.
     */
    protected AbstractIterable(Class<T> itemClass, Class<? extends AbstractIterable<T>> itemsClass, List<T> items) {
        this.itemClass = itemClass;
        this.itemsClass = itemsClass;
        // The items are copied, so later changes to the caller's list do not alter this object.
        // The cursor stays null until first used.
        this.items = Lists.newLinkedList(items);
    }

    /**
     * Constructor used to initiate the one of the classes
     * internal values.
     *
     * @param itemClass
     * @param itemsClass
     */
    protected AbstractIterable(Class<T> itemClass, Class<? extends AbstractIterable<T>> itemsClass) {
        this.itemClass = itemClass;
        this.itemsClass = itemsClass;
        this.items = new LinkedList<T>();
        // Only this constructor creates the cursor eagerly. The others leave it null for hasNext()
        // and next() to create.
        this.iterator = this.items.iterator();
    }

    /**
     * Will add an item to the underlying structure and create a new
     * iterator associated with the underlying.
     *
     * @param item The item to add
     */
    protected void add(T item) {
        if (this.items != null) {
            this.items.add(item);
            // The cursor is rebuilt after every add. A LinkedList iterator made before the list
            // changed would throw ConcurrentModificationException, and rebuilding also moves
            // hasNext() and next() back to the first item.
            this.iterator = this.items.iterator();
        }
    }

    /**
     * Will add all items to the underlying structure and create a new
     * iterator associated with the underlying.
     *
     * @param items The item to add
     */
    private void addAll(T[] items) {
        for (T item : items) {
            this.items.add(item);
        }
        this.iterator = this.items.iterator();
    }

    /**
     * Will add all items to the underlying structure and create a new
     * iterator associated with the underlying.
     *
     * @param items The item to add
     */
    private void addAll(AbstractIterable<T> items) {
        this.items.addAll(items.items);
        this.iterator = this.items.iterator();
    }


    /**
     * Returns true if there are more items in this object.
     *
     * @return
     */
    protected boolean hasNext() {
        // The cursor is created lazily when a constructor left it null.
        if (this.iterator == null) {
            this.iterator = this.items.iterator();
        }
        return this.iterator.hasNext();
    }

    /**
     * Get the next item in this object.
     *
     * @return
     */
    protected T next() {
        if (this.iterator == null) {
            this.iterator = this.items.iterator();
        }
        return this.iterator.next();
    }


    /**
     * Removes all elements in this object.
     */
    protected void clear() {
        this.items.clear();
    }

    /**
     * Will return the number of elements in this object.
     *
     * @return The number of items in this object.
     */
    public int size() {
        return this.items.size();
    }

    /**
     * Will check if there is any data stored.
     *
     * @return true if there is no data in the objects underlying data structure.
     */
    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    /**
     * Will check if there is any data stored.
     *
     * @return true if there is data in the objects underlying data structure.
     */
    public boolean isNotEmpty() {
        return !this.items.isEmpty();
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString() {
        // The result has the form "SimpleName [a,b]", with items joined by list(",").
        return this.itemsClass.getSimpleName() + " [" + list(",") + "]";
    }

    /**
     * Provides conversion to a set.
     *
     * @return A set containing all items.
     */
    public Set<T> asSet() {
        // Duplicates and insertion order are lost. asList() and asIterable() return ordered copies
        // instead.
        return new HashSet<T>(this.items);
    }

    /**
     * Provides conversions to List.
     *
     * @return A list containing all items.
     */
    public List<T> asList() {
        return new ArrayList<T>(this.items);
    }

    /**
     * Provides conversion to a Stream.
     *
     * @return A stream containing all items.
     */
    public Stream<T> asStream() {
        // Streams over the internal list directly, not over a copy.
        return this.items.stream();
    }

    /**
     * Provides conversion to a List.
     *
     * @return A list containing all items.
     */
    public Iterable<T> asIterable() {
        return new ArrayList<>(this.items);
    }

    /**
     * Provides conversion to an Array.
     *
     * @return An array containing all items.
     */
    @SuppressWarnings("unchecked")
    public T[] asArray() {
        // The array is created with the runtime itemClass, so the unchecked T[] cast holds. Its
        // length equals size(), so toArray fills it instead of allocating a new one.
        return this.items.toArray((T[]) Array.newInstance(this.itemClass, this.items.size()));
    }

    /**
     * Convenience method to access a specified element.
     *
     * @return Will return the first element, if size is greater than 0.
     */
    public T getFirst() {
        // An empty collection throws IndexOutOfBoundsException instead of returning null.
        // getLast() does the same.
        if (size() > 0) {
            return this.items.get(0);
        }
        throw new IndexOutOfBoundsException(
                String.format("Number of test contracts that exists are %d", size()));
    }

    /**
     * Convenience method to access a specified element.
     *
     * @return Will return the last element, if size is greater than 0.
     */
    public T getLast() {
        if (size() > 0) {
            return this.items.get(this.items.size() - 1);
        }
        throw new IndexOutOfBoundsException(
                String.format("Number of test contracts that exists are %d", size()));
    }

    /**
     * Will provide the toString represntation of all
     * elements in this object.
     *
     * @return Array containing all underlying items toString.
     */
    public String[] asArrayOfStrings() {
        List<String> result = new ArrayList<String>(this.items.size());
        for (T item : this.items) {
            try {
                // toString is resolved through itemClass, so every item must be an instance of
                // itemClass. Any reflection failure is wrapped in a RuntimeException.
                Method stringifier = this.itemClass.getMethod("toString");
                stringifier.setAccessible(true);
                if (item != null) {
                    result.add((String) stringifier.invoke(item));
                } else {
                    // A null item keeps its position as a null entry, so the result always has
                    // size() entries in insertion order.
                    result.add(null);
                }
            } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
                    | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
        return result.toArray(new String[this.items.size()]);
    }


    /**
     * Will provide the toString representation of all
     * elements in this object.
     *
     * @return String containing all underlying items toString, separated
     * by comma.
     */
    public String asPropertyString() {
        return list(",");
    }

    /**
     * Will provide the toString representation of all
     * elements in this object.
     *
     * @return String containing all underlying items toString, separated
     * by colon.
     */
    public String asClassPathString() {
        return list(":");
    }

    /**
     * Utility method that will return all elements in this object in a new string.
     *
     * @param separator Use this to separator the elements, most common is comma.
     * @return
     */
    private String list(String separator) {
        // The separator goes only between entries. For ["x","y","z"] and ":" the result is
        // "x:y:z", a single item gives no separator, and an empty collection gives "". A null
        // entry appears as "null".
        String result = "";
        String[] itemsAsStrings = asArrayOfStrings();
        for (int i = 0; i < itemsAsStrings.length; i++) {
            result += ((i > 0) ? (separator + itemsAsStrings[i]) : itemsAsStrings[i]);
        }
        return result;
    }

    /**
     * Will flatten an array into a object of
     * the given Class parameter.
     *
     * @param items      A primitive array containing all items to put in a collection.
     * @param itemClass  The item class that is used to put elements in.
     * @param itemsClass Class type of the object in.
     * @param <T>
     * @param <S>
     * @return An object of class S containing object of class T items.
     */
    protected static <T, S extends AbstractIterable<T>> S valueOf(T[] items, Class<T> itemClass, Class<S> itemsClass) {
        // The result is built through the no-arg constructor of itemsClass. Items keep their
        // order, and nulls are added as well.
        S result = newInstance(itemsClass);
        for (T item : items) {
            result.add(item);
        }
        return result;
    }

    /**
     * Will flatten a iterable into a object of
     * the given Class parameter.
     *
     * @param items      A collection containing items to put in the returned object.
     * @param itemClass  The item class that is used to put elements in.
     * @param itemsClass Class type of the object in.
     * @param <T>
     * @param <S>
     * @return An object of class S containing object of class T items.
     */
    protected static <T, S extends AbstractIterable<T>> S valueOf(Iterable<T> items, Class<T> itemClass, Class<S> itemsClass) {
        S result = newInstance(itemsClass);
        for (T item : items) {
            result.add(item);
        }
        return result;
    }

    /**
     * Will flatten a stream into a object of
     * the given Class parameter.
     *
     * @param items      A stream containing items to put in the returned object.
     * @param itemClass  The item class that is used to put elements in.
     * @param itemsClass Class type of the object in.
     * @param <T>
     * @param <S>
     * @return An object of class S containing object of class T items.
     */
    protected static <T, S extends AbstractIterable<T>> S valueOf(Stream<T> items, Class<T> itemClass, Class<S> itemsClass) {
        S result = newInstance(itemsClass);
        items.forEach(item -> {
            result.add(item);
        });
        return result;
    }

    /**
     * Create a shallow copy clone from items to items.
     *
     * @param items
     * @param <S>
     * @return A shallow copy of the given items.
     */
    protected static <T, S extends AbstractIterable<T>> S valueOf(S items, Class<S> itemsClass) {
        // The copy is shallow: the new object holds the same element references as the source.
        S result = newInstance(itemsClass);
        shallowCopy(items, result);
        return result;
    }

    /**
     * Create a shallow copy clone from items to items, and removes the given
     * filter all from the given items and adds insert if not null.
     *
     * @param items
     * @param exclude
     * @param insert
     * @param <S>
     * @return A shallow copy of the given items.
     */
    protected static <T, S extends AbstractIterable<T>> S valueOf(S items, Class<S> itemsClass, T exclude,
                                                                  T insert) {
        // Every item equal to exclude is removed, then insert is appended at the end. For example,
        // [a,b,a] with exclude a and insert c gives [b,c]. A null exclude copies everything, and a
        // null insert appends nothing.
        return filterInsert(items, itemsClass, exclude, insert);
    }

    /**
     * Will filter exclude from items and insert (add to) items if not null.
     *
     * @param items
     * @param exclude
     * @param insert
     * @return A item without all instances of exclude and with and added insert.
     */
    private static <S extends AbstractIterable<T>, T> S filterInsert(S items, Class<S> itemsClass, T exclude,
                                                                     T insert) {
        S result = newInstance(itemsClass);
        shallowCopyFilter(items, result, exclude);
        if (insert != null) {
            result.add(insert);
        }
        return result;
    }

    /**
     * Create a shallow copy of the source items into destination.
     *
     * @param source
     * @param destination
     */
    private static <S extends AbstractIterable<T>, T> void shallowCopy(S source, S destination) {
        for (T item : source) {
            destination.add(item);
        }
    }

    /**
     * Create a shallow copy of the source items into destination,
     * leaving out items equal to exclude.
     *
     * @param source
     * @param destination
     * @param exclude
     */
    private static <S extends AbstractIterable<T>, T> void shallowCopyFilter(S source, S destination, T exclude) {

        // A null exclude means nothing is filtered out.
        if (exclude == null) {
            shallowCopy(source, destination);
        } else {
            for (T item : source) {
                if (!exclude.equals(item)) {
                    destination.add(item);
                }
            }
        }
    }

    /**
     * Will create a instance of an object using reflection of the given class.
     *
     * @param itemsClass The type of the object.
     * @return
     */
    @SuppressWarnings("unchecked")
    private static <T, S extends AbstractIterable<T>> S newInstance(Class<S> itemsClass) {
        try {
            Constructor<?> ctor = null;
            // The first declared constructor with zero parameters is used, whatever its
            // visibility. If there is none, the loop ends on the last constructor and
            // newInstance() fails with a wrapped exception. A subclass used here must therefore
            // declare a no-arg constructor.
            Constructor<?>[] ctors = itemsClass.getDeclaredConstructors();
            for (int i = 0; i < ctors.length; i++) {
                ctor = ctors[i];
                if (ctor.getGenericParameterTypes().length == 0)
                    break;
            }
            ctor.setAccessible(true);
            return itemsClass.cast(ctor.newInstance());
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Will check if this object is strictly empty in the
     * meaning that it is null, or size == 0, or every
     * element is null or reports itself as empty through its isEmpty method.
     *
     * @return True if either of the criteria are fulfilled.
     */
    public boolean isStrictEmpty() {
        boolean result = false;
        if (this.items == null) {
            result = true;
        } else if (this.items.size() == 0) {
            result = true;
        } else if (containsEmptyElementsOnly(this.items)) {
            result = true;
        }
        return result;
    }

    /**
     * Will check if the given item is within this object.
     *
     * @param other
     * @return true if argument item is within this object.
     */
    public boolean contains(T other) {
        // Passing null always returns false, even when a null item is stored.
        for (T item : this.items) {
            if (other != null && other.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /*
     * Will check if the given collection are within this object.
     * @param others to check.
     * @return true if all given other collection item are within this object.
     */
    public boolean contains(AbstractIterable<T> others) {
        // If others is empty, the result is true. Each element is checked on its own, so
        // duplicates in others are not counted.
        for (T t : others) {
            if (!contains(t)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Will get the item in this object that equals the given item.
     *
     * @param item An item to search for.
     * @return The matching item, or null if none matches.
     */
    public T get(T item) {
        // item must not be null. The stored instance is returned, and it may be a different object
        // that merely equals item.
        for (T t : items) {
            if (item.equals(t)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Very simple hashCode implementation summing the items'
     * hashcodes, so that it ignores their order as equals does.
     *
     * @return The hashcode for this class.
     */
    @Override
    public int hashCode() {
        return this.items.stream().mapToInt(Objects::hashCode).sum();
    }

    /**
     * Will return true if each element in another AbstractIterable
     * object are in this object.
     *
     * @param other
     * @return
     */
    @Override
    public boolean equals(Object other) {
        // Equal means the same runtime class and the same items, each as many times, null
        // included. Order is ignored.
        if (other != null && this.getClass().equals(other.getClass())) {
            if (this == other) {
                return true;
            } else {
                @SuppressWarnings("unchecked") AbstractIterable<T> others = (AbstractIterable<T>) other;
                if (this.size() != others.size()) {
                    return false;
                }
                List<T> rest = new ArrayList<>(this.items);
                boolean result = true;
                for (T t : others) {
                    result = result && rest.remove(t);
                }
                return result;
            }
        } else {
            return false;
        }
    }

    /**
     * Will check each of the objects items is empty
     * using the objects isEmpty.
     *
     * @param items to check.
     * @return true if all items are stated to be empty using
     * the tests elements isEmpty.
     */
    private boolean containsEmptyElementsOnly(List<T> items) {
        boolean isEmpty = false;
        for (T item : items) {
            try {
                // The method is looked up through itemClass for each element. The result must be a
                // Boolean.
                Method emptyChecker = this.itemClass.getMethod("isEmpty");
                isEmpty = item == null || (Boolean) emptyChecker.invoke(item);
            } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
                    | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
            if (!isEmpty) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the Class type of the items in this object.
     */
    public Class<T> getItemClass() {
        return this.itemClass;
    }

    /**
     * @return the this objects class type
     */
    public Class<?> getIterableClass() {
        return this.itemsClass;
    }

    @Override
    public Iterator<T> iterator() {
        // Each call returns a fresh iterator over the live list that does not touch the hasNext()
        // and next() cursor. Guava's wrapper makes remove() throw UnsupportedOperationException.
        return Iterators.unmodifiableIterator(items.iterator());
    }

    /**
     * Get the item in the given position.
     *
     * @param index
     * @return
     */
    public T get(int index) {
        // Outside 0 to size()-1, this throws IndexOutOfBoundsException. On a LinkedList, the walk
        // starts from whichever end is nearer.
        return this.items.get(index);
    }

    /**
     * Java serialization writes this proxy instead of the instance, so only the items and the two
     * classes are stored. Any other subclass fields are not.
     */
    private static final class SerializationProxy<T> implements Serializable {

        private static final long serialVersionUID = 1L;

        List<T> items;
        Class<T> itemClass;
        Class<? extends AbstractIterable<T>> itemsClass;

        private SerializationProxy(List<T> items, Class<T> itemClass, Class<? extends AbstractIterable<T>> itemsClass) {
            this.items = Objects.requireNonNull(items, "Items");
            this.itemClass = Objects.requireNonNull(itemClass, "ItemClass");
            this.itemsClass = Objects.requireNonNull(itemsClass, "ItemClass");
        }

        private Object readResolve() {
            // The Iterable overload of valueOf rebuilds the collection, which requires itemsClass
            // to have a no-arg constructor.
            return AbstractIterable.valueOf(this.items, this.itemClass, this.itemsClass);
        }
    }

    protected Object writeReplace() {
        // The proxy gets the same list reference, not a copy. A null list or class fails here when
        // the object is written. Protected, so that serialization finds it on every subclass.
        return new SerializationProxy<T>(this.items, this.itemClass, this.itemsClass);
    }
}
