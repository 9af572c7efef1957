/*
 * Keeps a free list of objects of one type and creates new ones through the subclass's newObject
 * only when the list has nothing to give. obtain pops from the list or creates an object, and
 * freed objects go back onto the list up to the max limit. Reusable objects are reset on every
 * obtain, and Disposable objects are disposed when freed or when the pool is cleared.
 */
package com.prinolor.util;

import com.prinolor.common.Reusable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public abstract class ARAPool<T>
{
    /**
     * Counts objects created by newObject over the pool's life; nothing here lowers it, not even
     * clear.
     */
    public int poolCount = 0;
    protected final Array<T> freeObjects;
    public final int max;

	public ARAPool(int initialCapacity, int max)
    {
		freeObjects = new Array<T>(false, initialCapacity);
		this.max = max;
        poolCount = freeObjects.size;
	}

	public ARAPool()
    {
		this(16, Integer.MAX_VALUE);
	}

    public ARAPool(int initialCapacity)
    {
        this(initialCapacity, Integer.MAX_VALUE);
    }

    public T obtain()
    {
        // Takes the most recently freed object; a null entry popped from the list is treated like
        // an empty list and leads to a new object.
        T instance = null;
        if (freeObjects.size > 0)
        {
            instance = freeObjects.pop();
        }

        if (instance == null)
        {
            ++poolCount;
            instance = newObject();
        }

        if (instance instanceof Reusable)
        {
            ((Reusable)instance).reuse();
        }
		return instance;
	}

	protected abstract T newObject();

	public void free(T object)
    {
		if (object == null)
        {
            return;
        }
		// Once the free list already holds max objects, further objects are not kept, though they
		// still reach the dispose step below.
		if (freeObjects.size < max)
        {
            freeObjects.add(object);
        }
        if (object instanceof Disposable)
        {
            ((Disposable)object).dispose();
        }
	}

	public void freeAll(Array<T> objects)
    {
		if (objects == null)
        {
            return;
        }
        for (T object : objects)
        {
            if (object == null)
            {
                continue;
            }
            if (freeObjects.size < max)
            {
                freeObjects.add(object);
            }
            if (object instanceof Disposable)
            {
                ((Disposable)object).dispose();
            }
        }
	}

	public void clear()
    {
        for (T object : freeObjects)
        {
            if (object instanceof Disposable)
            {
                ((Disposable)object).dispose();
            }
        }

        freeObjects.clear();
	}
}
