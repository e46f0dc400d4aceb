package unnamed;

/**
 * Буфер поверх массива байтов: последовательно пишет и читает
 * значения int в порядке от старшего байта к младшему.
 */
public final class ByteBuffer
{
  // ----------------------------------------------------------------------
  //    Поля экземпляров

  private byte[] data;
  /**
   * Reads and writes share one position. Neither checks bounds: with fewer than four bytes left
   * they throw, and position has already advanced.
   */
  private int position = 0;

  
  public ByteBuffer( byte[] data )
  {
    this.data = data;
  }

  public final byte[] getData()
  {
    return this.data;
  }

  public final void writeInt( int v )
  {
    byte[] b = this.data;
    b[this.position++] = (byte)( v >>> 24 );
    b[this.position++] = (byte)( v >> 16 & 0xFF );
    b[this.position++] = (byte)( v >> 8 & 0xFF );
    // The high byte is written first: 0x01020304 is stored as 1, 2, 3, 4.
    b[this.position++] = (byte)( v & 0xFF );
  }

  public final int readInt()
  {
    byte[] b = this.data;
    // & 0xFF removes sign extension, so byte -1 reads as 255.
    int v0 = (b[this.position++] & 0xFF) << 8;
    int v1 = (b[this.position++] & 0xFF);
    v0 = (v0 | v1) << 8;
    v1 = (b[this.position++] & 0xFF);
    v0 = (v0 | v1) << 8;
    v1 = (b[this.position++] & 0xFF);
    v0 = (v0 | v1);
    return v0;
  }
}
