package selrovo;

import com.sun.jdi.Bootstrap;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.AttachingConnector;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.IllegalConnectorArgumentsException;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.MethodEntryEvent;
import com.sun.jdi.request.EventRequestManager;
import com.sun.jdi.request.MethodEntryRequest;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A debugger connection to a running JVM, attached over a socket, used to
 * redefine (hot-reload) loaded classes at the next method entry in those classes.
 */
public class DebugSession
{
    private final VirtualMachine vm;
    private Map<String, byte[]> pending;
    private final List<MethodEntryRequest> requests = new ArrayList<>();   // one a class: a request's filters all must match

    public DebugSession(String host, int port) throws IOException, IllegalConnectorArgumentsException
    {
        AttachingConnector connector = Bootstrap.virtualMachineManager().attachingConnectors().stream()
                .filter(c -> c.name().equals("com.sun.jdi.SocketAttach"))
                .findFirst()
                .orElseThrow(() -> new IOException("socket attaching connector not available"));
        Map<String, Connector.Argument> args = connector.defaultArguments();
        args.get("hostname").setValue(host);
        args.get("port").setValue(Integer.toString(port));
        this.vm = connector.attach(args);
    }

    /** Redefines the given classes (dotted name to class-file bytes), all at the next entry into a method of any of them. */
    public void reload(Map<String, byte[]> classes) throws InterruptedException
    {
        EventRequestManager erm = vm.eventRequestManager();
        pending = classes;
        for (String name : classes.keySet())
        {
            MethodEntryRequest request = erm.createMethodEntryRequest();
            request.addClassFilter(name);
            request.enable();
            requests.add(request);
        }
        EventPumpThread pump = new EventPumpThread(this);
        pump.start();
        pump.join();
    }

    /** Takes the next event set holding a method entry; other event sets are resumed and skipped. */
    EventSet nextEventSet() throws InterruptedException
    {
        while (true)
        {
            EventSet set = vm.eventQueue().remove();
            for (Event e : set)
            {
                if (e instanceof MethodEntryEvent)
                {
                    return set;
                }
            }
            set.resume();
        }
    }

    void onMethodEntry()
    {
        try
        {
            Map<ReferenceType, byte[]> defs = new HashMap<>();
            for (Map.Entry<String, byte[]> entry : pending.entrySet())
            {
                for (ReferenceType type : vm.classesByName(entry.getKey()))
                {
                    defs.put(type, entry.getValue());
                }
            }
            vm.redefineClasses(defs);
        }
        finally
        {
            vm.eventRequestManager().deleteEventRequests(requests);
            requests.clear();
            pending = null;
        }
    }

    public void close()
    {
        vm.dispose();
    }
}
