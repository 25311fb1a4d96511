package androidx.databinding;

/**
 * Stands in for the mapper the data-binding compiler generates for each app: DataBindingUtil asks
 * it for every binding it inflates, and it passes each request on to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.altarel.photo.filter.editor.DataBinderMapperImpl());
  }
}
