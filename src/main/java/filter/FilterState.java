package filter;

/** The editor filter state that PhotoApplication keeps; the code reads no field of it. */
public class FilterState {
}
