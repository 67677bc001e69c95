// Stand-in for the data binding compiler's generated androidx.databinding.DataBindingComponent
// (the Android Gradle Plugin generates it per app; no Maven build can). The app declares no
// instance binding adapters, so the generated interface has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
