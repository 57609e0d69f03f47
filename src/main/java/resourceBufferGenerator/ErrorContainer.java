package resourceBufferGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the messages of the runs instead of having them printed; the build then does not fail
 * on errors
 * 
 */
public class ErrorContainer {
    /** the text of each message handed over, in order */
    public final List<String> messages = new ArrayList<String>();

    /** whether the message of the same index is an error */
    public final List<Boolean> errors = new ArrayList<Boolean>();

    /**
     * Takes the messages out of the log.
     */
    public void collect(final ErrorLog errorLog) {
        for (int i = 0; i <= errorLog.lastIndex; i++) {
            messages.add(errorLog.text(errorLog.entries[i]));
            errors.add(errorLog.entries[i].isError());
        }
        errorLog.lastIndex = -1;
    }
}
