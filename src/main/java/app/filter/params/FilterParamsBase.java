/*
 * Abstract base whose constructor only builds a FilterParamsHelper and keeps no reference to it.
 */
package app.filter.params;

public abstract class FilterParamsBase {
    public FilterParamsBase() {
        new FilterParamsHelper();
    }
}
