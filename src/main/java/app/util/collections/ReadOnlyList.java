package app.util.collections;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * A read only form of a {@link List}.
 */
public final class ReadOnlyList<E> implements List<E>, RandomAccess {

    /**
     * Always an unmodifiable view, so every mutator below throws UnsupportedOperationException
     * instead of changing anything.
     */
    private final List<E> delegate;


    /**
     * Collections.unmodifiableList wraps rather than copies, so later changes to the given list
     * stay visible through this one.
     */
    private ReadOnlyList(List<E> list) {
        this.delegate = Collections.unmodifiableList(list);
    }


    /**
     * Wraps an existing list to be read only.
     * @param list The list to wrap.
     * @return A new read only list.
     */
    public static <E> ReadOnlyList<E> wrap(List<E> list) {
        // The result is a read-only view; the caller can still change the list through its own
        // reference.
        return new ReadOnlyList<E>(list);
    }


    /**
     * Creates a new list from given elements.
     * @param elements The elements to add.
     * @return A read only list of the provided elements.
     */
    public static <E> ReadOnlyList<E> of(E... elements) {
        // Arrays.asList is backed by the varargs array, so writes to a passed-in array show up
        // here.
        return new ReadOnlyList<E>(Arrays.asList(elements));
    }


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void add(int location, E object) {
		// Every add, remove, clear, set and retain call lands on the unmodifiable delegate and
		// throws.
		delegate.add(location, object);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean add(E object) {
		return delegate.add(object);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean addAll(Collection<? extends E> collection) {
		return delegate.addAll(collection);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean addAll(int location, Collection<? extends E> collection) {
		return delegate.addAll(location, collection);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clear() {
		delegate.clear();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean contains(Object object) {
		return delegate.contains(object);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean containsAll(Collection<?> collection) {
		return delegate.containsAll(collection);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object o) {
		// Delegating keeps the List contract: equal to any List with the same elements in order,
		// whatever its class.
		return delegate.equals(o);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public E get(int location) {
		return delegate.get(location);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return delegate.hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int indexOf(Object object) {
		return delegate.indexOf(object);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEmpty() {
		return delegate.isEmpty();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Iterator<E> iterator() {
		// Iterators and sub-lists come from the unmodifiable delegate, so they are read-only too.
		return delegate.iterator();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int lastIndexOf(Object object) {
		return delegate.lastIndexOf(object);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ListIterator<E> listIterator() {
		return delegate.listIterator();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ListIterator<E> listIterator(int location) {
		return delegate.listIterator(location);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public E remove(int location) {
		return delegate.remove(location);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean remove(Object object) {
		return delegate.remove(object);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean removeAll(Collection<?> collection) {
		return delegate.removeAll(collection);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean retainAll(Collection<?> collection) {
		return delegate.retainAll(collection);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public E set(int location, E object) {
		return delegate.set(location, object);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int size() {
		return delegate.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<E> subList(int start, int end) {
		return delegate.subList(start, end);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[] toArray() {
		return delegate.toArray();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("SuspiciousToArrayCall")
	public <T> T[] toArray(T[] array) {
		return delegate.toArray(array);
	}

}
