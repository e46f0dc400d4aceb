/*
 * Receives the first length bytes of data; BtReader reuses one buffer across calls.
 */
package unnamed;

public interface DataListener {
  void onData(byte[] data, int length);
}
