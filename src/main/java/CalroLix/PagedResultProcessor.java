/*
 * Streams query rows in pages, reading either one file or, when the connection sets
 * AggregateFiles, a queue of remote files one after another. process runs once per page: it
 * reloads the parser, metadata and file queue from the StateStore so they survive between calls,
 * then hands off to readAggregated or readRows. Both copy each source row into the single output
 * row and push it. readRows after each page, and readAggregated while the current file still has
 * rows, give the page provider a rows@next token built from parser.counter. createIterator opens
 * each file's iterator and then rebuilds the parser through initParser.
 */
package CalroLix;

import java.util.HashMap;

public class PagedResultProcessor implements OperationHandler{
    /**
     * Default rows per page; process replaces it from the PageSize connection property when that
     * is set, and createIterator sizes the iterator queue at five pages.
     */
    private int pageSize = 5000;
    OperationContext context = null;
    AvroDataReader parser = null;
    /**
     * File URIs still to read in aggregate mode, kept in the StateStore so later page calls keep
     * polling the same queue.
     */
    private ObjectQueue objectList = null;
    /**
     * Holds the row limit and the rows read so far across page calls; also kept in the StateStore.
     */
    private Metadata metadata = null;
    private Connection connection;
    private ConnectionProps requestProps;
    private StateStore stateStore;
    @Override
    public void process(OperationContext context)
            throws EvaluationException {
        try {
            this.context = context;
            connection = (Connection)context.getAttribute("connection");
            requestProps = context.getInput();
            StringUtils.copyProperties(context.getInputAttributes(), requestProps, false);
            //get rows@next
            String rowsNext = context.getParameter("rows@next");
            // The parser, metadata, file queue and iterator all live in this store, so a call for
            // the next page sees what earlier calls left behind.
            stateStore  = (StateStore) context.getAttribute("statestore");
            // Restores the parser from an earlier page; on the first call there is none until
            // createIterator runs initParser.
            if (stateStore.get("parser") != null) {
                parser = (AvroDataReader) stateStore.get("parser");
            }
            if (stateStore.get("metadata") == null){
                metadata = new Metadata();
                stateStore.put("metadata",metadata);
            }else {
                metadata = (Metadata) stateStore.get("metadata");
            }
            if (stateStore.get("objectList") == null){
                objectList = new ObjectQueue();
                stateStore.put("objectList",objectList);
            }else {
                objectList = (ObjectQueue) stateStore.get("objectList");
            }
            // An empty or missing PageSize keeps the current value.
            if (!StringUtils.isEmpty(connection.getProperty("PageSize")))
                pageSize = StringUtils.parseInt(connection.getProperty("PageSize"));

            if (connection.getBooleanProperty("AggregateFiles", false)) {
                // A rows@next parameter marks a follow-up page: reading resumes from the iterator
                // stored under ITERATOR instead of rebuilding the file queue.
                if(!StringUtils.isEmpty(rowsNext)) {
                    //read data from result
                    IteratorHolder data = (IteratorHolder) stateStore.get("ITERATOR");
                    readAggregated(context, data);
                }else{
                    //set metadata
                    ColumnInfo[] columns = connection.getColumns(null,null,null);
                    // Maps each column name to its position, with a duplicate name keeping the
                    // last index; the table name comes from the first column.
                    HashMap<String,Integer> columnIndexes = new HashMap<>();
                    for (int i = 0; i < columns.length; i++) {
                        columnIndexes.put(columns[i].getName(), i);
                    }
                    metadata.setColumns(columnIndexes,columns[0].getTable());
                    QueryInfo queryInfo = (QueryInfo)context.getAttribute("query");
                    // The query's LIMIT count bounds the rows read over all files, checked against
                    // metadata.rowsRead in readAggregated.
                    if(queryInfo.getStatement().getLimit() != null)
                        metadata.limit = queryInfo.getStatement().getLimitCount();
                    AvroSchemaLoader loader = new AvroSchemaLoader();
                    //we add uri and remote files to objectList
                    for (FileEntry file : loader.getFiles(context,requestProps,connection)) {
                        // Each queued entry is the loader's uri joined to the file path;
                        // createIterator polls them one per file.
                        objectList.add(loader.uri + file.getPath());
                    }
                    //read data from ITERATOR
                    readAggregated(context, createIterator(true));
                }
            } else { //for individual files
                // A stored iterator means a follow-up page, so reading continues where the last
                // page stopped; otherwise the file is opened fresh.
                IteratorHolder iterator = (IteratorHolder) stateStore.get("ITERATOR");
                if (iterator != null)
                    readRows(iterator);
                else{
                    readRows(createIterator(false));
                }
            }
        } catch (Exception e) {
            // Any failure, including the EvaluationException rethrown by the read methods, is
            // reported as a new EvaluationException carrying only the cause's message.
            throw new EvaluationException("",StringUtils.getMessage(e));
        }

    }

