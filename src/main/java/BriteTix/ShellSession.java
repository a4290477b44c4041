/*
 * Runs an interactive shell over an SSH session channel and forwards each status, error,
 * completion and data callback to a ShellListener taken from the connection or from
 * setEventListener. Prompt strings and an optional regular expression are set through
 * handleProperty. When a shell prompt or expression is configured, connectSession keeps polling
 * input until onData sees output ending in the prompt, and on the way onData answers the extra
 * user and password prompts with the configured replies. resetState restores the defaults and a
 * fresh line buffer at construction and on every reset.
 */
package BriteTix;

// A shell session; data and errors are forwarded to the listener
public class ShellSession extends SshProtocolSession
{
    /**
     * Prompts and replies are held as bytes; an empty array means the prompt is not set and never
     * matches.
     */
    private byte[] shellPrompt = EMPTY_BYTES;
    private byte[] extraUserPrompt = EMPTY_BYTES;
    private byte[] extraUser = EMPTY_BYTES;
    private byte[] extraPasswordPrompt = EMPTY_BYTES;
    private byte[] extraPassword = EMPTY_BYTES;
    private String shellPromptExpression = "";

    private LineBuffer lineBuffer = new LineBuffer();

    private ShellListener listener = null;

    public ShellSession(Object connection, Object params) {
        super(connection, params);
        // A connection that implements ShellListener receives callbacks without a separate
        // setEventListener call.
        if (connection instanceof ShellListener) {
            listener = (ShellListener) connection;
        }
        resetState();
    }

    /**
     * Turns terminal size updates on, sets the terminal type to vt100 and clears every prompt
     * setting.
     */
    private void resetState() {
        shellPrompt = EMPTY_BYTES;
        updateTerminalSize = true; // update terminal size
        terminalType = "vt100"; // Terminal Type
        extraUserPrompt = EMPTY_BYTES;
        extraUser = EMPTY_BYTES;
        extraPasswordPrompt = EMPTY_BYTES;
        extraPassword = EMPTY_BYTES;
        shellPromptExpression = "";
        lineBuffer = new LineBuffer();
    }

    // change listener interface
    @Override
    public void setEventListener(Object obj) {
        // An object that is not a ShellListener leaves the current listener in place but is still
        // passed to the base class.
        if (obj instanceof ShellListener) {
            listener = (ShellListener) obj;
        }
        super.setEventListener(obj);
    }

    // Initialization
    @Override
    public void reset() {
        super.reset();
        resetState();
    }

    // Properties
    @Override
    protected String handleProperty(ConfigProperty aIntacctProperty) {
        // Getters return the stored value as text, setters convert the new value to bytes, and
        // unmatched names go to the base class.
        String val = "";
        if (aIntacctProperty.nameIs("ShellPrompt")) {
            if (aIntacctProperty.isGet()) {
                val = ByteStrings.toText(shellPrompt);
            } else {
                shellPrompt = ByteStrings.toBytes(aIntacctProperty.getValue());
            }
        } else if (aIntacctProperty.nameIs("ShellPromptExpression")) {
            if (aIntacctProperty.isGet()) {
                val = shellPromptExpression;
            } else {
                shellPromptExpression = aIntacctProperty.getValue();
            }
        } else if (aIntacctProperty.nameIs("ExtraUserPrompt")) {
            if (aIntacctProperty.isGet()) {
                val = ByteStrings.toText(extraUserPrompt);
            } else {
                extraUserPrompt = ByteStrings.toBytes(aIntacctProperty.getValue());
            }
        } else if (aIntacctProperty.nameIs("ExtraUser")) {
            if (aIntacctProperty.isGet()) {
                val = ByteStrings.toText(extraUser);
            } else {
                extraUser = ByteStrings.toBytes(aIntacctProperty.getValue());
            }
        } else if (aIntacctProperty.nameIs("ExtraPasswordPrompt")) {
            if (aIntacctProperty.isGet()) {
                val = ByteStrings.toText(extraPasswordPrompt);
            } else {
                extraPasswordPrompt = ByteStrings.toBytes(aIntacctProperty.getValue());
            }
        } else if (aIntacctProperty.nameIs("ExtraPassword")) {
            if (aIntacctProperty.isGet()) {
                val = ByteStrings.toText(extraPassword);
            } else {
                extraPassword = ByteStrings.toBytes(aIntacctProperty.getValue());
            }
        } else if (aIntacctProperty.nameIs("UpdateTerminalSize") && aIntacctProperty.isGet()) {
            if (updateTerminalSize) {
                sendWindowChange(channel, terminalColumns, terminalRows, terminalPixels);
            }
        } else if (aIntacctProperty.nameIs("StripANSI")) {
            if (aIntacctProperty.isGet()) {
                // StripANSI reads back as the string True or False.
                val = isStripAnsi() ? "True" : "False";
            } else {
                setStripAnsi(aIntacctProperty.getBool());
            }
        } else {
            val = super.handleProperty(aIntacctProperty);
        }
        return val;
    }

