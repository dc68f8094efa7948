/*
 * Stand-in for the tun device: a Robolectric shadow of VpnService.Builder (Robolectric has none)
 * whose establish() hands back the read end of a pipe, a real descriptor. The builder that was
 * established last is kept, so its addresses, routes and DNS servers can be read back. Text
 * addresses are parsed with the JVM's InetAddress (Android's parseNumericAddress is not there);
 * excluding an app hands the builder back, as there is no package manager behind it.
 */
package standin;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /** The write ends of the tun pipes, kept open so that the tun stays up. */
    public static final List<ParcelFileDescriptor> tunWriteEnds = new ArrayList<>();
    /** The read ends handed to the service, so that a test can see whether it closed them. */
    public static final List<ParcelFileDescriptor> tunReadEnds = new ArrayList<>();
    public static VpnService.Builder lastEstablished;

    @RealObject private VpnService.Builder realBuilder;

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        tunWriteEnds.add(pipe[1]);
        tunReadEnds.add(pipe[0]);
        lastEstablished = realBuilder;
        return pipe[0];
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws IOException {
        return realBuilder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws IOException {
        return realBuilder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws IOException {
        return realBuilder.addDnsServer(InetAddress.getByName(address));
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        return realBuilder;
    }
}
