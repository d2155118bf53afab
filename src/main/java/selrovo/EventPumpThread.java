/*
 * Runs on its own thread to take one event set from the debug session, notify the session if that
 * set holds a method entry, and then resume the set. Fetching and handling form one phase and
 * resuming forms a second. Each phase catches any Throwable and reports it to standard error
 * instead of propagating it, so the thread ends normally either way.
 */
package selrovo;

import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventIterator;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.MethodEntryEvent;

class EventPumpThread extends Thread
{
    final DebugSession session;
    private static final String errorPrefix;
    
    // the message text is stored XOR-encoded
    static {
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            final int key;
            switch (i % 7) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 103;
                    break;
                case 4:
                    key = 106;
                    break;
                case 5:
                    key = 98;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (121 ^ key));
        }
        errorPrefix = new String(chars).intern();
    }
    
    EventPumpThread(final DebugSession session) {
        this.session = session;
    }
    
    @Override
    public void run() {
        // Declared outside the try so the set can still be resumed after a failure while
        // iterating; it stays null when nextEventSet itself throws.
        EventSet eventSet = null;
        try {
            eventSet = this.session.nextEventSet();
            final EventIterator eventIterator = eventSet.eventIterator();
            while (eventIterator.hasNext()) {
                final Event event = eventIterator.nextEvent();
                // only the first method entry of the set is handled
                if (event instanceof MethodEntryEvent) {
                    this.session.onMethodEntry();
                    break;
                }
            }
        }
        catch (Throwable t) {
            this.reportError(t);
        }
        // Kept in a separate try so that a failure while handling the events still lets the set be
        // resumed; a null set means fetching failed and there is nothing to resume.
        try {
            if (eventSet == null) {
                return;
            }
            eventSet.resume();
        }
        catch (Throwable t) {
            this.reportError(t);
        }
    }
    
    /**
     * Writes errorPrefix and then the throwable's full stack trace, both to standard error.
     */
    private void reportError(final Throwable t) {
        System.err.print(errorPrefix);
        t.printStackTrace(System.err);
    }
}
