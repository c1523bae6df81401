package CalroLix;

import java.util.ArrayList;
import java.util.List;

class CompositeTransformer implements DataTransformer {

    private List<DataTransformer> processors = new ArrayList<DataTransformer>();

    public CompositeTransformer(DataTransformer transformerBefore,
            DataTransformer transformerAfter) {
        processors.add(transformerBefore);
        processors.add(transformerAfter);
    }


    @Override
    public void transform(TransformContext data)
            throws Exception {
        if (processors == null)
            return;

        ColumnInfo[] columns = null;
        // Each step gets a fresh context; result columns from one step become the input columns of
        // the next.
        TransformContext dataB = new TransformContext(data.source,
                data.columns);

        for (DataTransformer processor : processors) {
            processor.transform(dataB);
            if (dataB.resultColumns != null) {
                columns = dataB.resultColumns;
                dataB = new TransformContext(
                        data.source, columns);
            } else {
                dataB = new TransformContext(
                        data.source, dataB.columns);
            }
        }

        // If no step produced result columns, the caller's result is set to null.
        data.resultColumns = columns;

    }
}
