/*
 * A synchronized object queue whose storage is split into a front section of frontCount items, a
 * back section of backCount items after it, and a remainder after both. Puts choose a section by
 * mode (10 front, 5 back, others the remainder), and polls read from the section their mode names,
 * optionally taking the first item that compares equal to a given object. Puts and takes wake each
 * other with notifyAll; a take that finds putSignaled set clears it instead of notifying. A
 * capacity of 0 leaves the queue unbounded.
 */
package unnamed;

public class BoundedQueue
{
  private int capacity = 0;
  private boolean putSignaled = false;
  private boolean takeSignaled = false;
  /**
   * Cleared by init. While it is false, poll waits for items and a failed zero-timeout offer is
   * retried.
   */
  private boolean idle = true;
  private GrowableBuffer storage = null;

  private int frontCount = 0;  // number of items to front
  private int backCount = 0;   // number of items at end

  public BoundedQueue()
  {
    init();
  }

  public BoundedQueue (int capacity)
  {
    this.capacity = capacity;
    init();
  }

  /**
   * Mode 5 inserts at the end of the back section and mode 10 at the end of the front section,
   * each raising its own count. For example, with frontCount 2 and backCount 3, mode 5 inserts at
   * index 5 and mode 10 at index 2. Other modes go through addObject and change neither count.
   */
  private void insertItem (Object item, int mode)
  {
    switch (mode)
    {
      case 5:
      {
        int position = frontCount + backCount;
        storage.insertObject (position, item);
        backCount++;
        break;
      }
      case 10:
      {
        storage.insertObject (frontCount, item);
        frontCount++;
        break;
      }
      default:
      {
        storage.addObject (item);
      }
    }
  }

  /**
   * Both public puts pass waitIfNecessary false and timeout -1, so they never wait. When the queue
   * is full, a mode 10 item is inserted past capacity, and any other mode first removes index
   * frontCount, the first back item. For example, with capacity 3, frontCount 1 and backCount 2,
   * putLast removes index 1, backCount falls to 1, and the new item goes to index 2.
   */
  private boolean offer (Object item, int modeType, boolean waitIfNecessary, long timeout)
  {
    boolean successful = true;

    synchronized (this)
    {
      if (waitIfNecessary && capacity > 0 && storage.size() >= capacity)
      {
        if (timeout < 0)
        {
          return false;
        }

        // On this path a put waits once, until notified or timed out, and fails if the queue is
        // still full. A negative timeout fails at once.
        putSignaled = false;

        try
        {
          if (timeout > 0)
          {
            wait (timeout);
          }
          else
          {
            wait();
          }
        }
        catch (InterruptedException e)
        {
        }

        if (storage.size() >= capacity)
        {
          successful = false;
        }
        else
        {
          insertItem (item, modeType);

          if (takeSignaled)
          {
            takeSignaled = false;
          }
          else
          {
            putSignaled = true;
            notifyAll();
          }
        }
      }
      else if (capacity > 0 && storage.size() >= capacity)
      {
        if (10 == modeType)
        {
          insertItem (item, modeType);
          putSignaled = true;
          notifyAll();
        }
        else
        {
          remove (frontCount);
          insertItem (item, modeType);
          putSignaled = true;
          notifyAll();
        }
      }
      else
      {
        insertItem (item, modeType);
        putSignaled = true;
        notifyAll();
      }
    }

    // A failed put with timeout 0 is retried by recursion while the queue is not idle.
    if (!idle && !successful && timeout == 0)
    {
      return offer (item, modeType, waitIfNecessary, timeout); // retry
    }

    return successful;
  }

  public boolean putLast (Object item)
  {
    return offer (item, 5, false, -1);
  }

  public boolean putWithMode (Object item, int modeType)
  {
    return offer (item, modeType, false, -1);
  }

