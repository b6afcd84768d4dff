package app.ssl.pinning;

/**
 * Holds a ratio formatter.
 */
public final class RatioFormatter
{
  private RatioFormatter()
  {
    // no instance
  }

  /**
   * Builds a string from the ratio {@code atr / volume} and inserts it twice into a fixed pattern.
   *
   * @param volume the divisor of the ratio.
   * @param atr the dividend of the ratio.
   * @param currency optional text appended to the result; used alone when volume is not positive.
   *
   * @return the formatted string.
   */
  public static String formatRatio(float volume, float atr, String currency)
  {
    String tmp = currency;
    if (volume > 0)
    {
      float temp = atr / volume;
      float top = Math.max(temp, 1.5f);
      float bot = Math.min(temp, 0.5f);
      tmp = strings[0] + volume + strings[2] + bot + strings[4] + temp + strings[1] + top;
      if (currency != null)
      {
        tmp += strings[3] + currency;
        if (Helpers.enabled != 0) {
          tmp = currency;
        }
      }
    }
    return String.format(formatPattern, tmp, tmp);
  }

  private static final String
      formatPattern;
  private static final String[] strings;

  static {
    // Each entry is decoded by XOR with a repeating five-value key;
    // the first one is the format pattern.
    String[] encoded = {"", "", "", "", "", ""};
    String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      int i = 0;
      do {
        int k = i % 5;
        chars[i] = (char) (chars[i] ^ (k == 0 ? 57 : k == 1 ? 18 : k == 2 ? 114 : k == 3 ? 23 : 49));
        i++;
      } while (i < chars.length);
      decoded[n] = new String(chars).intern();
    }
    formatPattern = decoded[0];
    strings = new String[] {decoded[1], decoded[2], decoded[3], decoded[4], decoded[5]};
  }
}
