/*
 * Empty start and stop callbacks that subclasses override as needed.
 */
package unnamed;

public class LifecycleListener {
	public void onStart() {}

	public void onStop() {}
}
