/*
 * Object list whose getBytes casts the item at an index to byte[].
 */
package CalroLix;

class ByteArrayList extends ObjectList
{
  public byte[] getBytes(int i)
  {
    return (byte[])items.get(i);
  }
}
