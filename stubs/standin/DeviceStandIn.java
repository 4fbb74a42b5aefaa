/*
 * Device stand-in: plays one network device on loopback for the drivers. It is an SNMP agent
 * (SNMP4J) on the snmp.port setting (UDP) and a telnet CLI on the telnet.port setting (TCP), its
 * values and CLI outputs read from a profile file. It holds no driver's logic: a get answers the
 * stored value, a set stores what it receives, a CLI line is answered with the output of the longest
 * profile command it starts with. Every set and every CLI line received is printed.
 *
 * Usage: DeviceStandIn profile [address (127.0.0.1)]
 *
 * Profile keys (a java.util.Properties file):
 *   snmp.<oid>  = value [| value ...]   value is i:<INTEGER>, s:<OCTET STRING>, a:<IpAddress>,
 *                 o:<OBJECT IDENTIFIER> or none (noSuchInstance). With several values each get
 *                 answers the next one, and the last one stays.
 *   snmp.user   = the SNMPv3 user (no authentication or privacy)
 *   cli.banner, cli.prompt, cli.<command> = output, lines separated by \n. An output line ending
 *                 in ? or [y/n] waits for the next input line before the rest is sent.
 */
package standin;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceStandIn implements CommandResponder {
    private final Map<OID, LinkedList<Variable>> m_values = new ConcurrentHashMap<>();
    private final Map<String, String> m_commands = new ConcurrentHashMap<>();
    private final List<String> m_cliLines = Collections.synchronizedList(new ArrayList<>());
    private final Snmp m_snmp;
    private final ServerSocket m_cli;
    private final String m_banner;
    private final String m_prompt;

    public DeviceStandIn(String profile, String address) throws IOException {
        Properties p = new Properties();
        try (Reader r = new FileReader(profile, StandardCharsets.UTF_8)) {
            p.load(r);
        }
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("snmp.") && !key.equals("snmp.user")) {
                put(key.substring(5), Arrays.stream(p.getProperty(key).split("\\|")).map(DeviceStandIn::parse)
                        .toArray(Variable[]::new));
            } else if (key.startsWith("cli.")) {
                m_commands.put(key.substring(4), p.getProperty(key));
            }
        }
        m_banner = m_commands.getOrDefault("banner", "");
        m_prompt = m_commands.getOrDefault("prompt", "Switch# ");

        InetAddress host = InetAddress.getByName(address);
        USM usm = new USM(SecurityProtocols.getInstance(),
                new OctetString(MPv3.createLocalEngineID(new OctetString("standin"))), 0);
        usm.addUser(new UsmUser(new OctetString(p.getProperty("snmp.user", "snmpuser")), null, null, null, null));
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        m_snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(
                new UdpAddress(host, Integer.getInteger("snmp.port", 161))));
        m_snmp.addCommandResponder(this);
        m_snmp.listen();

        m_cli = new ServerSocket(Integer.getInteger("telnet.port", 23), 50, host);
        new Thread(this::acceptCli, "standin-cli").start();
    }

    public static void main(String[] args) throws IOException {
        new DeviceStandIn(args[0], args.length > 1 ? args[1] : "127.0.0.1");
        System.out.println("device stand-in on " + (args.length > 1 ? args[1] : "127.0.0.1") + " snmp port "
                + Integer.getInteger("snmp.port", 161) + ", telnet port " + Integer.getInteger("telnet.port", 23));
    }

    /** Sets the values an OID answers, one per get, the last one staying. */
    public void put(String oid, Variable... values) {
        m_values.put(new OID(oid.startsWith(".") ? oid.substring(1) : oid), new LinkedList<>(Arrays.asList(values)));
    }

    /** The value an OID answers now, null when it has none. */
    public Variable get(String oid) {
        LinkedList<Variable> values = m_values.get(new OID(oid.startsWith(".") ? oid.substring(1) : oid));
        return values == null ? null : values.peek();
    }

    public void remove(String oid) {
        m_values.remove(new OID(oid.startsWith(".") ? oid.substring(1) : oid));
    }

    /** Sets the output of a CLI command, lines separated by \n. */
    public void setCommand(String command, String output) {
        m_commands.put(command, output);
    }

    /** The CLI lines received so far, trimmed. */
    public List<String> cliLines() {
        return m_cliLines;
    }

    public void stop() throws IOException {
        m_snmp.close();
        m_cli.close();
    }

    private static Variable parse(String value) {
        String v = value.trim();
        switch (v.charAt(0)) {
        case 'i':
            return new Integer32(Integer.parseInt(v.substring(2).trim()));
        case 's':
            return new OctetString(v.substring(2));
        case 'a':
            return new IpAddress(v.substring(2).trim());
        case 'o':
            return new OID(v.substring(2).trim());
        default:
            return Null.noSuchInstance;
        }
    }

    public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        if (request == null || (request.getType() != PDU.GET && request.getType() != PDU.SET)) {
            return;
        }
        boolean v1 = event.getMessageProcessingModel() == MessageProcessingModel.MPv1;
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        for (int i = 0; i < response.size() && response.getErrorStatus() == 0; i++) {
            VariableBinding vb = response.get(i);
            LinkedList<Variable> values = m_values.get(vb.getOid());
            if (request.getType() == PDU.SET) {
                if (values != null && values.peek().getSyntax() != vb.getVariable().getSyntax() && !values.peek().isException()) {
                    response.setErrorStatus(v1 ? PDU.badValue : PDU.wrongType);
                    response.setErrorIndex(i + 1);
                }
            } else if (values == null || (v1 && values.peek().isException())) {
                response.setErrorStatus(v1 ? PDU.noSuchName : 0);
                response.setErrorIndex(v1 ? i + 1 : 0);
                vb.setVariable(v1 ? vb.getVariable() : Null.noSuchInstance);
            } else {
                vb.setVariable(values.size() > 1 ? values.poll() : values.peek());
            }
        }
        if (request.getType() == PDU.SET && response.getErrorStatus() == 0) {
            for (VariableBinding vb : request.getVariableBindings()) {
                System.out.println("snmp set " + vb);
                m_values.put(vb.getOid(), new LinkedList<>(List.of(vb.getVariable())));
            }
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
            System.out.println("snmp response failed: " + e);
        }
        event.setProcessed(true);
    }

    private void acceptCli() {
        while (!m_cli.isClosed()) {
            try {
                Socket socket = m_cli.accept();
                if (m_cli.isClosed()) { // accepted while stop() closed the port
                    socket.close();
                    return;
                }
                Thread session = new Thread(() -> cliSession(socket), "standin-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void cliSession(Socket socket) {
        try (socket) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            LinkedList<String> rest = new LinkedList<>(Arrays.asList(m_banner.split("\n")));
            boolean waiting = send(out, rest);
            StringBuilder line = new StringBuilder();
            boolean lastCr = false;
            for (int c = in.read(); c >= 0; c = in.read()) {
                boolean lf = c == '\n' && lastCr;
                lastCr = c == '\r';
                if (c != '\r' && c != '\n') {
                    if (c != 0) {
                        line.append((char) c);
                    }
                    continue;
                }
                if (lf) {
                    continue;
                }
                String cmd = line.toString().trim();
                line.setLength(0);
                System.out.println("cli line " + cmd);
                m_cliLines.add(cmd);
                if (!waiting) {
                    if (cmd.equals("logout")) {
                        return;
                    }
                    if (!cmd.isEmpty()) {
                        rest.addAll(Arrays.asList(answer(cmd).split("\n")));
                    }
                }
                waiting = send(out, rest);
            }
        } catch (IOException e) {
            System.out.println("cli session ended: " + e);
        }
    }

    private String answer(String cmd) {
        String best = null;
        for (String command : m_commands.keySet()) {
            if (cmd.startsWith(command) && (best == null || command.length() > best.length())) {
                best = command;
            }
        }
        return best == null ? "Invalid input: " + cmd : m_commands.get(best);
    }

    /** Sends the pending lines up to a question, true when one waits for its answer, else the prompt. */
    private boolean send(OutputStream out, LinkedList<String> rest) throws IOException {
        StringBuilder text = new StringBuilder();
        boolean question = false;
        while (!rest.isEmpty() && !question) {
            String line = rest.poll();
            question = line.trim().endsWith("?") || line.trim().endsWith("[y/n]");
            text.append(line).append(question ? "" : "\r\n");
        }
        out.write((question ? text : text.append(m_prompt)).toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        return question;
    }
}
