// Stand-in for the data binding compiler's generated androidx.databinding.DataBinderMapperImpl,
// which DataBindingUtil loads: the merged mapper that hands layouts to the app's own mapper
// (com.norvitix.snap.DataBinderMapperImpl), as the generated one does.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.norvitix.snap.DataBinderMapperImpl());
    }
}
