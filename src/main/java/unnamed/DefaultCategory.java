/*
 * ApiResponse3 subtype that is built from a name and an integer id.
 */
package unnamed;

public class DefaultCategory extends ApiResponse3
{
    public DefaultCategory(String name, int id)
    {
        super(name, id);
    }
}
