/*
 * Interns a long run of char arrays through one ElfSource in a fixed order, keeps fourteen of the
 * results as public final fields and discards the rest. Midway it runs the eighteen interning
 * calls of ElfSourceInit, then makes one more call, so the source sees all of them in a single
 * sequence.
 */
package galriren;

public final class galrirenTokens {
  /**
   * Each field holds what internChars returned for its array; all fourteen are assigned once in
   * the constructor and cannot change afterward.
   */
  public final char[] tokenOne;
  public final char[] tokenTwo;
  public final char[] tokenThree;
  public final char[] tokenFour;
  public final char[] tokenFive;
  public final char[] tokenSix;
  public final char[] tokenSeven;
  public final char[] tokenEight;
  public final char[] tokenNine;
  public final char[] tokenTen;
  public final char[] tokenEleven;
  public final char[] tokenTwelve;
  public final char[] tokenThirteen;
  public final char[] tokenFourteen;

  public galrirenTokens(ElfSource source) {
    char[] token;

    // The first two calls are made only for their effect on the source, and their results are
    // dropped.
    token = new char[] { };
    source.internChars(token, 0, 4);
    token = new char[] { };
    source.internChars(token, 0, 5);
    token = new char[] { };
    tokenOne = source.internChars(token, 0, 7);
    token = new char[] { };
    tokenTwo = source.internChars(token, 0, 7);
    // emptyChars returns a fresh array on each call, so this call shares no array with the local
    // token variable.
    tokenThree = source.internChars(emptyChars(), 0, 9);
    token = new char[] { };
    tokenFour = source.internChars(token, 0, 7);
    // the same array is read twice with different lengths
    token = new char[] { };
    source.internChars(token, 0, 5);
    source.internChars(token, 0, 4);
    token = new char[] { };
    source.internChars(token, 0, 14);
    token = new char[] { };
    source.internChars(token, 0, 11);
    token = new char[] { };
    source.internChars(token, 0, 5);
    token = new char[] { };
    source.internChars(token, 0, 4);
    token = new char[] { };
    source.internChars(token, 0, 11);
    token = new char[] { };
    source.internChars(token, 0, 5);
    token = new char[] { };
    source.internChars(token, 0, 7);
    token = new char[] { };
    source.internChars(token, 0, 7);
    token = new char[] { };
    source.internChars(token, 0, 8);
    token = new char[] { };
    source.internChars(token, 0, 5);
    token = new char[] { };
    tokenFive = source.internChars(token, 0, 11);
    token = new char[] { };
    tokenSix = source.internChars(token, 0, 13);
    token = new char[] { };
    tokenSeven = source.internChars(token, 0, 11);
    token = new char[] { };
    // tokenNine is assigned before tokenEight, so the numbering of the fields does not follow the
    // order of the internChars calls.
    tokenNine = source.internChars(token, 0, 13);
    token = new char[] { };
    tokenEight = source.internChars(token, 0, 14);
    token = new char[] { };
    tokenTen = source.internChars(token, 0, 12);
    token = new char[] { };
    tokenEleven = source.internChars(token, 0, 10);
    token = new char[] { };
    tokenTwelve = source.internChars(token, 0, 14);
    token = new char[] { };
    tokenThirteen = source.internChars(token, 0, 15);
    token = new char[] { };
    tokenFourteen = source.internChars(token, 0, 10);
    // Runs ElfSourceInit's eighteen calls at this point in the sequence, after tokenFourteen and
    // before the final call; the instance itself is not kept.
    new ElfSourceInit(source, (byte) 0);
    token = new char[] { };
    source.internChars(token, 0, 6);
  }
  
  /**
   * Returns a new zero-length array on each call, so no two callers receive the same instance.
   */
  public static char[] emptyChars() {
    return new char[] { };
  }
}
