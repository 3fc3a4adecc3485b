// Stand-in for androidx.databinding.DataBindingComponent of the data-binding runtime
// (androidx.databinding:databinding-runtime), which Maven Central does not serve. The compiler
// would add a getter per instance binding adapter; the app's adapters are all static, so it has
// none.
package androidx.databinding;

public interface DataBindingComponent {
}