    /**
     * Reads up to pageSize rows from the current file while the limit is not reached, then decides
     * how reading continues. With rows left in the file it advances the page counter and publishes
     * it. With the file drained it opens the next queued file and recurses, and the recursive call
     * starts its own count. Once the queue is empty createIterator returns null and no new next
     * page is set here.
     */
    private void readAggregated(OperationContext response, IteratorHolder iterator) throws EvaluationException{
        int count = 0;
        RowIterator file = iterator.iterator;
        ConnectionProps row = response.getOutput();

        try {
            while((metadata.limit > metadata.rowsRead) && (count < pageSize) && file.hasNext()) {
                ConnectionProps source = file.next();
                // The same output row object is reused: its attributes and children are
                // overwritten, and pushOutput emits it before the next row replaces them.
                row.setModified(true);
                row.setAttributes(source.getAttributes());
                row.setChildren(source.getChildren());
                response.pushOutput();
                count++;
                metadata.rowsRead++;
            }

            //check if we finish reading data from file or finish all rows
            if(metadata.limit>metadata.rowsRead) {
                //we check if there are rows in current file.
                if(file.hasNext()){
                    // Example: counter 2 becomes 3 and the token "3" is set, so the next call
                    // arrives with rows@next and takes this iterator back from the store.
                    parser.counter++;
                    String rows = StringUtils.intToString(parser.counter);
                    PageProvider pageprovider = (PageProvider) response.getAttribute("pageprovider");
                    pageprovider.setNextPage(rows);
                }
                else {
                    //we read data from geting next file;
                    IteratorHolder newIterator = createIterator(true);
                    if(newIterator != null)
                        readAggregated(response, newIterator);
                }
            }
        }catch (EvaluationException ex){
            // On a read failure the entry named by the request's ITERATOR attribute is removed
            // from the store before the exception is rethrown.
            StateStore stateStore = (StateStore) response.getAttribute("statestore");
            String iteratorID = requestProps.getAttribute("ITERATOR");
            if (!StringUtils.isEmpty(iteratorID)) {
                stateStore.remove(iteratorID);
            }
            throw ex;
        }
    }

    /**
     * Reads one page of at most pageSize rows from a single file's iterator, then publishes
     * parser.counter as the next page token unless an exception was thrown.
     */
    private void readRows(IteratorHolder data) throws EvaluationException{
        int count = 0;
        ConnectionProps row = context.getOutput();
        try{
            while (count < pageSize && data.iterator.hasNext()) {
                ConnectionProps source = data.iterator.next();
                row.setModified(true);
                row.setAttributes(source.getAttributes());
                row.setChildren(source.getChildren());
                context.pushOutput();
                count++;
            }
        }catch (EvaluationException ex){
            StateStore stateStore = (StateStore) context.getAttribute("statestore");
            String iteratorID = requestProps.getAttribute("ITERATOR");
            if (!StringUtils.isEmpty(iteratorID)) {
                stateStore.remove(iteratorID);
            }
            throw ex;
        }

        //if row count equals pagesize
        //advance the page for rows@next
        if(count == pageSize) {
            // A full page means more rows may follow, so the counter moves on: with pageSize 5000,
            // reading 5000 rows takes it from 4 to 5, while reading 1200 leaves it at 4 and the
            // same token is set again.
            parser.counter++;
        }
        String rows= StringUtils.intToString(parser.counter);
        //pass the rows to the page provider
        PageProvider pageprovider = (PageProvider) context.getAttribute("pageprovider");
        pageprovider.setNextPage(rows);
    }

    /**
     * Opens the iterator for one file and stores it under ITERATOR. In aggregate mode it first
     * moves the next queued URI into the request properties and returns null once the queue is
     * empty; otherwise the request properties are used as they are.
     */
    private IteratorHolder createIterator(boolean aggregate) throws EvaluationException {
        IteratorHolder iteratorObj = new IteratorHolder();
        if (aggregate) {
            // The queue is a shared object from the StateStore, so the emptiness check and the
            // poll happen together under its lock.
            synchronized (objectList) {
                if (!objectList.isEmpty()) {
                    requestProps.setAttribute("URI", objectList.poll());
                    requestProps.setAttribute("aggregate","true");

                } else {
                    return null;
                }
            }
        }
        iteratorObj.iterator = context.openIterator(new AvroSchemaLoader(),requestProps);

        // The iterator buffers up to five pages of rows, e.g. 25000 with the default page size;
        // the timeout falls back to 120 when the Timeout parameter is not given.
        iteratorObj.iterator.setQueueSize(this.pageSize * 5);
        iteratorObj.iterator.setPollInterval(1);
        //set default to 120
        iteratorObj.iterator.setTimeout(StringUtils.toInt(context.getParameter("Timeout"),120));
        stateStore.put("ITERATOR", iteratorObj);
        // Runs after the iterator is stored, so each opened file gets a new parser that carries
        // the page counter forward.
        this.initParser();
        return iteratorObj;
    }

    /**
     * Picks the row builder from DataModel (default DOCUMENT, compared in upper case) together
     * with FlattenArrays (default 0) and FlattenObjects (default true); a DataModel other than the
     * three listed leaves the builder null.
     */
    private void initParser() {
        ResultHandler builder = null;
        int arrayLimit = connection.getIntProperty("FlattenArrays", 0);
        boolean flattenObjects = connection.getBooleanProperty("FlattenObjects", true);
        String dataModel = StringUtils.defaultIfEmpty(connection.getProperty("DataModel"), "DOCUMENT").toUpperCase();
        if (dataModel.equals("DOCUMENT")) {
            builder = new DocumentResultBuilder(flattenObjects, arrayLimit);
        } else if (dataModel.equals("FLATTENEDDOCUMENTS"))
        {
            builder = new ResultBuilder(flattenObjects, arrayLimit);
        }
        else if (dataModel.equals("RELATIONAL")) {
            builder = new JsonResultBuilder(flattenObjects, arrayLimit);
        }
        // The page counter goes on from the previous file's parser, so an aggregated page token
        // keeps moving across files.
        int page = (parser == null) ? 0 : parser.counter;
        parser = new AvroDataReader(builder);
        parser.counter = page;
        // Stored so that the next page call can restore it in process.
        stateStore.put("parser",parser);
    }

    @Override
    public String getName() {
        return null;
    }
}
