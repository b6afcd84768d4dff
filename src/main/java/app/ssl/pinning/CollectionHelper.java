package app.ssl.pinning;

import java.util.List;
import java.util.Set;

/**
 * Holds helper methods for the {@link java.util.Collection} classes.
 */
public final class CollectionHelper {

  private CollectionHelper()
  {
    //no instance
  }

  /**
   * Adds the specified array values to a set.
   *
   * @param set the set to which adding the values.
   * @param values the values to add.
   *
   * @return the set specified in input.
   */
  public static <T> Set<T> addToSet(Set<T> set, T ... values)
  {
    for (T value : values)
    {
      set.add(value);
    }
    return set;
  }

  /**
   * Adds the specified array values to a list.
   *
   * @param list the list to which adding the values.
   * @param values the values to add.
   *
   * @return the list specified in input.
   */
  public static <T> List<T> addToList(List<T> list, T ... values)
  {
    for (T value : values)
    {
      list.add(value);
    }
    return list;
  }

}
