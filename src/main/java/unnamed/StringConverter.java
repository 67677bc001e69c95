/*
 * Converts values of type T to and from their string form.
 */
package unnamed;

public interface StringConverter<T>
{
  T decode(String s);

  String encode(T t);
}
