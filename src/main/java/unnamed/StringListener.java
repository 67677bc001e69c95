/*
 * Listener that receives one String, the selected item, as its result.
 */
package unnamed;

public interface StringListener
{
    void onResult(String selectedItem);

}
