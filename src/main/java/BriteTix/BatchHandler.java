package BriteTix;

import java.util.ArrayList;

/** A handler that takes the records of a request together once they are read. */
public interface BatchHandler {
    void onRecords(ArrayList<UpdateSink> records);
}
