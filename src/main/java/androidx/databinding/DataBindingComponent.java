package androidx.databinding;

/**
 * Stands in for the interface the data-binding compiler generates for each app. The app declares
 * no binding adapters that need an instance, so it has no getters.
 */
public interface DataBindingComponent {
}
