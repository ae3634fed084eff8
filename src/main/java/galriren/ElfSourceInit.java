/*
 * Feeds a fixed sequence of eighteen char arrays to ElfSource.internChars, each from offset 0 with
 * its own length, and keeps none of the returned values. Only the effect of those calls on the
 * source remains, so constructing the object is its whole purpose.
 */
package galriren;

final class ElfSourceInit {
  /**
   * Private, so instances come only through the marker constructor below, which runs these calls
   * in exactly this order.
   */
  private ElfSourceInit(ElfSource source) {
    char[] token;

    token = new char[] { };
    source.internChars(token, 0, 7);
    token = new char[] { };
    source.internChars(token, 0, 6);
    token = new char[] { };
    source.internChars(token, 0, 5);
    token = new char[] { };
    source.internChars(token, 0, 8);
    token = new char[] { };
    source.internChars(token, 0, 9);
    token = new char[] { };
    source.internChars(token, 0, 8);
    token = new char[] { };
    source.internChars(token, 0, 7);
    token = new char[] { };
    source.internChars(token, 0, 6);
    token = new char[] { };
    source.internChars(token, 0, 5);
    token = new char[] { };
    source.internChars(token, 0, 6);
    token = new char[] { };
    source.internChars(token, 0, 5);
    token = new char[] { };
    source.internChars(token, 0, 8);
    token = new char[] { };
    source.internChars(token, 0, 9);
    token = new char[] { };
    source.internChars(token, 0, 13);
    token = new char[] { };
    source.internChars(token, 0, 13);
    token = new char[] { };
    source.internChars(token, 0, 5);
    token = new char[] { };
    source.internChars(token, 0, 4);
    token = new char[] { };
    source.internChars(token, 0, 7);
  }
  
  /**
   * Entry point for other classes in the package; all of the interning happens in the delegated
   * private constructor.
   */
  ElfSourceInit(ElfSource source, byte marker) {
    this(source);
  }
}