    @Override
    protected void connectSession() {

        // finishConnect sits in the finally block, so it runs after a connected shell and after
        // any failure while connecting.
        synchronized(connectLock) {
            try {
                super.connectSession(); // connect, authenticate, etc.
                channel = openChannel("session");
                // A pseudo-terminal is requested only when terminal size updates are on.
                if (updateTerminalSize) {
                    requestPty(channel, getTerminalType(), terminalColumns, terminalRows, terminalPixels, ByteStrings.toText(terminalModes));
                }
                sendChannelRequest(channel, "shell", (String) null);
                // Wait for shell prompt
                if (shellPrompt.length > 0 || (shellPromptExpression != null && shellPromptExpression.length() > 0)) {
                    // The loop ends only when onData sets promptReceived; with no prompt
                    // configured, connecting completes right after the shell request.
                    while (!promptReceived) {
                        // poll for the prompt
                        pollInput();
                    }
                }
            } finally {
                finishConnect();
            }
        }
    }

    @Override
    public void onStatus(int output, String errorText)
    {
        if (listener != null) {
            listener.onStatus(output, errorText);
        }
    }

    // An error occurred in the protocol
    @Override
    public void onError(int errno, String reason)
    {
        if (listener != null) {
            listener.onError(errno, reason);
        }
    }

    @Override
    public void onComplete(int errno, String reason)
    {
        if (listener != null) {
            listener.onComplete(errno, reason);
        }
    }

    @Override
    // Callback with raw data direct from server
    public void onRawData(byte[] aBuf)
    {
        if (listener != null) {
            listener.onRawData(aBuf);
        }
    }

    @Override
    // Callback with data after all protocol and session layers are complete
    public void onData(byte[] aBuf)
    {
        if (listener != null) {
            listener.onData(aBuf);
        }

        // Matching runs only while a shell prompt or expression is set; extra prompts on their own
        // are not checked.
        if (shellPrompt.length > 0 || (shellPromptExpression != null && shellPromptExpression.length() > 0)) {
            // check for the extra prompts and the shell prompt
            lineBuffer.append(aBuf);
            // The user prompt is tested before the password prompt, and promptReceived changes
            // only when neither extra prompt matched this data.
            if (matchesPrompt(lineBuffer.getContent(), extraUserPrompt)) {
                sendBytes(toPromptBytes(extraUser));
            } else if (matchesPrompt(lineBuffer.getContent(), extraPasswordPrompt)) {
                sendBytes(toPromptBytes(extraPassword));
            } else {
                promptReceived = matchesPrompt(lineBuffer.getContent(), shellPrompt)
                    || matchesExpression(lineBuffer.getContent(), shellPromptExpression);
            }
            lineBuffer.discard(aBuf);
        }
    }

    private byte[] toPromptBytes(byte[] buf)
    {
        String prompt = ByteStrings.toText(buf);
        // Example: with a CRLF line ending, admin is sent as admin plus CRLF, while a reply that
        // already ends in CRLF is sent unchanged.
        if (!prompt.endsWith(getLineEnding())) {
            prompt += getLineEnding();
        }
        return ByteStrings.toBytes(prompt);
    }

    private boolean matchesPrompt(byte[] contentBuffer, byte[] prompt)
    {
        if (prompt.length <= 0) {
            return false;
        }

        boolean match = LineBuffer.endsWith(contentBuffer, prompt);
        if (!match) {
            // retry with trailing spaces removed
            int endTrim = contentBuffer.length;
            while (endTrim > 0 && contentBuffer[endTrim-1] == (byte) 32) {
                --endTrim;
            }
            if (endTrim > 0 && endTrim < contentBuffer.length) {
                byte[] trim = new byte[endTrim];
                System.arraycopy(contentBuffer, 0, trim, 0, endTrim);
                match = LineBuffer.endsWith(trim, prompt);
            }
        }
        return match;
    }

    private boolean matchesExpression(byte[] contentBuffer, String expression)
    {
        if (expression == null || expression.length() <= 0) {
            return false;
        }

        // A new matcher is built on each call, and the pattern may match anywhere in the buffered
        // text.
        RegexMatcher matcher = new RegexMatcher(expression, 2);
        return matcher.find(ByteStrings.toText(contentBuffer));
    }
}
