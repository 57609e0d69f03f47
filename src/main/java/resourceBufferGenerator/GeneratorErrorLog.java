package resourceBufferGenerator;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Log of the resources generators; the message texts are in messages.properties beside it
 * 
 */
public class GeneratorErrorLog extends ErrorLog {
    private static final ResourceBundle messages =
            ResourceBundle.getBundle("resourceBufferGenerator.messages");

    @Override
    protected String text(final Reporter entry) {
        return MessageFormat.format(messages.getString(String.valueOf(entry.code)),
                (Object[]) entry.arguments);
    }
}
