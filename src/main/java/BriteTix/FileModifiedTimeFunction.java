/*
 * Implements FILEMODIFIEDTIME: checks its argument, converts the URI to a local path, and returns
 * the last-modified time of the file there through DateTime.fromMillis. An empty URI, a path File
 * rejects, or a path that is not an existing regular file all raise the same "URI is invalid"
 * error.
 */
package BriteTix;

import java.io.File;

public class FileModifiedTimeFunction extends BaseFunction
{
    public FileModifiedTimeFunction() {
        super("FILEMODIFIEDTIME", 93, 1, 1);
    }
    
    @Override
    public Object evaluate(final EvalContext evalContext, final Object[] array) throws Exception {
        this.checkArguments(array);
        final String uri = ValueConverter.asString(array[0], null);
        if (StringUtil.isNullOrEmpty(uri)) {
            throw ErrorFactory.create("Function", "The URI is invalid '{0}'.", new Object[] { "" });
        }
        final String path = StringUtil.toLocalPath(uri);
        File file = null;
        try {
            file = new File(path);
        }
        catch (Exception ex) {
            throw ErrorFactory.create("Function", "The URI is invalid '{0}'.", new Object[] { path });
        }
        // A directory fails isFile and so raises the error as well.
        if (file != null && StringUtil.fileExists(file) && file.isFile()) {
            return DateTime.fromMillis(file.lastModified(), false).getValue();
        }
        throw ErrorFactory.create("Function", "The URI is invalid '{0}'.", new Object[] { path });
    }
}
