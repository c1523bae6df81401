/*
 * Chains two transformers, running the first then the second, each on a fresh context over the
 * same source.
 */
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
        TransformContext stepData = new TransformContext(data.source,
                data.columns);

        // A step that sets result columns passes them to the next step; one that leaves them null
        // passes on the columns it received.
        for (DataTransformer processor : processors) {
            processor.transform(stepData);
            if (stepData.resultColumns != null) {
                columns = stepData.resultColumns;
                stepData = new TransformContext(
                        data.source, columns);
            } else {
                stepData = new TransformContext(
                        data.source, stepData.columns);
            }
        }

        // The caller gets the last non-null result columns, or null if no step set any; e.g. first
        // gives [a, b], second none, so the result is [a, b].
        data.resultColumns = columns;

    }
}
