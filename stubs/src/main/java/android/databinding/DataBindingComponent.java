// The class a data binding build generates for this app (com.android.databinding:library 1.3.1
// needs it; the build here has no data binding compiler). The app declares no binding adapters,
// so it has no members.
package android.databinding;

public interface DataBindingComponent {
}
