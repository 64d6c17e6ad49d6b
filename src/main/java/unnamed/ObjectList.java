/*
 * Keeps objects in a growable array that starts with three slots and gains three more each time it
 * is full. Items are appended in order and read back by index. remove takes out the first item
 * that equals its argument and shifts the later items down.
 */
package unnamed;

public final class ObjectList
{
    private Object[] items = null;
    private int count = 0;
    private int growStep = 3;

    public ObjectList()
    {
        this.items = new Object[this.growStep];
    }

    public final Object get(int index)
    {
        if (index >= 0 && index < this.count)
        {
            return this.items[index];
        }
        // Out-of-range indexes, including negative ones, give null instead of throwing.
        return null;
    }

    public final int size()
    {
        return this.count;
    }

    public final int add(Object item)
    {
        // appends at the end
        int index = this.count;
        if (index < 0 || index > this.count)
        {
            throw new IllegalArgumentException();
        }
        if (this.count == this.items.length)
        {
            // The array is full: with 3 items stored, the fourth add copies them into a new array
            // of 6.
            Object[] newItems = new Object[this.count + this.growStep];
            System.arraycopy(this.items, 0, newItems, 0, this.count);
            System.arraycopy(this.items, index, newItems, index + 1, this.count - index);
            this.items = newItems;
        }
        else
        {
            System.arraycopy(this.items, index, this.items, index + 1, this.count - index);
        }
        this.items[index] = item;
        this.count++;
        // Returns the new size, not the index that was used.
        return this.count;
    }

    public final int remove(Object item)
    {
        int index = -1;
        if (item == null)
        {
            for (int i = 0; i < this.count; i++)
            {
                if (this.items[i] == null)
                {
                    index = i;
                    break;
                }
            }
        }
        else
        {
            for (int i = 0; i < this.count; i++)
            {
                if (item.equals(this.items[i]))
                {
                    index = i;
                    break;
                }
            }
        }
        if (index >= 0 && index < this.count)
        {
            // Removing b from [a, b, c] finds index 1, copies one element left to give [a, c], and
            // nulls the freed last slot.
            System.arraycopy(this.items, index + 1, this.items, index, this.count - index - 1);
            this.items[--this.count] = null;
        }
        // Returns -1 when nothing matched, and the list is then unchanged.
        return index;
    }
}
