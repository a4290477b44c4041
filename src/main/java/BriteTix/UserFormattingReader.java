package BriteTix;

import java.util.Hashtable;
import java.util.List;

/**
 * Reads a response into records by the request's own mapping: each "elementmappath#" parameter names a path
 * whose value goes to the column of the "elementmapname#" set after it. The records are the elements at
 * "subrepeatelement", else the element that holds the first path.
 */
public class UserFormattingReader extends FieldNameUtil implements RecordHandler {
    @Override
    public void initialize(QueryRequest query) throws ServiceException {
        this.query = query;
        reset();
        setHandler(this);
        List<String> paths = query.getParameters().getAll("elementmappath#");
        List<String> names = query.getParameters().getAll("elementmapname#");
        Hashtable<String, String> mappings = new Hashtable<>();
        for (int i = 0; i < paths.size() && i < names.size(); i++) {
            mappings.put(paths.get(i), names.get(i));
        }
        String recordPath = query.getProperty("subrepeatelement");
        if (StringUtil.isEmpty(recordPath) && !paths.isEmpty()) {
            recordPath = paths.get(0).substring(0, paths.get(0).lastIndexOf('/'));
        }
        xmlParser = new XmlResponseParser(query);
        xmlParser.setEnabled(true);
        xmlParser.setListener(this);
        xmlParser.setMappings(mappings, StringUtil.defaultIfNull(recordPath, ""), false);
        xmlParser.setFormat("xml");
        try {
            request.setBody(query.getProperty("data"));
            request.send("post");
        } finally {
            request.release();
            closeRequest();
        }
        xmlParser.close();
        complete();
    }

    @Override
    public void fetchNext(QueryRequest query) throws ServiceException {
        query.pushRecord();
    }
}