  /**
   * Mode 1 reads the remainder, 5 the back section, 10 the front section and other modes the whole
   * storage. With a match, the range is scanned for an ObjectComparator that, used on itself,
   * compares equal to it, stopping at the first item that is not one. Without a hit the range's
   * first item is removed; an empty range gives null.
   */
  private Object findItem (int modeType, Object match)
  {
    Object returnObject = null;
    int startIndex = 0;
    int endIndex = 0;

    switch (modeType)
    {
      case 1:
      {
        startIndex = frontCount + backCount;
        endIndex = storage.size();
        break;
      }
      case 5:
      {
        startIndex = frontCount;
        endIndex = frontCount + backCount;
        break;
      }
      case 10:
      {
        startIndex = 0;
        endIndex = frontCount;
        break;
      }
      default:
      {
        startIndex = 0;
        endIndex = storage.size();
        break;
      }
    }

    if (match != null)
    {
      for (int i = startIndex; i < endIndex; i++)
      {
        Object candidate = storage.getObject (i);
        if (candidate instanceof ObjectComparator)
        {
          ObjectComparator c = (ObjectComparator) candidate;

          if (c.compare (candidate, match) == 0)
          {
            returnObject = removeAt (i);
            break;
          }
        }
        else
        {
          break; // don't attempt to resolve mixed typed items
        }
      }

    }

    if (returnObject == null && endIndex > startIndex)
    { // remove first item of the range
      returnObject = removeAt (startIndex);
    }

    return returnObject;
  }

  /**
   * Lowers the count of the section that held the index. Any exception from storage is swallowed
   * and gives null.
   */
  private Object removeAt (int index)
  {
    Object returnObject = null;

    try
    {
      returnObject = storage.removeObject (index);

      if (returnObject != null)
      {
        if (index >= 0 && index < frontCount)
        { // removed from the front section
          frontCount--;
        }
        else if (index >= frontCount && index < frontCount + backCount)
        { // removed from the back section
          backCount--;
        }
      }
    }
    catch (Exception e) {}

    return returnObject;
  }

  private int sizeFor (int modeType)
  {
    int subSize = 0;

    switch (modeType)
    {
      case 5:
      {
        subSize = backCount;
        break;
      }
      case 10:
      {
        subSize = frontCount;
        break;
      }
      case 1:
      {
        subSize = storage.size() - frontCount - backCount;
        break;
      }
      default:
      {
        subSize = storage.size();
      }
    }

    return subSize;
  }

  /**
   * With timeout 0 the call waits until the mode's section has an item; a positive timeout waits
   * at most once. If the section is still empty, the first stored item is returned instead, and an
   * empty queue gives null.
   */
  public synchronized Object poll (int modeType, Object compareWith, long timeout)
  {
    while (! idle && sizeFor (modeType) <= 0)
    { // while queue empty
      takeSignaled = false;

      try
      {
        if (timeout > 0)
        {
          wait (timeout);
        }
        else
        {
          wait();
        }
      }
      catch (InterruptedException e)
      {}

      if (timeout > 0 || sizeFor (modeType) > 0)
      {
        break; // timed out or items available
      }
    }

    Object retrieved = null;

    if (storage.size() > 0)
    {
      retrieved = findItem (modeType, compareWith);

      if (retrieved == null)
      { // attempt to return first item in queue
        retrieved = removeAt (0);
      }
    }

    if (putSignaled)
    {
      putSignaled = false;
    }
    else
    {
      takeSignaled = true;
      notifyAll();
    }

    return retrieved;
  }

  public Object take()
  {
    return poll (0, null, 0);
  }

  public Object takeMatching (Object compareWith)
  {
    return poll (0, compareWith, 0);
  }

  /**
   * Waiting threads are notified only when an item was actually removed.
   */
  public synchronized Object remove (int index)
  {
    Object returnObject = null;

    {
      returnObject = removeAt (index);

      if (returnObject != null)
      {
        takeSignaled = true;
        notifyAll();
      }
    }

    return returnObject;
  }

  public synchronized void clear()
  {
    frontCount = backCount = 0;
    storage.zeroAll();
    notifyAll();
  }

  /**
   * Does nothing unless the queue is idle. Storage is made on the first call, sized to the
   * capacity or to 8 when unbounded, and kept on later calls.
   */
  public synchronized void init()
  { // initialize or reinitialize queue
    if (!idle)
    {
      return;
    }

    idle = false;
    putSignaled = false;
    takeSignaled = false;

    if (storage == null)
    { // first-time instantiation
      if (capacity > 0)
      { // storage sized to capacity
        storage = new GrowableBuffer ((byte) 8, capacity);
      }
      else
      { // default storage size of 8
        storage = new GrowableBuffer ((byte) 8, 8);
      }
    }
  }
}
