package app.filter.params;

/** Created by FilterParamsBase; it holds no state of its own. */
public class FilterParamsHelper {
}
