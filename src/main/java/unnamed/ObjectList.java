/*
 * Keeps objects in order in a circular array: head is the first element, tail the next free slot,
 * and logical index i sits at (head + i) modulo capacity. Adding at the end or removing at either
 * end moves only head or tail, while middle edits shift neighbours through get and set. When full,
 * grow doubles the array and unwraps it to start at slot 0. Lookups compare by identity.
 */
package unnamed;

public final class ObjectList {
    
    private Object[] elements = null;
    private int head = 0;
    private int tail = 0;
    public int size = 0;

    public ObjectList()
    {
        this(10);
    }		// new ObjectList()

    
    public ObjectList(int i)
    {
        elements = new Object[i];
    }		// new ObjectList(int)

    
    /**
     * Builds a bracketed, comma-separated listing in logical order, such as [a, b] for two
     * elements.
     */
    public final String toString()
    {
        StringBuffer tokens = new StringBuffer();

        tokens.append('[');

        for (int i=0; i<size; i++) {
            if (i>0) {
                tokens.append(',');
                tokens.append(' ');
            }
            tokens.append(get(i));
           
        }

        // end the tokens
        tokens.append(']');

        return tokens.toString();
    }		// toString(void)


    public final boolean isEmpty()
    {
        return size==0;
    }		// isEmpty(void)

    /**
     * Steps a slot forward, wrapping from the last slot to 0; retreat below does the reverse.
     */
    private int advance(int offset)
    {
        offset++;
        if (offset >= elements.length) {
            offset = 0;
        }
        return offset;
    }		// advance(int)

    
    private int retreat(int offset)
    {
        offset--;
        if (offset < 0) {
            offset = elements.length - 1;
        }
        return offset;
    }			//   减一

    
    /**
     * Accepts only existing positions 0 to size-1, so an empty list rejects every index.
     */
    private void checkIndex(int index)
    {
        if ((index < 0) || (index >= size)) {
            throw new IndexOutOfBoundsException();
        }
    }		// checkIndex(int)


    public final void clear()
    {
        while (!isEmpty()) {
            removeAt(0);
        }
    }		// clear(void)


    /**
     * Maps the logical index onto the ring; for example, head 3 in a capacity-4 array turns index
     * 2 into slot (3+2)%4 = 1.
     */
    public final Object get(int index)
    {
        checkIndex(index);

        index = (head + index) % elements.length;

        return elements[index];
    }				// get(int)


    public final Object set(int index, Object element)
    {
        checkIndex(index);

        index = (head + index) % elements.length;

        Object rc;
        try {
            rc = elements[index];
        } finally {
            elements[index] = element;
        }

        return rc;
    }				// set(int, Object)


    /**
     * Compares with == rather than equals, so an equal but distinct object is not found.
     */
    private int indexOf(Object element)
    {
        int count = size;

        for (int i=0; i<count; i++) {
            if (get(i) == element) {
                return i;
            }
        }

        return -1;
    }				// indexOf(Object)


    public final boolean contains(Object element)
    {
        return indexOf(element) != -1;
    }			// contains(Object)


    public final Object remove(Object element)
    {
        int index = indexOf(element);
        if (index != -1) {
            return removeAt(index);
        } else {
            return null;
        }
    }					// remove(Object)


    /**
     * Removing the first element clears its slot and advances head; removing the last retreats
     * tail first, because tail points one past it.
     */
    public final Object removeAt(int index)
    {
        checkIndex(index);

        if (index == 0) {

            Object rc;
            try {
                rc = elements[head];
            } finally {
                elements[head] = null;
                head = advance(head);
                size--;
            }
            return rc;
        } 
        else {

            if (index == (size - 1)) {

                Object rc;

                tail = retreat(tail);
                try {
                    rc = elements[tail];
                } finally {
                    elements[tail] = null;
                    size--;
                }
                return rc;
            } 
            else 
            {
                // A middle removal shifts every later element one place left, clears the vacated
                // last position while size still covers it, then pulls tail back.
                Object rc;
                try {
                    rc = get(index);
                } finally {
                    for (; index < size-1; index++) {
                        set(index, get(index+1));
                    }
                    set(size - 1, null);
                    tail = retreat(tail);
                    size--;
                }

                return rc;
            }
        }
    }					// removeAt(int)


    /**
     * Does nothing while a free slot remains; when full, copies elements in logical order into an
     * array twice as long, so 10 slots become 20, with elements at 0..9, head 0 and tail 10.
     */
    private void grow()
    {
        if (size < elements.length) {

            return;
        }

        int oldLength = elements.length;

        Object[] newElements = new Object[oldLength*2];

        int count = size;

        for (int i=0; i<count; i++) {
            newElements[i] = get(i);
        }

        head = 0;
        tail = size;
        elements = newElements;
    }				// grow(void)


    /**
     * Grows first so that tail names a free slot before the write.
     */
    public final boolean add(Object element)
    {
        grow();

        elements[tail] = element;
        tail = advance(tail);
        size++;

        return true;
    }					// add(Object)


    /**
     * The index must already exist because checkIndex runs first, so appending goes through add.
     * Tail and size are raised before shifting so that set accepts the new last position; elements
     * from index onward then move one place right.
     */
    public final void insert(int index, Object element)
    {
        checkIndex(index);

        grow();

        tail = advance(tail);
        size++;

        int last = size - 1;
        for (int i=last; i>index; i--) {
            set(i, get(i-1));
        }
        set(index, element);
    }						// insert(int, Object)


    public final Object last()
    {
        if (isEmpty()) {
            return null;
        }

        return get(size-1);
    }			// last(void)




}		// ObjectList

//
// end of ObjectList.java
//
